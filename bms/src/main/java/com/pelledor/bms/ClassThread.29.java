/*
 * Builds one 0x08 event frame (event flag 2, type 1) and sends it on one of two channels, each
 * wrapped in its own Runnable. runSendSaveOilFinish_MaxWin uses the _MaxWin registration flag,
 * sequence counter, success array and socket call, while runSendSaveOilFinish uses the plain ones.
 * Both take route data from the first entry of clsVaoucher.cbs and the driver id from clsConfig,
 * and fill MsgID08 and the 0x0010 header in the shared tPackage. They then serialize header then
 * body into a 1024-byte buffer, pass it to writeToSDFile and hand it to clsSocket.
 */
package com.pelledor.bms;

import android.util.Log;

public class ClassThread {

    /**
     * Every step in both runnables goes through this reference, so it must be non-null whenever
     * either run() executes.
     */
    private GlobalVariable globalVariable;

/**
 * Does nothing unless tPackage.isRegister_MaxWin is true, so no counter, flag or buffer changes
 * before registration.
 */
private Runnable runSendSaveOilFinish_MaxWin = new Runnable() {

				@Override
				public void run() {
				
					if (globalVariable.tPackage.isRegister_MaxWin) {										
						// isCanSend stays false while the frame is built and sent and is set back
						// to true at the end; the guard only skips writing false when it is
						// already false.
						if(globalVariable.isCanSend)
							globalVariable.isCanSend=false;							
						// EventFlag 2 and EventType 1 go into the shared MsgID08 event block
						// before it is serialized, and both runnables write the same pair.
						globalVariable.tPackage.MsgID08.ec0010.EventFlag=2;
						globalVariable.tPackage.MsgID08.ec0010.EventType=1;						//0x08 路線資訊						
						try {
							// A non-numeric or null route id, a null cbs or an empty cbs array all
							// throw here and fall back to 2088.
							globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);							
						}catch(Exception ee){		
							globalVariable.tPackage.MsgID08.RouteID=2088;	
						}		
						try {
							// Direction is 2 only when str往返 is exactly "R". Any other text gives
							// 1, and a null field or missing entry reaches the catch and also
							// gives 1.
							if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
								globalVariable.tPackage.MsgID08.RouteDirect=2;
							} else {
								globalVariable.tPackage.MsgID08.RouteDirect=1;								
							}
						}catch(Exception ee){
							globalVariable.tPackage.MsgID08.RouteDirect=1;									
						}						
						try {
							// Maps a single uppercase letter to its ASCII code ("A" -> 0x41, "Z"
							// -> 0x5A). Lowercase, longer or empty text takes the final else, and
							// null throws into the catch, so both give 0x30, the ASCII code of
							// '0'.
							if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
								
								globalVariable.tPackage.MsgID08.RouteBranch=0x41;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x42;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x43;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x44;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x45;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x46;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x47;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x48;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x49;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4A;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4B;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4C;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4D;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4E;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4F;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x50;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x51;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x52;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x53;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x54;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x55;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x56;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x57;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x58;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x59;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x5A;
							} else {
								globalVariable.tPackage.MsgID08.RouteBranch=0x30;
							}
						}catch(Exception ee){
							globalVariable.tPackage.MsgID08.RouteBranch=0x30;												
						}						
						//TCEHeader TCE Header (0x0010)												
						try {
							// The driver id is parsed as a long from the SD config. Parse failure
							// or a null anywhere in that chain falls back to 40058.
							globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010=Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
						} catch (Exception e) {
							globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010=(long)40058;
						}						
						// The customer and car ids are copied unchanged from values held in
						// globalVariable, with no check here.
						globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010=globalVariable.CustomerIDRecv;
						globalVariable.tPackage.mTceHeader0x0010.CarID0x0010=globalVariable.CarIDRecv;

						// A new buffer is made for each send, and both ReadByte calls write into
						// it at increasing offsets.
						byte[] bufferRecv4= new byte[1024];			
						// The sequence counter cycles through 0..99. At 99 it is set to -1 so the
						// increment gives 0, for example 98 -> 99 and 99 -> 0.
						if (globalVariable.tPackage.lCount_MaxWin == 99)
							globalVariable.tPackage.lCount_MaxWin = -1;
						globalVariable.tPackage.lCount_MaxWin++;
						// After these lines localCount always equals the just-incremented counter,
						// which is the index used for the success flag.
						int localCount = 0;
						if (localCount != globalVariable.tPackage.lCount_MaxWin)
							localCount = globalVariable.tPackage.lCount_MaxWin;
						
