/*
 * Host stand-in: under Robolectric, getSystemService answers the terminal's vendor service names
 * with the stand-ins of android.os; other names go to Robolectric as usual.
 */
package standin;

import android.os.MultiioGpioManager;
import android.os.MultiioSerialPortManager;
import android.os.ServiceEepromManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class DeviceContextShadow extends ShadowContextImpl {
    private static final MultiioSerialPortManager SERIAL = new MultiioSerialPortManager();
    private static final MultiioGpioManager GPIO = new MultiioGpioManager();
    private static final ServiceEepromManager EEPROM = new ServiceEepromManager();

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        switch (name) {
            case "MultiioSerialPort": return SERIAL;
            case "Multiiogpio": return GPIO;
            case "SEEPRom": return EEPROM;
            default: return super.getSystemService(name);
        }
    }
}
