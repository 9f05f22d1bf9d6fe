/*
 * Reassembles 15-byte frames that begin 0x5A 0xAA from a serial byte stream and decodes them into
 * a sensor ID, temperature, pressure, tire position and per-slot confirmation flags. updateUI
 * feeds each chunk of bytes to checkDataBody, which keeps a partial frame across calls through
 * currentCount and the static Tpmstotalbyte buffer, and offers each finished frame to qTotalData.
 * A frame taken from that queue can then be passed to TpmsDataJudge, which sets the fields the
 * getters read. The six success flags stay set until the matching InitSuccessFlag method clears
 * them.
 */
package com.example.TpmsTest;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class TPMS_SET {

 /**
  * Static frame buffer shared by every instance; a frame fills slots 0 to 14, and slots 15 to 19
  * are never written.
  */
 private static int[] Tpmstotalbyte = new int[20];
 /**
  * Replaced with an 11-byte array in checkCRC before it is used.
  */
 private static byte[] SendCRCData=new byte[10];
 /**
  * Number of bytes of the current frame held so far, fed back from checkDataBody so a frame split
  * across two updateUI calls continues where it stopped.
  */
 private int currentCount=0;
 private int checkSumData=0;
 private String recTpmsID="";
 /**
  * Holds the raw value minus 50, as set by setTemperature.
  */
 private int tempature=0;
 private int pressure=0;
 /**
  * Static, so one alarm state is shared by all instances.
  */
 private static boolean leakalarm=false;
 
 public String recStrTpmsData="";
 
 /**
  * Each completed frame is queued as its int array, in arrival order.
  */
 public Queue qTotalData= new LinkedList();
 public TIRE tire=new TIRE();
 
 private String position = "";
 
 private boolean TemperatureSignal =true;
 private boolean PressureSignal =true;
 
 private boolean  setIDSuccess1 = false;
 private boolean  setIDSuccess2 = false;
 private boolean  setIDSuccess3 = false;
 private boolean  setIDSuccess4 = false;
 private boolean  setIDSuccess5 = false;
 private boolean  setIDSuccess6 = false;
 
 
 public  void updateUI(int[] intTpms,int size){
 		currentCount=checkDataBody(intTpms,size,currentCount);
    }
    
 // Collects frames starting with 0x5A 0xAA; a complete 15-byte frame is queued
 private int checkDataBody(int[] Data,int DataSize,int TempSize){
     	for (int i=0;i<DataSize;i++){
     		// Any 0x5A restarts the frame, even one inside a frame's data, so the partial frame is
     		// dropped and the hex text cleared.
     		if(Data[i]==0x5A){
     			Tpmstotalbyte = new int[20];
     			currentCount=0;
     			TempSize=0;
     			// TempSize stays 0 here, so the checks below store this byte at slot 0 again and
     			// count it: 5A, AA and then 12 more bytes leave TempSize at 14, and the next byte
     			// completes the frame at slot 14.
     			Tpmstotalbyte[TempSize] = Data[i];
     			recStrTpmsData="";
     		}
			if (Tpmstotalbyte[0]==0x5A){
				if(Tpmstotalbyte[1]==0xAA){
					// Slot 14 holds the last byte of a 15-byte frame.
					if(TempSize == 14){
						Tpmstotalbyte[TempSize] = Data[i];

						// Builds the space-separated two-digit hex text of the whole frame, such
						// as 5A AA 03 and so on.
						for (int j=0; j<=TempSize; j++){
							recStrTpmsData=recStrTpmsData+decimaToHex(Tpmstotalbyte[j])+" ";
						}
						Log.d("tony","recStrTpmsData:"+recStrTpmsData);
						qTotalData.offer(Tpmstotalbyte);
						// Counting restarts at zero once a frame is queued.
						TempSize=0;
					}
					else
					{
						Tpmstotalbyte[TempSize] = Data[i];
						TempSize++;
					}
				}
				else
				{
					// While slot 1 is still empty, this branch stores the header. After a 0x5A,
					// slot 0 is written again and counting resumes at 1. If slot 1 holds another
					// byte, later bytes are ignored until the next 0x5A.
					if(TempSize < 2){
						Tpmstotalbyte[TempSize] = Data[i];
						TempSize++;
					}
				}
			}
     	}
     	return TempSize;
    }

 /**
  * Returns true whenever slots 0 and 1 hold 0x5A 0xAA, even if byte 2 is neither 0x03 nor 0x01 and
  * nothing is decoded; once the header matches, the array needs at least 11 entries because bytes
  * 8 to 10 are read.
  */
 public boolean TpmsDataJudge(int[] rawData){
	 boolean classType = false;

	 	if(checkDataTpmsBody(rawData)!=-1){
	 		classType = true;
	 		// For type 0x03, a byte 8 of 0xFF means bytes 4 to 7 are a sensor ID and byte 3 the
	 		// position; otherwise byte 8 is the position, byte 9 the pressure and byte 10 the
	 		// temperature, where 0xFF in either marks a missing signal and leaves the previous
	 		// value.
	 		if(rawData[2]==0x03){//新增
	     		if(rawData[8]==0xff){
	     			setRecTpmsID(rawData);
                    setTire(rawData[3]);
	     		}
	     		else{
                    setNoID();
                    if(rawData[10]==0xff){
                        setNoTemperatureSignal();
                    }
                    else{
                        setHaveTemperatureSignal();
                        setTemperature(rawData[10]);
                    }
                    
                    if(rawData[9]==0xff){
                        setNoPressureSignal();
                    }
                    else{
                        setHavePressureSignal();
                        setPressure(rawData[9]);
                    }
				 			
                    setTire(rawData[8]);
	     		}
	 		}else if(rawData[2]==0x01){//設置
						
	 			// For type 0x01, a byte 8 of 0xFF with byte 4 equal to 0x01 confirms a setting:
	 			// byte 3 picks the flag, from 0x12 for flag 1 to 0x24 for flag 6, and any other
	 			// byte 3 only updates the position; if byte 4 is not 0x01, nothing changes.
	 			if(rawData[8]==0xff){
	 				if(rawData[4] == 0x01){
	 					if(rawData[3] == 0x12){
	 						setSuccess1();
	 					}else if(rawData[3] == 0x13){
	 						setSuccess2();
	 					}else if(rawData[3] == 0x21){
	 						setSuccess3();
	 					}else if(rawData[3] == 0x22){
	 						setSuccess4();
	 					}else if(rawData[3] == 0x23){
	 						setSuccess5();
	 					}else if(rawData[3] == 0x24){
	 						setSuccess6();
	 					}		 				
			 			
			 			setTire(rawData[3]);
					}	
	 			}
	 			else{
                    // Otherwise the frame is read as a measurement, the same way as for type 0x03.
                    setNoID();
                    if(rawData[10]==0xff){
                        setNoTemperatureSignal();
                    }
                    else{
                        setHaveTemperatureSignal();
                        setTemperature(rawData[10]);
                    }
                    
                    if(rawData[9]==0xff){
                        setNoPressureSignal();
                    }
                    else{
                        setHavePressureSignal();
                        setPressure(rawData[9]);
                    }
	 				
			 		setTire(rawData[8]);
	 			}
	 		}
	 	}
	 	return classType;
    }

 /**
  * Each flag latches true from a confirming frame and stays true until the matching
  * InitSuccessFlag call.
  */
 public boolean getSuccess1(){
     return setIDSuccess1;
 }

 public boolean getSuccess2(){
     return setIDSuccess2;
 }

 public boolean getSuccess3(){
     return setIDSuccess3;
 }

 public boolean getSuccess4(){
     return setIDSuccess4;
 }

 public boolean getSuccess5(){
     return setIDSuccess5;
 }

 public boolean getSuccess6(){
     return setIDSuccess6;
 }

 public boolean getPressureSignal(){
     return PressureSignal;
 }

 public boolean getTemperatureSignal(){
     return TemperatureSignal;
 }

 public String getRecStrTpmsData(){
      return recStrTpmsData;
 }
 
 public String getRecTpmsID(){
     return recTpmsID;
 }

 public int getTemperature(){
     return tempature;
 }
 
 public int getPressure(){
     return pressure;
 }

 public String getTirePosition(){
    return position;
 }
 
 public boolean getleakalarm(){
     return leakalarm;
 }

private void setHaveTemperatureSignal(){
    TemperatureSignal = true;
}

private void setNoTemperatureSignal(){
    TemperatureSignal = false;
}

private void setHavePressureSignal(){
    PressureSignal = true;
}

private void setNoPressureSignal(){
    PressureSignal = false;
}

private void setNoID(){
    recTpmsID = "";
}

/**
 * Each ID byte becomes three decimal digits, so bytes 0x01 0x23 0xAB 0xFF give 001035171255.
 */
private void setRecTpmsID(int[] rawData){
    recTpmsID = set16to10(decimaToHex(rawData[4]))+set16to10(decimaToHex(rawData[5]))+set16to10(decimaToHex(rawData[6]))+set16to10(decimaToHex(rawData[7]));
}

private void setSuccess1(){
    setIDSuccess1 = true;
}

private void setSuccess2(){
    setIDSuccess2 = true;
}

private void setSuccess3(){
    setIDSuccess3 = true;
}

private void setSuccess4(){
    setIDSuccess4 = true;
}

private void setSuccess5(){
    setIDSuccess5 = true;
}

private void setSuccess6(){
    setIDSuccess6 = true;
}

public void InitSuccessFlag1(){
    setIDSuccess1 = false;
}

public void InitSuccessFlag2(){
    setIDSuccess2 = false;
}

public void InitSuccessFlag3(){
    setIDSuccess3 = false;
}

public void InitSuccessFlag4(){
    setIDSuccess4 = false;
}

public void InitSuccessFlag5(){
    setIDSuccess5 = false;
}

public void InitSuccessFlag6(){
    setIDSuccess6 = false;
}

/**
 * Parses the hex digits and left-pads the decimal value to three digits, so 0A gives 010 and 00
 * gives 000.
 */
private String set16to10( String data ){
        String str10 = String.valueOf(Integer.parseInt(data, 16));
        
        //補零至三位數
        if(str10.length()==1){
        	str10 = "00"+str10;
        }
        else if(str10.length()==2){
        	str10 = "0"+str10;
        }
        return str10;
}
        
 /**
  * Subtracts 50 from the raw value, so 75 gives 25 and 0 gives -50.
  */
 private void setTemperature(int data){
	 tempature = data - 50 ;
 }
 
 private void setPressure(int data){
	 pressure = data ;

 }

/**
 * The high nibble is the column and the low nibble the index, so 0x23 gives position text 23; a
 * low nibble above 9 adds two digits, so 0x1A gives 110.
 */
private void setTire(int data){
	tire.column=(data&0xF0)>>4;
	tire.index=(data&0x0F);
    position=String.valueOf(tire.column)+String.valueOf(tire.index);
	Log.d("tony","position:"+String.valueOf(tire.column)+String.valueOf(tire.index));
}

 
 /**
  * Sets the static alarm from bit 4 alone, so 0x18 gives true and 0x08 gives false.
  */
 private void setLeakwaring(int data){
	 
	 if(((data&0x10)>>4)>0){
		 leakalarm = true;
	 }
	 else{
		 leakalarm = false;
	 }
 }

 /**
  * Returns 1 when slots 0 and 1 are 0x5A 0xAA and -1 otherwise; the array needs at least two
  * entries.
  */
 private int checkDataTpmsBody(int[] recBytes){
    		if(recBytes[0]==0x5A && recBytes[1]==0xAA ){
    	 		return 1;
    	 	}
    	else {
    		return -1;
    	}
    }
 
 /**
  * Uses bytes 2 to 12 as CRC input and compares the CRC as lowercase hex text without leading
  * zeros against the hex text of bytes 13 and 14, after one leading 0 is dropped from each; needs
  * at least 15 entries.
  */
 private boolean checkCRC(int[] recBytes){
    	SendCRCData=new byte[11];
		for(int i=0 ;i<11;i++){
    	// Converting to hex text and back leaves the value unchanged; the mask keeps the low eight
    	// bits.
    	SendCRCData[i] = (byte)(Integer.parseInt(Integer.toString(recBytes[i+2], 16), 16) & 0xFF);
		}
		String StringCRCcheck1=Integer.toString(recBytes[13], 16);
		String StringCRCcheck2=Integer.toString(recBytes[14], 16);
		//刪除第一個字
		if(StringCRCcheck1.substring(0, 1).equals("0")){
			StringCRCcheck1=StringCRCcheck1.substring(1);
		}
		if(StringCRCcheck2.substring(0, 1).equals("0")){
			StringCRCcheck2=StringCRCcheck2.substring(1);
		}
		
		Log.d("tony","crc:"+Integer.toString(crc16(SendCRCData), 16));
		if(Integer.toString(crc16(SendCRCData), 16).equals(StringCRCcheck1+StringCRCcheck2)){
			Log.d("tony","crc true");
			return true;
		}
		else return false;
    }
    
    //CRC計算
    private int crc16(byte[] buffer) {
        // For each byte, the two halves of the 16-bit value are swapped, the input byte is XORed
        // in, then shifted copies are XORed back, masking to 16 bits at each step; an empty buffer
        // gives 0.
        int crc=0x0000;
        for (int j = 0; j < buffer.length; j++) {
            crc = (((crc >>> 8) | (crc << 8) )& 0xffff);
            crc ^= (buffer[j] & 0xff);
            crc ^= ((crc & 0xff) >> 4);
            crc ^= (((crc << 8) << 4)& 0xffff);
            crc ^= ((((crc & 0xff) << 4) << 1)& 0xffff);
        }
        return crc&0xffff;
    }
  
   /**
    * Returns true only when bit 0 is set, so 3 gives true and 2 gives false.
    */
   private boolean checkTpmsDataFunction(int Data){
          int ans = Data & 1;
     if(ans == 1){
    	 return true;
     }
     else{
         return false;
     }
   }
   
   /**
    * Gives uppercase hex with at least two digits: 10 gives 0A, 171 gives AB, and zero or a
    * negative value gives 00, while values above 255 give three or more digits.
    */
   private static String decimaToHex(int decimal){
	    String bins = "0123456789ABCDEF";
	 
	    if (decimal <= 0) {
	      return "00";
	    } else {
	      String s = "";
	      while (decimal > 0) {
	        int n = decimal % 16;
	        s = bins.charAt(n) + s;
	        decimal = decimal / 16;
	      }
	      // A one-digit result gets a leading 0.
	      if(s.equals("0")||s.equals("1")||s.equals("2")||s.equals("3")||s.equals("4")||s.equals("5")||s.equals("6")||s.equals("7")||s.equals("8")||s.equals("9")||s.equals("A")||s.equals("B")||s.equals("C")||s.equals("D")||s.equals("E")||s.equals("F")){
	    	  	s="0"+s;
	      }
	      return s;
	    }
   }
}
