/*
 * Stand-in for the terminal's vendor video switcher service; it is not the device's code. The
 * program only declares it.
 */
package android.os;

public class VideoSwitcherManager {
}
