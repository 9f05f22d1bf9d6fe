/*
 * Holds the stop list for a route in listOfBS, along with fields describing one stop and the route
 * server's default host, port and platform. Boolean flags record whether station-in and
 * station-out messages were sent and voice prompts played. Of these flags, isPlayVoiceIn1 starts
 * true and every other one starts false. Callers rebuild the route by calling ClearBusStop and
 * then AddBusStop for each stop. The list is public and unsynchronized, so threads that share it
 * must coordinate outside this class.
 */
package com.pelledor.bms;

import java.util.ArrayList;
import java.util.List;

public class ClassBusStopList {

	public String strRouteID = "";
	public String strRouteUID = "";
	public String strRouteBranch = "";
	/**
	 * Both names default to the four-character string "null", not a null reference, so string
	 * calls on them don't throw. strStopID and the fields after it start as real nulls.
	 */
	public String str站名 = "null";
	public String strE站名 = "null";
	public int iCheckSeq = -2 ; //0-9,-1為不確定的站點因為太近，-2為終點站因為沒有
	public int iDownPeople = 0 ; //計算每一站下車人數
	
	public boolean isSendStationIn = false ;
	public boolean isSendStationOut = false ;
	public boolean isSendStationIn1 = false ; //判斷圖資進站的廣播訊息
	public boolean isSendStationOut1 = false ; //判斷圖資出站的廣播訊息
	public boolean isPlayVoiceIn = false ;
	public boolean isPlayVoiceOut = false ;
	public boolean isRouteInFinish = false ;
	public boolean isRouteInFinish1 = false ;
	
	public double StopTripDistance=0 ; //每一站與前一站的距離，or大車外出
	
	/**
	 * Unlike the other flags, this one starts true.
	 */
	public boolean isPlayVoiceIn1 = true ; //判斷是否已播放語音
	
	//===（收）圖資伺服器===
	public String Route_IP = "10.1.104.2";
	public int Route_Port = 50425;
	public String Route_Platform = "PTX";
		
	public String strStopID;
	public String strStopUID;
	public String strLati;
	public String strLong;
	
	
	public String strLati1;
	public String strLong1;
	public String strLati2;
	public String strLong2;
	
	public String str路線編號;
	public String str站序;
	public String str站點代號;
	public String str站點代號1;
	public String str站點代號2;
	public String str站點代號3;
	
	public String str往返;
	public String str起站;
	public String str迄站;
	public String str下車;
	
	
	public String str起站ID;
	public String str迄站ID;
	public String InRadius1;
	public String InRadius2;
	public String GetOffFlag;
	public String Boarding;
	
	public List<CloassBusStop> listOfBS = new ArrayList<CloassBusStop>();
	private GlobalVariable globalVariable ;
    public ClassBusStopList(GlobalVariable global){
    	globalVariable = global;
    	// Clearing a list that was just created changes nothing, so a new object always starts
    	// with no stops.
    	listOfBS.clear();
    }
    
    public void ClearBusStop(){
    	listOfBS.clear();
    }
    
    public void AddBusStop(CloassBusStop cbs){
    	listOfBS.add(cbs);
    }
}
