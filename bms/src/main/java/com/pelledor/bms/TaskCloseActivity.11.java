package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/*
 * Close-shift screen: wires up the buttons and holds the helpers that send
 * status messages and the no-network shift report line.
 */
public class TaskCloseActivity extends Activity {
    private GlobalVariable globalVariable;
    /**
     * Never changed in this file, so every reset sets ClosePoweroffCount to 0.
     */
    private int iZero = 0;

    /**
     * In this file it is only ever set back to zero, by every confirm and cancel button.
     */
    private int ClosePoweroffCount = 0;

    private void SetBtn() {

        ((ImageView) findViewById(R.id.imgMenu6_3)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.txtMsg)).setVisibility(View.VISIBLE);

                ((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.VISIBLE);

                ((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.VISIBLE);

                ((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(false);

                ((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(false);

                ((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(false);

                ((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(false);

                // Menu images stay disabled and DVR switching is blocked while the dialog is up;
                // only the No buttons turn them back on, so a confirmed close leaves them off.
                globalVariable.isCanChangeToDVR = false;
            }
        });

        ((Button) findViewById(R.id.btnMsgYes)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.INVISIBLE);

                ((TextView) findViewById(R.id.txtMsg)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.INVISIBLE);

                // Queued before the close thread starts, so the progress message is posted ahead
                // of any message the close work sends.
                SendMsg("ShowMsg", "正在   結班中...");

                // Resets the count to zero on every confirm or cancel; the guard only skips a
                // write that would change nothing.
                if (ClosePoweroffCount!=0){
                    ClosePoweroffCount = iZero;
                }

                // strBusVPK must be non-null here. "0" picks the no-network close and any other
                // value the networked one, both run off the UI thread.
                if (globalVariable.strBusVPK.equals("0")) {
                    Thread mThread = new Thread(runVoucherCloseNoNet);
                    mThread.start();
                }
                else {
                    Thread mThread = new Thread(runVoucherClose);
                    mThread.start();
                }
            }
        });


        ((Button) findViewById(R.id.btnMsgNo)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.INVISIBLE);

                ((TextView) findViewById(R.id.txtMsg)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.INVISIBLE);

                ((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(true);
                if (ClosePoweroffCount!=0){
                    ClosePoweroffCount = iZero;
                }

                globalVariable.isCanChangeToDVR = true;

            }
        });

        ((Button) findViewById(R.id.TCbtnMsgYes)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.TCimgMsg)).setVisibility(View.INVISIBLE);

                ((TextView) findViewById(R.id.TCtxtMsg)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.TCbtnMsgYes)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.TCbtnMsgNo)).setVisibility(View.INVISIBLE);

