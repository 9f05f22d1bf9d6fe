/*
 * Runnable jobs for vehicle reporting that run on background threads and share all their state
 * through globalVariable. runSendCarStatus_MaxWin builds a MsgID08 status report from the bus
 * status strings, the first voucher entry and the configured driver ID. It sends the report over
 * clsSocket and then starts runChangeCarStatus, which pulses CarStatus false for about a second.
 * runCloseTCE04 and runCloseTest close a socket port and register again, and runCloseTCE04 also
 * chains further close and power-off jobs on new threads after fixed delays. runSimulate loads
 * fixed speed and RPM readings and then fires a timed series of alarm and event sends.
 */
package com.pelledor.bms;
import android.util.Log;

public class ClassThread {

	/**
	 * Each thread field keeps only the most recently started thread, because every start replaces
	 * the reference with a new Thread.
	 */
	private Thread mThread_PowerOffClose;
	private Thread mThread_TCE04Close;
	private Thread mThread_ChangeCarStatus;

	// 改變車輛狀態值
	private Runnable runChangeCarStatus = new Runnable() {

		@Override
		public void run() {
			// Sleep takes milliseconds, as the 20000 = 20 s comments below show, so CarStatus
			// reads false for about one second after each status report.
			globalVariable.CarStatus = false;
			globalVariable.Sleep(1000);
			// CarStatus ends true on either path; the check only skips the write when another
			// thread has already set it back.
			if (!globalVariable.CarStatus) {
				globalVariable.CarStatus = true;
			}
		}
	};

	private Runnable runSimulate = new Runnable() {

		@Override
		public void run() {
			// The simulation starts from station index 0 before any readings are loaded.
			globalVariable.iStationIndex = 0;

			// The average and all twenty per-slot speeds get the same value, so every slot reads
			// identically until the later start calls change them.
			globalVariable.tPackage.mTceMonitor.AvgSpeed = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[0] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[1] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[2] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[3] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[4] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[5] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[6] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[7] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[8] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[9] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[10] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[11] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[12] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[13] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[14] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[15] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[16] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[17] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[18] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[19] = 110;

			// All twenty RPM slots are set the same way, to 3100.
			globalVariable.tPackage.mTceMonitor.RPM[0] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[1] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[2] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[3] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[4] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[5] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[6] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[7] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[8] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[9] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[10] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[11] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[12] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[13] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[14] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[15] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[16] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[17] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[18] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[19] = 3100;

			// The first event fires 30 s after the readings are loaded, and every later event
			// fires 7 s after the one before. That is 15 gaps of 7 s, so OD is sent about 135 s
			// after start.
			globalVariable.Sleep(30000);
			startOverRPM();
			globalVariable.Sleep(7000);
			// startOverSpeed is called eleven times in total, once per 7 s step, between the
			// over-RPM event and the error-start event.
			startOverSpeed();
			globalVariable.Sleep(7000);
			startOverSpeed();
			globalVariable.Sleep(7000);
			startOverSpeed();
			globalVariable.Sleep(7000);
			startOverSpeed();
			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			// The last four steps each send one event kind once: error start, out of route, fault
			// and OD.
			startSendErrorStart();

			globalVariable.Sleep(7000);
			startSendOutOfRoute();

			globalVariable.Sleep(7000);
			startSendFault();

			globalVariable.Sleep(7000);
			startSendOD();
		}
	};
	/**
	 * All the runnables read and write application-wide state through this object, so these
	 * threads share fields such as isCanSend and CarStatus without any locking shown here.
	 */
	private GlobalVariable globalVariable;

