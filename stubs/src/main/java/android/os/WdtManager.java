/*
 * Stand-in for the terminal's vendor watchdog service; it is not the device's code. The program
 * only declares it.
 */
package android.os;

public class WdtManager {
}
