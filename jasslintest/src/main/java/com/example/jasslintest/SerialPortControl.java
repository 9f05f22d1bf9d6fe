/*
 * Opens a serial port through a system service manager, wraps its descriptor in file streams, and
 * moves bytes on worker threads. openPort must succeed first, leaving mPFd non-null, or read() and
 * write() do nothing. read() starts a ReadThread that polls the input, reads into the shared
 * bufferRecv, and posts a copy to the Handler as DATA_RECV_NOTIFY. write() starts a SendingThread
 * that writes one buffer once. closePort interrupts and joins both threads before closing the
 * descriptor through the manager.
 */
package com.example.jasslintest;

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
	static public final String[] BE905AF_COM_PORTS = { "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8",
			"COM9" };
	/**
	 * Indexed in parallel with BE905AF_COM_PORTS; the extra last entry, -1, equals PORT_NOT_FOUND
	 * and is what unmatched names get.
	 */
	private int[] COM_PORT_VALUE = { 0, 1, 2, 3, 4, 5, 6, 7, 8, -1 };
	static final public int PORT_NOT_FOUND = -1;
	private MultiioSerialPortManager mMspManager;
	private ParcelFileDescriptor mPFd = null;
	private Handler handler;
	private Context context;
	static final public int DATA_RECV_NOTIFY = 0x101;

	public SerialPortControl(Context cx, Handler hd) {
		handler = hd;
		context = cx;
		if (mMspManager == null)
			mMspManager = (MultiioSerialPortManager) context.getSystemService("MultiioSerialPort");
	}

	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	private InputStream getInputStream() {
		return mFileInputStream;
	}

	private OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	/**
	 * Case-sensitive linear match: "COM3" is index 2 and returns COM_PORT_VALUE[2] = 2, while
	 * "COM10" or "com3" falls through to -1.
	 */
	private int getComPortValue(String str) {
		int count = 0;
		int position = -1;
		for (count = 0; count < BE905AF_COM_PORTS.length; count++) {
			if (str.equals(BE905AF_COM_PORTS[count])) {
				position = COM_PORT_VALUE[count];
				return position;
			}
		}
		// unknown port name: last entry is the "not found" value
		position = COM_PORT_VALUE[COM_PORT_VALUE.length - 1];
		return position;
	}

	/**
	 * "Odd" gives 1 and "Even" gives 2; "None" and every other string give 0.
	 */
	private int getParityValue(String str) {
		int position = 0;
		if (!str.equals("None")) {
			if (str.equals("Odd")) {
				position = 1;
			} else if (str.equals("Even")) {
				position = 2;
			}
		}
		return position;
	}
	public static final int BUF_SIZE = 200;
	/**
	 * Reused by every read; onDataReceived copies from it, so a message never changes after it is
	 * posted.
	 */
	byte[] bufferRecv = new byte[BUF_SIZE];
	int debugcount = 0;

	/**
	 * msg.obj is a copy of the first arg1 bytes of the shared bufferRecv, so the next read
	 * does not change it.
	 */
	private void onDataReceived(final byte[] buffer, final int size) {
		Message msg = Message.obtain();
		msg.what = DATA_RECV_NOTIFY;
		msg.obj = Arrays.copyOf(buffer, size);
		msg.arg1 = size;
		if (handler != null) {
			handler.sendMessage(msg);
			try {
				// Runs on the reading thread, adding 50 ms after each posted chunk on top of the
				// 500 ms poll.
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Each call starts another ReadThread and replaces mReadThread; closePort interrupts and joins
	 * only the one referenced.
	 */
	public void read() {
		if (mPFd != null) {
			this.mInputStream = this.getInputStream();
			this.mReadThread = new ReadThread();
			this.mReadThread.start();
		}
	}

	/**
	 * SendingThread copies mOutputStream and mSendBuffer in its field initializers, so both
	 * assignments must come before the constructor; a later write() does not alter a thread
	 * already created.
	 */
	public void write(byte[] res) {
		if (mPFd != null) {
			this.mOutputStream = this.getOutputStream();
			this.mSendBuffer = res;
			this.mSendingThread = new SendingThread();
			this.mSendingThread.start();
		}
	}

	public FileDescriptor openPort(String comPort, int baudRate, int dataBits, int stopBits, String parity) {
		if (mMspManager == null) {
			return null;
		}
		// Port name and parity string become ints; baudRate, dataBits and stopBits pass through
		// unchanged.
		mPFd = mMspManager.openPort(getComPortValue(comPort), baudRate, dataBits, stopBits, getParityValue(parity));
		if (mPFd == null) {
			return null;
		}
		try {
			mFileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Input and output streams share the single descriptor held by mPFd.
		mFileInputStream = new FileInputStream(mPFd.getFileDescriptor());
		mFileOutputStream = new FileOutputStream(mPFd.getFileDescriptor());
		return mPFd.getFileDescriptor();
	}

	public void closePort() {
		// Threads stop before the descriptor is closed, so no read or write is in progress when
		// the manager closes it.
		if (this.mReadThread != null) {
			this.mReadThread.interrupt();
			try {
				this.mReadThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.mReadThread = null;
		}

		if (this.mSendingThread != null) {
			this.mSendingThread.interrupt();
			try {
				this.mSendingThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.mSendingThread = null;
		}

		if (mPFd != null) {
			try {
				mMspManager.close(mPFd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prepends each remainder of division by 16, then pads one-digit results: 10 gives "0A", 255
	 * gives "FF", 256 gives "100", and zero or negatives give "00".
	 */
	private static String decimaToHex(int decNum) {
		String result = "";
		String temp = "0123456789ABCDEF";
		if (decNum <= 0)
			return "00";

		while (decNum > 0) {
			int hexNum = decNum % 16;
			result = temp.charAt(hexNum) + result;
			decNum /= 16;
		}
		if (result.equals("0") || result.equals("1") || result.equals("2") || result.equals("3")
				|| result.equals("4") || result.equals("5") || result.equals("6") || result.equals("7")
				|| result.equals("8") || result.equals("9") || result.equals("A") || result.equals("B")
				|| result.equals("C") || result.equals("D") || result.equals("E") || result.equals("F")) {
			result = "0" + result;
		}
		return result;
	}

	protected OutputStream mOutputStream;
	private byte[] mSendBuffer;
	private SendingThread mSendingThread;

	private class SendingThread extends Thread {
		private final OutputStream out = mOutputStream;
		private final byte[] data = mSendBuffer;

		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					if (out != null) {
						out.write(data);
						// Each SendingThread writes its own buffer exactly once.
						return;
					} else {
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	private InputStream mInputStream;
	private ReadThread mReadThread;

	/**
	 * Polls instead of blocking: every 500 ms it reads only when available() reports bytes, at
	 * most BUF_SIZE (200) per read, so a longer burst arrives as several messages. A null stream
	 * or an IOException ends the thread.
	 */
	private class ReadThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (!isInterrupted()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					// Restoring the flag lets this pass read what is waiting; the loop then stops.
					Thread.currentThread().interrupt();
				}
				try {
					if (mInputStream != null) {
						int size = mInputStream.available() > 0 ? mInputStream.read(bufferRecv) : 0;
						if (size > 0) {
							onDataReceived(bufferRecv, size);
						}
					} else {
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
