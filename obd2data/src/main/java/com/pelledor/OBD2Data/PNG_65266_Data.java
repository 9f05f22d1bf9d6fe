/*
 * Decodes engine fuel rate from a line whose term 1 contains "FEF2". _set65266Data scales a 16-bit
 * hex pair by 0.05, and _getEngineFuelRate returns the result, or -2 when it lies outside 0 to
 * 3212.75.
 */
package com.pelledor.OBD2Data;

import com.pelledor.OBD2Data.OBD2Member.STATUS;

public class PNG_65266_Data {
	 public static String PGN_ID = "FEF2"; //Fuel Economy
	 public static float MinValue = 0;
	 public static float MaxValue = 3212.75f;
	 public static float Resolution = .05f;
	 private float _EngineFuelRate = 0; //l/h

	 private int nPgnIdStartIndex_1 = 1;
	 private int nDataStartIndex = 2;
	 
	 
	 public PNG_65266_Data()
	 {
		 
	 }
	 public STATUS _set65266Data(String data)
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
        
        if (!terms[nPgnIdStartIndex_1].contains(PNG_65266_Data.PGN_ID)) {
           return STATUS.INVALID_DATA;
        }
	   
	   
        // Term 4 is the high byte and term 3 the low byte; 0x0190 = 400, and 400 × 0.05 = 20 l/h.
        // All-FF bytes give 3276.75, which is above the maximum.
        String sEngineFuelRate=terms[nDataStartIndex+2]+terms[nDataStartIndex+1]; //little-endian 16-bit value
        fEngineFuelRate=Resolution*(float)Long.parseLong(sEngineFuelRate, 16);
        _EngineFuelRate=fEngineFuelRate;

	   return STATUS.SUCCESS;
	 }
	 
	 float fEngineFuelRate=0; 

	 
	 
	public float _getEngineFuelRate()
	{
		if((fEngineFuelRate<MinValue )||(fEngineFuelRate > MaxValue )){
			return -2;
		}
		
		 return _EngineFuelRate;
	 }

}
