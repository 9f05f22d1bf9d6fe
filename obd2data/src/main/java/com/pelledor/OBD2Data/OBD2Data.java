package com.pelledor.OBD2Data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class OBD2Data {

	private static SerialPortControl mSPC = null;
	private static Handler uartDataRecvHandler = null;
	public static String recStrData = "";
	private OBD2DataIF OBD2DataIF;
	public static int device = 0;
	public static int totalcount = 0;
	
	public String TxData = "";
	public String CompleteDataString = "";
	atbs_3647 atbs_3647 = new atbs_3647();
	atbs_3648 atbs_3648 = new atbs_3648();
	j1939 j1939 = new j1939();
	private volatile boolean isRunning = true;



	private Context mContext;
	private Thread bufferThread;
	private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	public OBD2Data(Context context) { 
		OBD2DataIF = (OBD2DataIF) context;
		mContext = context;

	}

	/**
	 * Read receive serial device data(Handler ReadBuf[])
	 */
	private void createRxReceive() {
		uartDataRecvHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SerialPortControl.DATA_RECV_NOTIFY: // serial data received
					byte[] recDataBuf = (byte[]) msg.obj;
					if(device == 0)
					{
						synchronized (j1939) {
						totalcount = j1939.conbineByteArrays(recDataBuf, msg.arg1,totalcount);
						Log.d("kevin", bytesHex(j1939.totaldata)+";"+totalcount+j1939.dataflag);
						if (j1939.dataflag) {
							
							CompleteDataString = byteArrayToAscii(j1939.totaldata);
							CompleteDataString = CompleteDataString.replaceAll("\\u0000", "");
							j1939.dataflag = false;
							recStrData =CompleteDataString;
							OBD2DataIF.onDataCallback(recStrData, TxData);
							totalcount = 0;
							CompleteDataString = "";
						}
						}

					}
					else if(device == 1)
					{
						totalcount = atbs_3647.dataReceive(recDataBuf, msg.arg1, totalcount);
						
						if (atbs_3647.dataflag) {
							Log.d("kevin","getdatafrom:47");
							CompleteDataString = bytesHex(atbs_3647.totaldata);
							atbs_3647.dataflag = false;
							
							Log.d("kevin",CompleteDataString.indexOf("40")+";"+CompleteDataString.indexOf("0D,0A"));
							if(CompleteDataString.indexOf("40") == 0
									&& CompleteDataString.indexOf("0D,0A",38) == 42){
								Log.d("kevin",recStrData);
								recStrData = CompleteDataString;
								OBD2DataIF.onDataCallback(recStrData, "");
								CompleteDataString = "";
								totalcount = 0;
							}
						}
					}
					else if(device == 2)
					{
						totalcount = atbs_3648.dataReceive(recDataBuf, msg.arg1, totalcount);
						
						if (atbs_3648.dataflag) {
							Log.d("kevin","getdatafrom:48");
							CompleteDataString = bytesHex(atbs_3648.totaldata);
							atbs_3648.dataflag = false;
							
							if(CompleteDataString.indexOf("40") == 0
									&& CompleteDataString.indexOf("0D,0A",53) == 57){
								Log.d("kevin",CompleteDataString);
								recStrData = CompleteDataString;
								OBD2DataIF.onDataCallback(recStrData, "");
								CompleteDataString = "";
								totalcount = 0;
							}
						}
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		if (uartDataRecvHandler != null)	
			mSPC = new SerialPortControl(mContext, uartDataRecvHandler);

	}

	public static byte[] hexToBytes(String hexString) {  
	    // 把16進位制字串轉換成位元組陣列  
	    char[] hex = hexString.toCharArray();  
	    //將每2位16進位制整數組裝成一個位元組  
	    int length = hex.length/3;  
	    byte[] rawData = new byte[length];  
	    for(int i=0;i<length;i++){  
	        //先將hex資料編碼成10進位制數值  
	        int pos = i*3;
	        int high = Character.digit(hex[pos], 16);  
	        int low = Character.digit(hex[pos+1], 16);  
	        //將第一個數值向左移4位與第二個數值相加  
	        int value=  (high << 4) | low ;
	        if(value > 127)
	        value -= 256;
	        rawData[i] = (byte) value;  
	    }  
	    return rawData;  
	}  
	
	public String bytesHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		String s = "";
		for(int i = 0; i < hexChars.length-2;i=i+2)
		{
			s=s + new String(hexChars, i, 2)+",";
		}
		s=s + new String(hexChars, hexChars.length-2, 2);
		return s;
	}

 private String byteArrayToAscii(byte[] data) {
  String string = "";
  try {
   string = new String(data, "UTF-8");
  } catch (UnsupportedEncodingException e) {
  }
  return string;
 }
 
	public void initnalOBD() {
		j1939.initnalOBD();
	}

	public boolean inputData(String data) {

		return j1939.inputData(data);

	}
	public void setDevice(int mode) {
		device = mode;
		Log.d("kevin", "device:"+device);
	}
	public String processPGNData(String data,String txdata) {
		String err = "";
		if(device == 0)
		err = j1939.processPGNData(data,txdata);
		else if(device == 1)
		err += atbs_3647.check(hexToBytes(data+","));	
		else if(device == 2)
		err += atbs_3648.check(hexToBytes(data+","));		

		return err;
	}

	public void sendData(String data) {
		
			
		if(device == 0){
			j1939.sendData(data);
		}			
		else if(device == 1){
			mSPC.write(atbs_3647.sendcmd(data));
		}
		else if(device == 2){
			mSPC.write(atbs_3648.sendcmd(data));
		}
	}

	public void openPort(String com, int baud) {

		createRxReceive();
		if (mSPC == null)
		return;
		if (mSPC.openPort(com, baud, 8, 1, "None") == null)
		return;

		mSPC.read();
		Log.d("kevin","open"+com+ baud);
		
		if(device == 0)
		{
			Log.d("kevin", "j1939");
			isRunning = true;
			bufferThread = new _bufferThread();
			bufferThread.start();
		}
		
	}

	/**
	 * Close serial port and stop the sending thread.
	 */
	public void closePort() {
		if (mSPC != null)
		mSPC.closePort();
		isRunning = false;
	}
	public String getRecStrData() {
		return recStrData;
	}
	private class _bufferThread extends Thread // 監視儲存OBD Item值的佇列
	{
		public void run() {
			super.run();
			while (isRunning) {
				
				String message;
				// 取得第一個值，並將此值從佇列中移除；佇列清空前持續傳送。
				while ((message = (String) j1939.queue.poll()) != null) // 有值，持續讀取並傳送OBD訊息。
				{
					clearRxBuffer();
					TxData = message;
					message += "\r\n";
					
					
					try 
					{
						mSPC.write(message.getBytes("UTF-8")); // 把OBD的訊息送出去				
						Thread.sleep(2500);
					} catch (UnsupportedEncodingException | InterruptedException e)
					{
					}
				}

				// 沒有值，睡0.5秒
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

			}
		}
	}
	private void clearRxBuffer() {

		synchronized (j1939) {
			Arrays.fill(j1939.totaldata, (byte) 0x00);
			j1939.WriteDataFlag = false;
		}
	}
	
	
	public float getEngineSpeed() 
	{
		return device == 0 ? j1939.getEngineSpeed()
		: device == 1 ? Float.parseFloat(atbs_3647.getRPM())
		: device == 2 ? Float.parseFloat(atbs_3648.getRPM()) : (float) 0.0;
	}

	public float getFanSpeed() {
		return device == 0 ? j1939.getFanSpeed() : (float) 0.0;
	}

	public float getTripDistance() {
		return device == 0 ? j1939.getTripDistance() : (float) 0.0;
	}

	public float getTotalDistance() {
		return device == 0 ? j1939.getTotalDistance()
		: device == 1 ? Float.parseFloat(atbs_3647.getDistance())
		: device == 2 ? Float.parseFloat(atbs_3648.getDistanceSinceECUreset()) : (float) 0.0;
	}

	public float getEngineCoolantTemperature() {
		return device == 0 ? j1939.getEngineCoolantTemperature()
		: device == 1 ? Float.parseFloat(atbs_3647.getEngineT())
		: device == 2 ? Float.parseFloat(atbs_3648.getEnginecoolantT()) : (float) 0.0;
	}

	public float getEngineOilTemperature() {
		return device == 0 ? j1939.getEngineOilTemperature() : (float) 0.0;
	}

	public String getParkingBrakeSwitch() {
		return device == 0 ? j1939.getParkingBrakeSwitch() : "NA";
	}

	public float getVehicleSpeed() {
		return device == 0 ? j1939.getVehicleSpeed()
		: device == 1 ? Float.parseFloat(atbs_3647.getSpeed())
		: device == 2 ? Float.parseFloat(atbs_3648.getSpeed()) : (float) 0.0;
	}

	public String getBrakeSwitch() {
		return device == 0 ? j1939.getBrakeSwitch()
		: device == 1 ? atbs_3647.getBrake()
		: device == 2 ? atbs_3648.getBRAKE() : "NA";
	}

	public String getClutchSwitch() {
		return device == 0 ? j1939.getClutchSwitch()
		: device == 1 ? atbs_3647.getClutch()
		: device == 2 ? atbs_3648.getCLUTCH() : "NA";
	}

	public float getEngineFuelRate() {
		return device == 0 ? j1939.getEngineFuelRate() : (float) 0.0;
	}

	public float getAmbientAirTemperature() {
		return device == 0 ? j1939.getAmbientAirTemperature()
		: device == 2 ? Float.parseFloat(atbs_3648.getIntakeairT()) : (float) 0.0;
	}

	public float getTransmissionOilTemperature() {
		return device == 0 ? j1939.getTransmissionOilTemperature() : (float) 0.0;
	}
	public String getEngineload() {
		return device == 1 ? atbs_3647.getEngineload()
		:device == 2 ? atbs_3648.getEngineload() : "0";
	}
	public String getBatteryVoltage() {
		return device == 1 ? atbs_3647.getBatteryVoltage()
		:device == 2 ? atbs_3648.getBatteryVoltage() : "0";
	}
	public String getThrottleposition() {
		return device == 1 ? atbs_3647.getThrottleposition()
		:device == 2 ? atbs_3648.getThrottleposition() : "0";
	}
	public String getMIL() {
		return device == 2 ? atbs_3648.getMIL() : "NA";
	}
	public String getEmergencyBrake() {
		return device == 1 ? atbs_3647.getEmergencyBrake()
		:device == 2 ? atbs_3648.getEmergencyBrake6() : "NA";
	}
	public String getCruise() {
		return device == 1 ? atbs_3647.getCruise():"NA";
	}
	public String getdtc() {
		return device == 1 ? atbs_3647.getdtc():"NA";
	}
	public String getMAF() {
		return device == 1 ? atbs_3647.getMAF():"0";
	}
	public String getFU() {
		return device == 1 ? atbs_3647.getFU():"0";
	}
	public String getFP() {
		return device == 2 ? atbs_3648.getFP():"0";
	}
	public String getAcceleration() {
		return device == 2 ? atbs_3648.getAcceleration():"NA";
	}
	public String getEmergencyBrake12() {
		return device == 2 ? atbs_3648.getEmergencyBrake12():"NA";
	}
	public String getPTO() {
		return device == 2 ? atbs_3648.getPTO():"NA";
	}
	public String getACC() {
		return device == 2 ? atbs_3648.getACC():"NA";
	}
}
