package com.pelledor.bms;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// This file is an excerpt: one part of the larger TaskOpenActivity class. It covers the
// screen setup when the task page opens, brightness control, barcode checks, hex dump
// logging, and the GPS-based station-in detection. It uses these members declared elsewhere:
//   private final BroadcastReceiver m_timeChangedReceiver
//   private Runnable runCheckStationName
//   private Runnable runCheckRouteETC
//   private Runnable runCheckStation
//   private Runnable runCheckPeopleInit
//   private Runnable runCheckPeopleFinalInit
//   private Runnable runRecordStation7
//   private Runnable runRecordETC8
//   private Runnable runStationInETC
//   private Runnable runLRMTimer
//   private Runnable runBarcode
//   private Runnable runTimer
//   private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b)
//   private void ChkConvenienceStoreDVR()
//   private void ChkEmpIDDVR()
//   private void ChkTicketDVR()
//   private void SendMsg(String Msg, String Value)
public class TaskOpenActivity extends Activity {
	
	private static final String data = "DATA";

	private static IntentFilter s_intentFilter = new IntentFilter();
	
	private GlobalVariable globalVariable;
	
	private boolean isRunning ;
	
    private SimpleDateFormat sdf1, sdf2, sdf3;
    
    private SharedPreferences settings;

    private TextView StopName, NextStopName;
    
    private float InRadius1 = 40, InRadius2 = 150;
    
    private double StationInMeter, RouteETCInMeter, MinDistance = 99999999d, RouteETCInLati, RouteETCInLong;
    
    private int StationInIndex = -1, RouteETCInIndex = -1;

    private int iDVR = 30;
    
    private Thread mThread_StationInETC , mThread_RecordStation7, mThread_RecordETC8;
    
    private String SendStationIDIn = "";
    
    private String SendStationInLat = "", SendStationInLong = "";

    private void TIME_RESET()
    {
    	// Restores the same value the field starts with.
    	iDVR = 30;
    }
    
    private MediaPlayer mp15;
	
    private int iIndex = 0;
	
    private DynamicGuiSetting dynamicGuiS;

