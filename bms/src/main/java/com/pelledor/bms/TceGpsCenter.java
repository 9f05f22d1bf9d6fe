/*
 * Receives NMEA sentences from an Android LocationManager and turns them into position, speed,
 * heading, date and satellite-count fields. It also packs those fields into fixed 22-byte records
 * in a caller's buffer. onNmeaReceived sends RMC sentences to lfunGPRMC and GSV sentences to
 * parseGPGSV, and both write the live fields under lk_Gps_Data. StationInGPS and StationOutGPS
 * convert caller-supplied decimal-degree coordinates into separate field sets, and those sets must
 * be filled before ReadByteIn, ReadByteOut or ReadByteOverSpeed are called. Each RMC sentence with
 * a valid fix also updates status strings and the trip distance in the shared GlobalVariable.
 */
package com.pelledor.bms;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TceGpsCenter implements GpsStatus.NmeaListener{
	/**
	 * Set true by the first RMC sentence received, whether or not it carries a valid fix or
	 * parses, and never set back to false.
	 */
	public boolean isGpsStart=false;
	public LocationManager lm;
	public GlobalVariable globalVariable;
	/**
	 * Instance field initializers, including lk_Gps_Data, run before this body. The lock therefore
	 * exists before the listener is registered and any sentence can arrive.
	 */
	public TceGpsCenter(GlobalVariable g,LocationManager l)
	{
		isGpsStart=false;
		globalVariable=g;
		// These assignments repeat or override the field initializers; GPS_Long starts at 0.0, not
		// the value in its declaration.
		GpsStatus='\0';
		SatelliteNo=0;
		GPS_Long=0.0;
		Long_Du=0;
		Long_Fen=0;
		Long_Miao=0;
		Long_Quad='E';
		GPS_Lati=24.6094958;
		
		Lati_Du=0;
		Lati_Fen=0;
		Lati_Miao=0;
		Lati_Quad='N';
		iDirection=0;
		iIntSpeed=0;
		uYear=0;
		uMonth=0;
		uDay=0;
		uHour=0;
		uMinute=0;
		uSecond=0;		
		lm=l;
		// Registration comes last, so every field above is set before the first onNmeaReceived
		// callback can touch it.
		lm.addNmeaListener(this);
	}
	public byte SatelliteNo=0;        //可用卫星数 
	public char GpsStatus='\0';         //定位状态
	/**
	 * Carries no sign; the hemisphere lives only in Long_Quad, and the same split holds for
	 * GPS_Lati and Lati_Quad.
	 */
	public double GPS_Long=121.8266737;   //经度
	/**
	 * Live position in the form used by the records: whole degrees, whole minutes, and the first
	 * four digits of the minutes' fraction (0–9999, so two bytes hold it). lfunGPRMC rebuilds
	 * these from the formatted decimal strings on each valid fix.
	 */
	public Short Long_Du=0;
	public Short Long_Fen=0;
	public int Long_Miao=0;
	public char Long_Quad='E';
	public double GPS_Lati=24.6094958;  //纬度
	public Short Lati_Du=0;
	public Short Lati_Fen=0;
	public int Lati_Miao=0;
	public char Lati_Quad='N';
	public int iDirection=0;   //航向角
	public int iIntSpeed=0;   //速度
	public Short uYear=0; //日期：年 
	public byte uMonth=0; //日期：月
	public byte uDay=0;  //日期：日
	public byte uHour=0; 
	public byte uMinute=0;
	public byte uSecond=0;
	
	/**
	 * Station coordinates written only by StationInGPS and read only by ReadByteIn; they stay 0
	 * until StationInGPS runs.
	 */
	public Short Long_Du_In=0;
	public Short Long_Fen_In=0;
	public int Long_Miao_In=0;
	public Short Lati_Du_In=0;
	public Short Lati_Fen_In=0;
	public int Lati_Miao_In=0;

	/**
	 * Written only by StationOutGPS and read by ReadByteOut and ReadByteOverSpeed.
	 */
	public Short Long_Du_Out=0;
	public Short Long_Fen_Out=0;
	public int Long_Miao_Out=0;
	public Short Lati_Du_Out=0;
	public Short Lati_Fen_Out=0;
	public int Lati_Miao_Out=0;
	/**
	 * Splits decimal-degree strings into degrees, whole minutes and four digits of fractional
	 * minutes. The fraction is read from after the dot, whatever the number of degree digits.
	 * Input that does not parse throws to the caller. Example: "121.8266737" gives 0.8266737×60 ≈
	 * 49.6004, so Du is 121, Fen 49 and Miao 6004.
	 */
	public void StationInGPS(String StationInLati,String StationInLong) {
		double lat_a= Double.parseDouble(StationInLati);
		double lng_a= Double.parseDouble(StationInLong);
		Long_Du_In= (short) lng_a;
		// Takes the text after the dot as a fraction of a degree; a value with no dot makes
		// indexOf return -1, so the whole string becomes the fraction.
		String sf="0."+StationInLong.substring(StationInLong.indexOf(".")+1);
		double m1=Double.parseDouble(sf)*60;
		Long_Fen_In=(short)m1;
		String temp= String.valueOf(m1);
		int iFenl=temp.indexOf(".");
		temp=temp.substring(iFenl+1);
		// The first four fractional digits; zeros fill a shorter fraction, so 49.6 gives 6000.
		Long_Miao_In=Integer.parseInt((temp+"000").substring(0,4));
		
		// The (short) cast truncates toward zero, so 24.9 gives 24 degrees; any fraction goes into
		// the minutes below.
		Lati_Du_In= (short) lat_a;
		double m1_1=Double.parseDouble("0."+StationInLati.substring(StationInLati.indexOf(".")+1))*60;
		Lati_Fen_In=(short)m1_1;
		
		String temp_1= String.valueOf(m1_1);
		int iFenLth_1=temp_1.indexOf(".");
		temp_1=temp_1.substring(iFenLth_1+1);
		Lati_Miao_In=Integer.parseInt((temp_1+"000").substring(0,4));
	}
	 /**
	  * Writes one 22-byte record at iIndex from the station-in coordinates, plus the live status,
	  * heading, speed, date and time, and reads them without taking lk_Gps_Data. The buffer must
	  * hold at least iIndex+22 bytes, or the writes throw ArrayIndexOutOfBoundsException partway
	  * through.
	  */
	 public int ReadByteIn(byte[] data,int iIndex)
	 {
		 data[0+iIndex]=SatelliteNo;
		 data[1+iIndex]=(byte) GpsStatus;
		 // Degrees and minutes keep only their low byte; 121 degrees fits, because the reader
		 // treats the byte as unsigned.
		 data[2+iIndex] = (byte) (Long_Du_In & 0xff);
		 data[3+iIndex] = (byte) (Long_Fen_In & 0xff);
	     // Multi-byte values are little-endian: a Miao of 6004 (0x1774) gives 0x74, then 0x17.
	     data[4+iIndex] = (byte) (Long_Miao_In & 0xff);
	     data[5+iIndex] = (byte) ((Long_Miao_In >> 8) & 0xff);
	     data[6+iIndex] = (byte) Long_Quad;		
		 data[7+iIndex]=(byte) (Lati_Du_In & 0xff);
		 data[8+iIndex]=(byte) (Lati_Fen_In & 0xff);
		 data[9+iIndex]=(byte) (Lati_Miao_In & 0xff);
		 data[10+iIndex]=(byte) ((Lati_Miao_In >> 8) & 0xff);
	     data[11+iIndex]=(byte) Lati_Quad;		 
 	     data[12+iIndex]=(byte) (iDirection & 0xff);
	     data[13+iIndex]=(byte) ((iDirection >> 8) & 0xff);		 
		 data[14+iIndex]=(byte) (iIntSpeed & 0xff);
	     data[15+iIndex]=(byte) ((iIntSpeed >> 8) & 0xff);
		 // Only the low byte of the two-digit year from the RMC date, so 2024's "24" is written as
		 // 24.
		 data[16+iIndex]=(byte) (uYear & 0xff);
		 data[17+iIndex]=(byte) uMonth;
		 data[18+iIndex]=(byte) uDay;
		 data[19+iIndex]=(byte) uHour;
		 data[20+iIndex]=(byte) uMinute;
		 data[21+iIndex]=(byte) uSecond;
		 // The returned end offset lets callers place the next record right after this one.
		 return iIndex+22;
	 }
	 
		/**
		 * Same conversion as StationInGPS, into the _Out fields. Example: latitude "24.6094958"
		 * gives 0.6094958×60 ≈ 36.5697, so Lati_Du_Out is 24, Lati_Fen_Out 36 and Lati_Miao_Out
		 * 5697.
		 */
		public void StationOutGPS(String StationOutLati,String StationOutLong) {
			double lat_a= Double.parseDouble(StationOutLati);
			double lng_a= Double.parseDouble(StationOutLong);
			Long_Du_Out= (short) lng_a;
			String sf="0."+StationOutLong.substring(StationOutLong.indexOf(".")+1);
			double m1=Double.parseDouble(sf)*60;
			Long_Fen_Out=(short)m1;
			String temp= String.valueOf(m1);
			int iFenl=temp.indexOf(".");
			temp=temp.substring(iFenl+1);
			Long_Miao_Out=Integer.parseInt((temp+"000").substring(0,4));
			
			Lati_Du_Out= (short) lat_a;
			double m1_1=Double.parseDouble("0."+StationOutLati.substring(StationOutLati.indexOf(".")+1))*60;
			Lati_Fen_Out=(short)m1_1;
			
			String temp_1= String.valueOf(m1_1);
			int iFenLth_1=temp_1.indexOf(".");
			temp_1=temp_1.substring(iFenLth_1+1);
			Lati_Miao_Out=Integer.parseInt((temp_1+"000").substring(0,4));
		}
		 /**
		  * Same 22-byte layout as ReadByteIn, taking both coordinates from the station-out fields,
		  * with no lock.
		  */
		 public int ReadByteOut(byte[] data,int iIndex)
		 {
			 data[0+iIndex]=SatelliteNo;
			 data[1+iIndex]=(byte) GpsStatus;
			 data[2+iIndex] = (byte) (Long_Du_Out & 0xff);
			 data[3+iIndex] = (byte) (Long_Fen_Out & 0xff);
		     data[4+iIndex] = (byte) (Long_Miao_Out & 0xff);
		     data[5+iIndex] = (byte) ((Long_Miao_Out >> 8) & 0xff);
		     data[6+iIndex] = (byte) Long_Quad;		
			 data[7+iIndex]=(byte) (Lati_Du_Out & 0xff);
			 data[8+iIndex]=(byte) (Lati_Fen_Out & 0xff);
			 data[9+iIndex]=(byte) (Lati_Miao_Out & 0xff);
			 data[10+iIndex]=(byte) ((Lati_Miao_Out >> 8) & 0xff);
		     data[11+iIndex]=(byte) Lati_Quad;		 
	 	     data[12+iIndex]=(byte) (iDirection & 0xff);
		     data[13+iIndex]=(byte) ((iDirection >> 8) & 0xff);		 
			 data[14+iIndex]=(byte) (iIntSpeed & 0xff);
		     data[15+iIndex]=(byte) ((iIntSpeed >> 8) & 0xff);
			 data[16+iIndex]=(byte) (uYear & 0xff);
			 data[17+iIndex]=(byte) uMonth;
			 data[18+iIndex]=(byte) uDay;
			 data[19+iIndex]=(byte) uHour;
			 data[20+iIndex]=(byte) uMinute;
			 data[21+iIndex]=(byte) uSecond;
			 return iIndex+22;
		 }
		 
		 /**
		  * Same layout and coordinates as ReadByteOut, except that bytes 14–15 hold
		  * globalVariable.clsJasslin.iSpeed instead of the GPS speed iIntSpeed.
		  */
		 public int ReadByteOverSpeed(byte[] data,int iIndex)
		 {
			 data[0+iIndex]=SatelliteNo;
			 data[1+iIndex]=(byte) GpsStatus;
			 data[2+iIndex] = (byte) (Long_Du_Out & 0xff);
			 data[3+iIndex] = (byte) (Long_Fen_Out & 0xff);
		     data[4+iIndex] = (byte) (Long_Miao_Out & 0xff);
		     data[5+iIndex] = (byte) ((Long_Miao_Out >> 8) & 0xff);
		     data[6+iIndex] = (byte) Long_Quad;		
			 data[7+iIndex]=(byte) (Lati_Du_Out & 0xff);
			 data[8+iIndex]=(byte) (Lati_Fen_Out & 0xff);
			 data[9+iIndex]=(byte) (Lati_Miao_Out & 0xff);
			 data[10+iIndex]=(byte) ((Lati_Miao_Out >> 8) & 0xff);
		     data[11+iIndex]=(byte) Lati_Quad;		 
	 	     data[12+iIndex]=(byte) (iDirection & 0xff);
		     data[13+iIndex]=(byte) ((iDirection >> 8) & 0xff);		 
			 data[14+iIndex]=(byte) (globalVariable.clsJasslin.iSpeed & 0xff);
		     data[15+iIndex]=(byte) ((globalVariable.clsJasslin.iSpeed >> 8) & 0xff);
			 data[16+iIndex]=(byte) (uYear & 0xff);
			 data[17+iIndex]=(byte) uMonth;
			 data[18+iIndex]=(byte) uDay;
			 data[19+iIndex]=(byte) uHour;
			 data[20+iIndex]=(byte) uMinute;
			 data[21+iIndex]=(byte) uSecond;
			 return iIndex+22;
		 }
	 
	 /**
	  * Record built from the live fix. Loops on tryLock until it succeeds, so the record never
	  * mixes fields from two RMC updates and the if below always holds. Until the first RMC
	  * sentence is parsed, byte 1 is the constructor's 0.
	  */
	 public int ReadByte(byte[] data,int iIndex)
	 {
		// Starts false so that finally unlocks only when tryLock actually returned true; if
		// tryLock itself threw, nothing is released.
		boolean itTryLock = false;
    	try {	 
		 itTryLock = lk_Gps_Data.tryLock();
		 while (!itTryLock)
              itTryLock = lk_Gps_Data.tryLock();
		 if (itTryLock ) {
		 data[0+iIndex]=SatelliteNo;
		 data[1+iIndex]=(byte) GpsStatus;
		 data[2+iIndex] = (byte) (Long_Du & 0xff);
		 data[3+iIndex] = (byte) (Long_Fen & 0xff);
	     data[4+iIndex] = (byte) (Long_Miao & 0xff);
	     data[5+iIndex] = (byte) ((Long_Miao >> 8) & 0xff);
	     data[6+iIndex] = (byte) Long_Quad;		
		 data[7+iIndex]=(byte) (Lati_Du & 0xff);
		 data[8+iIndex]=(byte) (Lati_Fen & 0xff);
		 data[9+iIndex]=(byte) (Lati_Miao & 0xff);
		 data[10+iIndex]=(byte) ((Lati_Miao >> 8) & 0xff);
	     data[11+iIndex]=(byte) Lati_Quad;		 
 	     data[12+iIndex]=(byte) (iDirection & 0xff);
	     data[13+iIndex]=(byte) ((iDirection >> 8) & 0xff);		 
		 data[14+iIndex]=(byte) (iIntSpeed & 0xff);
	     data[15+iIndex]=(byte) ((iIntSpeed >> 8) & 0xff);
		 data[16+iIndex]=(byte) (uYear & 0xff);
		 data[17+iIndex]=(byte) uMonth;
		 data[18+iIndex]=(byte) uDay;
		 data[19+iIndex]=(byte) uHour;
		 data[20+iIndex]=(byte) uMinute;
		 data[21+iIndex]=(byte) uSecond;
		 }
	    } finally {
	      // Releases the one hold taken above; ReentrantLock counts holds, so an extra unlock
	      // would throw IllegalMonitorStateException.
	      if (itTryLock )
	    	  lk_Gps_Data.unlock();
	        }		
		 // The end offset is returned even though the record is written under the lock, so callers
		 // chain records the same way as with ReadByteIn.
		 return iIndex+22;
	 }
	 /**
	  * Guards the live fields written by the sentence parsers and read by ReadByte. Parsers give
	  * up after six failed tryLock calls, while ReadByte keeps trying until it succeeds.
	  */
	 public Lock lk_Gps_Data=new ReentrantLock();  
	 /**
	  * Called by LocationManager for each sentence. The two checks are independent, so a sentence
	  * containing both tags would go to both parsers.
	  */
	 public void onNmeaReceived(long timestamp, String nmea) {
	    	 // Requires the tag at index 1 or later, as in "$GPRMC,..."; a sentence that begins
	    	 // with the bare tag at index 0 is ignored.
	    	 if (nmea.indexOf("GPRMC")>0)
	    	 {
			      	// Trimming removes the trailing CR/LF so the last split field and the
			      	// substrings carry no line ending.
			      	String strGPRMC=nmea.trim();
			      	lfunGPRMC(strGPRMC);	  
	     	 if (!isGpsStart)
	     	 { 
	     		isGpsStart=true;
	     		 
	     	 }
	    	 }
	    	 if (nmea.indexOf("GPGSV")>0)
	    	 {
		      	String strGPGSV=nmea.trim();
		      	parseGPGSV(strGPGSV);		    	 
	    	 }		      	
	     }
	     /**
	      * Reads RMC fields 1 to 9 (time, status, latitude, N/S, longitude, E/W, speed in knots,
	      * course, date) and then, under the lock, updates the time fields and, for a valid fix,
	      * the position, heading, speed and trip distance. Any exception is caught below, but
	      * fields already assigned keep their new values.
	      */
	     private void lfunGPRMC(String strNmea)//解析GPRMC语句
	     {
	    	 try
	          {
                // Field indexes into this array count the tag as 0, so [3] is the latitude and [5]
                // the longitude in ddmm.mmmm and dddmm.mmmm form.
                String[] nmeaSplit =  strNmea.split(",");
                int iStart=0;
                // Each step takes the text between the next two commas; empty fields give "". A
                // missing comma makes substring throw before the lock is taken, so nothing is
                // updated.
                iStart= strNmea.indexOf(",", iStart)+1;
                int iEnd=strNmea.indexOf(",", iStart);
               String NmeaTT= strNmea.substring(iStart, iEnd);
                
                iStart= iEnd;
                iStart= strNmea.indexOf(",", iStart)+1;
                iEnd=strNmea.indexOf(",", iStart);	                
                String NmeaStatus= strNmea.substring(iStart, iEnd);
                
                iStart= iEnd;
                iStart= strNmea.indexOf(",", iStart)+1;
                iEnd=strNmea.indexOf(",", iStart);	                
                String NmeaLati= strNmea.substring(iStart, iEnd);
                
                iStart= iEnd;
                iStart= strNmea.indexOf(",", iStart)+1;
                iEnd=strNmea.indexOf(",", iStart);	                
                String NmeaLatiD= strNmea.substring(iStart, iEnd);
                
                iStart= iEnd;
                iStart= strNmea.indexOf(",", iStart)+1;
                iEnd=strNmea.indexOf(",", iStart);	                
                String NmeaLong= strNmea.substring(iStart, iEnd);
                
                iStart= iEnd;
                iStart= strNmea.indexOf(",", iStart)+1;
                iEnd=strNmea.indexOf(",", iStart);	                
                String NmeaLongD= strNmea.substring(iStart, iEnd);
                
                iStart= iEnd;
                iStart= strNmea.indexOf(",", iStart)+1;
                iEnd=strNmea.indexOf(",", iStart);	                
                String NmeaSpeed= strNmea.substring(iStart, iEnd);
                
                iStart= iEnd;
                iStart= strNmea.indexOf(",", iStart)+1;
                iEnd=strNmea.indexOf(",", iStart);	                
                String NmeaDirection= strNmea.substring(iStart, iEnd);
                
                iStart= iEnd;
                iStart= strNmea.indexOf(",", iStart)+1;
                iEnd=strNmea.indexOf(",", iStart);	                
                String NmeaDD= strNmea.substring(iStart, iEnd);
                
                boolean itTryLock = false;
     	       int j=0;
     	try {	
     	     boolean bDone=false;
     	     // give up after a few attempts; the update is then skipped
     	     while (!bDone  ) {
                                itTryLock = lk_Gps_Data.tryLock();
                                bDone=itTryLock;
                             j++;
                              // j reaches 6 on the sixth failed tryLock, so at most six attempts
                              // are made without blocking; if all fail, the whole update is
                              // skipped.
                              if (j > 5) {
                                   bDone=true;
                                  }
                  }
     	   
                 if (itTryLock) {
               // RMC dates are ddmmyy, so "230394" gives day 23, month 3 and year 94; only the
               // two-digit year is stored.
               uYear=Short.parseShort(NmeaDD.substring(4, 6));
               uMonth=Byte.valueOf(NmeaDD.substring(2, 4));
               uDay=Byte.valueOf(NmeaDD.substring(0, 2));
               
               // Time is hhmmss.sss; only the whole hours, minutes and seconds are kept, so
               // "123519.00" gives 12:35:19.
               uHour=Byte.valueOf(NmeaTT.substring(0, 2));
               uMinute=Byte.valueOf(NmeaTT.substring(2, 4));
               uSecond=Byte.valueOf(NmeaTT.substring(4, 6));
	           // The shared status string is replaced only when its text differs; it must not be
	           // null, or equals throws and the update stops here.
	           if(globalVariable.clsBusStatus.Gps_FixedStatus.equals(NmeaStatus)==false)
	           {
	        	   globalVariable.clsBusStatus.Gps_FixedStatus=NmeaStatus;
	           }
               // An empty status field makes charAt throw after the date and time have already
               // changed.
               GpsStatus= NmeaStatus.charAt(0);
               // 'A' is the NMEA mark for a valid fix; any other status clears GpsStatus to 0 and
               // leaves position, heading and speed as they were.
               if (GpsStatus=='A')
               {
                	  
                                // Splits "12149.6004" at the dot: L1 "12149", L2 "6004", and L3
                                // takes the last two integer digits, "49", as whole minutes.
                                int m1=NmeaLong.indexOf(".");
                                String L1=NmeaLong.substring(0,m1);
                                String L2=NmeaLong.substring(m1+1);
                                m1= L1.length()-2;
                                 L1.substring(0,m1);
                                 String L3=L1.substring(m1);
                               	                    Long_Quad= NmeaLongD.charAt(0);
                                   double dd=Double.valueOf(L3+"."+L2);
                                   // (int) binds before /100, so 12149.6004 becomes 12149 and then
                                   // 121 whole degrees by integer division.
                                   float fLongitude=Float.parseFloat(nmeaSplit[5]);
                                   int iLongTmp=(int)fLongitude/100;
                                   // Example: 121 + 49.6004/60 ≈ 121.8266733, which is formatted
                                   // below as "121.8266733".
                                   GPS_Long=iLongTmp+dd/60;
               	                  // String.format uses a fixed locale. The parse and substring
               	                  // steps below read this string back and expect a '.' separator
               	                  // before the fractional degrees.
               	                  globalVariable.clsBusStatus.Gps_Long=String.format(Locale.US, "%3.7f", GPS_Long);

               	             
                                m1=NmeaLati.indexOf(".");
                                L1=NmeaLati.substring(0,m1);
                                L2=NmeaLati.substring(m1+1);
                                m1= L1.length()-2;
                                L1.substring(0,m1);
                                L3=L1.substring(m1);
                              
                                                   Lati_Quad= NmeaLatiD.charAt(0);
                                   double dds=Double.valueOf(L3+"."+L2);
                                   float fLatitude=Float.parseFloat(nmeaSplit[3]);
                                   int iLatTmp=(int)fLatitude/100;
                                   // Example: "2436.5697" gives 24 + 36.5697/60 = 24.609495,
                                   // stored as "24.6094950".
                                   GPS_Lati=iLatTmp+dds/60;
               	                  globalVariable.clsBusStatus.Gps_Lat=String.format(Locale.US, "%3.7f", GPS_Lati);
                
                                    if (Long_Miao>65530)
                                                        Long_Miao=(int)Long_Miao/10;
                                    if (Lati_Miao>65530)
                                                        Lati_Miao=(int)Lati_Miao/10; 
                              // Overrides the 'A' read above, so a valid fix shows as byte value 1
                              // in the records and no fix as 0.
                              GpsStatus='\001';                                                   	                  
               
                                   // An empty course field leaves iDirection and Gps_TrackAngle
                                   // unchanged; the angle is floored, so 84.4 gives 84.
                                   if (!NmeaDirection.equals(""))
                                   {
                                       double d=Double.parseDouble(NmeaDirection);    
                                        iDirection=(int) Math.floor(d);
                                        if(globalVariable.clsBusStatus.Gps_TrackAngle.equals(NmeaDirection)==false)
                                            globalVariable.clsBusStatus.Gps_TrackAngle=NmeaDirection;
                                   }
                                   if (!NmeaSpeed.equals(""))
                                   {
                                       // 1.852 converts knots to km/h; 10.0 knots gives 18.52,
                                       // floored to 18.
                                       double d=Double.parseDouble(NmeaSpeed)*1.852;     
                                        iIntSpeed=(int) Math.floor(d);
                                        globalVariable.clsBusStatus.Gps_Speed=(int) Math.floor(d);  
                                        try {
                                        // Kilometres covered in one second at this speed: 18 km/h
                                        // gives 0.005.
                                        globalVariable.SecondDistance=(double)globalVariable.clsBusStatus.Gps_Speed/3600;
                                        // The step passes through Distancedf's text form and is
                                        // parsed back, so the rounded value is what accumulates.
                                        // Text that won't parse counts as 0.
                                        globalVariable.strSecondDistance=globalVariable.Distancedf.format(globalVariable.SecondDistance);
                                        try{
                                        	globalVariable.SecondDistance=Double.valueOf(globalVariable.strSecondDistance);
                                        }
                                        catch(Exception ex)
                                        {
                                        	globalVariable.SecondDistance=0;
                                        }
                                        // Grows once for each valid-fix RMC sentence that has a
                                        // speed field, by that sentence's one-second step.
                                        globalVariable.TripDistance+=globalVariable.SecondDistance;

                                        globalVariable.strTripDistance=globalVariable.Distancedf.format(globalVariable.TripDistance);
                                        
                                        }
                                        catch(Exception ex)
                                        {
                                           
                                        }
                                   }
                                   
                                   // Reads back the strings formatted above rather than GPS_Lat
                                   // and GPS_Long, so the record fields match the shared strings.
                                   // This depends on the Locale.US dot separator.
                                   String gps_Lati=globalVariable.clsBusStatus.Gps_Lat;
                                   String gps_Long=globalVariable.clsBusStatus.Gps_Long;
                            		double lat_a= Double.parseDouble(gps_Lati);
                            		double lng_a= Double.parseDouble(gps_Long);
                            		// Same split as StationInGPS: "121.8266733" gives 0.8266733×60
                            		// ≈ 49.600398, so Long_Du is 121, Long_Fen 49 and Long_Miao
                            		// 6003. The NMEA text had 6004, and the difference comes from
                            		// rounding to seven decimals.
                            		Long_Du= (short) lng_a;
                            		String sf="0."+gps_Long.substring(gps_Long.indexOf(".")+1);
                            		double m1_s=Double.parseDouble(sf)*60;
                            		Long_Fen=(short)m1_s;
                            		String temp_s= String.valueOf(m1_s);
                            		int iFenl_s=temp_s.indexOf(".");	
                            		temp_s=temp_s.substring(iFenl_s+1);
                            		Long_Miao=Integer.parseInt((temp_s+"000").substring(0,4));
                            		
                            		Lati_Du= (short) lat_a;
                            		double m1_1_s=Double.parseDouble("0."+gps_Lati.substring(gps_Lati.indexOf(".")+1))*60;
                            		Lati_Fen=(short)m1_1_s;
                            		
                            		String temp_1_s= String.valueOf(m1_1_s);
                            		int iFenLth_1_s=temp_1_s.indexOf(".");
                            		temp_1_s=temp_1_s.substring(iFenLth_1_s+1);
                            		Lati_Miao=Integer.parseInt((temp_1_s+"000").substring(0,4));	               
               }
               else
               {
                	  // Only the status byte changes here; the last valid coordinates stay in
                	  // place and still go out in records.
                	  GpsStatus='\0';
               }                   
                 }
                 } finally {
               // Runs even when a parse step above throws, so a failed sentence never leaves the
               // lock held.
               if (itTryLock )
              lk_Gps_Data.unlock();
                   }
	    	 }
	    	 catch(Exception ex)
	    	 {
	    		 // The exception is only printed; the next sentence is parsed as usual.
	    		 ex.printStackTrace();
	    	 }
	    	 
	     }
	     /**
	      * Copies GSA field [2] (fix mode) and field [15] (PDOP) into the shared status strings,
	      * using the same six-attempt lock. A shorter sentence throws
	      * ArrayIndexOutOfBoundsException, which is caught and printed.
	      */
	     private void lfunGPGSA(String strNmea)//解析GPGSA语句
	     {
	    	 try
	          {
              String[] nmeaSplit =  strNmea.split(",");
               boolean itTryLock = false;
   	       int j=0;
   	try {	
   	     boolean bDone=false;
   	     while (!bDone  ) {
                              itTryLock = lk_Gps_Data.tryLock();
                              bDone=itTryLock;
                           j++;
                            if (j > 5) {
                                 bDone=true;
                                }
                }
   	     
               if (itTryLock) {
            	   // The raw field text is stored as is, so an empty field becomes "".
            	   globalVariable.clsBusStatus.Gps_FixedMode=nmeaSplit[2];
    	          globalVariable.clsBusStatus.Gps_PDOP=nmeaSplit[15];
               }
               } finally {
             if (itTryLock )
            lk_Gps_Data.unlock();
           }
        	   
               }

	    	 catch(Exception ex)
	    	 {
	    		 ex.printStackTrace();
	    	 }
	    	 
	     }
	     /**
	      * Copies GGA field [9] (altitude) into the shared status string under the same
	      * six-attempt lock. If the sentence has fewer fields, the exception is caught and
	      * printed.
	      */
	     private void lfunGPGGA(String strNmea)//解析GPGGA语句
	     {
	    	 try
	          {
               String[] nmeaSplit =  strNmea.split(",");
               boolean itTryLock = false;
    	       int j=0;
    	try {	
    	     boolean bDone=false;
    	     while (!bDone  ) {
                               itTryLock = lk_Gps_Data.tryLock();
                               bDone=itTryLock;
                            j++;
                             if (j > 5) {
                                  bDone=true;
                                 }
                 }
    	     
                if (itTryLock) {
    	          // Stored as the raw text, with no unit and no parsing.
    	          globalVariable.clsBusStatus.Gps_Altitude=nmeaSplit[9];
                }
                } finally {
              if (itTryLock )
             lk_Gps_Data.unlock();
            }
         	   
                }

	    	 catch(Exception ex)
	    	 {
	    		 ex.printStackTrace();
	    	 }
	    	 
	     }
    	 /**
    	  * Reads the third field after the tag into SatelliteNo. An empty value or one above 127
    	  * makes Byte.valueOf throw, and the count keeps its old value.
    	  */
    	 private void parseGPGSV(String strNmea) {// 解析卫星数量
    	     	try {
    	     		int iStart=0;
    	             iStart= strNmea.indexOf(",", iStart)+1;
    	             int iEnd=strNmea.indexOf(",", iStart);
    	             iStart= iEnd;
    	             iStart= strNmea.indexOf(",", iStart)+1;
    	             iEnd=strNmea.indexOf(",", iStart);
    	            
    	             iStart= iEnd;
    	             iStart= strNmea.indexOf(",", iStart)+1;
    	             iEnd=strNmea.indexOf(",", iStart);	                
    	             String NmeaSatelliteNo= strNmea.substring(iStart, iEnd);
    	             // The field is located before the lock is taken, so a malformed sentence
    	             // throws without ever touching lk_Gps_Data.
    	             boolean itTryLock = false;
        	       int j=0;
        	try {	
        	     boolean bDone=false;
        	     while (!bDone  ) {
                                   itTryLock = lk_Gps_Data.tryLock();
                                   bDone=itTryLock;
                                j++;
                                 if (j > 5) {
                                      bDone=true;
                                     }
                     }
        	     
                    if (itTryLock) {
    	             // If all six lock attempts fail, the count keeps its old value until the next
    	             // GSV sentence.
    	             SatelliteNo=Byte.valueOf(NmeaSatelliteNo);                   	                  
                    }
                    } finally {
                  if (itTryLock )
                 lk_Gps_Data.unlock();
                }
    	     		

    	            
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}	    	 
     }
