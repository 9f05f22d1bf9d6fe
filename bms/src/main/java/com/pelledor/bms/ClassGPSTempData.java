package com.pelledor.bms;

/**
 * Staging record for one GPS status row. Counts, money, speed and coordinates are all Strings. An
 * empty string means unset, not zero.
 */
public class ClassGPSTempData {
	public String BUS_NO = ""; // VARCHAR(10),
	public String VPK = ""; // VARCHAR(20),
	public String Status_DATE = ""; // DATETIME,
	public String MDT_Status = ""; // VARCHAR(20) DEFAULT NULL, -- 人工手動 正常 異常 偷車 拖吊
									// ETC OBD
	public String BUS_KM = ""; // INT(11) DEFAULT '0',
	public String BUS_PASSENGER_ELEC = ""; // INT(11) DEFAULT '0', -- 電子票 人次
	public String BUS_PASSENGER_PAPER = ""; // INT(11) DEFAULT '0', -- 歷史資料 也就是紙票人次
	public String BUS_PASSENGER_TICKET = ""; // INT(11) DEFAULT '0', -- 票證條碼人次

	public String BUS_MONEY_ELEC = ""; // INT(11) DEFAULT '0', -- 電子票 金額
	public String BUS_MONEY_PAPER = ""; // INT(11) DEFAULT '0', -- 歷史資料 也就是紙票金額
	public String BUS_MONEY_TICKET = ""; // INT(11) DEFAULT '0', -- 錢機 實體錢

	public String PEOPLE = ""; // INT(11) DEFAULT '0',

	public String BUS_GPS_SPEED = ""; // VARCHAR(40) DEFAULT NULL,
	public String Latitude = ""; // DECIMAL(12,9) DEFAULT '0', -- Latitude 緯度
	public String Longitude = ""; // DECIMAL(12,9) DEFAULT '0', -- Longitude 經度
	public String USER_ID = ""; // VARCHAR(10), -- 司機卡號
}
