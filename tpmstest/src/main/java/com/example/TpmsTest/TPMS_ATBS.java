/*
 * Assembles 11-value packets that start with 0x54 0x50 0x56 from raw chunks, queues a copy of each
 * in qTotalData, and decodes a packet once its checksum passes. updateUI feeds a chunk to
 * checkDataBody and keeps the returned fill position in currentCount, so one packet can span
 * several chunks. Tpmstotalbyte is static, so every instance shares the packet in progress.
 * TpmsDataJudge checks header and checksum, then stores the ID, temperature, pressure and battery
 * voltage for the getters.
 */
package com.example.TpmsTest;

import java.util.LinkedList;
import java.util.Queue;

public class TPMS_ATBS {
	private static int Tpmstotalbyte[]=new int [20];

	private int currentCount=0;
	private int checkSumData=0;
	private int tempature=0;
	private int pressure=0;
	private float batteryVoltage=0;
	private String recTpmsID="";
    public String 	recStrTpmsData="";
    public Queue   qTotalData=new LinkedList();


	public  void   updateUI(int[]recTpms,int bytes)
	{
		currentCount=checkDataBody(recTpms,bytes,currentCount);

	}

	 public  boolean TpmsDataJudge(int [] theTpmsButtom){	 
		if(checkDataTpmsBody(theTpmsButtom)!=-1)
		 {
				 
				setRecTpmsID(theTpmsButtom);
				// Index 7 holds temperature, 8 pressure and 9 battery voltage; index 10 is the
				// checksum over indexes 3 to 9.
				setTemperature(theTpmsButtom[7]);
				setPressure(theTpmsButtom[8]);
				setBatteryVoltage(theTpmsButtom[9]);
				return true;
		 }
		else 
			 return false;
			 
	 
	 }

	public String getRecStrTpmsData(){
		return  recStrTpmsData;
	}

	public String getRecTpmsID(){
		   return recTpmsID;
	}
	public int getTemperature(){
		return tempature;
	}
   public int getPressure(){
	   return pressure;
   }
   public float getBatteryVoltage(){
	   return batteryVoltage;
   }
	/**
	 * Copies bytes into Tpmstotalbyte from position tpmspotion. The eleventh byte completes a
	 * packet, which is queued with its hex text built, and the position restarts at 0. A header is
	 * found only when all three of its bytes lie in the same chunk.
	 */
	private  int checkDataBody(int data[], int length,int tpmspotion) {

		int i=0;
		for (i=0; i<length;i++){
			// "TPV" header starts a new packet
			if((data[i]==0x54)&&((i+2)<length))
			{
				if((data[i+1]==0x50)&&(data[i+2]==0x56)){
					Tpmstotalbyte=new int [20];
					currentCount=0;
					tpmspotion=0;
					Tpmstotalbyte[tpmspotion]=data[i];
					recStrTpmsData="";
				}

			}
			if(Tpmstotalbyte[0] == 0x54)
			{
				if(tpmspotion == 10){
					Tpmstotalbyte[tpmspotion]=data[i];

					for(int j=0; j<=tpmspotion; j++){
						recStrTpmsData =recStrTpmsData + decimaToHex(Tpmstotalbyte[j])+" ";
					}
					// A clone is queued because later bytes keep overwriting the shared array.
					qTotalData.offer(Tpmstotalbyte.clone());
					tpmspotion=0;

				}
				else
				{
					Tpmstotalbyte[tpmspotion]=data[i];
					tpmspotion++;
				}

			}
		}
		return tpmspotion;
	}

	private  int checkDataTpmsBody(int[] tpmsbyte){
		if (tpmsbyte[0] == 0x54 && tpmsbyte[1] == 0x50){
			if(tpmsbyte[2] ==0x56){
				
				if(!checkDataSum(tpmsbyte,3,10))
					  return -1;
			
			}
			else return -1;
		}
		else return -1;
		return 1 ;
	}

	/**
	 * Sums data[start] through data[end-1], keeps the low 8 bits and compares with data[end]; e.g.
	 * indexes 3 to 9 summing to 0x1F3 need 0xF3 at index 10.
	 */
	private boolean checkDataSum(final int[] data, int start, int end) {
		checkSumData = 0;
		for(int i=start;i<end;i++){
			checkSumData+=data[i];}

		checkSumData = checkSumData & 0xFF;
		if(checkSumData == data[end])
			return true;
		else
			return false;

	}

	private void setRecTpmsID(int[] data) {
		// Each of bytes 3 to 6 becomes two hex digits, e.g. 0x12, 0xAB, 0x03, 0x00 give
		// "12AB0300".
		recTpmsID=(decimaToHex(data[3]) +decimaToHex(data[4])+decimaToHex(data[5])+decimaToHex(data[6]));
	}

	private void setTemperature(int data) {
		// Raw value minus 50, e.g. 75 gives 25.
		this.tempature = data-50;
		
	}

	private void setPressure(int data) {
		this.pressure = data;
	}

	private void setBatteryVoltage(int data) {
		// Raw value divided by 50, e.g. 150 gives 3.0.
		this.batteryVoltage = (float)((float)data/50);//V
	}



	/**
	 * Uppercase hex with at least two digits, and "00" for zero or negative; e.g. 10 gives "0A".
	 */
	private static  String  decimaToHex( int  d) {
		String hex = "" ;
		if  (d <= 00 )
			return  "00" ;
		int  powCount = 16 ;
		String letter;
		int  i =  0 ;
		while  (d > 0 ) {
			i = d % powCount;
			switch  (i) {
				case  10 : letter = "A" ;  break ;
				case  11 : letter = "B" ;  break ;
				case  12 : letter = "C" ;  break ;
				case  13 : letter = "D" ;  break ;
				case  14 : letter = "E" ;  break ;
				case  15 : letter = "F" ;  break ;

				default :
					letter=String.valueOf(i);
			}
			hex = letter + hex;
			d = d / powCount;
		}
		if (hex.equals( "0" ) || hex.equals( "1" ) || hex.equals( "2" ) 
				|| hex.equals( "3" ) || hex.equals( "4" )
				|| hex.equals( "5" ) || hex.equals( "6" ) || hex.equals( "7" )
				|| hex.equals( "8" ) || hex.equals( "9" ) || hex.equals( "A" )
				|| hex.equals( "B" ) || hex.equals( "C" ) || hex.equals( "D" )
				|| hex.equals( "E" ) || hex.equals( "F" )) {
			hex = "0" + hex;
		}
		return hex;
	} 

}
