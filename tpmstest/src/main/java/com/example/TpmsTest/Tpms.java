/*
 * Drives a TPMS receiver over a serial port in one of two modes and routes its traffic to the
 * matching parser: mode 1 uses TPMS_ATBS at 9600 baud, and mode 2 uses TPMS_SET at 19200 baud. The
 * constructor builds a Handler and a SerialPortControl bound to it. TpmsModeSwitch has to be
 * called before openPort, and received bytes are logged as hex and fed to the selected parser's
 * updateUI. Frames collected in queue() can be passed to inputTpmsData, after which the getters
 * read the decoded values, while GetSensorID and SetSensorID write 14-byte requests carrying a CRC
 * over bytes 2 to 11.
 */
package com.example.TpmsTest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Queue;

public class Tpms {

        public Tpms(Context context){
        	createRxHandler(context);
        }
 /**
  * Static, so the port, handler and mode are shared by every instance, and each new constructor
  * call replaces the earlier handler and port.
  */
 private static SerialPortControl mSPC = null;
 private static Handler uartDataRecvHandler = null;
 /**
  * Stays 0 until TpmsModeSwitch; any value but 1 or 2 makes openPort return false and the
  * mode-dependent getters return their defaults.
  */
 private static int tpmsMode=0;
 /**
  * Grows with every received byte until clearTpmsButtomOrignalData empties it.
  */
 private String tpmsBottomOriginalString="";
 /**
  * A request as two-digit hex text, one entry per byte, reused by both request methods.
  */
 private String[] Hex = new String[14];
 private byte[] SendCRCData=new byte[10];
 private byte[] SendData = new byte[14];//Hex[14]轉換後及要送出值
 TPMS_SET tpms_set = new TPMS_SET();
 TPMS_ATBS tpms_atbs = new TPMS_ATBS();

 /**
  * Returns true only if the mode is 1 or 2 and SerialPortControl.openPort returns non-null; mode 1
  * also writes the five inidata bytes right after opening.
  */
 public boolean openPort(String com1) {
	 	boolean status=false;
	 	Log.d("tony", "open port");
	 	//設定AT
		byte[] inidata={0x41,0x54,0x42,0x30,0x45};
		 	if (mSPC != null ){
		 		if(tpmsMode==1 && (mSPC.openPort(com1, 9600, 8, 1, "None") != null)){
		 			mSPC.read();
		 			write(inidata);
		 			status=true;
		 		} else if(tpmsMode==2 && (mSPC.openPort(com1, 19200, 8, 1, "None") != null)){
		 			mSPC.read();
		 			status=true;
		 		}
		 	}
		 	return status;
    	}
 
 /**
  * Sends 55 AA 03 00, the position, seven FF bytes and then the CRC; mposition must be hex text
  * for one byte, such as 12, or Integer.parseInt throws, since nothing here catches it.
  */
 public void GetSensorID(String mposition)  {


	 Hex[0] ="55";
	 Hex[1] ="AA";
	 Hex[2] ="03";
	 Hex[3] ="00";
	 Hex[4] =mposition;
	 Hex[5] ="FF";
	 Hex[6] ="FF";
	 Hex[7] ="FF";
	 Hex[8] ="FF";
	 Hex[9] ="FF";
	 Hex[10] ="FF";
	 Hex[11] ="FF";

	 for (int j=2;j<12;j++){	//從byte[2]~byte[11]
		 SendCRCData[j-2]=(byte)( Integer.parseInt( Hex[j], 16 )&0xFF);
	 }
	 // The CRC covers the ten bytes from slot 2 to slot 11.
	 int CRC =crc16(SendCRCData);
	 String sendCRC=Integer.toString(CRC, 16);
	 // Pads to four hex digits so the high byte comes first: a CRC of 0x3a gives 003a, so slot 12
	 // is 00 and slot 13 is 3a.
	 while(sendCRC.length()<4){
		 sendCRC="0"+sendCRC;
	 }
	 Hex[12]=sendCRC.substring(0,2);
	 Hex[13]=sendCRC.substring(2);
	 for (int j=0;j<14;j++){
		 SendData[j] = (byte)( Integer.parseInt( Hex[j], 16 )&0xff);
	 }
	 write(SendData);
 }


