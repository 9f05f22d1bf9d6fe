/*
 * Builds and sends two event reports as message 0x08 packets: an over-speed report (event type 1,
 * value 100) and an over-RPM report (event type 0, value 3000). Each sender fills the event body
 * and header from the voucher's route data and the configured driver ID, and uses fixed fallback
 * values when a field is missing or cannot be parsed. It then advances its own 0 to 99 sequence
 * counter, packs header and body into one buffer, records it to a file and hands it to the socket.
 * After sending, it starts a short thread that holds the matching flag (OverSpeed or OverRPM)
 * false for one second. Both senders overwrite the same MsgID08 and header objects in tPackage
 * before packing.
 */
package com.pelledor.bms;
import android.util.Log;

/**
 * Keeps no state of its own beyond the two restore-thread handles; everything it reads and writes
 * lives in globalVariable.
 */
public class ClassThread {
	/**
	 * Shared program state; every runnable here reads and writes it, including the packet objects,
	 * counters, flags and socket.
	 */
	private GlobalVariable globalVariable;
	/**
	 * Holds only the most recent over-speed restore thread; each send replaces it.
	 */
	private Thread mThread_ChangeOverSpeed;
	private Thread mThread_ChangeOverRPM;
	
	//超速回報發送, 並開啟thread讓旗標回到原來的狀態
	private Runnable runSendOverSpeed=new Runnable(){

		// Does nothing unless tPackage.isRegister is true: no packet, no flag change and no
		// restore thread.
		public void run() {
			if (globalVariable.tPackage.isRegister){
				// isCanSend stays false for the whole build-and-send and is set back only after
				// TCE_Command returns.
				globalVariable.isCanSend=false;
				
				//事件類別
				globalVariable.tPackage.MsgID08.ec0002.EventType=1;
				//事件數值: 100 KM / h
				globalVariable.tPackage.MsgID08.ec0002.Value=100;
				//站序, 轉換失敗時改用站序索引
				try
				{
					// Station text comes from the voucher entry at iStationIndex; non-numeric
					// text, a null field or an out-of-range index all land in the catch, so index
					// 3 holding "abc" yields StationID 3.
					globalVariable.tPackage.MsgID08.ec0002.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序);
				}
				catch(Exception ex)
				{
					globalVariable.tPackage.MsgID08.ec0002.StationID = globalVariable.iStationIndex;
				}
				try
				{
					// Route ID is always read from entry 0, not from the current station entry.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				}
				catch(Exception ex)
				{
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try
				{
					//把往返代碼也帶入
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
					{
						// Only the exact text "R" gives direction 2; any other text gives 1, and a
						// null field throws into the catch, which also gives 1.
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 1;//正向
					}
				}
				catch(Exception ex)
				{
					globalVariable.tPackage.MsgID08.RouteDirect = 1;//正向
				}
				//需要把段別帶入
				try
				{
					// Each branch letter maps to its ASCII code, so "A" gives 65, "C" gives 67 and
					// "Z" gives 90. Only a single uppercase letter matches; lowercase, longer or
					// empty text falls to 48, the code of '0', and a null field reaches 48 through
					// the catch.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 79;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
					}
				}
				catch(Exception ex)
				{
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				//需要把司機員號帶入
				try
				{
					// Driver ID is parsed as a long from the configured text; any parse failure
					// uses the fixed value instead.
					globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				}
				catch(Exception ex)
				{
					globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = 40058L;
				}
				//收到的訊息封包的客戶代碼
				globalVariable.tPackage.mTceHeader0x0002.CustomerID0x0002 = globalVariable.CustomerIDRecv;
				//收到的訊息封包的車機代碼
				globalVariable.tPackage.mTceHeader0x0002.CarID0x0002 = globalVariable.CarIDRecv;
				// A new 1024-byte buffer per send; header and body together must fit in it.
				byte[] bufferRecv4 = new byte[1024];
				//更新SequenceNumber
				if (globalVariable.tPackage.lCount == 99){
					globalVariable.tPackage.lCount = -1;
				}
				globalVariable.tPackage.lCount++;

				int iLCount = 0;
				// In every case iLCount ends equal to lCount; when lCount is 0 the branch is
				// skipped, but 0 already matches.
				if (iLCount != globalVariable.tPackage.lCount){
					iLCount = globalVariable.tPackage.lCount;
				}				
				Log.d("bms", "lCount:"+iLCount);
				
				try{
					// Clears the success flag for this sequence slot before sending, so the slot
					// reads false until something sets it again. Any exception here, such as an
					// index past the array, is swallowed and the send goes on.
					if (globalVariable.tPackage.is0x08SuccessPTX[iLCount] == true){
						globalVariable.tPackage.is0x08SuccessPTX[iLCount] = false;
					}		
				}catch(Exception e){
					
				}
				
				//從0x08開始, 封包
				int iIndex = globalVariable.tPackage.mTceHeader0x0002.ReadByte((byte)0x08, bufferRecv4, 0, globalVariable.tPackage.lCount);
				//再加上訊息內容, 封包
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(2, bufferRecv4, iIndex);
				// The header packer's return value is the start offset for the body, and the body
				// packer's return value is the total packet length, logged here and used as the
				// length for the file record and the send.
				Log.d("bms", "超速iIndex:"+iIndex);	
				// The packet is recorded before transmission, so a record exists even if sending
				// fails.
				writeToSDFile("超速回報發送", bufferRecv4, iIndex);
				//進行封包傳遞
				globalVariable.clsSocket.TCE_Command(bufferRecv4, iIndex,5000);
				
				// If TCE_Command throws, this line and the restore thread are never reached and
				// isCanSend stays false.
				globalVariable.isCanSend=true;
				
				//開啟一個thread, 讓旗標先變成false再回復
				mThread_ChangeOverSpeed = new Thread(runChangeOverSpeed);
				// A new thread is started on every send; earlier ones are not stopped and may
				// still be sleeping.
				mThread_ChangeOverSpeed.start();
			}
		}};
	//超速旗標先設為false, 一秒後若未被改變則回復為true
	private Runnable runChangeOverSpeed=new Runnable() {
		// Forces OverSpeed false, waits one second through globalVariable.Sleep, then sets it back
		// to true if it is still false, so the flag ends true either way unless another thread
		// clears it again.
		public void run() {
			globalVariable.OverSpeed	= false;
			globalVariable.Sleep(1000);
			if (globalVariable.OverSpeed	== false) {
				globalVariable.OverSpeed	= true;
			}
		}};
		
		//超轉回報發送, 並開啟thread讓旗標回到原來的狀態
		private Runnable runSendOverRPM_MaxWin=new Runnable(){

			public void run() {
				// Gated by isRegister_MaxWin, independent of the over-speed sender's isRegister.
				if (globalVariable.tPackage.isRegister_MaxWin){
					// The guarded set has the same effect as an unconditional one: isCanSend is
					// false during the send.
					if (globalVariable.isCanSend) {
						globalVariable.isCanSend = false;
					}				

					//事件類別
					globalVariable.tPackage.MsgID08.ec0002.EventType=0;
					//事件數值: 3000 RPM
					globalVariable.tPackage.MsgID08.ec0002.Value=3000;
					//站序, 轉換失敗時改用站序索引
					try
					{
						// Field filling matches the over-speed sender; only event type 0 and value
						// 3000 differ, and they are written into the same MsgID08 object.
						globalVariable.tPackage.MsgID08.ec0002.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序);
					}
					catch(Exception ex)
					{
						globalVariable.tPackage.MsgID08.ec0002.StationID = globalVariable.iStationIndex;
					}
					try
					{
						globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
					}
					catch(Exception ex)
					{
						// Same fixed route fallback as the over-speed sender.
						globalVariable.tPackage.MsgID08.RouteID = 2088;
					}
					try
					{
						//把往返代碼也帶入
						if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
						{
							globalVariable.tPackage.MsgID08.RouteDirect = 2;
						}
						else
						{
							globalVariable.tPackage.MsgID08.RouteDirect = 1;//正向
						}
					}
					catch(Exception ex)
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 1;//正向
					}
					//需要把段別帶入
					try
					{
						// Same letter-to-ASCII mapping: "B" gives 66, and anything that is not a
						// single uppercase letter gives 48.
						if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 65;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 66;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 67;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 68;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 69;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 70;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 71;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 72;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 73;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 74;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 75;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 76;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 77;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 78;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 79;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 80;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 81;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 82;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 83;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 84;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 85;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 86;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 87;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 88;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 89;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 90;
						}
						else
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 48;
						}
					}
					catch(Exception ex)
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
					}
					//需要把司機員號帶入
					try
					{
						// Same driver ID source and fallback as the over-speed sender.
						globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
					}
					catch(Exception ex)
					{
						globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = 40058L;
					}
					//收到的訊息封包的客戶代碼
					globalVariable.tPackage.mTceHeader0x0002.CustomerID0x0002 = globalVariable.CustomerIDRecv;
					//收到的訊息封包的車機代碼
					globalVariable.tPackage.mTceHeader0x0002.CarID0x0002 = globalVariable.CarIDRecv;
					// Separate buffer, sized the same as in the over-speed sender.
					byte[] bufferRecv4 = new byte[1024];
					//更新SequenceNumber
					if (globalVariable.tPackage.lCount_MaxWin == 99){
						globalVariable.tPackage.lCount_MaxWin = -1;
					}
					globalVariable.tPackage.lCount_MaxWin++;

					int iLCount = 0;
					if (iLCount != globalVariable.tPackage.lCount_MaxWin){
						iLCount = globalVariable.tPackage.lCount_MaxWin;
					}				
					Log.d("bms", "lCount_MaxWin:"+iLCount);
					
					try{
						// Clears the slot in is0x08SuccessMaxWin, not is0x08SuccessPTX, so the two
						// streams track success separately.
						if (globalVariable.tPackage.is0x08SuccessMaxWin[iLCount] == true){
							globalVariable.tPackage.is0x08SuccessMaxWin[iLCount] = false;
						}		
					}catch(Exception e){
						
					}	
					
					//從0x08開始, 封包
					int iIndex = globalVariable.tPackage.mTceHeader0x0002.ReadByte((byte)0x08, bufferRecv4, 0, globalVariable.tPackage.lCount_MaxWin);
					//再加上訊息內容, 封包
					iIndex = globalVariable.tPackage.MsgID08.ReadByte(2, bufferRecv4, iIndex);
					// iIndex again holds the full packet length built from the header offset plus
					// body.
					Log.d("bms", "超轉iIndex:"+iIndex);	
					writeToSDFile("範例公司超轉回報發送", bufferRecv4, iIndex);
					//進行封包傳遞
					globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4, iIndex, 5000);
					
					// Restores isCanSend only after the send returns; an exception from the send
					// skips this and the restore thread.
					if (globalVariable.isCanSend == false){
						globalVariable.isCanSend = true;				
					}
					
					//開啟一個thread, 讓旗標先變成false再回復
					mThread_ChangeOverRPM = new Thread(runChangeOverRPM);
					// As with over-speed, each report starts a fresh restore thread and the field
					// keeps only the last one.
					mThread_ChangeOverRPM.start();
				}
			}};

	//超轉旗標先設為false, 一秒後若未被改變則回復為true
	private Runnable runChangeOverRPM=new Runnable() {
		
		// Mirrors the over-speed restore: OverRPM is held false for one second, then set back to
		// true if nothing else changed it.
		public void run() {
			globalVariable.OverRPM	= false;
			globalVariable.Sleep(1000);
			if (globalVariable.OverRPM	== false) {
				globalVariable.OverRPM	= true;
			}
		}};	
}
