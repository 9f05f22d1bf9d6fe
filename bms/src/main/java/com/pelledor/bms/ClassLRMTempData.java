package com.pelledor.bms;

/**
 * Staging record for one LRM row. Every column, counters and money included, is held as text, and
 * an empty string is the unset value. VPK is the only NOT NULL column.
 */
public class ClassLRMTempData {
	public String VPK = ""; // VARCHAR(50) NOT NULL,
	public String Ticket_Time = ""; // DATETIME DEFAULT NULL,
	public String LINE_A_NO = ""; // VARCHAR(20) DEFAULT NULL, -- 公專原資料 直接填入
	public String BUS_NO = ""; // VARCHAR(20) DEFAULT NULL,
	public String Direction = ""; // VARCHAR(20) DEFAULT NULL,
	public String Login = ""; // VARCHAR(20) DEFAULT NULL, -- 可以是2進制
	public String USER_ID = ""; // VARCHAR(20) DEFAULT NULL, -- 司機卡號
	public String Geton_Counter = ""; // INT(20) DEFAULT NULL,
	public String Getoff_Counter = ""; // INT(20) DEFAULT NULL,
	public String Remaining_Counter = ""; // INT(20) DEFAULT NULL,
	/**
	 * Counter and money fields come in pairs per fare type: adult, half, student, welfare, token
	 * and ticket.
	 */
	public String Card_Counter_Adult = ""; // INT(20) DEFAULT NULL,
	public String Card_Money_Adult = ""; // INT(20) DEFAULT NULL,
	public String Card_Counter_Half = ""; // INT(20) DEFAULT NULL,
	public String Card_Money_Half = ""; // INT(20) DEFAULT NULL,
	public String Card_Counter_Student = ""; // INT(20) DEFAULT NULL,
	public String Card_Money_Student = ""; // INT(20) DEFAULT NULL,
	public String Welfare_Counter = ""; // INT(20) DEFAULT NULL,
	public String Welfare_Money = ""; // INT(20) DEFAULT NULL,
	public String Token_Counter = ""; // INT(20) DEFAULT NULL,
	public String Token_Money = ""; // INT(20) DEFAULT NULL,
	public String Ticket_Counter = ""; // INT(20) DEFAULT NULL,
	public String Ticket_Money = ""; // INT(20) DEFAULT NULL,
	public String BUS_STOP = ""; // VARCHAR(20) DEFAULT NULL,
	public String GPS_Status = ""; // VARCHAR(20) DEFAULT NULL,
	public String GPS_Speed = ""; // VARCHAR(20) DEFAULT NULL,
	public String Wheel_Speed = ""; // VARCHAR(20) DEFAULT NULL,
	public String Latitude = ""; // DECIMAL(12,9) DEFAULT '0', -- Latitude 緯度
	public String Longitude = ""; // DECIMAL(12,9) DEFAULT '0', -- Longitude 經度
	public String Engine_Speed = ""; // VARCHAR(20) DEFAULT NULL,
	public String Digital_Signal = ""; // VARCHAR(20) DEFAULT NULL,

}
