/*
 * Builds and sends an event report with message ID 0x08 in two variants that share the same steps.
 * Each variant first checks its own registration flag. It then fills MsgID08 with event, route,
 * direction and branch values taken from the first clsVaoucher.cbs entry, and fills the 0x0010
 * header with driver, customer and car IDs. Next it advances its own 0–99 sequence counter and
 * encodes the header, then the body, into one buffer. It writes that buffer to a file and sends it
 * through clsSocket, then starts a thread that briefly clears and restores
 * globalVariable.ErrorMove.
 */
package com.pelledor.bms;
import android.util.Log;

/**
 * All state lives in the shared globalVariable, so both runnables write the same MsgID08 and
 * mTceHeader0x0010 objects. The _MaxWin variant differs only in its registration flag, counter,
 * success array, log label and socket method.
 */
public class ClassThread {
    /**
     * Holds only the most recently started ErrorMove thread; each send overwrites it without
     * stopping a thread that is still running.
     */
    private Thread mThread_ChangeErrorMove;
    /**
     * Every runnable reads and writes through this reference, so it must be set before any of them
     * runs.
     */
    private GlobalVariable globalVariable;
    /**
     * MaxWin variant: guarded by isRegister_MaxWin, counted with lCount_MaxWin, tracked in
     * is0x08SuccessMaxWin and sent with TCE_Command_MaxWin.
     */
    private Runnable runSendErrorMove_MaxWin=new Runnable(){
        public void run() {

            // When not registered the runnable does nothing at all: no counter step, no send and
            // no ErrorMove thread.
            if(globalVariable.tPackage.isRegister_MaxWin){
                if(globalVariable.isCanSend){
                    // The check before the write changes nothing, because isCanSend ends false
                    // either way; it is lowered for the whole build-and-send and raised again
                    // after the send call.
                    globalVariable.isCanSend=false;
                }

                // These two event fields are set on every run, so a previous report's values never
                // carry over into this one.
                globalVariable.tPackage.MsgID08.ec0010.EventFlag=1;
                globalVariable.tPackage.MsgID08.ec0010.EventType=2;

                try {
                    // Integer.valueOf throws on a null, empty or non-numeric string, and cbs may
                    // be null or empty; any such exception lands in the catch below.
                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID );
                }
                catch (Exception ex){
                    // Fixed fallback route used whenever the first entry's route text cannot be
                    // parsed or reached.
                    globalVariable.tPackage.MsgID08.RouteID=2088;
                }

                try{
                    // Only an exact "R" gives 0x02; any other text gives 0x01, and a null field
                    // throws into the catch, which also gives 0x01.
                    if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect=0x02;//返程
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect=0x01;//去程
                }
                catch (Exception ex){
                    // Same value as the non-"R" branch, so a missing entry is encoded like an
                    // outbound direction.
                    globalVariable.tPackage.MsgID08.RouteDirect=0x01;
                }
                try{
                    // Each single uppercase letter A–Z maps to its ASCII code, so "A" gives 0x41
                    // and "Z" gives 0x5A; the match is case-sensitive, so "a" or "AB" falls
                    // through to the final else.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
                    }
                    else
                    {
                        // 0x30 is ASCII '0' and is used for any text that is not one uppercase
                        // letter.
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                    }

                }catch (Exception ex){
                    // A null branch string or an unreachable entry also yields ASCII '0', the same
                    // as unmatched text.
                    globalVariable.tPackage.MsgID08.RouteBranch=0x30;
                }
                try{
                    // Long.valueOf throws on text that is not a plain integer, such as an empty
                    // string, and the catch then supplies a fixed driver ID.
                    globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 =Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch(Exception ex){
                    // Fixed fallback driver ID written into the header when the configured one
                    // cannot be parsed.
                    globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 =Long.valueOf(40058);
                }

                // Customer and car IDs are copied as they stand from the values already held in
                // globalVariable, with no parsing or fallback.
                globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0010.CarID0x0010 = globalVariable.CarIDRecv;

                // The encoded message must fit in these 1024 bytes; iIndex after encoding gives
                // the used length.
                byte[] data = new byte[ 1024 ] ;
                int iCheckCount =0;
                // Wraps the counter before incrementing, so the sequence runs 0,1,…,99,0; for
                // example 99 becomes -1 and then 0, and 42 becomes 43.
                if ( globalVariable.tPackage.lCount_MaxWin == 99 )
                { globalVariable.tPackage.lCount_MaxWin = -1; }
                globalVariable.tPackage.lCount_MaxWin ++ ;
                // iCheckCount always ends equal to the new counter value; when the counter is 0
                // the test is false and iCheckCount stays 0, which is the same value.
                if ( iCheckCount != globalVariable.tPackage.lCount_MaxWin )
                { iCheckCount = globalVariable.tPackage.lCount_MaxWin; }
                Log.d("tony", "lCount_MaxWin:" +iCheckCount);
                try {
                    // Clears the success slot for this sequence number before sending, so any
                    // earlier success recorded at that slot is not counted for the new message;
                    // any exception, such as a short or null array, is ignored and sending goes
                    // on.
                    if( globalVariable.tPackage.is0x08SuccessMaxWin[ iCheckCount ] == true )
                    { globalVariable.tPackage.is0x08SuccessMaxWin[ iCheckCount ] = false; }
                } catch ( Exception d ){  }

                // Encodes the header with message ID 0x08 and the current sequence number starting
                // at offset 0, and returns the offset where the body must begin.
                int iIndex = globalVariable.tPackage.mTceHeader0x0010.ReadByte((byte)0x08,data,0,globalVariable.tPackage.lCount_MaxWin);
                // The body is encoded right after the header, and the returned offset becomes the
                // total message length used for the file write and the send.
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x10,data,iIndex);
                Log.d("tony", "車輛異常移動回報iIndex:" +iIndex);

                // The file record is written before the socket send, so a message is logged even
                // if the send fails or blocks.
                writeToSDFile( "銓鼎車輛異常移動回報發送", data, iIndex);
                // Only the first iIndex bytes of the buffer are passed on, together with the value
                // 5000.
                globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);