    @Override
    public void onResume() {
        super.onResume();
        
        // All formats here are pinned to GMT+08:00, whatever the device time zone is.
        sdf3 = new SimpleDateFormat("HH");
        sdf3.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        registerReceiver(m_timeChangedReceiver, s_intentFilter);
        
        globalVariable.isVoucherClose = false;
        globalVariable.isPause = false;
  		// iOldVoucherIndex takes iMaxIndex. isTouch is only set when the current voucher is the
  		// last one.
  		globalVariable.iOldVoucherIndex = globalVariable.clsVaoucher.iMaxIndex;
  		if (globalVariable.clsVaoucher.iIndex==globalVariable.clsVaoucher.iMaxIndex-1) {
  			globalVariable.isTouch=true; 
  		}

        globalVariable.clsActivitySelect.iCurActivity = 3;
        globalVariable.DVRFrontPage = globalVariable.clsActivitySelect.iCurActivity;

        settings = getSharedPreferences("DATA", MODE_PRIVATE);
        // commit writes synchronously, so "DVR" is 3 before the threads below start. This matches
        // iCurActivity.
        settings.edit().putInt("DVR", 3).commit();

        // A count of 5 or less shows the connecting icon; anything higher shows no connection.
        if (globalVariable.isConnecting <= 5) {
            ((ImageView) this.findViewById(R.id.imgConnect_3)).setImageResource(R.drawable.connecting);
        } else {
            ((ImageView) this.findViewById(R.id.imgConnect_3)).setImageResource(R.drawable.no_connecting);
        }

        sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        iIndex =  globalVariable.clsVaoucher.iIndex;

        ((ImageView) this.findViewById(R.id.imgError_3)).setVisibility(View.INVISIBLE);
        ((TextView) this.findViewById(R.id.txtError_3)).setVisibility(View.INVISIBLE);

        String strMoney = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
        ((TextView) this.findViewById(R.id.txtMoney_3)).setText(strMoney);

        SendMsg("SetBusStatus", "Success");
        ((TextView) this.findViewById(R.id.txtTaskDate_3)).setText(globalVariable.clsVaoucher.str憑單日期);
        
        int ss = globalVariable.clsVaoucher.iIndex;

        Log.d("BMS", "往返:" + globalVariable.clsVaoucher.cbs[0].str往返);
        Log.d("BMS", "區間起站:" + globalVariable.clsVaoucher.cbs[0].str起站);

        ((TextView) this.findViewById(R.id.txtEmpID_3)).setText(globalVariable.clsVaoucher.cvo[ss].str駕駛ID);
        ((TextView) this.findViewById(R.id.txtName_3)).setText(globalVariable.clsVaoucher.cvo[ss].str駕駛姓名);
        ((TextView) this.findViewById(R.id.txtCarID_3)).setText(globalVariable.clsVaoucher.cvo[ss].str車號);

        ((TextView) this.findViewById(R.id.txtRoute_3_1)).setText(globalVariable.clsVaoucher.cbs[0].str路線編號 + GetGo(globalVariable.clsVaoucher.cbs[0].str往返));

        ((TextView) this.findViewById(R.id.txtStation_3_1)).setText(globalVariable.clsVaoucher.cbs[0].str起站);
        ((TextView) this.findViewById(R.id.txtStation_3_4)).setText(globalVariable.clsVaoucher.cbs[0].str迄站);

        Log.d("BMS", "座位:" + globalVariable.clsVaoucher.cvo[ss].str座位);

        // The seat total is fixed at 30. Free seats are 30 minus iBusPeople and can go negative.
        // The count turns red once people reach or pass 30.
        globalVariable.clsBusStatus.iBusSeat = 30;
        ((TextView) this.findViewById(R.id.txtSeatTotal_3)).setText("/ " + globalVariable.clsBusStatus.iBusSeat);

        String strSeat = String.valueOf(globalVariable.clsBusStatus.iBusSeat - globalVariable.clsBusStatus.iBusPeople);
        ((TextView) this.findViewById(R.id.txtSeat_3)).setText(strSeat);
        if (globalVariable.clsBusStatus.iBusPeople >= globalVariable.clsBusStatus.iBusSeat) {
            ((TextView) this.findViewById(R.id.txtSeat_3)).setTextColor(Color.RED);
        } else {
            ((TextView) this.findViewById(R.id.txtSeat_3)).setTextColor(Color.rgb(0, 255, 33));
        }
        Log.d("BMS", "globalVariable.iStationIndex:" + globalVariable.iStationIndex);

        // At the last station (index at or past count - 1), the final-station init runs instead of
        // the normal one.
        if (globalVariable.iStationIndex >= globalVariable.iStationCount - 1) {
            SendMsg("SetFinalStationInit", "Success");
            Thread PeopleThread = new Thread(runCheckPeopleFinalInit);
            PeopleThread.start();
        } else {
            SendMsg("SetStationInit", "Success");
            Thread PeopleThread = new Thread(runCheckPeopleInit);
            PeopleThread.start();
        }

        isRunning = true;

        sdf2 = new SimpleDateFormat("HH:mm");
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Thread mThread = new Thread(runTimer);
        mThread.start();

        StopName = (TextView) this.findViewById(R.id.TextView03);
        NextStopName = (TextView) this.findViewById(R.id.txtStation_3_3);

        // The station-check threads start once across resumes, guarded by isCheckStationOn. The
        // isCurWorking flags are set true so the scans in StationIn and RouteETCIn keep running.
        if (globalVariable.clsThread.isCheckStationOn == false)
        {
        	Log.d("BMS", "開始判斷進出站");
            
            if (globalVariable.clsThread.isCheckStationOn == false) {
                globalVariable.clsThread.isCheckStationOn = true;
            }

            if (globalVariable.clsThread.isCurWorking == false) {
                globalVariable.clsThread.isCurWorking = true;
            }

            if (globalVariable.clsThread.isCurWorking1 == false) {
                globalVariable.clsThread.isCurWorking1 = true;
            }
            
        	Thread StationThread = new Thread(runCheckStation);
        	StationThread.start();

        	Thread StationETCThread = new Thread(runCheckRouteETC);
        	StationETCThread.start();

        }

        Thread NameThread = new Thread(runCheckStationName);
        NameThread.start();

        Thread mThread1 = new Thread(runBarcode);
        mThread1.start();

        Thread LRMThread = new Thread(runLRMTimer);
        LRMThread.start();

        if(globalVariable.isDeviceOn){
        	dynamicGuiS = new DynamicGuiSetting();
        	dynamicGuiS.initGui(this);
        	dynamicGuiS.JudgeTpms();
        	dynamicGuiS.setTpmsFlag(3);
        }
        globalVariable.clsThread.initCloseHintGui(this, this);
        

        GlobalVariable.globalGoToTpmsFlag = 3;
        if(globalVariable.isOnOpenPage==false)globalVariable.isOnOpenPage=true;
        if(globalVariable.isCanChangeToDVR==false)globalVariable.isCanChangeToDVR=true;
        if(globalVariable.isBE168CanUpdate1==true)globalVariable.isBE168CanUpdate1=false;
        
        Log.d("BMS", "台中站人數1:" + globalVariable.clsBusStatus.iDownPeople[16]);
    	
        // Handles a barcode length already pending in globalVariable when the page resumes.
        CheckBarCode();
    } // onResume end

