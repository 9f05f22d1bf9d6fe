/*
 * Builds CR LF-terminated "AT" command bytes and turns a fixed-length '@'-prefixed reply into
 * display strings. dataReceive is fed incoming chunks and rebuilds one frame in totaldata, setting
 * dataflag once CR LF lands at position 14. check then looks for the leading '@' and calls
 * datadecode, which passes each byte offset to a private setter. The setters store Strings that
 * the getters return until the next decode.
 */
package com.pelledor.OBD2Data;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/*
 * Size
 * @ = 1
 * Speed = 1
 * RPM = 2
 * EL = 1
 * BV = 1
 * ET = 1
 * TP = 1
 * DTC&Status = 1
 * MAF = 1
 * Distance = 2
 * /F = 1
 * Final Byte = 1
 * Total = 14
 */

public class atbs_3647 
{
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	/*Frame*/
	private String cmdhead = "AT";
	/**
	 * Holds one reassembled frame: '@' at index 0, data after it, CR LF at indexes 14 and 15.
	 */
	public byte[] totaldata = new byte[16];
	public boolean dataflag = false;
	
	/*Data*/
	public String Speed;
	public String RPM;
	public String engineload;
	public String BatteryVoltage;
	public String EngineT;
	public String Throttleposition;
	public String EmergencyBrake;
	public String Brake;
	public String Clutch;
	public String Cruise;
	public String dtc;
	public String MAF;
	public String Distance;
	public String FU;
		
	
	/**
	 * Copies one Big5 byte per character of "AT" + cmd and appends 0x0D 0x0A, so "Z" gives
	 * 'A','T','Z',CR,LF; if the encoding fails, the leading bytes stay zero.
	 */
	public byte[] sendcmd(String cmd)
	{
		String senddata = cmdhead+cmd;
		int cmdlength = senddata.length();
		byte[] databyte = new byte[cmdlength+2]; 
		
		 try {
			byte[] asd = senddata.getBytes("Big5");
			for(int i = 0; i< cmdlength ; i++)
			{
				databyte[i] = asd[i];
			}
			databyte[databyte.length - 2] = (byte)(Integer.parseInt("0D",16)&0xFF);
			databyte[databyte.length - 1] = (byte)(Integer.parseInt("0A",16)&0xFF);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return databyte;
	}
	
	/**
	 * Returns the next write position, which the caller passes back with the following chunk.
	 */
	public int dataReceive(byte[] readbuf,int size,int postion)
	{
		// If the shared byte count plus this chunk would pass 16, the partial frame is dropped and
		// filling restarts at zero.
		if ((OBD2Data.totalcount+size) > 16)
		{
			Arrays.fill(totaldata, (byte)0x00);
			postion = 0;
		}
		for (int i = 0;i<size;i++)
		{	
			// Any '@' restarts the frame; the block below stores it at index 0 and moves to 1, and
			// bytes before the first '@' are ignored.
			if(readbuf[i] == 0x40)
			{
				postion = 0;
				Arrays.fill(totaldata, (byte)0x00);
				totaldata[postion] = readbuf[i];
			}
			
			if(totaldata[0] == 0x40)
			{
				// The last byte of a chunk is stored without the CR LF test, so a frame completes
				// only when CR and LF arrive in the same chunk.
				if(((i+1)>=size))
				{
					totaldata[postion] = readbuf[i];
					postion++;
				}
				else
				{
					// CR LF counts as the end only at position 14; bytes after the LF in this
					// chunk are not read.
					if((readbuf[i] == 0x0D)&&(readbuf[i+1] == 0x0A)&&(postion == 14))
					{
						totaldata[postion] = readbuf[i];
						totaldata[postion+1] = readbuf[i+1];
						postion+=2;
						dataflag = true;
						break;
					}
					else
					{
						totaldata[postion] = readbuf[i];
						postion++;
					}	
				}	
			}	
		}
		return postion;
	}
	
	/**
	 * When the first byte is not '@', nothing is decoded and the fields keep their old values.
	 */
	public boolean check(byte[] data)
	{
		boolean flag = false;
		short ascicii = (short)(data[0]&0xFF);
		if(ascicii == 0x40)
		{
			datadecode(data);
			flag = true;
		}
		return flag;
	}
	
	public void datadecode(byte[] data)
	{
		Log.d("kevin", "start decode");
		Log.d("kevin", this.bytesHex(data));
		setSpeed(data[1]);
		setRPM(data[2],data[3]);
		setEL(data[4]);
		setBV(data[5]);
		setET(data[6]);
		setTP(data[7]);
		setStatus(data[8]);
		setMAF(data[9]);										
		setDistance(data[10],data[11]);
		setFU(data[12]);
	}
	
	private void setSpeed(byte data)
	{
		int speed = (int)(data&0xFF);
		Speed = String.valueOf(speed);
	}
	
	/**
	 * Big-endian: bytes 0x0C, 0x80 give 12*256+128 = 3200.
	 */
	private void setRPM(byte ha,byte la)
	{
		int hi = (int)(ha&0xFF);
		int lo = (int)(la&0xFF);
		int rpm = (hi)*256+lo;
		RPM = String.valueOf(rpm);
	}
	
	private void setEL(byte data)
	{
		float engineloaddouble = (float)(data&0xFF);
		engineload = String.valueOf(engineloaddouble);
	}
	
	private void setBV(byte data)
	{
		// A raw 25 gives (25+100)/10 = 12.5.
		float batteryvdouble = (float)(((data&0xFF)+100)/10f);
		BatteryVoltage = String.valueOf(batteryvdouble);
	}
	
	private void setET(byte data)
	{
		// A raw 130 gives 90; a raw 0 gives -40.
		int et = (int)(data&0xFF)-40;
		EngineT = String.valueOf(et);
	}
	
	private void setTP(byte data)
	{
		float tpposition = (float)(data&0xFF);
		Throttleposition = String.valueOf(tpposition);
	}
	
	/**
	 * Bits 3, 2 and 1 say whether brake, clutch and cruise are reported, and bits 6, 5 and 4 hold
	 * their states. For 0x48 the brake is ON, clutch and cruise are NA, the emergency brake is OFF
	 * and dtc is Normal.
	 */
	private void setStatus(byte data)
	{
		String tempstring;
		
		tempstring = (data&0x80) == 0x80 ? "ON":"OFF";
		EmergencyBrake = tempstring;

		tempstring = (data&0x08) == 0x08 ? ((data&0x40) == 0x40 ? "ON":"OFF"):"NA";
		Brake = tempstring;
		
		tempstring = (data&0x04) == 0x04 ? ((data&0x20) == 0x20 ? "ON":"OFF"):"NA";
		Clutch = tempstring;
		
		tempstring = (data&0x02) == 0x02 ? ((data&0x10) == 0x10 ? "ON":"OFF"):"NA";
		Cruise = tempstring;
		
		tempstring = (data&0x01) == 0x01 ? "ON":"Normal";
		dtc = tempstring;
	}
	
	private void setMAF(byte data)
	{
		// A raw 2 gives 600.0.
		float mafdouble = (float)(data&0xFF)*300;
		MAF = String.valueOf(mafdouble);
	}
	
	private void setDistance(byte ha,byte la)
	{
		int hi = (int)(ha&0xFF);
		int lo = (int)(la&0xFF);
		int distance = (hi)*256+lo;
		Distance = String.valueOf(distance);
	}
	
	private void setFU(byte data)
	{
		// A raw 123 gives 12.3.
		float fudouble = (float)(data&0xFF)/10;
		FU = String.valueOf(fudouble);
	}
	
	public String getSpeed()
	{
		return Speed;
	}
	
	public String getRPM()
	{
		return RPM;
	}
	
	public String getEngineload()
	{
		return engineload;
	}
	
	public String getBatteryVoltage()
	{
		return BatteryVoltage;
	}
	
	public String getEngineT()
	{
		return EngineT;
	}
	
	public String getThrottleposition()
	{
		return Throttleposition;
	}
	
	public String getEmergencyBrake()
	{
		return EmergencyBrake;
	}
	
	public String getBrake()
	{
		return Brake;
	}
	
	public String getClutch()
	{
		return Clutch;
	}
	
	public String getCruise()
	{
		return Cruise;
	}
	
	public String getdtc()
	{
		return dtc;
	}
	
	public String getMAF()
	{
		return MAF;
	}
	
	public String getDistance()
	{
		return Distance;
	}
	
	public String getFU()
	{
		return FU;
	}
		
	/**
	 * {0x40, 0x0A} gives "40,0A"; the last pair is added after the loop, so an empty array throws
	 * IndexOutOfBoundsException.
	 */
	public String bytesHex(byte[] bytes) {      
	    char[] hexChars = new char[bytes.length * 2];
	    for(int j = 0; j < bytes.length; j++) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    String result = "";
	    for (int i = 0; i < hexChars.length-2; i+=2) {
	    	result = result + new String(hexChars,i,2) + ",";
	    }
	    result = result + new String(hexChars,hexChars.length-2,2);
	    return result;
	}
}
