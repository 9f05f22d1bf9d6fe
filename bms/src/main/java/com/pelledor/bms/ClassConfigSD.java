/*
 * Keeps the driver ID, name, type and a version string in an XML file on the SD card. The fields
 * hold defaults until LoadConfigSD runs. LoadConfigSD waits for the file, writing one from the
 * current fields after repeated misses, then copies the SD element's attributes into the fields
 * and sets isLoad. SaveConfigSD writes the fields back with XML escaping.
 */
package com.pelledor.bms;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Element;

public class ClassConfigSD {
	public String strVer = "";
	public String strDriID = "0007779";
	public String strDriName = "王小明";
	public String strDriType = "Driver";

	private String strFileSD = "/mnt/sdcard/BMS/config_sd.xml";

	public boolean isLoad = false;

	private GlobalVariable globalVariable;

	public ClassConfigSD(GlobalVariable global) {
		globalVariable = global; // 建立並傳遞共用變數
	}

	public boolean LoadConfigSD() {
		int iErrCount = 0;

		// 空檔案先刪除
		File file = new File(strFileSD);
		// length() also returns 0 for a missing file, so exists() limits the delete to an empty
		// file; deleting it sends the loop below to the fallback writer instead of parsing empty
		// text.
		if (file.length() == 0 && file.exists()) {
			file.delete();
		}

		// 檢查設定檔是否存在
		while (ChkMountSD() == false) {
			iErrCount++;
			// Trace with no file: checks one to five only sleep, the sixth raises the count to 6
			// and writes the file, and the next check passes, after about 6 × 400 ms = 2.4 s.
			if (iErrCount > 5) { // 檢查超過5次後，強制產生一個config_sd.xml
				CreateConfigSD();
			}

			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		String strXML = loadFile(strFileSD);
		// Only the first SD element is read; getAttribute returns an empty string for an attribute
		// the file lacks, so the matching field is cleared, not left at its default.
		Element eConfig = (Element) globalVariable.GetXML(strXML).getOwnerDocument()
				.getElementsByTagName("SD").item(0);
		strVer = eConfig.getAttribute("VER"); // 版本
		strDriID = eConfig.getAttribute("DriverID");
		strDriName = eConfig.getAttribute("DriverName");
		strDriType = eConfig.getAttribute("DriverType");
		isLoad = true;

		return isLoad;
	}

	public boolean SaveConfigSD() {
		boolean ret = true;

		
		try {
			// 將檔案存在 SD 卡
			File folder = new File("/mnt/sdcard/BMS");
			// mkdir creates only this one level; if the folder is still missing, FileWriter throws
			// and the method returns false.
			folder.mkdir();

			File file = new File(strFileSD);
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<SD ");
			output.write("VER=\"1501211480\" ");
			output.write("DriverID=\"" + TextUtils.htmlEncode(strDriID) + "\" ");
			output.write("DriverName=\"" + TextUtils.htmlEncode(strDriName) + "\" ");
			output.write("DriverType=\"" + TextUtils.htmlEncode(strDriType) + "\" ");
			output.write("/>");
			output.flush();
			output.close();

		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}

	private void CreateConfigSD() {
		try {
			// 將檔案存在 SD 卡
			File folder = new File("/mnt/sdcard/BMS");
			folder.mkdir();

			File file = new File(strFileSD);
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<SD ");
			output.write("VER=\"1501211480\" ");
			output.write("DriverID=\"" + strDriID + "\" ");
			output.write("DriverName=\"" + strDriName + "\" ");
			output.write("DriverType=\"" + strDriType + "\" ");
			output.write("/>");
			output.flush();
			output.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 檢查config_sd.xml是否存在
	private boolean ChkMountSD() {
		boolean ret = false;

		File dir = new File(strFileSD);
		if (dir.exists()) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Lines are joined with no separator, since readLine drops line breaks; an IOException yields
	 * null.
	 */
	private String loadFile(String strFile) {

		File file = new File(strFile);
		StringBuilder text = new StringBuilder();

		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return text.toString();
	}

}
