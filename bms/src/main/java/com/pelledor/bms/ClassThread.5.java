/*
 * Loads the intermediate stops for the current route and direction from the Route.asmx/RouteMiddle
 * web service into globalVariable.clsVaoucher.cetc and caches them in a slash-separated text file
 * on the SD card. After ten failed calls it rebuilds the list from that file. Once a non-empty
 * list is loaded, it starts a tracking thread that polls RouteMiddleIn() once a second. When that
 * call reports a stop, the thread marks the stop as entered, uploads it repeatedly until it
 * succeeds, and writes the current index to MiddleData.txt. All Runnables share globalVariable and
 * this object's fields, and each status-log thread sends whatever its SendRecordMiddle string
 * holds when it runs.
 */
package com.pelledor.bms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each Runnable here is started on a new Thread. The Runnables talk to each other only through the
 * fields below and globalVariable, not through return values.
 */
public class ClassThread {
    
    /**
     * Shared state read by every Runnable. It holds the route in cbs[0], the stop array cetc, the
     * stop count, the current stop index, the connection counters, and the web-service and sleep
     * helpers.
     */
    private GlobalVariable globalVariable;
    
    /**
     * Loop flag for runCheckRouteMiddle. runGetRouteMiddle sets it to true before each new check
     * thread starts. It is cleared at the final stop or when the starting index is already the
     * last one.
     */
    private boolean isRunningRouteMiddle = true; //判斷是否繼續執行RouteMiddleIn()

    private Thread mThread_SaveMiddle;
    private Thread mThread_StationMiddleIn;
    private Thread mThread_RecordMiddle2;
    private Thread mThread_RecordMiddle;
    private Thread mThread_RecordMiddle1;
    /**
     * Each timestamp string is written by the Runnable that owns it, just before that Runnable
     * builds its request.
     */
    private String RouteMiddleInDate;
    private String RecordMiddleDate;
    private String RecordMiddleDate1;
    
    private SimpleDateFormat sdfRouteMiddleIn;
    private SimpleDateFormat sdfRecordMiddle;
    private SimpleDateFormat sdfRecordMiddle1;
    private Date dtRouteMiddleIn;
    private Date dtRecordMiddle;
    private Date dtRecordMiddle1;

    /**
     * Reset to true whenever a freshly loaded stop list starts a new check thread. Its value goes
     * into the per-round log string.
     */
    private boolean isFirstOnOneMiddle = true; //每次重作中途站時設為true
    /**
     * Holds 0. It is assigned to iTryCount to restart the ten network attempts after the SD-card
     * fallback fails.
     */
    private int ToZERO = 0; //用來歸零
    /**
     * -1 means RouteMiddleIn() has not reported a stop yet. Any other value is taken as the index
     * into cetc of the stop just entered.
     */
    private int RouteMiddleCheckIndex = -1;
    private boolean RouteMiddlebl = false;
    /**
     * Reader over the cached stop file. It is used only in the SD fallback branch and closed after
     * the last line is read.
     */
    private BufferedReader brMiddle = null;
    private Thread mThread_RecordMiddle3;
    
    /**
     * Sent as the latitude and longitude of each stop upload. Both start as empty strings.
     */
    private String SendMiddleLat = ""; //傳送X(Lat)座標
    private String SendMiddleLong = ""; //傳送Y(Long)座標
    /**
     * Each message string is filled in just before its log thread starts. The thread reads the
     * field when it runs, so it sends the latest value.
     */
    private String SendRecordMiddle;
    private String SendRecordMiddle1;
    private String SendRecordMiddle2;

