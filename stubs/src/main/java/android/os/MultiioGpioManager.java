/*
 * Stand-in for the terminal's vendor GPIO service ("Multiiogpio"); it is not the device's code.
 * Inputs come from the system property device.gpio ("pin=value,pin=value", 0 for a pin it does
 * not name); outputs are kept and logged.
 */
package android.os;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MultiioGpioManager {
    private final Map<Integer, Integer> outputs = new HashMap<>();

    public int getGpioInput(int pin) {
        for (String pair : System.getProperty("device.gpio", "").split(",")) {
            String[] kv = pair.split("=");
            if (kv.length == 2 && Integer.parseInt(kv[0].trim()) == pin) {
                return Integer.parseInt(kv[1].trim());
            }
        }
        return 0;
    }

    public void setGpioOutput(int pin, int value) {
        outputs.put(pin, value);
        Log.d("MultiioGpio", "output " + pin + " = " + value);
    }
}
