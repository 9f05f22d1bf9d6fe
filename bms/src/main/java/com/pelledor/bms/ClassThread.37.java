package com.pelledor.bms;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClassThread
{
	/** 变数定义 */
	private GlobalVariable globalVariable;

	/**
	 * Outer-class fields shared with PlayOpenVoucherThread: its constructor replaces all six, so a
	 * newer instance takes over the players an earlier one was using.
	 */
	private MediaPlayer mpOpenVoucher1,mpOpenVoucher2,mpOpenVoucher3,mpOpenVoucher4,mpOpenVoucher5,mpOpenVoucher6;

	/**
	 * Text read by the runRecordStationLEDIn and runRecordStationLEDInInit runnables; each is
	 * assigned just before a thread on that runnable is started.
	 */
	private String RecordStationLEDInData = "",RecordStationLEDInDataInit = "";
	/** 变数定义结束 */

	//record
	private Thread mThread_TCERecord = null,mThread_TCERecord1 = null;
	/**
	 * Label and hex text for the runTCERecord and runTCERecord1 threads. A later call overwrites
	 * them, so an earlier thread may run after the values have changed.
	 */
	private String event = "",event1 = "";
	private String dee = "",dee1 = "";

	/**
	 * One thread per record channel (plain and "_1" for PTX0x04, PTX0x08 and MaxWin0x04); each
	 * field holds only the thread started most recently.
	 */
	private Thread mThread_TCERecord_PTX0x04,mThread_TCERecord_PTX0x04_1,mThread_TCERecord_PTX0x08,
				   mThread_TCERecord_PTX0x08_1,mThread_TCERecord_MaxWin0x04,mThread_TCERecord_MaxWin0x04_1;
	/**
	 * Label/payload pairs per channel: the byte-based variants fill dee* with hex text, and the
	 * "_1" variants store the caller's string as given.
	 */
	private String deePTX0x04 = "",eventPTX0x04 = "",deePTX0x04_1 = "",eventPTX0x04_1 = "",deePTX0x08 = "",eventPTX0x08 = "",
				   deePTX0x08_1 = "",eventPTX0x08_1 = "",deeMaxWin0x04 = "",eventMaxWin0x04 = "",deeMaxWin0x04_1 = "",eventMaxWin0x04_1 = "";
    
    /**
     * size is the number of bytes taken from data and must not exceed data.length, or
     * byteArrayToIntArray throws. A size of zero leaves dee empty.
     */
    private void writeToSDFile(String event ,byte[] data, int size)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            // The payload is stored in fields rather than passed along, because the runnable is
            // started with no arguments.
            this.event = event ;
            this.dee = "" ;
            int[] intJasslinData = byteArrayToIntArray(data, size);
            for (int i=0 ; i<size ; i++)
            {            	
            	// Each byte becomes two uppercase hex digits plus a space, so {0x0A, 0xFF} gives
            	// "0A FF " with a trailing space.
            	dee = dee + decimaToHex(intJasslinData[i]) + " " ;
            }

            // The thread is started only after event and dee are fully set, so the runnable finds
            // the complete text when it begins.
            mThread_TCERecord = new Thread(runTCERecord);
            mThread_TCERecord.start();
	}
    
    /**
     * Same as writeToSDFile but fills event1/dee1 and starts runTCERecord1. The log line prints
     * the label from the previous call, because it runs before this.event1 is assigned.
     */
    private void writeToSDFile1(String event1 ,byte[] data, int size)    
    {
    	Log.d("tony","event1:"+this.event1);
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            this.event1 = event1 ;
            dee1 = "" ;
            int[] intJasslinData = byteArrayToIntArray(data, size);
            for (int i=0 ; i<size ; i++)
            {            	
            	dee1 = dee1 + decimaToHex(intJasslinData[i]) + " " ;
            }
            mThread_TCERecord1 = new Thread(runTCERecord1);
            mThread_TCERecord1.start();
	}
    
    /**
     * Byte-frame variant for the PTX0x04 channel: the hex text goes to deePTX0x04 and the label to
     * eventPTX0x04.
     */
    private void writeToSDFilePTX0x04(String event1 ,byte[] data, int size)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventPTX0x04 = event1 ;
            deePTX0x04 = "" ;
            int[] intJasslinData = byteArrayToIntArray(data, size);
            for (int i=0 ; i<size ; i++)
            {            	
            	deePTX0x04 = deePTX0x04 + decimaToHex(intJasslinData[i]) + " " ;
            }
            mThread_TCERecord_PTX0x04 = new Thread(runTCERecord_PTX0x04);
            mThread_TCERecord_PTX0x04.start();
	}
    
    /**
     * Takes ready-made text instead of bytes; in the end deePTX0x04_1 always equals data, whether
     * or not it already did.
     */
    private void writeToSDFilePTX0x04_1(String event1 ,String data)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventPTX0x04_1 = event1 ;
            if (!deePTX0x04_1.equals(data))
            {
                deePTX0x04_1 = data ;
            }
            
            // A new thread is started on every call, even when the payload is unchanged.
            mThread_TCERecord_PTX0x04_1 = new Thread(runTCERecord_PTX0x04_1);
            mThread_TCERecord_PTX0x04_1.start();
	}
    
    /**
     * Byte-frame variant for the PTX0x08 channel, built the same way as writeToSDFilePTX0x04.
     */
    private void writeToSDFilePTX0x08(String event1 ,byte[] data, int size)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventPTX0x08 = event1 ;
            deePTX0x08 = "" ;
            int[] intJasslinData = byteArrayToIntArray(data, size);
            for (int i=0 ; i<size ; i++)
            {            	
            	deePTX0x08 = deePTX0x08 + decimaToHex(intJasslinData[i]) + " " ;
            }
            mThread_TCERecord_PTX0x08 = new Thread(runTCERecord_PTX0x08);
            mThread_TCERecord_PTX0x08.start();
	}
    
    /**
     * Text variant for the PTX0x08 channel; deePTX0x08_1 ends up equal to data and a new thread is
     * always started.
     */
    private void writeToSDFilePTX0x08_1(String event1 ,String data)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventPTX0x08_1 = event1 ;
            if (!deePTX0x08_1.equals(data))
            {
                deePTX0x08_1 = data ;
            }
            mThread_TCERecord_PTX0x08_1 = new Thread(runTCERecord_PTX0x08_1);
            mThread_TCERecord_PTX0x08_1.start();
	}
    
    /**
     * Byte-frame variant for the MaxWin0x04 channel, built the same way as the other byte-based
     * writers.
     */
    private void writeToSDFileMaxWin0x04(String event1 ,byte[] data, int size)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventMaxWin0x04 = event1 ;
            deeMaxWin0x04 = "" ;
            int[] intJasslinData = byteArrayToIntArray(data, size);
            for (int i=0 ; i<size ; i++)
            {            	
            	deeMaxWin0x04 = deeMaxWin0x04 + decimaToHex(intJasslinData[i]) + " " ;
            }
            mThread_TCERecord_MaxWin0x04 = new Thread(runTCERecord_MaxWin0x04);
            mThread_TCERecord_MaxWin0x04.start();
	}
    
    /**
     * Text variant for the MaxWin0x04 channel, same pattern as writeToSDFilePTX0x04_1.
     */
    private void writeToSDFileMaxWin0x04_1(String event1 ,String data)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventMaxWin0x04_1 = event1 ;
            if (!deeMaxWin0x04_1.equals(data))
            {
                deeMaxWin0x04_1 = data ;
            }
            mThread_TCERecord_MaxWin0x04_1 = new Thread(runTCERecord_MaxWin0x04_1);
            mThread_TCERecord_MaxWin0x04_1.start();
	}
	//十转十六
	private static String decimaToHex(int decimal) 
    {  
    	String bits = "0123456789ABCDEF";  
    	String hex = "";  

    	if( decimal > 0)
    	{
    		int dee;
    		// Example: 171 gives remainder 11 ('B') and then 10 ('A'), so the result is "AB".
    		while (decimal > 0) 
    		{  
    			dee = decimal % 16;
    			hex = bits.charAt(dee) + hex ;  
				decimal /= 16;  
			}

    		// A one-character result is padded to two, so 10 ("A") becomes "0A". Input from
    		// unsignedToBytes is 0..255, so every byte gives exactly two characters.
    		if (hex.equals("0") || hex.equals("1") || hex.equals("2") || hex.equals("3") 
    			|| hex.equals("4") || hex.equals("5") || hex.equals("6") || hex.equals("7") || hex.equals("8") || hex.equals("9") 
    			|| hex.equals("A") || hex.equals("B") || hex.equals("C") || hex.equals("D") || hex.equals("E") || hex.equals("F") )
    		{
    			hex = "0" + hex ;
    		}		

		}
    	else
    	{
    		hex = "00" ;
    	}

		return hex;  
    }
	
	//字节数组转换成int数组
	private static int[] byteArrayToIntArray(byte[] dataBuf, int size)
	{   
		int[] dataArray = new int[size];

		for (int i = 0; i < size; i++) 
		{
			int ch = unsignedToBytes(dataBuf[i]);
			dataArray[i] = ch;
		}

		return dataArray;
	}
	private static int unsignedToBytes(byte b) 
	{
		// Masking removes Java's sign extension: byte -1 (0xFF) becomes 255, not -1.
		return b & 0xFF;
	}
	
	/**
	 * Wraps two strings under the keys "Msg" and "Value" in a Bundle and posts them through
	 * handleMessageSub, so the work runs on that handler's thread and not the caller's.
	 */
	private void SendMsg(String Msg, String Value)
    {
        Bundle b = new Bundle();
        b.putString("Msg", Msg);
        b.putString("Value", Value);
        Message msg = new Message();
        msg.setData(b);
        handleMessageSub.sendMessage(msg);
    }
       
	/** 线程建立 */
	
	private Thread mThread_RecordStationLEDIn,mThread_RecordStationLEDInInit;
	
	/**
	 * Arrival display loop for one station. It keeps running while cbs[stationIndex].isPlayVoiceIn
	 * stays true, so the caller must make sure stationIndex is a valid index into cbs.
	 */
	private class PlayShowStationInThread extends Thread
	{
		String StartShowStationIn,StartEShowStationIn;
		int stationIndexShowStationIn;
		PlayShowStationInThread(String Start,String StartE,int stationIndex)
		{
			StartShowStationIn = Start;
			StartEShowStationIn = StartE;
			stationIndexShowStationIn = stationIndex;
		}
		@Override
		public void run()
		{
			// Both show flags are cleared when the thread starts; this class never sets them back
			// to true.
			globalVariable.isCanShowStation = false;
			globalVariable.isCanShowStation1 = false;
			// The initial record text is built and its thread started once, before the loop, so it
			// is logged only once per arrival.
			RecordStationLEDInDataInit = globalVariable.clsConfig.cfgEMMC.strBusNo+"/站顯"+StartShowStationIn+"到了/初始";
			mThread_RecordStationLEDInInit = new Thread(runRecordStationLEDInInit);
			mThread_RecordStationLEDInInit.start();
			// The flag is checked again before each wait and before the English text. Clearing it
			// stops the cycle within about a second, not at the end of a full pass.
			while (globalVariable.clsVaoucher.cbs[stationIndexShowStationIn].isPlayVoiceIn)
			{
				RecordStationLEDInData = globalVariable.clsConfig.cfgEMMC.strBusNo+"/站顯中文"+StartShowStationIn+"到了";
				mThread_RecordStationLEDIn = new Thread(runRecordStationLEDIn);
				mThread_RecordStationLEDIn.start();
				globalVariable.clsStation.Send(StartShowStationIn+" 到了");
				globalVariable.Sleep(1000);
				if (globalVariable.clsVaoucher.cbs[stationIndexShowStationIn].isPlayVoiceIn)
				{
					// One full pass while the flag stays true takes about 14 seconds: Chinese
					// text, 1 s plus 6 s, English text, 1 s plus 6 s.
					globalVariable.Sleep(1000+5000);
				}
				
						if (globalVariable.clsVaoucher.cbs[stationIndexShowStationIn].isPlayVoiceIn)
						{
							RecordStationLEDInData = globalVariable.clsConfig.cfgEMMC.strBusNo+"/站顯英文"+StartEShowStationIn+"到了";
							mThread_RecordStationLEDIn = new Thread(runRecordStationLEDIn);
							mThread_RecordStationLEDIn.start();
							globalVariable.clsStation.Send(StartEShowStationIn);
						}
			
				globalVariable.Sleep(1000);
				if (globalVariable.clsVaoucher.cbs[stationIndexShowStationIn].isPlayVoiceIn)
				{
					globalVariable.Sleep(1000+5000);
				}
			}
		}
	}
	
	/**
	 * Plays a six-clip opening announcement: chime, route number, start stop, linking clip, end
	 * stop and closing clip. The route and stop strings go straight into the file paths, so a
	 * matching .wav must exist under /mnt/sdcard/BMS.
	 */
	private class PlayOpenVoucherThread extends Thread
	{
		String StartOpenVoucher,EndOpenVoucher,RouteIDOpenVoucher,RouteNameOpenVoucher;
		PlayOpenVoucherThread(String RouteID,String RouteName,String Start,String End)
		{
			RouteIDOpenVoucher = RouteID;
			RouteNameOpenVoucher = RouteName;
			StartOpenVoucher = Start;
			EndOpenVoucher = End;
			mpOpenVoucher1 = new MediaPlayer();
			mpOpenVoucher2 = new MediaPlayer();
			mpOpenVoucher3 = new MediaPlayer();
			mpOpenVoucher4 = new MediaPlayer();
			mpOpenVoucher5 = new MediaPlayer();
			mpOpenVoucher6 = new MediaPlayer();
		}
		@Override
		public void run()
		{
			// Polls once per second until no other announcement holds isCanPlayStationVoice, then
			// claims it by setting it to false.
			while (!globalVariable.isCanPlayStationVoice)
			{
				globalVariable.Sleep(1000);
			}
			globalVariable.isCanPlayStationVoice = false;
			globalVariable.mGpio.setGpioOutput(3, 2);
			globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0 );
			
            // A failing setDataSource or prepare is only printed, and the chain below still goes
            // ahead with that player.
            try {
				mpOpenVoucher1.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCbootup01.wav");
				mpOpenVoucher1.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            try {
				mpOpenVoucher2.setDataSource("/mnt/sdcard/BMS/Route/Number/FC/FC"+RouteIDOpenVoucher+"路.wav");
				mpOpenVoucher2.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}	
            try {
				mpOpenVoucher3.setDataSource("/mnt/sdcard/BMS/Stop/"+RouteNameOpenVoucher+"/FC/FC"+StartOpenVoucher+".wav");
				mpOpenVoucher3.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            try {
				mpOpenVoucher4.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCbootup06.wav");
				mpOpenVoucher4.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            try {
				mpOpenVoucher5.setDataSource("/mnt/sdcard/BMS/Stop/"+RouteNameOpenVoucher+"/FC/FC"+EndOpenVoucher+".wav");
				mpOpenVoucher5.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            try {
				mpOpenVoucher6.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCbootup14.wav");
				mpOpenVoucher6.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            
            // The clips are chained through completion callbacks with a one-second pause between
            // them, so each starts only after the one before it has finished.
            mpOpenVoucher1.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.Sleep(1000);
					mpOpenVoucher2.start();
				}
            	
            });

            mpOpenVoucher2.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.Sleep(1000);
					mpOpenVoucher3.start();
				}
            	
            });

            mpOpenVoucher3.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.Sleep(1000);
					mpOpenVoucher4.start();
				}
            	
            });

            mpOpenVoucher4.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.Sleep(1000);
					mpOpenVoucher5.start();
				}
            	
            });

            mpOpenVoucher5.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.Sleep(1000);
					mpOpenVoucher6.start();
				}
            	
            });

            // Only the final clip releases isCanPlayStationVoice. If the chain stops early,
            // threads waiting in the poll loop above keep waiting.
            mpOpenVoucher6.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.isCanPlayStationVoice = true;
					globalVariable.mGpio.setGpioOutput(3, 4);
					globalVariable.mAudioManager.setStreamVolume
						(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(
								AudioManager.STREAM_MUSIC), 0);
				}
            	
            });
            
            // run returns right after the first clip starts; the rest of the sequence runs in the
            // player callbacks, not on this thread.
            mpOpenVoucher1.start();
		}
	}
	
	/**
	 * Hands the opening announcement to the BE168 interface on a separate thread, so the caller
	 * does not wait for PlayOpen.
	 */
	private class PlayOpenVoucherBE168Thread extends Thread
	{
		String StartIDOpenVoucherBE168,EndIDOpenVoucherBE168,RouteIDOpenVoucherBE168;
		PlayOpenVoucherBE168Thread(String RouteID,String Start,String End)
		{
			RouteIDOpenVoucherBE168 = RouteID;
			StartIDOpenVoucherBE168 = Start;
			EndIDOpenVoucherBE168 = End;
		}
		@Override
		public void run()
		{
	    	// The literal arguments "F", "C" and "29" are passed to PlayOpen unchanged, with the
	    	// route and the start and end IDs between them.
	    	globalVariable.clsBE168.BE168IF.PlayOpen
	    	("F", "C", RouteIDOpenVoucherBE168, StartIDOpenVoucherBE168, "29", EndIDOpenVoucherBE168);
		}
	}
	/** 线程建立结束 */
}
