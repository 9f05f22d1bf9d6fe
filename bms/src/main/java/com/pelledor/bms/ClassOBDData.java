package com.pelledor.bms;

/**
 * Timestamped OBD sample. value keeps the long as text.
 */
public class ClassOBDData {
	// --------OBD的資料--------
	public long time = 0; // 取得時間
	public String data = ""; // OBD的資料
	public String value = ""; // long値

}
