/*
 * Debug screen that opens COM1 through LittleRedMachineSetting with file logging on and appends
 * each validated frame's raw text to a scrolling TextView. It closes the port in onPause and
 * reopens it in onResume only after such a close.
 */
package com.pelledor.lib.littleredmachine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.pelledor.lib.R;

public class MainActivity extends Activity implements LittleRedMachineIF
{
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	LittleRedMachineData BRdata;
	LittleRedMachineSetting BRsetting;
	TextView te1,  te2,  te3,  te4,  te5,  te6,  te7,  te8,  te9,  te10;
	TextView te11, te12, te13, te14, te15, te16, te17, te18, te19, te20;
	TextView te21, te22, te23, te24, te25, te26, te27, te28, te29, te30, te31;
	TextView totaltext;
	TextView[] textArray = new TextView[]{te1,  te2,  te3,  te4,  te5,  te6,  te7,  te8,  te9, te10, 
										  te11, te12, te13, te14, te15, te16, te17, te18, te19,  te20,
										  te21, te22, te23, te24, te25, te26, te27, te28, te29, te30, te31 };
	
	/**
	 * Labels in the same order in which the parser fills LittleRedMachineData, one for each field
	 * after the leading '@'.
	 */
	public String[] textArray1 = new String[]{"資料標記", "路線代碼", "車牌號碼", "路線去、回程", "登入狀態", "駕駛代碼", "上車刷卡(人數)",
			                          "下車刷卡(人數)", "未下車人數", "總人數", "總金額", "全票人數", "全票金額", "半票人數", "半票金額",
			                          "學生票人數", "學生票金額", "社福人數", "社福金額", "代幣人數", "代幣現金", "回數票人數", "回數票金額金額",
			                          "站名", "經度", "緯度", "定位狀況", "GPS 速度", "車輪速度", "引擎轉速" ,"數位訊號"};
	private String resultString ="";        
	private boolean portClosed = false;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		BRdata = new LittleRedMachineData();
		BRsetting = new LittleRedMachineSetting(this);
		totaltext = (TextView) findViewById(R.id.textResult);
		totaltext.setMovementMethod(ScrollingMovementMethod.getInstance());
		BRsetting.openPort("COM1");
		// Enabling debug after openPort still takes effect for every frame, because the flag is
		// read only when a frame is parsed.
		BRsetting.openDebug(true);
	}   
	
	@Override
	public void onBRDataReceived(LittleRedMachineData data)
	{                
		// Posted to the UI thread because a TextView may only be changed there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{                        
				// getRedData returns the current frame's fields after '@', each followed by a
				// comma, and is reset when the next '@' arrives. resultString keeps growing for
				// the life of the activity.
				resultString += BRsetting.getRedData()+"\n";
				totaltext.setText(resultString);    
			}
		});
	}

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first, so 0x3C gives "3C". Masking
	 * with 0xFF makes a negative byte such as -1 give "FF".
	 */
	public String bytesHex(byte[] bytes) 
	{
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for ( int j = 0; j < bytes.length; j++ ) 
		{
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
	
	public void setRandomColor() 
	{
		int r = (int) (Math.random() * (255) + 1);
		int g = (int) (Math.random() * (255) + 1);
		int b = (int) (Math.random() * (255) + 1);
				
		for(int i=0;i<31;i++)
		{
			textArray[i].setTextColor(Color.rgb(r, g, b));
		}			
	}
	
	@Override
	public void onResume() 
	{	
		super.onResume();
		// portClosed stops onResume from opening the port a second time on first start, since
		// onCreate has already opened it.
		if (portClosed)
		{
			BRsetting.openPort("COM1");
			portClosed = false;
		}
	}
	
	@Override
    public void onPause()
	{
		super.onPause();
		BRsetting.closePort();
		portClosed = true;
    }
	
	@Override
  	public void onStop()
	{
		super.onStop();
    }
}
