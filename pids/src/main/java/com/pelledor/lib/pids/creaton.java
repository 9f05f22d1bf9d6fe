/*
 * Builds byte frames for a sign and sends them with PIDS.write. There are three kinds: a text
 * frame with the same bytes apts produces, a five-byte command frame written one or more times,
 * and a fixed seven-byte query frame. Each frame is built from hex strings parsed to bytes, and
 * its checksum is an XOR of the frame bytes. If a hex string does not parse or the Big5 encoding
 * fails, the exception is caught and printed, and nothing is written.
 */
package com.pelledor.lib.pids;

import java.util.LinkedList;
import java.util.Queue;

public class creaton{
    public Queue dataq=new LinkedList();//存放資料轉Byte
    String [] head= new String[8];
    byte[] del={0x01,0x35,0x35,0x51,0x02};
    String [] addr={"30","31","32","33","34","35","36","37","38","39"};
    int cut=0;
    byte[] combined;
    public void SendData(String data){
        String [] head={"01","30","30","41","30","30","30","30"};
        try {
            byte[] big5 = data.getBytes("Big5");
            int length = big5.length;
            int DataLength=length+8+2;
            byte[] sendData = new byte[DataLength];
            for (int i=0; i<8; i++)
                sendData[i] = (byte)(Integer.parseInt(head[i], 16) & 0xff);
            for (int i=8; i<sendData.length-2; i++)
                sendData[i] = big5[i-8];
            sendData[sendData.length-2] = (byte)(Integer.parseInt("02", 16) & 0xff);;
            // The checksum slot is still 0 here, so it does not change the XOR; "A" gives checksum
            // 0x03, as in apts.
            int checksum = CalculateChecksum(sendData);
            String strCheckSum = Integer.toString(checksum, 16);
            sendData[sendData.length-1] = (byte)(Integer.parseInt(strCheckSum, 16) & 0xff);

            PIDS.write(sendData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void SendspData(String spcmd){
        String[] Hex=new String[5];
        Hex[0]="01";
        Hex[1]="35";
        Hex[2]="35";
        Hex[3]=spcmd;
        Hex[4]="02";


        try {

            byte[] sendData= new byte[5];
            for( int i=0; i<5; i++)
                sendData[i] =(byte) (Integer.parseInt(Hex[i], 16) & 0xff);

            // Writes the frame cut+1 times, 50 ms apart; with cut at its initial 0 it is written
            // once. spcmd is parsed as hex, so "51" gives 01 35 35 51 02, the same bytes as del.
            for(int i=0;i<cut+1;i++) {

                PIDS.write(sendData);
                Thread.sleep(50);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void SendQuery(){
        String[] Hex=new String[5];
        Hex[0]="01";
        Hex[1]="00";
        Hex[2]="04";
        Hex[3]="50";
        Hex[4]="51";

        try {
            byte[] sendquery= new byte[7];
            for(int i=0;i<5;i++)
                sendquery[i]=(byte)(Integer.parseInt(Hex[i], 16) & 0xff);
            // Unlike SendData, the checksum sits before the trailing 0x02 and covers only the
            // first five bytes: 01^00^04^50^51 = 0x04.
            int checkSum=CalculateChecksum(sendquery);
                String strCheckSum = Integer.toString(checkSum, 16);
                sendquery[sendquery.length-2]=(byte)(Integer.parseInt(strCheckSum, 16) & 0xff);
                sendquery[sendquery.length-1] = (byte) (Integer.parseInt("02", 16) & 0xff);
            PIDS.write(sendquery);
            }
        catch (Exception e) { e.printStackTrace(); }
    }

    private int CalculateChecksum(byte[] ba) {
        int i = 0;

        try {
            byte cs = 0;
            int length = ba.length;
            for(byte b : ba) {
                cs ^= b;
            }
            i = (int) cs & 0xff;
        }
        catch (Exception e) { }
        return i;
    }
}
