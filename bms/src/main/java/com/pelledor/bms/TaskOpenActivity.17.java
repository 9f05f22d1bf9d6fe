package com.pelledor.bms;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

public class TaskOpenActivity extends Activity{
	private ClassScanTicket clsScanTicket;
	private boolean ConTicketCheck = true;
	private boolean TicketCheck = true;
	private boolean isHaveStation = false;
	private int iIndex = 0;
	public String ErrorMsg = "";
	private String strQRCode;
	
	private String strTicketNo = "";
	private int StationDownPeople = 0;
	private String strStationID = "";
	private MediaPlayer mp1;
	private MediaPlayer mp2;
	private MediaPlayer mp4;
	private MediaPlayer mp5;
	private MediaPlayer mp6;
	private MediaPlayer mp7;
	private MediaPlayer mp8;
	private MediaPlayer mp16;
	private MediaPlayer mp17;
	private MediaPlayer mp18;
	private MediaPlayer mp19;
	
	private MediaPlayer mp20;
	private MediaPlayer mp21;
	private MediaPlayer mp22;
	private MediaPlayer mp99;

	private Thread mThread_Again4;
	private Thread mThread_UpdatePeople;
	private Thread mThread_UpdateBusStatus;
	private Thread mThread_TicketSectionError;
	private Thread mThread_TicketDateError;
	
	private GlobalVariable globalVariable;
	//檢查QRCode是否正確
				private void ChkTicket2()
				{
					isHaveStation = false;
					int iDatalen = globalVariable.clsBarCodeScan.iDatalen;
					Log.d("tony", "QRCode Length:" + iDatalen);
					if (iDatalen < 180 && iDatalen > 210) {
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}
					new String(globalVariable.clsBarCodeScan.rxData, Charset.forName("BIG-5"));
					strQRCode = new String(globalVariable.clsBarCodeScan.rxData).trim();
					for (int i = 0; i < strQRCode.length(); i++) {
						char c = strQRCode.charAt(i);  //檢查英文
						if (Character.isLetter(c)) {
							strQRCode = strQRCode.substring(i);
							i = strQRCode.length();
						}
					}
					new String(globalVariable.clsBarCodeScan.rxData, Charset.forName("BIG-5"));
					Log.d("tony", strQRCode);
					int strlen = strQRCode.length();
					Log.d("tony", "strlen:" + strlen);
					if (strlen <= 133) {
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}
					if (clsScanTicket.Analysis(strQRCode) == false) {
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}
					if (clsScanTicket.tkClassID.equals("K")
							|| clsScanTicket.tkClassID.equals("A")
							|| clsScanTicket.tkClassID.equals("S")
							|| clsScanTicket.tkClassID.equals("F")
							|| clsScanTicket.tkClassID.equals("L")
							|| clsScanTicket.tkClassID.equals("G")) {
					} else {
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}
					if (clsScanTicket.tkBustopStartID.matches("[a-zA-Z0-9|\\.]*") == false){
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}
					if (clsScanTicket.tkNumber.matches("[a-zA-Z0-9|\\.]*") == false)
					{
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}

					String str路線編號 = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號;

					//全票回數票的票號加上檢查碼
					strTicketNo = clsScanTicket.tkNumber;
					if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1
							&& clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
						strTicketNo = strTicketNo + clsScanTicket.tkCheck;
					}

					//檢查是否重複刷票
					int iIndex = globalVariable.clsTicket.SeekTicketBarcode(strTicketNo);
					Log.d("tony", strTicketNo);
					if (iIndex >= 0) {
						ErrorMsg = "票證  重覆  刷票";
						SendMsg("TicketFail", " 票證  重覆  刷票...");
						mp21.start();
						SendMsgVaoucher(2);
						return;
					}

