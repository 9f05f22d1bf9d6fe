/*
 * Stand-in for the terminal's vendor serial-port service ("MultiioSerialPort"); it is not the
 * device's code. Port n is the node "COM<n+1>" in the folder that the system property
 * device.serial.dir names (a pty made by stubs/serial_peer.py, for example). The line settings
 * are left to the node.
 */
package android.os;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MultiioSerialPortManager {

    /** Opens "COM<port+1>" read-write; null when the setting or the node is missing. */
    public ParcelFileDescriptor openPort(int port, int baud, int dataBits, int stopBits, int parity) {
        File node = new File(System.getProperty("device.serial.dir", ""), "COM" + (port + 1));
        if (port < 0 || !node.exists()) {
            return null;
        }
        try {
            return ParcelFileDescriptor.open(node, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void close(ParcelFileDescriptor fd) {
        try {
            fd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
