/*
 * Polls a TCP connection for incoming frames while the thread is running and registered, parses
 * each frame's header and dispatches on its message ID. A hint message (ID 6) is answered with an
 * acknowledgement frame and then, if the hint asks for it, a driver reply frame built from
 * configuration and voucher data. The other IDs are written to file and either mark a per-sequence
 * success flag or bump a counter in the shared tPackage. The socket, the frame builders, the send
 * and receive flags and the counters all live in GlobalVariable, and the public fields here keep
 * the values taken from the most recent hint. Every loop pass ends with a fixed sleep, so the loop
 * acts as a poller rather than a blocking reader.
 */
package com.pelledor.bms;

import android.util.Log;

/**
 * Holds the receive Runnable and the values it pulls out of incoming frames; the fields are
 * public, so other code can read the most recent hint's sequence, action and info ID.
 */
public class ClassThread {

	// -----------------------------------------------------------------------------------------------------------------------
	// 共用物件
	// -----------------------------------------------------------------------------------------------------------------------
	private GlobalVariable globalVariable;

	/**
	 * Loop guard for the receive Runnable: the loop exits at the next check once this is false,
	 * and it never starts looping while this is false.
	 */
	private boolean isRunning = false;

	// -----------------------------------------------------------------------------------------------------------------------
	// 提示訊息要求的回覆動作:1.回送事件類型0 2.回送事件類型1
	// -----------------------------------------------------------------------------------------------------------------------
	public int Action = 3;
	/**
	 * Sequence number of the last positive-length frame received, of any type; the ID 5 and ID 9
	 * handlers use it as an index into the per-sequence success arrays.
	 */
	public int GetSeq_MaxWin = 0;
	// -----------------------------------------------------------------------------------------------------------------------
	// 提示訊息序號
	// -----------------------------------------------------------------------------------------------------------------------
	public int HintSeq = 0;
	/**
	 * HintSeq1 and HintSeq2 keep the raw low and high sequence bytes of the last hint, so the
	 * reply frames can echo them back unchanged without splitting HintSeq again.
	 */
	public byte HintSeq1 = 0;
	public byte HintSeq2 = 0;

	// -----------------------------------------------------------------------------------------------------------------------
	// 訊息編號
	// -----------------------------------------------------------------------------------------------------------------------
	public int InfoID = 0;
	/**
	 * InfoID1 and InfoID2 are the raw low and high bytes of InfoID, copied as-is into the driver
	 * reply body.
	 */
	public byte InfoID1 = 0;
	public byte InfoID2 = 0;
	// -----------------------------------------------------------------------------------------------------------------------
	// 判斷還沒有收到關機回報
	// -----------------------------------------------------------------------------------------------------------------------
	private boolean isSendPowerOff_MaxWin = true;

	// -----------------------------------------------------------------------------------------------------------------------
	// 判斷未收到修改路線回報
	// -----------------------------------------------------------------------------------------------------------------------
	private boolean isSendTCE02 = true;

