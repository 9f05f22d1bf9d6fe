/*
 * Stand-in for the terminal's vendor EEPROM service ("SEEPRom"); it is not the device's code.
 * The EEPROM holds the bytes given in hex by the system property device.eeprom, 0xFF past them.
 */
package android.os;

public class ServiceEepromManager {

    public int readRom(int offset, byte[] buf, int len) {
        String hex = System.getProperty("device.eeprom", "").replaceAll("\\s", "");
        for (int i = 0; i < len; i++) {
            int at = 2 * (offset + i);
            buf[i] = at + 2 <= hex.length() ? (byte) Integer.parseInt(hex.substring(at, at + 2), 16) : (byte) 0xFF;
        }
        return len;
    }
}