    /**
     * Keeps trying until the stop list comes from the service or from the SD cache, or until
     * globalVariable.isCanGetMiddle turns false.
     */
    private Runnable runGetRouteMiddle = new Runnable() { //GetRouteMiddle()抓取中途站站名的Thread
        @Override
        public void run() {
            Log.d("tony", "GetRouteMiddle");
            String strXML = null;
            int iTryCount = 0;
            boolean isReadSDok = false; //用來判斷是否有正確讀SD卡
            // The loop ends when strXML is non-null, either a service reply or "ok" from a good SD
            // read. A failed SD read resets iTryCount, so ten more network attempts follow, each
            // about one second apart.
            while (strXML == null && globalVariable.isCanGetMiddle && iTryCount < 10) { //如果沒讀到值且可抓中途站，就一直傳送(最多10次後改讀SD卡)
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The Direction parameter is "true" only when str往返 equals "R". Any other value
                // sends "false".
                params.add(new BasicNameValuePair("SubRouteName", globalVariable.clsVaoucher.cbs[0].str路線編號)); //設定路線名稱
                if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) //正向
                    params.add(new BasicNameValuePair("Direction", "true"));
                else //逆向
                    params.add(new BasicNameValuePair("Direction", "false"));
                strXML = globalVariable.GetNewTCWebService("Route.asmx/RouteMiddle", params); //收完Web Service後分析XML
                int iCount = 0; //用來寫txt相的中途站計數
                if (strXML != null) { //有連接到後台
                    Element root = globalVariable.GetXML(strXML);
                    // Only the first Result element is used. Its Item children are the stops in
                    // order, and their count becomes the stop total.
                    NodeList nodesVoucher = root.getElementsByTagName("Result");
                    Element eVoucher = (Element) nodesVoucher.item(0);
                    NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
                    iCount = nodesRuns.getLength();
                    globalVariable.iStationMiddleCount = nodesRuns.getLength(); //設定當前中途站的總站數
                    for (int i = 0; i < iCount; i++) {
                        Element eRuns = (Element) nodesRuns.item(i);
                        
                        // On the first item, the route/direction folder is created and the cache
                        // file is truncated by opening it with append false. Later items are then
                        // appended to a fresh list. A reply with zero items leaves the old file
                        // untouched.
                        if (i == 0) { //第一次寫檔前先清除舊資料並建立資料夾
                            try {
                            	File filedir = new File("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返);
                            	if(!filedir.exists()) filedir.mkdirs();
                            } catch (Exception e) {}
                            try {
                                FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返+"/MiddleStopIDSaveNew.txt",false);
                                mFileWriter.write("");
                                mFileWriter.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                Log.d("tony", "MiddleStopIDSave error:" + ioe);
                            }
                        }
                        
                        // Stop i is stored in cetc[i], so cetc must have at least as many entries
                        // as the reply has items.
                        globalVariable.clsVaoucher.cetc[i].str名稱 = eRuns.getAttribute("station_fullname"); //抓取xml的站名
                        globalVariable.clsVaoucher.cetc[i].strStopUID = eRuns.getAttribute("StopUID");  //抓取StopUID
                        globalVariable.clsVaoucher.cetc[i].strBoarding = eRuns.getAttribute("Boarding"); //抓取Boarding
                        globalVariable.clsVaoucher.cetc[i].strLati = eRuns.getAttribute("latitude"); //抓取X座標
                        globalVariable.clsVaoucher.cetc[i].strLong = eRuns.getAttribute("longitude"); //抓取Y座標
                        try{
                        	// A missing or non-numeric seq_necessity makes Integer.valueOf throw.
                        	// The stop then gets iCheckSeq -2, the same fallback the file parser
                        	// uses.
                        	globalVariable.clsVaoucher.cetc[i].iCheckSeq = Integer.valueOf(eRuns.getAttribute("seq_necessity"));
                        }catch(Exception e){
                        	globalVariable.clsVaoucher.cetc[i].iCheckSeq = -2;
                        }
                        try {
                            // Each stop becomes one CRLF-terminated line:
                            // name/StopUID/Boarding/iCheckSeq/latitude/longitude. For example, a
                            // stop with seq 3 gives "A/12/1/3/24.1/120.6". The SD branch parses
                            // exactly this layout.
                            FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返+"/MiddleStopIDSaveNew.txt",true); //開啟檔案，false表覆蓋檔案，true表接續寫入
                            mFileWriter.write(globalVariable.clsVaoucher.cetc[i].str名稱+"/"+globalVariable.clsVaoucher.cetc[i].strStopUID+"/"+globalVariable.clsVaoucher.cetc[i].strBoarding+"/"+globalVariable.clsVaoucher.cetc[i].iCheckSeq+"/"+globalVariable.clsVaoucher.cetc[i].strLati+"/"+globalVariable.clsVaoucher.cetc[i].strLong +"\r\n"); //寫入文字，\r\n為換行符號
                            mFileWriter.close(); //關閉檔案
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            Log.d("tony", "MiddleStopIDSave error:" + ioe);
                        }
                    }
                    // Logs the loaded count and the isCanGetMiddle flag through runRecordMiddle,
                    // whether or not tracking starts.
                    SendRecordMiddle = "iStationMiddleCount:"+globalVariable.iStationMiddleCount+"/isCanGetMiddle:"+globalVariable.isCanGetMiddle;
                    mThread_RecordMiddle = new Thread(runRecordMiddle);
                    mThread_RecordMiddle.start();
                    
                    // Tracking starts only for a non-empty list while fetching is still allowed.
                    // Every successful load starts another check thread.
                    if(globalVariable.iStationMiddleCount != 0 && globalVariable.isCanGetMiddle){ //當站數不等於0，開始驗證車輛目前站位置
                        isRunningRouteMiddle = true; //設定為可作RouteMiddleIn()中途站進站動作
                        isFirstOnOneMiddle = true; //每次重作中途站時就設定為可發出進站動作
                        Thread mThread_CheckRouteMiddle = new Thread(runCheckRouteMiddle);//每次重做中途時都要再開一次
                        mThread_CheckRouteMiddle.start();
                    }
                } else {
                    // Only unanswered calls count toward the ten attempts. A reply that parses to
                    // zero stops still ends the loop, because strXML is non-null.
                    iTryCount++; //沒有連接到後台10次後就開始讀取SD卡
                    Thread.yield();
                    globalVariable.SleepMain(1000); //停留後再連接
                }
                
                // Reached right after the tenth failed call, when iTryCount is 10.
                if (iTryCount > 9) { //iTryCount == 10
                    iCount = 0; //globalVariable.clsVaoucher.cetc[i]，也用來計總站數
                    try {
                    	Log.d("tony", "Middle read1");
                        // Reads the cache written for the same route number and direction on an
                        // earlier successful fetch.
                        brMiddle = new BufferedReader(new FileReader("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返+"/MiddleStopIDSaveNew.txt")); //檔案讀取
                        Log.d("tony", "Middle read2");
                        String line="";
                        while (true) {
                            line = brMiddle.readLine();
                            if (line != null) { //分解分行字串，寫入中途站資料
                                Log.d("tony", "Middle read3");
                                String strTemp = null;
                                
                                // Fields are cut at successive '/' characters, so a stop name
                                // containing '/' shifts every later field. A line with too few
                                // slashes makes indexOf return -1, and substring then throws. The
                                // outer catch handles that.
                                globalVariable.clsVaoucher.cetc[iCount].str名稱 = line.substring(0,line.indexOf("/"));
                                strTemp = line.substring(line.indexOf("/") + 1);
                                
                                globalVariable.clsVaoucher.cetc[iCount].strStopUID = strTemp.substring(0,strTemp.indexOf("/"));
                                strTemp = strTemp.substring(strTemp.indexOf("/") + 1);
                                
                                globalVariable.clsVaoucher.cetc[iCount].strBoarding = strTemp.substring(0,strTemp.indexOf("/"));
                                strTemp = strTemp.substring(strTemp.indexOf("/") + 1);
                                
                                try {
                                	// Same fallback as the XML path: an unparseable sequence
                                	// becomes -2.
                                	globalVariable.clsVaoucher.cetc[iCount].iCheckSeq = Integer.valueOf(strTemp.substring(0,strTemp.indexOf("/")));
                                }
                                catch (Exception e) {
                                	globalVariable.clsVaoucher.cetc[iCount].iCheckSeq = -2;
                                }
                                strTemp = strTemp.substring(strTemp.indexOf("/") + 1);
                                
                                globalVariable.clsVaoucher.cetc[iCount].strLati = strTemp.substring(0,strTemp.indexOf("/"));
                                // Longitude is everything after the fifth '/'. readLine has
                                // already removed the CRLF.
                                globalVariable.clsVaoucher.cetc[iCount].strLong = strTemp.substring(strTemp.indexOf("/") + 1);
                                iCount++;
                                if (!isReadSDok) //有正確讀入資料就設定true
                                    isReadSDok = true;
                            } else
                                break;
                        }
                        brMiddle.close();
                        Log.d("tony", "Middle read4");
                        
                        // isReadSDok is true once at least one line was parsed. Setting strXML to
                        // "ok" ends the outer loop. The stop count is replaced by the number of
                        // lines read; for example, seven lines give iStationMiddleCount 7.
                        if (isReadSDok) {
                            if (strXML == null) //strXML值會等於null，表示上面strXML沒有收到值
                                strXML = "ok";
                            if (globalVariable.iStationMiddleCount != iCount) //總站站數與從SD卡讀出的站數不一樣
                                globalVariable.iStationMiddleCount = iCount;
                            SendRecordMiddle = "iStationMiddleCount:"+globalVariable.iStationMiddleCount+"/isCanGetMiddle:"+globalVariable.isCanGetMiddle;
                            mThread_RecordMiddle = new Thread(runRecordMiddle);
                            mThread_RecordMiddle.start();
                            
                            if(globalVariable.iStationMiddleCount != 0 && globalVariable.isCanGetMiddle){ //當站數不等於0，開始驗證車輛目前站位置
                                isRunningRouteMiddle = true; //設定為可作RouteMiddleIn()中途站進站動作
                                isFirstOnOneMiddle = true; //每次重作中途站時就設定為可發出進站動作
                                Thread mThread_CheckRouteMiddle = new Thread(runCheckRouteMiddle);//每次重做中途時都要再開一次
                                mThread_CheckRouteMiddle.start();
                            }
                        } else {
                            // An empty cache file parses nothing, so the network retries start
                            // over from zero.
                            if (iTryCount != 0) //沒有正確讀到SD內的資料，就將重讀中途站的次數設為0
                                iTryCount = ToZERO;
                        }
                        Log.d("tony", "Middle read5");
                    } catch (Exception e) {
                        Log.d("tony", "Middle read error:" + e);
                        if (iTryCount != 0) //沒有正確讀到SD內的資料，就將重讀中途站的次數設為0
                            iTryCount = ToZERO;
                    }
                } //if (iTryCount > 9)
            } //while()
        } //run()
    };

