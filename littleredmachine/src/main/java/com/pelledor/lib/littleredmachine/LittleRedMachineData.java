/*
 * Holds the most recent decoded frame from the serial device as static strings and arrays.
 * LittleRedMachineSetting fills it one setter at a time, in frame order, from the comma-split
 * text, and listeners read it back with the getters. Every field is static, so the instance passed
 * to onBRDataReceived shares one set of values with any other instance made with new. Each newly
 * parsed frame overwrites the previous one, and every field stays null until the first valid frame
 * is parsed.
 */
package com.pelledor.lib.littleredmachine;

public class LittleRedMachineData
{	
	/**
	 * Each string holds the raw text of one comma-separated frame field. The parser replaces empty
	 * fields with "0", so after a parse none of these strings is empty.
	 */
	private static String FirmTag;		
	private static String LineCode;		
	private static String PlateNumber;	
	private static String LineDirection;	
	private static String LoginState;		
	private static String DriverId;		
	/**
	 * Counts and money amounts are stored as text, so callers must parse them themselves, and "0"
	 * may stand for a field that was empty in the frame.
	 */
	private static String NumbersGetOn;	 	
	private static String NumbersGetOff;	
	private static String NumbersInBus;	
	private static String NumbersTotal;	
	private static String NumberTotalMoney;
	private static String NumberFull;	    
	private static String NumberFullMoney;	
	private static String NumberHalf;		
	private static String NumberHalfMoney;
	private static String NumberSttudent; 	
	private static String NumberSttudentMoney;  
	private static String Welfare;			
	private static String WelfareMoney;	
	private static String NumbersToken;		
	private static String TokenDollar;			
	private static String NumbersTickets;		
	private static String TicketsMoney;	
	private static String StationName;
	/**
	 * The parser reads the frame's longitude field before its latitude field, so setLongitude runs
	 * before setLatitude, unlike the order declared here.
	 */
	private static String Latitude;    //緯度		
	private static String Longitude;   //經度		
	private static String GpsFixStatus;	 	
	private static String GpsSpeed;			
	/**
	 * The parser allocates ten slots and fills them from a ';'-separated field, in order. Slots
	 * past the item count stay null, and a field with no ';' leaves every slot null, even when it
	 * holds a single value.
	 */
	private static String[] WheelSpeed;	
	private static String[] EngineSpeed;	
	/**
	 * Twenty bytes, two per ';'-separated item, with each of the item's first two characters
	 * parsed as one hex digit. For example, "A3;0F" gives 10, 3, 0, 15 followed by sixteen zeros,
	 * and a one-character item leaves its second byte 0.
	 */
	private static byte[] DigitalSignals;
	
	public static String getNumberHalfMoney() 
	{
		return NumberHalfMoney;
	}

	public static void setNumberHalfMoney(String numberHalfMoney) 
	{
		NumberHalfMoney = numberHalfMoney;
	}
	
	public static String getWelfare() 
    {
    	return Welfare;
    }
    
    public static void setWelfare(String welfare) 
    {
    	Welfare = welfare;
    }
    
    public static String getNumberFullMoney() 
    {
    	return NumberFullMoney;
    }
    
    public static void setNumberFullMoney(String numberFullMoney) 
    {
    	NumberFullMoney = numberFullMoney;
    }
    
    public static String getNumberFull() 
    {
    	return NumberFull;
    }
    
    public static void setNumberFull(String numberFull) 
    {
    	NumberFull = numberFull;
    }

	public static String getNumberTotalMoney() 
	{
		return NumberTotalMoney;
	}

	public static void setNumberTotalMoney(String numberTotalMoney) 
	{
		NumberTotalMoney = numberTotalMoney;
	}

	public static String getNumberHalf() 
	{
		return NumberHalf;
	}

	public static void setNumberHalf(String numberHalf) 
	{
		NumberHalf = numberHalf;
	}

	public static String getNumberSttudent() 
	{
		return NumberSttudent;
	}

	public static void setNumberSttudent(String numberSttudent) 
	{
		NumberSttudent = numberSttudent;
	}

	public static String getNumberSttudentMoney() 
	{
		return NumberSttudentMoney;
	}

	public static void setNumberSttudentMoney(String numberSttudentMoney) 
	{
		NumberSttudentMoney = numberSttudentMoney;
	}

	public static String getFirmTag() 
	{
		return FirmTag;
	}

	public static void setFirmTag(String firmTag) 
	{
		FirmTag = firmTag;
	}

