/*
 * Constant tables of decimal strings and their hexadecimal equivalents, plus a result-status enum.
 */
package com.pelledor.OBD2Data;

public class OBD2Member {
	public enum STATUS {
		NOT_SUPPORT, INVALID_DATA, SUCCESS
	}

	public static String[] OBD_Assembly_Item = {"61444","65213","65248","65262","65265","65266","65269","65272"};
	/**
	 * Parallel to OBD_Assembly_Item: each entry is the same-index value in hexadecimal, e.g. 61444
	 * is F004.
	 */
	public static String[] OBD_PGN_Item = {"F004","FEBD","FEE0","FEEE","FEF1","FEF2","FEF5","FEF8"};
}