    /**
     * Needs cetc, iStationMiddleCount and iStationMiddleIndex to be set before it starts.
     * runGetRouteMiddle does this before starting this thread.
     */
    private Runnable runCheckRouteMiddle = new Runnable() { //用來判斷中途站的位置
        @Override
        public void run() {
        	// If the saved index is already the last stop, tracking ends before the first round.
        	// For example, count 3 and index 2 clears the flag. With a single stop, index 0 does
        	// not clear the flag here.
        	if(globalVariable.iStationMiddleIndex == globalVariable.iStationMiddleCount-1){	//如果iStationMiddleIndex等於iStationMiddleCount-1，則代表已到最後一站，不再繼續驗證
        		if(globalVariable.iStationMiddleCount == 1){
        			if(globalVariable.iStationMiddleIndex == 1){
        				isRunningRouteMiddle = false;
        			}
        		}else{
        			isRunningRouteMiddle = false;
        		}
        	}
        	SendRecordMiddle1 = "isRunningRouteMiddle:"+isRunningRouteMiddle;
        	mThread_RecordMiddle1 = new Thread(runRecordMiddle1);
            mThread_RecordMiddle1.start();
            
            while (isRunningRouteMiddle) { //判斷是否繼續驗證中途站的位置
                // Reset every round so the inner loop waits for a new report from RouteMiddleIn().
                RouteMiddleCheckIndex = -1; //如果isRunningRouteMiddle == true，RouteMiddleCheckIndex就會被初始化為-1
                
                SendRecordMiddle2 = "isRunningRouteMiddle:"+isRunningRouteMiddle+"/RouteMiddleCheckIndex:"+RouteMiddleCheckIndex+"/iStationMiddleIndex:"+globalVariable.iStationMiddleIndex+"/isFirstOnOneMiddle:"+isFirstOnOneMiddle;
                mThread_RecordMiddle2 = new Thread(runRecordMiddle2);
            	mThread_RecordMiddle2.start();
            	
            	// Polls once per second. The loop exits when RouteMiddleIn() returns something
            	// other than -1, or when another thread clears isRunningRouteMiddle.
            	while(RouteMiddleCheckIndex == -1 && isRunningRouteMiddle){//RouteMiddleIn若沒成功就會一直執行
            		RouteMiddleCheckIndex = RouteMiddleIn(); //進入RouteMiddleIn()判斷車子的X,Y是否有進中途站，並把回傳到RouteMiddleCheckIndex
            		globalVariable.Sleep(1000); //停留後再執行RouteMiddleIn()
            	}
                
                if(!isRunningRouteMiddle){//如果isRunningRouteMiddle被設false，則結束驗證
                	SendRecordMiddle2 = "isRunningRouteMiddle:"+isRunningRouteMiddle+"/RouteMiddleCheckIndex:"+RouteMiddleCheckIndex;
                	mThread_RecordMiddle2 = new Thread(runRecordMiddle2);
                	mThread_RecordMiddle2.start();
                	break;
                }
                
                // The returned value is used directly as the index into cetc, so it must lie
                // between 0 and iStationMiddleCount-1.
                globalVariable.iStationMiddleIndex = RouteMiddleCheckIndex; //把中途站站的index更新到iStationMiddleIndex
                if (globalVariable.iStationMiddleIndex == 0) { //第一站沒有上一站
                    // Index 0 has no previous stop to clear.
                    globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex].isSendStationETCIn = true;
                } else {
                    globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex].isSendStationETCIn = true;
                    // Clearing the previous stop's flag also ends any runStationMiddleIn retry
                    // loop still running for that stop.
                    globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex-1].isSendStationETCIn=false; //清除上一站的進站狀態
                }
                // For a non-final stop, starts the upload and the index save, then loops to wait
                // for the next stop.
                if(globalVariable.iStationMiddleIndex < globalVariable.iStationMiddleCount-1){//如果沒有到終點站則把本站發到後台
                	mThread_StationMiddleIn = new Thread(runStationMiddleIn);
                	mThread_StationMiddleIn.start();
                	mThread_SaveMiddle = new Thread(runSaveMiddle);
                	mThread_SaveMiddle.start();//儲存目前中途站index
                	RouteMiddlebl = false;
                }else{ //如果到終站
                	// The final stop gets the same flag handling, upload and save. Tracking then
                	// stops until runGetRouteMiddle starts a new check thread.
                	globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex].isSendStationETCIn = true;
                    if (globalVariable.iStationMiddleIndex > 0)
                        globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex-1].isSendStationETCIn=false; //清除上一站的進站狀態
                	mThread_StationMiddleIn = new Thread(runStationMiddleIn);
                	mThread_StationMiddleIn.start();
                	mThread_SaveMiddle = new Thread(runSaveMiddle);
                	mThread_SaveMiddle.start();//儲存目前中途站index
                	globalVariable.Sleep(200);
                	
                	if(isRunningRouteMiddle){//到達終站要結束isRunningRouteMiddle
                		isRunningRouteMiddle = false;
                	}
                	
                	mThread_RecordMiddle3 = new Thread(runRecordMiddle3);
                	mThread_RecordMiddle3.start();
                	
                	break;
                }
                
            } //while (isRunningRouteMiddle)
        } //run()
    };

    private Runnable runStationMiddleIn = new Runnable() { //中途站上傳的Thread
        @Override
        public void run() {
            // The enter_date is formatted from the moment the thread runs, not from the moment the
            // stop was detected.
            dtRouteMiddleIn = new Date();
            RouteMiddleInDate = sdfRouteMiddleIn.format(dtRouteMiddleIn.getTime()); //設定當前時間
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // LRMBusNo is sent as bus_no when it is non-empty. Otherwise the configured bus number
            // is used. The log Runnables follow the same rule.
            if(globalVariable.LRMBusNo.equals(""))
            	params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo)); //設定車牌號碼
            else
            	params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo)); //設定車牌號碼
            params.add(new BasicNameValuePair("enter_date", RouteMiddleInDate)); //設定進站時間
            params.add(new BasicNameValuePair("onsite", "true")); //設定在站
            params.add(new BasicNameValuePair("now_station", globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex].str名稱)); //設定車輛現在所在站名
            // At or past the last index, next_station is the literal text "null" instead of a stop
            // name.
            if (globalVariable.iStationMiddleIndex >= globalVariable.iStationMiddleCount-1)
            	params.add(new BasicNameValuePair("next_station", "null")); //設定當最後總站到站時要傳回"null"表示無下站
            else
            	params.add(new BasicNameValuePair("next_station", globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex+1].str名稱)); //設定下站站名
            // While strBusVPK equals "0", the UUID string is sent as vpk in its place.
            if (globalVariable.strBusVPK.equals("0")) //VPK還沒抓到
                params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID)); //先傳送UUID字串
            else
                params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK)); //送出系統端的VPK
            
            params.add(new BasicNameValuePair("latitude", SendMiddleLat));
            params.add(new BasicNameValuePair("longitude", SendMiddleLong));
            
            String strXML = null;
            // Copies the index so the loop keeps watching the stop it was started for, even after
            // the shared index advances. The loop ends on a reply, or when the check thread clears
            // that stop's isSendStationETCIn flag.
            int iStationMiddleIndexTemp = globalVariable.iStationMiddleIndex; //記住本次要上傳的站index
            while (strXML == null && globalVariable.clsVaoucher.cetc[iStationMiddleIndexTemp].isSendStationETCIn) { //本站仍為進站狀態時持續上傳
                // While isConnecting is above 5, no call is made. The thread still sleeps one
                // second and checks again.
                if (globalVariable.isConnecting<=5) //isConnecting<=5時才連接
                    strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/UpdateBUSNowMiddle", params); //每到一站更新車輛現在位置
                if (strXML == null) {
                    Thread.yield();
                    globalVariable.SleepMain(1000); //停留後再連接
                }
            } //while
        } //run()
    };

    /**
     * Overwrites MiddleData.txt with the current index as decimal text, for example "4". The index
     * is read when the thread runs, not when it was started.
     */
    private Runnable runSaveMiddle = new Runnable() {
        @Override
        public void run() {
            try {
                FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MiddleData.txt", false);
                mFileWriter.write("" + globalVariable.iStationMiddleIndex);
                mFileWriter.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    };

    /**
     * Sends the SendRecordMiddle status string through Record.asmx/RecordSpeeding with Speed 0.
     * The reply is ignored and there is no retry.
     */
    private Runnable runRecordMiddle = new Runnable() { //中途站紀錄上傳
        @Override
        public void run() {
            dtRecordMiddle = new Date();
            RecordMiddleDate = sdfRecordMiddle.format(dtRecordMiddle.getTime());  // 設定當前時間
            
            List<NameValuePair> params = new ArrayList<NameValuePair>(); //每次作業都要是全新的
            if(globalVariable.LRMBusNo.equals(""))
            	params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo)); //設定車牌號碼
            else
            	params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo)); //設定車牌號碼
           	// emp_ID always begins with the configured bus number, even when bus_no uses LRMBusNo.
           	// It is followed by the timestamp and the message, separated by '/'.
           	params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+RecordMiddleDate+"/"+SendRecordMiddle));
            params.add(new BasicNameValuePair("Speed", "0"));
            
            globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
        } //run()
    };

    /**
     * Same request as runRecordMiddle, but it carries SendRecordMiddle1, the check thread's
     * starting state, and uses its own date fields.
     */
    private Runnable runRecordMiddle1 = new Runnable() {
        @Override
        public void run() {
            dtRecordMiddle1 = new Date();
            RecordMiddleDate1 = sdfRecordMiddle1.format(dtRecordMiddle1.getTime());  // 設定當前時間
            
            List<NameValuePair> params = new ArrayList<NameValuePair>(); //每次作業都要是全新的
            if(globalVariable.LRMBusNo.equals(""))
            	params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo)); //設定車牌號碼
            else
            	params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo)); //設定車牌號碼
           	params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+RecordMiddleDate1+"/"+SendRecordMiddle1));
            params.add(new BasicNameValuePair("Speed", "0"));
            
            globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
        } //run()
    };

}
