/*
 * Opens, reads and writes a serial port through the platform service obtained as
 * "MultiioSerialPort". openPort turns a port name and a parity name into numbers, opens the port
 * and wraps its descriptor in file streams. read() then starts a thread that checks for bytes
 * every 500 ms and posts each chunk, as a copy, to the caller's Handler in a DATA_RECV_NOTIFY
 * message. Each write() call starts its own thread that writes one buffer and ends. closePort
 * interrupts and joins both threads before closing the descriptor; read and write do nothing until
 * openPort has set mPFd.
 */
package com.example.TpmsTest;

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
	private InputStream mInputStream;// get serial port blocking stream
	protected OutputStream mOutputStream;// output stream
	private Handler handler;
	private MultiioSerialPortManager mMspManager;// port management classes

	/**
	 * Parallel to BE905AF_COM_PORTS: the number at each index belongs to the name at the same
	 * index, e.g. "COM3" maps to 2.
	 */
	private int[] COM_PORT_VALUE = { 0, 1, 2, 3, 4, 5, 6, 7, 8, -1};
	private ParcelFileDescriptor mPFd = null;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	public static final String[] BE905AF_COM_PORTS = { "COM1", "COM2", "COM3",
			"COM4", "COM5", "COM6", "COM7", "COM8","COM9"};

	// notify
	public static final int DATA_RECV_NOTIFY = 0x101;

	// open serial errors
	public static final int PORT_NOT_FOUND = -1;

	/**
	 * Reused by every read; onDataReceived copies the bytes out before the next read overwrites
	 * them. BUF_SIZE is a static constant, so it is set before this initializer runs.
	 */
	byte[] bufferRecv = new byte[BUF_SIZE];

	int debugcount = 0;

	private ReadThread mReadThread; // read threading
	private SendingThread mSendingThread; // sending thread

	private byte[] mSendBuffer;
	private Context mContext;
	private InputStream getInputStream() {// get serial byte stream
		return mFileInputStream;
	}

	private OutputStream getOutputStream() {// get output stream
		return mFileOutputStream;
	}

	public static final int BUF_SIZE = 200;

	/**
	 * The handler may be null; data is then still read but never delivered.
	 */
	public SerialPortControl(Context context, Handler handler) {
		this.handler = handler;
		this.mContext = context;
		if (mMspManager == null) {
			mMspManager = (MultiioSerialPortManager) mContext.getSystemService("MultiioSerialPort");
		}
	}

	private int getComPortValue(String port_name) {

		for (int i = 0; i < COM_PORT_VALUE.length; i++) {
			if (port_name.equals(BE905AF_COM_PORTS[i])) {
				return COM_PORT_VALUE[i];
			}
		}
		return COM_PORT_VALUE[COM_PORT_VALUE.length - 1];

	}

	/**
	 * Maps "Odd" to 1 and "Even" to 2; "None" and any other name give 0.
	 */
	private int getParityValue(String parity_value_name) {
		int parity_value = 0;

		if (!parity_value_name.equals("None")) {
			if (parity_value_name.equals("Odd")) {
				parity_value = 1;
			} else if (parity_value_name.equals("Even")) {
				parity_value = 2;
			}
		}
		return parity_value;
	}

	private void onDataReceived(byte[] buffer, int size) {

		Message msg = Message.obtain();
		msg.what = DATA_RECV_NOTIFY;// notify that received data
		// This passes a copy of the arg1 bytes read, so the next read does not change it.
		msg.obj = Arrays.copyOf(buffer, size);
		// arg1 equals the length of the copied array in obj.
		msg.arg1 = size;
		if (handler != null) {
			handler.sendMessage(msg);
			try {
				// Pauses 50 ms after each delivered chunk; an interrupt here restores the flag on
				// the read thread, so its loop ends.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

	}

	// read thread
	private class ReadThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (!isInterrupted()) {
				try {
					// Waits 500 ms before each check; an interrupt during the wait restores the
					// flag, and the loop ends after this pass.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}

				try {
					if (mInputStream != null) {

						// Reads only when bytes are waiting, so read does not block and the loop
						// can notice an interrupt; one pass takes at most BUF_SIZE (200) bytes.
						int size = mInputStream.available() > 0 ? mInputStream.read(bufferRecv) : 0;
						if (size > 0) {
							onDataReceived(bufferRecv, size);
						}
					} else {
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Any read error ends the thread.
					break;
				}

			}
		}

	}

	// write thread
	private class SendingThread extends Thread {
		/**
		 * The stream and buffer are captured when the thread is built, right after write() sets
		 * them, so a later write() cannot change what this thread sends.
		 */
		private final OutputStream out = mOutputStream;
		private final byte[] buf = mSendBuffer;
		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					if (out != null) {

						out.write(buf);
						// Each thread writes its own buffer once, then ends. The shared fields are
						// cleared only if no newer thread has replaced this one.
						interrupt();
						synchronized (SerialPortControl.this) {
							if (mSendingThread == this) {
								mSendingThread = null;
								mOutputStream = null;
							}
						}
					} else {
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	public void read() {
		if (mPFd != null) {
			mInputStream = getInputStream();
			mReadThread = new ReadThread();
			mReadThread.start();
		}
	}

	/**
	 * Synchronized on the same object as SendingThread's cleanup, so a finishing thread cannot
	 * clear the fields while a new one is being set up.
	 */
	public synchronized void write(byte[] retSend) {
		if (mPFd != null) {
			mOutputStream = getOutputStream();
			mSendBuffer = retSend;
			mSendingThread = new SendingThread();
			mSendingThread.start();
		}
	}

	/**
	 * Returns the opened descriptor, or null when the service is missing or the port fails to
	 * open.
	 */
	public FileDescriptor openPort(String port_name, int baud_rate,
			int data_bit, int stop_bit, String parity_value) {
		// open serial port

		if (mMspManager == null) {
			return null;
		}

		mPFd = mMspManager.openPort(getComPortValue(port_name), baud_rate,
				data_bit, stop_bit, getParityValue(parity_value));
		if (mPFd == null) {
			return null;
		}

		// get port stream
		try {
			// Closes the input stream of an earlier open; on the first open the field is null, and
			// the resulting exception is caught and printed, so opening goes on.
			mFileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mFileInputStream = new FileInputStream(mPFd.getFileDescriptor());
		mFileOutputStream = new FileOutputStream(mPFd.getFileDescriptor());
		return mPFd.getFileDescriptor();
	}

	/**
	 * Each thread is joined after its interrupt so neither still uses the streams when the
	 * descriptor is closed.
	 */
	public void closePort() {
		if (mReadThread!=null) {
			mReadThread.interrupt();
			try {
				mReadThread.join();
			} catch (InterruptedException e) {
				 e.printStackTrace();
			}
			mReadThread=null;
		}
		if (mSendingThread!=null) {
			mSendingThread.interrupt();
			try {
				mSendingThread.join();
			} catch (InterruptedException e) {
				 e.printStackTrace();
			}
			mSendingThread=null;	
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
	 * Turns a non-negative int into uppercase hex, padded to two digits when only one results;
	 * zero or negative gives "00". E.g. 5 gives "05", 171 gives "AB" (171 % 16 = 11 is B, 171 / 16
	 * = 10 is A), and 300 gives "12C".
	 */
	private  static  String  decimaToHex( int  d) {
		String hex = "" ;
		if  (d <= 00 )
		return  "00" ;
		int  powCount = 16 ;
		String letter;
		int  i =  0 ;
		while  (d > 0 ) {
		i = d % powCount;
		switch  (i) {
		case  10 : letter = "A" ;  break ;
		case  11 : letter = "B" ;  break ;
		case  12 : letter = "C" ;  break ;
		case  13 : letter = "D" ;  break ;
		case  14 : letter = "E" ;  break ;
		case  15 : letter = "F" ;  break ;

		default :
		letter=String.valueOf(i);
		}
		hex = letter + hex;
		d = d / powCount;
		}
		if (hex.equals( "0" ) || hex.equals( "1" ) || hex.equals( "2" ) 
			|| hex.equals( "3" ) || hex.equals( "4" )
				|| hex.equals( "5" ) || hex.equals( "6" ) || hex.equals( "7" )
				|| hex.equals( "8" ) || hex.equals( "9" ) || hex.equals( "A" )
				|| hex.equals( "B" ) || hex.equals( "C" ) || hex.equals( "D" )
				|| hex.equals( "E" ) || hex.equals( "F" )) {
			hex = "0" + hex;
		}
		return hex;
	} 

}
