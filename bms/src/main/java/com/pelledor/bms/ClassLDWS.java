/*
 * Keeps a COM port number and the serial input and output streams passed to the constructor;
 * LDWS_Start returns 1 without reading or writing either stream.
 */
package com.pelledor.bms;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ClassLDWS {
	public int ComPort = 8; // LDWS Com Port
	public FileInputStream mFis; // 傳入串列的Fis
	public FileOutputStream mFos; // 傳入串列的Fos
	private boolean isRunning = false;
	private GlobalVariable globalVariable;

	public ClassLDWS(GlobalVariable global, FileInputStream fis,
			FileOutputStream fos) {
		globalVariable = global; // 建立並傳遞共用變數
		mFis = fis;
		mFos = fos;
	}

	public int LDWS_Start() {
		return 1;
	}

}
