/*
 * Holds one stop record as public fields, with separate longitude and latitude pairs for the Go
 * and Ret directions.
 */
package com.pelledor.bms;

public class CloassBusStop {

	public boolean BS_isTicket;
	public int BS_Order;
	public String BS_ID;
	public String BS_Name;
	public float BS_Long_Go;
	public float BS_Lati_Go;
	public float BS_Long_Ret;
	public float BS_Lati_Ret;
	@SuppressWarnings("unused")
	private GlobalVariable gv;
	
	/**
	 * Every field gets a value: false, zero or empty strings, so neither String field is null
	 * after construction.
	 */
	public CloassBusStop(GlobalVariable gv)
	{
		this.gv = gv;
		this.BS_isTicket = false;
		this.BS_Order = 0;
		this.BS_ID = "";
		this.BS_Name = "";
		this.BS_Long_Go = 0;
		this.BS_Lati_Go = 0;
		this.BS_Long_Ret = 0;
		this.BS_Lati_Ret = 0;
	}
}
