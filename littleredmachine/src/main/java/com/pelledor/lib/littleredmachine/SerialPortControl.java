package com.pelledor.lib.littleredmachine;

import android.content.Context;
import android.os.Handler;
import android.os.MultiioSerialPortManager;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The fare box's serial port, opened through the "MultiioSerialPort" system service. After read()
 * every chunk read from the port goes to the Handler as a message: what DATA_RECV_NOTIFY (0x101),
 * obj a byte[] of its own holding the chunk, arg1 the number of bytes.
 */
public class SerialPortControl
{
	public static final int DATA_RECV_NOTIFY = 0x101;
	public static final int BUF_SIZE = 256;

	private MultiioSerialPortManager mMspManager;
	private Handler handler;
	private ParcelFileDescriptor mPFd = null;
	private FileInputStream mFileInputStream;
	private ReadThread mReadThread;

	public SerialPortControl(Context context, Handler msgHandler)
	{
		handler = msgHandler;
		mMspManager = (MultiioSerialPortManager) context.getSystemService("MultiioSerialPort");
	}

	/**
	 * port is "COM1".."COM9" (service port 0..8), parity "None", "Odd" or "Even" (anything else is
	 * taken as "None"). Returns null when there is no service, the name is unknown or the port
	 * does not open.
	 */
	public FileDescriptor openPort(String port, int baud, int dataBits, int stopBits, String parity)
	{
		if (mMspManager == null || !port.matches("COM[1-9]"))
			return null;
		int parityValue = parity.equals("Odd") ? 1 : parity.equals("Even") ? 2 : 0;
		mPFd = mMspManager.openPort(port.charAt(3) - '1', baud, dataBits, stopBits, parityValue);
		if (mPFd == null)
			return null;
		mFileInputStream = new FileInputStream(mPFd.getFileDescriptor());
		return mPFd.getFileDescriptor();
	}

	/** Starts the thread that reads the open port; does nothing before openPort succeeded. */
	public void read()
	{
		if (mPFd != null)
		{
			mReadThread = new ReadThread(mFileInputStream);
			mReadThread.start();
		}
	}

	/**
	 * Stops the reader and gives the descriptor back to the service. The reader is not waited
	 * for: it may be blocked in a read, and it ends when that read fails or returns.
	 */
	public void closePort()
	{
		if (mReadThread != null)
		{
			mReadThread.interrupt();
			mReadThread = null;
		}
		if (mPFd != null)
		{
			try
			{
				mMspManager.close(mPFd);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			mPFd = null;
		}
	}

	private class ReadThread extends Thread
	{
		private final FileInputStream input;

		ReadThread(FileInputStream in)
		{
			input = in;
		}

		@Override
		public void run()
		{
			byte[] bufferRecv = new byte[BUF_SIZE];
			while (!isInterrupted())
			{
				int size;
				try
				{
					size = input.read(bufferRecv);
				}
				catch (IOException e)
				{
					break;
				}
				// a read that finds nothing (the port is silent) is skipped
				// a copy per message, so the next read can't change bytes the Handler has not used yet
				if (size > 0 && !isInterrupted() && handler != null)
					handler.obtainMessage(DATA_RECV_NOTIFY, size, 0, Arrays.copyOf(bufferRecv, size)).sendToTarget();
			}
		}
	}
}
