/*
 * Collects TPMS values as a mutable list of Apache HTTP name/value pairs.
 */
package com.pelledor.bms;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ClassSaveTpms {
	public List<NameValuePair> SaveTpmsParams = new ArrayList<NameValuePair>();
}
