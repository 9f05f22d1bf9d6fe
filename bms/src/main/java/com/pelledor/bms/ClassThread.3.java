package com.pelledor.bms;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;

public class ClassThread {
	private boolean isRunningMaxWinData0x04 = false;
	private boolean isRunningMaxWinData0x08 = false;

	private int ToZERO = 0;
	private BufferedReader brMaxWin0x04 = null;
	private BufferedReader brMaxWin0x08 = null;

	private String lineMaxWin0x04 = "";
	private String strLineMaxWin0x04 = "";
	private String strLineMaxWin0x04Data = "";
	private String MaxWin0x04Data1 = "";
	private int MaxWin0x04Data2 = 0;
	private String MaxWin0x04Data3 = "";
	private byte[] MaxWin0x04ReSendData = new byte[1024];
	private int iSendMaxWin0x04 = 0;

	private String lineMaxWin0x08 = "";
	private String strLineMaxWin0x08 = "";
	private String strLineMaxWin0x08Data = "";
	private String MaxWin0x08Data1 = "";
	private int MaxWin0x08Data2 = 0;
	private String MaxWin0x08Data3 = "";
	private byte[] MaxWin0x08ReSendData = new byte[1024];
	private int iSendMaxWin0x08 = 0;

	private boolean isReSendMaxWinData = false;

	private File tempMaxWin0x04File = new File("/mnt/sdcard/BMS/MaxWinData0x04CopyTemp.tmp");
	private File MaxWin0x04File = new File("/mnt/sdcard/BMS/MaxWinData0x04Copy.txt");
	private File tempMaxWin0x08File = new File("/mnt/sdcard/BMS/MaxWinData0x08CopyTemp.tmp");
	private File MaxWin0x08File = new File("/mnt/sdcard/BMS/MaxWinData0x08Copy.txt");
	private GlobalVariable globalVariable;


