/*
 * Fronts three decoder objects behind one API and owns the serial connection they read from. The
 * static mode set by DCRModeSwitch picks which decoder each call reaches: 1 goes to jasslin_set, 2
 * to transt_set, 3 to autotrak, and any other value gets fixed fallback results. The constructor
 * builds a receive Handler and a SerialPortControl that posts chunks to it; the handler passes
 * each chunk to the active decoder's updateUI. Callers then poll frames from queue(), pass each to
 * inputJasslinData and read the getters, so DCRModeSwitch must come before openPort and decoding.
 */
package com.example.jasslintest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Queue;

public class Jasslin{

    /**
     * Static, so all Jasslin instances share one serial control; each new instance closes the
     * previous one and replaces it in createRxHandler.
     */
    private static SerialPortControl mSPC = null;
    private static Handler uartDataRecvHandler = null;
    /**
     * Static too, so switching the mode on any instance changes routing for every instance and for
     * the receive handler.
     */
    private static int DCRMode = 0; //0:NO, 1:Jasslin, 2:TransT, 3:autotrak

    /***Jasslin class***/
    Jasslin_SET jasslin_set = new Jasslin_SET();

    /***TransT class***/
    TransT_SET transt_set = new TransT_SET();

    /***autotrak class***/
    autotrak autotrak = new autotrak();


    public Jasslin(Context context) {
        createRxHandler(context);
    }

    /**
     * Port speed follows the mode: 9600 for mode 1, 115200 for mode 2, 19200 for mode 3, all 8
     * data bits, 1 stop bit, no parity. Because && short-circuits, only the current mode's branch
     * tries to open. Returns false when there is no serial control, the mode is outside 1 to 3, or
     * openPort returns null.
     */
    public boolean openPort(String mCOM) {
        byte[] inidata = {
                0x24, 0x41, 0x53, 0x2b,
                0x44, 0x45, 0x42, 0x55,
                0x47, 0x3D, 0x43, 0x0D,
                0x0A,
        };

        Log.d("tony", "open port");
        System.out.println(DCRMode);
        if(mSPC != null) {
            if( (DCRMode==1) && (mSPC.openPort(mCOM, 9600, 8, 1, "None")!= null)) {
                mSPC.read();
                // Only mode 1 sends the inidata bytes, after read() has been called on the opened
                // port.
                write(inidata);
            } else if((DCRMode==2) && (mSPC.openPort(mCOM, 115200, 8, 1, "None")!= null)) {
                mSPC.read();
            } else if((DCRMode==3) && (mSPC.openPort(mCOM, 19200, 8, 1, "None")!=null)) {
                mSPC.read();
            } else
                return false;
            return true;
        }
        else return false;
    }


    public void closePort () {
        if(mSPC != null)
            mSPC.closePort();
    }

    public void DCRModeSwitch(int factory) {
        DCRMode = factory;
    }

    //data decode
    public boolean inputJasslinData(byte[] data){
        // For jasslin_set, true only means the frame began with its start byte; getIsDataCorrect
        // tells whether the fields were all split out.
        if(DCRMode==1) return jasslin_set.JasslinDataJudge(data);
        if(DCRMode==2) return transt_set.JasslinDataJudge(data);
        if(DCRMode==3) return autotrak.datadecode(data);
        return false;
    }

    /**
     * Outside modes 1 to 3 this falls back to jasslin_set's queue.
     */
    public Queue queue(){
        if(DCRMode==1) return jasslin_set.qTotalData;
        if(DCRMode==2) return transt_set.qTotalData;
        if(DCRMode==3) return autotrak.qTotalData;
        return jasslin_set.qTotalData;
    }

    public String getJasslinData(){
        if(DCRMode==1) return jasslin_set.getJasslinData();
        if(DCRMode==2) return transt_set.getJasslinData();
        if(DCRMode==3) return autotrak.getautotrakData();
        return "";
    }

    public boolean getIsDataCorrect(){
        if(DCRMode==1) return jasslin_set.getIsDataCorrect();
        if(DCRMode==2) return transt_set.getIsDataCorrect();
        if(DCRMode==3) return autotrak.getIsDataCorrect();
        return false;
    }

    /**
     * Mode 3 falls through to the fixed string here, unlike the other getters.
     */
    public String getBusNo(){
        if(DCRMode==1) return jasslin_set.getBusNo();
        if(DCRMode==2) return transt_set.getBusNo();
        return "BLM-168";
    }

