/*
 * Builds and sends two binary report packets from shared state held in globalVariable: a message
 * 0x08 car-status report and a message 0xF2 report over the MaxWin channel. Each Runnable first
 * checks its registration flag. It then copies route, direction, branch, driver, customer and car
 * values into the tPackage message objects. Next it writes a header and a body into one byte
 * buffer, logs the buffer to a file and hands it to clsSocket. The isCanSend flag is lowered while
 * each packet is built and sent, and raised again afterwards.
 */
package com.pelledor.bms;
import android.util.Log;

public class ClassThread {

	/**
	 * Holds the thread that runSendCarStatus most recently started to run runChangeCarStatus; each
	 * car-status send replaces it with a new thread.
	 */
	private Thread mThread_ChangeCarStatus;

	/**
	 * Shared application state that every Runnable here reads and writes; all packet fields,
	 * counters and flags live in it.
	 */
	private GlobalVariable globalVariable;

	/**
	 * Car-status (message 0x08) report; it does nothing unless tPackage.isRegister is true.
	 */
	private Runnable runSendCarStatus = new Runnable() {

		@Override
		public void run() {
			if(globalVariable.tPackage.isRegister){

				// Cleared before the packet is built and set back only after TCE_Command returns;
				// if anything between the two throws, the flag is left false.
				globalVariable.isCanSend = false;
				// Maps the current status string to a one-bit flag: "0" to "5" become 1 shifted
				// left by the digit (for example "3" gives 0x08), and "99" gives 0x40. Any other
				// string leaves EventType at whatever it held from the previous report.
				if(globalVariable.TCEBusStatus.equals("99")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x40;}
				else if(globalVariable.TCEBusStatus.equals("0")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x01;}
				else if(globalVariable.TCEBusStatus.equals("1")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x02;}
				else if(globalVariable.TCEBusStatus.equals("2")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x04;}
				else if(globalVariable.TCEBusStatus.equals("3")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x08;}
				else if(globalVariable.TCEBusStatus.equals("4")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x10;}
				else if(globalVariable.TCEBusStatus.equals("5")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x20;}

				// Same mapping for the previous status, written to EventPreType; an unmatched
				// value likewise keeps the old EventPreType.
				if(globalVariable.PreTCEBusStatus.equals("99")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x40;}
				else if(globalVariable.PreTCEBusStatus.equals("0")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x01;}
				else if(globalVariable.PreTCEBusStatus.equals("1")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x02;}
				else if(globalVariable.PreTCEBusStatus.equals("2")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x04;}
				else if(globalVariable.PreTCEBusStatus.equals("3")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x08;}
				else if(globalVariable.PreTCEBusStatus.equals("4")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x10;}
				else if(globalVariable.PreTCEBusStatus.equals("5")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x20;}


				// Route ID comes from the first voucher entry; any failure, such as a missing
				// entry or text that is not a whole number, falls back to 2088.
				int QQ=2088;
				try{QQ=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);}catch(Exception e){QQ=2088;}
				globalVariable.tPackage.MsgID08.RouteID =QQ;

				// Only the exact string "R" gives direction 0x02; every other value, and any
				// exception while reading it, gives 0x01.
				try {if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){globalVariable.tPackage.MsgID08.RouteDirect=0x02;} else{globalVariable.tPackage.MsgID08.RouteDirect=0x01;	}}
				catch(Exception e){globalVariable.tPackage.MsgID08.RouteDirect=0x01; }

				// branch letter A-Z is sent as its ASCII code, anything else as '0'
				try { if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
					else globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				catch(Exception e){globalVariable.tPackage.MsgID08.RouteBranch = 48;	}


				// Driver ID is parsed as a long from the stored config; missing or unparsable
				// input falls back to 40058.
				long YY = 40058;
				try {YY = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);}catch(Exception e){YY = 40058;}
				globalVariable.tPackage.mTceHeader0x0020.DriverID0x0020=YY;

				// Customer and car IDs are copied unchanged from the values last received into
				// globalVariable.
				globalVariable.tPackage.mTceHeader0x0020.CustomerID0x0020=globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0020.CarID0x0020=globalVariable.CarIDRecv;



				// Fixed 1024-byte scratch buffer; only the first iIndex bytes are logged and sent.
				byte byteSendOrders[] = new byte[1024];
				// The sequence counter cycles from 0 through 99. At 99 it is set to -1 so that the
				// increment yields 0: 98 becomes 99, and 99 becomes 0.
				if ( globalVariable.tPackage.lCount==99 ) globalVariable.tPackage.lCount=-1;
				globalVariable.tPackage.lCount++;
				// lCotmp ends equal to lCount in every case; it is the copy used for logging and
				// for indexing is0x08SuccessPTX.
				int lCotmp=0; if(lCotmp!=globalVariable.tPackage.lCount)lCotmp=globalVariable.tPackage.lCount;
				Log.d("bmsdebug","lCount:"+lCotmp);

				// Clears the success mark for this sequence slot before the new packet goes out.
				// Any exception here, such as a slot past the array's end, is ignored and the send
				// goes ahead.
				try{
					if(globalVariable.tPackage.is0x08SuccessPTX[lCotmp]){
						globalVariable.tPackage.is0x08SuccessPTX[lCotmp]=false;
					}
				}catch(Exception e){}

				// The header is written at offset 0 with message ID 0x08 and the sequence number,
				// and the call returns the next free offset. The body is appended at that offset,
				// and its return value becomes the total packet length.
				int iIndex = globalVariable.tPackage.mTceHeader0x0020.ReadByte((byte)0x08,byteSendOrders, 0 ,globalVariable.tPackage.lCount);
				iIndex=globalVariable.tPackage.MsgID08.ReadByte(0x20, byteSendOrders, iIndex);
				Log.d("bmsdebug","車輛狀態回報iIndex:"+iIndex);

				// Records the exact bytes about to be sent, labelled as a car-status report send.
				writeToSDFile("車輛狀態回報發送", byteSendOrders, iIndex);

				// Sends the first iIndex bytes of the buffer; the last argument is 5000.
				globalVariable.clsSocket.TCE_Command(byteSendOrders, iIndex,5000);
				globalVariable.isCanSend = true;


				// A fresh thread runs runChangeCarStatus after every car-status send, so several
				// can overlap when reports are less than the Sleep(1000) span apart.
				mThread_ChangeCarStatus = new Thread(runChangeCarStatus);
				mThread_ChangeCarStatus.start();
			}



