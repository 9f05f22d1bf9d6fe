/*
 * Builds and sends a message-ID-8 report over the socket, then briefly drops the ErrorStart flag.
 * There are two send runnables, one for the MaxWin channel and one for the plain channel. Each one
 * is gated on its own registration flag and fills MsgID08 route fields from the first voucher
 * entry, using fixed fallbacks. It fills the driver, customer and car header fields, advances its
 * own wrapping sequence counter and serializes the header followed by the message into one buffer.
 * After sending, it starts runChangeErrorStart on a new thread. All state lives in the shared
 * globalVariable, and isCanSend is held false while a packet is built and sent.
 */
package com.pelledor.bms;
import android.util.Log;

public class ClassThread {
	/**
	 * Holds only the most recently started follow-up thread; each send replaces it with a new
	 * Thread, since a Java Thread cannot be started twice.
	 */
	private Thread mThread_ChangeErrorStart;
	/**
	 * Every runnable dereferences this first thing, so it must point at the shared state before
	 * any of them runs.
	 */
	private GlobalVariable globalVariable;

	/**
	 * MaxWin-channel sender; it uses isRegister_MaxWin, lCount_MaxWin, is0x08SuccessMaxWin and
	 * TCE_Command_MaxWin, all kept separate from the plain channel's counterparts.
	 */
	private Runnable runSendErrorStart_MaxWin = new Runnable() {
		@Override
		public void run() {
			// Does nothing at all, not even the ErrorStart toggle, until this channel is
			// registered.
			if (globalVariable.tPackage.isRegister_MaxWin) {
				// The flag stays false until the send call returns.
				if (globalVariable.isCanSend) {
					globalVariable.isCanSend = false;
				}
				try {
					// Integer.valueOf throws on null or non-numeric text, and a missing cbs entry
					// throws too; any of these falls back to the fixed route ID.
					globalVariable.tPackage.MsgID08.RouteID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try {
					// Only an exact "R" gives direction 2; any other text, a null field or a
					// missing entry gives 1.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					else
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				// Branch letter is sent as its ASCII code, '0' when unknown
				try {
					// For example, "C" gives 67, while "c", "AB" or an empty string reach the
					// final else and give 48; a null branch throws and is also caught as 48.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("A"))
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
						globalVariable.tPackage.MsgID08.RouteBranch = 79;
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
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				try {
					// The driver ID text is parsed as a long; unparsable or null text uses the
					// fixed fallback instead.
					globalVariable.tPackage.mTceHeader0x0040.DriverID0x0040 = (long) Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceHeader0x0040.DriverID0x0040 = (long) 40058;
				}
				globalVariable.tPackage.mTceHeader0x0040.CustomerID0x0040 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0040.CarID0x0040 = globalVariable.CarIDRecv;

				// One buffer holds the header and the message back to back, and iIndex tracks how
				// much of it is filled.
				byte[] bufferRecv4 = new byte[1024];
				// Keeps the sequence in 0..99: at 99 it is set to -1, so the increment below
				// yields 0. For example, 98 becomes 99, and 99 becomes 0.
				if (globalVariable.tPackage.lCount_MaxWin == 99) {
					globalVariable.tPackage.lCount_MaxWin = -1;
				}

				globalVariable.tPackage.lCount_MaxWin += 1;
				// After this check the local copy always equals the shared counter, including when
				// that counter is 0.
				int lCount_MaxWin = 0;
				if (lCount_MaxWin != globalVariable.tPackage.lCount_MaxWin) {
					lCount_MaxWin = globalVariable.tPackage.lCount_MaxWin;
				}
				Log.d("tony", "lCount_MaxWin:" + lCount_MaxWin);

				try {
					// The success slot for this sequence number is reset before sending; an
					// out-of-range index or a null array is swallowed by the empty catch.
					if (globalVariable.tPackage.is0x08SuccessMaxWin[lCount_MaxWin])
						globalVariable.tPackage.is0x08SuccessMaxWin[lCount_MaxWin] = false;
				} catch (Exception e) {
				}

				// The header is written at offset 0 with message ID 8 and the sequence number and
				// returns the next offset. The message body is then appended from that offset, so
				// the final iIndex is the total packet length.
				int iIndex = globalVariable.tPackage.mTceHeader0x0040.ReadByte(
						(byte) 8, bufferRecv4, 0,
						globalVariable.tPackage.lCount_MaxWin);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(
						64, bufferRecv4,
						iIndex);
				Log.d("tony", "異常發車回報iIndex:" + iIndex);

				// Records exactly the iIndex bytes that are about to be sent, under a
				// channel-specific label.
				writeToSDFile("Acme異常發車回報發送", bufferRecv4, iIndex);

				// Only the first iIndex bytes are passed, with 5000 given as the last argument.
				globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4,
						iIndex, 5000);

				// Re-enables sending only after the send call has returned.
				if (!globalVariable.isCanSend)
					globalVariable.isCanSend = true;
				// Toggling ErrorStart runs on its own thread so this sender does not wait through
				// the pause.
				mThread_ChangeErrorStart = new Thread(runChangeErrorStart);
				mThread_ChangeErrorStart.start();
			}
		}

	};

	/**
	 * Plain-channel sender, following the same steps as the MaxWin one. It differs in its
	 * registration flag, its counter, its success array and its socket call, and it writes
	 * isCanSend unconditionally.
	 */
	private Runnable runSendErrorStart = new Runnable() {
		@Override
		public void run() {
			if (globalVariable.tPackage.isRegister) {
				globalVariable.isCanSend = false;
				try {
					// Same route ID parse and fallback as the MaxWin sender.
					globalVariable.tPackage.MsgID08.RouteID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try {
					// Same direction rule: only "R" gives 2, and everything else, including
					// failures, gives 1.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					else
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				// Branch letter is sent as its ASCII code, '0' when unknown
				try {
					// Same letter mapping; unmatched text or null gives 48.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("A"))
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
						globalVariable.tPackage.MsgID08.RouteBranch = 79;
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
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				try {
					// Same driver ID parse with the fixed fallback.
					globalVariable.tPackage.mTceHeader0x0040.DriverID0x0040 = (long) Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceHeader0x0040.DriverID0x0040 = (long) 40058;
				}
				globalVariable.tPackage.mTceHeader0x0040.CustomerID0x0040 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0040.CarID0x0040 = globalVariable.CarIDRecv;

				byte[] bufferRecv4 = new byte[1024];
				// lCount wraps through 0..99 exactly as lCount_MaxWin does, but independently of
				// it.
				if (globalVariable.tPackage.lCount == 99) {
					globalVariable.tPackage.lCount = -1;
				}

				globalVariable.tPackage.lCount += 1;
				int lCount = 0;
				if (lCount != globalVariable.tPackage.lCount) {
					lCount = globalVariable.tPackage.lCount;
				}
				Log.d("tony", "lCount:" + lCount);

				try {
					// This channel clears its slot in is0x08SuccessPTX rather than the MaxWin
					// array.
					if (globalVariable.tPackage.is0x08SuccessPTX[lCount])
						globalVariable.tPackage.is0x08SuccessPTX[lCount] = false;
				} catch (Exception e) {
				}

				// Header first, then the message appended at the returned offset; iIndex ends as
				// the total length.
				int iIndex = globalVariable.tPackage.mTceHeader0x0040.ReadByte(
						(byte) 8, bufferRecv4, 0,
						globalVariable.tPackage.lCount);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(
						64, bufferRecv4,
						iIndex);
				Log.d("tony", "異常發車回報iIndex:" + iIndex);

				// The label differs from the MaxWin one, which keeps the two channels apart in the
				// written records.
				writeToSDFile("異常發車回報發送", bufferRecv4, iIndex);

				// Sends the iIndex-byte packet through the plain-channel command.
				globalVariable.clsSocket
						.TCE_Command(bufferRecv4, iIndex, 5000);
				
				// Sending is re-enabled only after the send call has returned.
				globalVariable.isCanSend = true;
				mThread_ChangeErrorStart = new Thread(runChangeErrorStart);
				mThread_ChangeErrorStart.start();
			}
		}

	};

	/**
	 * Clears ErrorStart, waits through globalVariable.Sleep(1000) and then sets it back to true,
	 * so any send leaves the flag false for the length of that pause.
	 */
	private Runnable runChangeErrorStart = new Runnable() {
		@Override
		public void run() {
			globalVariable.ErrorStart = false;
			globalVariable.Sleep(1000);
			// The check only skips a redundant write; the flag ends up true either way.
			if (!globalVariable.ErrorStart)
				globalVariable.ErrorStart = true;
		}
	};
}
