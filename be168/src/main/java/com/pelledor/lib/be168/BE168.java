/*
 * Builds framed command packets, hands them to BE168IF.write, and turns reply packets into
 * comma-separated strings. Every Send method fills a byte array laid out as 0x40 0x42, a command
 * letter, a two-byte little-endian length, the payload, a two-byte checksum and a 0x0A terminator.
 * CalculateChecksum must run after the header and payload are filled but while the last three
 * bytes are still zero, because it sums the whole array. getback reads a reply whose length sits
 * at bytes 4 and 5 and renders its data through byteHex and bytesHex. The only shared state is the
 * hex digit table.
 */
package com.pelledor.lib.be168;

import android.util.Log;

public class BE168 {
    /**
     * Uppercase hex digits indexed by a nibble value, used by byteHex and bytesHex.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Sends command 'P' (0x50) with a one-byte type parsed from the hex string in, followed by the
	 * Big5 bytes of input. The length field counts the type byte plus the text, so "AB" gives
	 * length 3 and an 11-byte frame: 3 header, 2 length, 1 type, 2 text, 2 checksum, 1 terminator.
	 * An encoding or hex-parse exception is printed and nothing is written.
	 */
	public void Sendp(String in, String input)
	{
		String[] Hex = {"40","42","50"};

		try
		{
			byte[] big5 = input.getBytes("Big5");
			int length = big5.length;//要放入陣列的字串長度
			int DataLength = length+6+3;//明碼+Hex個數
			byte[] sendData = new byte[DataLength];
			int i;

			for(i=0;i<3;i++)
			{
				sendData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xFF);
			}
			// Low byte first, then high byte; operator precedence makes length+1&0xFF mean
			// (length+1)&0xFF.
			sendData[3] = (byte)(length+1&0xFF);
			sendData[4] = (byte)(((length+1)>>>8)&0xFF);
			sendData[5] = (byte)(Integer.parseInt(in,16)&0xFF);

			for(i=6;i<sendData.length-3;i++)
			{
				sendData[i] = big5[i-6];
			}

			// Runs while the last three slots are still zero, so they add nothing to the sum.
			int checkint = CalculateChecksum(sendData);

			sendData[sendData.length-3] = (byte)(checkint&0xFF);
			sendData[sendData.length-2] = (byte)((checkint>>>8)&0xFF); 
			sendData[sendData.length-1] = (byte)(Integer.parseInt("0A",16)&0xFF);;

			BE168IF.write(sendData, 0, sendData.length);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	};
	/**
	 * Sends command 'S' with only Big5 text and no type byte, so the length field is the text
	 * length alone and the frame is length+8 bytes.
	 */
	public void Sends(String in)
	{
		String[] Hex = {"40","42","53"};
		
		try 
		{
		byte[] big5 = in.getBytes("Big5");
		int length = big5.length;//要放入陣列的字串長度
		int DataLength = length+5+3;//明碼+Hex個數
		byte[] sendData = new byte[DataLength];

		int i;

		for(i=0;i<3;i++)
		{
			sendData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xFF);
		}
		sendData[3] = (byte)(length&0xFF);
		sendData[4] = (byte)((length>>>8)&0xFF);

		for(i=5;i<sendData.length-3;i++)
		{
			sendData[i] = big5[i-5];
		}

		int checkint = CalculateChecksum(sendData);

		sendData[sendData.length-3] = (byte)(checkint&0xFF);
		sendData[sendData.length-2] = (byte)((checkint>>>8)&0xFF); 
		sendData[sendData.length-1] = (byte)(Integer.parseInt("0A",16)&0xFF);;

		BE168IF.write(sendData, 0, sendData.length);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	};