                // Raises isCanSend again only after the send call has returned.
                if( globalVariable.isCanSend == false )
                { globalVariable.isCanSend = true; }

                // Each successful send starts a fresh thread, so repeated reports within the pause
                // can run several ErrorMove threads at once.
                mThread_ChangeErrorMove=new Thread(runChangeErrorMove);
                mThread_ChangeErrorMove.start();
            }
        }
    };
    /**
     * Standard variant: guarded by isRegister, counted with lCount, tracked in is0x08SuccessPTX
     * and sent with TCE_Command; otherwise its steps match the MaxWin variant above.
     */
    private Runnable runSendErrorMove=new Runnable(){
        public void run() {

            if(globalVariable.tPackage.isRegister){
                // Set unconditionally here, with the same effect as the guarded write in the
                // MaxWin variant.
                globalVariable.isCanSend=false;

                globalVariable.tPackage.MsgID08.ec0010.EventFlag=1;
                globalVariable.tPackage.MsgID08.ec0010.EventType=2;

                try {
                    // Same route parsing and fallback as the MaxWin variant; both variants write
                    // the same shared MsgID08 fields.
                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID );
                }
                catch (Exception ex){
                    globalVariable.tPackage.MsgID08.RouteID=2088;
                }

                try{
                    if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect=0x02;//返程
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect=0x01;//去程
                }
                catch (Exception ex){
                    globalVariable.tPackage.MsgID08.RouteDirect=0x01;
                }
                try{
                    // Same A–Z to ASCII mapping as above, with 0x30 for anything else or on an
                    // exception.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
                    }
                    else
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                    }

                }catch (Exception ex){
                    globalVariable.tPackage.MsgID08.RouteBranch=0x30;
                }
                try{
                    globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 =Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch(Exception ex){
                    globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 =Long.valueOf(40058);
                }

                globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0010.CarID0x0010 = globalVariable.CarIDRecv;

                byte[] data = new byte[ 1024 ] ;
                int iCheckCount =0;
                // This counter is separate from lCount_MaxWin, so the two variants number their
                // messages independently, each from 0 to 99.
                if ( globalVariable.tPackage.lCount == 99 )
                { globalVariable.tPackage.lCount = -1; }
                globalVariable.tPackage.lCount ++ ;
                if ( iCheckCount != globalVariable.tPackage.lCount )
                { iCheckCount = globalVariable.tPackage.lCount; }
                Log.d("tony", "lCount:" +iCheckCount);
                try {
                    // Resets the slot for this sequence number in the standard success array;
                    // errors are ignored as in the other variant.
                    if( globalVariable.tPackage.is0x08SuccessPTX[ iCheckCount ] == true )
                    { globalVariable.tPackage.is0x08SuccessPTX[ iCheckCount ] = false; }
                } catch ( Exception d ){  }

                // The header takes lCount as its sequence number, so the number sent matches the
                // success slot cleared above.
                int iIndex = globalVariable.tPackage.mTceHeader0x0010.ReadByte((byte)0x08,data,0,globalVariable.tPackage.lCount);
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x10,data,iIndex);
                Log.d("tony", "車輛異常移動回報iIndex:" +iIndex);

                writeToSDFile( "車輛異常移動回報發送", data, iIndex);
                // Sends through TCE_Command rather than the MaxWin socket method.
                globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);

                // Restored after the send returns, just as in the other variant.
                globalVariable.isCanSend=true;

                // Starts the same ErrorMove toggle as the MaxWin variant, replacing the thread
                // reference stored in the shared field.
                mThread_ChangeErrorMove=new Thread(runChangeErrorMove);
                mThread_ChangeErrorMove.start();
            }
        }
    };
    // Clears the error-move flag for one second, then sets it again
    private Runnable runChangeErrorMove=new Runnable(){
        // Runs on its own thread so the pause does not hold up the sending runnable that started
        // it.
        public void run() {

            // Other code that reads ErrorMove sees false for the length of the pause that follows.
            globalVariable.ErrorMove=false;
            globalVariable.Sleep(1000);
            // After the pause the flag ends true whether or not another thread set it meanwhile;
            // the check only skips writing a value that is already true.
            if(globalVariable.ErrorMove==false)
                globalVariable.ErrorMove=true;
        }
    };
}