	// TcpIp Client 接收
	private Runnable runSocketRecv_MaxWin = new Runnable() {

		// Runs only while both isRunning and the registration flag stay true; it returns at once
		// if the connection is not registered when it starts.
		@Override
		public void run() {

			if (globalVariable.tPackage.isRegister_MaxWin) {

				// One 1024-byte buffer is reused for every receive and is never cleared, so bytes
				// beyond the newest frame can be left over from earlier frames.
				byte[] RecvData = new byte[1024];
				int iRet = 0;

				while (isRunning && globalVariable.tPackage.isRegister_MaxWin) {

					// While isCanRecv is false no receive is attempted, but the 500 sleep at the
					// end of the loop still runs, so the thread keeps polling the flag.
					if (globalVariable.isCanRecv) {

						// Receive Func
						iRet = globalVariable.clsSocket.TCE_CommandRecv_MaxWin(RecvData, 5000);
						Log.d("tony", "SocketRecv:" + iRet);

						// The header is parsed from the buffer before the length check, even on a
						// zero or negative return; dispatch below happens only when iRet is
						// positive.
						globalVariable.tPackage.mTceHeader.WritePackage(RecvData);
						Log.d("tony", "MessageID:" + unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID));

						// The line below joins bytes 15 and 16 little-endian, and the mask after
						// the shift drops sign extension: bytes 0x81 and 0x81 give 0x81 +
						// (0xFFFF8100 & 0xFF00) = 0x81 + 0x8100 = 33153.
						if (iRet > 0) {

							// 序號為低位元組在前的兩個位元組
							GetSeq_MaxWin = (int) ((RecvData[15] & 0xFF) + (RecvData[16] << 8 & 0xFF00));

							// 收到提示訊息
							if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 6) {

								// isCanSend is cleared for the whole acknowledgement and reply
								// exchange and set back to true only after both sends, near the
								// end of this branch.
								if(globalVariable.isCanSend)
								{
									globalVariable.isCanSend = false;
								}

								// The parsed MessageID is set to -1 so that ID 6 no longer appears
								// in the shared header while the reply frames are built.
								globalVariable.tPackage.mTceHeader.MessageID = -1;

								writeToSDFile1("銓鼎提示訊息接收", RecvData, iRet);

								// The same little-endian rule as GetSeq_MaxWin: bytes 0x34, 0x12
								// give 0x34 + 0x1200 = 4660.
								HintSeq = (int) ((RecvData[15] & 0xFF) + (RecvData[16] << 8 & 0xFF00));
								HintSeq1 = RecvData[15];
								HintSeq2 = RecvData[16];
								Log.d("tony", "RecvData[15]+RecvData[16]:" + RecvData[15] + RecvData[16]);

								Log.d("tony", "HintSeq:" + HintSeq);

								// Action is read as an unsigned byte; any value other than 1 or 2
								// sends only the acknowledgement and no driver reply.
								Action = unsignedToBytes(RecvData[20]);

								// The info ID uses bytes 21 and 22, little-endian, with the same
								// high-byte mask.
								InfoID = (int) ((RecvData[21] & 0xFF) + (RecvData[22] << 8 & 0xFF00));
								InfoID1 = RecvData[21];
								InfoID2 = RecvData[22];
								Log.d("tony", "InfoID Get:" + InfoID);

								// Separate send and receive buffers keep the incoming hint in
								// RecvData intact while the replies are built and exchanged.
								byte[] data1 = new byte[1024];
								byte[] RecvData1 = new byte[1024];

								// 回覆提示訊息
								try {

									// A missing or non-numeric driver ID string throws, and the
									// catch below puts in a fixed default, so the acknowledgement
									// is always built with some driver ID.
									globalVariable.tPackage.mTceHeader0x07.DriverID0x07 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);

								} catch (Exception e) {

									globalVariable.tPackage.mTceHeader0x07.DriverID0x07 = 40058L;
								}

								// Customer and car IDs are taken from the values the shared object
								// holds from earlier received data, not from configuration.
								globalVariable.tPackage.mTceHeader0x07.CustomerID0x07 = globalVariable.CustomerIDRecv;
								globalVariable.tPackage.mTceHeader0x07.CarID0x07 = globalVariable.CarIDRecv;

								// Builds a type 0x07 acknowledgement into data1 from offset 0,
								// echoing the hint's two sequence bytes; the return value is the
								// frame length, used for the file log and the send.
								int iIndex = globalVariable.tPackage.mTceHeader0x07.ReadByte((byte) 0x07, data1, 0, 0, HintSeq1, HintSeq2);
								writeToSDFile("銓鼎提示訊息發送", data1, iIndex);

								int iRetRecv = 0;
								// Sends iIndex bytes and waits up to 5000 for a response in
								// RecvData1; the return value is only logged here, so the
								// acknowledgement's outcome does not affect what follows.
								iRetRecv = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data1, iIndex, RecvData1, 5000);
								Log.d("tony", "iRetRecv:" + iRetRecv);

								// A 1000 pause after the acknowledgement, before any driver reply
								// is built and sent.
								globalVariable.Sleep(1000);

								// Action 1 sends a reply with event type 0 and Action 2 one with
								// event type 1; apart from that and one header field, the two
								// branches fill the message the same way.
								if (Action == 1) {
									
									// 資訊回送
									globalVariable.tPackage.MsgID08.ec0080.InfoID1 = InfoID1;
									globalVariable.tPackage.MsgID08.ec0080.InfoID2 = InfoID2;
									globalVariable.tPackage.MsgID08.ec0080.EventType = 0;

									try {

										// A route ID that does not parse as an integer falls back
										// to a fixed default in the catch.
										globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);

									} catch (Exception e) {

										globalVariable.tPackage.MsgID08.RouteID = 2088;
									}
									try {

										// Only the exact string "R" gives direction 2; any other
										// text, or an exception such as a null field or an empty
										// cbs array, gives 1.
										if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {

											globalVariable.tPackage.MsgID08.RouteDirect = 2;

										} else {

											globalVariable.tPackage.MsgID08.RouteDirect = 1;
										}

									} catch (Exception e) {

										globalVariable.tPackage.MsgID08.RouteDirect = 1;
									}
									try {

										// Each branch letter A to Z maps to its ASCII code (for
										// example "C" gives 67); anything else, including lower
										// case, gives 48, the code of the digit 0.
										if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 65;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 66;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 67;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 68;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 69;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 70;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 71;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 72;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 73;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 74;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 75;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 76;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 77;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 78;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 79;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 80;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 81;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 82;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 83;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 84;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 85;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 86;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 87;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 88;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 89;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 90;

										} else {

											globalVariable.tPackage.MsgID08.RouteBranch = 48;
										}

									} catch (Exception e) {

										globalVariable.tPackage.MsgID08.RouteBranch = 48;
									}

									// Fresh buffers are allocated so the reply frame does not
									// carry bytes left over from the acknowledgement.
									data1 = new byte[1024];
									RecvData1 = new byte[1024];

									try {

										globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);

									} catch (Exception e) {

										globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = 40058L;
									}

									globalVariable.tPackage.mTceHeader0x0080.CustomerID0x0080 = globalVariable.CustomerIDRecv;
									globalVariable.tPackage.mTceHeader0x0080.CarID0x0080 = globalVariable.CarIDRecv;

									// Builds a type 0x08 header, then MsgID08 appends its body for
									// code 128 after it, and the returned index becomes the total
									// frame length.
									iIndex = globalVariable.tPackage.mTceHeader0x0080.ReadByte((byte) 0x08, data1, 0, 0, HintSeq1, HintSeq2);
									iIndex = globalVariable.tPackage.MsgID08.ReadByte(128, data1, iIndex);
									Log.d("tony", "司機回覆回報iIndex:" + iIndex);
									// 資訊回送
									writeToSDFile("銓鼎司機回覆回報發送", data1, iIndex);

									iRetRecv = 0;
									iRetRecv = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data1, iIndex, RecvData1, 5000);
									Log.d("tony", "司機回覆回報:" + iRetRecv);

