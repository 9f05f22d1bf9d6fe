/*
 * Runs a background update loop for the app. onStart reads the running version and the saved
 * update state from the shared GlobalVariable config, and sets the version-file URL; it must
 * finish before the loop thread reads those fields. The loop repeatedly fetches a plain-text
 * version file over HTTP and compares the server version with either the running version or the
 * last downloaded one. When newer, it downloads the APK into strAppPath, saves the update state
 * and starts a thread that reports device details to a web service. The fetch methods also write
 * fields on clsConfig (UpdateVerTime, UpdateVerTest, IsBigUpdate), which later steps and the
 * report thread read.
 */
package com.pelledor.bms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateService extends Service {

	/**
	 * Overwritten in onStart by the configured NowVer, so this default only holds until the
	 * service starts.
	 */
	public String lAppVer = "0.91.201709200919";
	public String strAppVer = "";
	public String strAppTime = "";
	public String strCheck = "";
	public String lAppTime = "2017/09/20 09:19:00";

	public long lServerVer = 0;
	public String strURL_Ver = "";
	public String strAppPath = "";
	public String strAppFile = "";
	public String OldAppVer = "";

	private Thread mThread;
	private Thread mThread_UpdateVer;
	private boolean isRunning = false;
	private boolean isLinkServer = true;
	private boolean isDownLoadOK = false;

	private GlobalVariable globalVariable;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		globalVariable = (GlobalVariable)UpdateService.this.getApplicationContext();
		SystemProperties.set("pelledor.mdtaf.ril", "1");

		strURL_Ver = globalVariable.clsConfig.cfgEMMC.strAutoUpdata;
		strAppPath = "/mnt/sdcard/BMS/";
		lAppVer = globalVariable.clsConfig.NowVer;

		// The running version is split at its last dot. For "0.91.201709200919", j is 4, strCheck
		// is "1", strAppVer is "0.91" and strAppTime is "201709200919". If the character before
		// that dot is not a digit, '|' or '.', as in "0.91b.201709200919", it is dropped and
		// strAppVer is also "0.91".
		int j = lAppVer.lastIndexOf(".");
		strCheck = lAppVer.substring(j-1, j);
		if (strCheck.matches("[0-9|\\.]*")){
			Log.d("tony","0-9");
			strAppVer = lAppVer.substring(0, j);
		} else {
			strAppVer = lAppVer.substring(0, j-1);
		}
		Log.d("tony",""+strAppVer);
		strAppTime = lAppVer.substring(j+1, lAppVer.length());
		// OldAppVer starts as the running version, so a later DeleteFile call from ChekNewVer
		// removes the APK file named after it.
		OldAppVer = strAppVer + "." + strAppTime;
		Log.d("tony",""+OldAppVer);

		// Each config read has its own try, so one failing read keeps that field's previous value
		// without stopping the reads after it.
		try
		{
			this.lAppTime = globalVariable.clsConfig.GetAppTimeEmmc();
		}
		catch (Exception err)
		{

		}
		try
		{
			globalVariable.clsConfig.UpdateVer = globalVariable.clsConfig.GetAppVerUpdateEmmc();
		}
		catch (Exception err)
		{

		}
		try
		{
			globalVariable.clsConfig.UpdateVerTime = globalVariable.clsConfig.GetAppTimeUpdateEmmc();
		}
		catch (Exception err)
		{

		}
		try
		{
			globalVariable.clsConfig.UpdateDate = globalVariable.clsConfig.GetAppUpdateDateUpdateEmmc();
		}
		catch (Exception err)
		{

		}
		try
		{
			globalVariable.clsConfig.isDownLoad = globalVariable.clsConfig.GetAppUpdateIsDownLoad();
		}
		catch (Exception err)
		{

		}

		try
		{
			globalVariable.clsConfig.IsBigUpdate =  globalVariable.clsConfig.GetAppUpdateIsBigUpdate();
		}
		catch (Exception err)
		{

		}
		Log.d("tony","Service On");

		ThreadUpdate();
	}

	public  void ThreadUpdate(){
		this.isRunning = true;
		this.mThread = new Thread(runUpdate);
		this.mThread.start();
	}

	private Runnable runUpdate = new Runnable(){
		@Override
		public void run() {
			Log.d("tony","isRunning:"+isRunning);
			while(isRunning){
				globalVariable.Sleep(3000);
				// Both flags are reset at the start of each cycle because the sleep chosen at the
				// end depends only on this cycle's outcome.
				isLinkServer = true;
				isDownLoadOK = false;

				Log.d("tony","updateRun");


				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));// 设置时区
				Date dt = new Date();// 如果不需要格式,可直接用dt,dt就是当前系统时间

				String strDate = sdf.format(dt.getTime());

				if (globalVariable.isDateCorrect)
				{
					strDate = sdf.format(dt.getTime());
				}
				else
				{
					strDate = globalVariable.strTodayDate1;
				}

				long lTodayDate = Long.valueOf(strDate);

				// isDownLoad is "true" after Download has finished a file. This branch compares
				// the server version only with that downloaded version (ChekNewVer1) and never
				// downloads. When the server is newer, it clears the flag, so the next cycle takes
				// the other branch and compares against the running version.
				if (globalVariable.clsConfig.isDownLoad.equals("true"))
				{
					if (ChekNewVer1())
					{
						GetBigUpdate();
						globalVariable.clsConfig.isDownLoad = "false";
						globalVariable.clsConfig.SaveAppVerUpdateEmmc();
						mThread_UpdateVer = new Thread(runUpdateVer);
						mThread_UpdateVer.start();
					}
					isDownLoadOK = true;
				}
				else
				{
					Log.d("tony","Not Download");
					// In this branch, an empty server reply makes ChekNewVer clear isLinkServer. A
					// failed download also clears it, and either case selects the five-minute wait
					// below.
					if (ChekNewVer()){
						GetBigUpdate();
						globalVariable.clsConfig.SaveAppVerUpdateEmmc();
						boolean bld = Download();
						if (bld)
						{
							isDownLoadOK = true;
							isLinkServer = true;
						}
						else
						{
							isLinkServer = false;
						}
					}else
					{
						if (isLinkServer)
						{
							isDownLoadOK = true;
							Log.d("tony","APK不用更新");
						}
						else
						{
							Log.d("tony", "連接不上server");
						}

					}
				}

				// Wait times: 30 minutes after a completed check or download, 5 seconds if the
				// server was reached but nothing completed, and 5 minutes if the server could not
				// be reached.
				if(isLinkServer){
					if (isDownLoadOK)
					{
						Thread.yield();
						globalVariable.Sleep(1800000);//sleep 半小時再檢查更新
					}
					else
					{
						Thread.yield();
						globalVariable.Sleep(5000);//sleep 5秒後再打server
					}
				}
				else{
					Thread.yield();
					globalVariable.Sleep(300000);//無法連接上server 則sleep 5分後再連接server
				}


			}//while
		}
	};
	
	/**
	 * Compares the server version with clsConfig.UpdateVer, the last version recorded as
	 * downloaded. The version part before the last dot is compared as a float first. If that part
	 * is not lower, the timestamps decide. For example, with UpdateVer "0.92.100" and a server
	 * version of "0.92.200", the floats are equal and 100 < 200, so the method returns true. A
	 * server timestamp of all zeros leaves both times at 0, so only the version number decides.
	 * When it returns true, UpdateVer and strAppFile take the server version.
	 */
	public boolean ChekNewVer1()
	{
		boolean bl = false;
		float fAppVer = 0;
		float fServerVer = 0;
		long lAppTime1 = 0;
		long lServerTime = 0;
		String sVer = GetServerVer();
		Log.d("tony","server version:"+sVer);
		if (sVer.equals("")) {
			bl = false;
		} else {
			Log.d("tony","globalVariable.clsConfig.UpdateVer:"+globalVariable.clsConfig.UpdateVer);
			int j = sVer.lastIndexOf(".");
			String strServerVer = sVer.substring(0,j);
			String strServerTime = sVer.substring(j + 1, sVer.length());
			int jApp = globalVariable.clsConfig.UpdateVer.lastIndexOf(".");
			// With no dot in UpdateVer, jApp is -1, so the whole string is used as both the
			// version and the time text.
			String strTempAppVer = (jApp < 0) ? globalVariable.clsConfig.UpdateVer : globalVariable.clsConfig.UpdateVer.substring(0, jApp);
			String strTempAppTime = globalVariable.clsConfig.UpdateVer.substring(jApp + 1, globalVariable.clsConfig.UpdateVer.length());

			try {
				fAppVer = Float.parseFloat(strTempAppVer);
				fServerVer = Float.parseFloat(strServerVer);
			} catch (NumberFormatException e) {
			}
			if (!strServerTime.equals("000000000000")) {
				try {
					lServerTime = Long.valueOf(strServerTime);
					lAppTime1 = Long.valueOf(strTempAppTime);
				} catch (NumberFormatException e) {
				}
			}

			if (fAppVer < fServerVer) {
				bl = true;
				// OldAppVer is set before UpdateVer is replaced so that DeleteFile removes the APK
				// named after the previously recorded version.
				OldAppVer = globalVariable.clsConfig.UpdateVer;
				globalVariable.clsConfig.UpdateVer = sVer;
				strAppFile = "BMSTB_" + globalVariable.clsConfig.UpdateVer + ".apk";
				DeleteFile();
			}
			else
			{
				if (lAppTime1 < lServerTime)
				{
					bl = true;
					OldAppVer = globalVariable.clsConfig.UpdateVer;
					globalVariable.clsConfig.UpdateVer = sVer;
					strAppFile = "BMSTB_" + globalVariable.clsConfig.UpdateVer + ".apk";
					DeleteFile();
				}
			}
			Log.d("tony","bl:"+bl);
		}
		return bl;
	}


	/**
	 * Same comparison as ChekNewVer1, but against the running version parsed in onStart. Whenever
	 * the server answers, UpdateVer is set to the server version even if no update follows. An
	 * empty reply clears isLinkServer, and the loop reads that to choose its wait.
	 */
	public boolean ChekNewVer(){
		boolean bl = false;
		float fAppVer = 0;
		float fServerVer = 0;
		long lAppTime1 = 0;
		long lServerTime = 0;

			String sVer = GetServerVer();
			Log.d("tony","server version:"+sVer);
			if (sVer.equals("")) {
				isLinkServer = false;
			} else {
				globalVariable.clsConfig.UpdateVer = sVer;
				int j = sVer.lastIndexOf(".");
				String strServerVer = sVer.substring(0,j);
				String strServerTime = sVer.substring(j + 1, sVer.length());
				try {
					fAppVer = Float.parseFloat(strAppVer);
					fServerVer = Float.parseFloat(strServerVer);
				} catch (NumberFormatException e) {
				}
				if (!strServerTime.equals("000000000000")) {
					lAppTime1 = Long.valueOf(strAppTime);
					lServerTime = Long.valueOf(strServerTime);
				}

				if (fAppVer < fServerVer) {
					bl = true;
					globalVariable.clsConfig.UpdateVer = sVer;
					strAppFile = "BMSTB_" + globalVariable.clsConfig.UpdateVer + ".apk";
					DeleteFile();
				}
				else
				{
					if (lAppTime1 < lServerTime)
					{
						bl = true;
						globalVariable.clsConfig.UpdateVer = sVer;
						strAppFile = "BMSTB_" + globalVariable.clsConfig.UpdateVer + ".apk";
						DeleteFile();
					}
				}
			}

		return bl;
	}
	/**
	 * Reads only the first line of the version file, with 1-second connect and read timeouts. For
	 * the line "[0.92.5],T,1", it returns "0.92.5", stores "T" (the text between the first and
	 * last commas) in UpdateVerTime, and stores "1" (the text after the last comma) in
	 * UpdateVerTest. Network errors and an empty body return "", which callers treat as no server
	 * answer.
	 */
	public String GetServerVer(){
		String strVer = "";
		try {
			URL url = new URL(strURL_Ver);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.connect();
			InputStream is=conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			// first line: version in brackets, then version time and test flag separated by commas
			String line = in.readLine();
			in.close();
			if (line == null) {
				return strVer;
			}
			int length1 = line.length();
			int length = line.indexOf(",") + 1;
			int i = line.indexOf("[") + 1;
			int k = line.lastIndexOf("]");
			int l = line.lastIndexOf(",");
			if ((i > 0) && (k > 0)) {
				strVer = line.substring(i, k);
			}
			// With a single comma, the first and last commas are the same, so the stored time is
			// the empty string.
			if ((l > 0) && (length > 0))
			{
				String StrAppTime = line.substring(length, l);
				globalVariable.clsConfig.UpdateVerTime = StrAppTime;
			}
			if ((l > 0) && (length1 > 0))
			{
				String Strtest = line.substring(l+1, length1);
				globalVariable.clsConfig.UpdateVerTest = Strtest;
			}
		} catch (MalformedURLException e) {
			Log.d("tony", ""+e);
		}catch (IOException e) {
			Log.d("tony", ""+e);
		}
		return strVer;
	}

	/**
	 * Reads the third line. The text in brackets is returned, and "99999999" is returned if the
	 * line has no brackets or the fetch fails. The text after the first comma sets IsBigUpdate:
	 * "0" gives "N" and anything else gives "Y". For example, "[X],0" returns "X" and sets "N".
	 */
	public String GetUpdateDate(){
		String strUpdateDate = "99999999";
		try {
			URL url = new URL(strURL_Ver);

			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.connect();
			InputStream is=conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			in.readLine();
			in.readLine();
			String line = in.readLine();
			in.close();
			int length1 = line.length();
			int length = line.indexOf(",") + 1;
			int i = line.indexOf("[") + 1;
			int k = line.lastIndexOf("]");
			if ((i > 0) && (k > 0)) {
				strUpdateDate = line.substring(i, k);
			}
			if ((length1 > 0) && (length > 0))
			{
				String strIsBigUpdate = line.substring(length, length1);
				if (strIsBigUpdate.equals("0"))
				{
					globalVariable.clsConfig.IsBigUpdate = "N";
					Log.d("tony",globalVariable.clsConfig.IsBigUpdate);
				}
				else
				{
					globalVariable.clsConfig.IsBigUpdate = "Y";
				}
			}
		} catch (MalformedURLException e) {
			Log.d("tony", ""+e);
		}catch (IOException e) {
			Log.d("tony", ""+e);
		}
		return strUpdateDate;
	}


	/**
	 * Reads the third line and returns the text from just after its first comma to the end of the
	 * line, or "0" if there is no such line or comma. It also sets IsBigUpdate as in
	 * GetUpdateDate. The loop calls this for that side effect before SaveAppVerUpdateEmmc stores
	 * the config.
	 */
	public String GetBigUpdate(){
		String strIsBigUpdate = "0";
		try {
			URL url = new URL(strURL_Ver);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.connect();
			InputStream is=conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			in.readLine();
			in.readLine();
			// third line: big-update flag after the first comma
			String line = in.readLine();
			if (line == null) {
				in.close();
				return strIsBigUpdate;
			}

			in.close();
			int length1 = line.length();
			int i = line.indexOf("[") + 1;
			int k = line.lastIndexOf("]");
			int length = line.indexOf(",") + 1;
			if ((length1 > 0) && (length > 0))
			{
				strIsBigUpdate = line.substring(length, length1);
				if (strIsBigUpdate.equals("0"))
				{
					globalVariable.clsConfig.IsBigUpdate = "N";
					Log.d("tony",globalVariable.clsConfig.IsBigUpdate);
				}
				else
				{
					globalVariable.clsConfig.IsBigUpdate = "Y";
				}
			}


		} catch (MalformedURLException e) {
			Log.d("tony", ""+e);
		}catch (IOException e) {
			Log.d("tony", ""+e);
		}
		return strIsBigUpdate;
	}
	
	/**
	 * Deletes the APK file named after OldAppVer. It is skipped when the resolved path falls
	 * outside strAppPath, for example when the version text contains "../".
	 */
	public void DeleteFile(){
		String AppFile = "BMSTB_" + OldAppVer + ".apk";
		File ApkFile = new  File(strAppPath+"/"+ AppFile);
		if(isInsideAppPath(ApkFile) && ApkFile.exists()){
			ApkFile.delete();
		}
	}

	/**
	 * Names the file from UpdateVer, the same way the checks build strAppFile, so after a failure
	 * it removes the partly written file from Download.
	 */
	public void DeleteDownLoadFile(){
		String AppFile = "BMSTB_" + globalVariable.clsConfig.UpdateVer + ".apk";
		File ApkFile = new  File(strAppPath+"/"+ AppFile);
		if(isInsideAppPath(ApkFile) && ApkFile.exists()){
			ApkFile.delete();
		}
	}

	/**
	 * The canonical paths resolve ".." segments and symbolic links. The separator is appended so
	 * that a base of "/mnt/sdcard/BMS" does not match "/mnt/sdcard/BMS2/x". If either path cannot
	 * be resolved, the method returns false, and callers then neither write nor delete.
	 */
	private boolean isInsideAppPath(File target) {
		try {
			String base = new File(strAppPath).getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * Returns the text inside the brackets on the second line of the version file, or "" on a
	 * missing line, missing brackets or any fetch error.
	 */
	public String GetDownloadPath(){
		String strVer = "";
		try {
			URL url = new URL(strURL_Ver);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.connect();
			InputStream is=conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));

			// second line: download URL in brackets
			String line = in.readLine();
			line = in.readLine();
			in.close();
			if (line == null) {
				return strVer;
			}
			int i = line.indexOf("[") + 1;
			int k = line.lastIndexOf("]");

			if ((i > 0) && (k > 0)) {
				strVer = line.substring(i, k);
			}



		} catch (MalformedURLException e) {
			return strVer;

		}catch (IOException e) {
			return strVer;

		}
		return strVer;
	}
	/**
	 * Downloads from the URL on the version file's second line. If that URL is empty or invalid,
	 * new URL throws and the MalformedURLException handler runs. The file is written as strAppPath
	 * plus strAppFile, which a preceding ChekNewVer call must have set.
	 */
	public boolean Download(){
		boolean blResult = false;
		String DownloadFile = GetDownloadPath();
		try {
			URL url = new URL(DownloadFile);

			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(50 * 1000);
			conn.connect();

			long FLength = conn.getContentLength();
			InputStream is=conn.getInputStream();
			try {
			File file = new File(strAppPath);

			// mkdir creates only the last directory level, so the parent of strAppPath must
			// already exist.
			if (!file.exists()) {
				file.mkdir();
			}
			Log.d("tony","App File:"+strAppFile);
			File ApkFile = new File(strAppPath+"/"+ strAppFile);
			if (!isInsideAppPath(ApkFile)) {
				is.close();
				throw new IOException("Invalid file name: " + strAppFile);
			}
			FileOutputStream fos = new FileOutputStream(ApkFile);
			try {
			int numread = 0;
			byte buf[] = new byte[1024];
			int count = 0;
			boolean bl = false;


			// Copies in 1 KB chunks. The end of the stream (a read result of -1, or 0) is the only
			// normal exit, and only that path records the download, starts the report thread and
			// returns true.
			do {
				numread = is.read(buf);
				count = count + numread;
				if (numread <= 0) {
					Log.d("tony","numread:"+numread);
					// isDownLoad "true" with IsUpdate "N" sends the next loop cycle to ChekNewVer1
					// and makes the report thread send next_version.
					globalVariable.clsConfig.isDownLoad = "true";
					globalVariable.clsConfig.IsUpdate = "N";
					globalVariable.clsConfig.SaveAppVerUpdateEmmc();
					mThread_UpdateVer = new Thread(runUpdateVer);
					mThread_UpdateVer.start();
					blResult = true;
					break;
				}
				fos.write(buf, 0, numread);
			}
			while (!bl);
			} finally {
				fos.close();
			}
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			// Each failure path records IsUpdate "N", waits 5 seconds and removes the partial
			// file, so a later cycle starts the download again from scratch.
			globalVariable.clsConfig.IsUpdate = "N";
			globalVariable.clsConfig.SaveAppVerUpdateEmmc();
			globalVariable.Sleep(5000);
			e.printStackTrace();
			Log.d("tony",""+e);
			DeleteDownLoadFile();
		}catch (IOException e) {
			globalVariable.clsConfig.IsUpdate = "N";
			globalVariable.clsConfig.SaveAppVerUpdateEmmc();
			globalVariable.Sleep(5000);
			e.printStackTrace();
			Log.d("tony",""+e);
			DeleteDownLoadFile();
		}
		catch (Exception e)
		{
			globalVariable.clsConfig.IsUpdate = "N";
			globalVariable.clsConfig.SaveAppVerUpdateEmmc();
			globalVariable.Sleep(5000);
			Log.d("tony",""+e);
			DeleteDownLoadFile();
		}
		return blResult;
	}
	/**
	 * Repeats the DeviceBoot call every 60 seconds until GetNewTCWebService returns a non-null
	 * result. The LRM bus number and driver ID are used when non-empty, and the config values
	 * otherwise.
	 */
	private Runnable runUpdateVer = new Runnable() {

		@Override
		public void run() {
			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			// report device boot until the web service answers
			while(result == null){
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				if (globalVariable.LRMBusNo.equals(""))
				{
					params.add(new BasicNameValuePair("bus_no", BusNo));
				}
				else
				{
					params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
				}
				params.add(new BasicNameValuePair("MDT_IMEI", globalVariable.strIMEI));
				// soft_version drops the timestamp from NowVer: "0.91.201709200919" is sent as
				// "0.91".
				params.add(new BasicNameValuePair("soft_version", globalVariable.clsConfig.NowVer.substring(0, globalVariable.clsConfig.NowVer.lastIndexOf("."))));
				params.add(new BasicNameValuePair("os_version", globalVariable.strOSVer));
				params.add(new BasicNameValuePair("broadcast_Version", globalVariable.strBE168Ver));
				if (globalVariable.LRMDriverId.equals(""))
				{
					params.add(new BasicNameValuePair("emp_ID", StrUserID));
				}
				else
				{
					params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
				}
				// next_version is sent only after a finished download. For UpdateVer "0.92.5", it
				// is "0.92" when UpdateVerTest is "0". Otherwise the flag is appended directly, so
				// a flag of "1" gives "0.921". In all other cases it is "0".
				if ((globalVariable.clsConfig.isDownLoad.equals("true")) && (globalVariable.clsConfig.IsUpdate.equals("N")))
				{
					int j = globalVariable.clsConfig.UpdateVer.lastIndexOf(".");
					if (globalVariable.clsConfig.UpdateVerTest.equals("0"))
					{
						params.add(new BasicNameValuePair("next_version", globalVariable.clsConfig.UpdateVer.substring(0,j)));
					}
					else
					{
						params.add(new BasicNameValuePair("next_version", globalVariable.clsConfig.UpdateVer.substring(0,j)+ globalVariable.clsConfig.UpdateVerTest));
					}
				}
				else
				{
					params.add(new BasicNameValuePair("next_version", "0"));
				}
				params.add(new BasicNameValuePair("mileage", "0"));
				params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
				params.add(new BasicNameValuePair("longitude",globalVariable.clsBusStatus.Gps_Long));
				result = globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceBoot", params);
				if (result == null)
				{
					Thread.yield();
					globalVariable.SleepMain(60000);
				}
			}
		}
	};
	
	/**
	 * Reads the fourth line with url.openStream, which sets no timeouts. The method returns true
	 * only when the bracketed text is exactly "1", and returns false on any other value or a fetch
	 * error.
	 */
	public boolean CheckBigUpdate(){
		boolean blBigUpdate = false;


		try {
			URL url = new URL(strURL_Ver);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			in.readLine();
			in.readLine();
			in.readLine();
			// fourth line: big-update flag in brackets
			String line = in.readLine();
			in.close();
			int length = line.length();
			int i = line.indexOf("[") + 1;
			int k = line.lastIndexOf("]");
			if ((i > 0) && (k > 0)) {
				String IsBigUpdate = line.substring(i, k);
				if (IsBigUpdate.equals("1"))
				{
					blBigUpdate = true;
				}

			}
		} catch (MalformedURLException e) {
			Log.d("tony", ""+e);
		}catch (IOException e) {
			Log.d("tony", ""+e);
		}

		return blBigUpdate;
	}
}
