package com.pelledor.bms;

import java.util.ArrayList;
import java.util.List;

public class ClassTempSave {
    /*------------------------------發送關閉相關全局變量-------------------------------------*/
    public List<ClassSendTPMS> listOfSendTPMS = new ArrayList<>();


    /**
     * 比較TPMS數據列表，如果超出400個，清空列表
     */
    public void CheckTPMSSize() {
        try {
            // Size must exceed 400, so 401 entries trigger it; the whole list is dropped, not
            // trimmed.
            if (listOfSendTPMS.size() > 400) {
                listOfSendTPMS.clear();
            }
        } catch (Exception e) {

        }
    }


    private GlobalVariable globalVariable;
    private Thread mThread_SendClose, mThread_TimerCloseData, mThread_TimerCloseUnusualData;

    /*-----------------------------------關閉發送--------------------------------------------*/
    /**
     * 啟動關閉發送
     */
    public void StartSendClose() {
        // No send thread starts unless this flag is set.
        if (globalVariable.isCanSendCloseData) {
            mThread_SendClose = new Thread(runSendClose);
            mThread_SendClose.start();
        }
    }

    /*-----------------------------------關閉鎖車--------------------------------------------*/
    public void StartClose() {
        // Each call starts two new threads, replacing the stored references without stopping
        // earlier ones.
        mThread_TimerCloseData = new Thread(runTimerCloseDataTest);
        mThread_TimerCloseData.start();

        mThread_TimerCloseUnusualData = new Thread(runTimerCloseUnusualDataTest);
        mThread_TimerCloseUnusualData.start();
    }
}