									// lCount0x0080 counts only replies that got a positive-length
									// response; a failed or timed-out send leaves it unchanged and
									// is not retried.
									if (iRetRecv > 0) {

										writeToSDFile("銓鼎司機回覆回報接收", RecvData1, iRetRecv);

										globalVariable.tPackage.lCount0x0080++;
									}
									
								} else if (Action == 2) {
									
									// 資訊回送
									globalVariable.tPackage.MsgID08.ec0080.InfoID1 = InfoID1;
									globalVariable.tPackage.MsgID08.ec0080.InfoID2 = InfoID2;
									// Event type 1 marks this as the Action 2 reply; the rest of
									// the body is filled in the same way as in the Action 1 branch
									// above.
									globalVariable.tPackage.MsgID08.ec0080.EventType = 1;

									try {

										globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);

									} catch (Exception e) {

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

										if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 65;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 66;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 67;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 68;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 69;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 70;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 71;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 72;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 73;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 74;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 75;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 76;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 77;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 78;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 79;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 80;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 81;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 82;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 83;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 84;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 85;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 86;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 87;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 88;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 89;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 90;

										} else {

											globalVariable.tPackage.MsgID08.RouteBranch = 48;
										}

									} catch (Exception e) {

										globalVariable.tPackage.MsgID08.RouteBranch = 48;
									}

									data1 = new byte[1024];
									RecvData1 = new byte[1024];

									try {

										globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);

									} catch (Exception e) {

										globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = 40058L;
									}

									// Only this branch also stores the full hint sequence in the
									// 0x0080 header's Sequence field before the frame is built.
									globalVariable.tPackage.mTceHeader0x0080.Sequence0x0080 = HintSeq;
									globalVariable.tPackage.mTceHeader0x0080.CustomerID0x0080 = globalVariable.CustomerIDRecv;
									globalVariable.tPackage.mTceHeader0x0080.CarID0x0080 = globalVariable.CarIDRecv;

									// Same frame layout as the Action 1 reply: a type 0x08 header
									// echoing the hint's sequence bytes, then the code 128 body.
									iIndex = globalVariable.tPackage.mTceHeader0x0080.ReadByte((byte) 0x08, data1, 0, 0, HintSeq1, HintSeq2);
									iIndex = globalVariable.tPackage.MsgID08.ReadByte(128, data1, iIndex);
									Log.d("tony", "司機回覆回報iIndex:" + iIndex);
									// 資訊回送
									writeToSDFile("銓鼎司機回覆回報發送", data1, iIndex);

									iRetRecv = 0;
									iRetRecv = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data1, iIndex, RecvData1, 5000);
									Log.d("tony", "司機回覆回報:" + iRetRecv);

									// A positive response is logged and counted in lCount0x0080,
									// just as in the Action 1 branch.
									if (iRetRecv > 0) {
										writeToSDFile("銓鼎司機回覆回報接收", RecvData1, iRetRecv);

										globalVariable.tPackage.lCount0x0080++;
									}
								}

								// Sets isCanSend back to true whatever happened in the exchange,
								// including when Action matched neither branch.
								if(!globalVariable.isCanSend)
								{
									globalVariable.isCanSend = true;
								}
								
							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 5) {
								// 定時回報

								writeToSDFile("銓鼎定時回報接收", RecvData, iRet);

								try {

									Log.d("tony", "GetSeq_MaxWin:" + GetSeq_MaxWin);
									// An acknowledgement of a periodic report flags its sequence
									// as delivered; a sequence outside the array throws, and the
									// empty catch drops it silently.
									if (!globalVariable.tPackage.is0x04SuccessMaxWin[GetSeq_MaxWin]) {
										globalVariable.tPackage.is0x04SuccessMaxWin[GetSeq_MaxWin] = true;
									}
								} catch (Exception e) {
								}

							} else if (globalVariable.tPackage.mTceHeader.MessageID == 11) {
								// 關機回報

								writeToSDFile("銓鼎關機回報接收", RecvData, iRet);

								// The ID 11 check compares the signed MessageID directly; since 11
								// fits in a signed byte, this matches the unsigned comparisons
								// used by the other branches.
								if (isSendPowerOff_MaxWin) {

									isSendPowerOff_MaxWin = false;
								}

							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 9) {
								// 事件回報

								writeToSDFile("銓鼎事件回報接收", RecvData, iRet);

								try {

									Log.d("tony", "GetSeq_MaxWin:" + GetSeq_MaxWin);
									// Event report acknowledgements mark the per-sequence flag in
									// is0x08SuccessMaxWin; as with ID 5, an out-of-range sequence
									// is discarded by the empty catch.
									if (!globalVariable.tPackage.is0x08SuccessMaxWin[GetSeq_MaxWin]) {
										globalVariable.tPackage.is0x08SuccessMaxWin[GetSeq_MaxWin] = true;
									}
								} catch (Exception e) {
								}

							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 3) {
								// 修改路線回報

								isSendTCE02 = false;

								writeToSDFile("銓鼎修改路線回報接收", RecvData, iRet);

								// Counts every route-change acknowledgement received, with no
								// check on its sequence.
								globalVariable.tPackage.lCountRoute++;

							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 1) {
								// 註冊回報

								writeToSDFile("銓鼎註冊回報接收", RecvData, iRet);

							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 241) {
								// 障礙回報

								writeToSDFile("銓鼎障礙回報接收", RecvData, iRet);

								// The ID 241 and ID 243 handlers only log the frame and increment
								// their own counters; any other ID not handled above is ignored
								// with no log.
								globalVariable.tPackage.lCount0xF0++;

							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 243) {
								// 運務資料回報

								writeToSDFile("銓鼎運務資料回報接收", RecvData, iRet);

								globalVariable.tPackage.lCount0xF2++;
							}

						}

					}

					// A fixed 500 pause follows every pass, whether or not anything was received,
					// which limits how often the loop polls the socket.
					globalVariable.Sleep(500);
				}
			}
		}
	};

}
