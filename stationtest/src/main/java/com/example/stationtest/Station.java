/*
 * Builds framed text messages for a serial device and receives its replies. The constructor
 * creates a Handler and a SerialPortControl that posts to it. openPort opens the named port at
 * 9600 baud, 8 data bits, 1 stop bit and no parity, then starts reading. SendData frames and
 * writes a string. The port controller and handler are static, so each new Station replaces the
 * ones shared by all instances.
 */
package com.example.stationtest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Station {
	private static SerialPortControl mSPC = null;
	private static Handler uartDataRecvHandler = null;
	private static int StationMode = 0;
    public Station(Context context) {
		createRxHandler(context);
    }
    public boolean openPort(String PortName) {
    	Log.d("tony","open port");
		byte CallMotionBoard[] = new byte[]{'$','A','S','+','D','E','B','U','G','=','C','\r','\n'};
		
    	if( mSPC!= null)
    	{
    		 // A null descriptor means the service is missing or the port failed to open; reading
    		 // starts only after a successful open.
    		 if(mSPC.openPort(PortName, 9600, 8, 1, "None") != null)	//開啟COM Port
     	    {
     	    	 mSPC.read();
     	    	 return true;
     	    }
     	    else
     	    	return false;
     	}
    	else
    		return false;
    }
    public void SendData(String input)
    {
    	/*
    		0	0x01
    		1	0x30
    		2	0x30
    		3	0x41
    		4	0x30
    		5	0x30
    		6	0x30
    		7	0x30
    	 */
    	String Hex[] = new String[200];
    	Hex[0] = "01";
    	Hex[1] = "30"; 
    	Hex[2] = "30"; 
    	Hex[3] = "41"; 
    	Hex[4] = "30"; 
    	Hex[5] = "30"; 
    	Hex[6] = "30"; 
    	Hex[7] = "30";
    	//0~7共8bytes + InputData = InputLength + end(0x02) = 1, then CheckSum = 1
    	try {
        	// Big5 encoding makes the payload length the byte count, not the character count.
        	byte[] Input = input.getBytes("Big5");
			int DataLength = Input.length;
	    	
	    	// 8 header bytes + payload + one 0x02 end byte, so "AB" gives 11 bytes: header at
	    	// 0..7, 'A' and 'B' at 8..9, 0x02 at 10.
	    	int SendDataLength = DataLength+7+2;  
		    	
	    	byte SendCheckSumData[] = new byte[SendDataLength];
	    	for (int i = 0;i < 8;i++)
	    	{
	    		SendCheckSumData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xff);
	    	}
	    	for (int i = 8;i < SendCheckSumData.length-1;i++)
	    	{
	    		SendCheckSumData[i] = Input[i-8];
	    	}
	    	SendCheckSumData[SendCheckSumData.length-1] = (byte)(Integer.parseInt("02",16)&0xff); 
	    	
	    	// For "AB": the six 0x30 header bytes cancel, 0x01^0x41 = 0x40, then ^0x41 = 0x01,
	    	// ^0x42 = 0x43, ^0x02 = 0x41. Empty input gives 0x40^0x02 = 0x42.
	    	int CheckSum = CalculateChecksum(SendCheckSumData);
	    	String strCheckSum = Integer.toString(CheckSum,16);
	    		    	
    		byte SendData[] = new byte[SendDataLength+1];
    		for (int i = 0;i < SendData.length-1;i++)
	    	{
    			SendData[i] = SendCheckSumData[i];
	    	}
    		// The hex-string round trip returns the same 0..255 value, appended as the final byte.
    		SendData[SendData.length-1] = (byte)(Integer.parseInt(strCheckSum,16)&0xff);
			write(SendData);
		} catch (Exception e) {
			e.printStackTrace();
		}
    		
    }
    private int CalculateChecksum(byte[] input) 
	{
		int check = 0;
		try
		{
			byte checkSum = 0x00;
	    	int total = input.length;
	    	// Each byte widens to a sign-extended int, but ^= on a byte truncates back to 8 bits,
	    	// so the sign bits drop out.
	    	for (int i : input) 
	    	{
	    		checkSum ^= i;
	    	}
	    
	    	// Masking gives 0..255. A null input throws inside the try and yields 0.
	    	check = checkSum & (0xFF);
		}
		catch (Exception ex)
		{
			
		} 
		
		return check;
	}
    private void write(final byte[] packet)
    {
		mSPC.write(packet);
    }
    
    private void createRxHandler(Context context) 
    {
		// Created without a Looper argument, the Handler binds to the constructing thread's
		// Looper, so Station must be built on a thread that has one.
		uartDataRecvHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case SerialPortControl.DATA_RECV_NOTIFY:
					{
						byte[] buf = (byte[]) msg.obj;
						int size = msg.arg1;
						int[] UART = new int[size]; //Station Message
						// Received bytes become unsigned values 0..255; the array stays local to
						// this case.
						UART = byteArrayToIntArray(buf,size);

						break;
					}
					default:
						break;
				}			
				super.handleMessage(msg);
			}
		};
    
		if(uartDataRecvHandler != null)
		{
			mSPC = new SerialPortControl(context, uartDataRecvHandler);
		}
	}
   
    /**
     * length must not exceed bytes.length or indexing throws; for example byte -1 becomes 255.
     */
    private static int[] byteArrayToIntArray(byte[] bytes, int length ) 
    {
         int[] ints = new int[length];
         for ( int i=0; i < length; i++ ) 
         {
              ints[i] = unsignedToBytes( bytes[i] );
         }
         return ints;
    }
    
   private static int unsignedToBytes(byte b) 
   {
     return b & 0xFF;
   }
   private void test()
   {

   }
}
