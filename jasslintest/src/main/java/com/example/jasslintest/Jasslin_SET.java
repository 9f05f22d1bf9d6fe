package com.example.jasslintest;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

public class Jasslin_SET {

    //data store
    private static byte[] Jasslintotalbyte = new byte[100];
    private int currentCount = 0;
    public String recStrJasslinData = "";
    public Queue qTotalData = new LinkedList();

    public Jasslin_SET() {

    }

    //data decode
    private String BusNo = "";
    private String DriverID = "";
    private String DateTime = "";
    private String GPSLat = "";
    private String GPSLong = "";
    private String Pin ="";
    private float Speed = 0;
    private int RPM = 0;
    private String JasslinData = "";
    private boolean isDataCorrect = true;


    public boolean JasslinDataJudge(byte[] Jasslindata){
        Log.d("tony", "data[0]:"+Jasslindata[0]);
        if(Jasslindata[0]==0x2A) {
            try {
                String ReceiveString = new String(Jasslindata,"BIG5");
                String JDReceiveString = ReceiveString.replaceAll("\\u0000","");
                setJasslinData(JDReceiveString);

                Log.d("tony", "ReceiveStringLength:"+ Jasslindata.length);
                String[] sp = JDReceiveString.split("[,*]");
                if(sp.length==10){
                    setDataTrue();
                    setBusNo(sp[1]);
                    setDriverID(sp[2]);
                    setDateTime(sp[3]);
                    setGPSLong(sp[4]);
                    setGPSLat(sp[5]);
                    setPin(sp[6]);
                    setSpeed(sp[7]);
                    setRPM(sp[8]);
                } else setDataFalse();

            } catch (UnsupportedEncodingException e) {
                return true;
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean getIsDataCorrect(){
        return isDataCorrect;
    }

    private void setDataTrue(){
        isDataCorrect = true;
    }

    private void setDataFalse(){
        isDataCorrect = false;
    }

    public String getJasslinData(){
        return JasslinData;
    }
    private void setJasslinData(String str){
        JasslinData = str;
    }

    public String getBusNo(){
        return BusNo;
    }
    private void setBusNo(String str){
        BusNo = str.trim();
    }

    public String getDriverID(){
        return DriverID;
    }
    private void setDriverID(String str){
        DriverID = str;
    }

    public String getDateTime(){
        return DateTime;
    }
    private void setDateTime(String str){
        DateTime = str;
    }

    public String getGPSLat(){
        return GPSLat;
    }
    private void setGPSLong(String str){
        try {
            GPSLong = str.substring(2,5)+"."+str.substring(5);
        } catch (Exception e) {

        }
    }

    public String getGPSLong(){
        return GPSLong;
    }
    private void setGPSLat(String str){
        try {
            GPSLat = str.substring(1,3)+"."+str.substring(3);
        } catch (Exception e) {

        }
    }

    public String getPin(){
        return Pin;
    }
    private void setPin(String str){
        Pin = str;
    }

    public float getSpeed(){
        return Speed;
    }
    private void setSpeed(String str){
        try {
            int iSpeed = Integer.valueOf(str);
            Speed = (float)iSpeed / 10;
        } catch (Exception e) {

        }
    }

    public int getRPM(){
        return RPM;
    }
    private void setRPM(String str){
        try {
            RPM = Integer.valueOf(str);
        } catch (Exception e) {

        }
    }
    //end of data decode


    //data receive
    public void updateUI(byte[] buffer, int size) {
        currentCount = checkDataBody(buffer,size,currentCount);
    }

    private int checkDataBody(byte[] cbuffer, int csize, int ccount) {

        for(int j=0; j < csize; j++) {
            try {
                if(cbuffer[j] == 0x2A) {
                    Log.d("tony", "data start");
                    Jasslintotalbyte = new byte[100];
                    currentCount = 0;
                    ccount = 0;
                    Jasslintotalbyte[ccount] = cbuffer[j];
                    recStrJasslinData = "";
                }

                if(Jasslintotalbyte[0] == 0x2A) {
                    if( (j+1 < csize) && (cbuffer[j] == 0x0D) && (cbuffer[j+1] == 0x0A)) {
                        Log.d("tony", "data finish");
                        Jasslintotalbyte[ccount] = cbuffer[j];
                        Jasslintotalbyte[ccount+1] = cbuffer[j+1];
                        qTotalData.offer(Jasslintotalbyte);
                        Jasslintotalbyte = new byte[100];
                        ccount = 0;
                        j++;
                    } else if( (cbuffer[j] == 0x0A) && (ccount > 0) && (Jasslintotalbyte[ccount-1] == 0x0D)) {
                        // CR ended the previous chunk and LF starts this one.
                        Jasslintotalbyte[ccount] = cbuffer[j];
                        qTotalData.offer(Jasslintotalbyte);
                        Jasslintotalbyte = new byte[100];
                        ccount = 0;
                    } else {
                        Jasslintotalbyte[ccount] = cbuffer[j];
                        ccount++;
                    }
                }
            } catch (Exception e) {

            }
        }
        return ccount;
    }

}
