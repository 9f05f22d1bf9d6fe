/*
 * Drives a serial port through the "MultiioSerialPort" system service. openPort maps a port name
 * and parity text to service codes, opens the port and wraps its descriptor in file streams. read
 * then starts a thread that polls the input and forwards each chunk to the caller's Handler as a
 * DATA_RECV_NOTIFY message, and each write starts a short-lived thread that writes one buffer.
 * read and write do nothing until openPort has succeeded, and closePort closes the descriptor and
 * stops both threads.
 */
package com.pelledor.OBD2Data;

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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SerialPortControl
{
    /**
     * The name at index i selects the service code at COM_PORT_VALUE[i].
     */
    public static final String[] BE905AF_COM_PORTS = {
        "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9"
    };
    
    private InputStream mInputStream;
    protected OutputStream mOutputStream;
    
   

    private MultiioSerialPortManager mMspManager;
    /**
     * This table is one entry longer than the name table, and its last entry is the result for an
     * unknown name.
     */
    private int[]  COM_PORT_VALUE =
        {0, 1, 2, 3, 4, 5, 6, 7, 8, -1};//-1 for not found

    private ReadThread mReadThread;
    private SendingThread mSendingThread;
    private byte[] mSendBuffer;
    
    
    public OBD2DataIF OBD2DataIF;

    public static final int PORT_NOT_FOUND = -1;
    public static final int DATA_RECV_NOTIFY = 0x101;
    
    private ParcelFileDescriptor mPFd=null;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    private Context context;
    private Handler handler;
    
    /** Receive buffer size */
    public static final int BUF_SIZE = 50;

    
    
   
    private InputStream getInputStream()
    {
        return mFileInputStream;
    }
    private OutputStream getOutputStream()
    {
        return mFileOutputStream;
    }
    
    /**
     * The service is looked up once; if it is unavailable, mMspManager stays null and openPort
     * returns null.
     */
    public SerialPortControl(Context ctx,Handler msgHandler) 
    {
        context=ctx;
        handler=msgHandler;
        this.context     = ctx;
        if (mMspManager == null) {
            mMspManager = (MultiioSerialPortManager) context.
                getSystemService("MultiioSerialPort");
        }
    }

    /**
     * "COM3" gives 2. Any name not in the table gives -1, including "com3", because equals is
     * case-sensitive.
     */
    private int getComPortValue(String port_name)
    {
        for (int i = 0; i < BE905AF_COM_PORTS.length; i++) {
            if (port_name.equals(BE905AF_COM_PORTS[i])) {
                return COM_PORT_VALUE[i];
            }
        }
        return COM_PORT_VALUE[COM_PORT_VALUE.length - 1];
    }
    /**
     * Unrecognized text falls back to 0, the same code as "None".
     */
    private int getParityValue(String parity_name)
    {
        if (parity_name.equals("None")) {
            return 0;
        } else if (parity_name.equals("Odd")) {
            return 1;
        } else if (parity_name.equals("Even")) {
            return 2;
        } 
 
        return 0;
    }

    
    
    private void onDataReceived(byte[] buffer, int size)
	{
		/*notify data received event to the caller.*/
		Message message  = Message.obtain();
		message.what=DATA_RECV_NOTIFY;
		// Chunks longer than 50 bytes are cut to fit the receive slots.
		if(size>50){size=50;}

              // The log shows the whole buffer in hex, not only the first size bytes.
              String testArray=bytesHex(buffer);
	      Log.d("test1",testArray+";"+size);
		// copy into one of six rotating buffers so the handler sees a stable array
		for(int i=0;i<size;i++)
		{
		// Only the first size bytes are overwritten, so bytes past arg1 may still hold an older
		// chunk.
		buf[cnt][i]=buffer[i];
		}
		message.obj=buf[cnt];
		// The six slots rotate, so the handler must use or copy a message's array before six more
		// chunks arrive.
		cnt++;
		if(cnt>5)
		{
		cnt=0;
		}
		// arg1 tells the handler how many bytes of obj are valid.
		message.arg1= size;
		if (handler != null) {

				handler.sendMessage(message);
			} 

	}
    int cnt=0;
    byte[][] buf=new byte[6][50];
      /**
       * Writes two uppercase hex digits per byte, separated by commas; {0x0A, (byte)0xFF} gives
       * "0A,FF".
       */
      public String bytesHex(byte[] bytes)
    {
        char[] hexChars =new char[bytes.length *2];
        for (int i =0; i < bytes.length; i++)
        {
            int v = bytes[i]&0xFF;
            hexChars[i*2]=hexArray[v >>>4];
            hexChars[i*2+1]=hexArray[v &0x0F];
        }
        String cal="";
        for(int i =0;i<hexChars.length-2;i+=2)
        {
            cal=cal+ new String(hexChars,i,2)+",";
        }
        cal=cal+ new String(hexChars,hexChars.length-2,2);
        return cal;
    }
      private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
      /**
       * Copies the first length bytes as unsigned values; (byte)0xF0, which is -16, becomes 240.
       */
      private  static int[] byteArrayToIntArray(byte[] data, int length)
      {
          int dataArray[] = new int[length];
          for(int i = 0; i < length; i++){
              dataArray[i] = unsignedToBytes(data[i]);

         }
          return dataArray;
      }
      private static int unsignedToBytes(byte b){
         return b&0xff;
     }
    
    /*ReadThread*/
    private class ReadThread extends Thread
    {
    	 @Override
         public void run()
         {
             super.run();
             int    size;
             // The loop polls every 5 ms. An interrupt during the sleep restores the flag, so the
             // loop ends after one more read attempt.
             while(!isInterrupted()) 
             {
                 try {
                	 Thread.sleep(5);
                 }
                 catch (InterruptedException e) {
                	 Thread.currentThread().interrupt();
                 }
                 
                 try {
                     if (mInputStream != null)
                     {
                         // Reads into the shared bufferRecv, which onDataReceived copies on this
                         // thread before the next read reuses it.
                         size = mInputStream.read(bufferRecv);
                         if (size > 0) {
                         onDataReceived(bufferRecv,size);
                         }
                     }
                     else {
                    	 // A null stream or an IOException ends the thread.
                    	 break;
                     }
                     
                 }
                 catch(IOException e)
                 {
                	 e.printStackTrace();
                     break;
                 }
             
             }
         }
    }
    Lock lock=new ReentrantLock();
    int debugcount=0;
    byte[] bufferRecv = new byte[BUF_SIZE];
    /*SendingThread*/
    private class SendingThread extends Thread {
        /**
         * Both fields are captured when the thread object is built, so write must set
         * mOutputStream and mSendBuffer before constructing it.
         */
        private final OutputStream mOut = mOutputStream;
        private final byte[] mData = mSendBuffer;
        @Override
        public void run() {
            while (!isInterrupted()) {
            	try{
                    if (mOut != null) {
                    	// Each SendingThread writes the stream and buffer it was created with
                    	// once, then leaves the loop. Each write() call starts a new thread.
                    	mOut.write(mData);
                        break;
                    } else {
                        break;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
    
    /*Public function*/
    public void read()
    {
    	// mPFd is set only by openPort, and each call starts a new reader thread.
    	if(mPFd != null)
    	{
    		mInputStream = this.getInputStream();
        
    		mReadThread = new ReadThread();
           
    		mReadThread.start();
    	}
    }
    
    public void write(byte buffer[])
    {
    	// The lock orders the field updates and thread start between callers; the write itself
    	// runs later on the new thread, after unlock.
    	lock.lock();
    	if(mPFd != null)
    	{
    	
    	mOutputStream = this.getOutputStream();
    	
        mSendBuffer=buffer;
        
        mSendingThread=new SendingThread();
        mSendingThread.start();
        
    	}
    	lock.unlock();
    }
    
    //Open the port.
    public FileDescriptor openPort(String port_name,int baud_rate,int data_bit,int stop_bit,String parity_name)
    {
    	//Without the serial port service the port can't be opened.
    	if (mMspManager == null) {
            
        } 
        else {
            // Returns null when the service returns no descriptor; otherwise both streams are
            // built over the same descriptor.
            mPFd = mMspManager.openPort(getComPortValue(port_name), baud_rate, data_bit,stop_bit,
            	getParityValue(parity_name));
            if (mPFd == null) {
                return null;
            }
            try {
        	mFileInputStream.close();
            } catch (Exception e) {
        	e.printStackTrace();
            }
            mFileInputStream = new FileInputStream(mPFd.getFileDescriptor());
            mFileOutputStream = new FileOutputStream(mPFd.getFileDescriptor());

            return mPFd.getFileDescriptor();
        }
        return null;
    }

    /**
     * Closes the descriptor through the service first, so that a reader blocked in read can
     * return, then stops and joins the reader and the sender.
     */
    public void closePort()
    {
		try {
			if (mPFd != null ) {
				mMspManager.close(mPFd);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
    	if(mReadThread != null)
        {
    		mReadThread.interrupt();
        	try {
    			mReadThread.join();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		mReadThread=null;
        }
    	if(mSendingThread != null)
        {
    		mSendingThread.interrupt();
        	try {
    			mSendingThread.join();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
        	mSendingThread=null;
        }
    }

}
