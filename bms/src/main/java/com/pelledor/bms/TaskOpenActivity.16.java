package com.pelledor.bms;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import java.io.FileWriter;
import java.io.IOException;

public class TaskOpenActivity extends Activity {
	
	private GlobalVariable globalVariable;
	
	private boolean ConTicketCheck = true;
	private String strQRCode;
	private boolean TicketCheck = true;
	private ClassScanTicket clsScanTicket;

	private Thread mThread_UpdatePeople, mThread_TicketDateError,
	        mThread_TicketSectionError, mThread_UpdateBusStatus;

	private MediaPlayer mp1, mp2, mp4, mp5, mp6, mp7, mp8, mp16, mp17, mp18, mp19, mp20, mp21, mp22, mp99;

	private boolean isHaveStation = false;
	private int iIndex = 0;
	public String ErrorMsg = "";

	private String strTicketNo = ""; 

	private int StationDownPeople = 0;
	private String strStationID = "";
	
	/**
	 * 檢查DVR票證
	 */
	private void ChkTicketDVR(){
		isHaveStation = false;
		Log.d("BmsDebug", "QRCode Length:" + globalVariable.DVRBarCodeLength);
	    if (globalVariable.DVRBarCodeLength>=180 && globalVariable.DVRBarCodeLength<=210) {
	    	strQRCode=globalVariable.DVRBarCodeValue;
	    	
	    	//從第一個英文字母開始取QRCode
	        for (int i=0;i<strQRCode.length();i++) {
	        	char temp = strQRCode.charAt(i);
	        	if (Character.isLetter(temp)) {
	                strQRCode = strQRCode.substring(i);
	                i=strQRCode.length();
	            }
	        }
	    }else{
	        ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
	        SendMsgVaoucher(1);
	        return;
	    }
		Log.d("BmsDebug",strQRCode);
		int strlen = strQRCode.length();
		Log.d("BmsDebug","strlen:"+strlen);
		if (strlen<=133)
		{
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		if (clsScanTicket.Analysis(strQRCode)==false)
		{
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		if (!(clsScanTicket.tkClassID.equals("K") || clsScanTicket.tkClassID.equals("A") ||
		      clsScanTicket.tkClassID.equals("S") || clsScanTicket.tkClassID.equals("F") ||
		      clsScanTicket.tkClassID.equals("L") || clsScanTicket.tkClassID.equals("G")) )
		{
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		if (!clsScanTicket.tkBustopStartID.matches("[a-zA-Z0-9|\\.]*"))
		{
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		if (!clsScanTicket.tkNumber.matches("[a-zA-Z0-9|\\.]*"))
		{
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		try {
			Integer.parseInt(clsScanTicket.tkMoney);
		} catch (NumberFormatException e) {
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		String str路線編號 = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號;
		//==========================================================
		//前端直接判斷票號是否重覆
		strTicketNo = clsScanTicket.tkNumber;
		//若為全票回數票,比對票證時,須加上檢查號碼後才比對
		if ((clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)&&(clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1))
		{
			strTicketNo = strTicketNo + clsScanTicket.tkCheck;
		}
		int iIndex = globalVariable.clsTicket.SeekTicketBarcode(strTicketNo);
		Log.d("BmsDebug", strTicketNo);
		if (iIndex >= 0)    //-1:未找到票值資料
		{
			ErrorMsg = "票證  重覆  刷票";
			SendMsg("TicketFail"," 票證  重覆  刷票...");
			mp21.start();
			SendMsgVaoucher(2);
			return;
		}
		//判斷路線
    	int CheckIndex = 0;
    	boolean isCheckEndStop = false;
    	boolean isInThisRoute = false;
		if ((clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)&&(clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1))
		{
	    	for (int i=0;i<globalVariable.iStationCount;i++)
	    	{
	    		if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;

	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;

	    		}
	    		else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;

	    		}
	    	}
	    	//************************************************
	    	if (isCheckEndStop==true)
	    	{
		    	//For 全票
				for (int i=0;i<globalVariable.iStationCount;i++)
				{
				  if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
		
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }
				  else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				   }
				}
	    	}
			if (isInThisRoute==false)	//迄站站點不存在本路線上
			{
				ErrorMsg = "票證  路線  異常";
				SendMsg("TicketFail","票證  路線  異常...");
				mp20.start();
				mThread_TicketSectionError=new Thread(runTicketSectionError);
				mThread_TicketSectionError.start();
				TicketCheck = false;
				ConTicketCheck = false;
				SendMsg("TicketSectionError","");
				return;	
			}	    
		}else if ((clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1))
		{
			//For 來回
			//************************************************
	    	for (int i=0;i<globalVariable.iStationCount;i++)
	    	{
	    		if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	
	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}
	    		else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}
	    	}
	    	//************************************************
	    	if (isCheckEndStop==true)
	    	{
				for (int i=0;i<globalVariable.iStationCount;i++)
				{
					//判斷迄站是否存在本路線上
				  if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
		
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }
				  else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }
				}
	    	}
			if (isInThisRoute==false)	//迄站站點不存在本路線上
			{
				ErrorMsg = "票證  路線  異常";
				SendMsg("TicketFail","票證  路線  異常...");
				mp20.start();
				mThread_TicketSectionError=new Thread(runTicketSectionError);
				mThread_TicketSectionError.start();
				TicketCheck = false;
				ConTicketCheck = false;
				SendMsg("TicketSectionError","");
				return;	
			}
		}else if ( (clsScanTicket.tkTypeName.trim().indexOf("補")!=-1) 
				|| (clsScanTicket.tkTypeName.trim().indexOf("寵物")!=-1)
				|| (clsScanTicket.tkTypeName.trim().indexOf("行李")!=-1))	//有補過票, 不管起訖站
		{
			
		}else
		{
			//For 其他票別
			//************************************************
	    	for (int i=0;i<globalVariable.iStationCount;i++)
	    	{
	    		if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
	    		{
	    			CheckIndex = i;
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	
	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
	    		{
	    			CheckIndex = i;
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
	    		{
	    			CheckIndex = i;
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}
	    		else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
	    		{
	    			CheckIndex = i;
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}
	    	}
	    	//************************************************
	    	if (isCheckEndStop==true)
	    	{
	    		// 從起站開始逐步判斷迄站是否存在
	    		for (int i=CheckIndex;i<globalVariable.iStationCount;i++)
				{
				  if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
		
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }
				  else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }
				}
	    	}
			if (isInThisRoute==false)	//迄站站點不存在本路線上
			{
				ErrorMsg = "票證  路線  異常";
				SendMsg("TicketFail","票證  路線  異常...");
				mp20.start();
				mThread_TicketSectionError=new Thread(runTicketSectionError);
				mThread_TicketSectionError.start();
				TicketCheck = false;
				ConTicketCheck = false;
				SendMsg("TicketSectionError","");
				return;	
			}
		}
		if (
			//全票回數票不判斷日期
			((clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)&&(clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1))
			|| (clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1)			//來回票不判斷日期
			|| (clsScanTicket.tkTypeName.trim().indexOf("補")!=-1)			//補償票不判斷日期
			||	(clsScanTicket.tkDate.equals(globalVariable.strTodayDate1))
			|| (clsScanTicket.tkDate.equals(globalVariable.strVoucherDate)))
		{

			if (((clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)&&(clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1)))
			{
				//語音撥放
				mp8.start();
				globalVariable.clsBusStatus.iBusTicketPeople++;
				globalVariable.clsBusStatus.iBusTicketMoney += Integer.parseInt(clsScanTicket.tkMoney);
			}else
			{
				//語音撥放
				if (clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)
				{
					mp1.start();
				}
				else{
					if (clsScanTicket.tkTypeName.trim().indexOf("半票")!=-1)
					{
						mp2.start();
					}else{
						if (clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1)
						{
							mp4.start();
						}else{
							if (clsScanTicket.tkTypeName.trim().indexOf("優惠")!=-1)
							{
								mp5.start();
							}else{
								if (clsScanTicket.tkTypeName.trim().indexOf("促銷")!=-1)
								{
									mp6.start();
								}else{
									if (clsScanTicket.tkTypeName.trim().indexOf("補")!=-1)
									{
										mp16.start();
									}else
										if (clsScanTicket.tkTypeName.trim().indexOf("孩童")!=-1)
										{
											mp17.start();
										}else
											if (clsScanTicket.tkTypeName.trim().indexOf("寵物")!=-1)
											{
												mp18.start();
											}else
												if (clsScanTicket.tkTypeName.trim().indexOf("行李")!=-1)
												{
													mp19.start();
												}else
												{
													mp7.start();
												}
								}
							}
						}
					}
				}
			}
			//前端統計站間人數
			//每站下車人數    格式:站序,人數
			try {
				FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false); 
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			//**************************************************
			if (((clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)&&(clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1)))
			{
				//全票回數票要從迄站開始逐步往前找站
				for (int i = globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--)
				{
					if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 isHaveStation = true;
						 strStationID = clsScanTicket.tkBustopEndID;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;						
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 isHaveStation = true;
						 strStationID = clsScanTicket.tkBustopStartID;
						 break;	
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;
						 isHaveStation = true;
						 break;
					 }
				 }	
				for (int i = globalVariable.iStationIndex+1;i<globalVariable.iStationCount;i++)
				{
					try {
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true); 
						mFileWriter.write(String.valueOf(i)+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}	 			
			 	}
				if (isHaveStation == false )
				{
					strStationID = clsScanTicket.tkBustopEndID;
				}
			}else
			if ((clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1))
			{
				//來回票要從迄站開始逐步往前找站
				for (int i = globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--)
				{
					if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 isHaveStation = true;
						 strStationID = clsScanTicket.tkBustopEndID;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;						
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 isHaveStation = true;
						 strStationID = clsScanTicket.tkBustopStartID;
						 break;	
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;
						 isHaveStation = true;
						 break;
					 }
				 }	
				for (int i = globalVariable.iStationIndex+1;i<globalVariable.iStationCount;i++)
				{
					try {
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true); 
						mFileWriter.write(String.valueOf(i)+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}	 			
			 	}
				if (isHaveStation == false )
				{
					strStationID = clsScanTicket.tkBustopEndID;
				}				
			}else
				//補過票、寵物、行李以外的其他票
				if (!( (clsScanTicket.tkTypeName.trim().indexOf("補")!=-1) 
						|| (clsScanTicket.tkTypeName.trim().indexOf("寵物")!=-1)
						|| (clsScanTicket.tkTypeName.trim().indexOf("行李")!=-1)))
				{
					for (int i = globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--)
					{
						if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
						{
							 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
							 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
							 isHaveStation = true;
							 break;
						}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
						{
							 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
							 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
							 isHaveStation = true;
							 break;
						}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
						{
							 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
							 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
							 isHaveStation = true;
							 break;
						}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
						{
							 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
							 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
							 isHaveStation = true;
							 break;
						}
					 }
					for (int i = globalVariable.iStationIndex+1;i<globalVariable.iStationCount;i++)
					{
						try {
							FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true); 
							mFileWriter.write(String.valueOf(i)+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}	 			
				 	}					
					strStationID = clsScanTicket.tkBustopEndID;
				}
			
			//******************************************			
			Log.d("BmsDebug", "台中站人數:"+globalVariable.clsBusStatus.iDownPeople[16]);
			//end  統計站間人數
			ClassSaveTicket CST = new ClassSaveTicket();
			CST.TicketVPK = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK;
			CST.TicketSN = strTicketNo;
			CST.StartStop = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID;
			globalVariable.clsTS.AddTicketData(CST);
			//記錄voucher id,vousher no,起站
    		try {
    			FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/Ticket.txt", true);
				mFileWriter.write(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK+","+strTicketNo+","+globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID+"\r\n");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			//record ticket no. money
			try {
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", true);
				mFileWriter.write(strTicketNo+","+clsScanTicket.tkMoney+","+clsScanTicket.tkBustopStartID+clsScanTicket.tkBustopEndID+"\r\n");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
			//補票、寵物、行李不算上車人數
			if (!(clsScanTicket.tkTypeName.trim().indexOf("補")!=-1 || clsScanTicket.tkTypeName.trim().indexOf("寵物")!=-1 || clsScanTicket.tkTypeName.trim().indexOf("行李")!=-1)) 
			{
				globalVariable.clsBusStatus.iBusPeople ++;//上車人數+1
				globalVariable.clsBusStatus.iBusPaperPeople ++;//上車紙本票人數+1
			}
			//==========================================================
			//記錄刷票
			ClassTicketBarcode CTB = new ClassTicketBarcode();
			CTB.iMoney = Integer.parseInt(clsScanTicket.tkMoney);
			CTB.str流水號 = strTicketNo;
			CTB.str迄站 = clsScanTicket.tkBustopStartID + clsScanTicket.tkBustopEndID;
			CTB.str路線 = clsScanTicket.tkRouteID;
			CTB.strQRCode = strQRCode;
			globalVariable.clsTicket.AddTicketBarcode(CTB);
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].f回收票值 = globalVariable.clsBusStatus.iBusMoney;
			String strTicket = String.format("紙本票: %s - %s ( %s ), NT:%s",clsScanTicket.tkBustopStartName,clsScanTicket.tkBustopEndName,clsScanTicket.tkTypeName,clsScanTicket.tkMoney);
			Thread mThread = new Thread(runTicket);            
		    mThread.start();
		    mThread_UpdatePeople=new Thread(runUpdatePeople);
		    mThread_UpdatePeople.start();
		    mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
		    mThread_UpdateBusStatus.start();					//更新UI與站間人數
			SendMsg("ShowMsg",strTicket,-1);
			return;				
		}
		else
		{
			//***************************************************************
			ErrorMsg = "票證  日期  異常";
			SendMsg("TicketFail","票證  日期  異常...");
			mp22.start();
			mThread_TicketDateError=new Thread(runTicketDateError);
			mThread_TicketDateError.start();
			TicketCheck = false;
			ConTicketCheck = false;
    		SendMsg("TicketSectionError","");
    		return;
		}		
	}    
}
