/*
 * Reads one barcode scan from a serial stream into rxData and strData and returns its length. The
 * first read's bytes are kept, and the stream is then polled every 40 ms until a read returns
 * nothing. The return value is the first read's count when just one non-empty read arrived. It is
 * iDatalenErr (-2), with rxData cleared, when more data followed. It is 0 or -1 when the first
 * read was empty. Callers read the public fields after the call.
 */
package com.pelledor.bms;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClassBarCodeScan {


	/**
	 * rxData is zeroed over the last scan's length before each read, so trailing zeros can be
	 * trimmed off when it becomes a string.
	 */
	public byte[] rxData = new byte[1024];
	public int iDatalen = 0;
	public String strData="";
	public int iBarCode = 0 ;
	public int iDatalenErr  = -2 ; 
	
	private boolean isRunning = false ;

	private FileInputStream mFis;
	private FileOutputStream mFos;	
    private GlobalVariable globalVariable ;
	
    public ClassBarCodeScan(GlobalVariable global,FileInputStream Fis,FileOutputStream Fos){
    	globalVariable = global;

    	mFis = Fis ;
    	mFos = Fos ;
    }


	public int BarCodeRead()
	{
		byte[] rxBuff = new byte[1024];
		// iBarCode sets the starting retry count; at its default of 0, the first loop pass copies
		// the data.
		int iRetry = iBarCode ;
		int rcvRes ;
		for (int i = 0; i < iDatalen; i++)
		{
			rxData[i] = 0x00;
		}			
		
		try {
			rcvRes = mFis.read(rxBuff);
			iDatalen = iBarCode ;
			iDatalen = rcvRes ; 
			
			while(rcvRes > 0){		
				Log.d("tony", "rcvRes:"+rcvRes+",iDatalen:"+iDatalen);
				// only the first read is kept; further reads mark the scan as invalid
				if (iRetry == 0 ) {
					for (int i = 0; i < rcvRes; i++)
					{
						rxData[i] = rxBuff[i];
					}						
				}
				globalVariable.Sleep(40);
				rcvRes = mFis.read(rxBuff);
				iRetry ++ ;
			}
	        
	        // Trace with iBarCode at 0: reads of 12 then 0 bytes leave iRetry at 1, so 12 is
	        // returned. Reads of 12, 5, then 0 leave it at 2, so -2 is returned.
	        if (iRetry > 1){
				for (int i = 0; i < iDatalen; i++)
				{
					rxData[i] = 0x00;
				}	
				iDatalen = iDatalenErr ;
				Log.d("tony", "length:"+iDatalen);
	        }
	        else if (iDatalen > 0) {
	        	// The whole 1024-byte buffer becomes a String, and trim removes the zero padding,
	        	// because it strips characters at or below space.
	        	String str = new String(rxData);
	        	str = str.trim();
	        	strData = str ;
	        }
	        else {
	        	strData = "" ;
	        }
     
		} catch (IOException e) {
			Log.d("tony", "scan:"+e);
			e.printStackTrace();
			for (int i = 0; i < iDatalen; i++)
			{
				rxData[i] = 0x00;
			}
			iDatalen = 0 ;
			strData = "" ;
		}
		
		
        
        return iDatalen ;
        
	}
	

	
}