			//0x08車輛狀態回報


		}};




//ChangeCarStatus
		private Runnable runChangeCarStatus = new Runnable() {

			@Override
			public void run() {

				// CarStatus is held false across the Sleep(1000) call and then restored. The
				// guarded write only happens while the value is still false, so either way it is
				// true once that check has run.
				globalVariable.CarStatus = false;



				globalVariable.Sleep(1000);

				if ( globalVariable.CarStatus == false )
					globalVariable.CarStatus = true;
			}
		};

	//runSendOD_MaxWin

		private Runnable runSendOD_MaxWin = new Runnable() {

			@Override
			public void run() {

				// MaxWin report (message 0xF2); it runs only when tPackage.isRegister_MaxWin is
				// true.
				if(globalVariable.tPackage.isRegister_MaxWin){

					// This guard and the one after the send only skip redundant writes: isCanSend
					// is false while this packet is built and sent, and true afterwards.
					if(globalVariable.isCanSend)globalVariable.isCanSend = false;
					// Route, direction, branch and driver fields follow the same rules and
					// fallbacks as the car-status report, but are written into MsgIDF2 and
					// mTceHeader0xF2.
					int QQ=2088; try{QQ=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);}catch(Exception e){QQ=2088;}
					globalVariable.tPackage.MsgIDF2.RouteID =QQ;

					try {if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){globalVariable.tPackage.MsgIDF2.RouteDirect=0x02;} else{globalVariable.tPackage.MsgIDF2.RouteDirect=0x01;}}
					catch(Exception e){globalVariable.tPackage.MsgIDF2.RouteDirect=0x01;}

					// branch letter A-Z is sent as its ASCII code, anything else as '0'
					try {
						if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x41;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x42;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x43;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x44;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x45;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x46;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x47;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x48;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x49;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4A;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4B;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4C;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4D;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4E;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4F;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x50;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x51;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x52;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x53;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x54;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x55;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x56;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x57;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x58;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x59;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x5A;
						else globalVariable.tPackage.MsgIDF2.RouteBranch = 48;
					}
					catch(Exception e){globalVariable.tPackage.MsgIDF2.RouteBranch = 48;	}


					long YY = 40058;
					try { YY= Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);}catch(Exception e){YY = 40058;}
					globalVariable.tPackage.mTceHeader0xF2.DriverID0xF2=YY;

					// Customer and car IDs again come straight from the last received values, so
					// both reports carry the same IDs.
					globalVariable.tPackage.mTceHeader0xF2.CustomerID0xF2=globalVariable.CustomerIDRecv;
					globalVariable.tPackage.mTceHeader0xF2.CarID0xF2=globalVariable.CarIDRecv;




						byte byteSendOrders[] = new byte[1024];
						// Unlike the car-status path, the sequence number lCount0xF2 is passed as
						// stored and is never advanced here.
						int iIndex = globalVariable.tPackage.mTceHeader0xF2.ReadByte((byte)0xF2,byteSendOrders, 0 ,globalVariable.tPackage.lCount0xF2);
						// This body serializer takes no message ID; its returned offset is the
						// total length passed to the log and to the socket.
						iIndex=globalVariable.tPackage.MsgIDF2.ReadByte(byteSendOrders, iIndex);
						Log.d("bmsdebug","運務資料回報iIndex:"+iIndex);
						writeToSDFile("銓鼎運務資料回報發送", byteSendOrders, iIndex);
						// Sent through TCE_Command_MaxWin rather than TCE_Command; the last
						// argument is again 5000.
						globalVariable.clsSocket.TCE_Command_MaxWin(byteSendOrders, iIndex, 5000);
						if(!globalVariable.isCanSend)globalVariable.isCanSend = true;


				}
			}
		};
}
