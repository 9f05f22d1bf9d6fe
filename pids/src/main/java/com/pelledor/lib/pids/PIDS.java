package com.pelledor.lib.pids;

import android.content.Context;
import android.os.MultiioSerialPortManager;
import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The LED station sign on its serial port. seldev picks the sign's encoder, send hands a text to
 * it, and the encoders put their frames on the port through the static write. Nothing is read
 * back from the sign.
 */
public class PIDS {
    /** The sign port's line speed: 9600 baud, 8 data bits, 1 stop bit, no parity. */
    public static final int BAUD = 9600;
    /** Address of the one sign on the bus, in sunshine frames. */
    private static final String SUNSHINE_ID = "01";

    private static MultiioSerialPortManager mMspManager;
    private static ParcelFileDescriptor mPFd = null;
    private static FileOutputStream mOutputStream = null;

    private int mode = 0;
    private apts apts = new apts();
    private creaton creaton = new creaton();
    private luckyyu luckyyu = new luckyyu();
    private sunshine sunshine = new sunshine();

    public PIDS(Context context) {
        mMspManager = (MultiioSerialPortManager) context.getSystemService("MultiioSerialPort");
    }

    /**
     * The sign's brand, as ClassStation numbers them: 0 立皓 (and unknown brands) and 3 元維 use
     * apts, 1 北圜一 creaton, 2 北圜二 luckyyu, 4 松穎 sunshine. Other numbers use apts.
     */
    public void seldev(int dev) {
        mode = dev;
    }

    /** port is "COM1".."COM9"; returns false when the port does not open. */
    public boolean openPort(String port) {
        if (mMspManager == null || !port.matches("COM[1-9]"))
            return false;
        mOutputStream = null;
        if (mPFd != null)
            mMspManager.close(mPFd);
        mPFd = mMspManager.openPort(port.charAt(3) - '1', BAUD, 8, 1, 0);
        if (mPFd == null)
            return false;
        mOutputStream = new FileOutputStream(mPFd.getFileDescriptor());
        return true;
    }

    public void send(String text) {
        switch (mode) {
            case 1:
                creaton.SendData(text);
                break;
            case 2:
                luckyyu.datapro(text);
                break;
            case 4:
                sunshine.SendData(SUNSHINE_ID, text);
                break;
            default:
                apts.SendData(text);
                break;
        }
    }

    /** Writes one frame to the open port; without an open port the frame is dropped. */
    public static synchronized void write(byte[] data) {
        if (mOutputStream == null)
            return;
        try {
            mOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
