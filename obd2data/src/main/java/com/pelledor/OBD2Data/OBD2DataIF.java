/*
 * Callback contract OBD2Data uses to hand received and sent text to its owning context.
 */
package com.pelledor.OBD2Data;

public interface OBD2DataIF {
	public void onDataCallback(String rxdata,String txdata);

}
