/*
 * Holds one record as public mutable fields; the constructor keeps the passed GlobalVariable and
 * gives defaults to only some fields.
 */
package com.pelledor.bms;

public class ClassVoucherOrder {
	public int iOrder;					// 排序
	public String str往返;
	public String str趟次;
	public String str路線編號;
	public String str駕駛ID;
	public String str駕駛姓名;
	public String str實際駛車日期;
	public String str語音路線;
	public String str起站ID;
	public String str區間起站;
	public String str迄站ID;
	public String str區間迄站;
	public String str出發時間;
	public String str到達時間;
	public String str狀態;
	public String str報班;
	public String str結班;
	public String str車號;
	public float f回收票值;
	public int i車上人數;
	private GlobalVariable globalVariable;
	
	public String strVPK;
	
	public String str小紅機;
	public String str座位;
	
	/**
	 * Only iOrder, f回收票值, i車上人數, strVPK, str往返 and str座位 get values here, so every other String
	 * field stays null until a caller sets it.
	 */
	public ClassVoucherOrder(GlobalVariable globalVariable){
		this.globalVariable = globalVariable;
		this.iOrder = 0;
		this.f回收票值 = 0;
		this.i車上人數 = 0;
		this.strVPK = "";
		this.str往返 = "";
		// Unlike strVPK and str往返, str座位 starts as the text "0" rather than empty.
		this.str座位 = "0";
	}
}
