/*
 * Holds one stop's coordinates, boarding code, check state and two sent-flags for ETC in and out.
 */
package com.pelledor.bms;

public class ClassETCList {
	public String str名稱 = "null";
	public String strStopUID;
	public String strLong;
	public String strLati;
	public int iCheckSeq = -2; // [int] => -2 不列入狀態,-1:尚未判斷 進站=1,離站=0
	public String strBoarding; // [string] => P,S,SH,UI,U
	public boolean isSendStationETCIn = false; // 定義ETC_In有沒有送過
	public boolean isSendStationETCOut = false;

	private GlobalVariable globalVariable;

	public ClassETCList(GlobalVariable global) {
		globalVariable = global; // 建立並傳遞共用變數
	}

}
