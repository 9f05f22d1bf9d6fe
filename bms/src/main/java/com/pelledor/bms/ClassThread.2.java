package com.pelledor.bms;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;

public class ClassThread {
	

	// 補送訊息資料的變數
	private boolean isRunningPTXData0x04 = false;
	private boolean isRunningPTXData0x08 = false;
	private int ToZERO =0;

	private BufferedReader brPTX0x04 = null, brPTX0x08 = null;
	private String linePTX0x04 = "", strLinePTX0x04 = "", strLinePTX0x04Data = "", PTX0x04Data1 = "";
	private int PTX0x04Data2 = 0;
	private String PTX0x04Data3 = "";
	private byte[] PTX0x04ReSendData = new byte[1024];
	private int iSendPTX0x04 = 0;

	private String linePTX0x08 = "", strLinePTX0x08 = "", strLinePTX0x08Data = "", PTX0x08Data1 = "";
	private int PTX0x08Data2 = 0;
	private String PTX0x08Data3 = "";
	private byte[] PTX0x08ReSendData = new byte[1024];
	private int iSendPTX0x08 = 0;

	private boolean isReSendPTXData = false;
	private File tempPTX0x04File = new File("/mnt/sdcard/BMS/PTXData0x04CopyTemp.tmp");
	private File PTX0x04File = new File("/mnt/sdcard/BMS/PTXData0x04Copy.txt");
	private File tempPTX0x08File = new File("/mnt/sdcard/BMS/PTXData0x08CopyTemp.tmp");
	private File PTX0x08File = new File("/mnt/sdcard/BMS/PTXData0x08Copy.txt");
	
	private GlobalVariable globalVariable;

