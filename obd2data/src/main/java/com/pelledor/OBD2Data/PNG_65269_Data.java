/*
 * Decodes ambient air temperature from a line whose term 1 contains "FEF5". _set65269Data converts
 * terms 7 and 6 using the resolution and offset, and _getAmbientAirTemperature returns the value,
 * or -2 when it lies outside -273 to 1735.
 */
package com.pelledor.OBD2Data;

import com.pelledor.OBD2Data.OBD2Member.STATUS;

public class PNG_65269_Data {
	public static String PGN_ID = "FEF5"; //Ambient Conditions
	public static float MinValue = -273;
	public static float MaxValue = 1735;
	public static float Resolution = .03125f;
	public static float Offset = -273;
	
	private float _AmbientAirTemperature = 0; //degree Celsius

	private int nPgnIdStartIndex_1= 1;
	private int nDataStartIndex = 2;
	 
	public PNG_65269_Data()
	{
		 
	}
	 
	public STATUS _set65269Data(String data)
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
        
      if (!terms[nPgnIdStartIndex_1].contains(PGN_ID)) {
         return STATUS.INVALID_DATA;
      }

						
		 
		// For terms 6 and 7 of "20" and "26", the value is 0x2620 = 9760; 9760 × 0.03125 = 305,
		// and 305 − 273 = 32 °C.
		String sAmbientAirTemperature=terms[nDataStartIndex+5]+terms[nDataStartIndex+4]; //little-endian 16-bit value
		fAmbientAirTemperature= (float)(Resolution*(float)(Integer.valueOf(sAmbientAirTemperature, 16))+Offset);
		_AmbientAirTemperature=fAmbientAirTemperature;
	     
	   return STATUS.SUCCESS;
	 }
	 
	 private float fAmbientAirTemperature=0; 

	  
	public float _getAmbientAirTemperature()
	{
		// The check reads the private copy, which set keeps equal to the returned field.
		if((fAmbientAirTemperature<MinValue )||(fAmbientAirTemperature > MaxValue )){
			return -2;
		}
		 
		 return _AmbientAirTemperature;
	}
}
