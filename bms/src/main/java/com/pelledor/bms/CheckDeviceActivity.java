/*
 * Runs a device check and device-mapping screen. It lists up to twelve configured devices and lets
 * the user tick which ones are fitted. It marks each ticked one OK or FAIL from status flags in
 * GlobalVariable, confirms an employee from a barcode scan or a typed ID, and posts DeviceMapping
 * requests to a web service: one for each device and six for a TPMS entry. Worker threads do the
 * waiting, polling and network calls, and reach the views only through SendMsg, whose messages
 * handleMessageSub runs one at a time on the UI thread. State is shared through the
 * application-wide GlobalVariable: IsHasDevice and strDeviceResult are written here and read back
 * by the send thread, and DeviceSendEmpID must be non-empty before menu 4 starts a send. The
 * normal flag sent for non-TPMS rows comes from the last check, so it reflects current readings
 * only if menu 1 ran before menu 4; a full send ends by finishing this screen and opening
 * Config1Activity.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckDeviceActivity extends Activity {
	/**
	 * Employee ID read from the barcode scanner by ChkEmpID on the barcode thread. runGetName
	 * sends it, and on a found name copies it into DeviceSendEmpID.
	 */
	private String empID="";
	/**
	 * Employee ID typed into CD_edEmpID. The CheckEmp branch copies it on the UI thread just
	 * before starting runGetName1, so the lookup thread never reads the EditText itself.
	 */
	private String empID1="";
	/**
	 * runGetName and runGetName1 both write the shared empName, so whichever lookup succeeds last
	 * decides its value.
	 */
	private String empName="";
	/**
	 * Loop flag for the timer and barcode threads: onResume sets it true before starting them, and
	 * onPause sets it false. It is volatile so each thread sees the change at its next loop check
	 * without any locking.
	 */
	private volatile boolean isRunning=false;
	/**
	 * References kept so onResume can test whether the previous timer or barcode loop is still
	 * alive and so avoid running two copies of the same loop.
	 */
	private Thread mThreadTimer, mThreadBarcode;
    
    /**
     * Started by the menu 1 click, and only when at least one of the first DeviceNum rows is
     * ticked.
     */
    private Runnable runCheck =new Runnable(){
    	public void run(){
    		// Sets TPMSResult to true after a fixed 5 s wait, with no reading taken.
    		// Runs on its own thread, so the 5000 ms wait does not block the UI. The result
    		// reaches the views only through a ShowResult message.
    		globalVariable.Sleep(5000);
			// ShowResult recomputes TPMSResult from isTPMSOn for every ticked TPMS row, so this
			// true value only survives when no ticked TPMS row exists.
			TPMSResult=true;
			SendMsg("ShowResult","ok");
		}
	};
	/**
	 * Connection-icon refresher started from onResume. While isRunning holds, it posts Timer with
	 * the value "1000" once every 10 s.
	 */
	private Runnable runTimer =new Runnable(){
    	public void run(){
    		// isRunning is tested before each sleep, so after onPause the thread still finishes
    		// its current 10 s wait and posts one more Timer before it exits.
    		while (isRunning){
    			globalVariable.Sleep(10000);
    			// The handler acts on Timer only when the value is "1000", and then picks the
    			// connect icon from globalVariable.isConnecting.
    			SendMsg("Timer","1000");
    		}
		}
	};
	/**
	 * Started by the UnlockErr, SendErr, Error, TPMSError, NameError, NotCheck and NameNull
	 * branches of the handler, one new thread for each error shown.
	 */
	private Runnable runErrTimer =new Runnable(){
    	public void run(){
			// One-shot: posts TimerErr once after 3 s.
			// Keeps the error banner on screen for this wait before it is cleared.
			globalVariable.Sleep(3000);
			// TimerErr hides the banner and enables all five menu buttons again, undoing the
			// disable applied by ShowHint, the menu 1 click, CheckEmp, CheckEmp1 or the error
			// branch itself.
			SendMsg("TimerErr","");
		}
	};
	
	// Polls the barcode scanner and checks the employee ID whenever data is read
	private Runnable runBarcode =new Runnable(){
    	// Started by onResume unless the previous barcode thread is still alive, and stopped by
    	// onPause through isRunning.
    	public void run(){
    		try{
    			int iDatalen;
    			// This first read happens before the loop and its returned length is discarded, so
    			// whatever it returns never reaches ChkEmpID. If it throws, the outer catch logs
    			// the error and the thread ends without polling until the next onResume.
    			globalVariable.clsBarCodeScan.BarCodeRead();
    			// Polls the scanner every 500 ms until onPause clears isRunning.
    			while (isRunning){
    				try{
    				iDatalen=globalVariable.clsBarCodeScan.BarCodeRead();
    				// A positive length means new data sits in clsBarCodeScan.rxData. ChkEmpID
    				// reads it from there on this same thread and queues the lookup; zero or a
    				// negative length is ignored.
    				if (iDatalen>0){
    					ChkEmpID();
    				}
    				}catch(Exception ex){
    					// Failures in a single read or in ChkEmpID are logged and the loop carries
    					// on, so one bad read does not stop scanning.
    					Log.d("dev","Barcode Error1:"+ex);
    				}
    				// The sleep sits outside the inner try, so polling keeps its 500 ms pace after
    				// an error as well as after a good read.
    				globalVariable.Sleep(500);
    			}
    		}catch(Exception e){
    			// Reached when the first read before the loop or a sleep throws. The thread then
    			// ends, and because it is no longer alive the next onResume starts a new one.
    			Log.d("dev","Barcode Error:"+e);
    		}
		}
	};
	
	/**
	 * Adapters over the DVR, FCWS, OBD, MDT, TPMS and RED brand lists. Each is built in onCreate
	 * only when the matching HaveBrand flag is set; otherwise the field stays null.
	 */
	private ArrayAdapter adDVR;
	private ArrayAdapter adFCWS;
	private ArrayAdapter adOBD;
	private ArrayAdapter adMDT;
	private ArrayAdapter adTPMS;
	private ArrayAdapter adRED;
	/**
	 * Adapters for spinners 1 to 8. Each is built in onCreate only when DeviceHaveBrandN is set,
	 * and SetItem attaches it under that same flag, so a null adapter is never attached to a
	 * spinner.
	 */
	private ArrayAdapter 
	adDevice1,adDevice2,adDevice3,adDevice4,adDevice5,
	adDevice6,adDevice7,adDevice8;
	/**
	 * Set by the menu 1 click: reset to false, then set true if any of the first DeviceNum entries
	 * of IsHasDevice is true.
	 */
	private boolean isCanCheck=false;
	/**
	 * Slot counter used by SetItem. It is reset to 0 and incremented before the slot tests, so it
	 * always equals i + 1 for device index i.
	 */
	private int iDevice=0;
	/**
	 * Send thread started by the menu 4 click; each accepted click starts a new thread and stores
	 * it here.
	 */
	private Thread mThread_SendDevice;
	// Sends the mapping of every device to the server, then opens the configuration screen
	private Runnable runSendDevice = new Runnable(){
		// Runs off the UI thread because each request can block and be retried with 10 s waits.
		// Devices go out in index order, 0 to DeviceNum - 1. When SendErr is raised, the run stops
		// after the device that raised it and the screen stays open.
		public void run(){
			for (int i=0;i<globalVariable.DeviceNum;i++)
			{
				Log.d("dev","SendDevice:"+i);
			
			// iSend counts the devices attempted in this run. Menu 4 resets it to 0, so it equals
			// 1 only for the first device. Only that first device can report a missing network and
			// have its ReturnCode checked; later devices retry a null reply without limit, and
			// their ReturnCode is never read.
			iSend=iSend+1;
			
				// strXML stays null until a reply or the "NoNet" marker arrives, and that is what
				// ends the retry loop of the non-TPMS branch.
				String strXML=null;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// A TPMS entry sends six mappings, one for each sensor, in place of the single
				// mapping other device types send.
				if (globalVariable.strDeviceItem[i].equals("TPMS")){
				
					// OpenTPMS mirrors the tick of this row, so unticking the TPMS row before a
					// send sets it false.
					if (globalVariable.IsHasDevice[i]){
						globalVariable.OpenTPMS=true;
					}		
					else
					{
						globalVariable.OpenTPMS=false;
					}

					// Spinner k+1 belongs to device index k.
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
					// Slots 9 to 12 have no spinner, and a spinner with no brand list has no selection: no brand.
					String strBrand = (i > 7 || mySpinner.getSelectedItem() == null) ? "" : mySpinner.getSelectedItem().toString();
					// One mapping per tyre sensor
					for(int j=0;j<6;j++){
						// Reset for each sensor, so each sensor gets its own retry loop and its
						// own reply.
						String strXMLTPMS=null;
						// A new list for each sensor, so no pair carries over from the previous
						// sensor's request.
						List<NameValuePair> paramsTPMS = new ArrayList<NameValuePair>();
						// Sensors 0 to 5 read strTPMS1 to strTPMS6 from the stored config and
						// aTpmsID[0] to aTpmsID[5] from clsTPMS. The six branches differ only in
						// these names and indices.
						if (j==0){
							// Device_ID choice: a stored config ID comes first, then the ID in
							// clsTPMS, then a fresh random UUID written into the config. For
							// example, strTPMS1 empty and aTpmsID[0] = "A1" sends "A1" and stores
							// nothing; if both are empty, a UUID is created, stored in strTPMS1
							// and reused on every later send.
							if (globalVariable.clsConfig.cfgEMMC.strTPMS1.equals("")&&(globalVariable.clsTPMS.aTpmsID[0].equals("")))
							{
								// Keeping the new UUID in strTPMS1 makes the next send take the
								// else branch and reuse it, so the sensor keeps one ID across runs
								// once the config is saved.
								globalVariable.clsConfig.cfgEMMC.strTPMS1=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS1));
								Log.d("dev","tpms 0");
							}
							else{
								// At least one source is set here. A non-empty config value is
								// chosen over the clsTPMS ID, which is used only when the config
								// value is empty.
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS1.equals("")?globalVariable.clsTPMS.aTpmsID[0]:globalVariable.clsConfig.cfgEMMC.strTPMS1));
							}
							// normal reports the current isTPMSOn flag of this one sensor, not the
							// TPMS row's strDeviceResult, so a row marked FAIL can still send some
							// sensors as normal.
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						else if (j==1){
							// Same rule as sensor 0, using strTPMS2 and aTpmsID[1].
							if (globalVariable.clsConfig.cfgEMMC.strTPMS2.equals("")&&(globalVariable.clsTPMS.aTpmsID[1].equals("")))
							{
								// Stored in strTPMS2 so later sends reuse this UUID in place of
								// making a new one.
								globalVariable.clsConfig.cfgEMMC.strTPMS2=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS2));
								Log.d("dev","tpms 1");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS2.equals("")?globalVariable.clsTPMS.aTpmsID[1]:globalVariable.clsConfig.cfgEMMC.strTPMS2));
							}
							// isTPMSOn[1] decides normal for sensor 1.
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						else if (j==2){
							// Same rule, using strTPMS3 and aTpmsID[2]. For example, a stored
							// strTPMS3 is sent even when aTpmsID[2] also holds a value.
							if (globalVariable.clsConfig.cfgEMMC.strTPMS3.equals("")&&(globalVariable.clsTPMS.aTpmsID[2].equals("")))
							{
								// Stored in strTPMS3 and persisted by SaveConfigEMMC further down,
								// before the request goes out.
								globalVariable.clsConfig.cfgEMMC.strTPMS3=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS3));
								Log.d("dev","tpms 2");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS3.equals("")?globalVariable.clsTPMS.aTpmsID[2]:globalVariable.clsConfig.cfgEMMC.strTPMS3));
							}
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						else if (j==3){
							// Same rule, using strTPMS4 and aTpmsID[3].
							if (globalVariable.clsConfig.cfgEMMC.strTPMS4.equals("")&&(globalVariable.clsTPMS.aTpmsID[3].equals("")))
							{
								// Stored in strTPMS4 so this sensor keeps the generated ID.
								globalVariable.clsConfig.cfgEMMC.strTPMS4=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS4));
								Log.d("dev","tpms 3");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS4.equals("")?globalVariable.clsTPMS.aTpmsID[3]:globalVariable.clsConfig.cfgEMMC.strTPMS4));
							}
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						else if (j==4){
							// Same rule, using strTPMS5 and aTpmsID[4].
							if (globalVariable.clsConfig.cfgEMMC.strTPMS5.equals("")&&(globalVariable.clsTPMS.aTpmsID[4].equals("")))
							{
								// Stored in strTPMS5 for reuse on later sends.
								globalVariable.clsConfig.cfgEMMC.strTPMS5=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS5));
								Log.d("dev","tpms 4");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS5.equals("")?globalVariable.clsTPMS.aTpmsID[4]:globalVariable.clsConfig.cfgEMMC.strTPMS5));
							}
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						else if (j==5){
							// Same rule for the last sensor, using strTPMS6 and aTpmsID[5]; j
							// never goes past 5, so these six branches cover every pass.
							if (globalVariable.clsConfig.cfgEMMC.strTPMS6.equals("")&&(globalVariable.clsTPMS.aTpmsID[5].equals("")))
							{
								// Stored in strTPMS6 for reuse on later sends.
								globalVariable.clsConfig.cfgEMMC.strTPMS6=String.valueOf(UUID.randomUUID());
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS6));
								Log.d("dev","tpms 5");
							}
							else{
								paramsTPMS.add(new BasicNameValuePair("Device_ID",globalVariable.clsConfig.cfgEMMC.strTPMS6.equals("")?globalVariable.clsTPMS.aTpmsID[5]:globalVariable.clsConfig.cfgEMMC.strTPMS6));
							}
							if (globalVariable.isTPMSOn[j])
								paramsTPMS.add(new BasicNameValuePair("normal","true"));
							else
								paramsTPMS.add(new BasicNameValuePair("normal","false"));
						}
						
						// bus_no prefers LRMBusNo; an empty LRMBusNo falls back to the stored
						// strBusNo. For example, LRMBusNo "" and strBusNo "B7" send "B7".
						if (globalVariable.LRMBusNo.equals(""))
							paramsTPMS.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
						else
							paramsTPMS.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
						
						Log.d("dev","brand:"+strBrand);
						// TPMSGetBrand is written with the same brand on each sensor pass, so
						// afterwards it holds this row's spinner choice, or "" for rows 9 to 12
						// and for spinners with no brand list.
						globalVariable.TPMSGetBrand=strBrand;
						paramsTPMS.add(new BasicNameValuePair("brand", strBrand));
						
						Log.d("dev","type:"+globalVariable.strDeviceItem[i]);
						// type is this row's device name, "TPMS" in this branch.
						paramsTPMS.add(new BasicNameValuePair("type", globalVariable.strDeviceItem[i]));
						
						// HasDevice carries the tick state; every row up to DeviceNum is sent,
						// ticked or not, and only this flag tells the server which are fitted.
						if (globalVariable.IsHasDevice[i]==true)
							paramsTPMS.add(new BasicNameValuePair("HasDevice", "true"));
						else{
							Log.d("dev","has device:"+globalVariable.IsHasDevice[i]);
							paramsTPMS.add(new BasicNameValuePair("HasDevice", "false"));
						}
						Log.d("dev","user id:"+globalVariable.DeviceSendEmpID);
						// emp_ID is the employee confirmed by runGetName or runGetName1; menu 4
						// starts this thread only when it is non-empty.
						paramsTPMS.add(new BasicNameValuePair("emp_ID", String.valueOf(globalVariable.DeviceSendEmpID)));
						// Saved before the request, so a UUID generated above is persisted even if
						// the send then fails or stops on SendErr.
						globalVariable.clsConfig.cfgEMMC.SaveConfigEMMC();
						Log.d("dev","params:"+paramsTPMS);
						// Retry until the server answers; on the very first send a missing network is reported instead
						while (strXMLTPMS==null){
							// A null return is handled as no network; any non-null string ends the
							// loop after at most one ReturnCode check.
							strXMLTPMS = globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceMapping", paramsTPMS);	
							 
							 if (strXMLTPMS==null){
								 // Only sensor 0 of the first device may give up on a null reply.
								 // For iSend 1 with sensors 1 to 5, and for every later device, a
								 // null reply is retried after a 10 s wait.
								 if (j==0){
									 if (iSend==1){
										// "NoNet" is only a marker that ends the while loop. It is
										// never parsed, because the parse branch is the else of
										// the null test that has just been taken.
										strXMLTPMS="NoNet";
										SendErr=true;
										// HideHint then SendErr: the hint goes away, the network
										// error banner shows, and runErrTimer enables the menus
										// again 3 s later.
										SendMsg("HideHint","ok");
										SendMsg("SendErr","ok");
									 }
									 else{
										 // Yields, then waits 10 s before the next attempt. There
										 // is no retry cap, so the thread keeps trying until a
										 // reply arrives.
										 Thread.yield();
	       								 globalVariable.SleepMain(10000);
									 }
								 }
								 else{
									 // Same 10 s wait for sensors 1 to 5, including those of the
									 // first device.
									 Thread.yield();
   									 globalVariable.SleepMain(10000);
								 }
							 }
							 else{
								 // When the TPMS row is the first device, iSend stays 1 for all
								 // six sensors, so each sensor's reply is checked here, not only
								 // the first.
								 if (iSend==1){
									// The first Result element of the reply document is read; its
									// ReturnCode attribute must be "1".
									final Document docXML =globalVariable.GetXML(strXMLTPMS).getOwnerDocument();
									final Element Result = (Element)docXML.getElementsByTagName("Result").item(0);
									String ResultCode = Result.getAttribute("ReturnCode");
									// Any other code, including an empty attribute when ReturnCode
									// is absent, marks the run failed and shows the UnlockErr
									// banner. The retry loop ends anyway, because strXMLTPMS is
									// now non-null.
									if (!ResultCode.equals("1")){
										SendErr=true;
										SendMsg("HideHint","ok");
										SendMsg("UnlockErr","ok");
									}
								 }
							 }
						}
						// Stops the remaining sensors; the return below then stops the remaining
						// devices.
						if (SendErr)
							break;
					}
					
				}
				else
				{
					// Spinner and brand lookup work the same as in the TPMS branch.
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
					// Slots 9 to 12 have no spinner, and a spinner with no brand list has no selection: no brand.
					String strBrand = (i > 7 || mySpinner.getSelectedItem() == null) ? "" : mySpinner.getSelectedItem().toString();
					// DVR, FCWS and OBDII rows copy their tick into OpenDVR, OpenFCWS and OpenOBD;
					// other types set no such flag in this branch.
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
					// Device_ID by type: MDT sends strIMEI, Broadcast sends strBE168IMEI when it
					// is set, and every other type sends brand + "_" + type. For example, a DVR
					// row with brand "X" sends "X_DVR", while a DVR row in slot 9 has no brand and
					// sends "_DVR".
					if (globalVariable.strDeviceItem[i].equals("MDT")){
						params.add(new BasicNameValuePair("Device_ID", globalVariable.strIMEI));
					}
					else if (globalVariable.strDeviceItem[i].equals("Broadcast")){
						// With strBE168IMEI empty, Broadcast falls back to the brand-and-type ID
						// the way the other types do.
						if (globalVariable.strBE168IMEI.equals(""))
							params.add(new BasicNameValuePair("Device_ID", strBrand+"_"+globalVariable.strDeviceItem[i]));
						else
							params.add(new BasicNameValuePair("Device_ID", globalVariable.strBE168IMEI));
					}
					else{
						// Also used for DVR, FCWS, OBDII, DCR and any other name, so two rows of
						// one type with the same brand send the same Device_ID.
						params.add(new BasicNameValuePair("Device_ID", strBrand+"_"+globalVariable.strDeviceItem[i]));
					}
					// Same bus_no rule as the TPMS branch: LRMBusNo when set, else the stored
					// strBusNo.
					if (globalVariable.LRMBusNo.equals(""))
						params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
					else
						params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
					// brand is "" for rows 9 to 12 and for spinners with no brand list.
					params.add(new BasicNameValuePair("brand", strBrand));
					params.add(new BasicNameValuePair("type", globalVariable.strDeviceItem[i]));
					// HasDevice mirrors the row's tick; unticked rows are still sent, carrying
					// "false".
					if (globalVariable.IsHasDevice[i]==true)
						params.add(new BasicNameValuePair("HasDevice", "true"));
					else
						params.add(new BasicNameValuePair("HasDevice", "false"));
					// normal comes from strDeviceResult, which only the ShowResult branch writes,
					// and only for ticked rows. An unticked or never-checked row sends whatever
					// that entry already held: "true" only when it is exactly "1".
					if (globalVariable.strDeviceResult[i].equals("1"))
						params.add(new BasicNameValuePair("normal", "true"));
					else
						params.add(new BasicNameValuePair("normal", "false"));
					Log.d("dev","user id:"+globalVariable.DeviceSendEmpID);
					// Same employee as in the TPMS branch, confirmed before menu 4 could start
					// this thread.
					params.add(new BasicNameValuePair("emp_ID", String.valueOf(globalVariable.DeviceSendEmpID)));
					Log.d("dev","params:"+params);
					// Retry until the server answers; on the very first send a missing network is reported instead
					while (strXML==null){
						// Same reply handling as the TPMS branch without the sensor test: for the
						// first device a null reply ends the run with SendErr; for later devices
						// it is retried every 10 s.
						strXML = globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceMapping", params);	
						 
						 if (strXML==null){
							 // iSend 1 means this is the first device of the run, the only one
							 // allowed to give up on a null reply.
							 if (iSend==1){
								strXML="NoNet";
								SendErr=true;
								SendMsg("HideHint","ok");
								SendMsg("SendErr","ok");
							 }
							 else{
								 // Later devices wait 10 s and try again with the same params
								 // list, without limit.
								 Thread.yield();
	       						 globalVariable.SleepMain(10000);
							 }
						 }
						 else{
							 // Only the first device's ReturnCode is read. A failing code there
							 // stops the run, while later devices are accepted as soon as any
							 // reply arrives.
							 if (iSend==1){
								final Document docXML =globalVariable.GetXML(strXML).getOwnerDocument();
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
				// Checked after each device. Returning here skips the screen change below and
				// leaves the user on this screen with the error banner.
				if (SendErr){
					return;
				}
			}
			// Reached only when every device was sent.
			Intent intent = new Intent();
			intent.setClass(CheckDeviceActivity.this, Config1Activity.class);
			// finish() comes before startActivity(), the same order as in the menu 3 and menu 5
			// handlers, so this screen is closed rather than left underneath the next one.
			finish();
			startActivity(intent);
		}
		
	};
	/**
	 * Set by the send thread when the first device fails. It is read after each sensor and each
	 * device to stop the run, and reset by the menu 4 click before a new run.
	 */
	private boolean SendErr=false;
	/**
	 * Written by runCheck and by the TPMS test in ShowResult, which uses it as scratch space for
	 * its all-six-sensors check.
	 */
	private boolean TPMSResult=false;
	/**
	 * Devices attempted in the current send run, compared with 1 to tell the first device from
	 * later ones.
	 */
	private int iSend=0;
	/**
	 * Application object, cast in onCreate. It holds the device lists, status flags, config and
	 * web-service helpers that this screen shares with the rest of the app.
	 */
	private GlobalVariable globalVariable;

	/*
	 * Two background lookups that fetch an employee's name from a web service and report the
	 * outcome through SendMsg.
	 */
	/*--- Check Name Thread ---*/
	private Runnable runGetName = new Runnable() {
		// Runs on a thread started by the CheckEmp1 branch, which ChkEmpID posts after each scan.
		// The ID sent is empID as it stands when the request list is built.
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("emp_ID", empID));
			// The request carries one pair, emp_ID. A null return is handled as a network failure
			// and gives NameError.
			String strXML = globalVariable.GetNewTCWebService("MDT_USER.asmx/GetUserName", params);
			if (strXML != null) {
				// Only the first Result element and its first Item child are read; any later ones
				// are ignored.
				NodeList nodesVoucher = globalVariable.GetXML(strXML).getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				String ReturnCode = eVoucher.getAttribute("ReturnCode");
				// Any ReturnCode other than "1" sends NameNull; a null response
				// sends NameError.
				if (ReturnCode.equals("1")) { // 比對user工號成功
					NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
					Element RunsVoucher = (Element) nodesRuns.item(0);
					String UserName = RunsVoucher.getAttribute("USER_NAME");
					// A found record with an empty USER_NAME counts as no such employee.
					if (UserName.equals("")) {
						SendMsg("NameNull", "ok");
					} else {
						// empName and DeviceSendEmpID are set before ShowButton is posted, so the
						// handler shows the new values in the header.
						empName = UserName;
						// 工號	
						globalVariable.DeviceSendEmpID = empID;
						// ShowButton enables the menus again, including menu 4, which can then
						// start a send for this employee.
						SendMsg("ShowButton", "ok");
						SendMsg("ShowMsg", "確認   員工成功...");
					}
				} else {
					// ReturnCode other than "1" shows the not-found banner; DeviceSendEmpID keeps
					// any earlier confirmed ID.
					SendMsg("NameNull", "ok");
				}
			} else {
				SendMsg("NameError", "ok");
			}
		}
	};
	/*--- Check Name Thread ---*/
	private Runnable runGetName1 = new Runnable() {
		// Same flow as runGetName, but for the typed ID in empID1; only the CheckEmp branch starts
		// it.
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("emp_ID", empID1));
			String strXML = globalVariable
					.GetNewTCWebService("MDT_USER.asmx/GetUserName", params);
			if (strXML != null) {
				NodeList nodesVoucher = globalVariable.GetXML(strXML)
						.getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				String ReturnCode = eVoucher.getAttribute("ReturnCode");
				// As in runGetName, a ReturnCode other than "1" gives NameNull, and a null reply
				// gives NameError.
				if (ReturnCode.equals("1")) { // 比對user工號成功
					NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
					Element RunsVoucher = (Element) nodesRuns.item(0);
					String UserName = RunsVoucher.getAttribute("USER_NAME");
					if (UserName.equals("")) {
						SendMsg("NameNull", "ok");
					} else {
						empName = UserName;
						// 工號
						globalVariable.DeviceSendEmpID = empID1;
						SendMsg("ShowButton", "ok");
						SendMsg("ShowMsg", "確認   員工成功...");
					}
				} else {
					SendMsg("NameNull", "ok");
				}
			} else {
				SendMsg("NameError", "ok");
			}
		}
	};

	/*
	 * Device check screen. It fills up to twelve device rows from the lists in globalVariable and
	 * turns the status flags there into OK or FAIL labels. It also shows the employee lookup, bus
	 * number and error banners. Every view change goes through handleMessageSub, keyed by the "Msg"
	 * string in the message bundle, so the worker threads started here never touch views themselves.
	 */
	//--------------------------------------------------//
	// Handle
	private Handler handleMessageSub = new Handler() {
		// Runs on the UI thread, because the Handler was built with the no-argument constructor
		// while the activity was being constructed on the main thread, so every branch may touch
		// views directly.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Bundle
			String strMsg = msg.getData().getString("Msg");
			// Value is read only by the Timer and ShowMsg branches; other senders pass "ok", which
			// is ignored.
			String strValue = msg.getData().getString("Value");
			// Timer 
			if(strMsg == "Timer") {
				// The value test means a Timer message with any other value has no effect;
				// runTimer only sends "1000".
				if (strValue == "1000") {			// LED
					// For example, isConnecting 5 shows the connecting icon, and 6 shows
					// no_connecting.
					if(globalVariable.isConnecting <= 5) {
						((ImageView) findViewById(R.id.CD_imgConnect)).setImageResource(
								R.drawable.connecting);
					} else {
						((ImageView) findViewById(R.id.CD_imgConnect)).setImageResource(
								R.drawable.no_connecting);
					}
				}
			} else if(strMsg == "ShowHint") {
				((ImageView) findViewById(R.id.CD_imgMenu_1)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_2)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_3)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_5)).setEnabled(false);
				// 提示視窗
				((TextView) findViewById(R.id.CD_txtHint)).setVisibility(
						TextView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgHint)).setVisibility(
						ImageView.VISIBLE);
			} else if(strMsg == "HideHint") {
				// 隱藏提示視窗
				((TextView) findViewById(R.id.CD_txtHint)).setVisibility(
						TextView.INVISIBLE);
				((ImageView) findViewById(R.id.CD_imgHint)).setVisibility(
						ImageView.INVISIBLE);
			} else if(strMsg == "HideButton") {
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(false);
			} else if(strMsg == "ShowButton") {
				((TextView) findViewById(R.id.CD_txtMenu_4)).setVisibility(
						TextView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setImageResource(
						R.drawable.menu_buttom_b);
				((ImageView) findViewById(R.id.CD_imgMenu_1)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_2)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_3)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_5)).setEnabled(true);	
				// 確認員工標頭
				((TextView) findViewById(R.id.CD_txtUserID)).setText(
						globalVariable.DeviceSendEmpID);
				((TextView) findViewById(R.id.CD_txtUserName)).setText(
						empName);
			} else if(strMsg == "Unlock") {
				// Message
				((ImageView) findViewById(R.id.SCUnlock_imgMsg)).setVisibility(
						ImageView.VISIBLE);
				((TextView) findViewById(R.id.SCUnlock_txtMsg)).setVisibility(
						TextView.VISIBLE);
				((Button) findViewById(R.id.SCUnlock_btnMsgYes)).setVisibility(
						Button.VISIBLE);
				((Button) findViewById(R.id.SCUnlock_btnMsgNo)).setVisibility(
						Button.VISIBLE);
				((ImageView) findViewById(R.id.SCUnlock_imgMenu_2)).setEnabled(false);
				((ImageView) findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(false);
			} else if(strMsg == "TimerErr") {
				// Local Status
				((TextView) findViewById(R.id.CD_txtError)).setVisibility(
						TextView.INVISIBLE);
				((ImageView) findViewById(R.id.CD_imgError)).setVisibility(
						ImageView.INVISIBLE);
				((ImageView) findViewById(R.id.CD_imgMenu_1)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_2)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_3)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_5)).setEnabled(true);
			} else if(strMsg == "UnlockErr") {
				// 建立訊息
				String str = String.format("此員工無法更新設備,請確認.");
				((TextView) findViewById(R.id.CD_txtError)).setText(str);
				((TextView) findViewById(R.id.CD_txtError)).setVisibility(
						TextView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgError)).setVisibility(
						ImageView.VISIBLE);
				// 設定狀態列
				SendMsg("ShowMsg","更新設備   失敗...");
				// UnlockErr does not disable the menus itself: ShowHint already did when the send
				// started, and TimerErr enables them again 3 s later.
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if(strMsg == "SendErr") {
				// 建立訊息
				String str = String.format("網路不穩,更新失敗,請重新操作.");
				((TextView) findViewById(R.id.CD_txtError)).setText(str);
				((TextView) findViewById(R.id.CD_txtError)).setVisibility(
						TextView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgError)).setVisibility(
						ImageView.VISIBLE);
				// 設定狀態列
				SendMsg("ShowMsg","更新設備   失敗...");
				// SendErr follows the same path: the menus stay disabled from ShowHint until
				// runErrTimer's TimerErr.
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if(strMsg == "Error") {
				// 建立訊息
				String str = String.format("網路不穩,解鎖失敗,請重新操作.");
				((TextView) findViewById(R.id.CD_txtError)).setText(str);
				((TextView) findViewById(R.id.CD_txtError)).setVisibility(
						TextView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgError)).setVisibility(
						ImageView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgMenu_1)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_2)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_3)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_5)).setEnabled(false);
				// 設定狀態列
				SendMsg("ShowMsg","解鎖   失敗...");
				// Error disables the menus itself before starting runErrTimer, so they stay off
				// for the 3 s the banner shows.
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if(strMsg == "TPMSError") {
				// 建立訊息
				String str = String.format("請確認BZCOM是否正常運作...");
				((TextView) findViewById(R.id.CD_txtError)).setText(str);
				((TextView) findViewById(R.id.CD_txtError)).setVisibility(
						TextView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgError)).setVisibility(
						ImageView.VISIBLE);
				// TPMSError leaves the menus enabled, since the menu 3 click disabled nothing;
				// TimerErr still arrives and simply enables them again.
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if(strMsg == "GetName") {
				// 抓取車號
				((TextView) findViewById(R.id.CD_txtBusNo)).setText(
						globalVariable.clsConfig.cfgEMMC.strBusNo);
				globalVariable.isBusNoDriverUpdate = true;
			} else if(strMsg == "NameError") {
				// 建立訊息
				String str = String.format("網路不穩,請重新操作.");
				((TextView) findViewById(R.id.CD_txtError)).setText(str);
				((TextView) findViewById(R.id.CD_txtError)).setVisibility(
						TextView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgError)).setVisibility(
						ImageView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgMenu_1)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_2)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_3)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_5)).setEnabled(false);
				// 設定狀態列
				SendMsg("ShowMsg","確認   員工失敗...");
				// A null lookup reply lands here. The ID field keeps its text, so menu 2 can be
				// pressed again once the menus return.
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if(strMsg == "NotCheck") {
				// 建立訊息
				String str = String.format("請勾選要檢查的設備.");
				((TextView) findViewById(R.id.CD_txtError)).setText(str);
				((TextView) findViewById(R.id.CD_txtError)).setVisibility(
						TextView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgError)).setVisibility(
						ImageView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgMenu_1)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_2)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_3)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_5)).setEnabled(false);
				// 設定狀態列
				SendMsg("ShowMsg","檢查   設備失敗...");
				// NotCheck comes from menu 1 when no row is ticked. That click already disabled
				// the menus, and they return with TimerErr.
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if(strMsg == "NameNull") {
				// 建立訊息
				String str = String.format("查無此員工,請重新操作.");
				((TextView) findViewById(R.id.CD_txtError)).setText(str);
				((TextView) findViewById(R.id.CD_txtError)).setVisibility(
						TextView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgError)).setVisibility(
						ImageView.VISIBLE);
				((ImageView) findViewById(R.id.CD_imgMenu_1)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_2)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_3)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_5)).setEnabled(false);
				// 設定狀態列
				SendMsg("ShowMsg","確認   員工失敗...");
				// NameNull covers both a ReturnCode other than "1" and an empty USER_NAME, from
				// either lookup.
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if(strMsg == "ShowMsg") {
				// 狀態列訊息
				((TextView) findViewById(R.id.CD_txtMsg2)).setText(strValue);
			} else if(strMsg == "CheckEmp") {
				// 停用按鈕
				((ImageView) findViewById(R.id.CD_imgMenu_1)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_2)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_3)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_5)).setEnabled(false);
				// 員工ID
				empID1 = ((EditText) findViewById(R.id.CD_edEmpID)).getText().toString();
				// 狀態列
				SendMsg("ShowMsg","正在   確認員工中...");
				// empID1 was read above on the UI thread before the thread starts, so runGetName1
				// sends exactly the text shown when menu 2 was pressed.
				Thread mThread = new Thread(runGetName1);
				mThread.start();
			} else if(strMsg == "CheckEmp1") {
				// 停用按鈕
				((ImageView) findViewById(R.id.CD_imgMenu_1)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_2)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_3)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(false);
				((ImageView) findViewById(R.id.CD_imgMenu_5)).setEnabled(false);
				// 狀態列
				SendMsg("ShowMsg","正在   確認員工中...");
				// Uses empID, already set by ChkEmpID on the barcode thread before it posted
				// CheckEmp1.
				Thread mThread = new Thread(runGetName);
				mThread.start();	
			} else if(strMsg == "ShowResult") {
				// 狀態列
				SendMsg("ShowMsg","檢查   設備完畢...");
				// 顯示結果
				for(int i=0;i<globalVariable.DeviceNum;i++) {		// 設定設備
					// Only ticked rows are judged. An unticked row keeps its old strDeviceResult,
					// and its label, hidden by the menu 1 click, stays hidden.
					if(globalVariable.IsHasDevice[i]) {
						// 1
						if(i==0) {
							// Row index i maps to label CD_Result(i + 1); each row block below
							// repeats this one with the next label. MDT rows are always marked OK
							// without any status flag being read.
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result1)).setText("OK");
								((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
							}
							// DVR rows are also always marked OK here; the send then reports them
							// as normal.
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result1)).setText("OK");
								((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
							}
							// FCWS follows isFCWSOn, Broadcast follows isBE168On, OBDII follows
							// isHaveOBD and DCR follows isJasslinOn. A true flag gives "1" and a
							// green OK; false gives "0" and a red FAIL.
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result1)).setText("OK");
									((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result1)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result1)).setText("OK");
									((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result1)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result1)).setText("OK");
									((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result1)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
								}
							}
							// TPMS is OK only when all six isTPMSOn entries are true. For example,
							// entries true, true, false stop the loop at j = 2 with TPMSResult
							// false, so the row shows FAIL.
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result1)).setText("OK");
									((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result1)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
								}
							}
							// A device name matching none of the seven names tested here gets no
							// verdict: strDeviceResult and the label text stay as they were.
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result1)).setText("OK");
									((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result1)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result1)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result1)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 2
						if(i==1) {
							// Row 2, index 1, writes CD_Result2 and strDeviceResult[1]; the send
							// thread later reads strDeviceResult[1] as this row's normal value.
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result2)).setText("OK");
								((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result2)).setText("OK");
								((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
							}
							// Same flag rule as row 1: with isFCWSOn false this row gets "0" and a
							// red FAIL.
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result2)).setText("OK");
									((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result2)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result2)).setText("OK");
									((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result2)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result2)).setText("OK");
									((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result2)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
								}
							}
							// With all six isTPMSOn entries true, the loop runs to j = 5 with
							// TPMSResult true and the label turns green OK.
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result2)).setText("OK");
									((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result2)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result2)).setText("OK");
									((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result2)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result2)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result2)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 3	
						if(i==2) {
							// Row 3, index 2, writes CD_Result3 and strDeviceResult[2].
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result3)).setText("OK");
								((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result3)).setText("OK");
								((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result3)).setText("OK");
									((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result3)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
								}
							}
							// With isBE168On true this row gets "1"; the send then reports normal
							// "true" for it.
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result3)).setText("OK");
									((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result3)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result3)).setText("OK");
									((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result3)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
								}
							}
							// TPMSResult is a field rather than a local, so this outcome also
							// overwrites the value runCheck set before posting ShowResult.
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result3)).setText("OK");
									((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result3)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result3)).setText("OK");
									((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result3)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result3)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result3)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 4
						if(i==3) {
							// Row 4, index 3, writes CD_Result4 and strDeviceResult[3].
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result4)).setText("OK");
								((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result4)).setText("OK");
								((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result4)).setText("OK");
									((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result4)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result4)).setText("OK");
									((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result4)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
								}
							}
							// With isHaveOBD false the row shows a red FAIL and its
							// strDeviceResult becomes "0", so the send reports normal "false".
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result4)).setText("OK");
									((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result4)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result4)).setText("OK");
									((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result4)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result4)).setText("OK");
									((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result4)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result4)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result4)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 5	
						if(i==4) {
							// Row 5, index 4, writes CD_Result5 and strDeviceResult[4].
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result5)).setText("OK");
								((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result5)).setText("OK");
								((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result5)).setText("OK");
									((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result5)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result5)).setText("OK");
									((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result5)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result5)).setText("OK");
									((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result5)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result5)).setText("OK");
									((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result5)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
								}
							}
							// With isJasslinOn true the row gets "1" and a green OK.
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result5)).setText("OK");
									((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result5)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result5)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result5)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 6
						if(i==5) {
							// Row 6, index 5, writes CD_Result6 and strDeviceResult[5].
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result6)).setText("OK");
								((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result6)).setText("OK");
								((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result6)).setText("OK");
									((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result6)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result6)).setText("OK");
									((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result6)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result6)).setText("OK");
									((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result6)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result6)).setText("OK");
									((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result6)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result6)).setText("OK");
									((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result6)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result6)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result6)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 7	
						if(i==6) {
							// Row 7, index 6, writes CD_Result7 and strDeviceResult[6].
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result7)).setText("OK");
								((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result7)).setText("OK");
								((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result7)).setText("OK");
									((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result7)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result7)).setText("OK");
									((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result7)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result7)).setText("OK");
									((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result7)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result7)).setText("OK");
									((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result7)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result7)).setText("OK");
									((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result7)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result7)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result7)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 8	
						if(i==7) {
							// Row 8, index 7, is the last row with a brand spinner, and writes
							// CD_Result8.
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result8)).setText("OK");
								((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result8)).setText("OK");
								((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result8)).setText("OK");
									((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result8)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result8)).setText("OK");
									((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result8)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result8)).setText("OK");
									((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result8)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result8)).setText("OK");
									((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result8)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result8)).setText("OK");
									((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result8)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result8)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result8)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 9	
						if(i==8) {
							// Rows 9 to 12 are judged like the others but have no brand spinner,
							// so their sends carry an empty brand. Row 9, index 8, writes
							// CD_Result9.
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result9)).setText("OK");
								((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result9)).setText("OK");
								((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result9)).setText("OK");
									((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result9)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result9)).setText("OK");
									((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result9)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result9)).setText("OK");
									((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result9)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result9)).setText("OK");
									((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result9)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result9)).setText("OK");
									((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result9)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result9)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result9)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 10	
						if(i==9) {
							// Row 10, index 9, writes CD_Result10 and strDeviceResult[9].
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result10)).setText("OK");
								((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result10)).setText("OK");
								((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result10)).setText("OK");
									((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result10)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result10)).setText("OK");
									((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result10)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result10)).setText("OK");
									((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result10)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result10)).setText("OK");
									((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result10)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result10)).setText("OK");
									((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result10)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result10)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result10)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 11	
						if(i==10) {
							// Row 11, index 10, writes CD_Result11 and strDeviceResult[10].
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result11)).setText("OK");
								((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result11)).setText("OK");
								((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result11)).setText("OK");
									((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result11)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result11)).setText("OK");
									((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result11)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result11)).setText("OK");
									((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result11)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result11)).setText("OK");
									((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result11)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result11)).setText("OK");
									((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result11)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result11)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result11)).setVisibility(TextView.VISIBLE);
								}
							}
						}
						// 12	
						if(i==11) {
							// Row 12, index 11, is the last row; a device at index 12 or above
							// gets no verdict and no label.
							if(globalVariable.strDeviceItem[i].equals("MDT")) {	// MDT
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result12)).setText("OK");
								((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("DVR")) {	// DVR
								// 設定每個狀態
								globalVariable.strDeviceResult[i] = "1";
								// 顯示狀態
								((TextView)findViewById(R.id.CD_Result12)).setText("OK");
								((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.GREEN);
								((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
							}
							if(globalVariable.strDeviceItem[i].equals("FCWS")) {	// FCWS
								// 設定每個狀態
								if(globalVariable.isFCWSOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result12)).setText("OK");
									((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result12)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("Broadcast")) {	// Broadcast
								// 設定每個狀態
								if(globalVariable.isBE168On) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result12)).setText("OK");
									((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result12)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("OBDII")) {	// OBDII
								// 設定每個狀態
								if(globalVariable.isHaveOBD) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result12)).setText("OK");
									((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result12)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("TPMS")) {	// TPMS
								// 設定每個狀態
								for(int j=0;j<6;j++) {
									if(globalVariable.isTPMSOn[j]) {
										TPMSResult = true;
									} else {
										TPMSResult = false;
										break;
									}
								}
								if(TPMSResult) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result12)).setText("OK");
									((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result12)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
								}
							}
							if(globalVariable.strDeviceItem[i].equals("DCR")) {	// DCR
								// 設定每個狀態
								if(globalVariable.isJasslinOn) {
									globalVariable.strDeviceResult[i] = "1";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result12)).setText("OK");
									((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.GREEN);
									((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
								} else {
									globalVariable.strDeviceResult[i] = "0";
									// 顯示狀態
									((TextView)findViewById(R.id.CD_Result12)).setText("FAIL");
									((TextView)findViewById(R.id.CD_Result12)).setTextColor(Color.RED);
									((TextView)findViewById(R.id.CD_Result12)).setVisibility(TextView.VISIBLE);
								}
							}
						}
					}
				}
				// 設定檢查完畢
				((ImageView) findViewById(R.id.CD_imgMenu_1)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_2)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_3)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_4)).setEnabled(true);
				((ImageView) findViewById(R.id.CD_imgMenu_5)).setEnabled(true);				
			} else if(strMsg == "SetItem") {	
				// 設定設備
				iDevice = 0;
				// One pass per configured device. A DeviceNum above 12 leaves the extra devices
				// without a row, since only slots 1 to 12 are handled.
				for(int i=0;i<globalVariable.DeviceNum;i++) {		// 設定設備
					// Incremented before the tests, so device 0 fills slot 1.
					iDevice++; 
					// Slot 1: the _1_1 box is always shown, and the tick box shows a tick when the
					// device is marked fitted, otherwise keeping whatever image it already has.
					if(iDevice == 1) {
						// Box Yes/No 1
						((ImageView) findViewById(R.id.CD_boxYes_1_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_1)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_1)).setImageResource(
										R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_1)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名 1
						((TextView) findViewById(R.id.CD_Item1)).setText(
								globalVariable.strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item1)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result1)).setVisibility(
								TextView.VISIBLE);
						// 設定品牌
						if(globalVariable.DeviceHaveBrand1) {
							((Spinner) findViewById(R.id.CD_Spinner1)).setAdapter(adDevice1);
							((Spinner) findViewById(R.id.CD_Spinner1)).setVisibility(
									Spinner.VISIBLE);
						}
					}
					// Slot 2 repeats slot 1 with the _2 views and adDevice2; its spinner appears
					// only when DeviceHaveBrand2 is set.
					if(iDevice == 2) {
						// Box Yes/No 2
						((ImageView) findViewById(R.id.CD_boxYes_2_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_2)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_2)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_2)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名2
						((TextView) findViewById(R.id.CD_Item2)).setText(
								globalVariable.strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item2)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result2)).setVisibility(
								TextView.VISIBLE);
						// 設定品牌
						if(globalVariable.DeviceHaveBrand2) {
							((Spinner) findViewById(R.id.CD_Spinner2)).setAdapter(adDevice2);
							((Spinner) findViewById(R.id.CD_Spinner2)).setVisibility(
									Spinner.VISIBLE);
						}
					}
					// Slot 3 uses the _3 views and adDevice3.
					if(iDevice == 3) {
						// Box Yes/No 3
						((ImageView) findViewById(R.id.CD_boxYes_3_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_3)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_3)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_3)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名3
						((TextView) findViewById(R.id.CD_Item3)).setText(
								globalVariable.strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item3)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result3)).setVisibility(
								TextView.VISIBLE);
						// 設定品牌
						if(globalVariable.DeviceHaveBrand3) {
							((Spinner) findViewById(R.id.CD_Spinner3)).setAdapter(adDevice3);
							((Spinner) findViewById(R.id.CD_Spinner3)).setVisibility(
									Spinner.VISIBLE);
						}
					}
					// Slot 4 uses the _4 views and adDevice4.
					if(iDevice == 4) {
						// Box Yes/No 4
						((ImageView) findViewById(R.id.CD_boxYes_4_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_4)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_4)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_4)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名4
						((TextView) findViewById(R.id.CD_Item4)).setText(
								globalVariable.strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item4)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result4)).setVisibility(
								TextView.VISIBLE);
						// 設定品牌
						if(globalVariable.DeviceHaveBrand4) {
							((Spinner) findViewById(R.id.CD_Spinner4)).setAdapter(adDevice4);
							((Spinner) findViewById(R.id.CD_Spinner4)).setVisibility(
									Spinner.VISIBLE);
						}
					}
					// Slot 5 uses the _5 views and adDevice5.
					if(iDevice == 5) {
						// Box Yes/No 5
						((ImageView) findViewById(R.id.CD_boxYes_5_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_5)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_5)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_5)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名5
						((TextView) findViewById(R.id.CD_Item5)).setText(
								globalVariable.strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item5)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result5)).setVisibility(
								TextView.VISIBLE);
						// 設定品牌
						if(globalVariable.DeviceHaveBrand5) {
							((Spinner) findViewById(R.id.CD_Spinner5)).setAdapter(adDevice5);
							((Spinner) findViewById(R.id.CD_Spinner5)).setVisibility(
									Spinner.VISIBLE);
						}
					}
					// Slot 6 uses the _6 views and adDevice6.
					if(iDevice == 6) {
						// Box Yes/No 6
						((ImageView) findViewById(R.id.CD_boxYes_6_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_6)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_6)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_6)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名6
						((TextView) findViewById(R.id.CD_Item6)).setText(
								globalVariable.strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item6)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result6)).setVisibility(
								TextView.VISIBLE);
						// 設定品牌
						if(globalVariable.DeviceHaveBrand6) {
							((Spinner) findViewById(R.id.CD_Spinner6)).setAdapter(adDevice6);
							((Spinner) findViewById(R.id.CD_Spinner6)).setVisibility(
									Spinner.VISIBLE);
						}
					}
					// Slot 7 uses the _7 views and adDevice7.
					if(iDevice == 7) {
						// Box Yes/No 7
						((ImageView) findViewById(R.id.CD_boxYes_7_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_7)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_7)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_7)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名7
						((TextView) findViewById(R.id.CD_Item7)).setText(
								globalVariable.strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item7)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result7)).setVisibility(
								TextView.VISIBLE);
						// 設定品牌
						if(globalVariable.DeviceHaveBrand7) {
							((Spinner) findViewById(R.id.CD_Spinner7)).setAdapter(adDevice7);
							((Spinner) findViewById(R.id.CD_Spinner7)).setVisibility(
									Spinner.VISIBLE);
						}
					}
					// Slot 8 uses the _8 views and adDevice8, the last slot with a spinner.
					if(iDevice == 8) {
						// Box Yes/No 8
						((ImageView) findViewById(R.id.CD_boxYes_8_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_8)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_8)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_8)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名8
						((TextView) findViewById(R.id.CD_Item8)).setText(
								globalVariable.strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item8)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result8)).setVisibility(
								TextView.VISIBLE);
						// 設定品牌
						if(globalVariable.DeviceHaveBrand8) {
							((Spinner) findViewById(R.id.CD_Spinner8)).setAdapter(adDevice8);
							((Spinner) findViewById(R.id.CD_Spinner8)).setVisibility(
									Spinner.VISIBLE);
						}
					}
					// Slots 9 to 12 get no spinner at all, which matches the send thread forcing
					// an empty brand for indexes above 7.
					if(iDevice == 9) {
						// Box Yes/No 9
						((ImageView) findViewById(R.id.CD_boxYes_9_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_9)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_9)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_9)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名9
						((TextView) findViewById(R.id.CD_Item9)).setText(globalVariable.
								strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item9)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result9)).setVisibility(
								TextView.VISIBLE);
					}
					if(iDevice == 10) {
						// Box Yes/No 10
						((ImageView) findViewById(R.id.CD_boxYes_10_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_10)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_10)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_10)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名10
						((TextView) findViewById(R.id.CD_Item10)).setText(globalVariable.
								strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item10)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result10)).setVisibility(
								TextView.VISIBLE);
					}
					if(iDevice == 11) {
						// Box Yes/No 11
						((ImageView) findViewById(R.id.CD_boxYes_11_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_11)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_11)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_11)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名11
						((TextView) findViewById(R.id.CD_Item11)).setText(globalVariable.
								strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item11)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result11)).setVisibility(
								TextView.VISIBLE);
					}
					if(iDevice == 12) {
						// Box Yes/No 12
						((ImageView) findViewById(R.id.CD_boxYes_12_1)).setVisibility(
								ImageView.VISIBLE);
						if(globalVariable.IsHasDevice[i]) {
							((ImageView) findViewById(R.id.CD_boxYes_12)).setVisibility(
									ImageView.VISIBLE);
							((ImageView) findViewById(R.id.CD_boxYes_12)).setImageResource(
									R.drawable.task_security_tick);
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_12)).setVisibility(
									ImageView.VISIBLE);
						}
						// 設備名12
						((TextView) findViewById(R.id.CD_Item12)).setText(globalVariable.
								strDeviceItem[i]);
						((TextView) findViewById(R.id.CD_Item12)).setVisibility(
								TextView.VISIBLE);
						((TextView) findViewById(R.id.CD_Result12)).setVisibility(
								TextView.VISIBLE);
					}
				}
			}
		}
	};

	/*
	 * Full-screen device-check screen. Hardware keys are swallowed, so the user leaves only through
	 * the menu buttons, which finish this activity before starting the next one.
	 */
	// Swallow every key so the user cannot leave this screen with hardware keys
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * Builds the brand adapters and the click handlers once; the rows themselves are filled on
	 * every onResume through SetItem.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window flags and the no-title feature are set before setContentView; Android
		// requires requestWindowFeature to come before any content is added, or it throws.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_check_device);

		// The application object must be a GlobalVariable, or this cast throws ClassCastException.
		globalVariable = (GlobalVariable) getApplicationContext();

		// Each adapter is created only when its HaveBrand flag is set, so any code that uses one
		// must test the same flag first.
		if (globalVariable.TPMSHaveBrand) {
			adTPMS = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.TPMSBrand);
			adTPMS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.FCWSHaveBrand) {
			adFCWS = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.FCWSBrand);
			adFCWS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DVRHaveBrand) {
			adDVR = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DVRBrand);
			adDVR.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.OBDHaveBrand) {
			adOBD = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.OBDBrand);
			adOBD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.REDHaveBrand) {
			adRED = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.REDBrand);
			adRED.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.MDTHaveBrand) {
			adMDT = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.MDTBrand);
			adMDT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		// Adapters 1 to 8 feed spinners 1 to 8 and are attached in the SetItem branch.
		if (globalVariable.DeviceHaveBrand1) {
			adDevice1 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand1);
			adDevice1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand2) {
			adDevice2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand2);
			adDevice2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand3) {
			adDevice3 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand3);
			adDevice3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand4) {
			adDevice4 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand4);
			adDevice4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand5) {
			adDevice5 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand5);
			adDevice5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand6) {
			adDevice6 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand6);
			adDevice6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand7) {
			adDevice7 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand7);
			adDevice7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand8) {
			adDevice8 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand8);
			adDevice8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		// Listeners are set only after setContentView, because they look their views up by ID.
		SetBtn();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sets the connect icon at once rather than waiting up to 10 s for the first Timer
		// message.
		if (globalVariable.isConnecting <= 5) {
			((ImageView) findViewById(R.id.CD_imgConnect))
					.setImageResource(R.drawable.connecting);
		} else {
			((ImageView) findViewById(R.id.CD_imgConnect))
					.setImageResource(R.drawable.no_connecting);
		}

		((TextView) findViewById(R.id.CD_txtBusNo))
				.setText(globalVariable.clsConfig.cfgEMMC.strBusNo);

		// SetItem fills the rows, then HideButton disables menu 4. Both are queued and handled in
		// this order after onResume returns, so menu 4 starts disabled until an employee lookup
		// succeeds.
		SendMsg("SetItem", "ok");
		SendMsg("HideButton", "ok");

		// Set before the threads start, because each loop tests it first and would exit at once if
		// it were still false.
		isRunning = true;

		// A new timer thread is started on resume unless the previous one still runs; it stops
		// once isRunning is false after its current sleep.
		if (mThreadTimer == null || !mThreadTimer.isAlive()) {
			mThreadTimer = new Thread(runTimer);
			mThreadTimer.start();
		}

		// A new barcode thread is started on resume unless the previous one still runs.
		if (mThreadBarcode == null || !mThreadBarcode.isAlive()) {
			mThreadBarcode = new Thread(runBarcode);
			mThreadBarcode.start();
		}
		GlobalVariable.globalGoToTpmsFlag = 8;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the timer and barcode loops at their next check; a lookup or send thread that is
		// already running does not test isRunning and keeps going.
		isRunning = false;
	}

	/**
	 * Wires the five menu buttons and the twelve tick boxes. Menu 1 checks, menu 2 looks up the
	 * typed employee ID, menu 3 opens the TPMS settings, menu 4 sends the mapping, and menu 5 goes
	 * to Config1Activity without sending.
	 */
	private void SetBtn() {
		((ImageView) findViewById(R.id.CD_imgMenu_1))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reset first, so a previous click's true cannot carry into this one.
						isCanCheck = false;
						((ImageView) findViewById(R.id.CD_imgMenu_1))
								.setEnabled(false);
						((ImageView) findViewById(R.id.CD_imgMenu_2))
								.setEnabled(false);
						((ImageView) findViewById(R.id.CD_imgMenu_3))
								.setEnabled(false);
						((ImageView) findViewById(R.id.CD_imgMenu_4))
								.setEnabled(false);
						((ImageView) findViewById(R.id.CD_imgMenu_5))
								.setEnabled(false);

						((TextView) findViewById(R.id.CD_Result1))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result2))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result3))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result4))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result5))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result6))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result7))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result8))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result9))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result10))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result11))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result12))
								.setVisibility(View.INVISIBLE);

						// One ticked device among the first DeviceNum is enough to run the check.
						// For example, IsHasDevice false, true, false with DeviceNum 3 gives true.
						for (int i = 0; i < globalVariable.DeviceNum; i++) {
							if (globalVariable.IsHasDevice[i]) {
								isCanCheck = true;
							}
						}

						// On success the menus return with ShowResult after runCheck's 5 s wait;
						// on NotCheck they return with TimerErr after 3 s.
						if (isCanCheck) {
							SendMsg("ShowMsg", "檢查   設備中...");
							Thread mThread = new Thread(runCheck);
							mThread.start();
						} else {
							SendMsg("NotCheck", "ok");
						}
					}
				});

		((ImageView) findViewById(R.id.CD_imgMenu_2))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The typed ID is read inside the CheckEmp branch on the UI thread, not
						// here.
						SendMsg("CheckEmp", "ok");
					}
				});

		((ImageView) findViewById(R.id.CD_imgMenu_3))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The TPMS settings screen opens only when isOpenPortSuccess is true;
						// otherwise an error banner shows for 3 s.
						if (globalVariable.isOpenPortSuccess) {
							Intent intent = new Intent();
							intent.setClass(CheckDeviceActivity.this,
									TpmsSettingActivity.class);
							finish();
							startActivity(intent);
						} else {
							SendMsg("TPMSError", "ok");
						}
					}
				});

		((ImageView) findViewById(R.id.CD_imgMenu_4))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click with no confirmed employee does nothing and shows no message.
						if (!globalVariable.DeviceSendEmpID.equals("")) {
							// SendErr and iSend are reset before the thread starts, so the first
							// device of this run sees iSend 1 and an earlier failure does not stop
							// it.
							SendErr = false;
							iSend = 0;
							// ShowHint disables all menus, so no second send can start while this
							// one runs. They return only through TimerErr after an error; on
							// success the screen is left.
							SendMsg("ShowHint", "ok");
							SendMsg("ShowMsg", "更新   設備中...");
							mThread_SendDevice = new Thread(runSendDevice);
							mThread_SendDevice.start();
						}
					}
				});

		((ImageView) findViewById(R.id.CD_imgMenu_5))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaves for Config1Activity without sending; ticks changed here stay in
						// globalVariable.IsHasDevice.
						Intent intent = new Intent();
						intent.setClass(CheckDeviceActivity.this,
								Config1Activity.class);
						finish();
						startActivity(intent);
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_1))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each box toggles IsHasDevice at its own index (box k at index k - 1) and
						// swaps its image to match. The change is written straight into the shared
						// array, so it also affects the send and any other code that reads it.
						if (globalVariable.IsHasDevice[0]) {
							((ImageView) findViewById(R.id.CD_boxYes_1))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[0] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_1))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[0] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_2))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 2 toggles index 1.
						if (globalVariable.IsHasDevice[1]) {
							((ImageView) findViewById(R.id.CD_boxYes_2))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[1] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_2))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[1] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_3))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 3 toggles index 2.
						if (globalVariable.IsHasDevice[2]) {
							((ImageView) findViewById(R.id.CD_boxYes_3))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[2] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_3))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[2] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_4))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 4 toggles index 3.
						if (globalVariable.IsHasDevice[3]) {
							((ImageView) findViewById(R.id.CD_boxYes_4))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[3] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_4))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[3] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_5))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 5 toggles index 4.
						if (globalVariable.IsHasDevice[4]) {
							((ImageView) findViewById(R.id.CD_boxYes_5))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[4] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_5))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[4] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_6))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 6 toggles index 5.
						if (globalVariable.IsHasDevice[5]) {
							((ImageView) findViewById(R.id.CD_boxYes_6))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[5] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_6))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[5] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_7))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 7 toggles index 6.
						if (globalVariable.IsHasDevice[6]) {
							((ImageView) findViewById(R.id.CD_boxYes_7))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[6] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_7))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[6] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_8))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 8 toggles index 7.
						if (globalVariable.IsHasDevice[7]) {
							((ImageView) findViewById(R.id.CD_boxYes_8))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[7] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_8))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[7] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_9))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 9 toggles index 8; this row has no spinner, so it sends an empty
						// brand.
						if (globalVariable.IsHasDevice[8]) {
							((ImageView) findViewById(R.id.CD_boxYes_9))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[8] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_9))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[8] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_10))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 10 toggles index 9.
						if (globalVariable.IsHasDevice[9]) {
							((ImageView) findViewById(R.id.CD_boxYes_10))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[9] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_10))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[9] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_11))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 11 toggles index 10.
						if (globalVariable.IsHasDevice[10]) {
							((ImageView) findViewById(R.id.CD_boxYes_11))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[10] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_11))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[10] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_12))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Box 12 toggles index 11, the last index any box reaches.
						if (globalVariable.IsHasDevice[11]) {
							((ImageView) findViewById(R.id.CD_boxYes_12))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[11] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_12))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[11] = true;
						}
					}
				});
	}

	/**
	 * Runs on the barcode thread after a read of positive length.
	 */
	private void ChkEmpID() {
		int iDatalen = globalVariable.clsBarCodeScan.iDatalen;
		// The rxData bytes become a String in the platform default charset, and trim() strips
		// leading and trailing characters up to U+0020, which removes spaces, CR, LF and zero
		// padding. For example, the bytes of "E100" followed by CR LF become "E100".
		String StrID = new String(globalVariable.clsBarCodeScan.rxData).trim();
		// empID is written here on the barcode thread and read by runGetName on another thread;
		// the CheckEmp1 message posted next is what places the lookup after this write.
		empID = StrID;
		// Only posts CheckEmp1; the handler then disables the menus and starts runGetName.
		SendMsg("CheckEmp1", "ok");
		Log.d("devlog", "checkdevice");
		Log.d("devlog", "技工id:" + StrID);
	}

	// Posts a message to the UI handler with the given command and value
	private void SendMsg(String Msg, String Value) {
		// Callable from any thread. Each call builds a new Bundle and Message and puts it at the
		// back of the handler's queue, so messages sent from one thread are handled in the order
		// sent. A call made from inside the handler, such as ShowMsg from an error branch, runs
		// after the current message finishes.
		Bundle countBundle = new Bundle();
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);
		countBundle.putInt("TxtColor", 0);
		Message msg = new Message();
		msg.setData(countBundle);
		handleMessageSub.sendMessage(msg);
	}
}
