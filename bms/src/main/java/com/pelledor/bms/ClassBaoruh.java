/*
 * Drains a serial input stream on a background thread started by the constructor. It reads and
 * discards 256-byte blocks for as long as the static GlobalVariable.globalBaoruhOpen stays true.
 */
package com.pelledor.bms;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClassBaoruh {
	public FileOutputStream Fos_Baoruh;
	public FileInputStream Fis_Baoruh;
	private GlobalVariable globalVariable;
	
	public ClassBaoruh (FileOutputStream Fos , FileInputStream Fis ,GlobalVariable global){
		
		globalVariable = global ;
		Fos_Baoruh = Fos ;
		Fis_Baoruh = Fis ;
		
		// The reader starts inside the constructor, so Fis must already be open when this object
		// is built.
		Thread mThread = new Thread(runReadBaoruh);
		mThread.start();
	}
	

    private Runnable runReadBaoruh = new Runnable() {
        public void run() {
       	 	while (GlobalVariable.globalBaoruhOpen) {
		        try {
			             byte[] tempbuff_baoruh = new byte[256]; // 建立暫存空間
			             Fis_Baoruh.read(tempbuff_baoruh);  //********貌似要一直Read才可以

		        } catch (IOException e) {
		        	// Any read error clears the shared static flag, which ends this loop and tells
		        	// other code the port is closed.
		        	GlobalVariable.globalBaoruhOpen = false ;
		        }
       	 	}
       	 	
       }
    };	
	
}
