/*
 * Keeps settings in small XML files, each holding one EMMC element whose attributes are the
 * values. Each Load method reads a file with loadFile, passes the text to the shared
 * GlobalVariable's GetXML, takes the first EMMC element from the owner document, and copies
 * attributes into this object's fields or into GlobalVariable. Save methods overwrite a file from
 * current values, taken from GlobalVariable and its clsConfig or from this object's own fields.
 * Create methods write default files. LoadConfigEMMC, LoadSos, LoadAppVer and LoadAppUpdateVer
 * wait until their file exists, so they should run before the other readers of the same file.
 */
package com.pelledor.bms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClassConfigEMMC
{
	/**
	 * Set only by LoadConfigEMMC. It becomes true only when the Debug attribute is exactly "T"; a
	 * missing attribute or any other text gives false.
	 */
	public boolean isDebug = true;
	/**
	 * Filled from the main file's VER attribute and written back by SaveConfigEMMC. CreateEMMC
	 * writes its own fixed VER and ignores this field.
	 */
	public String strVer = "";
	/**
	 * Both strings are written into the main file by SaveConfigEMMC and CreateEMMC, but
	 * LoadConfigEMMC never reads them back, so these initial values stay in effect.
	 */
	public String strWebService = "http://www.fleet-service.example/BMS/WebService/";	
	public String strAutoUpdata = "http://www.fleet-service.example/AutoUpdata/kkbmsMLNEW.txt";
	
	/**
	 * Cached copies of attributes from the version and update files. Each matching Load method
	 * overwrites its field and returns it.
	 */
	public String strAppVer;
	public String strAppTime;	
	public String strAppUpdateVer;
	public String strAppUpdateTime;
	public String strAppUpdateTest;
	public String strAppUpdateDate;
	public String strIsUpdate;
	public String strIsDownLoad;
	public String strIsBigUpdate;
	public String strIsFirstRun;
	public String strTotalTicketNum;
	public String strTotalOtherTicketNum;
	/**
	 * CreateEMMC writes this default into a fresh main file, and LoadConfigEMMC then replaces it
	 * with the stored Bus_No.
	 */
	public String strBusNo="KKA-6060";
	public String strStation; //for emmc sos save station
	public String strVoucherID; //for emmc sos save voucherid
	public String strVoucherDate; //for emmc sos save voucherDate
	
	/**
	 * Filled by LoadSos. SaveSos does not write these fields; it takes its values from
	 * globalVariable.clsConfig instead.
	 */
	public String strSosNumber;
	public String strSosType;
	public String strSosTime;
	public String strSosType1;
	public String strSosCarsNum;
	public String strSosInjured;
	public String strSosCarStatus;
	
	/**
	 * Initialised to empty strings so CreateEMMC writes empty attributes rather than the text null
	 * before any load.
	 */
	public String strTPMS1="";
	public String strTPMS2="";
	public String strTPMS3="";
	public String strTPMS4="";
	public String strTPMS5="";
	public String strTPMS6="";
	
	/**
	 * CreateEMMC writes these defaults into a new main file. LoadConfigEMMC then replaces all of
	 * them except the two PSI limits, which it does not read. Because the PSI limits are floats,
	 * they are written as "150.0" and "100.0".
	 */
	public int iTPMS_TimeOut = 600;
	public int iTPMS_UpdateTime = 10;
	public float iTPMS_PSI_Max = 150;
	public float iTPMS_PSI_Min = 100;
	public int iTPMS_TEMP_Max = 85;
	public int iFCWS_TimeOut = 30;

	/**
	 * Set by LoadSos and LoadStation from StationIndex, and written by CreateSos into a default
	 * SOS file.
	 */
	public int iStationIndex=0;

	/**
	 * Becomes true only after LoadConfigEMMC has parsed every attribute it reads; no other method
	 * changes it.
	 */
	public boolean isLoad = false;

	/**
	 * One path per file. SaveSos and CreateSos share the SOS path, and SaveAppUpdate,
	 * SaveAppIsBigUpdate and CreateAppUpdate share the update path.
	 */
	private String strFileEmmc = "/mnt/local_storage/BMS/config_emmc.xml";
	private String strFileEmmcAppVer = "/mnt/local_storage/BMS/config_Ver.xml";
	private String strFileEmmcAppUpdate = "/mnt/local_storage/BMS/config_Update.xml";
	private String strFileEmmcSos = "/mnt/local_storage/BMS/config_Sos.xml";
	private String strFileEmmcDVR = "/mnt/local_storage/BMS/config_DVR.xml";
	
	/**
	 * Shared state: it provides GetXML for parsing and holds the values that most Save methods
	 * write.
	 */
	private GlobalVariable globalVariable;

	/**
	 * Gives every string field a non-null start so that CreateSos and CreateEMMC, which
	 * concatenate some of these fields, never write the text null. The SOS values match the
	 * defaults that CreateSos writes.
	 */
	public ClassConfigEMMC(GlobalVariable temp)
	{
		globalVariable = temp;	
		strAppVer = "";
		strAppTime = "";
		strAppUpdateVer = "";
		strAppUpdateTime = "";
		strIsDownLoad = "";
		strIsBigUpdate = "";
		strIsFirstRun = "true";
		strSosNumber = "";
		strSosType = "";
		strSosTime = "";
		strSosType1 = "0";
		strSosCarsNum = "-1";
		strSosInjured = "-1";
		strSosCarStatus = "0";
		strTotalTicketNum = "";
		strTotalOtherTicketNum = "";
		strStation = "";
		strVoucherID = "";
		strVoucherDate = "";		
	}	

	/**
	 * Loads the SOS file into this object's fields, creating a default file if it stays missing.
	 * It returns true whenever it gets past parsing.
	 */
	public boolean LoadSos()
	{
		int iErrCount = 0;
		File dir = new File(strFileEmmcSos);
		// A zero-length file is deleted so the wait loop below treats it as missing and recreates
		// it, because ChkEMMCSos checks only that the file exists.
		if (dir.length()==0 && dir.exists())
		{
			dir.delete();
		}			
		// wait for the file; after repeated misses write a default one
		while (ChkEMMCSos()==false)
		{
			// The counter goes 1 through 5 with only 400 ms sleeps, about 2 seconds in total. From
			// the sixth pass on, every pass calls CreateSos until the file exists.
			if (++iErrCount>5)
			{
				CreateSos();
			}
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String strXML = loadFile(strFileEmmcSos);
		// GetXML's result is used only to reach its owner document; the first EMMC element found
		// there holds all values.
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		Element element = (Element) list.item(0);
		strSosNumber = element.getAttribute("AccidentNumber");
		strSosType = element.getAttribute("Type");
		strSosTime = element.getAttribute("Time");	
		strStation = element.getAttribute("StationName");
		// StationIndex must hold a decimal integer, otherwise Integer.valueOf throws
		// NumberFormatException and the remaining fields are left unchanged.
		iStationIndex = Integer.valueOf(element.getAttribute("StationIndex"));

		strSosType1 = element.getAttribute("Type1");
		strSosCarsNum = element.getAttribute("CarsNum");
		strSosCarStatus = element.getAttribute("CarStatus");
		strSosInjured = element.getAttribute("Injured");
		// A file made by CreateSos has no VoucherID or VoucherDate, and DOM getAttribute returns
		// an empty string for a missing attribute.
		strVoucherID = element.getAttribute("VoucherID");
		strVoucherDate = element.getAttribute("VoucherDate");
		return true;
	}

	/**
	 * Rereads only StationIndex from the SOS file without waiting or creating it, so the file
	 * should already exist, for example after LoadSos.
	 */
	public boolean LoadStation()
	{
		String strXML = loadFile(strFileEmmcSos);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();
		NodeList list = doc.getElementsByTagName("EMMC");
		Element element = (Element) list.item(0);
		iStationIndex = Integer.valueOf(element.getAttribute("StationIndex"));
		Log.d("BmsLog","emmc:" + iStationIndex);
		return true;
	}

	/**
	 * Copies the PAGE attribute into globalVariable.DVRFrontPage. There is no wait loop or default
	 * creator for this file, so it depends on SaveDVR having written it.
	 */
	public boolean LoadEmmcDVR()
	{
		String strXML = loadFile(strFileEmmcDVR);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		Element element = (Element) list.item(0);
		globalVariable.DVRFrontPage = Integer.valueOf(element.getAttribute("PAGE"));
		Log.d("BmsLog","emmc DVR page:" + globalVariable.DVRFrontPage);
		return true;
	}

	/**
	 * Waits for or creates the update file in the same way as LoadSos, then returns UpdateVER. On
	 * a freshly created file this is CreateAppUpdate's fixed value.
	 */
	public String LoadAppUpdateVer()
	{
		int iErrCount = 0;
		while (ChkEMMCAppUpdate()==false)
		{
			if (++iErrCount>5)
			{
				CreateAppUpdate();
			}
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String strXML = loadFile(strFileEmmcAppUpdate);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		Element element = (Element) list.item(0);
		strAppUpdateVer = element.getAttribute("UpdateVER");
		return strAppUpdateVer;
	}

	/**
	 * Like the update readers that follow, this reads without waiting, so LoadAppUpdateVer should
	 * be called first to make sure the file exists.
	 */
	public String LoadAppUpdateTime()
	{		
		String strXML = loadFile(strFileEmmcAppUpdate);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		Element element = (Element) list.item(0);
		strAppUpdateTime = element.getAttribute("UpdateTIME");
		return strAppUpdateTime;
	}

	public String LoadAppUpdateTest()
	{		
		String strXML = loadFile(strFileEmmcAppUpdate);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		Element element = (Element) list.item(0);
		strAppUpdateTest = element.getAttribute("UpdateTEST");
		return strAppUpdateTest;
	}
	
	public String LoadAppUpdateDate()
	{
		String strXML = loadFile(strFileEmmcAppUpdate);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");
		Element element = (Element) list.item(0);
		strAppUpdateDate = element.getAttribute("UpdateDate");
		return strAppUpdateDate;
	}

	/**
	 * Returns the raw attribute text. CreateAppUpdate writes "N" here, while isDownLoad uses
	 * "false", so callers must compare against the form each attribute uses.
	 */
	public String LoadAppUpdateIsBigUpdate()
	{		
		String strXML = loadFile(strFileEmmcAppUpdate);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		Element element = (Element) list.item(0);
		strIsBigUpdate = element.getAttribute("isBigUpdate");
		return strIsBigUpdate;
	}

	public String LoadAppUpdateIsUpdate()
	{		
		String strXML = loadFile(strFileEmmcAppUpdate);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		Element element = (Element) list.item(0);
		strIsUpdate = element.getAttribute("isUpdate");
		return strIsUpdate;
	}

	public String LoadAppUpdateIsDownLoad()
	{		
		String strXML = loadFile(strFileEmmcAppUpdate);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		Element element = (Element) list.item(0);
		strIsDownLoad = element.getAttribute("isDownLoad");
		return strIsDownLoad;
	}

	/**
	 * Waits for or creates the version file, then returns its VER attribute. LoadAppTime reads the
	 * same file without waiting.
	 */
	public String LoadAppVer()
	{
		int iErrCount = 0;
		while (ChkEMMCAppVer()==false)
		{
			if (++iErrCount>5)
			{
				CreateAppVer();
			}
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String strXML = loadFile(strFileEmmcAppVer);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		Element element = (Element) list.item(0);
		strAppVer = element.getAttribute("VER");
		return strAppVer;
	}

	public String LoadAppTime()
	{		
		String strXML = loadFile(strFileEmmcAppVer);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		Element element = (Element) list.item(0);
		strAppTime = element.getAttribute("TIME");
		return strAppTime;
	}

	/**
	 * Loads the main settings file, using the same zero-length delete and wait-then-create steps
	 * as LoadSos but with CreateEMMC.
	 */
	public boolean LoadConfigEMMC()
	{
		int iErrCount = 0;
		File dir = new File(strFileEmmc);
		if (dir.length()==0 && dir.exists())
		{
			dir.delete();
		}			
		while (ChkMountEMMC()==false)
		{
			if (++iErrCount>5)
            {
                CreateEMMC();
            }
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}
		String strXML = loadFile(strFileEmmc);
		Document doc = globalVariable.GetXML(strXML).getOwnerDocument();		
		NodeList list = doc.getElementsByTagName("EMMC");	
		
		Element element = (Element) list.item(0);
		
		strVer = element.getAttribute("VER");
		String strDebug = element.getAttribute("Debug");
		// The comparison is case-sensitive: "T" sets debug on, and "t" or an empty value sets it
		// off.
		if (strDebug.equals("T"))
		{
			isDebug = true;
		}
		else
		{
			isDebug = false;
		}
		strIsFirstRun = element.getAttribute("FirstRun");
		strTotalTicketNum = element.getAttribute("TotalTicketNum");
		strTotalOtherTicketNum = element.getAttribute("TotalOtherTicketNum");
		strBusNo = element.getAttribute("Bus_No");		
		
		strTPMS1 = element.getAttribute("TPMS1");
		strTPMS2 = element.getAttribute("TPMS2");
		strTPMS3 = element.getAttribute("TPMS3");
		strTPMS4 = element.getAttribute("TPMS4");
		strTPMS5 = element.getAttribute("TPMS5");
		strTPMS6 = element.getAttribute("TPMS6");
		// These four attributes must be decimal integers, otherwise NumberFormatException is
		// thrown and isLoad stays false. TPMS_MAX_PSI and TPMS_MIN_PSI are written but never read
		// here.
		iTPMS_TimeOut = Integer.valueOf(element.getAttribute("TpmsTimeOut"));
		iTPMS_UpdateTime = Integer.valueOf(element.getAttribute("TPMS_UPDATE_TIME"));
		iTPMS_TEMP_Max = Integer.valueOf(element.getAttribute("TPMS_MAX_TEMP"));
		iFCWS_TimeOut = Integer.valueOf(element.getAttribute("FcwsTimeOut"));
		// Reached only when every attribute above has been parsed, so isLoad doubles as a success
		// marker.
		isLoad = true;
		return isLoad;
	}		
		
	/**
	 * Rewrites the SOS file from clsConfig and GlobalVariable values, so what LoadSos reads back
	 * is whatever those objects held at save time.
	 */
	public boolean SaveSos()
	{
		try
		{
			File dir = new File("/mnt/local_storage/BMS");
			// mkdir creates only the last directory and returns false if it already exists; the
			// result is ignored.
			dir.mkdir();
			File file = new File(strFileEmmcSos);
			// FileWriter truncates any existing file, so every attribute must be written again
			// here.
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<EMMC ");
			output.write("AccidentNumber=\""+globalVariable.clsConfig.SosNumber+"\" ");
			output.write("Type=\""+globalVariable.clsConfig.SosType+"\" ");
			output.write("Time=\""+globalVariable.clsConfig.SosTime+"\" ");
			output.write("Type1=\""+globalVariable.clsConfig.SosType1+"\" ");
			output.write("CarsNum=\""+globalVariable.clsConfig.SosCarsNum+"\" ");
			output.write("CarStatus=\""+globalVariable.clsConfig.SosCarStatus+"\" ");
			output.write("Injured=\""+globalVariable.clsConfig.SosInjured+"\" ");
			// The station and voucher values come from GlobalVariable, not from this object's
			// strStation or strVoucherID.
			output.write("StationName=\""+globalVariable.strStationName+"\" ");
			output.write("StationIndex=\""+globalVariable.iStationIndex+"\" ");
			output.write("VoucherID=\""+globalVariable.strVoucherID+"\" ");
			output.write("VoucherDate=\""+globalVariable.strVoucherDate+"\" ");
			output.write("/>");
			// Close is reached only when every write succeeds. An IOException jumps to the catch
			// block, logs the error and returns false.
			output.flush();
			output.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.d("BmsLog","save sos error");
			return false;
		}
		return true;
	}

	/**
	 * Writes only the PAGE attribute from globalVariable.DVRFrontPage; LoadEmmcDVR reads it back.
	 */
	public boolean SaveDVR()
	{
		try
		{
			File dir = new File("/mnt/local_storage/BMS");
			dir.mkdir();
			File file = new File(strFileEmmcDVR);
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<EMMC ");
			output.write("PAGE=\""+globalVariable.DVRFrontPage+"\" ");
			output.write("/>");
			output.flush();
			output.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the current version and its time from clsConfig; LoadAppVer and LoadAppTime read them
	 * back.
	 */
	public boolean SaveAppVer()
	{
		try
		{
			File dir = new File("/mnt/local_storage/BMS");
			dir.mkdir();
			File file = new File(strFileEmmcAppVer);
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<EMMC ");
			output.write("VER=\""+globalVariable.clsConfig.NowVer+"\" ");		
			output.write("TIME=\""+globalVariable.clsConfig.NowVerTime+"\" ");
			output.write("/>");
			output.flush();
			output.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}	

	/**
	 * Called when every update attribute is known; the values come from clsConfig.
	 */
	public boolean SaveAppUpdate()
	{
		try
		{
			File dir = new File("/mnt/local_storage/BMS");
			dir.mkdir();
			File file = new File(strFileEmmcAppUpdate);
			// Writes every update attribute. SaveAppIsBigUpdate keeps the others from the existing file.
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<EMMC ");
			output.write("UpdateVER=\""+globalVariable.clsConfig.UpdateVer+"\" ");		
			output.write("UpdateTIME=\""+globalVariable.clsConfig.UpdateVerTime+"\" ");
			output.write("UpdateTEST=\""+globalVariable.clsConfig.UpdateVerTest+"\" ");
			output.write("UpdateDate=\""+globalVariable.clsConfig.UpdateDate+"\" ");
			output.write("isDownLoad=\""+globalVariable.clsConfig.isDownLoad+"\" ");
			output.write("isBigUpdate=\""+globalVariable.clsConfig.IsBigUpdate+"\" ");
			output.write("isUpdate=\""+globalVariable.clsConfig.IsUpdate+"\" ");
			output.write("/>");
			output.flush();
			output.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Changes only isBigUpdate in the update file and preserves the other attributes.
	 */
	public boolean SaveAppIsBigUpdate()
	{
		try
		{
			File dir = new File("/mnt/local_storage/BMS");
			dir.mkdir();
			File file = new File(strFileEmmcAppUpdate);
			Element old = null;
			// The old element is parsed before the FileWriter below opens the file, because
			// opening it truncates the file. If the file is missing or empty, only isBigUpdate is
			// written.
			if (file.exists() && file.length()>0)
			{
				Document doc = globalVariable.GetXML(loadFile(strFileEmmcAppUpdate)).getOwnerDocument();
				old = (Element) doc.getElementsByTagName("EMMC").item(0);
			}
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<EMMC ");				
			// The other update attributes are copied from the existing file, so only
			// isBigUpdate changes.
			if (old != null)
			{
				// These six names are every attribute SaveAppUpdate writes except isBigUpdate. If
				// an attribute is missing in the old file, it is copied as an empty string.
				String[] keys = {"UpdateVER", "UpdateTIME", "UpdateTEST", "UpdateDate", "isDownLoad", "isUpdate"};
				for (String key : keys)
				{
					output.write(key+"=\""+old.getAttribute(key)+"\" ");
				}
			}
			output.write("isBigUpdate=\""+globalVariable.clsConfig.IsBigUpdate+"\" ");
			output.write("/>");
			output.flush();
			output.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Writes this object's own fields back to the main file. Debug is always written as "T", so
	 * the next LoadConfigEMMC sets isDebug to true whatever its current value.
	 */
	public boolean SaveConfigEMMC()
	{
		try
		{
			File dir = new File("/mnt/local_storage/BMS");
			dir.mkdir();
			File file = new File(strFileEmmc);
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<EMMC ");
			output.write("VER=\""+strVer+"\" ");
			output.write("Debug=\"T\" ");
			output.write("WebService=\""+strWebService+"\" ");		
			output.write("AutoUpdata=\""+strAutoUpdata+"\" ");
			output.write("FirstRun=\""+strIsFirstRun+"\" ");
			output.write("TotalTicketNum=\""+strTotalTicketNum+"\" ");
			output.write("TotalOtherTicketNum=\""+strTotalOtherTicketNum+"\" ");
			output.write("Bus_No=\""+strBusNo+"\" ");
			
			output.write("TPMS1=\""+strTPMS1+"\" ");
			output.write("TPMS2=\""+strTPMS2+"\" ");
			output.write("TPMS3=\""+strTPMS3+"\" ");
			output.write("TPMS4=\""+strTPMS4+"\" ");
			output.write("TPMS5=\""+strTPMS5+"\" ");
			output.write("TPMS6=\""+strTPMS6+"\" ");
			output.write("TpmsTimeOut=\""+String.valueOf(iTPMS_TimeOut)+"\" ");
			output.write("TPMS_UPDATE_TIME=\""+String.valueOf(iTPMS_UpdateTime)+"\" ");
			// String.valueOf on a float keeps a decimal point, for example 150 becomes "150.0".
			output.write("TPMS_MAX_PSI=\""+String.valueOf(iTPMS_PSI_Max)+"\" ");			
			output.write("TPMS_MIN_PSI=\""+String.valueOf(iTPMS_PSI_Min)+"\" ");
			output.write("TPMS_MAX_TEMP=\""+String.valueOf(iTPMS_TEMP_Max)+"\" ");
			output.write("FcwsTimeOut=\""+String.valueOf(iFCWS_TimeOut)+"\" ");
			output.write("/>");
			output.flush();
			output.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Called only from LoadSos's wait loop. Accident values get fixed defaults, while the station
	 * name and index keep whatever this object holds.
	 */
	private void CreateSos()
	{
		try
		{				
			File dir = new File("/mnt/local_storage/BMS");
			dir.mkdir();
			File file = new File(strFileEmmcSos);
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<EMMC ");
			output.write("AccidentNumber=\"0\" ");
			output.write("Type=\"0\" ");
			output.write("Time=\"0\" ");
			output.write("CarsNum=\"-1\" ");
			output.write("Type1=\"0\" ");
			output.write("CarStatus=\"0\" ");
			output.write("Injured=\"-1\" ");
			output.write("StationName=\""+strStation+"\" ");
			output.write("StationIndex=\""+iStationIndex+"\" ");
			output.write("/>");
			output.flush();
			output.close();				
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called only from LoadAppUpdateVer's wait loop. It writes fixed defaults for every attribute
	 * that SaveAppUpdate writes.
	 */
	private void CreateAppUpdate()
	{
		try
		{				
			File dir = new File("/mnt/local_storage/BMS");
			dir.mkdir();
			File file = new File(strFileEmmcAppUpdate);
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<EMMC ");
			output.write("UpdateVER=\"0.92.000000000000\" ");
			output.write("UpdateTIME=\"2017/11/09 16:12:00\" ");
			output.write("UpdateTEST=\"0\" ");
			output.write("UpdateDate=\"20171013\" ");
			output.write("isDownLoad=\"false\" ");
			output.write("isBigUpdate=\"N\" ");
			output.write("isUpdate=\"Y\" ");
			output.write("/>");
			output.flush();
			output.close();				
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called only from LoadAppVer's wait loop; writes fixed VER and TIME values.
	 */
	private void CreateAppVer()
	{
		try
		{				
			File dir = new File("/mnt/local_storage/BMS");
			dir.mkdir();
			File file = new File(strFileEmmcAppVer);
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<EMMC ");
			output.write("VER=\"0.92.000000000000\" ");
			output.write("TIME=\"2017/11/09 16:12:00\" ");		
			output.write("/>");
			output.flush();
			output.close();				
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Called only from LoadConfigEMMC's wait loop. Apart from VER and Debug, the defaults are this
	 * object's current field values, for example TpmsTimeOut 600.
	 */
	private void CreateEMMC()
	{			
		try
		{				
			File dir = new File("/mnt/local_storage/BMS");
			dir.mkdir();
			File file = new File(strFileEmmc);
			Writer output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			output.write("<EMMC ");
			output.write("VER=\"1501211480\" ");
			output.write("Debug=\"T\" ");
			output.write("WebService=\""+strWebService+"\" ");
			output.write("AutoUpdata=\""+strAutoUpdata+"\" ");
			output.write("FirstRun=\""+strIsFirstRun+"\" ");
			output.write("TotalTicketNum=\""+strTotalTicketNum+"\" ");
			output.write("TotalOtherTicketNum=\""+strTotalOtherTicketNum+"\" ");
			output.write("Bus_No=\""+strBusNo+"\" ");
			
			output.write("TPMS1=\""+strTPMS1+"\" ");
			output.write("TPMS2=\""+strTPMS2+"\" ");
			output.write("TPMS3=\""+strTPMS3+"\" ");
			output.write("TPMS4=\""+strTPMS4+"\" ");
			output.write("TPMS5=\""+strTPMS5+"\" ");
			output.write("TPMS6=\""+strTPMS6+"\" ");
			output.write("TpmsTimeOut=\""+String.valueOf(iTPMS_TimeOut)+"\" ");
			output.write("TPMS_UPDATE_TIME=\""+String.valueOf(iTPMS_UpdateTime)+"\" ");
			output.write("TPMS_MAX_PSI=\""+String.valueOf(iTPMS_PSI_Max)+"\" ");
			output.write("TPMS_MIN_PSI=\""+String.valueOf(iTPMS_PSI_Min)+"\" ");
			output.write("TPMS_MAX_TEMP=\""+String.valueOf(iTPMS_TEMP_Max)+"\" ");
			output.write("FcwsTimeOut=\""+String.valueOf(iFCWS_TimeOut)+"\" ");
			output.write("/>");
			output.flush();
			output.close();				
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}	

	/**
	 * These checks test only existence, so a zero-length file counts as present. This is why the
	 * loaders delete empty files before waiting.
	 */
	private boolean ChkMountEMMC()
	{
		boolean ret = false;
		File dir = new File(strFileEmmc);
		if (dir.exists()) { ret = true; }
		return ret;
	}

	private boolean ChkEMMCSos()
	{
		boolean ret = false;
		File dir = new File(strFileEmmcSos);
		if (dir.exists()) { ret = true; }
		return ret;
	}

	private boolean ChkEMMCAppVer()
	{
		boolean ret = false;
		File dir = new File(strFileEmmcAppVer);
		if (dir.exists()) { ret = true; }
		return ret;
	}

	private boolean ChkEMMCAppUpdate()
	{
		boolean ret = false;
		File dir = new File(strFileEmmcAppUpdate);
		if (dir.exists()) { ret = true; }
		return ret;
	}
	
	/**
	 * Joins the lines with no separator. The files written here have no line breaks, so nothing is
	 * lost; a hand-edited file split as "<EMMC" and "VER=" would join into "<EMMCVER=". Any
	 * IOException is ignored and the text read so far, possibly empty, is returned.
	 */
	private String loadFile(String strFile)
	{
		File file = new File(strFile);
		StringBuilder text = new StringBuilder();
		{           
		    BufferedReader br;
		    String line;
		    try { 
		        br = new BufferedReader(new FileReader(file));		        
				while ((line = br.readLine()) != null) 
		        {
		            text.append(line);		            
		        }		        
		        br.close();
		    }   
		    catch (IOException e) { }		    
		}
		return text.toString();
	}		
	
	/**
	 * Maps the whole file read-only and decodes it with the platform default charset. It returns
	 * null if the file cannot be opened, and also returns null after printing the stack trace if
	 * mapping or decoding fails; the stream is closed in either case once it is open.
	 */
	private String loadJSON(String strFile) {
        String json = null;
        try {
            File f=new File(strFile);
            FileInputStream is = new FileInputStream(f);
            try {
                FileChannel fc = is.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                json = Charset.defaultCharset().decode(bb).toString();
            }catch (Exception e){ e.printStackTrace();}
            finally {
                is.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