	private Runnable runReSendPTXData = new Runnable() {

		@Override
		public void run() {
			boolean isSetSocketOK = false;
			int iRetPTX0x08, iRetPTX0x04;
			
			// 補發 0x08 資料
			while (isRunningPTXData0x08) {
				Log.d("devuser", "ReSendPTX0x08Data");
				try {
					brPTX0x08 = new BufferedReader(new FileReader("/mnt/sdcard/BMS/PTXData0x08Copy.txt")); 
					linePTX0x08 = ""; strLinePTX0x08 = ""; strLinePTX0x08Data = "";
					while ((linePTX0x08 = brPTX0x08.readLine()) != null) {
						if (isSetSocketOK == true) {
							strLinePTX0x08 = linePTX0x08.substring(linePTX0x08.indexOf("/")+1);
							strLinePTX0x08 = strLinePTX0x08.substring(strLinePTX0x08.indexOf("/")+1);
						} else {
							if (globalVariable.clsSocket.FirstSendPlatform.equals("PTX")) {
								if (isSetSocketOK == false) {
									isSetSocketOK = true;
								}
								strLinePTX0x08 = linePTX0x08.substring(linePTX0x08.indexOf("/")+1);
								strLinePTX0x08 = strLinePTX0x08.substring(strLinePTX0x08.indexOf("/")+1);
							} else {
								// 行首為 IP/Port，先設定連線
								globalVariable.clsSocket.ServerIP = linePTX0x08.substring(0, linePTX0x08.indexOf("/"));
								strLinePTX0x08 = linePTX0x08.substring(linePTX0x08.indexOf("/")+1);
								try {
									globalVariable.clsSocket.ServerPort = Integer.valueOf(strLinePTX0x08.substring(0, strLinePTX0x08.indexOf("/")));
								} catch (Exception e) {
									
								}
								strLinePTX0x08 = strLinePTX0x08.substring(strLinePTX0x08.indexOf("/")+1);
								globalVariable.clsSocket.SetSocketPort();
								if (isSetSocketOK == false) {
									isSetSocketOK = true;
								}
							}
						}
						try {
							PTX0x08Data1 = strLinePTX0x08.substring(0, strLinePTX0x08.indexOf("/"));
							strLinePTX0x08 = strLinePTX0x08.substring(strLinePTX0x08.indexOf("/")+1);
							try {
								PTX0x08Data2 = Integer.valueOf(strLinePTX0x08.substring(0, strLinePTX0x08.indexOf("/")));
							} catch (Exception e) {
								PTX0x08Data2 = 0;
							}
							PTX0x08Data3 = strLinePTX0x08.substring(strLinePTX0x08.indexOf("/")+1);
							if (PTX0x08Data2 != 0) {
								for (int i = 0; i < PTX0x08Data2; i++) {
									if (i == (PTX0x08Data2-2)) {	// 最後2 bytes
										PTX0x08ReSendData[i] = (byte)(Integer.parseInt(strLinePTX0x08Data.substring(0, strLinePTX0x08Data.indexOf(",")), 16) & 0xff);
										PTX0x08ReSendData[i+1] =(byte)(Integer.parseInt(strLinePTX0x08Data.substring(strLinePTX0x08Data.indexOf(",")+1), 16) & 0xff);
										i = PTX0x08Data2;
									} else if (i == 0) {
										PTX0x08ReSendData[i] = (byte)(Integer.parseInt(PTX0x08Data3.substring(0, PTX0x08Data3.indexOf(",")), 16) & 0xff);
										strLinePTX0x08Data = PTX0x08Data3.substring(PTX0x08Data3.indexOf(",")+1);
									} else {
										PTX0x08ReSendData[i] = (byte)(Integer.parseInt(strLinePTX0x08Data.substring(0, strLinePTX0x08Data.indexOf(",")), 16) & 0xff);
										strLinePTX0x08Data = strLinePTX0x08Data.substring(strLinePTX0x08Data.indexOf(",")+1);
									}
								}
								byte[] RecvDataPTX0x08 = new byte[1024];
								iRetPTX0x08 = 0;
								while (iRetPTX0x08 == 0) {
									if (globalVariable.clsSocket.NowSendPlatform.equals("PTX")) {
										if (globalVariable.isCanSend == true) {
											writeToSDFilePTX0x08_1(PTX0x08Data1+"補送發送", PTX0x08Data3);
											iRetPTX0x08 = globalVariable.clsSocket.TCE_CommandReSend(PTX0x08ReSendData, PTX0x08Data2, RecvDataPTX0x08, 5000);
											Log.d("devuser", "iRetPTX0x08:"+iRetPTX0x08);
											if (iRetPTX0x08 > 0) {
												writeToSDFilePTX0x08(PTX0x08Data1+"補送接收", RecvDataPTX0x08, iRetPTX0x08);
												iSendPTX0x08++;
												globalVariable.Sleep(1000);
											} else {
												globalVariable.Sleep(2000);
											}
										} else {
											globalVariable.Sleep(2000);
										}
									} else {
										writeToSDFilePTX0x08_1(PTX0x08Data1+"補送發送", PTX0x08Data3);
										iRetPTX0x08 = globalVariable.clsSocket.TCE_CommandReSend(PTX0x08ReSendData, PTX0x08Data2, RecvDataPTX0x08, 5000);
										Log.d("devuser", "iRetPTX0x08:"+iRetPTX0x08);
										if (iRetPTX0x08 > 0) {
											writeToSDFilePTX0x08(PTX0x08Data1+"補送接收", RecvDataPTX0x08, iRetPTX0x08);
											iSendPTX0x08++;
											globalVariable.Sleep(1000);
										} else {
											globalVariable.Sleep(2000);
										}
									}
								}
							}
						} catch (Exception ex) {
							globalVariable.Sleep(2000); 
						}
						if (iSendPTX0x08 == 10) {
							break;
						}
					}
					// 將尚未補送的資料寫回檔案
					if ((linePTX0x08 = brPTX0x08.readLine()) != null) {
						if (iSendPTX0x08 > 0) {
							iSendPTX0x08 = ToZERO;
						}
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x08CopyTemp.tmp", false); 
						mFileWriter.write(linePTX0x08 + "\r\n");
						mFileWriter.close();
						while ((linePTX0x08 = brPTX0x08.readLine()) != null) {
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x08CopyTemp.tmp", true); 
							mFileWriter.write(linePTX0x08 + "\r\n");
							mFileWriter.close();
						}
						tempPTX0x08File.renameTo(PTX0x08File);
					} else {
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x08Copy.txt", false); 
						mFileWriter.write("");
						mFileWriter.close();
						isRunningPTXData0x08 = false;
					}
					brPTX0x08.close();
				} catch (FileNotFoundException e) {
					isRunningPTXData0x08 = false;
				} catch (Exception e) {
					Log.d("devuser", "PTX0x08 resend error:"+e);
				}
				globalVariable.Sleep(500);
			}
			
			// 補發 0x04 資料
			while (isRunningPTXData0x04) {
				Log.d("devuser", "ReSendPTX0x04Data");
				try {
					brPTX0x04 = new BufferedReader(new FileReader("/mnt/sdcard/BMS/PTXData0x04Copy.txt")); 
					linePTX0x04 = ""; strLinePTX0x04 = ""; strLinePTX0x04Data = "";
					while ((linePTX0x04 = brPTX0x04.readLine()) != null) {
						if (isSetSocketOK == true) {
							strLinePTX0x04 = linePTX0x04.substring(linePTX0x04.indexOf("/")+1);
							strLinePTX0x04 = strLinePTX0x04.substring(strLinePTX0x04.indexOf("/")+1);
						} else {
							if (globalVariable.clsSocket.FirstSendPlatform.equals("PTX")) {
								if (isSetSocketOK == false) {
									isSetSocketOK = true;
								}
								strLinePTX0x04 = linePTX0x04.substring(linePTX0x04.indexOf("/")+1);
								strLinePTX0x04 = strLinePTX0x04.substring(strLinePTX0x04.indexOf("/")+1);
							} else {
								// 行首為 IP/Port，先設定連線
								globalVariable.clsSocket.ServerIP = linePTX0x04.substring(0, linePTX0x04.indexOf("/"));
								strLinePTX0x04 = linePTX0x04.substring(linePTX0x04.indexOf("/")+1);
								try {
									globalVariable.clsSocket.ServerPort = Integer.valueOf(strLinePTX0x04.substring(0, strLinePTX0x04.indexOf("/")));
								} catch (Exception e) {
									
								}
								strLinePTX0x04 = strLinePTX0x04.substring(strLinePTX0x04.indexOf("/")+1);
								globalVariable.clsSocket.SetSocketPort();
								if (isSetSocketOK == false) {
									isSetSocketOK = true;
								}
							}
						}
						try {
							PTX0x04Data1 = strLinePTX0x04.substring(0, strLinePTX0x04.indexOf("/"));
							strLinePTX0x04 = strLinePTX0x04.substring(strLinePTX0x04.indexOf("/")+1);
							try {
								PTX0x04Data2 = Integer.valueOf(strLinePTX0x04.substring(0, strLinePTX0x04.indexOf("/")));
							} catch (Exception e) {
								PTX0x04Data2 = 0;
							}
							PTX0x04Data3 = strLinePTX0x04.substring(strLinePTX0x04.indexOf("/")+1);
							if (PTX0x04Data2 != 0) {
								for (int i = 0; i < PTX0x04Data2; i++) {
									if (i == (PTX0x04Data2-2)) {	// 最後2 bytes
										PTX0x04ReSendData[i] = (byte)(Integer.parseInt(strLinePTX0x04Data.substring(0, strLinePTX0x04Data.indexOf(",")), 16) & 0xff);
										PTX0x04ReSendData[i+1] =(byte)(Integer.parseInt(strLinePTX0x04Data.substring(strLinePTX0x04Data.indexOf(",")+1), 16) & 0xff);
										i = PTX0x04Data2;
									} else if (i == 0) {
										PTX0x04ReSendData[i] = (byte)(Integer.parseInt(PTX0x04Data3.substring(0, PTX0x04Data3.indexOf(",")), 16) & 0xff);
										strLinePTX0x04Data = PTX0x04Data3.substring(PTX0x04Data3.indexOf(",")+1);
									} else {
										PTX0x04ReSendData[i] = (byte)(Integer.parseInt(strLinePTX0x04Data.substring(0, strLinePTX0x04Data.indexOf(",")), 16) & 0xff);
										strLinePTX0x04Data = strLinePTX0x04Data.substring(strLinePTX0x04Data.indexOf(",")+1);
									}
								}
								byte[] RecvDataPTX0x04 = new byte[1024];
								iRetPTX0x04 = 0;
								while (iRetPTX0x04 == 0) {
									if (globalVariable.clsSocket.NowSendPlatform.equals("PTX")) {
										if (globalVariable.isCanSend == true) {
											writeToSDFilePTX0x04_1("定時回報補送發送", PTX0x04Data3);
											iRetPTX0x04 = globalVariable.clsSocket.TCE_CommandReSend(PTX0x04ReSendData, PTX0x04Data2, RecvDataPTX0x04, 5000);
											Log.d("devuser", "iRetPTX0x04:"+iRetPTX0x04);
											if (iRetPTX0x04 > 0) {
												writeToSDFilePTX0x04("定時回報補送接收", RecvDataPTX0x04, iRetPTX0x04);
												iSendPTX0x04++;
												globalVariable.Sleep(1000);
											} else {
												globalVariable.Sleep(2000);
											}
										} else {
											globalVariable.Sleep(2000);
										}
									} else {
										writeToSDFilePTX0x04_1("定時回報補送發送", PTX0x04Data3);
										iRetPTX0x04 = globalVariable.clsSocket.TCE_CommandReSend(PTX0x04ReSendData, PTX0x04Data2, RecvDataPTX0x04, 5000);
										Log.d("devuser", "iRetPTX0x04:"+iRetPTX0x04);
										if (iRetPTX0x04 > 0) {
											writeToSDFilePTX0x04("定時回報補送接收", RecvDataPTX0x04, iRetPTX0x04);
											iSendPTX0x04++;
											globalVariable.Sleep(1000);
										} else {
											globalVariable.Sleep(2000);
										}
									}
								}
							}
						} catch (Exception ex) {
							globalVariable.Sleep(2000); 
						}
						if (iSendPTX0x04 == 10) {
							break;
						}
					}
					// 將尚未補送的資料寫回檔案
					if ((linePTX0x04 = brPTX0x04.readLine()) != null) {
						if (iSendPTX0x04 > 0) {
							iSendPTX0x04 = ToZERO;
						}
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x04CopyTemp.tmp", false); 
						mFileWriter.write(linePTX0x04 + "\r\n");
						mFileWriter.close();
						while ((linePTX0x04 = brPTX0x04.readLine()) != null) {
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x04CopyTemp.tmp", true); 
							mFileWriter.write(linePTX0x04 + "\r\n");
							mFileWriter.close();
						}
						tempPTX0x04File.renameTo(PTX0x04File);
					} else {
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x04Copy.txt", false); 
						mFileWriter.write("");
						mFileWriter.close();
						isRunningPTXData0x04 = false;
					}
					brPTX0x04.close();
				} catch (FileNotFoundException e) {
					isRunningPTXData0x04 = false;
				} catch (Exception e) {
					Log.d("devuser", "PTX0x04 resend error:"+e);
				}
				globalVariable.Sleep(500);
			}
			
			if (isReSendPTXData == true) {
				isReSendPTXData = false;
			}
			if (globalVariable.clsSocket.NowSendPlatform.equals("PTX") == false) {
				globalVariable.clsSocket.CloseSocket();
			}
		}
	};
	
	
}
