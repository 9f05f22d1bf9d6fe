/*
 * Decodes the 21-byte frames of one device. dataReceive gathers '@'-started bytes across serial
 * reads into totaldata and sets dataflag once CR LF completes the frame. check then sends the
 * frame to datadecode or DTCdecode, whose setters store each field as a String read back through
 * the getters. sendcmd builds outgoing "AT" commands. The caller must pass the position returned
 * by dataReceive back in, and dataReceive also reads the shared OBD2Data.totalcount.
 */
package com.pelledor.OBD2Data;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class atbs_3648 
{
	/*Frame*/
	private String cmdhead = "AT";
	/**
	 * Holds one frame: '@' at 0, payload, then CR LF at 19 and 20.
	 */
	public byte[] totaldata = new byte[21];
	/**
	 * Set true by dataReceive when a frame completes; nothing in this class sets it back to false.
	 */
	public boolean dataflag = false;
	
	/*Data*/
	public String FP;
	/**
	 * Each field stays null until the first datadecode, and afterwards holds the last decoded
	 * value.
	 */
	public String RPM;
	public String Speed;
	public String engineload;
	public String EnginecoolantT;
	public String IntakeairT;
	public String Throttleposition;
	public String BatteryVoltage;
	public String MIL;
	public String EmergencyBrake6;
	public String Acceleration;
	public String EmergencyBrake12;
	public String PTO;
	public String BRAKE;
	public String CLUTCH;
	public String ACC;
	public String DistanceSinceECUreset;
			
	/**
	 * Only CR (0x0D) is appended here, not CR LF.
	 */
	public byte[] sendcmd(String cmd)
	{
		String senddata = cmdhead+cmd;
		int cmdlength = senddata.length();
		byte[] databyte = new byte[cmdlength+1]; 
		
		 try {
			// The copy takes one byte per character, which matches for ASCII command text; "Z"
			// gives 'A','T','Z',0x0D.
			byte[] asd = senddata.getBytes("Big5");
			for(int i = 0; i< cmdlength ; i++)
			{
				databyte[i] = asd[i];
			}
			databyte[databyte.length - 1] = (byte)(Integer.parseInt("0D",16)&0xFF);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return databyte;
	}
	
	/**
	 * Same assembly as the 16-byte frame, but the limit is 21 and CR LF must land at positions 19
	 * and 20.
	 */
	public int dataReceive(byte[] readbuf,int size,int postion)
	{
		// The check uses the shared OBD2Data.totalcount rather than postion, so it relies on the
		// caller keeping that count in step.
		if ((OBD2Data.totalcount+size) > 21)
		{
			Arrays.fill(totaldata, (byte)0x00);
			postion = 0;
		}
		for (int i = 0;i<size;i++)
		{	
			if(readbuf[i] == 0x40)
			{
				postion = 0;
				Arrays.fill(totaldata, (byte)0x00);
				totaldata[postion] = readbuf[i];
			}
			
			if(totaldata[0] == 0x40)
			{
				// The last byte of a chunk is stored without the CR LF test, so a frame only
				// completes when CR and LF arrive in the same chunk.
				if(((i+1)>=size))
				{
					totaldata[postion] = readbuf[i];
					postion++;
				}
				else
				{
					// The CR LF test also requires postion 19, so a CR LF anywhere else is stored
					// as ordinary data.
					if((readbuf[i] == 0x0D)&&(readbuf[i+1] == 0x0A)&&(postion == 19))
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
	
	public boolean check(byte[] data)
	{
		// Returns true for any frame starting with '@', including ones routed to DTCdecode.
		boolean flag = true;
		short ascicii1 = (short)(data[0]&0xFF);
		
		if(ascicii1 == 0x40)
		{
			short ascicii2 = (short)(data[1]&0xFF); 
			// A second byte of 'M' (0x4D) marks a DTC frame rather than a data frame.
			if(ascicii2 == 0x4D)
			{
				DTCdecode(data);
			}
			else
			{
				datadecode(data);
			}
		}
		else
		{
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Bytes 2 and 11 are skipped. Bytes 16 onward are not decoded.
	 */
	public void datadecode(byte[] data)
	{
		setFP(data[1]);
		// Big-endian 16-bit value, e.g. 0x01,0x00 gives 256.
		setRPM(data[3],data[4]);
		setSpeed(data[5]);
		setEL(data[6]);
		setECT(data[7]);
		setIAT(data[8]);
		setTP(data[9]);
		setBV(data[10]);
		setStatus(data[12]);
		setDistanceECU(data[13],data[14],data[15]);
	}
	
	private void setFP(byte data)
	{
		// Raw 100 gives 300.
		int fp = (int)(data&0xFF)*3;
		FP = String.valueOf(fp);
	}
	
	private void setRPM(byte ha,byte la)
	{
		int hi = (int)(ha&0xFF);
		int lo = (int)(la&0xFF);
		int rpm = (hi)*256+lo;
		RPM = String.valueOf(rpm);
	}
	
	private void setSpeed(byte data)
	{
		int speed = (int)(data&0xFF);
		Speed = String.valueOf(speed);
	}
	
	private void setEL(byte data)
	{
		// Integer arithmetic truncates the percentage before the float cast: raw 128 gives
		// 12800/255 = 50.0.
		float el = (float)((data&0xFF)*100/255);
		engineload = String.valueOf(el);
	}
	
	private void setECT(byte data)
	{
		// Offset of -40, so raw 0..255 maps to -40..215.
		int ect = (int)(data&0xFF)-40;
		EnginecoolantT = String.valueOf(ect);
	}
	
	private void setIAT(byte data)
	{
		// Same -40 offset as the coolant temperature.
		int iat = (int)(data&0xFF)-40;
		IntakeairT = String.valueOf(iat);
	}
	
	private void setTP(byte data)
	{
		// Same truncating integer percentage as engine load: raw 255 gives 100.0 and raw 1 gives
		// 0.0.
		float tp = (float)((data&0xFF)*100/255);
		Throttleposition = String.valueOf(tp);
	}
	
	private void setBV(byte data)
	{
		// Raw 20 gives (20+100)/10 = 12.0.
		float batteryvdouble = (float)(((data&0xFF)+100)/10f);
		BatteryVoltage = String.valueOf(batteryvdouble);
	}
	
	private void setStatus(byte data)
	{
		String tempstring;
		
		// MIL and Acceleration are reported as "0"/"1". The other bits are reported as "ON"/"OFF".
		tempstring = Integer.toString((data&0x80)>>7);
		MIL = tempstring;

		tempstring = (data&0x40) == 0x40 ? "ON":"OFF";
		EmergencyBrake6 = tempstring;
		
		// Bit 0x20 shifted right by 5 gives "0" or "1".
		tempstring = Integer.toString((data&0x20)>>5);
		Acceleration = tempstring;
		
		tempstring = (data&0x10) == 0x10 ? "ON":"OFF";
		EmergencyBrake12 = tempstring;
		
		tempstring = (data&0x08) == 0x08 ?"ON":"OFF";
		PTO = tempstring;
		
		tempstring = (data&0x04) == 0x04 ?"ON":"OFF";
		BRAKE = tempstring;
		
		tempstring = (data&0x02) == 0x02 ?"ON":"OFF";
		CLUTCH = tempstring;
		
		tempstring = (data&0x01) == 0x01 ?"ON":"OFF";
		ACC = tempstring;
	}
	
	private void setDistanceECU(byte ha,byte ma,byte la)
	{
		int hi = (int)(ha&0xFF);
		int mi = (int)(ma&0xFF);
		int lo = (int)(la&0xFF);
		// 24-bit big-endian value: 0x01,0x00,0x00 gives 65536.
		int dis = (hi)*65536+(mi)*256+lo;
		DistanceSinceECUreset = String.valueOf(dis);
	}
	
	/**
	 * check still returns true for these frames, so callers cannot tell from the result that
	 * nothing was stored.
	 */
	public void DTCdecode(byte[] data)
	{
		// DTC frames are not decoded yet.
	}
	
	public String getFP()
	{
		return FP;
	}
	
	public String getRPM()
	{
		return RPM;
	}
	
	public String getSpeed()
	{
		return Speed;
	}
	
	public String getEngineload()
	{
		return engineload;
	}
	
	public String getEnginecoolantT()
	{
		return EnginecoolantT;
	}
	
	public String getIntakeairT()
	{
		return IntakeairT;
	}
	
	public String getThrottleposition()
	{
		return Throttleposition;
	}
	
	public String getBatteryVoltage()
	{
		return BatteryVoltage;
	}
	
	public String getMIL()
	{
		return MIL;
	}
	
	public String getEmergencyBrake6()
	{
		return EmergencyBrake6;
	}
	
	public String getAcceleration()
	{
		return Acceleration;
	}
	
	public String getEmergencyBrake12()
	{
		return EmergencyBrake12;
	}
	
	public String getPTO()
	{
		return PTO;
	}
	
	public String getBRAKE()
	{
		return BRAKE;
	}
	
	public String getCLUTCH()
	{
		return CLUTCH;
	}
	
	public String getACC()
	{
		return ACC;
	}
	
	public String getDistanceSinceECUreset()
	{
		return DistanceSinceECUreset;
	}
}
