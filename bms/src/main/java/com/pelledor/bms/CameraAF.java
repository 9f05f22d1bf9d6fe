/*
 * Opens an Android camera on a SurfaceView and shows its preview. Open first releases any open
 * camera, then posts runCamera on a Handler. runCamera opens the camera whose id is selectInput,
 * attaches the preview to the surface holder and starts it. Success and failure both set the
 * shared isOpenCameraFinish flag. On failure the exception text goes into ErrorMsg and a new
 * thread reports it, with a timestamp and bus number, to a web service until a reply arrives. save
 * separately writes raw bytes to a JPEG file on external storage.
 */
package com.pelledor.bms;

import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//攝影機

public class CameraAF implements SurfaceHolder.Callback {

	

	/**
	 * camera is null whenever no device is held, because Close, cameraClose and a failed open all
	 * reset it. CameraSwitch uses it without a check, so it needs a camera already opened by
	 * runCamera.
	 */
	public Camera camera = null;
	public Camera.Parameters param = null ;

	public SurfaceView surfaceview ;
	private SurfaceHolder surfaceHolder ;
	private boolean inPreview = false;   
	private Handler hCamera = new Handler(); 
	private String ErrorMsg = "";
	private GlobalVariable globalVariable ;
	
    /**
     * selectInput serves as the camera id for Camera.open and as the input index for
     * setInputOfVideo. CameraSwitch keeps it within 0–3.
     */
    int selectInput = 0;
    
	public CameraAF(SurfaceView sv , GlobalVariable global){
		
        globalVariable = global ;
		surfaceview = sv ;
        surfaceHolder = surfaceview.getHolder();              
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        
	}	
	
	public void CameraSwitch (int inputCou) {
		// Out-of-range requests fall back to input 0, so 5 or -1 both select 0, while 2 selects 2.
		if ((inputCou > 3) || (inputCou < 0)) {
			selectInput = 0 ;
			camera.setInputOfVideo(selectInput);
		}
		else {
			selectInput = inputCou ;
			camera.setInputOfVideo(selectInput);
		}	
	}
	
	public void Open() {
		
		// The held camera is released first, so the later Camera.open does not run while this
		// object still owns a device.
		if (camera != null) {
			Close();
		}
		
        // The open runs 70 ms later on the Handler's thread, which is the looper of the thread
        // that built this object, so camera is still null when Open returns.
        hCamera.postDelayed(runCamera,70);  
	}
	
	
	public void cameraClose(){
		if (camera != null){
			camera.stopPreview();    
			camera.release();
			camera = null ;
		}
		
	}	
	
	
	  private Runnable runCamera = new Runnable() {
	        @Override
	        public void run() {
	        	try {
	        		// Exceptions from open, setPreviewDisplay or startPreview all land in the
	        		// catch, which releases whatever was opened.
	        		camera = Camera.open(selectInput);
	        		
	        		if (camera != null) {

	 	               camera.setPreviewDisplay(surfaceHolder);
	 	               camera.startPreview();
	 	              // The flag is set on both success and failure, so it marks that an open
	 	              // attempt ended, not that the camera works.
	 	              if (!globalVariable.isOpenCameraFinish) {
	 	            	 globalVariable.isOpenCameraFinish = true; 
	 	              }
	 	               
	        		}

	        	}
	            catch (Exception ex){
	                if (camera != null){
	                	camera.release();
	                }
	                camera = null ;
	                if (!globalVariable.isOpenCameraFinish) {
		            	 globalVariable.isOpenCameraFinish = true; 
		            }
	                
			        // ErrorMsg is shared: each failure starts its own reporting thread, which
			        // reads ErrorMsg only when it runs.
			        ErrorMsg = ""+ex ;
		        	mThread_MDTException = new Thread(runMDTException);
		        	mThread_MDTException.start();	
	                
	                
	            }
	        }
	    };
		
	public void Close(){
	          
	            if (camera!=null)  {
	            	camera.stopPreview();
	                camera.release();
	            }

	            camera=null;	
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}
	public String save(byte[] data)    
    {    
        // Returns the written path, or null when storage isn't mounted, free space is below
        // data.length, or any exception occurs. The file name is the current epoch milliseconds.
        String path = "/sdcard/"+System.currentTimeMillis()+".jpg";    
        try    
        {    
              
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))    
            {    
                String       storage = Environment.getExternalStorageDirectory().toString();    
                StatFs       fs      = new StatFs(storage);    
                // The cast to long comes before the multiply, so large cards don't overflow:
                // 1,000,000 free blocks of 4096 bytes is 4,096,000,000, which no int can hold.
                long         count   = (long) fs.getAvailableBlocks()*fs.getBlockSize();    
                if(count<data.length)    
                    return null;    
                 File        file    = new File(path);    
                if(!file.exists())    
                    file.createNewFile();    
                FileOutputStream fos = new FileOutputStream(file);    
                try {
                    fos.write(data);    
                } finally {
                    // The finally closes the stream even when write throws. That exception still
                    // reaches the outer catch, which returns null.
                    fos.close();    
                }
            }    
            else
                return null;
        }    
        catch (Exception e)    
        {    
            e.printStackTrace();    
            path = null;    
        }    
        return path;    
    }    

	

	
	
	
	
	
    private Thread mThread_MDTException;
    private Runnable runMDTException = new Runnable() {
        public void run() {
        	String strXML = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date dt=new Date();
            String strDate;    
            if (globalVariable.isDateCorrect){
            	strDate = sdf.format(dt.getTime());
            }
            else {
            	// When the clock's date isn't trusted, strTodayDate supplies the date and only the
            	// text after the first space comes from the clock, so a formatted value ending
            	// "14:05:09" adds "14:05:09".
            	strDate = globalVariable.strTodayDate+" "+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ")+1);           
            } 
            
        	String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
        	List <NameValuePair> params = new ArrayList <NameValuePair>();
        	// The LRM bus number takes precedence; the configured one is used only when LRMBusNo
        	// is empty.
        	if (globalVariable.LRMBusNo.equals("")){
        		params.add(new BasicNameValuePair("BUS_NO", BusNo));
        	}
        	else {
        		params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
        	}
        	params.add(new BasicNameValuePair("RequestTime", strDate));
        	params.add(new BasicNameValuePair("InputString", ErrorMsg));	        	
	    	
         	// Retries every 120000 ms (two minutes) until the service returns a non-null reply;
         	// only then does the thread end.
         	while (strXML == null){
         		strXML = globalVariable.GetNewWebService("Record.asmx/RecordMDTException", params);
         		
	        	if (strXML == null){
	        		Thread.yield();
	        		globalVariable.SleepMain (120000);
	        	}	
         	} 
        }
    };		
	
    
}
