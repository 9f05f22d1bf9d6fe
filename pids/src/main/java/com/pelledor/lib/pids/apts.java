/*
 * Wraps a string in a framed byte packet and sends it with PIDS.write. The packet is eight fixed
 * header bytes, the text in Big5, a 0x02 byte, then an XOR checksum of all bytes before it.
 */
package com.pelledor.lib.pids;

public class apts{

    public void SendData(String data) {
        String[] Hex = new String[200];
        Hex[0] = "01";
        Hex[1] = "30";
        Hex[2] = "30";
        Hex[3] = "41";
        Hex[4] = "30";
        Hex[5] = "30";
        Hex[6] = "30";
        Hex[7] = "30";
        try {
            byte[] big5 = data.getBytes("Big5");
            // The 8 header bytes, the text and the 0x02 byte make length+9; the checksum is added
            // later in an array one byte longer. Example: "A" gives 01 30 30 41 30 30 30 30 41 02
            // with checksum 0x03, so 11 bytes are sent.
            int DataLength = big5.length + 7 + 2;
            byte[] SendCheckSumData = new byte[DataLength];
            for (int i = 0; i < 8; i++)
                SendCheckSumData[i] = (byte) (Integer.parseInt(Hex[i], 16) & 0xff);
            for (int i = 8; i < SendCheckSumData.length - 1; i++) {
                SendCheckSumData[i] = big5[i - 8];
            }
            SendCheckSumData[SendCheckSumData.length - 1] = (byte) (Integer.parseInt("02", 16) & 0xff);
            // calculate check sum
            int checksum = CalculateChecksum(SendCheckSumData);
            String strCheckSum = Integer.toString(checksum, 16);
            byte[] SendData = new byte[DataLength + 1];
            //copy to send data
            for (int i = 0; i < SendData.length - 1; i++) {
                SendData[i] = SendCheckSumData[i];
            }

            SendData[SendData.length - 1] = (byte) (Integer.parseInt(strCheckSum, 16) & 0xff);
            PIDS.write(SendData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * XORs every byte and masks the result to 0..255; an empty array gives 0.
     */
    private int CalculateChecksum(byte[] ba) {
        int i = 0;
        try {
            byte cs = 0;
            int length = ba.length;
            for (byte b : ba) {
                cs ^= b;
            }
            i = cs & 0xff;
        } catch (Exception e) {
        }
        return i;
    }
}
