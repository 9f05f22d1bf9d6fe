/*
 * Serial chunks arrive at a Handler on the constructing thread's Looper, which cuts out frames
 * that begin with '@' and end with '\n', decodes each through be168.getback and passes the text
 * and a hex dump to the callbackIF context. An update sends a header, then blocks the calling
 * thread while it sends the file in 4000-byte chunks, each waiting for an "M," or "F," reply. The
 * Handler reports those replies through the volatile flags, so an update must run on a thread
 * other than the Handler's.
 */
package com.pelledor.lib.be168;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Wraps the serial port for the BE168 device: it sends commands through a BE168 encoder, collects
 * reply frames from the port and reports them to the callback. While a file update is in progress,
 * every other command is refused, and another update waits until it ends.
 */
public class BE168IF {
	private static byte[] second;
	/**
	 * Static: each new BE168IF replaces the port used by write() and by every instance.
	 */
	private static SerialPortControl mSPC = null;
	private static Handler uartDataRecvHandler = null;

	private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Bytes of the frame being assembled; kept across messages, so a frame split over several
	 * chunks keeps growing.
	 */
	private ArrayList<Byte> list = new ArrayList<Byte>();
	private int count = 0;
	/**
	 * Set by dataReceive once list holds a frame ended by '\n'; the Handler clears it together
	 * with the list after decoding.
	 */
	private boolean cmdflag = false;
	/**
	 * Shared between the Handler thread and the update thread: updataflag refuses other commands,
	 * upflag marks an "M,"/"F," reply, doneflag marks that the last chunk went out, erroeflg stops
	 * the chunk loop.
	 */
	private volatile boolean updataflag = false, upflag = false, doneflag = false, erroeflg = false;
	/**
	 * false selects the mp3 chunk type "4D", true the firmware type "46".
	 */
	private boolean dataflag = false;
	private String readcmd, rawdata;
	BE168 be168 = new BE168();
	private callbackIF callback;

	/**
	 * context must implement callbackIF or the cast throws ClassCastException.
	 */
	public BE168IF(Context context) {
		createRxHandler(context);
		callback = (callbackIF) context;
	}

	public static void write(byte[] mSendBuffer, int offset, int count) {
		Log.d("BE168Log", "send to 168: ");
		mSPC.write(mSendBuffer, offset, count);
	}

	public boolean openPort(String com) {
		Log.d("BE168Port", "open port");
		if (mSPC != null) {
			// A null result from openPort means the port did not open, so read() is not started.
			if (mSPC.openPort(com, 115200, 8, 1, "None") != null) {
				mSPC.read();
				return true;
			}
			return false;
		}
		return false;
	}

	public void closePort() {
		if (mSPC != null)
			mSPC.closePort();
	}

	private void createRxHandler(Context mContext) {// 建立接收事件回報跟APP互動
		uartDataRecvHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SerialPortControl.DATA_RECV_NOTIFY:
					byte[] data = (byte[]) msg.obj;
					int count = msg.arg1;
					// Consumes at most one frame from this chunk and reposts any bytes after it.
					dataReceive(data, count);
					byte[] totaldata1;
					if (!list.isEmpty()) {
						totaldata1 = get(list);
						// Only a complete frame is decoded; a partial one stays in list, yet is
						// still dumped to getrawdata below.
						if (cmdflag) {
							list.clear();
							cmdflag = false;
							rawdata = bytesHex(totaldata1);
							readcmd = be168.getback(totaldata1);// 回傳給使用
							// Such a reply answers an update header or chunk; setting upflag
							// releases the wait in Updatafile.
							if ((readcmd.indexOf("M,") == 0) || (readcmd.indexOf("F,") == 0)) {
								Log.d("BE168Log", "upflag:" + upflag);
								upflag = true;// 判斷滿否數據傳送完成
								// Success is reported as "Z,2"; any other reply is forwarded and
								// sets erroeflg, which ends the chunk loop.
								if (readcmd.equals("M,1") || readcmd.equals("F,1")) {// 判斷數據是否有遺失
									erroeflg = false;
									callback.getback("Z,2");
								} else {
									erroeflg = true;
									callback.getback(readcmd);
								}

								// After the last chunk the reply goes out twice, so "M,1" yields
								// "Z,2" and then "M,1".
								if (doneflag)
									callback.getback(readcmd);
							} else {
								callback.getback(readcmd);
							}
						}
						callback.getrawdata(bytesHex(totaldata1));
						readcmd = "";
						break;
					}
					callback.getback("NULL");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		if (uartDataRecvHandler != null) {
			mSPC = new SerialPortControl(mContext, uartDataRecvHandler);// 註冊解析資料函式
		}
	}

