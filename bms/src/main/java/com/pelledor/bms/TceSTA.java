/*
 * Loads a bus route table from a BIG5 text file on external storage into in-memory lists.
 * LoadStaFile waits for the directory, reads the optional banner section, then reads route
 * sections starting at the line after that section, and finally parses each route's ID, branch,
 * direction names and stations. The banner and route readers each open the file separately and are
 * linked only by the line count that LoadBanner returns. Station parsing works on the raw lines
 * kept in each route's StaList, so initRouteData and initStation must run after LoadRoute.
 */
package com.pelledor.bms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TceSTA {
	private GlobalVariable globalVariable;
	private String strStaDir = "/mnt/sdcard/BMS";
	private String strStaFile = "Readysta.STA";
	/**
	 * Set true by LoadStaFile once routes have been read and parsed; nothing in this class sets it
	 * back to false.
	 */
	public boolean isLoadSta = false;
	public boolean isRunning = false;
	
	public ArrayList<ClassRoute> RouteList = new ArrayList<ClassRoute>();
	public ArrayList<ClassStation> StationList = new ArrayList<ClassStation>();
	public ClassBanner clsBanner = new ClassBanner();
	
	/**
	 * One route section: RouteFlag keeps its header line, StaList keeps the non-English lines
	 * under it, and the two station lists are built from StaList by the station loaders.
	 */
	public class ClassRoute {
		public int 	 RouteID = 0;
		public byte  RouteDirect = 1;   //去:1 返:2
		public char  RouteBranch = '0'; //正線:'0' 其他:'1~9'
		public String RouteName_Go = "";
		public String RouteName_Re = "";
		public String RouteFlag = "";
		public ArrayList<String> StaList = new ArrayList<String>();
		
		public ArrayList<ClassStation> StationList_Go = new ArrayList<ClassStation>();
		public ArrayList<ClassStation> StationList_Re = new ArrayList<ClassStation>();
	}
	
	public class ClassStation {
		public int    StationIndex  = 0;    //站名序號
		public String StationName   = "";   //站名
		public String StationEnglish= "";   //英文站名
		public String GPS_Long      = "";   //經度
		public String GPS_Lati      = "";   //緯度  
		public String VoiceNum      = "";   //站名語音編號
	}
	
	/**
	 * Amount counts the lines added to BannerList; PeriodSec stays 0 when the banner has no PERIOD
	 * line.
	 */
	public class ClassBanner {
		public int PeriodSec     = 0;
		public int Amount        = 0;
		public int iIndex        = 0;
		public ArrayList<String> BannerList = new ArrayList<String>();
	}
	
	public TceSTA(GlobalVariable g) {
		globalVariable = g;
	}
	
	public boolean LoadStaFile() {
		int iCount = 0;
		// Gives up after 201 failed existence checks, calling Sleep(500) between them.
		while (CheckDir() == false) {
			iCount++;
			if (iCount > 200) return false; //取消等待
			globalVariable.Sleep(500);
		}
		
		String strFile = strStaDir + "/" + strStaFile;
		// The result is the number of lines the banner parse consumed, including the blank line
		// that ends it. LoadRoute skips that many lines, so banner text is never read as a route.
		int iIndex = LoadBanner(strFile);
		// LoadRoute returns the size of RouteList, so the parse steps run only when at least one
		// route exists.
		if (LoadRoute(strFile, iIndex) > 0) {
		    initRouteData();
			initStation();
			isLoadSta = true;
			return true;
		} else {
			return false;
		}
	}
	

	private int LoadBanner(String strFile) { // 撈取banner資料
		int iIndex = 0;
		try {
			FileInputStream fis = new FileInputStream(new File(strFile));
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, "BIG5"));
			
			int iLocStart = -1;
			while (iLocStart == -1) {
				String _strTemp = br.readLine();
				if (_strTemp == null) { // no banner section: the routes are read from the top
					br.close();
					fis.close();
					return 0;
				}
				// Lines before the marker are counted too, so any route headers above the banner
				// are also skipped by LoadRoute.
				iLocStart = _strTemp.indexOf("[!BANNER]");
				iIndex++;
			}
			
			String strTemp = br.readLine();
			    iIndex++;
			// PERIOD is optional. When it is present, the text after '=' becomes PeriodSec
			// ("PERIOD=5" gives 5), and the next line becomes the first banner candidate.
			if (strTemp.indexOf("PERIOD") > -1) {
				String str1 =  strTemp.substring(strTemp.indexOf("=") + 1).trim();
				clsBanner.PeriodSec = Integer.valueOf(str1);
				strTemp		= br.readLine();
			    iIndex++;
			}
			
			while (strTemp != null && !strTemp.trim().equals("")) {
				if (strTemp.length() > 0) {
					clsBanner.BannerList.add(strTemp);
					clsBanner.Amount++;
				}
				strTemp = br.readLine();
				iIndex++;
			}
			
			br.close();
			fis.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}   
		
		return iIndex;
	}
	
	private int LoadRoute(String strFile, int iLine) { // 撈取站牌資料
		try {
			FileInputStream fis = new FileInputStream(new File(strFile));
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, "BIG5"));
			
			for (int i = 0; i<iLine; i++) {
				br.readLine(); //skip
			}
			String strTemp = br.readLine();
			int iStart = 0;
			
			while (strTemp != null) {
				iStart = strTemp.indexOf("[") + 1;
				// Any line containing ']' opens a route section, and the whole line is kept as
				// RouteFlag for initRouteData. Other lines outside a section are ignored.
				if (strTemp.indexOf("]") > -1) {
					ClassRoute clsRoute = new ClassRoute();
							   clsRoute.RouteFlag = strTemp;
					
					boolean isEndRoute = true;
					// A section runs until a trimmed blank line or the end of the file; the outer
					// loop then continues with the line after that blank.
					while (isEndRoute) {
						strTemp = br.readLine();
						if (strTemp != null) {
							strTemp = strTemp.trim();
							if (strTemp.equals("")) {
								isEndRoute = false;
							} else {
								//英文站名資料第二個字元為 "("
								if (!strTemp.substring(1,2).equals("(")) {
									clsRoute.StaList.add(strTemp);
								}
							}
						} else {
							isEndRoute = false;
						}
					}
					RouteList.add(clsRoute);
				}
				strTemp = br.readLine();
			}
			br.close();
			fis.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Returns the total size of RouteList, which LoadStaFile treats as success when it is
		// above zero.
		return RouteList.size();
	}
	
	private void initRouteData() { // init路線編號
		int iMax    = RouteList.size();
		
		for (int i=0; i<iMax; i++) {
			ClassRoute clsRoute = RouteList.get(i);
			String     strFlag  = clsRoute.RouteFlag;
			// RouteFlag must start with '[' followed by four digits, and its sixth character is
			// ']' for the main line or else the branch character. "[0012]" gives ID 12 and branch
			// '0'; "[0012A]" gives ID 12 and branch 'A'.
			String     strID    = strFlag.substring(1, 5);
			String     strBranch= strFlag.substring(5,6);
			
			clsRoute.RouteID = (Integer.valueOf(strID));
			if (strBranch.equals("]")) {
				clsRoute.RouteBranch = '0';
			} else {
				clsRoute.RouteBranch = (char)(strBranch.getBytes()[0]);
			}
			
			// The direction names sit in the last two StaList lines, so each route needs at least
			// two lines under its header. Joining the two lines lets ":F" and ":B" appear on
			// either one.
			int ilen = clsRoute.StaList.size();
			String strCheck1 = clsRoute.StaList.get(ilen-2);
			String strCheck2 = clsRoute.StaList.get(ilen-1);
			strCheck1 = strCheck1 + strCheck2;
			//正向反向名稱
			int iIndexGo = strCheck1.indexOf(":F");
			int iIndexRe = strCheck1.indexOf(":B"); 
			if (iIndexGo > -1) {
			    // The name is the text between the first pair of double quotes after the marker,
			    // so ':F "North"' gives North.
			    int iStart = strCheck1.indexOf('"', iIndexGo) + 1;
			    int iEnd   = strCheck1.indexOf('"', iStart);
			    strCheck2  = strCheck1.substring(iStart, iEnd);
			    clsRoute.RouteName_Go = strCheck2;
			} 
			if (iIndexRe > -1) {
			    int iStart = strCheck1.indexOf('"', iIndexRe) + 1;
			    int iEnd   = strCheck1.indexOf('"', iStart);
			    strCheck2  = strCheck1.substring(iStart, iEnd);
			    clsRoute.RouteName_Re = strCheck2;
			}
		}
	}
	
	private void initStation() {
		LoadStationGo();
		LoadStationRe();
	}
	
	/**
	 * Builds StationList_Go in file order from the lines that start with 'F'.
	 */
	private void LoadStationGo() {
		int iRouteMax = RouteList.size();
		for (int i=0; i<iRouteMax; i++) {
			ClassRoute clsRoute      = RouteList.get(i);
		    int        iStationMax   = clsRoute.StaList.size();
		    
		    int iIndex = 0;
		    for (int x=0; x<iStationMax; x++) {
		    	ClassStation clsStation = null;
		    	String strNameEng = "";
		    	String strData    = clsRoute.StaList.get(x);
		    	String strCheck   = strData.substring(0, 1);
		    	
		    	if(strCheck.equals("F")) {
		    		clsStation = new ClassStation();
		    		int iStart = 0;
		    		int iEnd   = 0;
		    		// Fields are comma-separated, and the name is the fifth field, between the
		    		// fourth and fifth commas. Example line: F,1,2,3,"A"("Stop A"),6, 121.50,
		    		// 25.04, 121.51, 25.05,07
		    		iStart= strData.indexOf(',');
		    		iStart= strData.indexOf(',', (iStart + 1));
		    		iStart= strData.indexOf(',', (iStart + 1));
		    		iStart= strData.indexOf(',', (iStart + 1)); //站名 開始
		    		iEnd  = strData.indexOf(',', (iStart + 1));
		    		int iLongStart = strData.indexOf(',', (iEnd + 1));       //去程經度 開始
		    		int iLatiStart = strData.indexOf(',', (iLongStart + 1)); //去程緯度 開始
		    		int iLatiEnd   = strData.indexOf(',', (iLatiStart + 1));
		    		// The voice number is everything after the tenth comma ("07" in the example),
		    		// skipping the return coordinates held in fields 9 and 10.
		    		int iVoice     = strData.indexOf(',', strData.indexOf(',', (iLatiEnd + 1)) + 1); //語音檔案
		    		
		    		// The Chinese name is the first quoted text, and the English name lies between
		    		// the last '("' and '")'. For "A"("Stop A") these give A and Stop A.
		    		String strName   = strData.substring(iStart + 1, iEnd).trim();
		    		int    iStartIndex 	= strName.indexOf('"') + 1;
		    		int    iEndIndex    = strName.indexOf('"', iStartIndex);
		    		String strStationName 	= strName.substring(iStartIndex, iEndIndex);
		    		iStartIndex = strName.lastIndexOf("(\"") + 2;
		    		iEndIndex   = strName.lastIndexOf("\")");
		    		// When there is no '("', lastIndexOf returns -1 and iStartIndex becomes 1, so
		    		// the English name is taken only when '")' is found.
		    		if ((iStartIndex > 0) & (iEndIndex > 0)) {
		    			strNameEng = strName.substring(iStartIndex, iEndIndex);
		    		}
		    		
		    		// The +2 skips the comma and the one character after it. For the example,
		    		// longitude is "121.50" and latitude is "25.04".
		    		String strGPSLong    = strData.substring(iLongStart + 2, iLatiStart);
		    		String strGPSLati    = strData.substring(iLatiStart + 2, iLatiEnd);
		    		String strVoiceNum   = strData.substring(iVoice + 1);
		    		
		    		// Stations whose longitude text is exactly "0" are dropped and take no index,
		    		// so StationIndex runs 0, 1, 2 over the kept stations only.
		    		if (strGPSLong.equals("0")==false) {
			    		clsStation.StationIndex   = iIndex++;
			    		clsStation.StationName    = strStationName; 
			    		clsStation.StationEnglish = strNameEng;
			    		clsStation.GPS_Long       = strGPSLong;
			    		clsStation.GPS_Lati       = strGPSLati;
			    		clsStation.VoiceNum       = strVoiceNum;
			    		clsRoute.StationList_Go.add(clsStation); 
		    		}
		    	}
		    }
		    
		    
		}
	}
	
	/**
	 * Walks StaList backwards, so StationList_Re holds stations in reverse file order, with index
	 * 0 at the last kept station.
	 */
	private void LoadStationRe() {
		int iRouteMax = RouteList.size();
		for (int i=0; i<iRouteMax; i++) {
			ClassRoute clsRoute      = RouteList.get(i);
		    int        iStationMax   = clsRoute.StaList.size();
		    
		    int iIndex_Go = 0;
		    for (int x = iStationMax - 1; x>=0; x--) {
		    	ClassStation clsStation = null;
		    	String strNameEng = "";
		    	String strData    = clsRoute.StaList.get(x);
		    	String strCheck   = strData.substring(0, 1);
		    	
		    	if(strCheck.equals("F")) {
		    		clsStation = new ClassStation();
		    		int iStart = 0;
		    		int iEnd   = 0;
		    		iStart= strData.indexOf(',');
		    		iStart= strData.indexOf(',', (iStart + 1));
		    		iStart= strData.indexOf(',', (iStart + 1));
		    		iStart= strData.indexOf(',', (iStart + 1)); //站名 開始
		    		iEnd  = strData.indexOf(',', (iStart + 1));
		    		// The return coordinates are fields 9 and 10. The longitude starts after the
		    		// eighth comma, three commas past the end of the name; for the example line
		    		// they are "121.51" and "25.05".
		    		int iLongStart = strData.indexOf(',', strData.indexOf(',', strData.indexOf(',', (iEnd + 1)) + 1) + 1); //返程經度 開始
		    		int iLatiStart = strData.indexOf(',', (iLongStart + 1)); //返程緯度 開始
		    		int iVoice     = strData.indexOf(',', (iLatiStart + 1)); //語音檔案
		    		
		    		String strName   = strData.substring(iStart + 1, iEnd).trim();
		    		int    iStartIndex 	= strName.indexOf('"') + 1;
		    		int    iEndIndex    = strName.indexOf('"', iStartIndex);
		    		String strStationName 	= strName.substring(iStartIndex, iEndIndex);
		    		iStartIndex = strName.lastIndexOf("(\"") + 2;
		    		iEndIndex   = strName.lastIndexOf("\")");
		    		if ((iStartIndex > 0) & (iEndIndex > 0)) {
		    			strNameEng = strName.substring(iStartIndex, iEndIndex);
		    		}
		    		
		    		String strGPSLong    = strData.substring(iLongStart + 2, iLatiStart);
		    		String strGPSLati    = strData.substring(iLatiStart + 2, iVoice);
		    		String strVoiceNum   = strData.substring(iVoice + 1);
		    		
		    		if (strGPSLong.equals("0")==false) {
			    		clsStation.StationIndex    = iIndex_Go++;
			    		clsStation.StationName     = strStationName; 
			    		clsStation.StationEnglish  = strNameEng;
			    		clsStation.GPS_Long        = strGPSLong;
			    		clsStation.GPS_Lati        = strGPSLati;
			    		clsStation.VoiceNum        = strVoiceNum; 
			    		clsRoute.StationList_Re.add(clsStation); 
		    		}
		    	}
		    }
		}
	}
	
	/**
	 * Only tests that the directory exists; the file itself is not checked here.
	 */
	private boolean CheckDir() { //Check directory strStaDir
		File dir = new File(strStaDir);
		if(dir.exists() == false) {
			return false;
		}
		return true;
	}
}