	/**
	 * Sends command 'C' with a type byte and Big5 text like Sendp, except that for type "04" input
	 * is read as one hex byte instead of text.
	 */
	public void Sendc(String in,String input)
	{
		String[] Hex = {"40","42","43"};
		
		try 
		{
		byte[] big5 = input.getBytes("Big5");
		int length = big5.length;//要放入陣列的字串長度
		int DataLength = length+6+3;//明碼+Hex個數
		byte[] sendData = new byte[DataLength];

		for(int i=0;i<3;i++)
		{
			sendData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xFF);
		}
		sendData[3] = (byte)(length+1&0xFF);
		sendData[4] = (byte)(((length+1)>>>8)&0xFF);
		sendData[5] = (byte)(Integer.parseInt(in,16)&0xFF);

		// With type "04" the frame size still comes from the Big5 length of input, so "1F" gives
		// length field 3, byte 6 set to 0x1F and byte 7 left zero.
		if(in.equals("04") )
		{
			sendData[6] = (byte)(Integer.parseInt(input,16)&0xFF);
		}
		else
		{
			for(int i=6;i<sendData.length-3;i++)
			{
				sendData[i] = big5[i-6];
			}
		}

		int checkint = CalculateChecksum(sendData);

		sendData[sendData.length-3] = (byte)(checkint&0xFF);
		sendData[sendData.length-2] = (byte)((checkint>>>8)&0xFF); 
		sendData[sendData.length-1] = (byte)(Integer.parseInt("0A",16)&0xFF);

		BE168IF.write(sendData, 0, sendData.length);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	};

	/**
	 * Sends a fixed 11-byte 'C' frame with length field 3, carrying the three hex strings as one
	 * byte each; masking keeps only the low 8 bits, so "1FF" becomes 0xFF.
	 */
	public void Sendc(String in,String in1,String in2)
	{
		String[] Hex = {"40","42","43","03","00"};
		
		int DataLength = 11;
		
		try 
		{
		byte[] sendData = new byte[DataLength];

		for(int i=0;i<5;i++)
		{
			sendData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xFF);
		}
		
		sendData[5] = (byte)(Integer.parseInt(in,16)&0xFF);
		sendData[6] = (byte)(Integer.parseInt(in1,16)&0xFF);
		sendData[7] = (byte)(Integer.parseInt(in2,16)&0xFF);

		int checkint = CalculateChecksum(sendData);

		sendData[sendData.length-3] = (byte)(checkint&0xFF);
		sendData[sendData.length-2] = (byte)((checkint>>>8)&0xFF); 
		sendData[sendData.length-1] = (byte)(Integer.parseInt("0A",16)&0xFF);

		BE168IF.write(sendData, 0, sendData.length);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	};
	
	
	/**
	 * @param in 類型 (Hex)
	 * @param input 所需列印的字串
	 */
	public void Sendm(String in,String input)
	{
		// Builds command 'M' (0x4D) the same way as Sendp: a type byte, then the Big5 text.
		String[] Hex = {"40","42","4D"};
		
		try 
		{
		byte[] big5 = input.getBytes("Big5");
		int length = big5.length;//要放入陣列的字串長度
		int DataLength = length+6+3;//明碼+Hex個數
		byte[] sendData = new byte[DataLength];

		for(int i=0;i<3;i++)
		{
			sendData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xFF);
		}
		sendData[3] = (byte)(length+1&0xFF);
		sendData[4] = (byte)(((length+1)>>>8)&0xFF);
		sendData[5] = (byte)(Integer.parseInt(in,16)&0xFF);

		
			for(int i=6;i<sendData.length-3;i++)
			{
				sendData[i] = big5[i-6];
			}
		

		int checkint = CalculateChecksum(sendData);

		sendData[sendData.length-3] = (byte)(checkint&0xFF);
		sendData[sendData.length-2] = (byte)((checkint>>>8)&0xFF); 
		sendData[sendData.length-1] = (byte)(Integer.parseInt("0A",16)&0xFF);

		BE168IF.write(sendData, 0, sendData.length);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	};
	/**
	 * @param cmd  帶入命令
	 * @param in 
	 * @param input 帶入資料
	 * @param offset 指定資料從哪Byte之後開始取
	 * @param length 指定資料長度
	 */
	public void Send(String cmd, String in,  byte[] input, int offset, int length)
	{
		// The command letter comes from the caller as a hex string, so cmd "50" gives the same
		// header as Sendp.
		String[] Hex = {"40","42",cmd};

		// Here length counts raw bytes taken from input; input must hold offset+length bytes, or
		// the copy throws ArrayIndexOutOfBoundsException, which is caught so nothing is written.
		int DataLength = length+6+3;//明碼+Hex個數
		try 
		{


			byte[] sendData = new byte[DataLength];

			for(int i=0;i<3;i++)
			{
				sendData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xFF);
			}

			sendData[3] = (byte)(length+1&0xFF);
			sendData[4] = (byte)(((length+1)>>>8)&0xFF);
			sendData[5] = (byte)(Integer.parseInt(in,16)&0xFF);
			Log.d("printer","datastart");
			for(int i=6;i<sendData.length-3;i++)
			{
				// The source index runs from offset to offset+length-1.
				sendData[i] = input[i-6+offset];
			}
			Log.d("printer","dataend");

			int checkint = CalculateChecksum(sendData);

			sendData[sendData.length-3] = (byte)(checkint&0xFF);
			sendData[sendData.length-2] = (byte)((checkint>>>8)&0xFF);
			sendData[sendData.length-1] = (byte)(Integer.parseInt("0A",16)&0xFF);

			BE168IF.write(sendData, 0, sendData.length);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	};
	

	
	
