/*
 * Decodes the parking brake, vehicle speed, brake pedal and clutch switches from a line whose term
 * 1 contains "FEF1". _set65265Data pulls two-bit fields out with HexToByte and shifts, maps each
 * to a label in a four-entry array, and scales the speed. The labels read "NA" and the speed reads
 * 0 until a parse succeeds.
 */
package com.pelledor.OBD2Data;

import com.pelledor.OBD2Data.OBD2Member.STATUS;

public class PNG_65265_Data {
	 public static String PGN_ID = "FEF1"; //Parking Brake Switch & Vehicle Speed & Brake Switch & Clutch Switch
	 public static int MinValueState = 0;
	 public static int MaxValueState = 3;
	 public static float MinValueSpeed = 0;
	 public static float MaxValueSpeed = 250.996f;
	 public static float ResolutionSpeed = .00390625f;
	 public static int OffsetSpeed = 0;
	 
	 private int nPgnIdStartIndex_1 = 1;
	 private int nDataStartIndex = 2;
	 
	 /**
	  * The index into each of these arrays is a two-bit field value, 0 to 3.
	  */
	 private String[] ParkingBrakeState= {"NotSet","Set","Error","NA"}; 
	 private String[] BrakeState= {"Released","Depressed","Error","NA"}; 
	 private String[] ClutchState= {"Released","Depressed","Error","NA"}; 
	 
	 private String _ParkingBrakeSwitch=ParkingBrakeState[3]; //1=Parking Brake [Set];
	 private float _VehicleSpeed=0; //km/h
	 private String _BrakeSwitch=BrakeState[3];
	 private String _ClutchSwitch=ClutchState[3];
	 
	 public PNG_65265_Data()
	 {
		 
	 }
	 
	 
	 
	public STATUS _set65265Data (String data)
	{
       if(data==null || data.length() < 1)
       {
         return STATUS.INVALID_DATA;
       } 

        else if (data.contains("NO DATA")) 
        {
    	 return STATUS.NOT_SUPPORT;
        }


   
       String[] terms = data.split(" ");
       if (terms.length<11){
          return STATUS.INVALID_DATA;
       }

       if (!terms[nPgnIdStartIndex_1].contains(PNG_65265_Data.PGN_ID)) {
          return STATUS.INVALID_DATA;
       }
        
        
       String sParkingBrakeSwitch=terms[nDataStartIndex+1];//bits 2~3
       // Shifting and then masking keeps bits 2 and 3 of term 3 as a value from 0 to 3, so the
       // array lookup stays in bounds; "04" gives 1, which is "Set".
       nParkingBrakeSwitch=(HexToByte(sParkingBrakeSwitch)>>2)&0x03;
       _ParkingBrakeSwitch=ParkingBrakeState[nParkingBrakeSwitch];
		
       // Term 5 is the high byte and term 4 the low byte; 0x3200 = 12800, and 12800 × 0.00390625
       // (that is, ÷ 256) gives 50 km/h.
       String sVehicleSpeed=terms[nDataStartIndex+3]+terms[nDataStartIndex+2]; //little-endian 16-bit value
       fVehicleSpeed=ResolutionSpeed*(float)Long.parseLong(sVehicleSpeed, 16);
       _VehicleSpeed=fVehicleSpeed;
		
       // Brake and clutch share term 6. For "50" (0101 0000), (0x50>>4)&3 = 1 gives "Depressed"
       // for the brake, and 0x50>>6 = 1 gives "Depressed" for the clutch.
       String sBrakeSwitch=terms[nDataStartIndex+4];//bits 4~5
       nBrakeSwitch=(HexToByte(sBrakeSwitch)>>4)&0x03;
       _BrakeSwitch=BrakeState[nBrakeSwitch];
		

       String sClutchSwitch=terms[nDataStartIndex+4];//bits 6~7
       nClutchSwitch=( HexToByte(sClutchSwitch)>>6)&0x03;
       _ClutchSwitch=ClutchState[nClutchSwitch];



       return STATUS.SUCCESS;

	}

	 int nParkingBrakeSwitch=0;
	 float fVehicleSpeed=0;
	 int nBrakeSwitch=0;
	 int nClutchSwitch=0;
	 

	public String _getParkingBrakeSwitch()
	{
		if((nParkingBrakeSwitch<MinValueState )||(nParkingBrakeSwitch > MaxValueState )){
			return "OUT_OF_RANGE";
		}
		 return _ParkingBrakeSwitch ;
	}	



	/**
	 * All-FF speed bytes give 255.996, which is above 250.996, so -1 is returned.
	 */
	public float _getVehicleSpeed()
	{
		if((fVehicleSpeed<MinValueSpeed )||(fVehicleSpeed > MaxValueSpeed )){
			return -1;
		}
		 return _VehicleSpeed;
	}

	public String _getBrakeSwitch()
	{
		if((nBrakeSwitch<MinValueState )||(nBrakeSwitch > MaxValueState )){
			return "OUT_OF_RANGE";
		}	
		 return _BrakeSwitch;
	}	
	 
	public String _getClutchSwitch()
	{
		if((nClutchSwitch<MinValueState )||(nClutchSwitch > MaxValueState )){
			return "OUT_OF_RANGE";
		}
		 return _ClutchSwitch;
	}
	
	/**
	 * Empty text yields 0 instead of a parse error. Other text must be valid hex or parseInt
	 * throws, and only the low eight bits are kept.
	 */
	private int  HexToByte(String hexString) {
		int k;
		if (!hexString.equals("")) {
			k = Integer.parseInt(hexString, 16) & 0xFF;
		} else {
			k = 0;
		}
		return k;
	}

	 
}
