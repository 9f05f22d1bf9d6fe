/*
 * Keeps in-memory lists of ticket barcodes, employee records and ticket serials for the shared
 * GlobalVariable. Each Add method first runs the matching linear Seek on the key field; on a
 * duplicate it returns 1 and adds nothing, otherwise it returns 0. The barcode add and remove
 * paths move clsBusStatus.iBusMoney by the ticket's iMoney, so that total follows listOfTB.
 * ReStoreTicketNo and ReStoreEmpNo write the current lists to text files as comma-separated lines.
 */
package com.pelledor.bms;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassTicket
{
	private GlobalVariable globalVariable;

	public List<ClassTicketBarcode> listOfTB = new ArrayList<ClassTicketBarcode>();
	public List<ClassTicketEmpl> listOfTE = new ArrayList<ClassTicketEmpl>();
	public List<ClassTicketCon> listOfTC = new ArrayList<ClassTicketCon>();
	public int iEmpIndex = 0;
	
	/**
	 * Buffer that ReStoreTicketNo appends to and empties again at its end.
	 */
	private String strSave = "";
	
	private String strSaveEmp = "";
	
	public ClassTicket(GlobalVariable global)
	{
		globalVariable = global;
		listOfTB.clear();
		listOfTE.clear();
		listOfTC.clear();
	}
	
	public void ClearTicket()
	{
		listOfTB.clear();
		listOfTE.clear();
		listOfTC.clear();
	}
	
	/**
	 * Appends with no duplicate check and no change to iBusMoney; the result is always 0.
	 */
	public int AddTicketNo(ClassTicketBarcode ctb)
	{
		listOfTB.add(ctb);
		return 0;
	}
	
	/**
	 * Returns the index of the first employee whose strUserID equals the argument, or -1 when none
	 * does or the list is empty.
	 */
	public int SeekTicketEmpl(String strUserID)
	{
		for(int i=0; i<listOfTE.size(); i++) 
		{
			ClassTicketEmpl clsCTE = listOfTE.get(i);
			if(clsCTE.strUserID.equals(strUserID))
				return i;
		}
		return -1;
	}
	
	public int AddTicketEmpl(ClassTicketEmpl cte)
	{
		int iRet = 0;
		int iIndex = this.SeekTicketEmpl(cte.strUserID);
		if(iIndex < 0)
		{
			listOfTE.add(cte);
		}
		else
		{
			iRet = 1;
		}
		return iRet;
	}
	
	public int SeekTicketCon(String strTicketNo)
	{
		for(int i=0; i<listOfTC.size(); i++) 
		{
			ClassTicketCon clsCTC = listOfTC.get(i);
			if(clsCTC.Ticket_SN.equals(strTicketNo))
				return i;
		}
		return -1;
	}
	
	public int AddTicketCon(ClassTicketCon ctc)
	{
		int iRet = 0;
		int iIndex = this.SeekTicketCon(ctc.Ticket_SN);
		if(iIndex < 0)
		{
			listOfTC.add(ctc);
		}
		else
		{
			iRet = 1;			
		}
		return iRet;
	}
	
	public int SeekTicketBarcode(String strNo)
	{
		for(int i=0; i<listOfTB.size(); i++) 
		{
			ClassTicketBarcode clsCTB = listOfTB.get(i);
			if(clsCTB.str流水號.equals(strNo))
				return i;
		}
		return -1;
	}
	
	/**
	 * Removes the first barcode whose str流水號 matches and takes its iMoney off iBusMoney; returns
	 * the index the entry had before removal, or -1.
	 */
	public int SeekTicketBarcodeSpecial(String strNo)
	{
		for(int i=0; i<listOfTB.size(); i++) 
		{
			ClassTicketBarcode clsCTB = listOfTB.get(i);
			if(clsCTB.str流水號.equals(strNo))
			{
				globalVariable.clsBusStatus.iBusMoney -= listOfTB.get(i).iMoney;
				listOfTB.remove(i);
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Searches listOfTB, not listOfTC, and skips matches whose iMoney is 0, so scanning goes on
	 * past them. On removal it also copies the ticket's str迄站 into TicketSpecialDownSection.
	 */
	public int SeekTicketConSpecial(String strNo)
	{
		for(int i=0; i<listOfTB.size(); i++) 
		{
			ClassTicketBarcode clsCTB = listOfTB.get(i);
			if(clsCTB.str流水號.equals(strNo))
			{
				if(listOfTB.get(i).iMoney != 0)
				{
					globalVariable.clsBusStatus.iBusMoney -= listOfTB.get(i).iMoney;
					globalVariable.TicketSpecialDownSection = listOfTB.get(i).str迄站;
					listOfTB.remove(i);
					return i;
					
				}
			}
		}
		return -1;
	}
	
	/**
	 * Works like SeekTicketConSpecial, and in addition decrements iBusTicketPeople and takes
	 * iMoney off iBusTicketMoney.
	 */
	public int SeekTicketConSpecial1(String strNo)
	{
		for(int i=0; i<listOfTB.size(); i++) 
		{
			ClassTicketBarcode clsCTB = listOfTB.get(i);
			if(clsCTB.str流水號.equals(strNo))
			{
				if(listOfTB.get(i).iMoney != 0)
				{
					globalVariable.clsBusStatus.iBusTicketPeople--;
					globalVariable.clsBusStatus.iBusTicketMoney -= listOfTB.get(i).iMoney;
					globalVariable.clsBusStatus.iBusMoney -= listOfTB.get(i).iMoney;
					globalVariable.TicketSpecialDownSection = listOfTB.get(i).str迄站;
					listOfTB.remove(i);
					return i;
					
				}
			}
		}
		return -1;
	}
	
	/**
	 * Truncates the file, then rewrites it with one CRLF-ended line per barcode made of str流水號,
	 * iMoney and str迄站. For example, serial A1 with 30 and stop X gives "A1,30,X\r\n".
	 * IOExceptions are only printed.
	 */
	public void ReStoreTicketNo()
	{
		try
		{
			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt",false);
			mFileWriter.write("");
			mFileWriter.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		for (int i=0; i<listOfTB.size(); i++)
		{
			strSave += (listOfTB.get(i).str流水號+","+listOfTB.get(i).iMoney+","+listOfTB.get(i).str迄站+"\r\n");
		}
		
		try
		{
			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt",false);
			try { mFileWriter.write(strSave); }
			finally { mFileWriter.close(); }
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Each call appends to strSave, so without this reset the next call would write the old
		// lines again.
		if(!strSave.equals(""))
			strSave = "";
	}
	
	/**
	 * Uses the same truncate-then-write pattern for employees, writing strUserID, strUserName,
	 * dtUp and strID起站 on each line.
	 */
	public void ReStoreEmpNo()
	{
		try
		{
			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/EmpNo.txt",false);
			mFileWriter.write("");
			mFileWriter.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		for (int i=0; i<listOfTE.size(); i++)
		{
			strSaveEmp += (listOfTE.get(i).strUserID+","+listOfTE.get(i).strUserName+","+listOfTE.get(i).dtUp+","+listOfTE.get(i).strID起站+"\r\n");
		}
		
		try
		{
			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/EmpNo.txt",false);
			try { mFileWriter.write(strSaveEmp); }
			finally { mFileWriter.close(); }
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if(!strSaveEmp.equals(""))
			strSaveEmp = "";
	}
	
	/**
	 * Adds a barcode that is not yet present and adds its iMoney to iBusMoney; returns 1 and
	 * changes nothing if the serial is already in the list.
	 */
	public int AddTicketBarcode(ClassTicketBarcode ctb)
	{
		int iRet = 0;
		int iIndex = this.SeekTicketBarcode(ctb.str流水號);
		if(iIndex < 0)
		{
			listOfTB.add(ctb);	
			globalVariable.clsBusStatus.iBusMoney += ctb.iMoney;
		}
		else
		{
			iRet = 1;			
		}
		return iRet;
	}
	
	/**
	 * Same duplicate check as AddTicketBarcode, but iBusMoney is left unchanged.
	 */
	public int AddTicketBarcodeSD(ClassTicketBarcode ctb)
	{
		int iRet = 0;
		int iIndex = this.SeekTicketBarcode(ctb.str流水號);
		if(iIndex < 0)
		{
			listOfTB.add(ctb);	
		}
		else
		{
			iRet = 1;			
		}
		return iRet;
	}
	
	/**
	 * Finds the entry by serial but subtracts the argument's iMoney, not the stored entry's, so
	 * both should carry the same amount.
	 */
	public void DelTicketBarcode(ClassTicketBarcode ctb)
	{
		int iIndex = this.SeekTicketBarcode(ctb.str流水號);
		if(iIndex >= 0)
		{
			listOfTB.remove(iIndex);	
			globalVariable.clsBusStatus.iBusMoney -= ctb.iMoney;
		}
		
	}
}
