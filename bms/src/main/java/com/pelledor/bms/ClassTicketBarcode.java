/*
 * Plain data holder for one ticket barcode. Text fields start empty, iMoney starts at 0 and
 * dtUser_Date at construction time; ClassTicket keys entries by str流水號 and sums iMoney.
 */
package com.pelledor.bms;

import java.util.Date;

public class ClassTicketBarcode
{
	public int iUpService = 0;
	public String strID票別 = "";
	public String strID票種 = "";
	public String strID路線 = "";
	public String strID起站 = "";
	public String strID迄站 = "";
	public String strID發售點 = "";
	public String str票別 = "";
	public String str票種 = "";
	
	public int iMoney = 0;
	
	public String str路線 = "";
	public String str起站 = "";
	public String str迄站 = "";
	public String str發售點 = "";
	public String str發售點_代碼 = "";
	public String str發售日期 = "";
	public String str車班日期 = "";
	public String str發車時間 = "";
	public String str流水號 = "";
	public String str檢查碼 = "";
	public String str加密 = "";
	
	
	public String strQRCode = "";
	public Date dtUser_Date = new Date();
}
