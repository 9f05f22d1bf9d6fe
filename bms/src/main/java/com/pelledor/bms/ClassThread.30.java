/*
 * Builds and sends a departure report packet for the current station, in two Runnable variants
 * that differ only in the registration flag, stop-number field, sequence counter, success array
 * and socket command they use. Each run checks registration, then fills the shared MsgID08 message
 * and mTceStationHeader objects from voucher data, config and globalVariable. It encodes the
 * header and then the message into one 1024-byte buffer and sends that buffer twice, 500 ms apart.
 * The isCanSend flag is held false during the sends, and three seconds later the run reads the
 * success slot for its sequence number to log the outcome.
 */
package com.pelledor.bms;
import android.util.Log;

/**
 * Holds two private Runnable tasks; all the data they read and write lives in the globalVariable
 * object, not in fields of this class.
 */
public class ClassThread {

    /**
     * Every step of both tasks goes through this shared object: voucher route data, door state,
     * config, the tPackage message objects, counters, success arrays and the socket. It must be
     * set before either task runs.
     */
    private GlobalVariable globalVariable; //定義全域變數

    //MAXWIN_版本
    private Runnable runSendStationOut_MaxWin = new Runnable()
    {
        // MaxWin variant: it does nothing unless isRegister_MaxWin is true. Otherwise it runs
        // synchronously through fill, encode, two sends, a 3000 ms sleep and a result check, so it
        // blocks its thread for at least about 3.5 s plus whatever the two socket calls take.
        @Override
        public void run()
        {
            //先判斷是否有註冊
            if (globalVariable.tPackage.isRegister_MaxWin)
            {
                // Cleared before any field is filled and restored only after both sends, so
                // senders that check isCanSend hold off while this packet is built and
                // transmitted.
                globalVariable.isCanSend = false; //發送期間暫停其他送出

                try
                {
                    // StationID comes from the stop ID string of the voucher entry at
                    // iStationIndex, parsed as an int; for example "15" gives 15.
                    globalVariable.tPackage.MsgID08.ec0001.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopID); //站序
                }catch (Exception e)
                {
                    // Any failure in the lookup or parse (non-numeric text, null, an index outside
                    // cbs) falls back to the raw iStationIndex, so index 3 with text "A3" sends 3.
                    globalVariable.tPackage.MsgID08.ec0001.StationID = globalVariable.iStationIndex; //站序
                }

                // Set on every run because MsgID08 is one shared object that may still hold values
                // from an earlier packet of either variant.
                globalVariable.tPackage.MsgID08.ec0001.EventContentType = 0; //事件種類
                try
                {
                    // Route ID is always read from the first voucher entry cbs[0], not from the
                    // current station's entry.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf( globalVariable.clsVaoucher.cbs[0].strRouteID); //路線ID
                }catch (Exception e)
                {
                    // Fixed fallback used whenever cbs[0].strRouteID cannot be looked up or
                    // parsed.
                    globalVariable.tPackage.MsgID08.RouteID = 2088; //路線ID
                }

                //前後門是否有打開
                if (globalVariable.isFrontDoorOpen || globalVariable.isBackDoorOpen)
                {
                    // DoorOpen is only ever set to 1 here; when both doors are closed the field
                    // keeps whatever value it already had.
                    globalVariable.tPackage.DoorOpen = 1;
                }

                //去返程方向
                if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                {
                    // Exactly "R" in the 往返 field of cbs[0] gives direction 2; any other text,
                    // such as lowercase "r", gives 1.
                    globalVariable.tPackage.MsgID08.RouteDirect = 2;
                }else{
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }

                //RouteBranch 路線編號,支線0x41~0x5A 填入ASCII A~Z, 一般路線0x30
                if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                {
                    // Each branch stores the ASCII code of the branch letter, so "A" gives 65
                    // (0x41) and "Z" gives 90 (0x5A). The match is exact and case-sensitive, so
                    // "a" or "AB" fall through to the default.
                    globalVariable.tPackage.MsgID08.RouteBranch= 65;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 66;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 67;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 68;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 69;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 70;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 71;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 72;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 73;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 74;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 75;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 76;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 77;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 78;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 79;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 80;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 81;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 82;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 83;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 84;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 85;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 86;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 87;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 88;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 89;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 90;
                }else{
                    // Default for every value that is not a single uppercase letter A to Z: 48,
                    // the ASCII code of '0', which the comment above marks as an ordinary route.
                    globalVariable.tPackage.MsgID08.RouteBranch= 48;
                }

                //Header
                try
                {
                    // Driver ID is parsed as a long from the SD config string; on any failure the
                    // fixed value in the catch block is used instead.
                    globalVariable.tPackage.mTceStationHeader.DriverIDStation = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID); //駕駛ID
                }
                catch (Exception e)
                {
                    globalVariable.tPackage.mTceStationHeader.DriverIDStation = 40058l; //駕駛ID
                }
                // Customer and car IDs are copied from globalVariable as they stand, with no
                // check, before the header is encoded below.
                globalVariable.tPackage.mTceStationHeader.CustomerIDStation = globalVariable.CustomerIDRecv; //客戶ID
                globalVariable.tPackage.mTceStationHeader.CarIDStation = globalVariable.CarIDRecv; //車機ID

                // A fresh buffer is made on each run. The encoders write into it from offset 0,
                // and the final offset becomes the packet length, so the encoded packet must fit
                // in 1024 bytes.
                byte[] bufferRecv4 = new byte[1024];  //封包緩衝區

                /**
                 * 封包流水號，0~99 循環
                 */
                if(globalVariable.tPackage.lCount_MaxWin ==99)
                {
                    // Wrap-around: when the counter is 99 it is set to -1 so that the increment
                    // below yields 0, giving the sequence 0, 1, ..., 99, 0.
                    globalVariable.tPackage.lCount_MaxWin = -1;
                }
                // The incremented value is this packet's sequence number; it is passed to the
                // header encoder and used to index the success array.
                globalVariable.tPackage.lCount_MaxWin++;

                //初始索引
                int iCheckCount = 0;
                // Whether or not the branch is taken, iCheckCount ends equal to lCount_MaxWin: 0
                // stays 0, and 42 becomes 42.
                if(iCheckCount == globalVariable.tPackage.lCount_MaxWin)
                {

                }else{
                    iCheckCount = globalVariable.tPackage.lCount_MaxWin;
                }
                Log.d("bms_dev", "lCount_MaxWin:" + iCheckCount);

                //先把物件設定回復為false，才不會讀取到舊的值
                try {
                    // Clearing this sequence number's slot before sending means a true value read
                    // after the wait was set after this clear, not left over from the packet that
                    // used the same number 100 sequences earlier. Any exception here, such as an
                    // array shorter than the index, is ignored and sending continues.
                    if (globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount]) {
                        globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount] = false;
                    }
                }catch (Exception e)
                {

                }

                /**
                 * 加入流水號
                 */
                int iIndex = globalVariable.tPackage.mTceStationHeader.ReadByte((byte) 8, bufferRecv4, 0, globalVariable.tPackage.lCount_MaxWin);
                // The header encoder takes byte 8, the buffer, start offset 0 and the sequence
                // number, and returns an offset. The message encoder continues from that offset
                // with argument 1 and returns the end offset, which is used as the packet length.
                // The header must be written first so the message lands after it.
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(1, bufferRecv4, iIndex);

                Log.d("bms_dev", "出站iIndex:" + iIndex);

                //紀錄檔
                writeToSDFile("銓鼎出站回報發送", bufferRecv4, iIndex);

                // First transmission through the MaxWin socket command, passing the buffer, its
                // length iIndex and 5000 as the third argument.
                globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4, iIndex, 5000);
                // After this pause the same buffer is logged and sent again unchanged, so both
                // transmissions carry the same sequence number.
                globalVariable.Sleep(500); //休眠500毫秒
                //再發一次
                writeToSDFile("銓鼎出站回報發送", bufferRecv4, iIndex);
                globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4, iIndex, 5000);


                // isCanSend returns to true here, before the three-second wait, so other senders
                // may resume while this task is still waiting. After the wait the task only logs
                // the success slot's value and never resends on failure.
                if (!globalVariable.isCanSend)
                {
                    globalVariable.isCanSend = true; //恢復可送出
                }


                //等待3秒
                globalVariable.Sleep(3000);

                /**
                 * 檢查此流水號封包是否回報成功
                 */
                if(globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount]) {
                    //成功
                    Log.d("bms_dev", "銓鼎出站回報發送成功");
                } else {
                    //失敗
                    Log.d("bms_dev", "銓鼎出站回報發送失敗");
                }

            }
        }
    };


    //PTX_版本
    private Runnable runSendStationOut = new Runnable()
    {
        // PTX variant: same flow as the MaxWin task, but gated on isRegister and using lCount,
        // is0x08SuccessPTX and TCE_Command. Both tasks write the same MsgID08 and
        // mTceStationHeader objects and the shared isCanSend flag.
        @Override
        public void run()
        {
            //先判斷是否有註冊
            if (globalVariable.tPackage.isRegister)
            {
                // As in the MaxWin task, sending is paused here and resumed only after the second
                // send.
                globalVariable.isCanSend = false; //發送期間暫停其他送出

                try
                {
                    // Station number is parsed from the str站序 field of cbs[iStationIndex] rather
                    // than from strStopID; for example "7" gives 7.
                    globalVariable.tPackage.MsgID08.ec0001.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序); //站序
                }catch (Exception e)
                {
                    // Same fallback as the MaxWin task: any lookup or parse failure sends
                    // iStationIndex itself.
                    globalVariable.tPackage.MsgID08.ec0001.StationID = globalVariable.iStationIndex; //站序
                }

                globalVariable.tPackage.MsgID08.ec0001.EventContentType = 0; //事件種類
                try
                {
                    // Route ID again comes from cbs[0], with the same fixed fallback on failure.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf( globalVariable.clsVaoucher.cbs[0].strRouteID); //路線ID
                }catch (Exception e)
                {
                    globalVariable.tPackage.MsgID08.RouteID = 2088; //路線ID
                }

                //前後門是否有打開
                if (globalVariable.isFrontDoorOpen || globalVariable.isBackDoorOpen)
                {
                    // As above, DoorOpen is only set to 1 in this method and is never cleared
                    // here.
                    globalVariable.tPackage.DoorOpen = 1;
                }

                //去返程方向
                if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                {
                    // "R" gives direction 2 and any other text gives 1, case-sensitive.
                    globalVariable.tPackage.MsgID08.RouteDirect = 2;
                }else{
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }

                //RouteBranch 路線編號,支線0x41~0x5A 填入ASCII A~Z, 一般路線0x30
                if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                {
                    // Same letter-to-ASCII mapping as the MaxWin task, so "C" gives 67.
                    globalVariable.tPackage.MsgID08.RouteBranch= 65;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 66;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 67;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 68;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 69;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 70;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 71;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 72;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 73;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 74;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 75;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 76;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 77;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 78;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 79;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 80;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 81;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 82;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 83;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 84;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 85;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 86;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 87;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 88;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 89;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 90;
                }else{
                    // A non-letter or multi-character branch value gives 48.
                    globalVariable.tPackage.MsgID08.RouteBranch= 48;
                }

                //Header
                try
                {
                    // Same driver ID parse, with the fixed fallback on failure.
                    globalVariable.tPackage.mTceStationHeader.DriverIDStation = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID); //駕駛ID
                }
                catch (Exception e)
                {
                    globalVariable.tPackage.mTceStationHeader.DriverIDStation = 40058l; //駕駛ID
                }
                // Header IDs are copied from globalVariable before encoding.
                globalVariable.tPackage.mTceStationHeader.CustomerIDStation = globalVariable.CustomerIDRecv; //客戶ID
                globalVariable.tPackage.mTceStationHeader.CarIDStation = globalVariable.CarIDRecv; //車機ID

                byte[] bufferRecv4 = new byte[1024];  //封包緩衝區

                /**
                 * 封包流水號，0~99 循環
                 */
                if(globalVariable.tPackage.lCount ==99)
                {
                    // lCount is a separate counter from lCount_MaxWin, so the two variants number
                    // their packets independently, each cycling from 0 to 99.
                    globalVariable.tPackage.lCount = -1;
                }
                globalVariable.tPackage.lCount++;

                //初始索引
                int iCheckCount = 0;
                if(iCheckCount == globalVariable.tPackage.lCount)
                {

                }else{
                    // As in the MaxWin task, iCheckCount always ends equal to lCount.
                    iCheckCount = globalVariable.tPackage.lCount;
                }
                Log.d("bms_dev", "lCount:" + iCheckCount);

                //先把物件設定回復為false，才不會讀取到舊的值
                try {
                    // Clears the PTX success slot for this sequence number, ignoring any
                    // exception, so the later read reflects only what was set after this point.
                    if (globalVariable.tPackage.is0x08SuccessPTX[iCheckCount]) {
                        globalVariable.tPackage.is0x08SuccessPTX[iCheckCount] = false;
                    }
                }catch (Exception e)
                {

                }

                /**
                 * 加入流水號
                 */
                int iIndex = globalVariable.tPackage.mTceStationHeader.ReadByte((byte) 8, bufferRecv4, 0, globalVariable.tPackage.lCount);
                // The header is written first at offset 0 with byte 8 and lCount, then the message
                // from the returned offset; the final offset is the length sent.
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(1, bufferRecv4, iIndex);

                Log.d("bms_dev", "出站iIndex:" + iIndex);

                //紀錄檔
                writeToSDFile("出站回報發送", bufferRecv4, iIndex);

                // First send through TCE_Command, with the same argument pattern as the MaxWin
                // path.
                globalVariable.clsSocket.TCE_Command(bufferRecv4, iIndex, 5000);
                // Pause, then log and send the identical buffer a second time.
                globalVariable.Sleep(500); //休眠500毫秒
                //再發一次
                writeToSDFile("出站回報發送", bufferRecv4, iIndex);
                globalVariable.clsSocket.TCE_Command(bufferRecv4, iIndex, 5000);


                // Sending resumes before the 3000 ms wait; the outcome is only logged from
                // is0x08SuccessPTX, with no retry.
                if (!globalVariable.isCanSend)
                {
                    globalVariable.isCanSend = true; //恢復可送出
                }


                //等待3秒
                globalVariable.Sleep(3000);

                /**
                 * 檢查此流水號封包是否回報成功
                 */
                if(globalVariable.tPackage.is0x08SuccessPTX[iCheckCount]) {
                    //成功
                    Log.d("bms_dev", "出站回報發送成功");
                } else {
                    //失敗
                    Log.d("bms_dev", "出站回報發送失敗");
                }
            }
        }
    };

}
