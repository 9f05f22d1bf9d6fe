/*
 * Builds and sends a vehicle "abnormal stop start" report (event flag 1, event type 1) over two
 * separate channels, each through its own Runnable. Each runnable reads route data from the first
 * voucher entry and the driver ID from the config, falling back to fixed values when they are
 * missing or unparsable, then fills the shared header and message objects in tPackage. It advances
 * a per-channel sequence counter from 0 to 99, clears that slot's success flag, serializes the
 * header and then the body into one buffer, logs it to the SD file and sends it. While this runs,
 * isCanSend is held false so the main command sender pauses.
 */
package com.pelledor.bms;
import android.util.Log;

/**
 * Holds two independent senders that share globalVariable, including tPackage.MsgID08 and
 * mTceHeader0x0010, so running both at once would let one overwrite the other's fields before
 * serialization.
 */
public class ClassThread {
	/**
	 * Shared application state. The runnables read and write it without locking, including the
	 * isCanSend gate, the tPackage message objects and the counters.
	 */
	private GlobalVariable globalVariable;

	/**
	 * Report for the MaxWin channel. It uses isRegister_MaxWin, lCount_MaxWin, is0x08SuccessMaxWin
	 * and TCE_Command_MaxWin instead of the primary-channel fields.
	 */
	private Runnable runSendSaveOilStart_MaxWin = new Runnable() {
		@Override
		public void run() {
			// Does nothing until the MaxWin channel is registered, so no counter is advanced and
			// no flag is touched before then.
			if (globalVariable.tPackage.isRegister_MaxWin == true) {
				// The check is only there so the flag is cleared if it is set. The net effect is
				// always isCanSend == false until the send below finishes.
				if (globalVariable.isCanSend == true)
					// 停住主 command
					globalVariable.isCanSend = false;

				// for ec0010
				globalVariable.tPackage.MsgID08.ec0010.EventFlag = 1;
				// 異常停留開始
				globalVariable.tPackage.MsgID08.ec0010.EventType = 1;

				try
				{
					// Integer.valueOf throws on a null, empty or non-numeric route ID, and a null
					// clsVaoucher or an empty cbs also throws, so every failure lands on the fixed
					// fallback route.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				}catch (Exception e){
					globalVariable.tPackage.MsgID08.RouteID = 2088 ;
				}

				try {
					// Only the exact string "R" gives direction 2. Any other value, and a null
					// that throws, gives 1.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteDirect = 2;

					} else {
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}

				}catch (Exception e){
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}

				// 支線(A~Z) 轉為 ASCII 碼，其他為 '0'
				try {
					// Maps a single uppercase letter to its ASCII code, for example "C" gives 67.
					// Lowercase letters, longer strings and the empty string fall to the else
					// branch and give 48.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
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
				}catch (Exception e){
					// A null branch string or a missing voucher entry also gives 48, the same as
					// an unknown branch.
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}

				//DriverID
				try
				{
					// Long.valueOf fails on a missing or non-numeric driver ID, and the header
					// then carries the fixed fallback ID.
					globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				}catch (Exception e)
				{
					globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 = 40058L;
				}

				//CustomerID
				globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010 = globalVariable.CustomerIDRecv;

				//CarID
				globalVariable.tPackage.mTceHeader0x0010.CarID0x0010 = globalVariable.CarIDRecv;

				// A fresh buffer on every send. The header and body are written from offset 0, and
				// only the first iIndex bytes are used afterwards.
				byte[] data = new byte[1024];

				// Keeps the sequence number in 0..99. At 99 it is set to -1 so the increment below
				// yields 0, while 5 simply becomes 6.
				if (globalVariable.tPackage.lCount_MaxWin == 99)
					globalVariable.tPackage.lCount_MaxWin = -1;

				globalVariable.tPackage.lCount_MaxWin += 1;


				// 將 Package 轉換成 ByteData

				int iCheckCount = 0;

				// After this check iCheckCount always equals the new counter value, and it is used
				// to index the success-flag array.
				if (iCheckCount != globalVariable.tPackage.lCount_MaxWin)
					iCheckCount = globalVariable.tPackage.lCount_MaxWin;

				Log.d("tony", "lCount_MaxWin:" + iCheckCount);

				// Clears this slot's success flag so that a later acknowledgement can set it again
				// for the new send. A null or too-short array throws, the exception is swallowed,
				// and sending proceeds anyway.
				try {
					// 將前次成功的Command 重設成不成功
					if (globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount] == true)
						globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount] = false;

				} catch (Exception ex) {
				}

