/*
 * Queues AT text commands for a J1939 link, reassembles the text replies and classifies them.
 * initnalOBD and inputData push command strings onto queue. conbineByteArrays gathers incoming
 * bytes until '>' ends a reply. processPGNData then finds which PGN marker the reply holds, lets
 * the matching PNG object parse it and returns a tag such as "65262_SUCCESS". Decoded values live
 * in static PNG objects shared by all instances, and the getters read them from there.
 */
package com.pelledor.OBD2Data;

import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class j1939 
{
	/* Member */
	private static PNG_61444_Data png_61444_data;
	private static PNG_65213_Data png_65213_data;
	private static PNG_65248_Data png_65248_data;
	private static PNG_65262_Data png_65262_data;
	private static PNG_65265_Data png_65265_data;
	private static PNG_65266_Data png_65266_data;
	private static PNG_65269_Data png_65269_data;
	private static PNG_65272_Data png_65272_data;

	/**
	 * Index-aligned with OBD2Member.OBD_Assembly_Item: inputData queues entry i when the requested
	 * name equals item i.
	 */
	private String[] OBD_Command = { "AT MP F004 1", "AT MP FEBD 1",
			"AT MP FEE0 1", "AT MP FEEE 1", "AT MP FEF1 1", "AT MP FEF2 1",
			"AT MP FEF5 1", "AT MP FEF8 1" };

	public String[] AT_Command = { "AT Z", "AT D", "AT L0", "AT E0", "AT SP A",
			"AT JE", "AT H1" };

	/**
	 * FIFO of command strings waiting to go out; this class only adds to it.
	 */
	public Queue queue = new LinkedList();
	/**
	 * While true, conbineByteArrays ignores incoming chunks.
	 */
	public boolean WriteDataFlag = false;

	/* Frame */
	public byte[] totaldata = new byte[100];
	public boolean dataflag = false;

	public j1939() {
		png_61444_data = new PNG_61444_Data();
		png_65213_data = new PNG_65213_Data();
		png_65248_data = new PNG_65248_Data();
		png_65262_data = new PNG_65262_Data();
		png_65265_data = new PNG_65265_Data();
		png_65269_data = new PNG_65269_Data();
		png_65272_data = new PNG_65272_Data();
		png_65266_data = new PNG_65266_Data();
	}

	/**
	 * 1.判斷PNG ，並透過PNG 類別來解析PGN資料 2.判斷是否資料校驗碼正確 3.判斷OBD是否支援此PGN
	 */
	public String processPGNData(String data, String txdata) {
		// Markers are tested in OBD_PGN_Item index order, and the first one found picks the
		// parser. A reply with no marker is classed by its text: "?" or "STOPPED" gives the
		// requested PGN's name plus a suffix, "OK" gives COMMAND_SUCCESS and anything else gives
		// NULL.
		String processPGNData_Result = "";
		Log.d("return", data);
		if (data.indexOf(OBD2Member.OBD_PGN_Item[0]) != -1) {
			processPGNData_Result += "61444_";
			processPGNData_Result += judgeStatus(png_61444_data
					._set61444Data(data));
			Log.d("Output", "61444  OK " + processPGNData_Result);
		} else if (data.indexOf(OBD2Member.OBD_PGN_Item[1]) != -1) {
			processPGNData_Result += "65213_";
			processPGNData_Result += judgeStatus(png_65213_data
					._set65213Data(data));
			Log.d("Output", "65213  OK  " + processPGNData_Result);
		} else if (data.indexOf(OBD2Member.OBD_PGN_Item[2]) != -1) {
			processPGNData_Result += "65248_";
			processPGNData_Result += judgeStatus(png_65248_data
					._set65248Data(data));
			Log.d("Output", "65248  OK  " + processPGNData_Result);
		}

		else if (data.indexOf(OBD2Member.OBD_PGN_Item[3]) != -1) {
			processPGNData_Result += "65262_";
			processPGNData_Result += judgeStatus(png_65262_data
					._set65262Data(data));
			Log.d("Output", "65262  OK  " + processPGNData_Result);
		} else if (data.indexOf(OBD2Member.OBD_PGN_Item[4]) != -1) {
			processPGNData_Result += "65265_";
			processPGNData_Result += judgeStatus(png_65265_data
					._set65265Data(data));
			Log.d("Output", "65265  OK  " + processPGNData_Result);

		} else if (data.indexOf(OBD2Member.OBD_PGN_Item[5]) != -1) {
			processPGNData_Result += "65266_";
			processPGNData_Result += judgeStatus(png_65266_data
					._set65266Data(data));
			Log.d("Output", "65266  OK  " + processPGNData_Result);
		} else if (data.indexOf(OBD2Member.OBD_PGN_Item[6]) != -1) {
			processPGNData_Result += "65269_";
			processPGNData_Result += judgeStatus(png_65269_data
					._set65269Data(data));
			Log.d("Output", "65269  OK  " + processPGNData_Result);
		} else if ((data.indexOf(OBD2Member.OBD_PGN_Item[7]) != -1)) {
			processPGNData_Result += "65272_";
			processPGNData_Result += judgeStatus(png_65272_data
					._set65272Data(data));
			Log.d("Output", "65272  OK  " + processPGNData_Result);
		} else {
			if (data.contains("?"))
				processPGNData_Result = returnPGNName(txdata) + "_NO_SUPPORT";
			else if (data.contains("STOPPED"))
				processPGNData_Result = returnPGNName(txdata) + "_STOPPED";
			else if (data.contains("OK"))
				processPGNData_Result = "COMMAND_SUCCESS";
			else
				processPGNData_Result = "NULL";
		}
		return processPGNData_Result;
	}

	/**
	 * 判判資料是否合法
	 */
	private String judgeStatus(OBD2Member.STATUS status) {
		// Any status other than SUCCESS or INVALID_DATA, null included, yields NO_SUPPORT.
		String judgeStatusResult = "";
		if (status == OBD2Member.STATUS.SUCCESS)
			judgeStatusResult = "SUCCESS";
		else if (status == OBD2Member.STATUS.INVALID_DATA)
			judgeStatusResult = "NO_INVALID_DATA";
		else
			judgeStatusResult = "NO_SUPPORT";
		return judgeStatusResult;
	}

	/**
	 * 取得PNG name
	 */
	private String returnPGNName(String data) {
		// With no marker found in txdata the name stays empty, so the caller returns just
		// "_NO_SUPPORT" or "_STOPPED".
		String PGNName = "";
		for (int i = 0; i < OBD2Member.OBD_PGN_Item.length; i++) {
			if (data.contains(OBD2Member.OBD_PGN_Item[i])) {
				PGNName = OBD2Member.OBD_Assembly_Item[i];
				break;
			}
		}
		return PGNName;
	}

	/**
	 * 取得引擎轉速
	 */
	public float getEngineSpeed() {
		// Each getter returns the value left by the last parse in the shared objects.
		return png_61444_data._getEngineSpeed();
	}

	/**
	 * 取得散熱器風扇轉速
	 */
	public float getFanSpeed() {
		return png_65213_data._getFanSpeed();
	}

	/**
	 * 取得行程距離
	 */
	public float getTripDistance() {
		return png_65248_data._getTripDistance();
	}

	/**
	 * 取得總里程數
	 */
	public float getTotalDistance() {
		return png_65248_data._getTotalDistance();
	}

	/**
	 * 取得引擎冷卻水溫
	 */
	public float getEngineCoolantTemperature() {
		return png_65262_data._getEngineCoolantTemperature();
	}

	/**
	 * 取得引擎油溫
	 */
	public float getEngineOilTemperature() {
		return png_65262_data._getEngineOilTemperature();
	}

	/**
	 * 取得手煞車狀態
	 */
	public String getParkingBrakeSwitch() {
		return png_65265_data._getParkingBrakeSwitch();
	}

	/**
	 * 取得車子車速
	 */
	public float getVehicleSpeed() {
		return png_65265_data._getVehicleSpeed();
	}

	/**
	 * 取得腳煞車狀態
	 */
	public String getBrakeSwitch() {
		return png_65265_data._getBrakeSwitch();
	}

	/**
	 * 取得離合狀態
	 */
	public String getClutchSwitch() {
		return png_65265_data._getClutchSwitch();
	}
	
	/**
	 * 取得Fuel Rate
	 */
	public float getEngineFuelRate() {
		return png_65266_data._getEngineFuelRate();
	}

	/**
	 * 取得環境空氣溫度
	 */
	public float getAmbientAirTemperature() {
		return png_65269_data._getAmbientAirTemperature();
	}
	
	/**
	 * 取得變速箱油溫
	 */
	public float getTransmissionOilTemperature() {
		return png_65272_data._getTransmissionOilTemperature();
	}

	/**
	 * 先送出 start up 的AT指令
	 */
	public void initnalOBD() {
		// Commands are queued in array order, so they come off the queue before any PGN request
		// queued after this call.
		for (int i = 0; i < AT_Command.length; i++) {
			sendData(AT_Command[i]); // Push Queue
		}
	}

	/**
	 * 利用txdata, 作為PNG 傳送指令的依據
	 */
	public boolean inputData(String txdata) {
		// An exact, case-sensitive name match is needed; an unknown name queues nothing and
		// returns false.
		boolean inputDataResult = false;
		for (int i = 0; i < OBD2Member.OBD_Assembly_Item.length; i++) {
			if (txdata.equals(OBD2Member.OBD_Assembly_Item[i])) {
				sendData(OBD_Command[i]); // Push Queue
				inputDataResult = true;
				break;
			}
		}
		return inputDataResult;
	}

	/**
	 * 將指令放入佇列
	 */
	public void sendData(String data) {
		queue.offer(data);
	}

	/**
	 * 資料重組，遇到 '>' 表示資料結束
	 */
	public int conbineByteArrays(byte[] readbuf, int size, int postion) {
		// The position is returned unchanged, so chunks arriving while the flag is set are lost.
		if (WriteDataFlag)
		{
			return postion;
		}

		// Bytes are stored up to and including the first '>' (0x3E), which sets dataflag, and the
		// rest of the chunk is dropped. If the shared count plus size reaches 100, as with 95 +
		// 10, the buffer is cleared and this chunk is discarded.
		if (OBD2Data.totalcount + size < 100) { // Conbine data;
			for (int i = 0; i < size; i++) {
				if (readbuf[i] == 0x3E) {
					totaldata[postion] = readbuf[i];
					postion++;
					dataflag = true;
					break;
				} else {
					totaldata[postion] = readbuf[i];
					postion++;
				}
			}
		} else { // Clear data and count
			Arrays.fill(totaldata, (byte) 0x00);
			postion = 0;
		}
		return postion;
	}
}