	// 斷開TCE04socket
	private Runnable runCloseTCE04 = new Runnable() {

		public void run() {
			// The port is closed before startRegister1, so registration always begins with the old
			// connection already shut.
			globalVariable.clsSocket.SetCloseSocketPort();
			startRegister1();

			// The two runTCE04Close threads start about 20 s and 40 s after registration. The
			// power-off job starts about 7 s after that.
			globalVariable.Sleep(20000); // 20秒
			mThread_TCE04Close = new Thread(runTCE04Close); // 新啟一個執行緒
			mThread_TCE04Close.start(); // 執行執行緒內的程式

			globalVariable.Sleep(20000); // 20秒
			// mThread_TCE04Close is overwritten here, so after this line the field no longer
			// refers to the first close thread, which may still be running.
			mThread_TCE04Close = new Thread(runTCE04Close); // 新啟一個執行緒
			mThread_TCE04Close.start(); // 執行執行緒內的程式

			globalVariable.Sleep(7000); // 7秒
			// 關機卡
			mThread_PowerOffClose = new Thread(runStartPowerOffClose); // 新啟一個執行緒
			// This job ends as soon as the power-off thread is started; it does not wait for that
			// thread to finish.
			mThread_PowerOffClose.start(); // 執行執行緒內的程式
		}
	};

	// 斷開測試Socket並重新註冊
	private Runnable runCloseTest = new Runnable() {

		@Override
		public void run() {
			// Same close-then-register order as runCloseTCE04, but on the test port, and with no
			// delayed follow-up jobs.
			globalVariable.clsSocket.SetCloseSocketPortTest();
			startRegister2();
		}
	};

