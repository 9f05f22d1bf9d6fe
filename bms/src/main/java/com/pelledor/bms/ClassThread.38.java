/*
 * Runs a bus stop's arrival and departure announcements on background threads that share flags in
 * globalVariable. An arrival first waits for isCanPlayStationVoice, then plays a chain of WAV
 * files: FC, then FCarrive04, then FT, FH and FE. Each step starts the next from the player's
 * completion listener and rechecks the stop's flags before playing. The last step, or any failed
 * recheck, gives the flags, GPIO output and music volume back. Separate threads cycle the
 * next-station display during departure voice, or pass the stop ID to the BE168IF Play calls.
 */
package com.pelledor.bms;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

public class ClassThread {
	/**
	 * Thread handles are replaced each time a thread is started, so each one refers only to the
	 * latest thread; earlier threads are never joined.
	 */
	private Thread mThread_PlayShowStationIn;
	private Thread mThread_RecordStationLEDOut;
	private Thread mThread_RecordStationLEDOutInit;

	/**
	 * One player per announcement step (FC, arrival script, FE, FT, FH), reassigned every time
	 * that step runs.
	 */
	private MediaPlayer mpStationIn1;
	private MediaPlayer mpStationIn2;
	private MediaPlayer mpStationIn3;
	private MediaPlayer mpStationIn4;
	private MediaPlayer mpStationIn5;

	/**
	 * Strings are written by the inner threads just before they start the thread that uses them,
	 * so each start sees the value set for that step.
	 */
	private String PlayStationInData = "";
	private String RecordStationLEDOutData = "";
	private String RecordStationLEDOutDataInit = "";

	private GlobalVariable globalVariable;

	/**
	 * Takes the Chinese and English next-station names and the stop index whose isPlayVoiceOut
	 * flag keeps the display loop alive.
	 */
	private class PlayShowStationOutThread extends Thread {
		String EndShowStationOut;
		String EndEShowStationOut;
		int stationIndexShowStationOut;

		PlayShowStationOutThread(String End, String EndE, int stationIndex) {
			EndShowStationOut = End;
			EndEShowStationOut = EndE;
			stationIndexShowStationOut = stationIndex;
		}

		@Override
		public void run() {
			// Both show flags stay false when this thread ends; the arrival chain's final step
			// sets them back to true.
			globalVariable.isCanShowStation = false;
			globalVariable.isCanShowStation1 = false;
			// The init label is set before the init thread starts, then the loop overwrites
			// RecordStationLEDOutData on every pass.
			RecordStationLEDOutDataInit = globalVariable.clsConfig.cfgEMMC.strBusNo
					+ "/\u7ad9\u986f\u4e0b\u4e00\u7ad9" + EndShowStationOut + "/\u521d\u59cb";
			mThread_RecordStationLEDOutInit = new Thread(
					runRecordStationLEDOutInit);
			mThread_RecordStationLEDOutInit.start();
			// 離站語音播放期間，輪流顯示中英文下一站站名
			while (globalVariable.clsVaoucher.cbs[stationIndexShowStationOut].isPlayVoiceOut) {
				RecordStationLEDOutData = globalVariable.clsConfig.cfgEMMC.strBusNo
						+ "/\u7ad9\u986f\u4e0b\u4e00\u7ad9\u4e2d\u6587" + EndShowStationOut;
				mThread_RecordStationLEDOut = new Thread(
						runRecordStationLEDOut);
				mThread_RecordStationLEDOut.start();
				globalVariable.clsStation.Send("\u4e0b\u4e00\u7ad9 "
						+ EndShowStationOut);
				// Each name stays up for 1 s, plus 6 s more if voice is still playing, so one full
				// Chinese-then-English cycle takes about 14 s.
				globalVariable.Sleep(1000);
				if (globalVariable.clsVaoucher.cbs[stationIndexShowStationOut].isPlayVoiceOut)
					globalVariable.Sleep(6000);
				// The flag is rechecked after the waits, so if voice stopped during the sleeps the
				// English name is skipped and the loop exits soon after.
				if (globalVariable.clsVaoucher.cbs[stationIndexShowStationOut].isPlayVoiceOut) {
					RecordStationLEDOutData = globalVariable.clsConfig.cfgEMMC.strBusNo
							+ "/\u7ad9\u986f\u4e0b\u4e00\u7ad9\u82f1\u6587" + EndEShowStationOut;
					mThread_RecordStationLEDOut = new Thread(
							runRecordStationLEDOut);
					mThread_RecordStationLEDOut.start();
					globalVariable.clsStation.Send(EndEShowStationOut);
				}
				globalVariable.Sleep(1000);
				if (globalVariable.clsVaoucher.cbs[stationIndexShowStationOut].isPlayVoiceOut)
					globalVariable.Sleep(6000);
			}
		}
	}