 /**
  * Sends 55 AA 01 00, the position, four ID bytes, 64, FF FF and the CRC; each ID is a decimal
  * string in the three-digit form made by setRecTpmsID, so 171 becomes ab, and a value above 255
  * keeps only its low byte when cast, so 300 gives 2C.
  */
 public void SetSensorID(String mposition,String ID1,String ID2,String ID3,String ID4)  {

	 //build Hex[0]~[13] as hexadecimal strings
	 Hex[0] ="55";
	 Hex[1] ="AA";
	 Hex[2] ="01";
	 Hex[3] ="00";
	 Hex[4] =mposition;
	 // If an ID is not a decimal number, no frame is sent.
	 try {
		 Hex[5] = Integer.toString(Integer.valueOf(ID1), 16);
		 Hex[6] = Integer.toString(Integer.valueOf(ID2), 16);
		 Hex[7] = Integer.toString(Integer.valueOf(ID3), 16);
		 Hex[8] = Integer.toString(Integer.valueOf(ID4), 16);
	 }catch (Exception e){
		 return;
	 }
	 Hex[9] ="64";
	 Hex[10] ="FF";
	 Hex[11] ="FF";

	 for (int j=2;j<12;j++){	//從byte[2]~byte[11]
		 SendCRCData[j-2]=(byte)( Integer.parseInt( Hex[j], 16 )&0xFF);
	 }
	 String sendCRC=Integer.toString(crc16(SendCRCData), 16);
	 while(sendCRC.length()<4){
		 sendCRC="0"+sendCRC;
	 }
	 Hex[12]=sendCRC.substring(0,2);
	 Hex[13]=sendCRC.substring(2);
	 for (int j=0;j<14;j++){
		 SendData[j] = (byte)( Integer.parseInt( Hex[j], 16 )&0xff);
	 }
	 write(SendData);
 }
 