	/**
	 * Bytes before the first '@' are dropped. '@' starts a new frame, discarding any partial one,
	 * when 'B' follows it or it is the chunk's last byte.
	 */
	public void dataReceive(byte[] data, int count) {
		try {
			for (int i = 0; i < count; i++) {
				if (data[i] == '@' && (i + 1 == count || data[i + 1] == 'B')) {// 判斷開頭為＠
					cmdflag = false;
					list.clear();
					list.add(data[i]);
				} else {
					if (!list.isEmpty() && list.get(0) == '@') {// 判斷CMD是否完成
						if (data[i] == '\n') {
							list.add(data[i]);
							cmdflag = true;
							// Example: count 10 with '\n' at i 6 reposts bytes 7 to 9 with arg1 3;
							// the front of the queue keeps them ahead of newer chunks.
							if (i + 1 < count)
								uartDataRecvHandler.sendMessageAtFrontOfQueue(uartDataRecvHandler.obtainMessage(
										SerialPortControl.DATA_RECV_NOTIFY, count - i - 1, 0, Arrays.copyOfRange(data, i + 1, count)));
							return;
						}
						list.add(data[i]);

					}
				}
			}
		} catch (Exception e) {// 發生例外
			e.printStackTrace();
		}
	}

	private byte[] get(ArrayList arrlist) {
		byte[] recbuffer = new byte[arrlist.size()];
		try {
			for (int i = 0; i < arrlist.size(); i++) {// 放入回應資料
				recbuffer[i] = (Byte) arrlist.get(i);
			}
		} catch (Exception e) {
		}
		return recbuffer;
	}