	// 語音播放 Thread ------------------------------------------------------------
	private class PlayStationInBE168Thread extends Thread {

		/**
		 * Index into cbs, compared below against iStationCount to detect the final stop.
		 */
		int stationIndexStationInBE168;

		String StopIDStationInBE168;

		PlayStationInBE168Thread(int stationIndex, String StopID) {
			stationIndexStationInBE168 = stationIndex;
			StopIDStationInBE168 = StopID;
		}

		/**
		 * When iStationCount is 10, index 9 or above plays the end-stop notice and lower indexes
		 * play the arrival notice; both are skipped when Boarding is "1".
		 */
		@Override
		public void run() { // run() is executed when the Thread is started
			// 若下一站為最後一站，則撥放公車到站通知
			if (stationIndexStationInBE168 >= (globalVariable.iStationCount - 1)) {
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationInBE168].Boarding
						.equals("1")) {
					globalVariable.clsBE168.BE168IF.PlayEndStop("F", "A",
							StopIDStationInBE168);
				}
			}
			// 否則播放進站語音
			else {
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationInBE168].Boarding
						.equals("1")
						&& globalVariable.clsVaoucher.cbs[stationIndexStationInBE168].isPlayVoiceIn1) {
					globalVariable.clsBE168.BE168IF.PlayArrive("F", "A",
							StopIDStationInBE168);
				}
			}
		}
	}

	/**
	 * Plays the end-stop notice for the given stop with no Boarding or index checks.
	 */
	private class PlayStationInFinalBE168Thread extends Thread {

		int stationIndexStationInFinalBE168;

		String StopIDStationInFinalBE168;

		PlayStationInFinalBE168Thread(int stationIndex, String StopID) {
			stationIndexStationInFinalBE168 = stationIndex;
			StopIDStationInFinalBE168 = StopID;
		}

		@Override
		public void run() {

			globalVariable.clsBE168.BE168IF.PlayEndStop("F", "A", StopIDStationInFinalBE168); // 公車到站通知
		}
	}

	/**
	 * Carries the route name, start-stop names, cbs index and stop ID through the whole arrival
	 * chain; the file names are built from RouteNameStationIn and StartStationIn.
	 */
	private class PlayStationInThread extends Thread {

		String RouteNameStationIn;
		String StartStationIn;
		String StartEStationIn;
		int stationIndexStationIn;
		String StopIDStationIn;

		PlayStationInThread(String RouteName, String Start, String StartE,
				int stationIndex, String StopID) {
			RouteNameStationIn = RouteName;
			StartStationIn = Start;
			StartEStationIn = StartE;
			stationIndexStationIn = stationIndex;
			StopIDStationIn = StopID;
		}

		@Override
		public void run() { // run() is executed when the Thread is started

			// isHaveStandBy stays true until the chain ends, either at the FE step or at an early
			// exit when strBusVPK is "0".
			globalVariable.isHaveStandBy = true;
			// Polls once per second until no other announcement holds the voice, so arrival chains
			// for different stops play one after another.
			while (!globalVariable.isCanPlayStationVoice) {
				globalVariable.Sleep(1000);
			}

			// Plays only if the stop's isSendStationIn1 flag is set and strBusVPK is not "0";
			// otherwise it skips all audio and starts the runnable.
			if (globalVariable.clsVaoucher.cbs[stationIndexStationIn].isSendStationIn1
					&& !globalVariable.strBusVPK.equals("0")) {
				globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = true;

				// 撥放站牌
				mThread_PlayShowStationIn = new PlayShowStationInThread(
						StartStationIn, StartEStationIn,
						stationIndexStationIn);
				mThread_PlayShowStationIn.start();

				// 若上下車註記不為 1 且可播放進站語音，則播放語音檔
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationIn].Boarding
						.equals("1")
						&& globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn1) {
					// Claims the voice lock and drops music volume to 2; runFE's finish or an
					// early exit in any step gives both back.
					globalVariable.isCanPlayStationVoice = false;

					// GPIO 3 is set to 2 for playback, and every exit path sets it back to 4.
					globalVariable.mGpio.setGpioOutput(3, 2);

					globalVariable.mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, 2, 0);

					mpStationIn1 = new MediaPlayer();
					mpStationIn2 = new MediaPlayer();

					// A missing or bad file is only printed; prepare failing leaves the player
					// unprepared, and the start call below still runs.
					try {
						mpStationIn1.setDataSource("/mnt/sdcard/BMS"
								+ "/Stop/" + RouteNameStationIn + "/FC/FC"
								+ StartStationIn + ".wav");
						mpStationIn1.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						mpStationIn2.setDataSource("/mnt/sdcard/BMS"
								+ "/Common/Script/FC/FCarrive04.wav");
						mpStationIn2.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The FC file's completion plays the arrival script after 1 s, and the
					// script's completion moves on to runFT.
					mpStationIn1
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {

									/*
									 * 播完後 delay 再播放下一個音檔
									 */
									globalVariable.Sleep(1000);

									mpStationIn2.start();
								}
							});

					mpStationIn2
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {

									/*
									 * 播完後 delay 再播放下一個音檔
									 */
									globalVariable.Sleep(1000);

									runFT();
								}
							});

					mpStationIn1.start();
				} else {
					Log.d("tony", "tony test");
					// With audio skipped, a 2 s pause stands in for the clip so the chain still
					// moves on to runFT.
					globalVariable.Sleep(2000);
					runFT();
				}
			} else {
				// The standby and show flags are released only when strBusVPK is "0"; otherwise
				// they stay as they were.
				if (globalVariable.strBusVPK.equals("0")) {
					globalVariable.isHaveStandBy = false;
					globalVariable.isCanShowStation = true;
					globalVariable.isCanShowStation1 = true;
				}

				// The label tells which step the chain stopped at; runFE, runFT and runFH each use
				// their own label.
				PlayStationInData = globalVariable.clsConfig.cfgEMMC.strBusNo
						+ "/\u9032\u7ad9\u64ad\u5831\u4e2d\u6587\u524d\u8df3\u51fa/" + StopIDStationIn;
				// 開始更新進站報訊資訊
				Thread mThread_playStationIn = new Thread(runPlayStationIn);
				mThread_playStationIn.start();
			}
		}

		/**
		 * Last step of the chain; after the FE file finishes, or after a 2 s pause if it is
		 * skipped, it releases standby, show flags, isPlayVoiceIn, the voice lock, GPIO and
		 * volume.
		 */
		private void runFE() {
			if (globalVariable.clsVaoucher.cbs[stationIndexStationIn].isSendStationIn1
					&& !globalVariable.strBusVPK.equals("0")) {
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationIn].Boarding
						.equals("1")
						&& globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn1) {
					globalVariable.isCanPlayStationVoice = false;

					globalVariable.mGpio.setGpioOutput(3, 2);

					globalVariable.mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, 2, 0);

					mpStationIn3 = new MediaPlayer();

					try {
						mpStationIn3.setDataSource("/mnt/sdcard/BMS"
								+ "/Stop/" + RouteNameStationIn + "/FE/FE"
								+ StartStationIn + ".wav");
						mpStationIn3.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					mpStationIn3
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									globalVariable.Sleep(1000);

									// 正常站台語音播放完成，進站報訊完成
									globalVariable.isHaveStandBy = false;
									globalVariable.isCanShowStation = true;
									globalVariable.isCanShowStation1 = true;
									globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = false;

									globalVariable.isCanPlayStationVoice = true;

									globalVariable.mGpio.setGpioOutput(3, 4);

									// Volume goes back to the stream maximum rather than to a
									// saved earlier level.
									globalVariable.mAudioManager
											.setStreamVolume(
													AudioManager.STREAM_MUSIC,
													globalVariable.mAudioManager
															.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
													0);
								}
							});

					mpStationIn3.start();
				} else {
					globalVariable.Sleep(2000);

					globalVariable.isHaveStandBy = false;
					globalVariable.isCanShowStation = true;
					globalVariable.isCanShowStation1 = true;
					globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = false;

					globalVariable.isCanPlayStationVoice = true;

					globalVariable.mGpio.setGpioOutput(3, 4);

					globalVariable.mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, globalVariable.mAudioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
							0);
				}
			} else {
				// 還原設定
				globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = false;

				if (globalVariable.strBusVPK.equals("0")) {
					globalVariable.isHaveStandBy = false;
					globalVariable.isCanShowStation = true;
					globalVariable.isCanShowStation1 = true;
				}

				// Unlike the exit in run(), this exit releases the voice lock so waiting arrival
				// threads can proceed.
				if (!globalVariable.isCanPlayStationVoice) {
					globalVariable.isCanPlayStationVoice = true;
				}

				globalVariable.mGpio.setGpioOutput(3, 4);

				globalVariable.mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, globalVariable.mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						0);

				PlayStationInData = globalVariable.clsConfig.cfgEMMC.strBusNo
						+ "/\u9032\u7ad9\u64ad\u5831\u82f1\u6587\u524d\u8df3\u51fa/" + StopIDStationIn;
				// 開始更新進站報訊資訊
				Thread mThread_playStationIn = new Thread(runPlayStationIn);
				mThread_playStationIn.start();
			}
		}

		/**
		 * Second step of the chain: plays the FT file and goes on to runFH after 1 s, or after 2 s
		 * without audio.
		 */
		private void runFT() {
			if (globalVariable.clsVaoucher.cbs[stationIndexStationIn].isSendStationIn1
					&& !globalVariable.strBusVPK.equals("0")) {
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationIn].Boarding
						.equals("1")
						&& globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn1) {
					globalVariable.isCanPlayStationVoice = false;

					globalVariable.mGpio.setGpioOutput(3, 2);

					globalVariable.mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, 2, 0);

					mpStationIn4 = new MediaPlayer();

					try {
						mpStationIn4.setDataSource("/mnt/sdcard/BMS"
								+ "/Stop/" + RouteNameStationIn + "/FT/FT"
								+ StartStationIn + ".wav");
						mpStationIn4.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					mpStationIn4
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									globalVariable.Sleep(1000);

									runFH();
								}
							});

					mpStationIn4.start();
				} else {
					globalVariable.Sleep(2000);

					runFH();
				}
			} else {
				// 還原設定
				globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = false;

				if (globalVariable.strBusVPK.equals("0")) {
					globalVariable.isHaveStandBy = false;
					globalVariable.isCanShowStation = true;
					globalVariable.isCanShowStation1 = true;
				}

				if (!globalVariable.isCanPlayStationVoice) {
					globalVariable.isCanPlayStationVoice = true;
				}

				globalVariable.mGpio.setGpioOutput(3, 4);

				globalVariable.mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, globalVariable.mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						0);

				PlayStationInData = globalVariable.clsConfig.cfgEMMC.strBusNo
						+ "/\u9032\u7ad9\u64ad\u5831\u53f0\u8a9e\u524d\u8df3\u51fa/" + StopIDStationIn;
				// 開始更新進站報訊資訊
				Thread mThread_playStationIn = new Thread(runPlayStationIn);
				mThread_playStationIn.start();
			}
		}

		/**
		 * Third step of the chain: plays the FH file and goes on to runFE; a failed recheck
		 * releases everything and starts the runnable.
		 */
		private void runFH() {
			if (globalVariable.clsVaoucher.cbs[stationIndexStationIn].isSendStationIn1
					&& !globalVariable.strBusVPK.equals("0")) {
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationIn].Boarding
						.equals("1")
						&& globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn1) {
					globalVariable.isCanPlayStationVoice = false;

					globalVariable.mGpio.setGpioOutput(3, 2);

					globalVariable.mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, 2, 0);

					mpStationIn5 = new MediaPlayer();

					try {
						mpStationIn5.setDataSource("/mnt/sdcard/BMS"
								+ "/Stop/" + RouteNameStationIn + "/FH/FH"
								+ StartStationIn + ".wav");
						mpStationIn5.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					mpStationIn5
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									globalVariable.Sleep(1000);

									runFE();
								}
							});

					mpStationIn5.start();
				} else {
					globalVariable.Sleep(2000);

					runFE();
				}
			} else {
				// 還原設定
				globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = false;

				if (globalVariable.strBusVPK.equals("0")) {
					globalVariable.isHaveStandBy = false;
					globalVariable.isCanShowStation = true;
					globalVariable.isCanShowStation1 = true;
				}

				if (!globalVariable.isCanPlayStationVoice) {
					globalVariable.isCanPlayStationVoice = true;
				}

				globalVariable.mGpio.setGpioOutput(3, 4);

				globalVariable.mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, globalVariable.mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						0);

				PlayStationInData = globalVariable.clsConfig.cfgEMMC.strBusNo
						+ "/\u9032\u7ad9\u64ad\u5831\u5ba2\u8a9e\u524d\u8df3\u51fa/" + StopIDStationIn;
				// 開始更新進站報訊資訊
				Thread mThread_playStationIn = new Thread(runPlayStationIn);
				mThread_playStationIn.start();
			}
		}

	}

	/**
	 * Plays the leave notice for the stop unless its Boarding value is "1".
	 */
	private class PlayStationOutBE168Thread extends Thread {

		int stationIndexStationOutBE168;

		String StopIDStationOutBE168;

		PlayStationOutBE168Thread(int stationIndex, String StopID) {
			stationIndexStationOutBE168 = stationIndex;
			StopIDStationOutBE168 = StopID;
		}

		@Override
		public void run() {
			if (!globalVariable.clsVaoucher.cbs[stationIndexStationOutBE168].Boarding
					.equals("1")) {
				globalVariable.clsBE168.BE168IF.PlayLeave("F", "A",
						StopIDStationOutBE168);
			}
		}
	}

	/**
	 * Plays the leave notice with no Boarding check, taking only the stop ID.
	 */
	private class PlayStationOutBE168Thread1 extends Thread {

		String StopIDStationOutBE168;

		PlayStationOutBE168Thread1(String StopID) {
			StopIDStationOutBE168 = StopID;
		}

		@Override
		public void run() {
			globalVariable.clsBE168.BE168IF.PlayLeave("F", "A", StopIDStationOutBE168);
		}
	}
}
