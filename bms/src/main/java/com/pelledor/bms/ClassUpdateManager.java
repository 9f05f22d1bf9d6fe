/*
 * Checks a server version file for a newer app build and downloads its APK. The constructor reads
 * the current version from the config and splits it at the last dot into strAppVer and strAppTime.
 * ThreadUpdate starts a loop that, every 200 ms, runs ChekNewVer. When a newer build is found, the
 * loop uses an APK already marked as downloaded or calls Download. It commits the new version to
 * the config once today's date in GMT+08:00 reaches the date that GetUpdateDate returns.
 */
package com.pelledor.bms;

import android.content.pm.ApplicationInfo;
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
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ClassUpdateManager
{
	public File file;
	
	/**
	 * Fallback used when GetAppVerEmmc throws; its last dot separates the version part from the
	 * time part, which the split below relies on.
	 */
	public String lAppVer = "0.91.201709200919";
	public String strAppVer = "";
	public String strAppTime = "";
	public String ShowVer = "";
	public String lAppTime = "2017/09/20 09:19:00";
	public long lServerVer = 0;
	public String strURL_Ver = "";
	public String strAppPath = "";
	public String strAppFile = "";
	public String OldAppVer = "";
	public int DownLoad = 0;
	
	public ApplicationInfo ai;
	
	private GlobalVariable globalVariable;
	
	/**
	 * Loop flag for runUpdate, set true by ThreadUpdate before the thread starts.
	 */
	private boolean isRunning = false;
	
	public ClassUpdateManager(ApplicationInfo applicationInfo, GlobalVariable global)
	{
		isRunning = false;
		globalVariable = global;
		strURL_Ver = globalVariable.clsConfig.cfgEMMC.strAutoUpdata;
		strAppPath = "/mnt/sdcard/BMS/";
		ai = applicationInfo;
		try
		{
			// Config loads that throw are ignored, so the field defaults stay in place.
			globalVariable.clsConfig.GetAppVerUpdateEmmc();
		} catch (Exception e)
		{
			
		}
		try
		{
			lAppVer = globalVariable.clsConfig.GetAppVerEmmc();
		} catch (Exception e)
		{
			
		}
		
		// version string is "<version>.<timestamp>"
		int i = lAppVer.lastIndexOf(".");
		// Example: "2.5.123" gives strAppVer "2.5" and strAppTime "123".
		strAppVer = lAppVer.substring(0, i);
		ShowVer = strAppVer;
		strAppTime = lAppVer.substring(i+1, lAppVer.length());
		
		// Saved so DeleteFile can remove the APK named after the version that was in use at start.
		OldAppVer = lAppVer;
		
		try
		{
			lAppTime = globalVariable.clsConfig.GetAppTimeEmmc();
		} catch (Exception e)
		{
			
		}
		Log.d("tony", "apkTEST116");
	}
	
	/**
	 * Each call starts one more polling thread.
	 */
	public void ThreadUpdate()
	{
		isRunning = true;
		Thread mThread = new Thread(runUpdate);
		mThread.start();
	}
	
	private Runnable runUpdate = new Runnable() 
	{
		@Override
		public void run() 
		{
			
			while(isRunning)
			{
				globalVariable.Sleep(200);		
				// Each pass makes network requests; a true result has already set UpdateVer and
				// strAppFile, which Download and the commit below use.
				if(ChekNewVer())
				{
						// Short-circuit: when the config already marks the APK as downloaded,
						// Download is not called again.
						if(globalVariable.clsConfig.GetAppUpdateIsDownLoad().equals("true") || Download())
						{
							String UpdateDate = GetUpdateDate();
							Log.d("tony", "UpdateDate:"+UpdateDate);
							// Both values are yyyyMMdd numbers, so numeric order matches calendar
							// order; GetUpdateDate's "99999999" default is larger than any such
							// date, which keeps the update pending.
							long lUpdateDate = Long.valueOf(UpdateDate);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
							sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
							Date dt = new Date();
							String strDate = sdf.format(Long.valueOf(dt.getTime()));
							long lstrDate = Long.valueOf(strDate);
							if(lstrDate >= lUpdateDate)
							{
								// Commits the update: UpdateVer becomes NowVer, the downloaded
								// flag is reset, both config records are saved, and strAppVer and
								// strAppTime are refreshed so the next ChekNewVer compares against
								// the new version.
								globalVariable.clsConfig.NowVer = globalVariable.clsConfig.UpdateVer;
								globalVariable.clsConfig.NowVerTime = globalVariable.clsConfig.UpdateVerTime;
								globalVariable.clsConfig.isDownLoad = "false";
								globalVariable.clsConfig.SaveAppVerUpdateEmmc();								
								globalVariable.clsConfig.SaveAppVerEmmc();
								int iVer = globalVariable.clsConfig.NowVer.lastIndexOf(".");
								strAppVer = globalVariable.clsConfig.NowVer.substring(0, iVer);
								strAppTime = globalVariable.clsConfig.NowVer.substring(iVer + 1);
							}							
						}
				}
			}
		}
	};
	
	/**
	 * Returns the time ZipEntry.getTime reports for the APK's manifest entry, or 0 when opening
	 * the archive or reading the entry throws.
	 */
	public long GetAppVer() 
	{
		long t=0; 
		try 
		{
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");
			t = ze.getTime();
			zf.close(); 
		} 
		catch (Exception e) 
		{
    
		} 
		return t; 
	}
	
	// first line of the version file: "[version],time"
	public String GetServerVer()
	{
		// Returns the text between the first [ and the last ], so "[2.5.123],x" gives "2.5.123".
		// Everything after the first comma goes into UpdateVerTime. Returns "" when a bracket is
		// missing or an IO error occurs.
		String str1 = null;
        String strVer = "";
        String strVerTime = "";
        try
        {
        	URL url = new URL(strURL_Ver);
            
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            str1 = in.readLine();           
            if(str1 == null)
            	str1 = "";
            in.close();     
            
            int length = str1.length();  
            // k is one past the first comma, so k > 0 exactly when a comma exists; the same holds
            // for i and the opening bracket.
            int k = str1.indexOf(",")+1;
            int i = str1.indexOf("[")+1;             
            int j =str1.lastIndexOf("]");
           
            if(i > 0 && j > 0)
            	strVer = str1.substring(i, j);
            
            if(length > 0 && k > 0)
            {
            strVerTime =str1.substring(k, length);
            
            globalVariable.clsConfig.UpdateVerTime = strVerTime;
            }
		} 
        catch (MalformedURLException e)
		{
        	Log.d("tony", "" + e);
		} 
        catch (IOException e) 
		{
        	Log.d("tony", "" + e);
		}
     		

        return strVer;
	}
	
	// third line of the version file: "[update date],big update flag"
	public String GetUpdateDate()
	{
		String str1 = null;
		// Returned when a bracket is missing or an IO error occurs.
		String strUpdateDate = "99999999";
        String strVerTime = "";
        
        try
        {
        	URL url = new URL(strURL_Ver);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // One-second connect and read timeouts limit how long a slow server can hold up one
            // polling pass.
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.connect();
		    InputStream is = conn.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));            
            in.readLine(); 
            in.readLine(); 
            str1 = in.readLine();           
            in.close();     
            
            int length = str1.length();  
            int k = str1.indexOf(",")+1;
            int i = str1.indexOf("[")+1;             
            int j =str1.lastIndexOf("]");                          
           
            if(i > 0 && j > 0)
            	strUpdateDate = str1.substring(i, j);
           
            if(length > 0 && k > 0)
            {
            strVerTime =str1.substring(k, length);  
            // A flag of "0" sets IsBigUpdate to "N" and any other text sets "Y"; without a comma
            // the field is left as it was.
            if (strVerTime.equals("0"))
            {
            	globalVariable.clsConfig.IsBigUpdate = "N";
            	Log.d("tony", globalVariable.clsConfig.IsBigUpdate);
            }
            	
            else
            	globalVariable.clsConfig.IsBigUpdate = "Y";
            }
        }
            
        catch (MalformedURLException e)
		{
        	Log.d("tony", "" + e);
		} 
        catch (IOException e) 
		{
        	Log.d("tony", "" + e);
		}
     		

        return strUpdateDate;
	}
	
	// fourth line of the version file: "[1]" marks a big update
	public boolean CheckBigUpdate()
	{
		// True only when the fourth line holds exactly 1 between its first [ and last ]; false on
		// IO errors.
		boolean BigUpdate = false;
		String str1 = null;
        try
        {
        	URL url = new URL(strURL_Ver);
        	
        	 BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));           
             in.readLine(); 
             in.readLine(); 
             in.readLine(); 
             str1 = in.readLine();           
             in.close();     
             
             int length = str1.length();  
             int i = str1.indexOf("[")+1;             
             int j =str1.lastIndexOf("]");            
            
            
            if(i > 0 && j > 0)
            if(str1.substring(i, j).equals("1"))
            	BigUpdate = true;
		} 
        catch (MalformedURLException e)
		{
        	Log.d("tony", "" + e);
		} 
        catch (IOException e) 
		{
        	Log.d("tony", "" + e);
		}
     		

        return BigUpdate;
	}
	
	public boolean ChekNewVer()
	{
		boolean b = false;
		float fAppVer = 0;
		float fServerVer = 0;
		long lAppTime1 = 0;
		long lServerTime = 0;
		
		// Returns false when the server string has no dot, which includes the "" that GetServerVer
		// returns on failure.
		String sVer = GetServerVer();
		int j = sVer.lastIndexOf(".");
		if(j < 0)
			return b;
		String strServerVer = sVer.substring(0, j);
		String strServerTime = sVer.substring(j + 1, sVer.length());;
		
		// Both values parse in one try block, so if either parse fails fServerVer stays 0 and the
		// version test below is false.
		try
		{
			fAppVer = Float.parseFloat(strAppVer);
			fServerVer = Float.parseFloat(strServerVer);
		}
		catch(NumberFormatException e) 
		{
			
			
		}
		// A server time of twelve zeros turns off the time comparison by leaving both times at 0.
		if(!strServerTime.equals("000000000000"))
		{
			lAppTime1 = Long.valueOf(strAppTime);
			lServerTime = Long.valueOf(strServerTime);
		}
		// The version part is compared as a float first; for example, "1.10" parses as 1.1, which
		// is below "1.9". Only when the server version is not higher does a later time count, e.g.
		// equal versions with times 123 and 124.
		if(fAppVer < fServerVer)
		{
			b = true;
			globalVariable.clsConfig.UpdateVer = sVer;
			// The APK name uses the full server string, e.g. "BMSTB_2.5.123.apk"; DeleteFile then
			// removes the APK of the starting version.
			strAppFile = "BMSTB_" + globalVariable.clsConfig.UpdateVer + ".apk";						
			DeleteFile();						
		}
		else if(lAppTime1 < lServerTime)
		{
			b = true;
			globalVariable.clsConfig.UpdateVer = sVer;
			strAppFile = "BMSTB_" + globalVariable.clsConfig.UpdateVer + ".apk";						
			DeleteFile();			
			
		}
		
		return b;
	}
	
	/**
	 * Runs the same comparison as ChekNewVer, but against clsConfig.NowVer, and uses the stored
	 * UpdateVer when the server returns nothing. It does not set UpdateVer or strAppFile and
	 * deletes no file.
	 */
	public boolean CheckServerVer()
	{
		boolean b = false;
		float fAppVer = 0;
		float fServerVer = 0;
		long lAppTime1 = 0;
		long lServerTime = 0;
		
		String strServerVer = "";
		String strServerTime = "";
		
		String sVer = GetServerVer();
		
		if (sVer.equals(""))
		{
			int j = globalVariable.clsConfig.UpdateVer.lastIndexOf(".");
			strServerVer = globalVariable.clsConfig.UpdateVer.substring(0, j);
			strServerTime = globalVariable.clsConfig.UpdateVer.substring(j + 1, globalVariable.clsConfig.UpdateVer.length());;
		}
		else
		{
			int j = sVer.lastIndexOf(".");
			strServerVer = sVer.substring(0, j);
			strServerTime = sVer.substring(j + 1, sVer.length());;
		}
		
		int k = globalVariable.clsConfig.NowVer.lastIndexOf(".");
		
		try
		{
			fAppVer = Float.parseFloat(globalVariable.clsConfig.NowVer.substring(0, k));
			fServerVer = Float.parseFloat(strServerVer);
		} catch (NumberFormatException e)
		{
			
		}
		if (!strServerTime.equals("000000000000"))
		{
			lAppTime1 = Long.valueOf(globalVariable.clsConfig.NowVer.substring(k + 1, globalVariable.clsConfig.NowVer.length()));
			lServerTime = Long.valueOf(strServerTime);
		}
		if (fAppVer < fServerVer)
		{
			b = true;
		}
		else if (lAppTime1 < lServerTime)
		{
			b = true;
		}

		return b;
	}
	
	
	/**
	 * Removes the APK named after OldAppVer from strAppPath, if it exists.
	 */
	public void DeleteFile()
	{				
		String AppFile = "BMSTB_" + OldAppVer + ".apk";
		File ApkFile = new File(strAppPath + "/" + AppFile);
		if(ApkFile.exists())
			ApkFile.delete();
		
	}
	
	
	// second line of the version file: "[download url]"
	public String GetDownloadPath()
	{
		// Returns the text inside the brackets on the second line, or "" when a bracket is missing
		// or an IO error occurs; the errors here are not logged.
		String str1 = null;
        String strVer = "";
        
        try
        {
        	URL url = new URL(strURL_Ver);
            
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            in.readLine();   
            str1 = in.readLine();           
            in.close();     
            
            
            int i = str1.indexOf("[")+1;             
            int j =str1.lastIndexOf("]");
           
            if(i > 0 && j > 0)
            	strVer = str1.substring(i, j);
		} 
        catch (MalformedURLException e)
		{
		} 
        catch (IOException e) 
		{
		}
     		
     		
        return strVer;
	}
	
	/**
	 * Streams the URL from GetDownloadPath into strAppFile under strAppPath in 1 KB chunks.
	 * Success is recorded only when a read returns 0 or less; at that point isDownLoad becomes
	 * "true" and is saved, so a later pass can skip the download.
	 */
	public boolean Download()
	{
		boolean bRet = false;
		
		String DownloadFile = GetDownloadPath();
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		
		try 
		{
			URL url = new  URL(DownloadFile);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			int length = conn.getContentLength(); 

			is = conn.getInputStream();
			
			File file = new File(strAppPath);
			// mkdir creates only the last directory level.
			if(!file.exists())
				file.mkdir();
			Log.d("tony", "App File:" + strAppFile);
			File ApkFile = new File(strAppPath+"/"+strAppFile);
			fos = new FileOutputStream(ApkFile);
			

			int count = 0;
			byte[] buf = new byte[1024];
			boolean interceptFlag = false;
			do 
			{				
				int numread = is.read(buf);

				count += numread;
				if (numread <= 0) {
					Log.d("tony", "numread:" + numread);
					bRet = true;
					globalVariable.clsConfig.isDownLoad = "true";
					globalVariable.clsConfig.SaveAppVerUpdateEmmc();					
					break;
				}
				fos.write(buf, 0, numread);
			} 
			while (!interceptFlag);
			fos.close();
			is.close();

		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			Log.d("tony", e+"");
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			Log.d("tony", e+"");
		}
		finally
		{
			// Closing here covers the exception paths, where the closes inside the try are never
			// reached.
			try
			{
				if(fos != null)
					fos.close();
			}
			catch (IOException e)
			{
			}
			try
			{
				if(is != null)
					is.close();
			}
			catch (IOException e)
			{
			}
			if(conn != null)
				conn.disconnect();
		}
		return bRet;
	}
	
	

}
