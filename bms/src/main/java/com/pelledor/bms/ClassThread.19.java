/*
 * Builds and sends an event report with message ID 8 when a door opens while the vehicle is
 * moving. One runnable reports the rear door over the main channel, and the other reports the
 * front door over the MaxWin channel. Each fills the shared MsgID08 body and header0x0008 from the
 * first voucher entry and the SD config, then advances its own 0–99 sequence counter. It writes
 * the header and then the body into a local buffer, logs the buffer to a file and sends it with
 * 5000 as the last argument. After the send returns, it starts a new thread for a follow-up step.
 */
package com.pelledor.bms;
import android.util.Log;

public class ClassThread {

	/**
	 * Handle to the latest follow-up thread started after a rear-door report; it is replaced on
	 * every report, and earlier threads are never joined.
	 */
	private Thread mThread_ChangeBackDoorOpen;
	/**
	 * Handle to the latest follow-up thread started after a front-door report, replaced the same
	 * way.
	 */
	private Thread mThread_ChangeFrontDoorOpen;
	/**
	 * Shared application state; every field read or written here is reached through it, so it must
	 * be set before either runnable runs.
	 */
	private GlobalVariable globalVariable;

	private Runnable runSendBackDoorOpen = new Runnable() {// 行駛中後門開啟
		@Override
		public void run() {
			// Reports made before isRegister is true are dropped, not queued.
			if (globalVariable.tPackage.isRegister) {
				// Stays false from here until TCE_Command returns.
				globalVariable.isCanSend = false;
				// 2 marks the rear door; the front-door runnable writes 1 into the same field.
				globalVariable.tPackage.MsgID08.ec0008.EventType = 2;
				try {
					// A non-numeric, null or missing route ID makes this throw, and 2088 is used
					// instead.
					globalVariable.tPackage.MsgID08.RouteID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception exception) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try {
					// "R" gives direction 2; any other value gives 1, as does a null field or
					// missing entry through the catch.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					} else {
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				try {
					// Maps a single capital letter to its character code, for example "C" gives
					// 67. Lowercase or longer values give 48, and a null value reaches 48 through
					// the catch.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("A"))// 65
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("B"))
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("C"))
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("D"))
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("E"))
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("F"))
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("G"))
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("H"))
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("I"))
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("J"))
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("K"))
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("L"))
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("M"))
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("N"))
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("O"))
						globalVariable.tPackage.MsgID08.RouteBranch = 79;// 79
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("P"))
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Q"))
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("R"))
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("S"))
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("T"))
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("U"))
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("V"))
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("W"))
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("X"))
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Y"))
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Z"))
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					else
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
				} catch (Exception exception) {
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				try {
					// The driver ID string is parsed as a long; if parsing fails, 40058 is used.
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = (long) 40058;
				}

				// Customer and car IDs are copied as last received; nothing here checks that any
				// were received.
				globalVariable.tPackage.mTceHeader0x0008.CustomerID0x0008 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0008.CarID0x0008 = globalVariable.CarIDRecv;
				// The header and body must fit in these 1024 bytes, since no length is checked
				// here.
				byte[] bufferRecv4 = new byte[1024];

				// sequence counter runs from 0 to 99, then wraps
				if (globalVariable.tPackage.lCount == 99)
					globalVariable.tPackage.lCount = -1;
				// Example: 98 becomes 99, while 99 is first reset to -1 and then becomes 0. The
				// value stays within 0–99 as long as the counter starts in that range.
				globalVariable.tPackage.lCount++;
				int lIndex = 0;
				// lIndex always ends equal to lCount and names the slot used below.
				if (lIndex != globalVariable.tPackage.lCount)
					lIndex = globalVariable.tPackage.lCount;

				Log.d("tony", "lCount:" + lIndex);

				try {
					// Clears this slot's success flag before sending, so a true value from the
					// counter's previous pass is not left behind. An index outside the array is
					// swallowed, and the send goes ahead.
					if (globalVariable.tPackage.is0x08SuccessPTX[lIndex]) {
						globalVariable.tPackage.is0x08SuccessPTX[lIndex] = false;
					}
				} catch (Exception e) {

				}
				int iIndex = 0;
				// The header goes first, at offset 0, with message ID 8 and the sequence number;
				// the returned index is where the body starts.
				iIndex = globalVariable.tPackage.mTceHeader0x0008.ReadByte(
						(byte) 8, bufferRecv4, iIndex,
						globalVariable.tPackage.lCount);
				// The body is appended after the header; the returned index is the total byte
				// count used for logging and sending.
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(8,
						bufferRecv4, iIndex);
				Log.d("tony", "行駛中後門開啟iIndex:" + iIndex);

				// The log is written before sending, so it records the attempt even if the send
				// fails.
				writeToSDFile("行駛中後門開啟回報發送", bufferRecv4, iIndex);
				// Sends the first iIndex bytes; this runnable's thread waits here until the call
				// returns.
				globalVariable.clsSocket.TCE_Command(bufferRecv4, iIndex,
						5000);
				// Reached only if TCE_Command returns normally; an exception leaves isCanSend
				// false.
				globalVariable.isCanSend = true;
				// Each report gets a fresh thread, since a Thread can be started only once.
				mThread_ChangeBackDoorOpen = new Thread(
						runChangeBackDoorOpen);
				mThread_ChangeBackDoorOpen.start(); // 啟動Thread
			}
		}
	};

	/**
	 * Runs after each rear-door report: clears BackDoorOpen, waits through
	 * globalVariable.Sleep(1000), then restores it.
	 */
	private Runnable runChangeBackDoorOpen = new Runnable() {
		@Override
		public void run() {
			globalVariable.BackDoorOpen = false;
			globalVariable.Sleep(1000);
			// BackDoorOpen ends true in either case: it is set here if still false, or left as is
			// if another thread set it during the wait.
			if (!globalVariable.BackDoorOpen) {
				globalVariable.BackDoorOpen = true;
			}
		}
	};

	private Runnable runSendFrontDoorOpen_MaxWin = new Runnable() {// 行駛中前門開啟(行車記錄器)
		@Override
		public void run() {
			// This is gated on isRegister_MaxWin, not isRegister, so the two channels register
			// independently.
			if (globalVariable.tPackage.isRegister_MaxWin) {

				// The net effect is isCanSend false, as in the rear-door runnable.
				if (globalVariable.isCanSend) {
					globalVariable.isCanSend = false;
				}
				// 1 marks the front door, in the same shared field the rear-door runnable sets to
				// 2.
				globalVariable.tPackage.MsgID08.ec0008.EventType = 1;
				try {
					globalVariable.tPackage.MsgID08.RouteID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception exception) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try {
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					} else {
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				try {
					// Same letter-to-code mapping as the rear-door report, with the same fallback
					// to 48.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("A"))// 65
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("B"))
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("C"))
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("D"))
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("E"))
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("F"))
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("G"))
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("H"))
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("I"))
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("J"))
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("K"))
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("L"))
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("M"))
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("N"))
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("O"))
						globalVariable.tPackage.MsgID08.RouteBranch = 79;// 79
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("P"))
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Q"))
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("R"))
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("S"))
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("T"))
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("U"))
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("V"))
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("W"))
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("X"))
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Y"))
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Z"))
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					else
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
				} catch (Exception exception) {
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				try {
					// The same parse applies, with the same fallback to 40058.
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = (long) 40058;
				}

				globalVariable.tPackage.mTceHeader0x0008.CustomerID0x0008 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0008.CarID0x0008 = globalVariable.CarIDRecv;
				byte[] bufferRecv4 = new byte[1024];

				// sequence counter runs from 0 to 99, then wraps
				if (globalVariable.tPackage.lCount_MaxWin == 99)
					globalVariable.tPackage.lCount_MaxWin = -1;
				// lCount_MaxWin is separate from lCount, so each channel numbers its own messages
				// from 0 to 99.
				globalVariable.tPackage.lCount_MaxWin++;
				int lIndex = 0;
				if (lIndex != globalVariable.tPackage.lCount_MaxWin)
					lIndex = globalVariable.tPackage.lCount_MaxWin;

				Log.d("tony", "lCount_MaxWin:" + lIndex);

				try {
					// Uses is0x08SuccessMaxWin, a separate array from the rear-door flags; a bad
					// index is swallowed here too.
					if (globalVariable.tPackage.is0x08SuccessMaxWin[lIndex]) {
						globalVariable.tPackage.is0x08SuccessMaxWin[lIndex] = false;
					}
				} catch (Exception e) {
				}

				int iIndex = 0;
				// The header carries lCount_MaxWin as its sequence number.
				iIndex = globalVariable.tPackage.mTceHeader0x0008.ReadByte(
						(byte) 8, bufferRecv4, iIndex,
						globalVariable.tPackage.lCount_MaxWin);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(8,
						bufferRecv4, iIndex);
				Log.d("tony", "行駛中前門開啟iIndex:" + iIndex);

				// Logged under its own label so the two channels' entries can be told apart.
				writeToSDFile("範宏行駛中前門開啟回報發送", bufferRecv4, iIndex);

				// Sent through TCE_Command_MaxWin rather than TCE_Command, with the same 5000
				// value.
				globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4,
						iIndex, 5000);

				// Restores isCanSend once the send returns normally.
				if (!globalVariable.isCanSend)
					globalVariable.isCanSend = true;
				// Starts runChangeFrontDoorOpen on a fresh thread, mirroring the rear-door flow.
				mThread_ChangeFrontDoorOpen = new Thread(
						runChangeFrontDoorOpen);
				mThread_ChangeFrontDoorOpen.start(); // 啟動Thread
			}
		}
	};
}
