/*
 * Wraps a BE168IF built from a Context. openPort passes a port name straight through, and
 * DeviceCheck sends the current time to the device as "yyyy-MM-dd HH:mm:ss".
 */
package com.pelledor.bms;

import android.content.Context;

import com.pelledor.lib.be168.BE168IF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClassBE168 {
	public BE168IF BE168IF = null;

	private SimpleDateFormat sdf;	
	private Date dt;
	public GlobalVariable globalVariable ;
	
	public ClassBE168 (Context c , GlobalVariable g) {
		globalVariable = g ;
		BE168IF = new BE168IF(c);
	}

	public void openPort(String com1){
		BE168IF.openPort(com1) ;
	}
	
	public void DeviceCheck() {	
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        // The zone is fixed at GMT+8, whatever the device's own time zone setting is.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        dt=new Date();
        String strDate = sdf.format(dt.getTime()); 
        
        BE168IF.DeviceCheck(strDate);
	
	}	

}