	/**
	 * @param in 類型 (Hex)
	 * @param input 所需列印的字串
	 */
	public void Sendf(String in,String input)
	{
		// Builds command 'F' (0x46) the same way as Sendp.
		String[] Hex = {"40","42","46"};
		
		try 
		{
		byte[] big5 = input.getBytes("Big5");
		int length = big5.length;//要放入陣列的字串長度
		int DataLength = length+6+3;//明碼+Hex個數
		byte[] sendData = new byte[DataLength];
			
			
		int i;

		for(i=0;i<3;i++)
		{
			sendData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xFF);
		}
		sendData[3] = (byte)(length+1&0xFF);
		sendData[4] = (byte)(((length+1)>>>8)&0xFF);
		sendData[5] = (byte)(Integer.parseInt(in,16)&0xFF);

		for(i=6;i<sendData.length-3;i++)
		{
			sendData[i] = big5[i-6];
		}
			
		int checkint = CalculateChecksum(sendData);

		sendData[sendData.length-3] = (byte)(checkint&0xFF);
		sendData[sendData.length-2] = (byte)((checkint>>>8)&0xFF); 
		sendData[sendData.length-1] = (byte)(Integer.parseInt("0A",16)&0xFF);

		
		BE168IF.write(sendData, 0, sendData.length);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	};
	
	
	
	/**
	 * @param input 一個Byte的資料 (Hex)
	 */
	public void Sendu(String input)
	{
		// Fixed 9-byte 'U' frame with length field 1 and a single data byte parsed from input.
		String[] Hex = {"40","42","55","01","00"};
		
		int DataLength = 9;//明碼+Hex個數

		
		
		try 
		{
		byte[] sendData = new byte[DataLength];


		for(int i=0;i<5;i++)
		{
			sendData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xFF);
		}
		
		sendData[5] = (byte)(Integer.parseInt(input,16)&0xFF);
		

		int checkint = CalculateChecksum(sendData);

		sendData[sendData.length-3] = (byte)(checkint&0xFF);
		sendData[sendData.length-2] = (byte)((checkint>>>8)&0xFF); 
		sendData[sendData.length-1] = (byte)(Integer.parseInt("0A",16)&0xFF);

		BE168IF.write(sendData, 0, sendData.length);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	};
	
	
	