	private Runnable runReSendMaxWinData = new Runnable() {
		public void run() {
			boolean isSetSocketOK_MaxWin = false;

			while (isRunningMaxWinData0x08) {	//MaxWin補發
				Log.d("tony", "ReSendMaxWin0x08Data");
				try {
					brMaxWin0x08 = new BufferedReader(new FileReader(
							"/mnt/sdcard/BMS/MaxWinData0x08Copy.txt"));
					lineMaxWin0x08 = "";
					strLineMaxWin0x08 = "";
					strLineMaxWin0x08Data = "";

					while ((lineMaxWin0x08 = brMaxWin0x08.readLine()) != null) {
						if (isSetSocketOK_MaxWin) {
							strLineMaxWin0x08 = lineMaxWin0x08
									.substring(lineMaxWin0x08.indexOf("/") + 1);
							strLineMaxWin0x08 = strLineMaxWin0x08
									.substring(strLineMaxWin0x08.indexOf("/") + 1);
						} else {
							if (globalVariable.clsSocket.FirstSendPlatform.equals("MaxWin")) {
								if (isSetSocketOK_MaxWin == false) {
									isSetSocketOK_MaxWin = true;
								}
								strLineMaxWin0x08 = lineMaxWin0x08.substring(lineMaxWin0x08.indexOf("/") + 1);
								strLineMaxWin0x08 = strLineMaxWin0x08.substring(strLineMaxWin0x08.indexOf("/") + 1);
							} else {
								globalVariable.clsSocket.ServerIP_MaxWin = lineMaxWin0x08.substring(0, lineMaxWin0x08.indexOf("/"));
								strLineMaxWin0x08 = lineMaxWin0x08.substring(lineMaxWin0x08.indexOf("/") + 1);

								try {
									globalVariable.clsSocket.ServerPort_MaxWin = Integer.valueOf(strLineMaxWin0x08.substring(0, strLineMaxWin0x08.indexOf("/")));
								} catch (Exception e) {
								}

								strLineMaxWin0x08 = strLineMaxWin0x08.substring(strLineMaxWin0x08.indexOf("/") + 1);
								globalVariable.clsSocket.SetSocketPort1();

								if (isSetSocketOK_MaxWin == false) {
									isSetSocketOK_MaxWin = true;
								}
							}
						}

						try {
							MaxWin0x08Data1 = strLineMaxWin0x08.substring(0,strLineMaxWin0x08.indexOf("/"));
							strLineMaxWin0x08 = strLineMaxWin0x08.substring(strLineMaxWin0x08.indexOf("/") + 1);
							
							try {
								MaxWin0x08Data2 = Integer.valueOf(strLineMaxWin0x08.substring(0,strLineMaxWin0x08.indexOf("/")));
							} 
							catch (Exception e) {
								MaxWin0x08Data2 = 0;
							}
						
							MaxWin0x08Data3 = strLineMaxWin0x08.substring(strLineMaxWin0x08.indexOf("/") + 1);
							
							if (MaxWin0x08Data2 != 0) {
								for (int i = 0; i < MaxWin0x08Data2; i++) {
									if (i == (MaxWin0x08Data2 - 2)) {
										MaxWin0x08ReSendData[i] = (byte) (Integer.parseInt(strLineMaxWin0x08Data.substring(0, strLineMaxWin0x08Data.indexOf(",")), 16) & 0xFF);
										MaxWin0x08ReSendData[i + 1] = (byte) (Integer.parseInt(strLineMaxWin0x08Data.substring(strLineMaxWin0x08Data.indexOf(",") + 1), 16) & 0xFF);
										i = MaxWin0x08Data2;
									} else {
										if (i == 0) {
											MaxWin0x08ReSendData[i] = (byte) (Integer.parseInt(MaxWin0x08Data3.substring(0, MaxWin0x08Data3.indexOf(",")), 16) & 0xFF);
											strLineMaxWin0x08Data = MaxWin0x08Data3.substring(MaxWin0x08Data3.indexOf(",") + 1);
										} 
										else {
											MaxWin0x08ReSendData[i] = (byte) (Integer.parseInt(strLineMaxWin0x08Data.substring(0, strLineMaxWin0x08Data.indexOf(",")), 16) & 0xFF);
											strLineMaxWin0x08Data = strLineMaxWin0x08Data.substring(strLineMaxWin0x08Data.indexOf(",") + 1);
										}
									}
								}

								int iRetMaxWin0x08 = 0;
								byte RecvDataMaxWin0x08[] = new byte[1024];

								while (iRetMaxWin0x08 == 0) {
									if (globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
										// wait until sending is allowed, then check the platform again
										if (!globalVariable.isCanSend) {
											globalVariable.Sleep(2000);
											continue;
										}
										writeToSDFileMaxWin0x08_1(
												(MaxWin0x08Data1 + "補送發送"),
												MaxWin0x08Data3);
										iRetMaxWin0x08 = globalVariable.clsSocket.TCE_CommandReSend_MaxWin(
												MaxWin0x08ReSendData,
												MaxWin0x08Data2,
												RecvDataMaxWin0x08, 5000);
									} 
									else {
										writeToSDFileMaxWin0x08_1(
												(MaxWin0x08Data1 + "補送發送"),
												MaxWin0x08Data3);
										iRetMaxWin0x08 = globalVariable.clsSocket.TCE_CommandReSend_MaxWin(
												MaxWin0x08ReSendData,
												MaxWin0x08Data2,
												RecvDataMaxWin0x08, 5000);
									}

									Log.d("tony", "iRetMaxWin0x08:" + iRetMaxWin0x08);
									if (iRetMaxWin0x08 > 0) {
										writeToSDFileMaxWin0x08((MaxWin0x08Data1 + "補送接收"),
												RecvDataMaxWin0x08, iRetMaxWin0x08);
										iSendMaxWin0x08++;
										globalVariable.Sleep(1000);
									} else {
										globalVariable.Sleep(2000);
									}
								}
							}
						} catch (Exception ex) {
							globalVariable.Sleep(2000);
						}

						// after 10 lines have been sent, the rest of the file is rewritten
						if (iSendMaxWin0x08 == 10) {
							break;
						}
					}

					if ((lineMaxWin0x08 = brMaxWin0x08.readLine()) != null) {
						if (iSendMaxWin0x08 > 0) {
							iSendMaxWin0x08 = ToZERO;
						}

						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x08CopyTemp.tmp", false);
						mFileWriter.write(lineMaxWin0x08 + "\r\n");
						mFileWriter.close();
						
						while ((lineMaxWin0x08 = brMaxWin0x08.readLine()) != null) {
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x08CopyTemp.tmp", true);
							mFileWriter.write(lineMaxWin0x08 + "\r\n");
							mFileWriter.close();
						}
						tempMaxWin0x08File.renameTo(MaxWin0x08File);
					} 
					else {	//補送完畢
						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/MaxWinData0x08Copy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningMaxWinData0x08 = false;
					}
					brMaxWin0x08.close();
				} 
				catch (FileNotFoundException ex) {
					/******* 
					 * 檔案已被拋棄，則不補送。 
					 *******/
					isRunningMaxWinData0x08 = false;
				}
				catch (Exception ex) {
					Log.d("tony", "MaxWin0x08 resend error:" + ex);
				}
				
				globalVariable.Sleep(500);
			}

			while (isRunningMaxWinData0x04) {
				Log.d("tony", "ReSendMaxWin0x04Data");
				try {
					brMaxWin0x04 = new BufferedReader(new FileReader(
							"/mnt/sdcard/BMS/MaxWinData0x04Copy.txt"));
					lineMaxWin0x04 = "";
					strLineMaxWin0x04 = "";
					strLineMaxWin0x04Data = "";

					while ((lineMaxWin0x04 = brMaxWin0x04.readLine()) != null) {
						if (isSetSocketOK_MaxWin) {
							strLineMaxWin0x04 = lineMaxWin0x04.substring(lineMaxWin0x04.indexOf("/") + 1);
							strLineMaxWin0x04 = strLineMaxWin0x04.substring(strLineMaxWin0x04.indexOf("/") + 1);
						} 
						else {
							if (globalVariable.clsSocket.FirstSendPlatform.equals("MaxWin")) {
								if (isSetSocketOK_MaxWin == false) {
									isSetSocketOK_MaxWin = true;
								}
								strLineMaxWin0x04 = lineMaxWin0x04.substring(lineMaxWin0x04.indexOf("/") + 1);
								strLineMaxWin0x04 = strLineMaxWin0x04.substring(strLineMaxWin0x04.indexOf("/") + 1);
							} 
							else {
								globalVariable.clsSocket.ServerIP_MaxWin = lineMaxWin0x04.substring(
										0, lineMaxWin0x04.indexOf("/"));
								strLineMaxWin0x04 = lineMaxWin0x04.substring(lineMaxWin0x04.indexOf("/") + 1);

								try {
									globalVariable.clsSocket.ServerPort_MaxWin = Integer.valueOf(strLineMaxWin0x04.substring(
											0, strLineMaxWin0x04.indexOf("/")));
								} 
								catch (Exception e) {
								}

								strLineMaxWin0x04 = strLineMaxWin0x04
										.substring(strLineMaxWin0x04.indexOf("/") + 1);
								globalVariable.clsSocket.SetSocketPort1();

								if (isSetSocketOK_MaxWin == false) {
									isSetSocketOK_MaxWin = true;
								}
							}
						}

						try {
							MaxWin0x04Data1 = strLineMaxWin0x04.substring(0, strLineMaxWin0x04.indexOf("/"));
							strLineMaxWin0x04 = strLineMaxWin0x04.substring(strLineMaxWin0x04.indexOf("/") + 1);

							try {
								MaxWin0x04Data2 = Integer.valueOf(strLineMaxWin0x04.substring(0, strLineMaxWin0x04.indexOf("/")));
							} 
							catch (Exception e) {
								MaxWin0x04Data2 = 0;
							}
						
							MaxWin0x04Data3 = strLineMaxWin0x04.substring(strLineMaxWin0x04.indexOf("/") + 1);
							
							if (MaxWin0x04Data2 != 0) {
								for (int i = 0; i < MaxWin0x04Data2; i++) {
									if (i == (MaxWin0x04Data2 - 2)) {
										MaxWin0x04ReSendData[i] = (byte) (Integer.parseInt(strLineMaxWin0x04Data.substring(0, strLineMaxWin0x04Data.indexOf(",")), 16) & 0xFF);
										MaxWin0x04ReSendData[i + 1] = (byte) (Integer.parseInt(strLineMaxWin0x04Data.substring(strLineMaxWin0x04Data.indexOf(",") + 1), 16) & 0xFF);
										i = MaxWin0x04Data2;
									} else {
										if (i == 0) {
											MaxWin0x04ReSendData[i] = (byte) (Integer.parseInt(MaxWin0x04Data3.substring(0, MaxWin0x04Data3
													.indexOf(",")), 16) & 0xFF);
											strLineMaxWin0x04Data = MaxWin0x04Data3.substring(MaxWin0x04Data3.indexOf(",") + 1);
										} 
										else {
											MaxWin0x04ReSendData[i] = (byte) (Integer.parseInt(strLineMaxWin0x04Data.substring(0, strLineMaxWin0x04Data.indexOf(",")), 16) & 0xFF);
											strLineMaxWin0x04Data = strLineMaxWin0x04Data.substring(strLineMaxWin0x04Data.indexOf(",") + 1);
										}
									}
								}

								int iRetMaxWin0x04 = 0;
								byte RecvDataMaxWin0x04[] = new byte[1024];

								while (iRetMaxWin0x04 == 0) {
									if (globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
										// wait until sending is allowed, then check the platform again
										if (!globalVariable.isCanSend) {
											globalVariable.Sleep(2000);
											continue;
										}
										writeToSDFileMaxWin0x04_1("銓鼎定時回報補送發送",
												MaxWin0x04Data3);
										iRetMaxWin0x04 = globalVariable.clsSocket.TCE_CommandReSend_MaxWin(
												MaxWin0x04ReSendData,
												MaxWin0x04Data2,
												RecvDataMaxWin0x04, 5000);
									} 
									else {
										writeToSDFileMaxWin0x04_1("銓鼎定時回報補送發送",
												MaxWin0x04Data3);
										iRetMaxWin0x04 = globalVariable.clsSocket
												.TCE_CommandReSend_MaxWin(
														MaxWin0x04ReSendData,
														MaxWin0x04Data2,
														RecvDataMaxWin0x04, 5000);
									}

									Log.d("tony", "iRetMaxWin0x04:"
											+ iRetMaxWin0x04);
									if (iRetMaxWin0x04 > 0) {
										writeToSDFileMaxWin0x04("銓鼎定時回報補送接收",
												RecvDataMaxWin0x04, iRetMaxWin0x04);
										iSendMaxWin0x04++;
										globalVariable.Sleep(1000);
									} else {
										globalVariable.Sleep(2000);
									}
								}
							}
						} catch (Exception ex) {
							globalVariable.Sleep(2000);
						}

						// after 10 lines have been sent, the rest of the file is rewritten
						if (iSendMaxWin0x04 == 10) {
							break;
						}
					}

					if ((lineMaxWin0x04 = brMaxWin0x04.readLine()) != null) {
						if (iSendMaxWin0x04 > 0) {
							iSendMaxWin0x04 = ToZERO;
						}

						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x04CopyTemp.tmp", false);
						mFileWriter.write(lineMaxWin0x04 + "\r\n");
						mFileWriter.close();
						
						while ((lineMaxWin0x04 = brMaxWin0x04.readLine()) != null) {
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x04CopyTemp.tmp", true);
							mFileWriter.write(lineMaxWin0x04 + "\r\n");
							mFileWriter.close();
						}
						
						tempMaxWin0x04File.renameTo(MaxWin0x04File);
					} 
					else {	//補送完畢
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x04Copy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningMaxWinData0x04 = false;
					}

					brMaxWin0x04.close();
				} 
				catch (FileNotFoundException ex) {
					/******* 
					 * 檔案已被拋棄，則不補送。 
					 *******/
					isRunningMaxWinData0x04 = false;
				}
				catch (Exception ex) {
					Log.d("tony", "MaxWin0x04 resend error:" + ex);
				}
				
				globalVariable.Sleep(500);
			}

			if (isReSendMaxWinData) {
				isReSendMaxWinData = false;
			}

			if (!globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
				globalVariable.clsSocket.CloseSocket_MaxWin();
			}
		}
	};
}
