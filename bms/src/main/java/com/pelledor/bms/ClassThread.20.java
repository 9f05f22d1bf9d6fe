/*
 * Builds and sends two event reports through the socket held by globalVariable: a front-door-open
 * report and an over-speed report. Each sender runs only when its own registration flag is set. It
 * fills the shared MsgID08 body and its own header from cbs route data and the configured driver
 * ID, using fixed fallbacks when parsing fails, then encodes header and body into a 1024-byte
 * buffer, logs it with writeToSDFile and sends it. isCanSend is lowered while a report is built
 * and raised after it is sent. Each sender then starts a follower thread that holds FrontDoorOpen
 * or OverSpeed false for a Sleep(1000) pause and leaves it true.
 */
package com.pelledor.bms;

import android.util.Log;

// Worker Runnables that send front-door and over-speed reports and reset their flags.
public class ClassThread
{

	/**
	 * Every runnable reads and writes all of its state through this object, so it must be set
	 * before any of them runs.
	 */
	private GlobalVariable globalVariable;
	/**
	 * Replaced by a new Thread on every front-door send; the earlier thread is never joined or
	 * checked.
	 */
	private Thread mThread_ChangeFrontDoorOpen;
	private Thread mThread_ChangeOverSpeed;
	

	/**
	 * 前門開啟回報與回復
	 */
	private Runnable runSendFrontDoorOpen = new Runnable()
	{
		@Override
		public void run()
		{
			//判断是否注册
			if (globalVariable.tPackage.isRegister)
			{
				// Stays false until TCE_Command returns; the encoding and send calls are not
				// inside a try, so an exception there leaves it false.
				globalVariable.isCanSend = false;
				// 0x0008 前門開啟
				globalVariable.tPackage.MsgID08.ec0008.EventType = 1;
				
				try
				{
					// A numeric string such as "15" gives 15; null, non-numeric text or a missing
					// cbs[0] throws and lands on 2088.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try
				{
					// The match is exact and case-sensitive, so only "R" gives 2 and any other
					// text, including "r", gives 1; a null value throws and also gives 1.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				try
				{
					// A single uppercase letter maps to its ASCII code, e.g. "C" gives 0x43.
					// Lowercase, empty or longer strings fall to the else branch and give 0x30,
					// and null throws into the catch with the same result.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X41;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X42;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X43;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X44;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X45;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X46;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X47;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X48;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X49;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4A;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4B;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4C;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4D;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4E;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4F;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X50;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X51;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X52;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X53;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X54;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X55;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X56;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X57;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X58;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X59;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X5A;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X30;// 產生事件時填值0
					}
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteBranch = 0X30;
				}
				try
				{
					// Parsed as a long; unparsable or null text gives 40058L.
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				}
				catch (Exception e)
				{
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = 40058L;
				}
				// Customer and car IDs are copied as received, with no parsing or fallback.
				globalVariable.tPackage.mTceHeader0x0008.CustomerID0x0008 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0008.CarID0x0008 = globalVariable.CarIDRecv;

				/** 對server data send **/
				byte[] data = new byte[1024];
				// 流水號 0~99 循環
				if (globalVariable.tPackage.lCount == 99)
				{
					// Keeps the sequence within 0 to 99: 98 becomes 99, and 99 is set to -1 so the
					// increment below gives 0.
					globalVariable.tPackage.lCount = -1;
				}
				globalVariable.tPackage.lCount++;
				// After this check the local copy always equals the shared counter; when the
				// counter is 0 the branch is skipped and the local value is already 0.
				int lCount = 0;
				if (lCount != globalVariable.tPackage.lCount)
				{
					lCount = globalVariable.tPackage.lCount;
				}
				Log.d("bms", "lCount:" + lCount);
				try
				{
					// Clears this sequence slot's success flag before the send, so a true left
					// from the report sent 100 sequences earlier does not carry over. An
					// out-of-range index or null array is swallowed and the send goes on.
					if(globalVariable.tPackage.is0x08SuccessPTX[lCount])
					{
						globalVariable.tPackage.is0x08SuccessPTX[lCount] = false;
					}
				}
				catch (Exception e)
				{

				}

				

				// The header is written from offset 0 with type 0x08 and the shared sequence
				// number and returns the index after it; the body must be appended from that
				// index, and its return value is the total byte count.
				int iIndex = globalVariable.tPackage.mTceHeader0x0008.ReadByte((byte) 0x08, data, 0, globalVariable.tPackage.lCount);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x08, data, iIndex);
				Log.d("bms", "行駛中前門開啟iIndex:" + iIndex);
				writeToSDFile("行駛中前門開啟回報發送", data, iIndex);
				// Only the first iIndex bytes are meaningful; the rest of the 1024-byte buffer
				// stays zero.
				globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);

				globalVariable.isCanSend = true;

				// Started only after the send, so the flag is reset once per report that is
				// actually sent.
				mThread_ChangeFrontDoorOpen = new Thread(runChangeFrontDoorOpen);
				mThread_ChangeFrontDoorOpen.start();
			}
		}
	};
	
	private Runnable runChangeFrontDoorOpen = new Runnable()
	{
		@Override
		public void run()
		{
			// FrontDoorOpen is false during the pause and ends true whatever happens meanwhile,
			// because a true value is left as it is and a false one is set to true.
			globalVariable.FrontDoorOpen = false;
			globalVariable.Sleep(1000);
			if (!globalVariable.FrontDoorOpen)
			{
				globalVariable.FrontDoorOpen = true;
			}
		}
	};
	
	/**
	 * 超速回報與回復
	 */
	private Runnable runSendOverSpeed_MaxWin = new Runnable()
	{
		@Override
		public void run()
		{

			// Uses isRegister_MaxWin, which is independent of the isRegister flag checked by the
			// front-door sender.
			if (globalVariable.tPackage.isRegister_MaxWin)
			{
				// Either way isCanSend ends false, as in the front-door sender.
				if (globalVariable.isCanSend)
				{
					globalVariable.isCanSend = false;
				}
				globalVariable.tPackage.MsgID08.ec0002.EventType = 1;// 產生事件時填值1
				// Value is always 100 here; it is not derived from any measured speed.
				globalVariable.tPackage.MsgID08.ec0002.Value = 100;
				try
				{
					// Station number comes from the cbs entry at iStationIndex, e.g. "7" gives 7;
					// if parsing or indexing fails, the index itself is used.
					globalVariable.tPackage.MsgID08.ec0002.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序);
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.ec0002.StationID = globalVariable.iStationIndex;
				}
				try
				{
					// Fills the same shared MsgID08 route fields as the front-door sender, with
					// the same fallbacks, overwriting whatever that sender left there.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try
				{
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				try
				{
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X41;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X42;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X43;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X44;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X45;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X46;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X47;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X48;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X49;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4A;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4B;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4C;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4D;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4E;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4F;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X50;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X51;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X52;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X53;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X54;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X55;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X56;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X57;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X58;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X59;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X5A;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X30;// 產生事件時填值0
					}
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteBranch = 0X30;
				}
				try
				{
					// Same parse and 40058L fallback as the front-door sender, but stored in the
					// 0x0002 header.
					globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				}
				catch (Exception e)
				{
					globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = 40058L;
				}
				globalVariable.tPackage.mTceHeader0x0002.CustomerID0x0002 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0002.CarID0x0002 = globalVariable.CarIDRecv;
				/** 對server data send **/
				byte[] data = new byte[1024];
				// 流水號 0~99 循環
				if (globalVariable.tPackage.lCount_MaxWin == 99)
				{
					// A separate counter with its own 0 to 99 cycle, so front-door and over-speed
					// sequence numbers advance independently.
					globalVariable.tPackage.lCount_MaxWin = -1;
				}
				globalVariable.tPackage.lCount_MaxWin++;
				int lCount_MaxWin = 0;
				if (lCount_MaxWin != globalVariable.tPackage.lCount_MaxWin)
				{
					lCount_MaxWin = globalVariable.tPackage.lCount_MaxWin;
				}
				Log.d("bms", "lCount_MaxWin:" + lCount_MaxWin);
				try
				{
					// Clears the slot in the over-speed success array, not the front-door one;
					// failures are swallowed as before.
					if(globalVariable.tPackage.is0x08SuccessMaxWin[lCount_MaxWin])
					{
						globalVariable.tPackage.is0x08SuccessMaxWin[lCount_MaxWin] = false;
					}
				}
				catch(Exception e)
				{
					
				}
				
				// The header type byte is still 0x08; only the body call gets 0x02 instead of
				// 0x08.
				int iIndex = globalVariable.tPackage.mTceHeader0x0002.ReadByte((byte) 0x08, data, 0, globalVariable.tPackage.lCount_MaxWin);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x02, data, iIndex);

				Log.d("bms", "超速iIndex:" + iIndex);
				writeToSDFile("範例超速回報發送", data, iIndex);
				// Sent through TCE_Command_MaxWin rather than TCE_Command, with the same length
				// and 5000 arguments.
				globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);

				// Net effect is always true after the send, matching the front-door sender.
				if (!globalVariable.isCanSend)
				{
					globalVariable.isCanSend = true;
				}
				// Each over-speed send replaces this field with a fresh follower thread.
				mThread_ChangeOverSpeed = new Thread(runChangeOverSpeed);
				mThread_ChangeOverSpeed.start();
			}
		}
	};

	private Runnable runChangeOverSpeed = new Runnable()
	{
		@Override
		public void run()
		{
			// OverSpeed is false during the pause and ends true either way, the same pattern as
			// the front-door follower.
			globalVariable.OverSpeed = false;
			globalVariable.Sleep(1000);
			if (!globalVariable.OverSpeed)
			{
				globalVariable.OverSpeed = true;
			}

		}
	};
}
