/*
 * Host stand-in for the terminal's media player: Robolectric's player plays only the sources it
 * was told about. Here, as on a device, a raw resource or a file that exists plays for its length
 * (a WAV header's, else one second) and then completes; a file that does not exist fails in
 * setDataSource with FileNotFoundException.
 */
package standin;

import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayerShadow extends ShadowMediaPlayer {
    private static final int DEFAULT_MS = 1000;

    /** Paths, and the "android.resource://package/id" that MediaPlayer.create gives. */
    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        if (getMediaInfo(source) == null) {
            addMediaInfo(source, new MediaInfo(length(path), 0));
        }
        super.setDataSource(path);
    }

    private static int length(String path) throws IOException {
        if (path.startsWith("android.resource:")) {
            int id = Integer.parseInt(Uri.parse(path).getLastPathSegment());
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
                return wavLength(in);
            }
        }
        if (path.contains("://")) {
            return DEFAULT_MS;
        }
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        try (InputStream in = new FileInputStream(path)) {
            return wavLength(in);
        }
    }

    /** A RIFF WAVE's data length in ms, from its "fmt " byte rate and its "data" chunk size. */
    private static int wavLength(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] head = new byte[12];
        if (in.read(head) < 12 || !new String(head, 0, 4).equals("RIFF") || !new String(head, 8, 4).equals("WAVE")) {
            return DEFAULT_MS;
        }
        long byteRate = 0;
        byte[] id = new byte[4];
        while (in.read(id) == 4) {
            long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
            if (new String(id).equals("fmt ")) {
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                in.skipBytes((int) size - 12);
            } else if (new String(id).equals("data")) {
                return byteRate > 0 ? (int) Math.max(1, size * 1000 / byteRate) : DEFAULT_MS;
            } else {
                in.skipBytes((int) size);
            }
        }
        return DEFAULT_MS;
    }
}
