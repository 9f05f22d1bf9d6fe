/*
 * Decodes transmission oil temperature from a line whose term 1 contains "FEF8", using the same
 * 0.03125 resolution and -273 offset as the ambient-temperature class. _set65272Data stores the
 * result and _getTransmissionOilTemperature returns it, or 0 before any parse.
 */
package com.pelledor.OBD2Data;

import com.pelledor.OBD2Data.OBD2Member.STATUS;

public class PNG_65272_Data {
	public static String PGN_ID = "FEF8"; //Transmission Fluids
	public static float MinValue = -273;
	public static float MaxValue = 1735;
	public static float Resolution = .03125f;
	public static float Offset = -273;
	
	private float _TransmissionOilTemperature = 0; //degree Celsius
	
	private int nPgnIdStartIndex_1= 1;
	private int nDataStartIndex = 2;
	 
	public PNG_65272_Data()
	{
		 
	}
	public STATUS _set65272Data(String data)
	{
        if(data==null || data.length() < 1){ 
       	 return STATUS.INVALID_DATA;
        } 
        else if (data.contains("NO DATA")) {
       	 return STATUS.NOT_SUPPORT;
        }
	     
	    String[] terms = data.split(" ");
        // Requiring at least 11 terms also guarantees that term 8, read below, exists.
        if (terms.length<11){
           return STATUS.INVALID_DATA;
        }
        
        if (!terms[nPgnIdStartIndex_1].contains(PGN_ID)) {
           return STATUS.INVALID_DATA;
        }
	   
	   
        String sTransmissionOilTemperature=terms[nDataStartIndex+6]+terms[nDataStartIndex+5]; //data bytes 5-6, little-endian 16-bit value
        // Term 8 is the high byte and term 7 the low byte. For example, "00" and "2E" give 0x2E00
        // = 11776, and 11776 × 0.03125 − 273 = 95 °C.
        fTransmissionOilTemperature=(float)(Resolution*(float)(Integer.valueOf(sTransmissionOilTemperature, 16))+Offset);
        _TransmissionOilTemperature=fTransmissionOilTemperature;
		 
	     return STATUS.SUCCESS;
	 }
	 
	 float fTransmissionOilTemperature=0;

	   	 
	public float _getTransmissionOilTemperature()
	{
		// A 16-bit raw value can reach about 1775 °C, so all-FF input makes this return -2 instead
		// of the reading.
		if((fTransmissionOilTemperature<MinValue )||(fTransmissionOilTemperature > MaxValue )){
			return -2;
		}
		 
		 return _TransmissionOilTemperature;
	}
}
