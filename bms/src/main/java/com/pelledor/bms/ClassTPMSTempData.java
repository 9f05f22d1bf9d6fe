/*
 * Holds one TPMS XML string, empty until a caller assigns it.
 */
package com.pelledor.bms;

public class ClassTPMSTempData 
{
	public String TPMSXml = "";
	
	
	public ClassTPMSTempData()
	{
		
	}
}