	public static String getLineCode() 
	{
		return LineCode;
	}

	public static void setLineCode(String lineCode) 
	{
		LineCode = lineCode;
	}

	public static String getPlateNumber() 
	{
		return PlateNumber;
	}

	public static void setPlateNumber(String plateNumber) 
	{
		PlateNumber = plateNumber;
	}

	public static String getLineDirection() 
	{
		return LineDirection;
	}

	public static void setLineDirection(String lineDirection) 
	{
		LineDirection = lineDirection;
	}

	public static String getLoginState() 
	{
		return LoginState;
	}

	public static void setLoginState(String loginState) 
	{
		LoginState = loginState;
	}

	public static String getDriverId() 
	{
		return DriverId;
	}

	public static void setDriverId(String driverId) 
	{
		DriverId = driverId;
	}

	public static String getNumbersGetOn() 
	{
		return NumbersGetOn;
	}

	public static void setNumbersGetOn(String numbersGetOn) 
	{
		NumbersGetOn = numbersGetOn;
	}

	public static String getNumbersGetOff() 
	{
		return NumbersGetOff;
	}

	public static void setNumbersGetOff(String numbersGetOff) 
	{
		NumbersGetOff = numbersGetOff;
	}

	public static String getNumbersInBus() 
	{
		return NumbersInBus;
	}

	public static void setNumbersInBus(String numbersInBus) 
	{
		NumbersInBus = numbersInBus;
	}

	public static String getNumbersTotal() 
	{
		return NumbersTotal;
	}

	public static void setNumbersTotal(String numbersTotal) 
	{
		NumbersTotal = numbersTotal;
	}

	public static String getWelfareMoney() 
	{
		return WelfareMoney;
	}

	public static void setWelfareMoney(String welfareMoney) 
	{
		WelfareMoney = welfareMoney;
	}

	public static String getNumbersToken() 
	{
		return NumbersToken;
	}

	public static void setNumbersToken(String numbersToken) 
	{
		NumbersToken = numbersToken;
	}

	public static String getTokenDollar() 
	{
		return TokenDollar;
	}

	public static void setTokenDollar(String tokenDollar) 
	{
		TokenDollar = tokenDollar;
	}

	public static String getNumbersTickets() 
	{
		return NumbersTickets;
	}

	public static void setNumbersTickets(String numbersTickets) 
	{
		NumbersTickets = numbersTickets;
	}

	public static String getTicketsMoney() 
	{
		return TicketsMoney;
	}

	public static void setTicketsMoney(String ticketsMoney) 
	{
		TicketsMoney = ticketsMoney;
	}
	
	public static String getStationName() 
	{
		return StationName;
	}
	
	public static void setStationName(String stationName) 
	{
		StationName = stationName;
	}
	
	public static String getLatitude() 
	{
		return Latitude;
	}
	
	public static void setLatitude(String latitude) 
	{
		Latitude = latitude;
	}
	
	public static String getLongitude() 
	{
		return Longitude;
	}
	
	public static void setLongitude(String longitude) 
	{
		Longitude = longitude;
	}
	
	public static String getGpsFixStatus() 
	{
		return GpsFixStatus;
	}
	
	public static void setGpsFixStatus(String gpsFixStatus) 
	{
		GpsFixStatus = gpsFixStatus;
	}
	
	public static String getGpsSpeed() 
	{
		return GpsSpeed;
	}
	
	public static void setGpsSpeed(String gpsSpeed) 
	{
		GpsSpeed = gpsSpeed;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so a change a caller makes to it is seen by
	 * every other reader until the next frame replaces it.
	 */
	public static String[] getWheelSpeed() 
	{
		return WheelSpeed;
	}
	
	/**
	 * Stores the given reference without copying it; the parser passes a fresh array for each
	 * frame.
	 */
	public static void setWheelSpeed(String[] wheelSpeed) 
	{
		WheelSpeed = wheelSpeed;
	}
	
	public static String[] getEngineSpeed() 
	{
		return EngineSpeed;
	}
	
	public static void setEngineSpeed(String[] engineSpeed) 
	{
		EngineSpeed = engineSpeed;
	}
	
	/**
	 * Like the speed arrays, this returns the stored array itself, so writes into it are visible
	 * to every other reader.
	 */
	public static byte[] getDigitalSignals() 
	{
		return DigitalSignals;
	}
	
	public static void setDigitalSignals(byte[] digitalSignals) 
	{
		DigitalSignals = digitalSignals;
	}

}
