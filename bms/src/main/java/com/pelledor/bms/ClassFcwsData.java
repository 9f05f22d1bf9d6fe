package com.pelledor.bms;

/**
 * Timestamped FCWS sample. value holds the long as text, not as a number.
 */
public class ClassFcwsData {
	// --------FCWS的資料--------
	public long time = 0; // 取得時間
	public String data = ""; // FCWS的資料
	public String value = ""; // long値

}
