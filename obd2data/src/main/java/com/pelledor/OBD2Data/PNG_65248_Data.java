/*
 * Decodes two 32-bit distance counters from one response line whose term 1 contains "FEE0".
 * _set65248Data validates the line and reverses four hex terms per counter into a big-endian
 * string. It scales each counter by Resolution and stores both, and the getters return 0 until a
 * parse succeeds.
 */
package com.pelledor.OBD2Data;

import com.pelledor.OBD2Data.OBD2Member.STATUS;

public class PNG_65248_Data {
	 public static String PGN_ID = "FEE0"; //Vehicle Distance
	 public static float MinValue = 0;
	 public static float MaxValue = 526385151;
	 public static float Resolution = .125f;
	 private float _TripDistance = 0;
	 private float _TotalDistance = 0;
	 private int nPgnIdStartIndex_1 = 1;
	 private int nDataStartIndex = 2;
	 
	 
	 public PNG_65248_Data()
	 {
		 
	 }
	 
	 public STATUS _set65248Data(String data)
	 {

        if(data==null || data.length() < 1){ 
            return STATUS.INVALID_DATA;
        } else if (data.contains("NO DATA")) {
       	 return STATUS.NOT_SUPPORT;
        }
   
       String[] terms = data.split(" ");
        // Eleven terms are needed because the total distance reads up to term 10.
        if (terms.length<11){
           return STATUS.INVALID_DATA;
        }
        
        if (!terms[nPgnIdStartIndex_1].contains(PNG_65248_Data.PGN_ID)) {
           return STATUS.INVALID_DATA;
        }
        
        // Terms 6 down to 3 are joined; if terms 3 to 6 are "10 00 00 00", the string is
        // "00000010" = 16, and 16 × 0.125 = 2.
        String sTripDistance=terms[nDataStartIndex+4]+terms[nDataStartIndex+3]+terms[nDataStartIndex+2]+terms[nDataStartIndex+1];//TripDistance, little-endian 32-bit value
        fTripDistance=Resolution*(float)Long.parseLong(sTripDistance, 16);
        _TripDistance=fTripDistance;
        
		String sTotalDistance=terms[nDataStartIndex+8]+terms[nDataStartIndex+7]+terms[nDataStartIndex+6]+terms[nDataStartIndex+5];//TotalDistance, little-endian 32-bit value
		// parseLong is used because an eight-digit hex value can exceed the int range.
		fTotalDistance=Resolution*(float)Long.parseLong(sTotalDistance, 16);
		_TotalDistance=fTotalDistance;
		

		 return STATUS.SUCCESS;
	 }
	
	 float fTripDistance=0;
	 float fTotalDistance=0;
	 
	 public float _getTripDistance()
	 {
		 return _TripDistance;
	 }
	 public float _getTotalDistance()
	 {
		 return _TotalDistance;
	 }

}
