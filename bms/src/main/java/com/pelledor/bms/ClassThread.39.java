/*
 * Plays a multi-language departure announcement for a stop as a chain of MediaPlayer clips, and
 * appends captured MaxWin and PTX packets to text logs, each job on its own worker thread. The
 * announcement thread waits on the shared isCanPlayStationVoice flag. It then plays the FC clips,
 * followed by runFT, runFH and runFE, each started from the previous clip's completion listener.
 * Every stage rereads the stop's isSendStationOut1 flag and strBusVPK, so clearing either
 * mid-sequence aborts the chain at the next stage boundary. The GPIO line, stream volume, show
 * flags and voice flag all live in globalVariable and are restored when the chain ends or aborts.
 */
package com.pelledor.bms;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;
import java.io.FileWriter;
import java.io.IOException;

public class ClassThread {
	/**
	 * Holds the flags, the stop table cbs, the GPIO and the AudioManager used by every thread in
	 * this class.
	 */
	private GlobalVariable globalVariable;
	
	// ---------------------------------------------------------------------------------------PlayStationOut
	private Thread mThread_PlayShowStationOut;
	/**
	 * Players for one announcement: 1 to 3 are the FC clips, 6 is FT, 7 is FH and 5 is FE; each
	 * stage creates a new player.
	 */
	private MediaPlayer mpStationOut1, mpStationOut2, mpStationOut3, mpStationOut5, mpStationOut6, mpStationOut7;
	
	/**
	 * Shared by all announcement threads and read by runPlayStationOut, so it carries whichever
	 * tag was written last.
	 */
	private String PlayStationOutData = "";
	
	// ---------------------------------------------------------------------------------------PlayStationOut
			private class PlayStationOutThread extends Thread {
				String RouteNameStationOut, EndStationOut, EndEStationOut, StopIDStationOut;
				/**
				 * Indexes clsVaoucher.cbs; every stage reuses it, so it must stay a valid index
				 * for the whole chain.
				 */
				int stationIndexStationOut;
				/**
				 * RouteName selects the route folder and End selects the clip name inside the FC,
				 * FT, FH and FE folders.
				 */
				PlayStationOutThread(String RouteName, String End, String EndE, int stationIndex, String StopID) {
					this.RouteNameStationOut = RouteName;
					this.EndStationOut = End;
					this.EndEStationOut = EndE;
					this.stationIndexStationOut = stationIndex;
					this.StopIDStationOut = StopID;
				}

				@Override
				public void run() {
					
					// Set before the wait loop, so the flag is already raised while this thread is
					// still queued behind another announcement.
					globalVariable.isHaveStandBy = true;
					
					// wait until station voice may be played
					while(!globalVariable.isCanPlayStationVoice){
						globalVariable.Sleep(1000);
					}
									
					// Audio plays only when the stop is flagged and strBusVPK is not "0";
					// otherwise the abort branch below runs.
					if(globalVariable.clsVaoucher.cbs[stationIndexStationOut].isSendStationOut1 && !globalVariable.strBusVPK.equals("0")){
						globalVariable.clsVaoucher.cbs[stationIndexStationOut].isPlayVoiceOut = true;
						// The show thread runs alongside the audio and starts even when Boarding
						// is "1" and no FC clip plays.
						mThread_PlayShowStationOut = new PlayShowStationOutThread(EndStationOut, EndEStationOut, stationIndexStationOut);
						mThread_PlayShowStationOut.start();
						
						// When Boarding is "1", the FC clips are skipped: the thread waits 2000
						// and goes straight to runFT, which repeats the same check.
						if(!globalVariable.clsVaoucher.cbs[stationIndexStationOut].Boarding.equals("1")){
							// Claims the voice channel, so other announcement threads stay in the
							// wait loop until a final or abort path sets it true again.
							globalVariable.isCanPlayStationVoice = false;
							
							// GPIO 3 is set to 2 and music volume forced to 2 during playback;
							// both are restored to 4 and the stream maximum when the chain ends.
							globalVariable.mGpio.setGpioOutput(3, 2);
							globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
							
							mpStationOut1 = new MediaPlayer();
							mpStationOut2 = new MediaPlayer();
							mpStationOut3 = new MediaPlayer();
							
							// A failed setDataSource or prepare is printed and not rethrown, so
							// the code continues with the remaining players.
							try {
								mpStationOut1.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCarrive01.wav");
								mpStationOut1.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								mpStationOut2.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCarrive02.wav");
								mpStationOut2.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								// Route-specific clip: RouteName "R1" and End "X" give
								// /mnt/sdcard/BMS/Stop/R1/FC/FCX.wav.
								mpStationOut3.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteNameStationOut + "/FC/FC" +  EndStationOut + ".wav");
								mpStationOut3.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// The listeners chain clip 1, then 2, then 3, then runFT, each after
							// Sleep(1000). This thread has no Looper, so MediaPlayer delivers
							// these callbacks on the main looper, and the later stages run there.
							mpStationOut1.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					mpStationOut2.start();
			    				}			
			    			});
							
