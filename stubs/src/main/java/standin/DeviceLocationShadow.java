/*
 * Host stand-in for the terminal's GPS: its Android still has the GpsStatus listener APIs, which
 * Robolectric refuses on SDK 35. A GpsStatus listener is accepted (this host sends no satellite
 * status); NMEA listeners get, one a second on the main looper, the lines of the file that the
 * system property device.nmea names (looped), and each valid RMC line is also simulated as a GPS
 * location for the location listeners.
 */
package standin;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(LocationManager.class)
public class DeviceLocationShadow extends ShadowLocationManager {
    private final List<GpsStatus.NmeaListener> nmeaListeners = new CopyOnWriteArrayList<>();
    private int next;

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    protected boolean addNmeaListener(GpsStatus.NmeaListener listener) {
        if (nmeaListeners.isEmpty() && System.getProperty("device.nmea") != null) {
            Handler main = new Handler(Looper.getMainLooper());
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendNextLine();
                    main.postDelayed(this, 1000);
                }
            }, 1000);
        }
        nmeaListeners.add(listener);
        return true;
    }

    private void sendNextLine() {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(System.getProperty("device.nmea")));
        } catch (IOException e) {
            return;
        }
        if (lines.isEmpty()) {
            return;
        }
        String line = lines.get(next++ % lines.size()).trim();
        for (GpsStatus.NmeaListener listener : nmeaListeners) {
            listener.onNmeaReceived(System.currentTimeMillis(), line + "\r\n");
        }
        String[] f = line.split(",");
        if (f.length > 7 && f[0].endsWith("RMC") && f[2].equals("A")) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(degrees(f[3], f[4].equals("S")));
            fix.setLongitude(degrees(f[5], f[6].equals("W")));
            fix.setSpeed(f[7].isEmpty() ? 0 : Float.parseFloat(f[7]) * 1852f / 3600f);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            simulateLocation(fix);
        }
    }

    /** NMEA's (d)ddmm.mmmm to degrees. */
    private static double degrees(String value, boolean negative) {
        double raw = Double.parseDouble(value);
        double deg = Math.floor(raw / 100) + (raw % 100) / 60;
        return negative ? -deg : deg;
    }
}
