/*
 * Wraps a serial port opened through the MultiioSerialPortManager system service and moves bytes
 * over it on background threads. openPort turns a COM name and a parity word into the manager's
 * numeric codes, then builds input and output streams on the returned descriptor. read starts a
 * polling thread that posts each received chunk to the caller's Handler, and write hands a buffer
 * to a one-shot sending thread. The streams, the send buffer and the receive buffer are fields
 * shared with those threads, so read and write do nothing until openPort has succeeded. closePort
 * stops both threads before it releases the descriptor.
 */
package com.example.stationtest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.MultiioSerialPortManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SerialPortControl {
	public static final int DATA_RECV_NOTIFY = 257;
    public static final int PORT_NOT_FOUND = -1;
	/**
	 * Index i of this array selects entry i of COM_PORT_VALUE in getComPortValue.
	 */
	public static final String[] BE905AF_COM_PORTS = {"COM1", "COM2", "COM3", "COM4", "COM5","COM6", "COM7", "COM8","COM9"};
	private int COM_PORT_VALUE[] = {0, 1, 2, 3,4, 5, 6, 7,8, -1};
	private Handler handler;
	private MultiioSerialPortManager mMspManager;
	private Context context;
	private ParcelFileDescriptor mPFd = null;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;
	protected OutputStream mOutputStream;
	private InputStream mInputStream;
	private byte[] mSendBuffer;
	int debugcount = 0;
	
	private ReadThread mReadThread;
	private volatile SendingThread mSendingThread;
	public static final int BUF_SIZE = 200;
	/**
	 * The reader fills this one buffer on every poll, which is why onDataReceived copies it.
	 */
	byte[] bufferRecv  = new byte[BUF_SIZE];
	
	
	public SerialPortControl(Context mcontext, Handler rhandle)
	{
		
		handler = rhandle;
		context = mcontext;
		if(mMspManager == null)
		{
			// If the service is absent, mMspManager stays null and openPort returns null on every
			// call.
			mMspManager = (MultiioSerialPortManager)mcontext.getSystemService("MultiioSerialPort");
		}
	}
	private InputStream getInputStream(){
		return mFileInputStream;
	}
    private OutputStream getOutputStream(){
        return mFileOutputStream;
    }
    /**
     * Linear lookup from name to code: "COM3" sits at index 2 and gives 2, while an unknown name
     * gives PORT_NOT_FOUND (-1). A null name throws NullPointerException.
     */
    private int getComPortValue(String port_name){
        for(int i = 0; i < BE905AF_COM_PORTS.length; ++i) {
            if(port_name.equals(BE905AF_COM_PORTS[i])){
                return COM_PORT_VALUE[i];
            }
        }
        return PORT_NOT_FOUND;
    }

    /**
     * Unrecognised text falls through to 0, so "Mark" gives the same code as "None"; "Odd" gives 1
     * and "Even" gives 2.
     */
    private int getParityValue(String parity){
        int nParity = 0;
        if(parity.equals("None")){
            nParity = 0;
        }else if(parity.equals("Odd")){
            nParity = 1;
        }else if(parity.equals("Even")){
            nParity = 2;
        }
        return nParity;
    }
    /**
     * The message carries a copy of the bytes read, so the next read does not change it; arg1
     * holds their count.
     */
    private void onDataReceived(final byte[] buf, final int size){
		Message message = Message.obtain();
		message.what = DATA_RECV_NOTIFY;
		message.obj = Arrays.copyOf(buf, size);
		message.arg1 = size;
		if(handler != null){
			handler.sendMessage(message);
			// The pause after each post makes the reader wait 50 ms more before its next poll.
			try {Thread.sleep(50);} catch (InterruptedException e) {Thread.currentThread().interrupt();}
		}
	}
    public void read(){
    	if(mPFd != null){
    		mInputStream = getInputStream();
    		// The old reader is only interrupted, not joined, so it can still be finishing its
    		// last pass when the new one starts.
    		if(mReadThread != null)
    			mReadThread.interrupt();
    		mReadThread = new ReadThread();
    		mReadThread.start();
    	}
    }

	public void write(final byte[] buf){
		if(mPFd != null){	
			// Joining the previous sender before starting a new one sends buffers one after
			// another; mSendBuffer is reassigned only once the earlier write has returned.
			SendingThread previous = mSendingThread;
			if(previous != null){
				try {
					previous.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			mOutputStream = getOutputStream();
			mSendBuffer = buf;
			mSendingThread = new SendingThread();
			mSendingThread.start();
		}
	}
	public FileDescriptor openPort(String port_name,int baud_rate, int data_bit,int stop_bit,String parity){
        if(mMspManager == null)
            return null;
        // Reopening first stops the threads and releases the current descriptor, so one port is
        // held at a time.
        if(mPFd != null){
            closePort();
            try {
                mFileOutputStream.close();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        mPFd = mMspManager.openPort(getComPortValue(port_name),baud_rate, data_bit,stop_bit,getParityValue(parity));
        if(mPFd == null)
            return null;
        try {
            // The previous input stream is closed only here, after the new open succeeds; failures
            // are printed and ignored.
            mFileInputStream.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        // Both streams share the one descriptor, so they must not outlive it.
        mFileInputStream = new FileInputStream(mPFd.getFileDescriptor());
        mFileOutputStream = new FileOutputStream(mPFd.getFileDescriptor());
        return mPFd.getFileDescriptor();
    }
    public void closePort(){
		// The reader is stopped and joined first, so it no longer touches mInputStream when the
		// descriptor is closed below.
		if(mReadThread !=null){
			mReadThread.interrupt();

			try {
				mReadThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mReadThread = null;
		}
		if(mSendingThread !=null){
			mSendingThread.interrupt();

			try {
				mSendingThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mSendingThread = null;
		}
		if(mPFd != null){
			try {
				mMspManager.close(mPFd);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
        
    }
    /**
     * Polls every 500 ms. An interrupt during the sleep sets the flag again, so the loop exits
     * after one more pass, which reads only bytes already waiting.
     */
    private class ReadThread extends Thread {
		@Override
		public void run() {
			super.run();
			while(!isInterrupted()) {

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {Thread.currentThread().interrupt();}
				try {
					if (mInputStream == null){

						return;
	
					}
					int size = mInputStream.available() > 0 ? mInputStream.read(bufferRecv) : 0;
					if (size > 0) {
						onDataReceived(bufferRecv, size);
					}

				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
            }
		}
	}
    /**
     * Writes mSendBuffer once. After the write it interrupts itself and clears mOutputStream, so
     * the loop condition ends it. An exception or a null stream also ends it.
     */
    private class SendingThread extends Thread {
		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					
					if (mOutputStream != null) {

						Log.d("tony", "SendingThread1");
						mOutputStream.write(mSendBuffer);
						Log.d("tony", "SendingThread2");
	           	  		mSendingThread.interrupt();
	           	  		Log.d("tony", "SendingThread3");
	           	  		mOutputStream = null;
	           	  		mSendingThread=null;
						
	           	  		Log.d("tony", "SendingThread4");
					} else {
						Log.d("tony", "SendingThread5");
						return;
					}
				} catch (Exception e) {
					Log.d("tony", "SendingThread6");
					e.printStackTrace();
					return;
				}
            }
		}
	}
    /**
     * Builds an uppercase hex string of at least two digits. Example: 255 gives 15 then 15, that
     * is "FF"; 10 gives "A", padded to "0A"; zero or any negative value gives "00".
     */
    private static String decimaToHex(int decimal){
        String hex="";

        String letter="0123456789ABCDEF";  //十六進位的字母

        if(decimal<=0){
            hex="00";
        }

        while(decimal>0){
            hex=letter.charAt(decimal%16)+hex;  //每次都將餘數擷取一位，加之前
            decimal=decimal/16;      //每次都將首要的商取出
        }

        if(hex.equals("0")||hex.equals("1")||hex.equals("2")||hex.equals("3")||
                hex.equals("4")||hex.equals("5")||hex.equals("6")||hex.equals("7")||
                hex.equals("8")||hex.equals("9")||hex.equals("A")||hex.equals("B")||
                hex.equals("C")||hex.equals("D")||hex.equals("E")||hex.equals("F")){
            hex="0"+hex;     //如果為0-F加0前綴
        }
        return hex;

    }
	
}
