/*
 * Decodes a fixed-width ticket barcode. Analysis turns the text into BIG5 bytes and passes each
 * field's byte offset and width to GetByteString. Most fields are stored in the public tk fields
 * and logged. The sale-point and issuing-driver fields are logged but kept only in locals.
 */
package com.pelledor.bms;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ClassScanTicket {
	public String tkClassID; // 種類代碼
	public String tkClassName; // 種類名稱
	public String tkTypeID; // 類別代碼
	public String tkTypeName; // 類別名稱
	public String tkMoney; // 金額
	public String tkRouteID; // 票證路線代碼
	public String tkRouteName; // 票證路線名稱
	public String tkBustopStartID; // 起站代碼
	public String tkBustopStartName; // 起站名稱
	public String tkBustopEndID; // 迄站代碼
	public String tkBustopEndName; // 迄站名稱
	public String tkDate; // 發售時間 (YYYYMMDD)
	public String tkTime; // 發售時間 (HHMM)
	public String tkNumber; // 票證號碼
	public String tkCheck; // 迄站檢核碼

	private GlobalVariable globalVariable;

	public ClassScanTicket(GlobalVariable global) {
		globalVariable = global; // 建立並傳遞共用變數
	}

	public boolean Analysis(String strBarCode) {
		boolean isOK = true;

		// 解析票證條碼(BIG5 固定欄位)
		try {
			String strL;
			String strM;
			String strN;
			String strO;
			// Offsets count BIG5 bytes, not characters, so one Chinese character takes two. The
			// last field ends at byte 152, and shorter input makes the array read in GetByteString
			// throw ArrayIndexOutOfBoundsException. Only UnsupportedEncodingException is caught,
			// so false comes back only when BIG5 is unavailable.
			byte[] rxData = strBarCode.getBytes("BIG5"); // 字串轉byte

			// 種類代碼 0:聯票 、 1:國道 、 2:里程票 、 9:機場
			tkClassID = GetByteString(0, 1, rxData);
			Log.d("sam", tkClassID);

			// 種類名稱
			tkClassName = GetByteString(1, 8, rxData);
			Log.d("sam", tkClassName);

			// 種類分區代碼
			tkTypeID = GetByteString(9, 1, rxData);
			Log.d("sam", tkTypeID);

			// 類別名稱
			tkTypeName = GetByteString(10, 10, rxData);
			tkTypeName = tkTypeName.trim();
			Log.d("sam", tkTypeName);

			// 金額
			tkMoney = GetByteString(20, 4, rxData);
			Log.d("sam", tkMoney);

			// 路線代碼
			tkRouteID = GetByteString(24, 9, rxData);
			Log.d("sam", "路線:" + tkRouteID);

			// 路線名稱
			tkRouteName = GetByteString(33, 16, rxData);
			Log.d("sam", tkRouteName);

			// 起站代碼
			tkBustopStartID = GetByteString(49, 3, rxData);
			Log.d("sam", tkBustopStartID);

			// 起站名稱
			tkBustopStartName = GetByteString(52, 16, rxData);
			Log.d("sam", tkBustopStartName);

			// 迄站代碼
			tkBustopEndID = GetByteString(68, 3, rxData);
			Log.d("sam", tkBustopEndID);

			// 迄站名稱
			tkBustopEndName = GetByteString(71, 16, rxData);
			// String.trim only strips characters up to U+0020, so full-width spaces (U+3000) in
			// the stop name are removed here.
			tkBustopEndName = tkBustopEndName.replace("\u3000", "");
			Log.d("sam", tkBustopEndName);

			// 發售點分區
			strL = GetByteString(87, 1, rxData);
			Log.d("sam", "發售點分區:" + strL);

			// 發售點名稱
			strM = GetByteString(88, 12, rxData);
			Log.d("sam", strM);

			// 開票司機車號
			strN = GetByteString(100, 16, rxData);
			Log.d("sam", strN);

			// 開票司機員編
			strO = GetByteString(116, 8, rxData);
			Log.d("sam", strO);

			// 發售日期 yyyymmdd
			tkDate = GetByteString(124, 8, rxData);
			Log.d("sam", tkDate);

			// 發售時間
			tkTime = GetByteString(132, 4, rxData);
			Log.d("sam", tkTime);

			// 票證號碼
			tkNumber = GetByteString(136, 15, rxData);

			// 迄站檢核碼
			tkCheck = GetByteString(151, 1, rxData);
			Log.d("sam", tkCheck);

		} catch (UnsupportedEncodingException e) {
			isOK = false;
		}

		return isOK;

	}


	
	

	 public String GetByteString(int iStart,int iLen, byte[] rxData)
	    {
	        String strTemp;
	        // The buffer holds two zero bytes past the slice; they decode to NUL characters, which
	        // trim strips along with spaces. For example, GetByteString(20, 4, data) copies bytes
	        // 20 to 23 into a 6-byte buffer.
	        byte[] Map = new byte[iLen+2];

	        for(int i=0 ; i<iLen ; i++)
	        {
	            Map[i] = rxData[iStart+i];
	        }

	        Map[iLen] = 0x00;
	        Map[iLen+1] = 0x00;

	        try {
				strTemp = new String(Map, "BIG5");
				strTemp = strTemp.trim();  // 清除空格等
			} catch (UnsupportedEncodingException e) {
				strTemp = "";
			}

	        return strTemp;
	    }
}
