/*
 * Carries one OBD record as a single XML string, empty by default.
 */
package com.pelledor.bms;

public class ClassOBDTempData {
	public String OBDXml = "";

}
