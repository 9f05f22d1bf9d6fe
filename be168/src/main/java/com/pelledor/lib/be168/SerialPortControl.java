/*
 * Opens a numbered serial port through the platform's MultiioSerialPortManager and moves bytes
 * over it on background threads. openPort must succeed first: it stores the ParcelFileDescriptor
 * and wraps its FileDescriptor in one input and one output stream, and read and write do nothing
 * while no descriptor is held. read starts a ReadThread that polls the input stream and hands each
 * chunk to the Handler given to the constructor as a DATA_RECV_NOTIFY message. write starts a
 * SendingThread that sends one buffer and ends. closePort interrupts and joins both threads before
 * it releases the descriptor.
 */
package com.pelledor.lib.be168;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.MultiioSerialPortManager;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SerialPortControl {
    /**
     * Index i of these names selects COM_PORT_VALUE[i], so "COM1" opens port 0 and "COM9" opens
     * port 8.
     */
    public static final String[] BE905AF_COM_PORTS = { "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9" };
    public static final int PORT_NOT_FOUND = -1;
    public static final int BUF_SIZE = 200;
    /**
     * Static, so every instance shares the offset and length that write leaves for SendingThread.
     */
    public static int offsetcount = 0;
    public static int count = 0;
    public static final int DATA_RECV_NOTIFY = 0x0101;
    private InputStream mInputStream;
    /* 初始化 COM Port value */
    private int[] COM_PORT_VALUE = { 0, 1, 2, 3, 4, 5, 6, 7, 8, -1 };
    private Context context;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    /**
     * The Handler may be null, and onDataReceived then sends nothing. When the "MultiioSerialPort"
     * system service is not available, mMspManager stays null and openPort returns null.
     */
    public SerialPortControl(Context c, Handler h) {
        handler = h;
        context = c;
        if (mMspManager == null) {
            mMspManager = (MultiioSerialPortManager) context.getSystemService("MultiioSerialPort");
        }
    }

    protected OutputStream mOutputStream;
    private ReadThread mReadThread;
    private SendingThread mSendingThread;
    private byte[] mSendBuffer;
    private Handler handler;
    private MultiioSerialPortManager mMspManager;
    private ParcelFileDescriptor mPFd = null;
    /**
     * Each read takes at most BUF_SIZE (200) bytes, so longer input arrives over several polls.
     */
    byte[] bufferRecv = new byte[BUF_SIZE];
    int debugcount = 0;

    /* 取com port 的 InputStream */
    private InputStream getInputStream() {
        return mFileInputStream;
    }

    /* 取com port 的 OutputStream */
    private OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    /* 取得輸入的com port 位置，有誤則回傳 PORT_NOT_FOUND */
    private int getComPortValue(String port_name) {
        int size = COM_PORT_VALUE.length;
        for (int i = 0; i < BE905AF_COM_PORTS.length; i++) {
            if (port_name.equals(BE905AF_COM_PORTS[i]))
                return COM_PORT_VALUE[i];
        }
        // A name not in the list falls to the last entry, -1, the same value as PORT_NOT_FOUND;
        // for example "COM10" gives -1.
        return COM_PORT_VALUE[size - 1];
    }

    /* 取得奇偶校验 */
    private int getParityValue(String str) {
        // Any unrecognised string maps to 0, the same as "None".
        int value = 0;
        if (str.equals("None"))
            value = 0;
        else if (str.equals("Odd"))
            value = 1;
        else if (str.equals("Even"))
            value = 2;

        return value;
    }

    /**
     * Each message carries a copy of the bytes read, so the read thread can refill bufferRecv
     * while the handler still works on it.
     */
    private void onDataReceived(byte[] buffer, int size) {
        Message message = Message.obtain();
        message.what = DATA_RECV_NOTIFY;
        message.obj = Arrays.copyOf(buffer, size);
        message.arg1 = size;

        // Without a handler the data is dropped and no pause is taken. With one, the read thread
        // pauses 50 ms after each message, so a poll that finds data takes about 550 ms before the
        // next.
        if (handler != null) {
            handler.sendMessage(message);
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /* 開啟根據com port的執行緒以讀取資料 */
    public void read() {
        // Does nothing until openPort has returned a descriptor.
        if (mPFd != null) {
            mInputStream = getInputStream();
            mReadThread = new ReadThread();
            mReadThread.start();
        }
    }

    /* 開啟根據com port的執行緒以傳送資料 */
    public void write(byte[] sendbuffer, int offset, int count) {
        if (mPFd != null) {
            mOutputStream = getOutputStream();
            mSendBuffer = sendbuffer;
            // Kept in static fields that SendingThread reads later, so a second write before the
            // thread runs replaces them.
            offsetcount = offset;
            SerialPortControl.count = count;
            mSendingThread = new SendingThread();
            mSendingThread.start();
        }
    }

    // 開啟port
    public FileDescriptor openPort(String port_name, int baud, int data_size, int stop_bit, String parity) {
        if (mMspManager == null)
            return null;

        // Reopening releases the previous descriptor first, so one instance holds at most one
        // port.
        if (mPFd != null) {
            try {
                mMspManager.close(mPFd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // "COM9" with "None" parity passes port 8 and parity 0.
        mPFd = mMspManager.openPort(getComPortValue(port_name), baud, data_size, stop_bit, getParityValue(parity));
        if (mPFd == null)
            return null;

        // On the first open the input stream is still null; the exception from close is caught and
        // only printed.
        try {
            mFileInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Both streams wrap the same descriptor.
        mFileInputStream = new FileInputStream(mPFd.getFileDescriptor());
        mFileOutputStream = new FileOutputStream(mPFd.getFileDescriptor());
        return mPFd.getFileDescriptor();
    }

    // 關閉port
    public void closePort() {
        // The threads are stopped and joined before the descriptor is closed.
        if (mReadThread != null) {
            // ReadThread sets the interrupt flag again when the interrupt lands during its sleep,
            // so its loop ends and join returns within about one poll.
            mReadThread.interrupt();
            try {
                mReadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mReadThread = null;
        }
        // Copied to a local because SendingThread sets mSendingThread to null when it finishes,
        // which can happen between the check and the join.
        SendingThread sendingThread = mSendingThread;
        if (sendingThread != null) {
            sendingThread.interrupt();
            try {
                sendingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mSendingThread = null;
        }
        if (mPFd != null) {
            try {
                mMspManager.close(mPFd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mPFd = null;
        }
    }

    /*
     * 讀取資訊的執行緒
     */
    private class ReadThread extends Thread {
        @Override public void run() {
            super.run();
            // Polls every 500 ms. An interrupt during the sleep is set again so the loop exits. A
            // missing stream or a read error ends the thread.
            while (!isInterrupted()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                try {

                    int size;

                    if (mInputStream == null)
                        return;
                    // available() is checked first, so read is called only when bytes are waiting
                    // and never blocks on a silent port; the thread therefore keeps reaching the
                    // interrupt check that closePort relies on.
                    size = mInputStream.available() > 0 ? mInputStream.read(bufferRecv) : 0;

                    if (size > 0) {
                        onDataReceived(bufferRecv, size);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }

    /*
     * 送出資訊的執行緒
     */
    private class SendingThread extends Thread {
        @Override public void run() {
            while (!isInterrupted()) {
                try {
                    if (mOutputStream != null) {
                        // Writes the buffer once. Interrupting itself makes the next pass
                        // return.
                        mOutputStream.write(mSendBuffer, offsetcount, count);
                        interrupt();
                        // Cleared only if no later write has replaced the reference.
                        if (mSendingThread == this)
                            mSendingThread = null;
                    } else {
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Returns at least two upper-case digits. For example, 10 gives "0A", 255 gives "FF", 4096
     * gives "1000", and 0 or any negative value gives "00".
     */
    private static String decimaToHex(int decimal) {
        String hex = "";
        String[] hexString = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
        if (decimal <= 0) {
            hex = "00";
        } else {
            // Builds digits from the least significant one: 300 gives 300 % 16 = 12 ("C"), then 18
            // % 16 = 2, then 1, so "12C".
            while (decimal > 0) {
                hex = hexString[decimal % 16] + hex;
                decimal = decimal / 16;
            }

            // Only a single-digit result is padded; a three-digit result such as "12C" for 300
            // keeps its odd length.
            if (hex.equals("0") || hex.equals("1") || hex.equals("2") || hex.equals("3") || hex.equals("4")
                    || hex.equals("5") || hex.equals("6") || hex.equals("7") || hex.equals("8") || hex.equals("9")
                    || hex.equals("A") || hex.equals("B") || hex.equals("C") || hex.equals("D") || hex.equals("E")
                    || hex.equals("F")) {
                hex = "0" + hex;
            }
        }

        return hex;
    }
}
