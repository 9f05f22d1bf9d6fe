package com.pelledor.bms;

/**
 * Staging record for one FCWS row. Every column is a String, flags and coordinates included, so
 * callers convert values to text first. An empty string marks an unset field.
 */
public class ClassFCWSTempData {
	public String BUS_NO = ""; // VARCHAR(10)
	public String VPK = ""; // VARCHAR(20),
	public String DevFail = "";
	public String FCWS_DATE = ""; // DATETIME, --時間
	public String ZeroSpeed = ""; // TINYINT(1) DEFAULT '0', --0車速狀態
	public String HeadwayValid = ""; // DIN(1) DEFAULT '0', --0車距有效
	public String HeadwayMeasurement = ""; // DIN(1) DEFAULT '0', --0車距測量
	public String Maintenance = ""; // DIN(1) DEFAULT '0', -- 無資料
	public String ErrorValid = ""; // DIN(1) DEFAULT '0', -- 錯誤有效位元
	public String ErrorCode = ""; // TINYINT(3) DEFAULT '0', -- 錯誤代碼
	public String LDW_Off = ""; // TINYINT(1) DEFAULT '0',--0車道偏移 = 3 bit0 and bit1
	public String LDW_Left = ""; // TINYINT(1) DEFAULT '0', -- 0無資料
	public String LDW_Right = ""; // TINYINT(1) DEFAULT '0',  -- 0無資料
	public String Latitude = ""; // DECIMAL(12,9) DEFAULT '0', -- 緯度
	public String Longitude = ""; // DECIMAL(12,9) DEFAULT '0', -- 經度
	public String USER_ID = ""; // VARCHAR(10)  -- 司機卡號
	public String Peds_DZ = "";
	public String Peds_FCW = "";
	public String FCW_ON = "";
	public String FailSafe = "";
	public String TamperAlert = "";
}