						Log.d("tony", "lCount_MaxWin:" + localCount);
						// Reset the success flag for this sequence number
						try {
							// Clears the flag for the number about to be reused, so a true left
							// from the previous lap with the same number no longer shows for this
							// frame. An index past the array end is swallowed by the empty catch.
							if (globalVariable.tPackage.is0x08SuccessMaxWin[localCount]) {
								globalVariable.tPackage.is0x08SuccessMaxWin[localCount] = false;
							}
						} catch (Exception e2) {
							
						}						
						// The header is written at offset 0 with message id 0x08 and the current
						// counter, and its return is the length written. That length is the offset
						// where MsgID08 appends its body, and the second return is the total
						// length used below.
						int lenCommand = globalVariable.tPackage.mTceHeader0x0010.ReadByte((byte) 0x08, bufferRecv4, 0,globalVariable.tPackage.lCount_MaxWin);
						lenCommand = globalVariable.tPackage.MsgID08.ReadByte(0x10, bufferRecv4, lenCommand);
						Log.d("tony", "車輛異常停留結束回報iIndex:" + lenCommand);	
						// The labelled record is written before the socket call, so it exists even
						// if the send throws.
						writeToSDFile("遠揚車輛異常停留結束回報發送",bufferRecv4, lenCommand);
						// Only the first lenCommand bytes of the buffer are passed on; 5000 is
						// handed through unchanged to the MaxWin socket call.
						globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4,lenCommand, 5000);
						
						if(!globalVariable.isCanSend)
							globalVariable.isCanSend=true;	
					}

				}

			};	
			
			
/**
 * Builds the same frame as the MaxWin runnable but is gated by tPackage.isRegister and uses
 * lCount, is0x08SuccessPTX and clsSocket.TCE_Command. It writes isCanSend false and then true
 * without checking its current value.
 */
private Runnable runSendSaveOilFinish = new Runnable() {

				@Override
				public void run() {
				
					if (globalVariable.tPackage.isRegister) {										
						globalVariable.isCanSend=false;							
						// These fields live in the same tPackage.MsgID08 and header objects the
						// MaxWin runnable fills, so the fill-then-serialize sequence assumes no
						// other writer changes them in between.
						globalVariable.tPackage.MsgID08.ec0010.EventFlag=2;
						globalVariable.tPackage.MsgID08.ec0010.EventType=1;						//0x08 路線資訊						
						try {
							// Same fallback rule as the MaxWin path: any failure to read or parse
							// the route id gives 2088.
							globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);							
						}catch(Exception ee){		
							globalVariable.tPackage.MsgID08.RouteID=2088;	
						}		
						try {
							// Only an exact "R" gives direction 2, and everything else, including
							// null, gives 1.
							if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
								globalVariable.tPackage.MsgID08.RouteDirect=2;
							} else {
								globalVariable.tPackage.MsgID08.RouteDirect=1;								
							}
						}catch(Exception ee){
							globalVariable.tPackage.MsgID08.RouteDirect=1;									
						}						
						try {
							// Same letter-to-ASCII mapping as above, with 0x30 for anything
							// unmatched or null.
							if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
								
								globalVariable.tPackage.MsgID08.RouteBranch=0x41;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x42;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x43;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x44;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x45;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x46;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x47;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x48;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x49;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4A;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4B;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4C;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4D;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4E;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4F;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x50;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x51;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x52;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x53;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x54;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x55;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x56;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x57;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x58;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x59;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x5A;
							} else {
								globalVariable.tPackage.MsgID08.RouteBranch=0x30;
							}
						}catch(Exception ee){
							globalVariable.tPackage.MsgID08.RouteBranch=0x30;												
						}						
						//TCEHeader TCE Header (0x0010)												
						try {
							// Parse failure or a null config chain falls back to 40058, as in the
							// MaxWin path.
							globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010=Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
						} catch (Exception e) {
							globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010=(long)40058;
						}						
						globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010=globalVariable.CustomerIDRecv;
						globalVariable.tPackage.mTceHeader0x0010.CarID0x0010=globalVariable.CarIDRecv;

						byte[] bufferRecv4= new byte[1024];			
						// lCount cycles 0..99 separately from lCount_MaxWin, so the two channels
						// number their frames independently.
						if (globalVariable.tPackage.lCount == 99)
							globalVariable.tPackage.lCount = -1;
						globalVariable.tPackage.lCount++;
						int localCount = 0;
						if (localCount != globalVariable.tPackage.lCount)
							localCount = globalVariable.tPackage.lCount;
						
						Log.d("tony", "lCount:" + localCount);
						// Reset the success flag for this sequence number
						try {
							// Clears is0x08SuccessPTX, not the MaxWin array. An out-of-range index
							// is ignored by the empty catch.
							if (globalVariable.tPackage.is0x08SuccessPTX[localCount]) {
								globalVariable.tPackage.is0x08SuccessPTX[localCount] = false;
							}
						} catch (Exception e2) {
							
						}						
						// The header carries lCount, so the number sent matches the flag just
						// cleared.
						int lenCommand = globalVariable.tPackage.mTceHeader0x0010.ReadByte((byte) 0x08, bufferRecv4, 0,globalVariable.tPackage.lCount);
						lenCommand = globalVariable.tPackage.MsgID08.ReadByte(0x10, bufferRecv4, lenCommand);
						Log.d("tony", "車輛異常停留結束回報iIndex:" + lenCommand);	
						// The label differs from the MaxWin one, so records of the two channels
						// can be told apart.
						writeToSDFile("車輛異常停留結束回報發送",bufferRecv4, lenCommand);
						// Sent through TCE_Command rather than TCE_Command_MaxWin, with the same
						// length and 5000 argument.
						globalVariable.clsSocket.TCE_Command(bufferRecv4,lenCommand, 5000);
						
						// Set back to true only after the send call returns normally.
						globalVariable.isCanSend=true;	
					}

				}

			};	
}
