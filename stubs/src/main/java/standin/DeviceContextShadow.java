/*
 * Host stand-in: under Robolectric, getSystemService answers the terminal's vendor service names
 * with the stand-ins of android.os, and the phone's IMEI and IMSI are the system properties
 * device.imei and device.imsi; other names go to Robolectric as usual.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.MultiioGpioManager;
import android.os.MultiioSerialPortManager;
import android.os.ServiceEepromManager;
import android.telephony.TelephonyManager;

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
            case Context.TELEPHONY_SERVICE:
                TelephonyManager phone = (TelephonyManager) super.getSystemService(name);
                shadowOf(phone).setDeviceId(System.getProperty("device.imei"));
                shadowOf(phone).setSubscriberId(System.getProperty("device.imsi"));
                return phone;
            default: return super.getSystemService(name);
        }
    }
}
