/*
 * Builds frames for a sign whose checksum is a wrapping byte sum rather than an XOR, and sends
 * them with PIDS.write. SendData sends a text frame with a short control frame in front of it,
 * both in one write. SendspData sends a control frame of that same nine-byte shape, with a command
 * byte the caller gives. The id string is parsed as hex into the fourth byte of each frame.
 */
package com.pelledor.lib.pids;

public class sunshine {

    public void SendData(String id, String data) {
        String[] Hex = new String[]{
                "20", "00", "01", id, "00", "00",
                "18", "01", "03", "02", "00", "00",
                "08", "03", "01",
        };

        try {
            byte[] big5 = data.getBytes("Big5");
            int length = big5.length;
            int DataLength = length + 15 + 2;
            // The array holds the 15 header bytes, the text, 16 space bytes of padding, a 0x00 and
            // the checksum: length+33 bytes in all. Example: 4 text bytes give 37 bytes and a
            // length field of 30 (0x1E).
            byte[] sendData = new byte[DataLength+16];
            for (int i=0; i<15; i++)
                sendData[i] = (byte)(Integer.parseInt(Hex[i], 16) & 0xff);

            // packet length, low byte then high byte
            sendData[5] = (byte)((length+10+16));
            sendData[4] = (byte)((length+10+16)>>>8);
            for (int i = 15; i < DataLength - 2; i++) {
                sendData[i] = big5[i - 15];
            }
            for (int i = DataLength - 2; i < sendData.length - 2; i++) {
                sendData[i] = (byte)(Integer.parseInt("20", 16) & 0xff);
            }
            sendData[sendData.length - 2] = (byte) (Integer.parseInt("00", 16) & 0xff);
            // The last byte is still 0 here, so the sum covers every other byte.
            int checkint = CalculateChecksum(sendData);
            String strCheckSum = Integer.toString(checkint,16);
            sendData[sendData.length-1] = (byte) (Integer.parseInt(strCheckSum,16)& 0xff);

            // This control frame is what SendspData(id, "01") would build; it goes first in the
            // combined write.
            String[] dela = new String[]{
                    "20", "00", "01", id, "00", "02", "10", "01"};
            byte[] del=new byte[9];
            for(int i=0;i<8;i++)
                del[i] = (byte) (Integer.parseInt(dela[i],16)&0xff);
            int delck=CalculateChecksum(del);
            String delCheckSum = Integer.toString(delck,16);
            del[del.length-1] = (byte) (Integer.parseInt(delCheckSum,16)&0xff);

            byte[] combined = new byte[sendData.length +  del.length];
            System.arraycopy(del,0,combined,0,del.length);
            System.arraycopy(sendData,0,combined,del.length,sendData.length);
            PIDS.write(combined);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SendspData(String id, String data) {
        String[] Hex = new String[]{
                "20", "00", "01", id, "00", "02",
                "10", data
        };
        try {
            byte[] sendData = new byte[9];
            for (int i = 0; i < 8; i++) {
                sendData[i] = (byte) (Integer.parseInt(Hex[i], 16) & 0xff);
            }
            String strCheckSum = Integer.toString(CalculateChecksum(sendData), 16);
            sendData[sendData.length - 1] = (byte) (Integer.parseInt(strCheckSum, 16) & 0xff);
            PIDS.write(sendData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int CalculateChecksum(byte[] ba) {
        int i = 0;

        try {
            byte cs = 0;
            int length = ba.length;
            for (byte b : ba) {
                // Byte addition wraps modulo 256. Example: the control frame with id "00" sums to
                // 0x34.
                cs += b;
            }
            i = (int) cs & 0xff;
        } catch (Exception e) {
        }
        return i;
    }
}
