package com.pelledor.lib.pids;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Queue;

public class luckyyu {
    public Queue dataq=new LinkedList();//存放資料轉Byte
    /**
     * Same bytes that SendspData("51") builds.
     */
    byte[] del={0x01,0x35,0x35,0x51,0x02};
    String [] addr={"30","31","32","33","34","35","36","37","38","39"};
    int cut=0;
    byte[] combined;
    byte[] sendData;
    /**
     * Splits text into chunks of width at most 16, counting chars in U+4E00..U+9FA5 as 2 and
     * others as 1. The chunks go out as numbered frames between two del frames in one write.
     * Example: 17 ASCII letters give chunks of 16 and 1, with cut=1. Text past the tenth chunk
     * is not sent.
     */
    public void datapro(String data){
        cut=0;
        int count=0;//字元計數
        int tac=0;//計算字串長度
        int lenght=data.length();
        int []dataw= new int [lenght];
        String showdata="";
        for(int i=0;i<lenght;i++){

            if (data.substring(i, i+1).matches("[\\u4E00-\\u9FA5]+")){
                dataw[i]=2;}
            else{
                dataw[i]=1;}

            count += dataw[i];
            if(count>16 && cut==addr.length-1)
                break;   // the sign has ten addresses, so the text ends with the tenth chunk
            tac+=data.substring(i, i + 1).getBytes(Charset.forName("Big5")).length;
            // The char that overflows starts the next chunk, so its width seeds count. Empty input
            // still queues one empty chunk.
            if(count>16){
                count=dataw[i];
                dataq.offer(showdata);
                showdata="";
                cut++;
            }
            showdata+=data.substring(i, i + 1);
        }
        dataq.offer(showdata);
        int i=0;
        int x=0;

        // Each chunk adds 10 bytes of frame overhead plus its text bytes, and the two del frames
        // add 5 bytes each. Example: "ABC" gives 10+3+10 = 23. This size counts the Big5 bytes
        // of each char. A copy past the end is caught below, and the
        // partly filled buffer is still written.
        combined=new byte[((cut+1)*10)+tac+10];
        int b=0;
        try {
            System.arraycopy(del, x, combined, b, del.length);
            b += del.length;
            while(true){											//迴圈 :拆成多筆資料
                Object data1=dataq.poll();						//彈出頭筆資料
                if(data1==null)
                    break;
                SendData(i,(String)data1);								//拆成byte
                byte[] a=sendData;
                System.arraycopy(a, x, combined, b, a.length);	//合併資料
                b+=a.length;
                i++;
            }
            System.arraycopy(del, x, combined, b, del.length);//合併尾碼
        }
        catch(ArrayIndexOutOfBoundsException a){
            a.printStackTrace();
        }

        PIDS.write(combined);
    }
    /**
     * ad selects address byte 0x30+ad, so it must be 0..9. datapro makes at most ten chunks, one
     * per address. The frame is left in the sendData field, which datapro reads right after the
     * call.
     */
    public void SendData(int ad,String data){
        String [] head={"01","30",addr[ad],"41","30","30","30","30"};
        try {
            byte[] big5=data.getBytes("Big5");
            int length=big5.length;


            int DataLength=length+8+2;
            sendData = new byte[DataLength];
            for( int i=0; i<8; i++)
                sendData[i] =(byte) (Integer.parseInt(head[i], 16) & 0xff);
            for(int i=8;i<sendData.length-2;i++)
                sendData[i]=big5[i-8];
            sendData[sendData.length-2]=(byte) (Integer.parseInt("02", 16) & 0xff);
            // calculate check sum
            int checksum=CalculateChecksum(sendData);
            String strCheckSum=Integer.toString(checksum, 16);
            sendData[sendData.length-1]=(byte) (Integer.parseInt(strCheckSum, 16) & 0xff);

        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void SendData8(String data){
        String [] head={"01","30","30","41","30","30","30","30"};
        try {
            byte[] big5=data.getBytes("Big5");
            int length=big5.length;


            int DataLength=length+8+2;
            sendData = new byte[DataLength];
            for( int i=0; i<8; i++)
                sendData[i] =(byte) (Integer.parseInt(head[i], 16) & 0xff);
            for(int i=8;i<sendData.length-2;i++)
                sendData[i]=big5[i-8];
            sendData[sendData.length-2]=(byte) (Integer.parseInt("02", 16) & 0xff);
            // calculate check sum
            int checksum=CalculateChecksum(sendData);
            String strCheckSum=Integer.toString(checksum, 16);
            sendData[sendData.length-1]=(byte) (Integer.parseInt(strCheckSum, 16) & 0xff);
            byte[] findata=new byte[DataLength+10];
            System.arraycopy(del, 0, findata, 0, del.length);
            System.arraycopy(sendData, 0, findata, del.length, sendData.length);
            System.arraycopy(del, 0, findata, del.length+sendData.length, del.length);
            PIDS.write(findata);
        }  catch (Exception e) {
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

            // cut comes from the last datapro, so the command is repeated once per chunk.
            for(int i=0;i<cut+1;i++) {

                PIDS.write(sendData);
                Thread.sleep(50);

            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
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