                // Hides the power-off dialog and starts the power-off at once, with no further
                // prompt.
                globalVariable.clsThread.StartPowerOffNow();
            }
        });


        ((Button) findViewById(R.id.TCbtnMsgNo)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.TCimgMsg)).setVisibility(View.INVISIBLE);

                ((TextView) findViewById(R.id.TCtxtMsg)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.TCbtnMsgYes)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.TCbtnMsgNo)).setVisibility(View.INVISIBLE);

                ((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(true);

                if (ClosePoweroffCount!=0){
                    ClosePoweroffCount = iZero;
                }
            }
        });


        ((ImageView) findViewById(R.id.imgMenu6_5)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaving for the open-shift screen is refused while isPoweroffClose is set; the
                // failure is reported through the handler instead.
                if (!globalVariable.isPoweroffClose) {
                    Intent intent = new Intent();
                    intent.setClass(TaskCloseActivity.this, TaskOpenActivity.class);
                    // finish() does not end this method, so startActivity still runs and the open
                    // screen replaces this one.
                    finish();
                    startActivity(intent);
                } else {
                    SendMsg("poweroffCloseFail","ok");

                }
            }
        });

        ((ImageView) findViewById(R.id.imgMenu6_1)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        ((Button) findViewById(R.id.btnMsgYes2)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.imgMsg2)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.txtMsg2)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.txtMsg3)).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.btnMsgYes2)).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.btnMsgNo2)).setVisibility(View.INVISIBLE);

                SendMsg("ShowMsg", "正在   結班中...");

                if (ClosePoweroffCount!=0){
                    ClosePoweroffCount = iZero;
                }

                // Same network split as the first dialog, but this dialog starts the
                // runVoucherClose*1 variants.
                if (globalVariable.strBusVPK.equals("0")) {
                    Thread mThread = new Thread(runVoucherCloseNoNet1);
                    mThread.start();
                }
                else {
                    Thread mThread = new Thread(runVoucherClose1);
                    mThread.start();
                }
            }
        });

        ((Button) findViewById(R.id.btnMsgNo2)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.imgMsg2)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.txtMsg2)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.txtMsg3)).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.btnMsgYes2)).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.btnMsgNo2)).setVisibility(View.INVISIBLE);

                ((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(true);
                if (ClosePoweroffCount!=0){
                    ClosePoweroffCount = iZero;
                }


                globalVariable.isCanChangeToDVR = true;
            }
        });


            ((ImageView) findViewById(R.id.imgMenu6_4)).setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ImageView) findViewById(R.id.imgMsg2)).setVisibility(View.VISIBLE);

                    ((TextView) findViewById(R.id.txtMsg2)).setVisibility(View.VISIBLE);
                    // The hint text is set through the handler, so it arrives after this click
                    // handler returns rather than before txtMsg3 is shown.
                    SendMsg("SetCloseHint","Success");
                    ((TextView) findViewById(R.id.txtMsg3)).setVisibility(View.VISIBLE);

                    ((Button) findViewById(R.id.btnMsgYes2)).setVisibility(View.VISIBLE);

                    ((Button) findViewById(R.id.btnMsgNo2)).setVisibility(View.VISIBLE);

                    ((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(false);

                    ((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(false);

                    ((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(false);

                    ((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(false);

                    globalVariable.isCanChangeToDVR = false;
                }
            });
    }

    // Sends the shift-close report (bus number, time, result, status) to the LINE group.
    private void SendNoNetLine(String Result,int Code)
    {
        String strMsg;
        String strDate;

        // A new formatter per call, because SimpleDateFormat keeps mutable state and must not be
        // shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is pinned to UTC+8 whatever the device zone is: an instant of 00:30 UTC
        // prints as 08:30.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date dt = new Date();
        strDate = sdf.format(dt.getTime());

        // Five numbered fields joined by <br>; Code is written as a decimal number, e.g. 0 gives
        // "5.狀態 [0]".
        strMsg = String.format("1.車號 [%s]<br>2.時間 [%s]<br>3.執行功能 [%s]<br>4.結果 [%s]<br>5.狀態 [%s]<br>", globalVariable.clsConfig.cfgEMMC.strBusNo, strDate, "結班", Result, String.valueOf(Code));

        globalVariable.SendLine("測試指定line群組功能", "YOUR_LINE_NOTIFY_TOKEN", strMsg);
    }

    /**
     * Never touches views itself; it packs Msg, Value and TxtColor into a Bundle for
     * handleMessageSub.
     */
    private void SendMsg(String Msg, String Value)
    {
        Bundle countBundle = new Bundle();
        countBundle.putString("Msg", Msg);
        countBundle.putString("Value", Value);
        // The two-argument form always sends text colour 0.
        countBundle.putInt("TxtColor", 0);

        Message msg = new Message();
        msg.setData(countBundle);
        handleMessageSub.sendMessage(msg);
    }

    private void SendMsg(String Msg, String Value, int iTxtColor)
    {
        Bundle countBundle = new Bundle();
        countBundle.putString("Msg", Msg);
        countBundle.putString("Value", Value);
        countBundle.putInt("TxtColor", iTxtColor);

        Message msg = new Message();
        msg.setData(countBundle);
        handleMessageSub.sendMessage(msg);
    }

}