    //CRC計算
    private int crc16(byte[] buffer) {
        // Same byte-wise CRC as in TPMS_SET, giving 0 for an empty buffer.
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
  * Does nothing if no port object was created.
  */
 public void closePort() {
	 if (mSPC != null)
		 mSPC.closePort();
	 }
 
public void TpmsModeSwitch(int mode){
	tpmsMode=mode;
}

/**
 * Hands one received frame to the parser of the current mode and returns false in any other mode.
 */
public boolean inputTpmsData(int[] id){

	boolean classType = false;
	
	if(tpmsMode == 1){
		classType = tpms_atbs.TpmsDataJudge(id);
	}
	else if(tpmsMode == 2){
		classType = tpms_set.TpmsDataJudge(id);
	}

	return classType;
	
}

/**
 * The success flags, signal flags and tire position are read from TPMS_SET in every mode.
 */
public boolean getSuccess1(){
	boolean Flag;
	Flag = tpms_set.getSuccess1();
	return Flag;
}

public boolean getSuccess2(){
	boolean Flag;
	Flag = tpms_set.getSuccess2();
	return Flag;
}

public boolean getSuccess3(){
	boolean Flag;
	Flag = tpms_set.getSuccess3();
	return Flag;
}

public boolean getSuccess4(){
	boolean Flag;
	Flag = tpms_set.getSuccess4();
	return Flag;
}

public boolean getSuccess5(){
	boolean Flag;
	Flag = tpms_set.getSuccess5();
	return Flag;
}

public boolean getSuccess6(){
	boolean Flag;
	Flag = tpms_set.getSuccess6();
	return Flag;
}

public void InitSuccessFlag1(){
	tpms_set.InitSuccessFlag1();
}

public void InitSuccessFlag2(){
    tpms_set.InitSuccessFlag2();
}

public void InitSuccessFlag3(){
    tpms_set.InitSuccessFlag3();
}

public void InitSuccessFlag4(){
    tpms_set.InitSuccessFlag4();
}

public void InitSuccessFlag5(){
    tpms_set.InitSuccessFlag5();
}

public void InitSuccessFlag6(){
    tpms_set.InitSuccessFlag6();
}

public boolean getPressureSignal(){
	boolean PressureSignal;
	PressureSignal = tpms_set.getPressureSignal();
	return PressureSignal;
}

public boolean getTemperatureSignal(){
	boolean TemperatureSignal;
	TemperatureSignal = tpms_set.getTemperatureSignal();
	return TemperatureSignal;
}

 public String getTirePosition(){
    String position=tpms_set.getTirePosition();
    return position;
 }

public String getRecTpmsID(){
	String recTpmsID="";
	
	if(tpmsMode == 1){
		recTpmsID = tpms_atbs.getRecTpmsID();
	}
	else if(tpmsMode == 2){
		recTpmsID = tpms_set.getRecTpmsID();
	}
	return recTpmsID;
}

/**
 * The value is returned as a float, and a mode other than 1 or 2 gives 0.
 */
public float getTempature(){
	float temperature=0;
     if(tpmsMode == 1){
    	 temperature = tpms_atbs.getTemperature();
     }
    else if(tpmsMode == 2){
    	temperature = tpms_set.getTemperature();
    }
	return temperature;
}

public float getPressure(){
	float pressure=0;
	if(tpmsMode == 1){
		pressure = tpms_atbs.getPressure();
	}
    else if(tpmsMode == 2){
    	pressure =	tpms_set.getPressure();
    }
	return pressure;
}


/**
 * Only mode 1 supplies a voltage; mode 2 and any other mode return 0.
 */
public float getBatteryVoltage(){
	float batteryVoltage=0;
	if(tpmsMode == 1){
		batteryVoltage=tpms_atbs.getBatteryVoltage();
	}
    else if(tpmsMode == 2){
    	
    }
	return batteryVoltage;
}
 
/**
 * Returns the TPMS_SET queue in mode 2 and the TPMS_ATBS queue in any other mode, including 0.
 */
public Queue queue(){
	Queue qTotalData= tpms_atbs.qTotalData;
	
	if(tpmsMode == 1){
		qTotalData = tpms_atbs.qTotalData;
	}
    else if(tpmsMode == 2){
    	qTotalData = tpms_set.qTotalData;
    }
	return qTotalData;
}
 
public String getTpmsOrignalData(){
	String recStrTpmsData="";
     if(tpmsMode == 1){
    	 recStrTpmsData = tpms_atbs.getRecStrTpmsData();
     }
    else if(tpmsMode == 2){
    	recStrTpmsData = tpms_set.getRecStrTpmsData();
    }

	return recStrTpmsData;
}


public String getTpmsButtomOrignalData(){
	return tpmsBottomOriginalString;
}

/**
 * Empties the buffer and returns the new empty string.
 */
public String clearTpmsButtomOrignalData(){
	return tpmsBottomOriginalString="";
}

/**
 * Relies on mSPC, which the constructor creates.
 */
private void write(byte[] bTyreSetID) {
	mSPC.write(bTyreSetID);
}

/**
 * The no-argument Handler constructor binds to the calling thread's Looper, so Tpms must be built
 * on a thread that has one, such as the main thread, or construction throws.
 */
private void createRxHandler(Context context){
    uartDataRecvHandler = new Handler(){

        public void handleMessage(Message msg)
        {
            switch ( msg.what )
            {
                // The message carries the bytes read in obj and their count in arg1.
                case SerialPortControl.DATA_RECV_NOTIFY:
                    int[] data;
                	byte[] data1 = (byte[])msg.obj;
                	data = byteArrayToIntArray(data1, msg.arg1);
                	for(int j = 0 ; j < msg.arg1 ; j++){
                		// Each byte is appended as two-digit hex plus a space, so 0x5A gives 5A.
                		tpmsBottomOriginalString += decimaToHex(data[j]);
                		tpmsBottomOriginalString += " ";
    				}
                	 Log.d("ake", tpmsBottomOriginalString);
                	 
                	// Bytes reach only the parser of the current mode and are not parsed in any
                	// other mode.
                	if(tpmsMode == 1){
                		tpms_atbs.updateUI(data,msg.arg1);
                    }
                    if(tpmsMode ==2){
                    	tpms_set.updateUI(data,msg.arg1);
                    }
                    break;
                default :
                    break;
            }
            super.handleMessage(msg);
        }
    };
    

    if( uartDataRecvHandler != null )
    {
        mSPC = new SerialPortControl( context, uartDataRecvHandler );
    }
}

/**
 * Decodes the bytes as UTF-8 and returns an empty string if the charset is refused.
 */
private String byteArrayToAscii(byte[] data) {
    String str = "";
    try {
        str = new String(data, "UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    return str;
}

    /**
     * 字节数组转换成整型数组
     */
    private static int[] byteArrayToIntArray(byte[] data, int length) {
        // Converts only the first length bytes, so length must not exceed data.length.
        int[] intArray = new int[length];
        for (int i = 0; i < length; i++) {
            intArray[i] = unsignedToBytes(data[i]);
        }

        return intArray;
    }

    /**
     * 转换成0-255的数值
     */
    private static int unsignedToBytes(byte b) {
        // Masking drops the sign extension, so the byte 0xAA, read as -86, becomes 170.
        return b & 0xFF;
    }

    
    
    /**
     * Same conversion as in TPMS_SET: 10 gives 0A, and zero or a negative value gives 00.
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
	      if(s.equals("0")||s.equals("1")||s.equals("2")||s.equals("3")||s.equals("4")||s.equals("5")||s.equals("6")||s.equals("7")||s.equals("8")||s.equals("9")||s.equals("A")||s.equals("B")||s.equals("C")||s.equals("D")||s.equals("E")||s.equals("F")){
	    	  	s="0"+s;
	      }
	      return s;
	    }
   }
 
 
}
