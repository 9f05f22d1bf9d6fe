package com.example.jasslintest;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

public class TransT_SET {

	private static byte[] Jasslintotalbyte = new byte[130];

	private int currentCount = 0;

	public String recStrJasslinData = "";

	public Queue qTotalData = new LinkedList();

	private String BusNo = "";
	private String DriverID = "";
	private String DateTime = "";
	private String GPSLat = "";
	private String GPSLong = "";
	private String Pin = "";
	private float Speed = 0;
	private int RPM = 0;
	private String JasslinData = "";

	private boolean isDataCorrect = true;

	private double GPS_Lati = 0;
	private double GPS_Long = 0;

	private Short Lati_Du = 0;
	private Short Long_Du = 0;


	public boolean JasslinDataJudge(byte[] ReceiveByte) {

		String ReceiveString = "";

		Log.d("tony", "data[0]:" + ReceiveByte[0]);
		if (!((ReceiveByte[0] == 36))) {
			return false;
		}
		try {
			ReceiveString = new String(ReceiveByte, "BIG5");
			ReceiveString = ReceiveString.replaceAll("\\u0000", "");
		} catch (UnsupportedEncodingException e) {
			return true;
		}
		setJasslinData(ReceiveString);
		Log.d("tony", "ReceiveStringLength:" + ReceiveByte.length);
		String[] detailData = ReceiveString.split(",");
		if (detailData.length == 12) {
			setDataTrue();
			setBusNo(detailData[1]);
			setDriverID();
			setDateTime(detailData[3]);
			setGPSLong(detailData[5]);
			setGPSLat(detailData[6]);
			setPin(detailData[11]);
			setSpeed(detailData[8]);
			setRPM(detailData[10]);
		}

		else if (detailData.length == 13) {
			setDataTrue();
			setBusNo(detailData[1]);
			setDriverID();
			setDateTime(detailData[3]);
			setGPSLong(detailData[5]);
			setGPSLat(detailData[6]);
			setPin(detailData[12]);
			setSpeed(detailData[9]);
			setRPM(detailData[11]);
		} else {
			setDataFalse();
		}

		return true;

	}

	public int getRPM() {
		return RPM;
	}

	private void setRPM(String data) {
		try {
			int iRPM = Integer.valueOf(data);
			RPM = iRPM;
		} catch (Exception ex) {

		}
	}

	public float getSpeed() {
		return Speed;
	}

	private void setSpeed(String data) {
		try {
			int iSpeed = Integer.valueOf(data);
			Speed = (float) iSpeed / 10;
		} catch (Exception ex) {

		}
	}

	public String getPin() {
		return Pin;
	}

	private void setPin(String data) {
		try {
			Pin = data.substring(0, data.length() - 1);
		} catch (Exception ex) {

		}
	}

	private void setGPSLat(String data) {
		try {
			int i = data.indexOf(".");

			String strFen = data.substring(0, i);
			String strCiFen = data.substring(i + 1);

			i = strFen.length() - 2;
			String strDu = strFen.substring(1, i);
			String strMiao = strFen.substring(i);

			Lati_Du = Short.parseShort(strDu);

			Double dJTFen = Double.valueOf(strMiao + "." + strCiFen);

			GPS_Lati = (double) Lati_Du + (dJTFen / 60);
			GPSLat = String.valueOf(GPS_Lati);
		} catch (Exception ex) {

		}
	}

	public String getGPSLat() {
		return GPSLat;
	}

	private void setGPSLong(String data) {
		try {
			int i = data.indexOf(".");

			String strFen = data.substring(0, i);
			String strCiFen = data.substring(i + 1);

			i = strFen.length() - 2;
			String strDu = strFen.substring(1, i);
			String strMiao = strFen.substring(i);

			Long_Du = Short.parseShort(strDu);

			Double dJTFen = Double.valueOf(strMiao + "." + strCiFen);

			GPS_Long = (double) Long_Du + (dJTFen / 60);

			GPSLong = String.valueOf(GPS_Long);
		} catch (Exception ex) {

		}

	}

	public String getGPSLong() {
		return GPSLong;
	}

	public String getDateTime() {
		return DateTime;
	}

	private void setDateTime(String data) {
		DateTime = data;

	}

	public String getDriverID() {
		return DriverID;
	}

	private void setDriverID() {
		DriverID = "00000";
	}

	public String getBusNo() {
		return BusNo;
	}

	private void setBusNo(String data) {
		BusNo = data.trim();
	}

	public boolean getIsDataCorrect() {
		return isDataCorrect;
	}

	private void setDataTrue() {
		isDataCorrect = true;
	}

	private void setDataFalse() {
		isDataCorrect = false;
	}

	public String getJasslinData() {
		return JasslinData;
	}

	private void setJasslinData(String data) {
		JasslinData = data;
	}

	public void updateUI(byte[] byteJasslin, int readSize) {

		currentCount = checkDataBody(byteJasslin, readSize, currentCount);

	}

	

	private int checkDataBody(byte[] readTmp, int reasSize, int potion) {
		for (int i = 0; i < reasSize; i++) {
			try {

				// "$S" starts a new frame
				if ((i + 1 < reasSize) && (readTmp[i] == 36) && (readTmp[i + 1] == 83)) {
					Log.d("tony", "data start");
					Jasslintotalbyte = new byte[130];
					potion = 0;
					currentCount = 0;
					Jasslintotalbyte[potion] = readTmp[i];

					recStrJasslinData = "";
				}

				if ((Jasslintotalbyte[0] == 36)) {
					// '#' ends the frame
					if ((i + 1 <= reasSize) && (readTmp[i] == 35)) {
						Log.d("tony", "data finish");
						Jasslintotalbyte[potion] = readTmp[i];
						qTotalData.offer(Jasslintotalbyte);
						Jasslintotalbyte = new byte[130];
						potion = 0;
						continue;
					} else {
						Jasslintotalbyte[potion] = readTmp[i];
						potion++;
					}
				}

			} catch (Exception e) {

			}
		}
		return potion;

	}

}
