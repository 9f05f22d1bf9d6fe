/*
 * Decodes fan speed the same way as the engine-speed class, from a line whose term 1 contains
 * "FEBD". _set65213Data stores the scaled value and _getFanSpeed returns it, or 0 before any
 * successful parse.
 */
package com.pelledor.OBD2Data;

public class PNG_65213_Data extends OBD2Member{
	public static String PGN_ID = "FEBD"; 
	public static final float MinValue = 0;
	public static final float MaxValue = 8031.875f;
	public static final float Resolution = 0.125f;
	
	private float _FanSpeed = 0; //rpm

	private int nPgnIdStartIndex_1 = 1;
	private int nDataStartIndex = 2;
	 
	public PNG_65213_Data()
	{
		 super();
	}



	public STATUS _set65213Data(String data)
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
      
      if (!terms[nPgnIdStartIndex_1].contains(PNG_65213_Data.PGN_ID)) {
         return STATUS.INVALID_DATA;
      }
	   

		
      // Term 6 is the high byte and term 5 the low byte; "A0" then "0F" gives 0x0FA0 = 4000, and
      // 4000 × 0.125 = 500 rpm.
      fEngineSpeed=Resolution*(float)Long.parseLong(terms[nDataStartIndex+4]+terms[nDataStartIndex+3], 16);// little-endian 16-bit value
      _FanSpeed=fEngineSpeed;

      
      return STATUS.SUCCESS;
	}
	
	
	
	public float _getFanSpeed()
	{
		return _FanSpeed;
	}

	 float fEngineSpeed=0;
}
