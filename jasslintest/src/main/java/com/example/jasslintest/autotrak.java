/*
 * Reassembles frames from serial chunks and decodes a fixed binary record into readable fields.
 * dataReceive, also reached through updateUI, collects bytes from a "$*" header to a CR LF and
 * offers each finished frame as a byte[] to qTotalData. datadecode takes one such frame, collapses
 * doubled '$' bytes into the shared data array through ckeckdata, then fills each field from fixed
 * offsets and sets isDataCorrect. Getters return the last decoded values; fields not reached by a
 * failed decode keep earlier values.
 */
package com.example.jasslintest;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class autotrak {
	private String DriverID = "";
	private String DateTime = "";
	private String GPSLat = "";
	private String GPSLong = "";
	private String Pin = "";
	private String autotrakData = "";
	private float Speed = 0;
	private int RPM = 0;
	private float milage = 0;
	public byte[] data = new byte[38];
	private boolean isDataCorrect = true;

	public Queue qTotalData = new LinkedList();
	/**
	 * Holds a partial frame between calls, so a frame split across reads continues in the next
	 * call.
	 */
	private ArrayList<Byte> list = new ArrayList<Byte>();

	public void updateUI(byte[] byteauto, int readSize) {
		dataReceive(byteauto, readSize);
	}

	public void dataReceive(byte[] readTmp, int readSize) {
		Log.d("kevin", "auto receive");
		try {
			int i = 0;
			while (i < readSize) {
				// Bytes 36, 42 ("$*") reset the buffer; this i++ plus the one at the loop end skip
				// both.
				if (i + 1 < readSize && readTmp[i] == 36 && readTmp[i + 1] == 42) {
					list.clear();
					list.add(readTmp[i]);
					list.add(readTmp[i + 1]);
					i++;
				} else if (list.size() > 1 && list.get(0) == 36 && list.get(1) == 42) {
					// Covers a CR that ended the previous chunk followed by an LF that opens this
					// one.
					if (readTmp[i] == 10 && list.get(list.size() - 1) == 13) {
						list.add(readTmp[i]);
						qTotalData.offer(get(list));
						list.clear();
						Log.d("kevin", "auto done");
						// Any bytes after the terminator in this same chunk are not kept.
						break;
					}
					if (i + 1 < readSize && readTmp[i] == 13 && readTmp[i + 1] == 10) {
						list.add(readTmp[i]);
						list.add(readTmp[i + 1]);
						qTotalData.offer(get(list));
						list.clear();
						Log.d("kevin", "auto done");
						break;
					}
					list.add(readTmp[i]);
				} else {
					// Bytes seen without a "$*" header are collected too, and a CR LF still offers
					// them as a frame.
					if (i + 1 < readSize && readTmp[i] == 13 && readTmp[i + 1] == 10) {
						list.add(readTmp[i]);
						list.add(readTmp[i + 1]);
						qTotalData.offer(get(list));
						list.clear();
						Log.d("kevin", "auto done");
						break;
					}
					list.add(readTmp[i]);
				}
				i++;
			}

		} catch (Exception ex) {

		}

	}

	private byte[] get(ArrayList list) {
		byte[] byteList = new byte[list.size()];
		try {
			for (int j = 0; j < list.size(); j++) {
				byteList[j] = (Byte) list.get(j);
			}
		} catch (Exception ex) {

		}
		return byteList;
	}

	

	public boolean datadecode(byte b[]) {
		// Needs at least two bytes. Returns true whenever the header matches, even when decoding
		// fails; getIsDataCorrect holds the outcome.
		if (b[0] != 36 || b[1] != 42)
			return false;
		try {
			ckeckdata(b);
			setautotrakData(bytesHex(b));
			Log.d("kevin", bytesHex(data));
			// Unsigned values 127 to 255 at offset 3 mark the record as incorrect without decoding
			// it.
			if ((data[3] & 0xff) < 127) {
				setdatatime(data[3], data[4], data[5], data[6], data[7]);
				setDriverID(data[4]);
				setRPM(data[8]);
				setSpeed(data[9], data[10]);
				setGPSLat(data[11], data[12], data[13], data[14]);
				setGPSLong(data[15], data[16], data[17], data[18]);
				setMilage(data[28], data[29], data[30], data[31], data[32], data[33]);
				setPin(data[34]);
				setDataTrue();

			} else {
				setDataFalse();
			}
		} catch (Exception ex) {
			setDataFalse();
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * Between index 3 and two before the end, one byte of each 36, 36 pair is skipped: 36, 36, 7
	 * becomes 36, 7. Data holds 38 bytes, so a longer frame throws, which datadecode catches.
	 */
	public void ckeckdata(byte b[]) {
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			// a doubled '$' in the body is stored once
			if (i >= 3 && i < b.length - 2) {
				if (b[i] == 36 && b[i + 1] == 36) {
					i++;
				}
			}
			data[j++] = b[i];
		}
	}

	/**
	 * Day byte 0x6F gives day 15 and top bits 3; hour byte 0x05 adds (1 << 3) for 11 and gives 5
	 * >> 2 = 1; minute byte 30 completes "15 11:1:30".
	 */
	private void setdatatime(byte year, byte month, byte day, byte hour, byte min) {
		String temp = "20" + String.valueOf(year);
		temp += "/" + String.valueOf(month & 0xf);
		temp += "/" + String.valueOf(day & 0x1f);
		temp += " " + String.valueOf(((day & 0xe0) >> 5 | (hour & 0x3) << 3) & 0x1f);
		temp += ":" + String.valueOf((hour >> 2) & 0x3f);
		temp += ":" + String.valueOf(min & 0x3f);
		DateTime = temp;
	}

	/**
	 * High nibble of data[4], the byte that also carries the month, so 0 to 15.
	 */
	private void setDriverID(byte idHex) {
		String temp = String.valueOf(idHex >> 4 & 0x0f);
		DriverID = temp;
	}

	/**
	 * Nibbles become digits: 0x25 gives "2.5" and 2500; nibbles 2 and 12 give "2.12" and 2120.
	 */
	private void setRPM(byte rpm) {
		String temp = String.valueOf(rpm >> 4 & 0x0f);
		temp += ".";
		temp += String.valueOf(rpm & 0x0f);

		int iRPM = (int) (Float.parseFloat(temp) * 1000);
		RPM = iRPM;
	}

	/**
	 * Little-endian 16-bit value divided by 327.675; 65535 gives 200.0.
	 */
	private void setSpeed(byte lsb, byte msb) {
		int lowByte = lsb & 0xff;
		int highByte = msb & 0xff;
		float temp = (float) ((lowByte + (highByte * 256)) / 327.675);
		Speed = temp;
	}

	/**
	 * Degrees from dgrec, minutes from the low 7 bits of hs, seconds from the 16-bit lsb/msb
	 * value; hs top bit picks N or S. Example: 25, 3, 1800 gives 3 + 30 = 33 minutes, 0.55
	 * degrees, "25.55N".
	 */
	private void setGPSLat(byte dgrec, byte hs, byte lsb, byte msb) {
		float gpsLat1 = dgrec & 0xff;
		float gpsLat2 = hs & 0x7f;
		float gpsLat3 = lsb & 0xff;
		float gpsLat4 = msb & 0xff;
		String str = "##.####";
		DecimalFormat df = new DecimalFormat(str);
		float gpslat = gpsLat2 + (((gpsLat4 * 256) + gpsLat3) / 60);
		gpslat /= 60;
		gpslat += gpsLat1;

		GPSLat = df.format(gpslat);
		if ((hs >> 7 & 1) == 0) {
			GPSLat += "N";
		} else {
			GPSLat += "S";
		}

	}

	/**
	 * Same layout as latitude, with three integer digits and E or W.
	 */
	private void setGPSLong(byte dgrec, byte hs, byte lsb, byte msb) {
		float gpsLong1 = dgrec & 0xff;
		float gpsLong2 = hs & 0x7f;
		float gpsLong3 = lsb & 0xff;
		float gpsLong4 = msb & 0xff;

		String str = "###.####";
		DecimalFormat df = new DecimalFormat(str);
		float GPSlong = gpsLong2 + (((gpsLong4 * 256) + gpsLong3) / 60);
		GPSlong /= 60;
		GPSlong += gpsLong1;

		GPSLong = df.format(GPSlong);
		if ((hs >> 7 & 1) == 0) {
			GPSLong += "E";
		} else {
			GPSLong += "W";
		}
	}

	/**
	 * Zero-padded to eight binary digits: 0x05 gives "00000101".
	 */
	private void setPin(byte Pinhex) {
		String temp = Integer.toBinaryString(Pinhex & 0xFF);
		temp = String.format("%8s", temp).replace(' ', '0');
		Pin = temp;
	}

	/**
	 * Integer part is big-endian from dg16 down to msb; lsb2*256+lsb1 is appended as decimal
	 * digits after the point, so 5 and 50 both read as .5.
	 */
	private void setMilage(byte dg16, byte dg256, byte dg1M, byte msb, byte lsb1, byte lsb2) {
		long dg12 = (dg16 & 0xffL) * 16777216;
		int dg13 = (dg256 & 0xff) * 65536;
		int dg17 = (dg1M & 0xff) * 256;
		String temp = String.valueOf(dg12 + dg13 + dg17 + (msb & 0xff));
		temp += ".";
		temp += String.valueOf(((lsb2 & 0xff) * 256) + (lsb1 & 0xff));
		milage = Float.parseFloat(temp);
	}

	public String getGPSLong() {
		return GPSLong;
	}

	public String getGPSLat() {
		return GPSLat;
	}

	public String getDateTime() {
		return DateTime;
	}

	public String getPin() {
		return Pin;
	}

	public float getSpeed() {
		return Speed;
	}

	public int getRPM() {
		return RPM;
	}

	public String getDriverID() {
		return DriverID;
	}

	public float getMilage() {
		return milage;
	}

	public String getautotrakData() {
		return autotrakData;
	}

	private void setautotrakData(String data) {
		autotrakData = data;
	}

	final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Upper-case hex pairs joined by single spaces with none trailing; an empty array throws at
	 * the final substring.
	 */
	public static String bytesHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		String sTemp = "";
		for (int i = 0; i < hexChars.length - 2; i = i + 2) {
			sTemp += new String(hexChars, i, 2) + " ";
		}
		sTemp += new String(hexChars, hexChars.length - 2, 2);
		return sTemp;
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
}
