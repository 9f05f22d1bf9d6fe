package com.pelledor.bms;

/**
 * Timestamped speed sample. speed is an int, and time starts at zero.
 */
public class ClassSpeedData {
	// --------GPS的資料--------
	public long time = 0; // 取得時間
	public int speed = 0; // GPS的資料

}