	// 銓鼎車輛狀態回報執行緒
	private Runnable runSendCarStatus_MaxWin = new Runnable() {

		@Override
		public void run() {
			int iIndex, iCheckLen;
			long lCount;
			byte[] data = new byte[1024];

			// Nothing is built or sent unless registration with MaxWin has been flagged. In that
			// case the job returns and CarStatus stays unchanged.
			if (globalVariable.tPackage.isRegister_MaxWin) {
				// isCanSend stays false while the report is built and sent, and it is set true
				// again only after TCE_Command_MaxWin returns.
				if (globalVariable.isCanSend) {
					globalVariable.isCanSend = false;
				}

				// Each status string maps to one bit value: 99→64 and "0"–"5"→1, 2, 4, 8, 16, 32.
				// A string outside this set leaves EventType at whatever the previous report used.
				if (globalVariable.TCEBusStatus.equals("99")) { // 休眠
					globalVariable.tPackage.MsgID08.ec0020.EventType = 64;
				} else if (globalVariable.TCEBusStatus.equals("0")) { // 準備狀態
					globalVariable.tPackage.MsgID08.ec0020.EventType = 1;
				} else if (globalVariable.TCEBusStatus.equals("1")) { // 發車啟動
					globalVariable.tPackage.MsgID08.ec0020.EventType = 2;
				} else if (globalVariable.TCEBusStatus.equals("2")) { // 行駛狀態
					globalVariable.tPackage.MsgID08.ec0020.EventType = 4;
				} else if (globalVariable.TCEBusStatus.equals("3")) { // 到站啟动
					globalVariable.tPackage.MsgID08.ec0020.EventType = 8;
				} else if (globalVariable.TCEBusStatus.equals("4")) { // 停站狀態
					globalVariable.tPackage.MsgID08.ec0020.EventType = 16;
				} else if (globalVariable.TCEBusStatus.equals("5")) { // 發車啟動
					globalVariable.tPackage.MsgID08.ec0020.EventType = 32;
				}

				// The previous status is mapped with the same table into EventPreType, with the
				// same rule that an unmatched string keeps the old value.
				if (globalVariable.PreTCEBusStatus.equals("99")) { // 休眠
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 64;
				} else if (globalVariable.PreTCEBusStatus.equals("0")) { // 準備狀態
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 1;
				} else if (globalVariable.PreTCEBusStatus.equals("1")) { // 發車啟動
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 2;
				} else if (globalVariable.PreTCEBusStatus.equals("2")) { // 行駛狀態
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 4;
				} else if (globalVariable.PreTCEBusStatus.equals("3")) { // 到站啟动
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 8;
				} else if (globalVariable.PreTCEBusStatus.equals("4")) { // 停站狀態
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 16;
				} else if (globalVariable.PreTCEBusStatus.equals("5")) { // 發車啟動
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 32;
				}

				// Any exception, such as a null voucher entry or a non-numeric strRouteID, falls
				// back to route 2088.
				try {
					globalVariable.tPackage.MsgID08.RouteID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteID = 2088; // 路線ID
				}
				try {
					// Only an exact "R" gives direction 2. Any other string gives 1, and so does a
					// missing entry, through the catch block.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteDirect = 2; // 0-->無,1-->去,2-->返
					} else {
						globalVariable.tPackage.MsgID08.RouteDirect = 1; // 0-->無,1-->去,2-->返
					}
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteDirect = 1; // 0-->無,1-->去,2-->返
				}

				// 支線字母轉為ASCII碼,無支線時為'0'
				try {
					// Only a single uppercase A–Z maps to its ASCII code; for example, "C" gives
					// 67. Lowercase letters, other strings and null all end up as 48, the code for
					// '0'.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("A")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("B")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("C")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("D")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("E")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("F")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("G")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("H")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("I")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("J")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("K")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("L")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("M")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("N")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("O")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 79;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("P")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Q")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("S")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("T")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("U")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("V")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("W")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("X")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Y")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Z")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					} else {
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
					}
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				// A missing or non-numeric strDriID falls back to driver ID 40058L.
				try {
					globalVariable.tPackage.mTceHeader0x0020.DriverID0x0020 = Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID); // 駕駛ID
				} catch (Exception e) {
					globalVariable.tPackage.mTceHeader0x0020.DriverID0x0020 = 40058L; // 駕駛ID
				}
				globalVariable.tPackage.mTceHeader0x0020.CustomerID0x0020 = globalVariable.CustomerIDRecv; // CustomerID
				globalVariable.tPackage.mTceHeader0x0020.CarID0x0020 = globalVariable.CarIDRecv; // CarID

				lCount = 0;
				// The sequence counter runs 0–99 and then wraps. At 99 it is set to -1, and the
				// increment below makes it 0. At 98 it simply becomes 99.
				if (globalVariable.tPackage.lCount_MaxWin == 99) {
					globalVariable.tPackage.lCount_MaxWin = -1;
				}

				globalVariable.tPackage.lCount_MaxWin++;

				// Either way lCount ends equal to the new counter value, since it starts at 0 and
				// is copied whenever the two differ.
				if (lCount != globalVariable.tPackage.lCount_MaxWin) {
					lCount = globalVariable.tPackage.lCount_MaxWin;
				}

				Log.d("corin", "lCount_MaxWin:" + lCount);
				try {
					// The success flag for this sequence slot is cleared before sending. An index
					// error here is swallowed, so a bad slot does not stop the send.
					if (globalVariable.tPackage.is0x08SuccessMaxWin[(int) lCount]) {
						globalVariable.tPackage.is0x08SuccessMaxWin[(int) lCount] = false;
					}
				} catch (Exception e) {
				}

				iCheckLen = 0;
				// The header is written at offset 0 with message id 8 and the sequence counter,
				// and it returns the next free offset. MsgID08 then appends its body from that
				// offset, so iIndex ends as the total frame length.
				iIndex = globalVariable.tPackage.mTceHeader0x0020.ReadByte(
						(byte) 8, data, iCheckLen,
						globalVariable.tPackage.lCount_MaxWin);
				iIndex = globalVariable.tPackage.MsgID08
						.ReadByte(32, data, iIndex);

				Log.d("corin", "車輛狀態回報iIndex:" + iIndex);
			    writeToSDFile("銓鼎車輛狀態回報發送", data, iIndex);
				// Only the first iIndex bytes of the 1024-byte buffer are logged to the SD file
				// and sent. 5000 is passed as the command's last argument.
				globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);
				if (globalVariable.isCanSend != true) {
					globalVariable.isCanSend = true;
				}
				// runChangeCarStatus is started only after a send attempt, which ties the
				// CarStatus false pulse to each report sent.
				mThread_ChangeCarStatus = new Thread(runChangeCarStatus); // 新啟一個執行緒
				mThread_ChangeCarStatus.start(); // 執行執行緒內的程式
			}
		}
	};


}