    public String getDriverID(){
        if(DCRMode==1) return jasslin_set.getDriverID();
        if(DCRMode==2) return transt_set.getDriverID();
        if(DCRMode==3) return autotrak.getDriverID();
        return "00000";
    }

    public String getDateTime(){
        if(DCRMode==1) return jasslin_set.getDateTime();
        if(DCRMode==2) return transt_set.getDateTime();
        if(DCRMode==3) return autotrak.getDateTime();
        return "20180928112842";
    }

    public String getGPSLat(){
        if(DCRMode==1) return jasslin_set.getGPSLat();
        if(DCRMode==2) return transt_set.getGPSLat();
        if(DCRMode==3) return autotrak.getGPSLat();
        return "24.2222869";
    }

    public String getGPSLong(){
        if(DCRMode==1) return jasslin_set.getGPSLong();
        if(DCRMode==2) return transt_set.getGPSLong();
        if(DCRMode==3) return autotrak.getGPSLong();
        return "120.624582";
    }

    public String getPin(){
        if(DCRMode==1) return jasslin_set.getPin();
        if(DCRMode==2) return transt_set.getPin();
        if(DCRMode==3) return autotrak.getPin();
        return "00000000";
    }

    public float getSpeed(){
        if(DCRMode==1) return jasslin_set.getSpeed();
        if(DCRMode==2) return transt_set.getSpeed();
        if(DCRMode==3) return autotrak.getSpeed();
        return 0;
    }

    public int getRPM(){
        if(DCRMode==1) return jasslin_set.getRPM();
        if(DCRMode==2) return transt_set.getRPM();
        if(DCRMode==3) return autotrak.getRPM();
        return 0;
    }

    //end of data decode

    private String jasslinBottomOriginalString = "";
    public String getJasslinButtomOrignalData() {
        return jasslinBottomOriginalString;
    }
    public String clearJasslinButtomOrignalData() {
        jasslinBottomOriginalString = "";
        return jasslinBottomOriginalString;
    }


    private void write(byte[] data) {
        mSPC.write(data);
    }

    private void createRxHandler(Context context) {
        // Handler() with no Looper binds to the thread running the constructor, so updateUI calls
        // happen on that thread in message order.
        uartDataRecvHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x101:
                        byte[] buffer = (byte[]) msg.obj;
                        // arg1 holds the count of valid bytes in obj, which may be shorter than
                        // the buffer, so size is passed on rather than buffer.length.
                        final int size = msg.arg1;

                        if(DCRMode==1) jasslin_set.updateUI(buffer, size);
                        if(DCRMode==2) transt_set.updateUI(buffer, size);
                        if(DCRMode==3) autotrak.updateUI(buffer, size);

                        break;
                    default: break;
                }
                super.handleMessage(msg);
            }
        };

        //Create UARTSerialPortControl
        if(uartDataRecvHandler != null) {
            // Closes the old control's port before a new one is bound to this handler.
            if(mSPC != null)
                mSPC.closePort();
            mSPC = new SerialPortControl(context, uartDataRecvHandler);
        }
    }


    /**
     * mCount must not exceed data.length, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private static int[] byteArrayToIntArray(byte[] data, int mCount) {
        int[] dataArray = new int[mCount];
        for(int x=0; x<mCount; x++) {
            dataArray[x] = unsignedToBytes(data[x]);
        }
        return dataArray;
    }

    /**
     * Masks to the low eight bits so bytes read as 0 to 255; (byte)0xF0, which is -16, becomes
     * 240.
     */
    private static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    /**
     * Prepends one digit per division by 16, least significant first. For 255: 255%16=15 gives F,
     * then 15%16=15 gives FF. Zero and negatives give 00, a single digit is padded so 10 gives 0A,
     * and values above 255 give three or more digits, such as 100 for 256.
     */
    private static String decimaToHex(int nValue) {
        String strDecimalString = "0123456789ABCDEF";
        String strHex = "";
        if(nValue <= 0) {
            strHex = "00";
        } else {
            while(nValue > 0){
                int offset = nValue % 16;
                strHex = strDecimalString.charAt(offset) + strHex;
                nValue /= 16;
            }
            if(strHex.equals("0") || strHex.equals("1") || strHex.equals("2") || strHex.equals("3") || strHex.equals("4") || strHex.equals("5") || strHex.equals("6") || strHex.equals("7")
                    || strHex.equals("8") || strHex.equals("9") || strHex.equals("A") || strHex.equals("B") || strHex.equals("C") || strHex.equals("D") || strHex.equals("E") || strHex.equals("F"))
            {
                strHex = "0"+strHex;
            }
        }
        return strHex;
    }
}