	/**
	 * Command format R DATA CheckSum
	 */
	public void Sendr()
	{
		// Builds an 8-byte 'R' frame with zero length and no payload. Checksum trace:
		// 0x40+0x42+0x52 = 212, minus 64 gives 148, and negation gives -148, written as 0x6C then
		// 0xFF.
		String[] Hex = {"40","42","52","00","00"};
		
		int DataLength = 8;//明碼+Hex個數
		
		try 
		{
		byte[] sendData = new byte[DataLength];


		for(int i=0;i<5;i++)
		{
			sendData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xFF);
		}

		int checkint = CalculateChecksum(sendData);

		sendData[sendData.length-3] = (byte)(checkint&0xFF);
		sendData[sendData.length-2] = (byte)((checkint>>>8)&0xFF); 
		sendData[sendData.length-1] = (byte)(Integer.parseInt("0A",16)&0xFF);

		BE168IF.write(sendData, 0, sendData.length);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	};
	
	
	/**
	 * 僅有Hex Command及後面兩個NUll固定長度
	 * Command format O DATA CheckSum
	 */
	public void Sendo()
	{
		// The same empty-payload shape as Sendr, with command 'O'.
		String[] Hex = {"40","42","4F","00","00"};
		
		int DataLength = 8;//明碼+Hex個數
		
		try 
		{
		byte[] sendData = new byte[DataLength];


		for(int i=0;i<5;i++)
		{
			sendData[i] = (byte)(Integer.parseInt(Hex[i],16)&0xFF);
		}
		

		int checkint = CalculateChecksum(sendData);

		sendData[sendData.length-3] = (byte)(checkint&0xFF);
		sendData[sendData.length-2] = (byte)((checkint>>>8)&0xFF); 
		sendData[sendData.length-1] = (byte)(Integer.parseInt("0A",16)&0xFF);

		BE168IF.write(sendData, 0, sendData.length);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	};
	
	
	/**
	 * 得到封包返回值
	 * @param getBackData 
	 */
	public String getback(byte[] getBackData)
	{
		// The result starts with the command letter, a comma, and "1" or "0" from byte 3, followed
		// by data from byte 6 chosen per command. Replies shorter than 9 bytes or with an unknown
		// command give "NULL". On an exception, whatever was built so far is returned.
		String back="";
		
		int datalength = 0;
		if(getBackData.length >= 9)
		{
		try
		{
			datalength = (getBackData[5]&0xff)<<8 | (getBackData[4]&0xff);
			// Only the low byte survives the mask, so a length of 0x0102 is read as 2.
			datalength = datalength&0xff;
		
			// Decodes byte 2, the command letter, as a single Big5 character.
			back += new String(getBackData,2, 1, "BIG5");
			back += ",";
			if(((getBackData[3])&0xff) == 1)
				back += "1";
			else
				back += "0";

			switch(getBackData[2]&0xff)
			{
			case 0x52:
				//Raw-format Status Transmission
				if(datalength != 0)
					back+=","+bytesHex(getBackData, 6, datalength);
				break;
			case 0x53:
				//Service request by the printer （ Printer asking Host)

				if(datalength != 0){
					// For 'S', flag 1 means the data is Big5 text; otherwise it is shown as hex
					// pairs.
					if(((getBackData[3])&0xff)==1)
						back+=","+ new String(getBackData,6,datalength,"BIG5");
					else
						back+=","+bytesHex(getBackData, 6, datalength);
				}
				
				break;
			case 0x43:

				//Configuration Data
				if(datalength != 0)
					back+=","+bytesHex(getBackData, 6, datalength);
				break;

			case 0x46:
				//File Transfer Response
				
				if(datalength != 0){
					// For 'F', a first data byte of 0xF4 is shown as "F4," followed by the
					// remaining datalength-1 bytes as Big5 text.
					if((byteHex(getBackData[6])).equals("F4")){
						
						back+=","+byteHex(getBackData[6])+",";
						back += new String(getBackData,7,datalength-1 , "BIG5");
					}
					else
						back+=","+bytesHex(getBackData, 6, datalength);
				}
				break;

			case 0x4F:
				//Printer information response
				if(datalength != 0)
					back+=","+bytesHex(getBackData, 6, datalength);
				break;
			case 0x55:
				//Upstream response
				if(datalength != 0)
					back+=","+bytesHex(getBackData, 6, datalength);
				break;
			case 0x50:
				//Printer ID Response
				if(datalength != 0){

					// For 'P', the same split applies when the first data byte is 0xFF.
					if((byteHex(getBackData[6])).equals("FF")){
						back+=","+byteHex(getBackData[6])+",";
						back += new String(getBackData,7,datalength-1 , "BIG5");
					}
					else
						back+=","+bytesHex(getBackData, 6, datalength);
				}
				break;
			case 0x4D:
				if(datalength != 0)
				{
					if((byteHex(getBackData[6])).equals("F4")){
						back+=","+byteHex(getBackData[6])+",";
						back += new String(getBackData,7,datalength-1 , "BIG5");
					}
					else
						back+=","+bytesHex(getBackData, 6, datalength);
				}
				break;

			default:
				// Discards the letter and flag already appended.
				back = "NULL";
				break;
		}
		
		}	
		catch (Exception e)
		{
			// 發生錯誤時回傳目前已組好的部分
		}
	
		}
		else
			back = "NULL";
		
		return back;

	}
	
	
	/**
	 * Returns two uppercase hex digits for one byte; -1 becomes "FF" because the mask turns it
	 * into 255.
	 */
	public String byteHex(byte getBackData){
		char[] hexChars = new char[2];
		String ss = "";
		int v = getBackData & 0xFF;
		
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0x0F];
        ss +=  new String(hexChars, 0, 2);
        return ss;	
	}
	