							mpStationOut2.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					mpStationOut3.start();
			    				}			
			    			});
			    			
			    			mpStationOut3.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					runFT();
			    				}			
			    			});
			    			
			    			// run returns right after this start; the rest of the announcement
			    			// continues in the listeners.
			    			mpStationOut1.start();
						}else{
							globalVariable.Sleep(2000);
							runFT();
						}
						
					}else{	
						
						
						// A strBusVPK of "0" also aborts, and the standby and show flags are reset
						// here because no final stage will run to reset them.
						if(globalVariable.strBusVPK.equals("0")){
							globalVariable.isHaveStandBy = false;
    						globalVariable.isCanShowStation = true;
    						globalVariable.isCanShowStation1 = true;
						}
						
						// The tag is busNo, a label specific to this stage, and StopID, so the log
						// shows where the chain stopped.
						PlayStationOutData = globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + "出站播報中文前跳出/" + StopIDStationOut;
		    			// PlayStationOutData is assigned before the thread starts, so
		    			// runPlayStationOut sees this stage's tag.
		    			Thread mThread_PlayStationOut = new Thread(runPlayStationOut);
		    			mThread_PlayStationOut.start();
					}
				}
				
				/**
				 * Second stage: applies the same gate as run, plays the route's FT clip, then
				 * calls runFH; the Boarding "1" case skips the clip after a 2000 wait.
				 */
				private void runFT(){
					if(globalVariable.clsVaoucher.cbs[stationIndexStationOut].isSendStationOut1 && !globalVariable.strBusVPK.equals("0")){
						if(!globalVariable.clsVaoucher.cbs[stationIndexStationOut].Boarding.equals("1")){
							globalVariable.isCanPlayStationVoice = false;
							globalVariable.mGpio.setGpioOutput(3, 2);
							globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
							
							mpStationOut6 = new MediaPlayer();
							try {
								mpStationOut6.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteNameStationOut + "/FT" + "/FT" + EndStationOut + ".wav");
								mpStationOut6.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
			    			mpStationOut6.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					runFH();
			    				}			
			    			});
			    			
			    			mpStationOut6.start();
						}else{
							globalVariable.Sleep(2000);
							runFH();
						}
					}else{
						// Clears this stop's playing mark, so an aborted chain does not leave it
						// set.
						globalVariable.clsVaoucher.cbs[stationIndexStationOut].isPlayVoiceOut = false;
						
						
						if(globalVariable.strBusVPK.equals("0")){
							globalVariable.isHaveStandBy = false;
    						globalVariable.isCanShowStation = true;
    						globalVariable.isCanShowStation1 = true;
						}
						
						if(!globalVariable.isCanPlayStationVoice){
							globalVariable.isCanPlayStationVoice = true;
						}
						
						// Restores GPIO and full volume even if this stage lowered nothing,
						// because an earlier stage may have.
						globalVariable.mGpio.setGpioOutput(3, 4);
						globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						
						PlayStationOutData = globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + "出站播報台語前跳出/" + StopIDStationOut;
		    			Thread mThread_PlayStationOut = new Thread(runPlayStationOut);
		    			mThread_PlayStationOut.start();
					}
				}
				
				/**
				 * Third stage, the same shape as runFT but with the FH clip and runFE next.
				 */
				private void runFH(){
					if(globalVariable.clsVaoucher.cbs[stationIndexStationOut].isSendStationOut1 && !globalVariable.strBusVPK.equals("0")){
						if(!globalVariable.clsVaoucher.cbs[stationIndexStationOut].Boarding.equals("1")){
							globalVariable.isCanPlayStationVoice = false;
							
							globalVariable.mGpio.setGpioOutput(3, 2);
							globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
							
							mpStationOut7 = new MediaPlayer();
							try {
								mpStationOut7.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteNameStationOut + "/FH" + "/FH" + EndStationOut + ".wav");
								mpStationOut7.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							mpStationOut7.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					runFE();
			    				}			
			    			});
							
			    			mpStationOut7.start();
						}else{
							globalVariable.Sleep(2000);
							runFE();
						}
					}else{
						globalVariable.clsVaoucher.cbs[stationIndexStationOut].isPlayVoiceOut = false;
						
						
						if(globalVariable.strBusVPK.equals("0")){
							globalVariable.isHaveStandBy = false;
    						globalVariable.isCanShowStation = true;
    						globalVariable.isCanShowStation1 = true;
						}
						
						if(!globalVariable.isCanPlayStationVoice){
							globalVariable.isCanPlayStationVoice = true;
						}
						
						globalVariable.mGpio.setGpioOutput(3, 4);
						globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						
						// Each abort label differs per stage, telling which stage was running when
						// the flag or strBusVPK changed.
						PlayStationOutData = globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + "出站播報客語前跳出/" + StopIDStationOut;
		    			Thread mThread_PlayStationOut = new Thread(runPlayStationOut);
		    			mThread_PlayStationOut.start();
					}
				}
				
				/**
				 * Last stage: after the FE clip finishes, it performs the full reset that ends the
				 * announcement and releases the voice channel.
				 */
				private void runFE(){
					if(globalVariable.clsVaoucher.cbs[stationIndexStationOut].isSendStationOut1 && !globalVariable.strBusVPK.equals("0")){
						if(!globalVariable.clsVaoucher.cbs[stationIndexStationOut].Boarding.equals("1")){
							globalVariable.isCanPlayStationVoice = false;
							
							globalVariable.mGpio.setGpioOutput(3, 2);
							globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
							
							mpStationOut5 = new MediaPlayer();
							try {
								mpStationOut5.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteNameStationOut + "/FE" + "/FE" + EndStationOut + ".wav");
								mpStationOut5.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
				    		// Copied to a final local so the anonymous listener resets the mark
				    		// for this stop index.
				    		final int intStationIndex = stationIndexStationOut;
				    		
			    			mpStationOut5.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					
			    					// This is the only completion path that clears isHaveStandBy
			    					// regardless of strBusVPK, freeing the shows and the next
			    					// waiting announcement.
			    					globalVariable.isHaveStandBy = false;
			    					globalVariable.isCanShowStation = true;
    								globalVariable.isCanShowStation1 = true;
			    					globalVariable.clsVaoucher.cbs[intStationIndex].isPlayVoiceOut = false;
									globalVariable.isCanPlayStationVoice = true;
									globalVariable.mGpio.setGpioOutput(3, 4);
									globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			    				}			
			    			});
			    			
			    			mpStationOut5.start();
						}else{
							// When Boarding is "1", the same full reset runs synchronously after
							// Sleep(2000) with no FE clip.
							globalVariable.Sleep(2000);
							
							globalVariable.isHaveStandBy = false;
	    					globalVariable.isCanShowStation = true;
							globalVariable.isCanShowStation1 = true;
	    					globalVariable.clsVaoucher.cbs[stationIndexStationOut].isPlayVoiceOut = false;
							globalVariable.isCanPlayStationVoice = true;
							globalVariable.mGpio.setGpioOutput(3, 4);
							globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						}
					}else{
						globalVariable.clsVaoucher.cbs[stationIndexStationOut].isPlayVoiceOut = false;
						
						
						if(globalVariable.strBusVPK.equals("0")){
							globalVariable.isHaveStandBy = false;
    						globalVariable.isCanShowStation = true;
    						globalVariable.isCanShowStation1 = true;
						}
						
						if(!globalVariable.isCanPlayStationVoice){
							globalVariable.isCanPlayStationVoice = true;
						}
						
						globalVariable.mGpio.setGpioOutput(3, 4);
						globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						
						// Only abort paths start runPlayStationOut; a chain that completes through
						// runFE writes no tag.
						PlayStationOutData = globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + "出站播報英文前跳出/" + StopIDStationOut;
		    			Thread mThread_PlayStationOut = new Thread(runPlayStationOut);
		    			mThread_PlayStationOut.start();
					}
				}
				
				
				
			}
			
			/**
			 * Passes the stop ID to BE168IF.PlaySystem with the fixed arguments "F" and "C", on
			 * its own thread.
			 */
			private class PlaySystemBE168Thread extends Thread {
				String StopIDSystemBE168;
				PlaySystemBE168Thread(String StopID) {
					this.StopIDSystemBE168 = StopID;
				}

				@Override
				public void run() {
					globalVariable.clsBE168.BE168IF.PlaySystem("F", "C", StopIDSystemBE168);
				}
			}
			
					/**
					 * Formats one MaxWin packet in the constructor and appends it as a text line
					 * to MaxWinData0x04.txt when the thread runs.
					 */
					private class SaveMaxWin0x04Thread extends Thread {
						String Data0x04 = "";
						String Item0x04;
						int Length0x04;
						/**
						 * The hex string is built on the caller's thread, so later edits to the
						 * caller's buffer cannot change the logged line.
						 */
						SaveMaxWin0x04Thread(String Item, byte[] Data, int Length) {
							int[] intData0x04 = byteArrayToIntArray(Data, Length);
							for(int i=0;i<Length;i++){
								// Only the last value has no trailing comma: Length 3 gives
								// h0,h1,h2, and Length 0 leaves the string empty.
								if(i == Length-1) Data0x04 += decimaToHex(intData0x04[i]);
								else Data0x04 = Data0x04 + decimaToHex(intData0x04[i]) + ",";
							}

							this.Item0x04 = Item;
							this.Length0x04 = Length;
						}
						
						@Override
						public void run() {
							
							try{  
								// Opened in append mode, so each packet adds one line and the file
								// grows across runs.
								FileWriter mFileWriter=new FileWriter("/mnt/sdcard/BMS/MaxWinData0x04.txt", true);
								// Line layout is MaxWin IP / port / item / length / hex values,
								// ending with CRLF.
								mFileWriter.write(globalVariable.clsSocket.ServerIP_MaxWin + "/" + globalVariable.clsSocket.ServerPort_MaxWin + "/"+ Item0x04 + "/" + Length0x04 + "/" + Data0x04 +"\r\n"); 
								mFileWriter.close(); 
							} catch (IOException e) { 
								// Write failures are only logged, and that packet is not recorded.
								Log.d("tony", "Data0x04 save err:" + e);
							}
							
						}
					}
					
					/**
					 * Same as SaveMaxWin0x04Thread, but it appends to MaxWinData0x08.txt.
					 */
					private class SaveMaxWin0x08Thread extends Thread {
						String Data0x08 = "";
						String Item0x08;
						int Length0x08;
						SaveMaxWin0x08Thread(String Item, byte[] Data, int Length) {
							int[] intData0x08 = byteArrayToIntArray(Data, Length);
							for(int i=0;i<Length;i++){
								if(i == Length-1) Data0x08 += decimaToHex(intData0x08[i]);
								else Data0x08 = Data0x08 + decimaToHex(intData0x08[i]) + ",";
							}

							this.Item0x08 = Item;
							this.Length0x08 = Length;
						}
						
						@Override
						public void run() {
							
							try{  
								FileWriter mFileWriter=new FileWriter("/mnt/sdcard/BMS/MaxWinData0x08.txt", true);
								mFileWriter.write(globalVariable.clsSocket.ServerIP_MaxWin + "/" + globalVariable.clsSocket.ServerPort_MaxWin + "/"+ Item0x08 + "/" + Length0x08 + "/" + Data0x08  + "\r\n"); 
								mFileWriter.close(); 
							} catch (IOException e) { 
								Log.d("tony", "Data0x08 save err:" + e);
							}
							
						}
					}
					
					/**
					 * Same formatting, but it writes ServerIP and ServerPort instead of the MaxWin
					 * pair to PTXData0x04.txt.
					 */
					private class SavePTX0x04Thread extends Thread {
						String Data0x04 = "";
						String Item0x04;
						int Length0x04;
						SavePTX0x04Thread(String Item, byte[] Data, int Length) {
							int[] intData0x04 = byteArrayToIntArray(Data, Length);
							for(int i=0;i<Length;i++){
								if(i == Length-1) Data0x04 += decimaToHex(intData0x04[i]);
								else Data0x04 = Data0x04 + decimaToHex(intData0x04[i]) + ",";
							}

							this.Item0x04 = Item;
							this.Length0x04 = Length;
						}
						
						@Override
						public void run() {
							
							try{  
								FileWriter mFileWriter=new FileWriter("/mnt/sdcard/BMS/PTXData0x04.txt", true);
								mFileWriter.write(globalVariable.clsSocket.ServerIP + "/" + globalVariable.clsSocket.ServerPort + "/"+ Item0x04 + "/" + Length0x04 + "/" + Data0x04  + "\r\n"); 
								mFileWriter.close(); 
							} catch (IOException e) { 
								Log.d("tony", "Data0x04 save err:" + e);
							}
							
						}
					}
					
					/**
					 * The PTX counterpart for the 0x08 log, appending to PTXData0x08.txt.
					 */
					private class SavePTX0x08Thread extends Thread {
						String Data0x08 = "";
						String Item0x08;
						int Length0x08;
						SavePTX0x08Thread(String Item, byte[] Data, int Length) {
							int[] intData0x08 = byteArrayToIntArray(Data, Length);
							for(int i=0;i<Length;i++){
								if(i == Length-1) Data0x08 += decimaToHex(intData0x08[i]);
								else Data0x08 = Data0x08 + decimaToHex(intData0x08[i]) + ",";
							}

							this.Item0x08 = Item;
							this.Length0x08 = Length;
						}
						
						@Override
						public void run() {
							
							try{  
								FileWriter mFileWriter=new FileWriter("/mnt/sdcard/BMS/PTXData0x08.txt", true);
								mFileWriter.write(globalVariable.clsSocket.ServerIP + "/" + globalVariable.clsSocket.ServerPort + "/"+ Item0x08 + "/" + Length0x08 + "/" + Data0x08  + "\r\n"); 
								mFileWriter.close(); 
							} catch (IOException e) { 
								Log.d("tony", "Data0x08 save err:" + e);
							}
							
						}
					}

}
