package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CheckDeviceActivity extends Activity {
	private String empID="";
	private String empID1="";
	private String empName="";
	private boolean isRunning=false;
    
    private Runnable runCheck =new Runnable(){
    	public void run(){
    		// Sets TPMSResult to true after a fixed 5 s wait, with no reading taken.
    		globalVariable.Sleep(5000);
			TPMSResult=true;
			SendMsg("ShowResult","ok");
		}
	};
	private Runnable runTimer =new Runnable(){
    	public void run(){
    		// isRunning is checked before each 10 s sleep, so one more Timer message can follow
    		// after it is cleared.
    		while (isRunning){
    			globalVariable.Sleep(10000);
    			SendMsg("Timer","1000");
    		}
		}
	};
	private Runnable runErrTimer =new Runnable(){
    	public void run(){
			// One-shot: posts TimerErr once after 3 s.
			globalVariable.Sleep(3000);
			SendMsg("TimerErr","");
		}
	};
	
	// Polls the barcode scanner and checks the employee ID whenever data is read
	private Runnable runBarcode =new Runnable(){
    	public void run(){
    		try{
    			int iDatalen;
    			// The length from this first read is discarded, so it never triggers ChkEmpID.
    			globalVariable.clsBarCodeScan.BarCodeRead();
    			while (isRunning){
    				// The inner catch keeps polling after a failed read; the outer one only covers
    				// the first read.
    				try{
    				iDatalen=globalVariable.clsBarCodeScan.BarCodeRead();
    				if (iDatalen>0){
    					ChkEmpID();
    				}
    				}catch(Exception ex){
    					Log.d("dev","Barcode Error1:"+ex);
    				}
    				globalVariable.Sleep(500);
    			}
    		}catch(Exception e){
    			Log.d("dev","Barcode Error:"+e);
    		}
		}
	};
	
	private ArrayAdapter adDVR;
	private ArrayAdapter adFCWS;
	private ArrayAdapter adOBD;
	private ArrayAdapter adMDT;
	private ArrayAdapter adTPMS;
	private ArrayAdapter adRED;
	private ArrayAdapter 
	adDevice1,adDevice2,adDevice3,adDevice4,adDevice5,
	adDevice6,adDevice7,adDevice8;
	private boolean isCanCheck=false;
	private int iDevice=0;
	private Thread mThread_SendDevice;
	// Sends the mapping of every device to the server, then opens the configuration screen
	private Runnable runSendDevice = new Runnable(){
		public void run(){
			for (int i=0;i<globalVariable.DeviceNum;i++)
			{
				Log.d("dev","SendDevice:"+i);
			
			// iSend counts devices, not attempts, and is never reset here, so iSend==1 below means
			// only the first device of the first run. Only that device can abort on a missing
			// network or a bad ReturnCode.
			iSend=iSend+1;
			
				String strXML=null;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				if (globalVariable.strDeviceItem[i].equals("TPMS")){
				
					if (globalVariable.IsHasDevice[i]){
						// OpenTPMS mirrors whether the vehicle has this device; DVR, FCWS and
						// OBDII below follow the same rule.
						globalVariable.OpenTPMS=true;
					}		
					else
					{
						globalVariable.OpenTPMS=false;
					}

					// Spinner k+1 belongs to device index k; an index above 7 keeps CD_Spinner1.
					Spinner mySpinner=(Spinner) findViewById(R.id.CD_Spinner1);
					if (i==0){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner1);
					}
					if (i==1){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner2);
					}
					if (i==2){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner3);
					}
					if (i==3){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner4);
					}
					if (i==4){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner5);
					}
					if (i==5){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner6);
					}
					if (i==6){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner7);
					}
					if (i==7){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner8);
					}
					// One mapping per tyre sensor
					for(int j=0;j<6;j++){
						String strXMLTPMS=null;
						List<NameValuePair> paramsTPMS = new ArrayList<NameValuePair>();
						if (j==0){
							// A new UUID is made only when both the stored ID and the sensor's ID
							// are empty. It goes into strTPMS1 so later runs reuse the same ID.
							if (globalVariable.clsConfig.cfgEMMC.strTPMS1.equals("")&&(globalVariable.clsTPMS.aTpmsID[0].equals("")))
							{
								globalVariable.clsConfig.cfgEMMC.strTPMS1=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS1));
								Log.d("dev","tpms 0");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS1));
							}
							// Sensor health comes from isTPMSOn for each sensor, whereas other
							// devices use strDeviceResult[i].
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						else if (j==1){
							if (globalVariable.clsConfig.cfgEMMC.strTPMS2.equals("")&&(globalVariable.clsTPMS.aTpmsID[1].equals("")))
							{
								globalVariable.clsConfig.cfgEMMC.strTPMS2=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS2));
								Log.d("dev","tpms 1");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS2));
							}
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						else if (j==2){
							if (globalVariable.clsConfig.cfgEMMC.strTPMS3.equals("")&&(globalVariable.clsTPMS.aTpmsID[2].equals("")))
							{
								globalVariable.clsConfig.cfgEMMC.strTPMS3=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS3));
								Log.d("dev","tpms 2");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS3));
							}
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						else if (j==3){
							if (globalVariable.clsConfig.cfgEMMC.strTPMS4.equals("")&&(globalVariable.clsTPMS.aTpmsID[3].equals("")))
							{
								globalVariable.clsConfig.cfgEMMC.strTPMS4=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS4));
								Log.d("dev","tpms 3");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS4));
							}
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						else if (j==4){
							if (globalVariable.clsConfig.cfgEMMC.strTPMS5.equals("")&&(globalVariable.clsTPMS.aTpmsID[4].equals("")))
							{
								globalVariable.clsConfig.cfgEMMC.strTPMS5=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS5));
								Log.d("dev","tpms 4");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS5));
							}
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						else if (j==5){
							if (globalVariable.clsConfig.cfgEMMC.strTPMS6.equals("")&&(globalVariable.clsTPMS.aTpmsID[5].equals("")))
							{
								globalVariable.clsConfig.cfgEMMC.strTPMS6=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS6));
								Log.d("dev","tpms 5");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS6));
							}
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						
						// LRMBusNo, when not empty, takes priority over the stored bus number.
						if (globalVariable.LRMBusNo.equals(""))
							paramsTPMS.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
						else
							paramsTPMS.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
						
						Log.d("dev","brand:"+mySpinner.getSelectedItem().toString());
						// Overwritten with the same brand for each of the six sensors.
						globalVariable.TPMSGetBrand=mySpinner.getSelectedItem().toString();
						paramsTPMS.add(new BasicNameValuePair("brand", mySpinner.getSelectedItem().toString()));
						
						Log.d("dev","type:"+globalVariable.strDeviceItem[i]);
						paramsTPMS.add(new BasicNameValuePair("type", globalVariable.strDeviceItem[i]));
						
						if (globalVariable.IsHasDevice[i]==true)
							paramsTPMS.add(new BasicNameValuePair("HasDevice", "true"));
						else{
							Log.d("dev","has device:"+globalVariable.IsHasDevice[i]);
							paramsTPMS.add(new BasicNameValuePair("HasDevice", "false"));
						}
						Log.d("dev","user id:"+globalVariable.DeviceSendEmpID);
						paramsTPMS.add(new BasicNameValuePair("emp_ID", String.valueOf(globalVariable.DeviceSendEmpID)));
						// Saves inside the sensor loop, before the request, so a generated UUID is
						// persisted even if the send never returns.
						globalVariable.clsConfig.cfgEMMC.SaveConfigEMMC();
						Log.d("dev","params:"+paramsTPMS);
						// Retry until the server answers; on the very first send a missing network is reported instead
						while (strXMLTPMS==null){
							strXMLTPMS = globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceMapping", paramsTPMS);	
							 
							 if (strXMLTPMS==null){
								 if (j==0){
									 // For TPMS, only sensor 0 of the first device may give up.
									 // Any other sensor, or any later device, retries every 10 s
									 // with no limit.
									 if (iSend==1){
										// "NoNet" is a non-null marker that only ends the retry
										// loop; SendErr is what stops the remaining sends.
										strXMLTPMS="NoNet";
										SendErr=true;
										SendMsg("HideHint","ok");
										SendMsg("SendErr","ok");
									 }
									 else{
										 Thread.yield();
	       								 globalVariable.SleepMain(10000);
									 }
								 }
								 else{
									 Thread.yield();
   									 globalVariable.SleepMain(10000);
								 }
							 }
							 else{
								 if (iSend==1){
									final Document docXML =globalVariable.GetXML(strXMLTPMS);
									final Element Result = (Element)docXML.getElementsByTagName("Result").item(0);
									String ResultCode = Result.getAttribute("ReturnCode");
									if (!ResultCode.equals("1")){
										SendErr=true;
										SendMsg("HideHint","ok");
										SendMsg("UnlockErr","ok");
									}
								 }
							 }
						}
						// Stops the remaining sensors; the break below then stops the remaining
						// devices.
						if (SendErr)
							break;
					}
					
				}
				else
				{
					Spinner mySpinner=(Spinner) findViewById(R.id.CD_Spinner1);
					if (i==0){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner1);
					}
					if (i==1){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner2);
					}
					if (i==2){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner3);
					}
					if (i==3){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner4);
					}
					if (i==4){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner5);
					}
					if (i==5){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner6);
					}
					if (i==6){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner7);
					}
					if (i==7){
						mySpinner=(Spinner) findViewById(R.id.CD_Spinner8);
					}
					if (globalVariable.strDeviceItem[i].equals("DVR")){
						if (globalVariable.IsHasDevice[i]){
							globalVariable.OpenDVR=true;
						}
						else
						{
							globalVariable.OpenDVR=false;
						}
					}
					if (globalVariable.strDeviceItem[i].equals("FCWS")){
						if (globalVariable.IsHasDevice[i]){
							globalVariable.OpenFCWS=true;
						}
						else
						{
							globalVariable.OpenFCWS=false;
						}
					}
					if (globalVariable.strDeviceItem[i].equals("OBDII")){
						if (globalVariable.IsHasDevice[i]){
							globalVariable.OpenOBD=true;
						}
						else
						{
							globalVariable.OpenOBD=false;
						}
					}
					if (globalVariable.strDeviceItem[i].equals("MDT")){
						// MDT is identified by this unit's IMEI rather than by brand.
						params.add(new BasicNameValuePair("Device_ID", globalVariable.strIMEI));
					}
					else if (globalVariable.strDeviceItem[i].equals("Broadcast")){
						// Broadcast uses strBE168IMEI when known; otherwise it falls back to the
						// brand_type form.
						if (globalVariable.strBE168IMEI.equals(""))
							params.add(new BasicNameValuePair("Device_ID", mySpinner.getSelectedItem().toString()+"_"+globalVariable.strDeviceItem[i]));
						else
							params.add(new BasicNameValuePair("Device_ID", globalVariable.strBE168IMEI));
					}
					else{
						// Device_ID is brand plus type, e.g. brand "X1" and type "DVR" give
						// "X1_DVR".
						params.add(new BasicNameValuePair("Device_ID", mySpinner.getSelectedItem().toString()+"_"+globalVariable.strDeviceItem[i]));
					}
					if (globalVariable.LRMBusNo.equals(""))
						params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
					else
						params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
					params.add(new BasicNameValuePair("brand", mySpinner.getSelectedItem().toString()));
					params.add(new BasicNameValuePair("type", globalVariable.strDeviceItem[i]));
					if (globalVariable.IsHasDevice[i]==true)
						params.add(new BasicNameValuePair("HasDevice", "true"));
					else
						params.add(new BasicNameValuePair("HasDevice", "false"));
					if (globalVariable.strDeviceResult[i].equals("1"))
						params.add(new BasicNameValuePair("normal", "true"));
					else
						params.add(new BasicNameValuePair("normal", "false"));
					Log.d("dev","user id:"+globalVariable.DeviceSendEmpID);
					params.add(new BasicNameValuePair("emp_ID", String.valueOf(globalVariable.DeviceSendEmpID)));
					Log.d("dev","params:"+params);
					// Retry until the server answers; on the very first send a missing network is reported instead
					while (strXML==null){
						strXML = globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceMapping", params);	
						 
						 if (strXML==null){
							 if (iSend==1){
								strXML="NoNet";
								SendErr=true;
								SendMsg("HideHint","ok");
								SendMsg("SendErr","ok");
							 }
							 else{
								 Thread.yield();
	       						 globalVariable.SleepMain(10000);
							 }
						 }
						 else{
							 // After the first device, any non-null reply counts as success and
							 // ReturnCode is not read.
							 if (iSend==1){
								final Document docXML =globalVariable.GetXML(strXML);
								final Element Result = (Element)docXML.getElementsByTagName("Result").item(0);
								String ResultCode = Result.getAttribute("ReturnCode");
								if (!ResultCode.equals("1")){
									SendErr=true;
									SendMsg("HideHint","ok");
									SendMsg("UnlockErr","ok");
								}
							 }
						 }
					}
				}
				if (SendErr){
					break;
				}
			}
			// Reached both when every device was sent and after a SendErr break.
			Intent intent = new Intent();
			intent.setClass(CheckDeviceActivity.this, Config1Activity.class);
			finish();
			startActivity(intent);
		}
		
	};
	private boolean SendErr=false;
	private boolean TPMSResult=false;
	private int iSend=0;
	private GlobalVariable globalVariable;
}
