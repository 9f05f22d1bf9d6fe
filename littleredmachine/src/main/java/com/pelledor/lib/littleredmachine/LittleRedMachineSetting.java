package com.pelledor.lib.littleredmachine;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class LittleRedMachineSetting extends Handler
{
    private static SerialPortControl mSPC = null; 
	private static Handler uartDataRecvHandler = null;
	private String CompleteDataString = "";
	private byte[] totaldata = new byte[250];
	private int totalcount = 0 ;
	private int remainStart = 0;
	private int commantLength = 34;
	private String redString = "";
	private String redbottomString = "";
	private boolean littleRedFlag = false;
	private boolean littleRedDebug = false;
	LittleRedMachineData mBRdata = new LittleRedMachineData();
	private Context mContext;
	private LittleRedMachineIF BR_DataIF;
    
    public LittleRedMachineSetting(Context cntx)
	{
		mContext = cntx;
		BR_DataIF = (LittleRedMachineIF)mContext;
	}
    
    public void openPort(String com)
    {
    	createRxHandler();
    	if( uartDataRecvHandler!=null )
        {
    		mSPC = new SerialPortControl(mContext, uartDataRecvHandler);
        }
        // 以底層串口設定打開具體串口設備，並獲得文件卷標
        if( mSPC != null &&  mSPC.openPort(com,57600,8,1,"None")!=null )
        {
        	mSPC.read();
        }
    }
    
    public void closePort()
	{
		if(mSPC != null )
		{
			mSPC.closePort();
		}    		
	}
    
    public String getRedData()
    {
    	return redString;
    }
    
	public void openDebug(boolean state)
	{
		littleRedDebug = state;
	}
    
    // rx Handler
  	private void createRxHandler() 
  	{
  		uartDataRecvHandler = new Handler() 
  		{
  			public void handleMessage(Message msg) 
  			{
  				switch (msg.what) 
  				{
  					// received serial data
  					case SerialPortControl.DATA_RECV_NOTIFY: 
  					{
  						byte[] buffer = (byte[]) msg.obj;
  						int size = msg.arg1;

      					while(size > 0)
      					{
      					remainStart = size;
      					totalcount = conbineByteArrays(buffer,size,totalcount);
      					if(littleRedFlag)
      					{
      						try
      							{
      							    String BDReceiveString = new String(totaldata,"BIG5").replaceAll("\\u0000","");
      								CompleteDataString = BDReceiveString;
      								
      								Arrays.fill(totaldata, (byte) 0);
      								totalcount = 0;
      								littleRedFlag = false;
          		  					if(CompleteDataString.indexOf("\r\n") != -1)
          		  					{
          		  						analyzeBDString();
          		  						CompleteDataString = "";
          		  					}
      							}
  							catch (UnsupportedEncodingException e) {}                                    
      					}
      					buffer = Arrays.copyOfRange(buffer, remainStart, size);
      					size -= remainStart;
      					}
  						break;
  					}
  					default: 
  					break;
  				}
  				super.handleMessage( msg );
  			}
  		};
  	}
  	
  	private int conbineByteArrays(byte[] first, int size, int postion)
	{
		if(totalcount + size >=250)
		{
			Arrays.fill(totaldata, (byte) 0);
			postion = 0;
		}
		
		for(int i=0;i<size;i++)
		{
			if((char)first[i] == '@')
			{ 
				postion =0;redString="";
				Arrays.fill(totaldata, (byte) 0);
				totaldata[postion] = first[i];
			}
			
			if(totaldata[0] == '@')
			{
				if((i+1 < size) && ((char)first[i] =='\r')&&((char)first[i+1] =='\n'))
				{
					totaldata[postion] = first[i];
					totaldata[postion+1] = first[i+1];
					postion +=2;
					littleRedFlag = true;	
					remainStart = i + 2;
					break;
				}
				else if(((char)first[i] =='\n') && (postion > 0) && (totaldata[postion-1] == '\r'))
				{
					totaldata[postion] = first[i];
					postion +=1;
					littleRedFlag = true;
					remainStart = i + 1;
					break;
				}
				else 
				{
					totaldata[postion] = first[i]; 
					postion +=1;
				}
			}
		}
	    
		return postion;
	}
  	
	private void analyzeBDString()
	{
		if(IsBRdataValid(CompleteDataString))
		{
			BR_DataIF.onBRDataReceived(ConvertToBRdataType(CompleteDataString));
		}		
	}
	
	private LittleRedMachineData ConvertToBRdataType(String data) 
	{        
		String[] sa; 
		sa = data.split(",");
      	for(int i=1 ; i<sa.length;i++)
      	{
      		if(sa[i].equals(""))
      		{
      			sa[i] ="0";
      		}
      		redString += sa[i] +",";
            
      	}
            
      	if(littleRedDebug)
        {
      		Time time = new Time();
      		time.setToNow();
      		writeToSDFile(time.toMillis(false)+":"+getRedData());
        }
               
      	int index = 1;
      	mBRdata.setFirmTag(sa[index++]);
      	mBRdata.setLineCode(sa[index++]);
      	mBRdata.setPlateNumber(sa[index++]);
      	mBRdata.setLineDirection(sa[index++]);
      	mBRdata.setLoginState(sa[index++]);
      	mBRdata.setDriverId(sa[index++]);
      	mBRdata.setNumbersGetOn(sa[index++]);
      	mBRdata.setNumbersGetOff(sa[index++]);
      	mBRdata.setNumbersInBus(sa[index++]);
      	mBRdata.setNumbersTotal(sa[index++]);
      	mBRdata.setNumberTotalMoney(sa[index++]);
      	mBRdata.setNumberFull(sa[index++]);
      	mBRdata.setNumberFullMoney(sa[index++]);
      	mBRdata.setNumberHalf(sa[index++]);
      	mBRdata.setNumberHalfMoney(sa[index++]);
      	mBRdata.setNumberSttudent(sa[index++]);
      	mBRdata.setNumberSttudentMoney(sa[index++]);
      	mBRdata.setWelfare(sa[index++]);
      	mBRdata.setWelfareMoney(sa[index++]);
      	mBRdata.setNumbersToken(sa[index++]);
      	mBRdata.setTokenDollar(sa[index++]);
      	mBRdata.setNumbersTickets(sa[index++]);
      	mBRdata.setTicketsMoney(sa[index++]);
      	mBRdata.setStationName(sa[index++]);
      	mBRdata.setLongitude(sa[index++]);
      	mBRdata.setLatitude(sa[index++]);
      	mBRdata.setGpsFixStatus(sa[index++]);
      	mBRdata.setGpsSpeed(sa[index++]);
      	mBRdata.setWheelSpeed(Convert_Ten_Speed(sa[index++]));
      	mBRdata.setEngineSpeed(Convert_Ten_Speed(sa[index++]));
      	mBRdata.setDigitalSignals(Convert_Ten_Signal(sa[index++]));
      	return mBRdata;
	}
	
	private String[] Convert_Ten_Speed(String data)
	{
		String[] speeds = new String[10];
		if (data.contains(";"))
      	{
      		String[] sa = data.split(";");
      		for (int i = 0; i < sa.length; i++)
      		{
      			speeds[i] = sa[i];
      		}            
      	}
		return speeds;
	}
	
	private byte[] Convert_Ten_Signal(String data)
	{
		byte[] signals = new byte[20];
		if (data.contains(";"))
      	{
      		String[] sa = data.split(";");
      		for (int i = 0; i < sa.length; i++)
      		{
      			signals[i*2] = HexToByte(sa[i].substring(0, 1));
      			signals[i*2 + 1] = HexToByte(sa[i].length() > 1 ? sa[i].substring(1, 2) : "");
      		}            
      	}
		return signals;
	}
	
	private byte HexToByte(String hex)
	{
		if(!hex.equals(""))
			return (byte)(Integer.parseInt(hex, 16) & 0xFF);
		else
			return 0;
	}
	
	private boolean IsBRdataValid(String data)
	{
		boolean result = false;
		   String[] DBdata = data.split(",");
		   if (DBdata[0].equals("@") && DBdata.length == commantLength)
		   {
				int checkint = CalculateChecksum(data.substring(0, data.lastIndexOf("\r\n") - 3));
		        String hex = Integer.toHexString(checkint);
		        byte[] aa = new BigInteger(hex, 16).toByteArray();
		        try
		        {
		        byte[] receivebyte = new BigInteger(DBdata[commantLength - 2], 16).toByteArray();
		        if (receivebyte[receivebyte.length - 1] == aa[aa.length - 1]) result = true;
		        }
		        catch (NumberFormatException e) {}
		   }
		   return result;
	}
	
	private static byte [] hexToByteArray ( String data )
	{
	    if( (data.length() % 2) != 0 )
	    	data = "0" + data;
	    
	    byte[] results = new byte[ data.length() / 2 ];
	    for ( int i=0; i < results.length; i++ )
	    {
	        int index = i * 2;
	        int v = Integer.parseInt( data.substring(index, index + 2), 16 );
	        results[i] = ( byte ) v;
	    }
	    return results;
	}
	
	private int CalculateChecksum(String data)
	{
		try
		{
			byte cs = 0;
			byte[] ba = data.getBytes("BIG5");

			for (byte b : ba)
			{
				cs ^= b;
			}

			return cs & 0xFF;
		}
		catch(UnsupportedEncodingException ex)
		{
			return 0;
		}
	}
	
	private void writeToSDFile(String text)
	{	            
        // Find the root of the external storage.
        File root = android.os.Environment.getExternalStorageDirectory();            

        File dir = new File (root.getAbsolutePath() + "/download");
        dir.mkdirs();
        File file = new File(dir, "TpmsData.txt");

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        try 
        {
            FileOutputStream output = new FileOutputStream(file, true);    
            PrintWriter pw = new PrintWriter(output);

            pw.println(currentDateandTime + "  :  " + text);
            pw.flush();
            pw.close();
            output.close();
        } 
        catch (FileNotFoundException e) 
        {
            e.printStackTrace();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }
	
}
