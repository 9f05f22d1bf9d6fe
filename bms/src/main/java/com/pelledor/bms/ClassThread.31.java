/*
 * Three Runnables build binary report packets from shared GlobalVariable state. The two station-in
 * runnables, one for the MaxWin channel and one for the PTX channel, do the same steps. They fill
 * the same MsgID08 body and mTceStationHeader from voucher and config data, advance a per-channel
 * sequence counter and clear that sequence's success flag. They then write header and body into a
 * 1024-byte buffer, send it twice through clsSocket, and after a wait log whether the flag was
 * set. Both write into the same tPackage objects, so the values left there are whatever the last
 * run set. runTCE02Hex builds a route header and MsgID02 body the same way.
 */
package com.pelledor.bms;
import android.util.Log;

public class ClassThread {

	/**
	 * Must refer to a GlobalVariable before any runnable runs, since each one reads through it in
	 * its first statement.
	 */
	private GlobalVariable globalVariable = null;

	/**
	 * Runs only when isRegister_MaxWin is set; otherwise it returns without touching any state.
	 */
	private Runnable runSendStationIn_MaxWin = new Runnable() {
		public void run() {

			if (globalVariable.tPackage.isRegister_MaxWin) {
				// isCanSend stays false while the packet is built and sent twice, and is set back
				// to true only after the second send.
				globalVariable.isCanSend = false;

				try {
					// The station ID is parsed from the current stop's strStopID, so 12 gives 12,
					// while a non-numeric value such as A3 throws and the catch falls back to the
					// raw iStationIndex.
					globalVariable.tPackage.MsgID08.ec0001.StationID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.ec0001.StationID = globalVariable.iStationIndex;
				}
				globalVariable.tPackage.MsgID08.ec0001.EventContentType = 1;
				try {
					// The route ID always comes from the first cbs entry, not the current
					// station's, and falls back to 2088 when it does not parse.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				// Direction is 2 only for an exact, case-sensitive R; any other value, including
				// r, gives 1.
				if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
					globalVariable.tPackage.MsgID08.RouteDirect = 2;
				} else {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				// Each branch letter A to Z maps to its ASCII code, for example C gives 67;
				// lowercase or multi-character values drop through to 48.
				if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
					globalVariable.tPackage.MsgID08.RouteBranch = 65;// A
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
					globalVariable.tPackage.MsgID08.RouteBranch = 66;// B
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
					globalVariable.tPackage.MsgID08.RouteBranch = 67;// C
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
					globalVariable.tPackage.MsgID08.RouteBranch = 68;// D
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
					globalVariable.tPackage.MsgID08.RouteBranch = 69;// E
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
					globalVariable.tPackage.MsgID08.RouteBranch = 70;// F
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
					globalVariable.tPackage.MsgID08.RouteBranch = 71;// G
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
					globalVariable.tPackage.MsgID08.RouteBranch = 72;// H
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
					globalVariable.tPackage.MsgID08.RouteBranch = 73;// I
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
					globalVariable.tPackage.MsgID08.RouteBranch = 74;// J
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
					globalVariable.tPackage.MsgID08.RouteBranch = 75;// K
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
					globalVariable.tPackage.MsgID08.RouteBranch = 76;// L
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
					globalVariable.tPackage.MsgID08.RouteBranch = 77;// M
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
					globalVariable.tPackage.MsgID08.RouteBranch = 78;// N
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
					globalVariable.tPackage.MsgID08.RouteBranch = 79;// O
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
					globalVariable.tPackage.MsgID08.RouteBranch = 80;// P
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
					globalVariable.tPackage.MsgID08.RouteBranch = 81;// Q
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
					globalVariable.tPackage.MsgID08.RouteBranch = 82;// R
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
					globalVariable.tPackage.MsgID08.RouteBranch = 83;// S
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
					globalVariable.tPackage.MsgID08.RouteBranch = 84; // T
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
					globalVariable.tPackage.MsgID08.RouteBranch = 85;// U
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
					globalVariable.tPackage.MsgID08.RouteBranch = 86; // V
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
					globalVariable.tPackage.MsgID08.RouteBranch = 87;// W
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
					globalVariable.tPackage.MsgID08.RouteBranch = 88;// X
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
					globalVariable.tPackage.MsgID08.RouteBranch = 89;// Y
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
					globalVariable.tPackage.MsgID08.RouteBranch = 90;// Z
				else
					globalVariable.tPackage.MsgID08.RouteBranch = 48;// 0

				try {
					// The driver ID is parsed as a long from config, with 40058 used when parsing
					// fails; the customer and car IDs that follow are copied as received with no
					// check.
					globalVariable.tPackage.mTceStationHeader.DriverIDStation = Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceStationHeader.DriverIDStation = 40058L;
				}
				globalVariable.tPackage.mTceStationHeader.CustomerIDStation = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceStationHeader.CarIDStation = globalVariable.CarIDRecv;

				// Header and body together must fit in 1024 bytes, since the buffer is never grown
				// here.
				byte[] data = new byte[1024];

				// packet sequence counter wraps around after 99
				if (globalVariable.tPackage.lCount_MaxWin == 99)
					globalVariable.tPackage.lCount_MaxWin = -1;

				// Incrementing after the reset keeps the counter in 0 to 99: at 99 it becomes -1
				// and then 0, so the sequence after 99 is 0.
				globalVariable.tPackage.lCount_MaxWin++;

				// index ends up equal to lCount_MaxWin in every case, and the comparison only
				// skips the copy when both are 0; it picks the success-flag slot for this
				// sequence.
				int index = 0;
				if (index != globalVariable.tPackage.lCount_MaxWin)
					index = globalVariable.tPackage.lCount_MaxWin;
				Log.d("tony", "lCount_MaxWin:" + index);
				// The flag for this sequence is cleared before sending, so the later check
				// reflects only this send; any exception from the array access is swallowed and
				// sending goes on.
				try {
					if (globalVariable.tPackage.is0x08SuccessMaxWin[index] == true)
						globalVariable.tPackage.is0x08SuccessMaxWin[index] = false;
				} catch (Exception e) {
				}

				// The header is written from offset 0 with message type 0x08 and the new sequence
				// number, and its return value is the offset where the body starts; the body's
				// return value then serves as the byte count for logging and sending.
				int iIndex = globalVariable.tPackage.mTceStationHeader.ReadByte((byte) 0x08, data, 0,
						globalVariable.tPackage.lCount_MaxWin);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(1, data, iIndex);

				Log.d("tony", "進站iIndex:" + iIndex);
				writeToSDFile("銓鼎進站回報發送", data, iIndex);
				// The same buffer is sent twice, 500 ms apart, with 5000 as the last argument of
				// each call; both sends carry the same sequence number.
				globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);

				globalVariable.Sleep(500);

				writeToSDFile("銓鼎進站回報發送", data, iIndex);

				globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);
				if (globalVariable.isCanSend == false)
					globalVariable.isCanSend = true;

				// After a 3000 ms wait the flag for this sequence is read; this runnable only ever
				// clears it, so a true value here was set by other code during the wait.
				globalVariable.Sleep(3000);

				if (globalVariable.tPackage.is0x08SuccessMaxWin[index]) {
					Log.d("tony", "銓鼎進站回報發送成功");
				} else {
					Log.d("tony", "銓鼎進站回報發送失敗");
				}
			}
		}
	};

	/**
	 * Follows the MaxWin runnable for the PTX channel, gated by isRegister and using lCount,
	 * is0x08SuccessPTX and TCE_Command; its counter advances independently of lCount_MaxWin.
	 */
	private Runnable runSendStationIn = new Runnable() {
		public void run() {

			if (globalVariable.tPackage.isRegister) {
				globalVariable.isCanSend = false;

				try {
					// Here the station ID is parsed from str站序 of the current stop, with the same
					// fallback to iStationIndex.
					globalVariable.tPackage.MsgID08.ec0001.StationID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.ec0001.StationID = globalVariable.iStationIndex;
				}
				globalVariable.tPackage.MsgID08.ec0001.EventContentType = 1;
				try {
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
					globalVariable.tPackage.MsgID08.RouteDirect = 2;
				} else {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
					globalVariable.tPackage.MsgID08.RouteBranch = 65;// A
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
					globalVariable.tPackage.MsgID08.RouteBranch = 66;// B
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
					globalVariable.tPackage.MsgID08.RouteBranch = 67;// C
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
					globalVariable.tPackage.MsgID08.RouteBranch = 68;// D
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
					globalVariable.tPackage.MsgID08.RouteBranch = 69;// E
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
					globalVariable.tPackage.MsgID08.RouteBranch = 70;// F
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
					globalVariable.tPackage.MsgID08.RouteBranch = 71;// G
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
					globalVariable.tPackage.MsgID08.RouteBranch = 72;// H
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
					globalVariable.tPackage.MsgID08.RouteBranch = 73;// I
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
					globalVariable.tPackage.MsgID08.RouteBranch = 74;// J
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
					globalVariable.tPackage.MsgID08.RouteBranch = 75;// K
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
					globalVariable.tPackage.MsgID08.RouteBranch = 76;// L
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
					globalVariable.tPackage.MsgID08.RouteBranch = 77;// M
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
					globalVariable.tPackage.MsgID08.RouteBranch = 78;// N
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
					globalVariable.tPackage.MsgID08.RouteBranch = 79;// O
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
					globalVariable.tPackage.MsgID08.RouteBranch = 80;// P
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
					globalVariable.tPackage.MsgID08.RouteBranch = 81;// Q
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
					globalVariable.tPackage.MsgID08.RouteBranch = 82;// R
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
					globalVariable.tPackage.MsgID08.RouteBranch = 83;// S
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
					globalVariable.tPackage.MsgID08.RouteBranch = 84; // T
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
					globalVariable.tPackage.MsgID08.RouteBranch = 85;// U
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
					globalVariable.tPackage.MsgID08.RouteBranch = 86; // V
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
					globalVariable.tPackage.MsgID08.RouteBranch = 87;// W
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
					globalVariable.tPackage.MsgID08.RouteBranch = 88;// X
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
					globalVariable.tPackage.MsgID08.RouteBranch = 89;// Y
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
					globalVariable.tPackage.MsgID08.RouteBranch = 90;// Z
				else
					globalVariable.tPackage.MsgID08.RouteBranch = 48;// 0

				try {
					globalVariable.tPackage.mTceStationHeader.DriverIDStation = Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceStationHeader.DriverIDStation = 40058L;
				}
				globalVariable.tPackage.mTceStationHeader.CustomerIDStation = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceStationHeader.CarIDStation = globalVariable.CarIDRecv;

				byte[] data = new byte[1024];

				// packet sequence counter wraps around after 99
				if (globalVariable.tPackage.lCount == 99)
					globalVariable.tPackage.lCount = -1;

				// Same wrap as the MaxWin counter: 99 becomes -1 and then 0, keeping lCount in 0
				// to 99.
				globalVariable.tPackage.lCount++;

				int index = 0;
				if (index != globalVariable.tPackage.lCount)
					index = globalVariable.tPackage.lCount;
				Log.d("tony", "lCount:" + index);
				try {
					if (globalVariable.tPackage.is0x08SuccessPTX[index] == true)
						globalVariable.tPackage.is0x08SuccessPTX[index] = false;
				} catch (Exception e) {
				}

				int iIndex = globalVariable.tPackage.mTceStationHeader.ReadByte((byte) 0x08, data, 0,
						globalVariable.tPackage.lCount);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(1, data, iIndex);

				Log.d("tony", "進站iIndex:" + iIndex);
				writeToSDFile("進站回報發送", data, iIndex);
				// Uses TCE_Command rather than TCE_Command_MaxWin, with the same double send and
				// 500 ms gap as the MaxWin path.
				globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);

				globalVariable.Sleep(500);

				writeToSDFile("進站回報發送", data, iIndex);

				globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
				if (globalVariable.isCanSend == false)
					globalVariable.isCanSend = true;

				globalVariable.Sleep(3000);

				// Same result check as the MaxWin path, but against is0x08SuccessPTX at this run's
				// index.
				if (globalVariable.tPackage.is0x08SuccessPTX[index]) {
					Log.d("tony", "進站回報發送成功");
				} else {
					Log.d("tony", "進站回報發送失敗");
				}
			}
		}
	};

	/**
	 * Builds a route report with message type 0x02. Unlike the station runnables it has no
	 * registration gate and does not touch isCanSend. It also does not advance lCountRoute, so
	 * repeated runs reuse the same sequence number.
	 */
	private Runnable runTCE02Hex = new Runnable() {
		public void run() {

			byte[] data = new byte[1024];

			try {
				globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = Long
						.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
			} catch (Exception e) {
				globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = 40058L;
			}

			// Direction comes from the cvo entry at clsVaoucher.iIndex rather than from cbs[0],
			// with the same rule that R gives 2 and anything else gives 1.
			if (globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str往返.equals("R")) {
				globalVariable.tPackage.MsgID02.RouteDirect02 = 2;
			} else {
				globalVariable.tPackage.MsgID02.RouteDirect02 = 1;
			}
			// Customer and car IDs are fixed values here, not the received ones that the station
			// header copies.
			globalVariable.tPackage.mTceRouteHeader.CustomerIDRoute = 1;
			globalVariable.tPackage.mTceRouteHeader.CarIDRoute = (short) (0x8424);
			int iIndex = globalVariable.tPackage.mTceRouteHeader.ReadByte((byte) 0x02, data, 0,
					globalVariable.tPackage.lCountRoute);
			// MsgID02.ReadByte takes no leading type argument, unlike MsgID08's, and again returns
			// the end offset that is used as the length.
			iIndex = globalVariable.tPackage.MsgID02.ReadByte(data, iIndex);

			// The assembled bytes go to writeToSDFileHex and the length to the log; no socket call
			// is made in this runnable.
			writeToSDFileHex("修改路線回報發送", data, iIndex);

			Log.d("tony", "修改路線回報iIndex:" + iIndex);
		}
	};

}
