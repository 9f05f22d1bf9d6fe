/*
 * Decodes engine speed from one space-separated response line. The caller passes the text to
 * _set61444Data, which needs at least 11 terms and "F004" inside term 1. It then parses two hex
 * terms, scales them by Resolution and stores the rpm value for _getEngineSpeed, which returns 0
 * until a parse succeeds.
 */
package com.pelledor.OBD2Data;

public class PNG_61444_Data extends OBD2Member{
	 public static String PGN_ID = "F004"; //Engine Speed
	 public static final float MinValue = 0;
	 public static final float MaxValue = 8031.875f;
	 public static final float Resolution = 0.125f;
	 private float _EngineSpeed = 0; //rpm
	
	 private int nPgnIdStartIndex_1 = 1;
	 private int nDataStartIndex = 2;
	 
	 public PNG_61444_Data()
	 {
		 super();
	 }


		
	 public STATUS _set61444Data(String data)
	 {
       if(data==null || data.length() < 1){ 
      	 return STATUS.INVALID_DATA;
       } 
       else if (data.contains("NO DATA")) {
      	 return STATUS.NOT_SUPPORT;
       }
		 
		String[] terms = data.split(" ");
       if (terms.length<11){
          return STATUS.INVALID_DATA;
       }
       
       if (!terms[nPgnIdStartIndex_1].contains(PNG_61444_Data.PGN_ID)) {
          return STATUS.INVALID_DATA;
       }
	   

		
       // Term 7 is the high byte and term 6 the low byte; "40" then "1A" gives 0x1A40 = 6720, and
       // 6720 × 0.125 = 840 rpm.
       fEngineSpeed=Resolution*(float)Long.parseLong(terms[nDataStartIndex+5]+terms[nDataStartIndex+4], 16);// little-endian 16-bit value
       _EngineSpeed=fEngineSpeed;

       
       return STATUS.SUCCESS;
	 }
	
	
	
	 public float _getEngineSpeed()
	 {
	    return _EngineSpeed;
	 }
	 
	 float fEngineSpeed=0;
	 
	 
	}