    private void CheckBarCode() {
        // Lengths over 20 go to the ticket check. A length of 7 or 8 goes to the convenience-store
        // check when it starts with a letter, and to the employee-ID check otherwise. Lengths 9 to
        // 20 go to the convenience-store check. Lengths 1 to 6 are left pending.
        if (globalVariable.DVRBarCodeLength > 0) {
            if (globalVariable.DVRBarCodeLength > 20) {
                ChkTicketDVR();
                globalVariable.DVRBarCodeLength = 0;
            } else if (globalVariable.DVRBarCodeLength == 8 || globalVariable.DVRBarCodeLength == 7) {
                // For lengths 7 and 8 the value must not be empty, or charAt(0) throws.
                if (Character.isLetter(globalVariable.DVRBarCodeValue.charAt(0))) {
                    ChkConvenienceStoreDVR();
                    globalVariable.DVRBarCodeLength = 0;
                } else {
                    ChkEmpIDDVR();
                    globalVariable.DVRBarCodeLength = 0;
                }
            } else if (globalVariable.DVRBarCodeLength >= 7) {
                ChkConvenienceStoreDVR();
                globalVariable.DVRBarCodeLength = 0;
            }
        }
        // A length of -2 is not reset here, so the failure sound and message repeat on every call
        // until it changes.
        if (globalVariable.DVRBarCodeLength == -2) {
            // mp15 must be set before this runs, or this throws NullPointerException.
            mp15.start();
            SendMsg("NecFail", "請重新刷票...");
            Log.d("BMS", "ticket error");
        }
    }
    
    
    /*************************************************************************************************************
     * screen brightness
     *************************************************************************************************************/
    private void AddLight() {
        try {
            // Each step adds 20, capped at 255. For example, 240 gives 255, which is 1.0 window
            // brightness.
            globalVariable.iLightValue = globalVariable.iLightValue + 20;
            if (globalVariable.iLightValue > 255) {
                globalVariable.iLightValue = 255;
            }
            // The window brightness is set before the system setting. If the settings write
            // throws, the window change still holds. The exception is swallowed.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            float f = globalVariable.iLightValue / 255.0f;
            layoutParams.screenBrightness = f;
            getWindow().setAttributes(layoutParams);

            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);

        } catch (Exception localException) {
        }
        Log.d("BMS", "亮度:" + globalVariable.iLightValue);
    }

    private void SubLight() {
        try {
            // Each step takes 20, with a floor of 5. For example, 20 gives 5, about 0.02 window
            // brightness.
            globalVariable.iLightValue = globalVariable.iLightValue - 20;
            if (globalVariable.iLightValue < 5) {
                globalVariable.iLightValue = 5;
            }

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            float f = globalVariable.iLightValue / 255.0f;
            layoutParams.screenBrightness = f;
            getWindow().setAttributes(layoutParams);

            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);

        } catch (Exception localException) {
        }

        Log.d("BMS", "亮度:" + globalVariable.iLightValue);
    }

    private void CheckLight() {
        try {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            float f = 255.0f / 255.0f;
            layoutParams.screenBrightness = f;
            getWindow().setAttributes(layoutParams);
            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);

            globalVariable.iLightValue = 255;
            // isAdjust and isAdjustNight are kept opposite after each fixed setting.
            globalVariable.isAdjust = true;
            globalVariable.isAdjustNight=false;
        } catch (Exception localException) {
        }

    }

    private void CheckLightNight() {
        try {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // 20/255 is about 0.078 window brightness.
            float f = 20.0f / 255.0f;
            layoutParams.screenBrightness = f;
            getWindow().setAttributes(layoutParams);
            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, 20);

            globalVariable.iLightValue = 20;
            globalVariable.isAdjustNight = true;
            globalVariable.isAdjust=false;
        } catch (Exception localException) {
        }

    }

    private String GetGo(String strGo) {

        String str = " 去";

        // Only "R" gives the return label; any other value gives the default. A null argument
        // throws.
        if (strGo.equals("R")) {
            str = " 返";
        }

        return str;
    }

    private void CheckDownPeople() {
        // Subtracts the alighting counts of every station passed since the last call, including
        // the current one. For example, with temp 2 and index 5, iDownPeople[3], [4] and [5] are
        // subtracted.
        for (int i = globalVariable.iStationTemp + 1; i < globalVariable.iStationIndex + 1; i++) {
            globalVariable.clsBusStatus.iBusPeople -= globalVariable.clsBusStatus.iDownPeople[i];
        }

        // Moving the marker up keeps the same stations from being subtracted twice.
        globalVariable.iStationTemp = globalVariable.iStationIndex;

        // The count never goes below 0, even if more people alight than were counted on board.
        if (globalVariable.clsBusStatus.iBusPeople < 0) {
            globalVariable.clsBusStatus.iBusPeople = 0;
        }

        globalVariable.strStationName = globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名;
        globalVariable.clsConfig.SaveConfigSos();
    }

    private void writeToSDFile(String str, byte[] bufferRecv4, int length) {

        // 找到SD卡的路徑
        File root = Environment.getExternalStorageDirectory();
        // 設置你想要創建的資料夾
        File dir = new File(root.getAbsolutePath() + "/download");

        dir.mkdirs();
        File file = new File(dir, "TCE.txt");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String currentDateandTime = sdf.format(new Date());

        String dee = "";
        int[] intJasslinData;
        intJasslinData = byteArrayToIntArray(bufferRecv4, length);
        for (int i = 0; i < length; i++) {
            dee += decimaToHex(intJasslinData[i]) + " ";
        }

        try {
            // Opens the file in append mode, so each call adds one timestamped entry to
            // download/TCE.txt.
            FileOutputStream f = new FileOutputStream(file, true);
            PrintWriter pw = new PrintWriter(f);
            // println already ends the line, so the extra "\r\n" leaves a blank line after each
            // entry.
            pw.println(currentDateandTime + " " + str + ":" + dee + "\r\n");
            pw.flush();
            pw.close();
            f.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("BMS", "e1:" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("BMS", "e2:" + e);
        }

    }

    private static String decimaToHex(int d) {
        String digHex = "0123456789ABCDEF";
        String hex = "";
        // Zero and negative input both give "00". Single digits get a leading zero, so 10 gives
        // "0A" and 255 gives "FF". Values above 255 give more than two digits.
        if (d > 0) {
            while (d > 0) {
                int n = d % 16;
                hex = digHex.charAt(n) + hex;
                d = d / 16;
            }
            if (hex.equals("0") || hex.equals("1") || hex.equals("2") || hex.equals("3") || hex.equals("4")
                    || hex.equals("5") || hex.equals("6") || hex.equals("7") || hex.equals("8") || hex.equals("9")
                    || hex.equals("A") || hex.equals("B") || hex.equals("C") || hex.equals("D") || hex.equals("E")
                    || hex.equals("F"))
                hex = "0" + hex;

        } else

            hex = "00";
        return hex;
    }

    /**
     * length must not exceed data.length, or this throws ArrayIndexOutOfBoundsException.
     */
    private static int[] byteArrayToIntArray(byte[] data, int length) {

        int[] dataArray = new int[length];

        for (int i = 0; i < length; i++) {
            dataArray[i] = unsignedToBytes(data[i]);
        }

        return dataArray;
    }

    /**
     * This masks a signed byte to 0..255, so -1 becomes 255.
     */
    private static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    private int RouteETCIn() {
        RouteETCInIndex = -1;

        // Only stations after the current ETC index are checked, so the index only moves forward.
        for (int i = globalVariable.iStationETCIndex + 1; i < globalVariable.iStationCount; i++) {

            // Coordinates that fail to parse throw NumberFormatException out of this method,
            // because nothing here catches it.
            RouteETCInMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[i].strLati2),
                    Double.parseDouble(globalVariable.clsVaoucher.cbs[i].strLong2), globalVariable.tGPS.GPS_Lati,
                    globalVariable.tGPS.GPS_Long);
            RouteETCInLati = globalVariable.tGPS.GPS_Lati;
            RouteETCInLong = globalVariable.tGPS.GPS_Long;

            try {
                // The per-station radius falls back to 150 m when the value is null or not a
                // number. The fallback stays in the field for later passes.
                InRadius2 = Float.valueOf(globalVariable.clsVaoucher.cbs[i].InRadius2);
            } catch (Exception e) {
                InRadius2 = 150;
            }

            if (RouteETCInMeter <= InRadius2) {

                // A station inside the radius is still skipped until the current ETC index has
                // reached its iCheckSeq.
                if (globalVariable.iStationETCIndex >= globalVariable.clsVaoucher.cbs[i].iCheckSeq) {

                    // i can be 0 only when iStationETCIndex is -1. In that case there is no
                    // earlier station to mark as out.
                    if (i == 0) {// 還沒真正出發
                        globalVariable.clsVaoucher.cbs[i].isSendStationIn1 = true;
                    } else {
                        globalVariable.clsVaoucher.cbs[i].isSendStationIn1 = true;

                        globalVariable.clsVaoucher.cbs[i - 1].isSendStationOut1 = false;
                    }
                    // The stop UID is stored before the thread starts.
                    SendStationIDIn = globalVariable.clsVaoucher.cbs[i].strStopUID;

                    Thread mThread_StationInETC = new Thread(runStationInETC);
                    mThread_StationInETC.start();

                    globalVariable.clsThread.PlayStationIn(globalVariable.clsVaoucher.cbs[i].str路線編號,
                            globalVariable.clsVaoucher.cbs[i].str站名, globalVariable.clsVaoucher.cbs[i].strE站名, i,
                            globalVariable.clsVaoucher.cbs[i].strStopID);
                    globalVariable.clsThread.PlayStationInBE168(i, globalVariable.clsVaoucher.cbs[i].strStopUID);

                    RouteETCInIndex = i;

                    // Setting i to the count ends the loop after this pass, so the first later
                    // station inside its radius wins, not the nearest. The isCurWorking1 check
                    // below still runs in this pass.
                    i = globalVariable.iStationCount;

                }
            }

            // When another thread clears isCurWorking1, the record thread starts and scanning
            // stops, even right after a match.
            if (globalVariable.clsThread.isCurWorking1 == false) {
                mThread_RecordETC8 = new Thread(runRecordETC8);
                mThread_RecordETC8.start();
                break;
            }
        } // for end  --->  return RouteETCInIndex

        // Returns -1 unless the index names a station inside the route.
        if (RouteETCInIndex >= globalVariable.iStationCount)
            RouteETCInIndex = -1;

        return RouteETCInIndex;
    }

    private int StationIn() {
        Log.d("BMS", "station in");
        StationInIndex = -1;

        // Only stations after the current station index are checked, so the index only moves
        // forward.
        for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {

            StationInMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[i].strLati1),
                    Double.parseDouble(globalVariable.clsVaoucher.cbs[i].strLong1), globalVariable.tGPS.GPS_Lati,
                    globalVariable.tGPS.GPS_Long);
            SendStationInLat = String.valueOf(globalVariable.tGPS.GPS_Lati);
            SendStationInLong = String.valueOf(globalVariable.tGPS.GPS_Long);

            // MinDistance is not reset here, so it keeps the smallest distance seen across all
            // calls, starting from 99999999.
            if (StationInMeter < MinDistance) {
                MinDistance = StationInMeter;
            }

            try {
                // The per-station radius falls back to 40 m when the value is null or not a
                // number.
                InRadius1 = Float.valueOf(globalVariable.clsVaoucher.cbs[i].InRadius1);

            } catch (Exception e) {
                InRadius1 = 40;
            }

            if (StationInMeter <= InRadius1) {

                // A station inside the radius is still skipped until the current station index has
                // reached its iCheckSeq.
                if (globalVariable.iStationIndex >= globalVariable.clsVaoucher.cbs[i].iCheckSeq) {
                    globalVariable.tGPS.StationInGPS(globalVariable.clsVaoucher.cbs[i].strLati,
                            globalVariable.clsVaoucher.cbs[i].strLong);
                    StationInIndex = i;

                    // Setting i to the count ends the loop after this pass, so the first later
                    // station inside its radius wins. The isCurWorking check below still runs in
                    // this pass.
                    i = globalVariable.iStationCount;

                }
            }

            // When another thread clears isCurWorking, the record thread starts and scanning
            // stops, even right after a match.
            if (globalVariable.clsThread.isCurWorking == false) {
                mThread_RecordStation7 = new Thread(runRecordStation7);
                mThread_RecordStation7.start();
                break;
            }
        } // for end  --->  return StationInIndex

        if (StationInIndex >= globalVariable.iStationCount)
            StationInIndex = -1;

        return StationInIndex;
    }

    
}