					//判別是否為同一路線，檢查票證上車站是否屬於此路線的站點
					boolean isCheckStartStop = false;
					boolean isCheckEndStop = false;
					boolean isInThisRoute = false;
					int CheckIndex = 0;
					if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1
							&& clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
						for (int i = 0; i < globalVariable.iStationCount; i++) {
							if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							}
						}
						if (isCheckStartStop == true) {
							for (int i = 0; i < globalVariable.iStationCount; i++) {
								if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								}
							}
						}
						if (isCheckEndStop == false) {
							isInThisRoute = false;
						} else {
							isInThisRoute = true;
						}

						if (isInThisRoute == false) {
							ErrorMsg = "票證  路線  異常";
							SendMsg("TicketFail", "票證  路線  異常...");
							mp20.start();
							mThread_TicketSectionError = new Thread(runTicketSectionError); //顯示票證  路線  異常...
							mThread_TicketSectionError.start();
							TicketCheck = false;
							ConTicketCheck = false;
							SendMsg("TicketSectionError",""); //顯示票證  路線異常
							return;
						}
					} else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) {
						for (int i = 0; i < globalVariable.iStationCount; i++) {
							if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							}
						}
						if (isCheckStartStop == true) {
							for (int i = 0; i < globalVariable.iStationCount; i++) {
								if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								}
							}
						}
						if (isCheckEndStop == false) {
							isInThisRoute = false;
						} else {
							isInThisRoute = true;
						}

						if (isInThisRoute == false) {
							ErrorMsg = "票證  路線  異常";
							SendMsg("TicketFail", "票證  路線  異常...");
							mp20.start();
							mThread_TicketSectionError = new Thread(runTicketSectionError); //顯示票證  路線  異常...
							mThread_TicketSectionError.start();
							TicketCheck = false;
							ConTicketCheck = false;
							SendMsg("TicketSectionError", ""); //顯示票證  路線異常
							return;
						}
					}else {
						if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("行李") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1){
						}else{
							for (int i = 0; i < globalVariable.iStationCount; i++) {
								if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									isCheckStartStop = true;
									CheckIndex = i;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									isCheckStartStop = true;
									CheckIndex = i;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									isCheckStartStop = true;
									CheckIndex = i;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									isCheckStartStop = true;
									CheckIndex = i;
									i = globalVariable.iStationCount;
								}
							}
							if (isCheckStartStop == true){
								for (int i = CheckIndex; i < globalVariable.iStationCount; i++)
								{
									if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
										isCheckEndStop = true;
										i = globalVariable.iStationCount;
									} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
										isCheckEndStop = true;
										i = globalVariable.iStationCount;
									} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
										isCheckEndStop = true;
										i = globalVariable.iStationCount;
									} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
										isCheckEndStop = true;
										i = globalVariable.iStationCount;
									}
								}
							}
							if (isCheckEndStop == false){
								isInThisRoute = false;
							}else{
								isInThisRoute = true;
							}

							if (isInThisRoute == false)
							{
								ErrorMsg = "票證  路線  異常";
								SendMsg("TicketFail", "票證  路線  異常...");
								mp20.start();
								mThread_TicketSectionError = new Thread(runTicketSectionError); //顯示票證  路線  異常...
								mThread_TicketSectionError.start();
								TicketCheck = false;
								ConTicketCheck = false;
								SendMsg("TicketSectionError",""); //顯示票證  路線  異常
								return;
							}
						}
					}

					boolean isCheckDate = false;
					if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1
							&& clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
						isCheckDate = true;
					} else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) {
						isCheckDate = true;
					} else if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1){
						isCheckDate = true;
					} else {
						if (clsScanTicket.tkDate.equals(globalVariable.strTodayDate1) == true) {
							isCheckDate = true;
						}
						if (clsScanTicket.tkDate.equals(globalVariable.strVoucherDate) == true) {
							isCheckDate = true;
						}
					}

					if (isCheckDate == false) {
						ErrorMsg = "票證  日期  異常";
						SendMsg("TicketFail", "票證  日期  異常...");
						mp22.start();
						mThread_TicketDateError = new Thread(runTicketDateError); //顯示票證  日期  異常...
						mThread_TicketDateError.start();
						TicketCheck = false;
						ConTicketCheck = false;
						SendMsg("TicketSectionError","");
						return;
					}
					else{
						if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1
								&& clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
							mp8.start();
							globalVariable.clsBusStatus.iBusTicketPeople ++;
							globalVariable.clsBusStatus.iBusTicketMoney = globalVariable.clsBusStatus.iBusTicketMoney +
									Integer.parseInt(clsScanTicket.tkMoney);
						} else if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1) {
							mp1.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("半票") != -1) {
							mp2.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) {
							mp4.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("優惠") != -1) {
							mp5.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("促銷") != -1) {
							mp6.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1) {
							mp16.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("孩童") != -1) {
							mp17.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1) {
							mp18.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {
							mp19.start();
						} else {
							mp7.start();
						}

						//初始化每站下車人次狀態
						try {
							FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
							mFileWriter.write("");
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1
								&& clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
							for (int i = globalVariable.iStationCount - 1; i > globalVariable.iStationIndex; i--) {
								if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								}
								if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								}
							}

							for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {
								//寫入每站下車人次狀態
								try {
									FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
									mFileWriter.write(i + "," + globalVariable.clsBusStatus.iDownPeople[i] + "\r\n");
									mFileWriter.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							if (isHaveStation == false) {
								strStationID = clsScanTicket.tkBustopEndID;
							}
						}  else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) {
							for (int i = globalVariable.iStationCount - 1; i > globalVariable.iStationIndex; i--) {
								if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								}
								if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								}
							}

							for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {
								//寫入每站下車人次狀態
								try {
									FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
									mFileWriter.write(i + "," + globalVariable.clsBusStatus.iDownPeople[i] + "\r\n");
									mFileWriter.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							if (isHaveStation == false) {
								strStationID = clsScanTicket.tkBustopEndID;
							}
						} else if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {

						} else {
							for (int i = globalVariable.iStationCount - 1; i > globalVariable.iStationIndex; i--) {
								Log.d("tony", "ticket index:" + i);
								if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									isHaveStation = true;
									break;
								}
							}
							for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {
								//寫入每站下車人次狀態
								try {
									FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
									mFileWriter.write(i + "," + globalVariable.clsBusStatus.iDownPeople[i] + "\r\n");
									mFileWriter.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							strStationID = clsScanTicket.tkBustopEndID;
						}
						Log.d("tony", "台中站人數:" + globalVariable.clsBusStatus.iDownPeople[16]);
						//儲存票證
						ClassSaveTicket CST = new ClassSaveTicket();
						CST.TicketVPK = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK;
						CST.TicketSN = strTicketNo;
						CST.StartStop = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID;
						globalVariable.clsTS.AddTicketData(CST);

						//建立票證資料
						try {
							FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/Ticket.txt", true);
							mFileWriter.write(

									globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK + ","
											+ strTicketNo + ","
											+ globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID + "\r\n"
							);
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						//建立票號資料
						try {
							FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", true);
							mFileWriter.write(
									strTicketNo + "," + clsScanTicket.tkMoney + "," + clsScanTicket.tkBustopStartID + clsScanTicket.tkBustopEndID + "\r\n"
							);
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {

						} else {
							globalVariable.clsBusStatus.iBusPeople ++;
							globalVariable.clsBusStatus.iBusPaperPeople ++;
						}
						ClassTicketBarcode CTB = new ClassTicketBarcode();
						CTB.iMoney = Integer.parseInt(clsScanTicket.tkMoney);
						CTB.str流水號 = strTicketNo;
						CTB.str路線 = clsScanTicket.tkRouteID;
						CTB.str迄站 = clsScanTicket.tkBustopStartID + clsScanTicket.tkBustopEndID;
						CTB.strQRCode = strQRCode;
						globalVariable.clsTicket.AddTicketBarcode(CTB);
						globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].f回收票值 = globalVariable.clsBusStatus.iBusMoney;

						int iColor = Color.WHITE;
						String strMsg = String.format("紙本票: %s - %s ( %s ), NT:%s",
								clsScanTicket.tkBustopStartName, clsScanTicket.tkBustopEndName,
								clsScanTicket.tkTypeName, clsScanTicket.tkMoney);
						new Thread(runTicket).start();

						mThread_UpdatePeople = new Thread(runUpdatePeople);
						mThread_UpdatePeople.start();

						mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
						mThread_UpdateBusStatus.start();
						SendMsg("ShowMsg", strMsg, iColor);
						return;
					}
				}

}
