/*
 * Decodes coolant and oil temperatures from a line whose term 1 contains "FEEE". _set65262Data
 * fills both values. Each getter returns -2 when its value falls outside its Min/Max pair,
 * otherwise the stored reading. Before any parse both values are 0, which lies in range.
 */
package com.pelledor.OBD2Data;

import com.pelledor.OBD2Data.OBD2Member.STATUS;

public class PNG_65262_Data {
	 public static String PGN_ID = "FEEE"; //Engine Temperature
	 public static int MinValueECT = -40;
	 public static int MaxValueECT = 210;
	 public static int ResolutionECT = 1;
	 public static int OffsetECT = -40;
	 
	 public static float MinValueEOT = -273;
	 public static float MaxValueEOT = 1735;
	 public static float ResolutionEOT = .03125f;
	 public static float OffsetEOT = -273;
	 
	 private int _EngineCoolantTemperature = 0; //degree Celsius
	 private float _EngineOilTemperature = 0; //degree Celsius

	 private int nPgnIdStartIndex_1 = 1;
	 private int nDataStartIndex = 2;
	 
	 
	 public PNG_65262_Data()
	 {
		 
	 }
	 
	 public STATUS _set65262Data(String data)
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
        
        if (!terms[nPgnIdStartIndex_1].contains(PNG_65262_Data.PGN_ID)) {
           return STATUS.INVALID_DATA;
        }
        

		
        // Coolant uses term 3 alone; "5A" = 90, plus the -40 offset, gives 50 °C. "FF" gives 215,
        // which is above 210, so the getter later returns -2.
        String sEngineCoolantTemperature=terms[nDataStartIndex+1];//EngineCoolantTemperature, single byte
        iEngineCoolantTemperature=(int)((ResolutionECT*(Integer.valueOf(sEngineCoolantTemperature, 16))+OffsetECT));
        _EngineCoolantTemperature=iEngineCoolantTemperature;

        
		// Oil uses term 6 as the high byte and term 5 as the low byte; 0x2800 = 10240, × 0.03125 =
		// 320, − 273 = 47 °C. All-FF bytes give about 1775, which is above 1735.
		String sEngineOilTemperature=terms[nDataStartIndex+4]+terms[nDataStartIndex+3];//EngineOilTemperature, little-endian 16-bit value
		fEngineOilTemperature=(float)(ResolutionEOT*(Long.parseLong(sEngineOilTemperature, 16))+OffsetEOT);
		_EngineOilTemperature=fEngineOilTemperature;
 
		return STATUS.SUCCESS;
	 }
	 
	 int iEngineCoolantTemperature=0;
	 float fEngineOilTemperature=0;
	 
	 public int _getEngineCoolantTemperature()
	 {
		 // The check reads the i-field, which set assigns together with the returned field, so the
		 // two hold the same value.
		 if((iEngineCoolantTemperature<MinValueECT )||(iEngineCoolantTemperature > MaxValueECT )){
				return -2;
			}
		 
		 return _EngineCoolantTemperature;
	 }

	public float _getEngineOilTemperature()
	{
		 if((fEngineOilTemperature<MinValueEOT )||(fEngineOilTemperature > MaxValueEOT )){
				return -2;
			}
		 
		 return _EngineOilTemperature;
	 }

}
