/*
 * Holds a time, raw data and XML, which start as 0 and empty strings.
 */
package com.pelledor.bms;

public class ClassTpmsData 
{
	public long time;
	public String data;
	public String xml;
	
	public ClassTpmsData()
	{
		time = 0;
		data = "";
		xml = "";
	}
}