				// Header first: the byte 8 and the current sequence number go in at offset 0.
				// ReadByte returns the next free index, so the body call must come after it.
				int iIndex = globalVariable.tPackage.mTceHeader0x0010.ReadByte(
						(byte) 8, data, 0,globalVariable.tPackage.lCount_MaxWin);
				// Appends the body right after the header. The returned index is the total byte
				// length used for both logging and sending.
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(16, data, iIndex);

				Log.d("tony", "車輛異常停留開始回報iIndex:" + iIndex);

				// Records exactly the bytes that are about to be sent, before the socket call, so
				// the record exists even if sending fails.
				writeToSDFile("示例車輛異常停留開始回報發送", data, iIndex);
				// Passes the buffer, its used length and 5000 as the timeout argument to the
				// MaxWin channel's command sender.
				globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);

				// Re-opens the main command path. An exception thrown earlier in the method would
				// skip this and leave isCanSend false.
				if (globalVariable.isCanSend == false)
					globalVariable.isCanSend = true;
			}
		}

	};

	/**
	 * Same report for the primary channel, keyed on isRegister, lCount, is0x08SuccessPTX and
	 * TCE_Command. Its message and header objects are the ones the MaxWin runnable also writes.
	 */
	private Runnable runSendSaveOilStart = new Runnable() {
		@Override
		public void run() {
			// Unlike the MaxWin version, this sets isCanSend false without checking first, with
			// the same result.
			if (globalVariable.tPackage.isRegister == true) {
				// 停住主 command
				globalVariable.isCanSend = false;


				// for ec0010
				globalVariable.tPackage.MsgID08.ec0010.EventFlag = 1;
				// 異常停留開始
				globalVariable.tPackage.MsgID08.ec0010.EventType = 1;

				try
				{
					// Any parse or lookup failure falls back to the fixed route ID, as in the
					// MaxWin runnable.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				}catch (Exception e){
					globalVariable.tPackage.MsgID08.RouteID = 2088 ;
				}

				try {
					// "R" gives direction 2. Anything else, or a null value, gives 1.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteDirect = 2;

					} else {
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}

				}catch (Exception e){
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}

				// 支線(A~Z) 轉為 ASCII 碼，其他為 '0'
				try {
					// Uses the same letter-to-ASCII mapping, for example "Z" gives 90. Unmatched
					// values give 48.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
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
				}catch (Exception e){
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}

				//DriverID

				try
				{
					// A non-numeric or missing driver ID falls back to the fixed ID.
					globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				}catch (Exception e)
				{
					globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 = 40058L;
				}
				//CustomerID

				globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010 = globalVariable.CustomerIDRecv;

				//CarID

				globalVariable.tPackage.mTceHeader0x0010.CarID0x0010 = globalVariable.CarIDRecv;

				byte[] data = new byte[1024];

				// The primary-channel counter wraps the same way, with 99 followed by 0,
				// independent of lCount_MaxWin.
				if (globalVariable.tPackage.lCount == 99)
					globalVariable.tPackage.lCount = -1;

				globalVariable.tPackage.lCount += 1;


				// 將 Package 轉換成 ByteData

				int iCheckCount = 0;

				// iCheckCount becomes the new lCount and indexes is0x08SuccessPTX.
				if (iCheckCount != globalVariable.tPackage.lCount)
					iCheckCount = globalVariable.tPackage.lCount;

				Log.d("tony", "lCount:" + iCheckCount);

				// An out-of-range or null flag array is ignored and does not block the send.
				try {
					// 將前次成功的Command 重設成不成功
					if (globalVariable.tPackage.is0x08SuccessPTX[iCheckCount] == true)
						globalVariable.tPackage.is0x08SuccessPTX[iCheckCount] = false;

				} catch (Exception ex) {
				}

				// Writes the header with the byte 8 and lCount, then returns the offset where the
				// body starts.
				int iIndex = globalVariable.tPackage.mTceHeader0x0010.ReadByte(
						(byte) 8, data, 0,globalVariable.tPackage.lCount);
				// The returned value is the full packet length.
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(16, data, iIndex);

				Log.d("tony", "車輛異常停留開始回報iIndex:" + iIndex);

				// Logs the packet under a different label from the MaxWin copy, so the two
				// channels can be told apart in the SD record.
				writeToSDFile("車輛異常停留開始回報發送", data, iIndex);
				// Sends through the primary channel with the same 5000 timeout argument.
				globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
				// Sets isCanSend unconditionally. An exception before this line leaves the main
				// sender paused.
				globalVariable.isCanSend = true;
			}
		}

	};
}