	/**
	 * Each byte becomes two uppercase hex digits, comma-separated: {0x40, 0x0A} gives "40,0A".
	 * Needs a non-empty array; for length 0 the final new String starts at -2 and throws.
	 */
	public static String bytesHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			hexChars[i * 2] = hexArray[v >>> 4];
			hexChars[i * 2 + 1] = hexArray[v & 0x0F];
		}
		String sHexString = "";
		for (int j = 0; j < (hexChars.length - 2); j = j + 2) {
			sHexString = sHexString + (new String(hexChars, j, 2)) + ",";
		}
		sHexString = sHexString + (new String(hexChars, hexChars.length - 2, 2));
		return sHexString;
	}

	/**
	 * Refused with "P,2" during an update. lang, car and stopid are joined with no separator, the
	 * rest with commas.
	 */
	public void PlayOpen(String lang, String car, String stopid, String starttime, String routename, String endtime) {
		String data = lang + car + stopid + "," + starttime + "," + routename + "," + endtime;
		if (!updataflag) {
			be168.Sendp("01", data);
		} else {
			callback.getback("P,2");
		}
		Log.d("BE168Log", "播報");

	}

	/**
	 * ("F","C","THB2088","THB299749","THB299757") gives "FCTHB2088,THB299749,THB299757".
	 */
	public void PlayOpen(String lang, String car, String stopid, String starttime, String endtime) {
		String data = lang + car + stopid + "," + starttime + "," + endtime;
		if (!updataflag) {
			be168.Sendp("01", data);
		} else {
			callback.getback("P,2");
		}
		Log.d("BE168Log", "播報");

	}

	public void PlayArrive(String lang, String car, String ID) {
		String data = lang + car + ID;
		if (!updataflag) {
			be168.Sendp("02", data);
		} else {
			callback.getback("P,2");
		}
		Log.d("BE168Log", "播報");
	}

	public void PlayLeave(String lang, String car, String ID) {
		String data = lang + car + ID;
		if (!updataflag) {
			be168.Sendp("03", data);
		} else {
			callback.getback("P,2");
		}
		Log.d("BE168Log", "播報");
	}

	public void PlayEndStop(String lang, String car, String ID) {
		String data = lang + car + ID;
		if (!updataflag) {
			be168.Sendp("04", data);
		} else {
			callback.getback("P,2");
		}
		Log.d("BE168Log", "播報");
	}

	public void PlaySystem(String lang, String car, String ID) {
		String id = "UP" + ID;
		String data = lang + car + id;
		if (!updataflag) {
			be168.Sendp("00", data);
		} else {
			callback.getback("P,2");
		}
		Log.d("BE168Log", "播報");
	}

	/**
	 * Refusals use the command letter plus ",2": S here, C for the Set methods, then U, R and O.
	 */
	public void DeviceCheck(String cmd) {
		if (!updataflag) {
			be168.Sends(cmd);
		} else {
			callback.getback("S,2");
		}
		Log.d("BE168Log", "設備檢查");
	}

	public void SetCarID(String car) {
		if (!updataflag) {
			be168.Sendc("01", car);
		} else {
			callback.getback("C,2");
		}
		Log.d("BE168Log", "設定車號");
	}

	public void Setlang(String lang1, String lang2) {
		if (!updataflag) {
			be168.Sendc("02", lang1, lang2);
		} else {
			callback.getback("C,2");
		}
		Log.d("BE168Log", "設定語言");
	}

	public void SetPN_SN(String PNid, String SNid) {
		String data = PNid + "," + SNid;
		if (!updataflag) {
			be168.Sendc("03", data);
		} else {
			callback.getback("C,2");
		}
		Log.d("BE168Log", "設定PSN");
	}

	public void SetLog(String log) {
		if (!updataflag) {
			be168.Sendc("04", log);
		} else {
			callback.getback("C,2");
		}
		Log.d("BE168Log", "設定Log");
	}

	/**
	 * list needs five comma fields. "08,F,C,299757,<checksum>" sends order "08" with
	 * "FC299757,<checksum>" and reads FC299757.mp3; a missing file gives an empty array, reported
	 * as "M,0".
	 */
	public synchronized void UpdateMp3(String list) {// 傳送mp3
		updataflag = true;
		String[] listdata = list.split(",");
		String orderid, languages, stopid, versions, checksum;
		orderid = listdata[0];
		languages = listdata[1];
		stopid = listdata[2];
		versions = listdata[3];
		checksum = listdata[4];
		String data = languages + stopid + versions + "," + checksum;
		// Cleared before the header is sent so a fast header reply is not wiped.
		doneflag = false;
		upflag = false;
		erroeflg = false;
		count = 0;
		be168.Sendm(orderid, data);
		Log.d("BE168Log", "更新檔案" + data);
		dataflag = false;
		second = readfile(languages + stopid + versions + ".mp3");// 讀取對應檔案
		Log.d("BE168Log", second.length + "B");
		Updatafile();
	}

	/**
	 * list is "versions,checksum"; the version string itself is the file name, with no extension
	 * added.
	 */
	public synchronized void UpdataFW(String list) {// 傳送韌體
		updataflag = true;
		String[] listdata = list.split(",");
		String versions, checksum;
		versions = listdata[0];
		checksum = listdata[1];
		String data = versions + "," + checksum;
		doneflag = false;
		upflag = false;
		erroeflg = false;
		count = 0;
		be168.Sendf("0B", data);
		Log.d("BE168Log", "更新韌體");
		second = readfile(versions);// 讀取對應檔案
		Log.d("BE168Log", second.length + "B");
		dataflag = true;
		Updatafile();
	}

	public void Updatafile() {
		try {
			int product = 0;
			// A 9500-byte file goes as two 4000-byte chunks flagged "00", then 1500 bytes flagged
			// "FF"; an 8000-byte file as one "00" and one "FF" chunk.
			product = 4000;
			Log.d("BE168Log", "wait");
			// Header wait: 5 ms polls, giving up once count passes 1000, at least about five
			// seconds.
			while (!upflag) {
				Thread.sleep(5);
				count++;
				if (count > 1000) {
					erroeflg = true;
					Log.d("BE168Log", "head更新超時");
					break;
				}
			}
			// A header error reply leaves erroeflg set, so the loop body never runs.
			if (upflag && second.length > 0) {
				for (int a = 0; a < second.length && !erroeflg; a = a + product) {// 如果沒異常繼續更新

					if ((a + product) >= second.length) {// 最後一包發送完成
						// Cleared before each send so only a reply to this chunk ends the wait.
						upflag = false;
						Log.d("BE168Log", "更新最後");
						if (!dataflag)
							be168.Send("4D", "FF", second, a, second.length - a);
						else
							be168.Send("46", "FF", second, a, second.length - a);
						doneflag = true;
						count = 0;
						Log.d("BE168Log", "wait");
						while (!upflag) {
							Thread.sleep(5);
							count++;
							if (count > 1000) {
								erroeflg = true;
								Log.d("BE168Log", "end更新超時");
								break;
							}
						}
						if (upflag) {
							Log.d("BE168Log", "更新完成");
							break;
						} else {
							if (!dataflag)
								callback.getback("M,0");
							else
								callback.getback("F,0");
							break;
						}

					}
					upflag = false;
					Log.d("BE168Log", "更新中間");
					if (!dataflag)
						be168.Send("4D", "00", second, a, product);
					else
						be168.Send("46", "00", second, a, product);
					count = 0;
					Log.d("BE168Log", "wait");
					while (!upflag) {
						Thread.sleep(5);
						count++;
						if (count > 1000) {
							erroeflg = true;
							Log.d("BE168Log", "更新超時");
							break;
						}
					}
					// A timed-out middle chunk is reported here; an error reply ends the loop
					// through erroeflg.
					if (!upflag) {
						if (!dataflag)
							callback.getback("M,0");
						else
							callback.getback("F,0");
						break;
					}
				}
			} else {
				// Header timeout or empty file.
				if (!dataflag)
					callback.getback("M,0");
				else
					callback.getback("F,0");
			}

			Log.d("BE168Log", "end");
			updataflag = false;
		} catch (Exception e) {
		}
	}

	public void USB(String cmd) {
		if (!updataflag) {
			be168.Sendu(cmd);
		} else {
			callback.getback("U,2");
		}
		Log.d("BE168Log", "USB");
	}

	public void Restart() {
		if (!updataflag) {
			be168.Sendr();
		} else {
			callback.getback("R,2");
		}
		Log.d("BE168Log", "重新啟動");
	}

	public void Shutdown() {
		if (!updataflag) {
			be168.Sendo();
		} else {
			callback.getback("O,2");
		}
		Log.d("BE168Log", "裝置關機");
	}

	/**
	 * Hex of the last complete frame; null until one arrives.
	 */
	public String getback() {
		return rawdata;
	}

	/**
	 * Reads from the fixed directory /mnt/sdcard/BE168/; the buffer is sized by file.length(), so
	 * a missing file returns an empty array after the exception is printed.
	 */
	public byte[] readfile(final String fileName) {
		Environment.getExternalStorageDirectory();
		File file = new File("/mnt/sdcard/BE168/", fileName);
		int bytes = (int) file.length();
		byte[] buffer = new byte[bytes];
		try {
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(buffer, 0, buffer.length);
			buf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

}
