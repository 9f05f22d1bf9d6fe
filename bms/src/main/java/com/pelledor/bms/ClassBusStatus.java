/*
 * Holds shared, mutable bus state in public fields with no synchronization. It covers the GPS fix,
 * configuration, current trip identifiers, fares, passenger counts and motion-sensor readings.
 * Other code reads and writes these fields directly.
 */
package com.pelledor.bms;

public class ClassBusStatus {
	//===GPS===
	public String Gps_Long = "";
	public String Gps_Lat = "";
	/**
	 * Gps_Speed is an int and fKm a float, while most other GPS values stay strings.
	 */
	public int Gps_Speed = 0;
	public float fKm = 0;
	public String Gps_PDOP = "";
	public String Gps_Altitude = "";
	public String Gps_FixedStatus = "";
	public String Gps_FixedMode = "";
	public String Gps_TrackAngle = ""; 
	public String  Gps_Accuracy = ""; 
	
	//===Config
	public String strBusClass =  ""; 
	public String strPlant_ID =  ""; 
	
	//===班次號碼===
	public String strBusStatus = "" ;
	public String strVoucherStatus =  "";
	
	public String strVPK = "" ;			
	public String strRunsSN = "" ;	
	public String strBusRoute = "" ;		
	public String strBusDriver = "" ;
	
	public int iModSeat = 0 ; // 可搭乘人數
	public int iBusSeat = 0 ; // 坐位數
	public int iBusMoney = 0 ;
	public int iBusTicketMoney = 0 ; // 記錄是車票的價錢
	public int iBusPeople = 0 ;
	public int iBusPaperPeople = 0 ;
	public int iBusTicketPeople = 0 ;
	public int iBusMod = 0 ;
	public int iTotPeople = 0 ; //單攝車,報班計算人數用
	/**
	 * Per-stop alighting counts in a fixed 200-slot array: stop indexes above 199 throw.
	 */
	public int[] iDownPeople = new int[200];
	
	public float mdt_Sensor_Gx = 0 ;
	public float mdt_Sensor_Gy = 0 ;
	public float mdt_Sensor_Gz = 0 ;
	
	public String str報到 = "" ; //for LRM
	public String str報班 = "" ; //for LRM
	
	public ClassBusStatus(){
		for (int i = 0 ; i < 200 ; i++){
			iDownPeople[i] = 0 ;
		}
	}
	
}
