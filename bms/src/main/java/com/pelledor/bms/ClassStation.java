/*
 * Sets up a Station and a PIDS device from the given Context and keeps the shared GlobalVariable.
 * StartStation maps the configured StationLEDGetBrand text to a PIDS device number through seldev,
 * then asks GlobalVariable to open the station port. openPort and Send pass their arguments
 * straight to PIDS.
 */
package com.pelledor.bms;

import android.content.Context;
import android.util.Log;

import com.pelledor.lib.pids.PIDS;
import com.example.stationtest.Station;

public class ClassStation
{
	public GlobalVariable globalVariable;
	public Station station = null;
	public PIDS pids = null;
	
	
	public ClassStation(Context context, GlobalVariable global)
	{
		globalVariable = global;
		station = new Station(context);
		pids = new PIDS( context );
		
	}
	
	public void StartStation()
	{
		if(globalVariable.StationLEDGetBrand.equals("北圜一"))
		{			
			Log.d("tony", "北圜一");
			pids.seldev(1);
		}
		else if(globalVariable.StationLEDGetBrand.equals("北圜二"))
		{			
			Log.d("tony", "北圜二");
			pids.seldev(2);
		}
		else if(globalVariable.StationLEDGetBrand.equals("元維"))
		{
			pids.seldev(3);
		}
		else if(globalVariable.StationLEDGetBrand.equals("立皓"))
		{
			pids.seldev(0);
		}
		else if(globalVariable.StationLEDGetBrand.equals("松穎"))
		{
			pids.seldev(4);
		}
		else
		{
			// Any brand text not matched above falls back to device 0, the same number the fourth
			// branch uses.
			pids.seldev(0);
		}
		globalVariable.OpenStationPort();
	}
	public void openPort(String com1)
	{
		pids.openPort(com1);
	}
	public void Send(String msg)
	{
		pids.send(msg);
	}
}