	/**
	 * 將資料轉成HEX
	 * @param bytes 
	 * @param start
	 * @param count
	 * @return
	 */
    public String bytesHex(byte[] bytes,int start,int count) 
    {
        // Renders count bytes starting at start as hex pairs joined by commas, so {0x0A,0xFF}
        // gives "0A,FF". count must be at least 1: with 0 the final substring starts at index -2
        // and throws, which is why getback checks datalength first.
        String ss = "";
		char[] Ascvalue = new char[count*2];
        int v;
        for (int j = 0; j < count; j++) {
            v = bytes[j+start] & 0xFF;
            Ascvalue[j * 2] = hexArray[v >>> 4];
            Ascvalue[j * 2 + 1] = hexArray[v & 0x0F];
        }
        
        // Every pair except the last gets a trailing comma; the last pair is appended after the
        // loop.
        for(int k=0;k<Ascvalue.length-2;k=k+2)
        {
       	 ss += new String(Ascvalue,k, 2)+",";
        }
        
        ss += new String(Ascvalue,Ascvalue.length-2, 2);
       
        return ss;
    }
    
    /**
     * 計算検查碼
     * @param ba
     * @return
     */
	private int CalculateChecksum(byte[]ba )
    {
        // Sums every byte as unsigned, subtracts 64 to take the leading 0x40 back out, and returns
        // the two's complement negation; callers keep only the low two bytes.
        int cs=0;
		try
		{				
			for(byte b : ba)  
                cs +=  b&0xff;
			cs-=64;
			cs=~cs+1;

		}
       catch (Exception ex)
		{
		}
		return cs;
    }
	
	/**
	 * Returns the negated unsigned sum of bytes from start up to but excluding stop, with no 64
	 * adjustment; an out-of-range index returns 0.
	 */
	private int CheckChecksum(byte [] ba, int start, int stop)
    {
		int cs=0;
		try
		{				
			for(int i=start; i < stop; i++)  
                cs +=  ba[i]&0xff;
			cs=~cs+1;
		}
		catch (Exception ex)
		{
			return 0;
		}
		return cs;
	}
		
}
