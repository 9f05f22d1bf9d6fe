/*
 * Builds outgoing binary packets and parses incoming ones, each a 20-byte little-endian header
 * followed by a message body. Every header class has ReadByte, which writes the header into a
 * caller's array at an index and returns the index past it. It also has WritePackage, which parses
 * a received array from offset 0. Callers pass the returned index on to a body writer so one
 * buffer holds header and body. StructHeaderInit.WritePackage saves the received customer and car
 * ID bytes in the shared GlobalVariable for most other header writers to copy, so that parse must
 * come first. Body writers share one StructMonitor, the GPS data in globalVariable.tGPS, one
 * StructOD and the outer DoorOpen byte.
 */
package com.pelledor.bms;

import android.util.Log;

import java.util.Date;

/**
 * Holds one instance of every header and body structure, plus the identity strings, flags and
 * counters. All inner classes are non-static, so each reaches the outer fields of the TcePackage
 * that created it: globalVariable, DoorOpen, strIMEI, strIMSI, mTceMonitor and mTceOD.
 */
public class TcePackage {
    /**
     * Headers other than StructHeader, StructHeaderInit and StructHeaderRecv read the customer and
     * car ID bytes from it, StructHeaderInit writes them into it, and StructMonitor takes its GPS
     * block from its tGPS member. It must be non-null before any of those methods run.
     */
    public GlobalVariable globalVariable;

    /**
     * Read by StructMsg_ID00.ReadByte, which copies exactly the first 15 characters. With the
     * empty default, or any string shorter than 15, that copy runs past the array and throws
     * ArrayIndexOutOfBoundsException, so this and strIMSI must be set first.
     */
    public String strIMEI = "";
    public String strIMSI = "";
    public int CustomerID;
    public int CarID;
    public boolean isRegister = false;
    public boolean isRegister_MaxWin = false;
    /**
     * Copied into the door event body by EventContent_0001 and reset to 0 by both
     * EventContent_0001 and EventContent_0008 after they serialize. A value set here is therefore
     * sent once, and any later door event sends 0 until it is assigned again.
     */
    public byte DoorOpen;
    /**
     * Starts at -1, like lCount_MaxWin, lCount0x04 and lCount0x04_MaxWin, while the other counters
     * start at 0.
     */
    public int lCount = -1;
    public int lCount_MaxWin = -1;
    public int lCountInit = 0;
    public int lCountRecv = 0;
    public int lCountStation = 0;
    public int lCountRoute = 0;
    public int lCount0x0002 = 0;
    public int lCount0x0004 = 0;
    public int lCount0x0008 = 0;
    public int lCount0x0010 = 0;
    public int lCount0x0020 = 0;
    public int lCount0x0040 = 0;
    public int lCount0x0080 = 0;
    public int lCount0x0100 = 0;
    public int lCount0x8000 = 0;
    public int lCount0x0A = 0;
    public int lCount0x07 = 0;
    public int lCount0x04 = -1;
    public int lCount0x04_MaxWin = -1;
    public int lCount0xF0 = 0;
    public int lCount0xF2 = 0;

    /**
     * Java fills these 100-slot flag arrays with false, and valid indexes run from 0 to 99.
     */
    public boolean []is0x08SuccessPTX = new boolean[100];
    public boolean []is0x04SuccessPTX = new boolean[100];
    public boolean []is0x08SuccessMaxWin = new boolean[100];
    public boolean []is0x04SuccessMaxWin = new boolean[100];


    /**
     * There is one reusable header object per message kind. Each keeps the values of its last
     * parse or serialization, so reusing one for a second packet overwrites what the first left
     * behind.
     */
    public StructHeader mTceHeader;
    public StructHeaderInit mTceHeaderInit;
    public StructHeaderRecv mTceHeaderRecv;
    public StructStationHeader mTceStationHeader;
    public StructRouteHeader mTceRouteHeader;
    public StructHeader0x0002 mTceHeader0x0002;
    public StructHeader0x0004 mTceHeader0x0004;
    public StructHeader0x0008 mTceHeader0x0008;
    public StructHeader0x0010 mTceHeader0x0010;
    public StructHeader0x0020 mTceHeader0x0020;
    public StructHeader0x0040 mTceHeader0x0040;
    public StructHeader0x0080 mTceHeader0x0080;
    public StructHeader0x8000 mTceHeader0x8000;
    public StructHeader0x0A mTceHeader0x0A;
    public StructHeader0x07 mTceHeader0x07;
    public StructHeader0x04 mTceHeader0x04;
    public StructHeader0xF0 mTceHeader0xF0;
    public StructHeader0xF2 mTceHeader0xF2;
    /**
     * This single monitor object is shared by the MsgID00, MsgID04 and MsgID0A writers and by
     * every event content writer. Changing its speeds, status or mileage changes what each of them
     * sends next.
     */
    public StructMonitor mTceMonitor;
    /**
     * Appended by StructMsg_IDF2.ReadByte after its six leading bytes.
     */
    public StructOD mTceOD;

    /**
     * The outbound bodies are filled by their ReadByte methods. MsgID01 is the one body with a
     * parser, and it works on a received packet.
     */
    public StructMsg_ID00 MsgID00;
    public StructMsg_ID01 MsgID01;
    public StructMsg_ID04 MsgID04;
    public StructMsg_ID0A MsgID0A;

    public StructMsg_ID02 MsgID02;
    public StructMsg_ID08 MsgID08;
    public StructMsg_IDF0 MsgIDF0;
    public StructMsg_IDF2 MsgIDF2;

    /**
     * Every structure is created eagerly, so no field is left null. The message objects reach
     * mTceMonitor and mTceOD only when they serialize, not when they are built, so the creation
     * order here does not affect them.
     */
    public TcePackage(GlobalVariable g) {
        globalVariable = g;

        mTceHeader = new StructHeader();
        mTceHeaderInit = new StructHeaderInit();
        mTceHeaderRecv = new StructHeaderRecv();
        mTceStationHeader = new StructStationHeader();
        mTceRouteHeader = new StructRouteHeader();
        mTceHeader0x0002 = new StructHeader0x0002();
        mTceHeader0x0004 = new StructHeader0x0004();
        mTceHeader0x0008 = new StructHeader0x0008();
        mTceHeader0x0010 = new StructHeader0x0010();
        mTceHeader0x0020 = new StructHeader0x0020();
        mTceHeader0x0040 = new StructHeader0x0040();
        mTceHeader0x0080 = new StructHeader0x0080();
        mTceHeader0x8000 = new StructHeader0x8000();
        mTceHeader0x0A = new StructHeader0x0A();
        mTceHeader0x07 = new StructHeader0x07();
        mTceHeader0x04 = new StructHeader0x04();
        mTceHeader0xF0 = new StructHeader0xF0();
        mTceHeader0xF2 = new StructHeader0xF2();
        mTceMonitor = new StructMonitor();
        mTceOD = new StructOD();

        MsgID00 = new StructMsg_ID00();
        MsgID01 = new StructMsg_ID01();
        MsgID04 = new StructMsg_ID04();
        MsgID0A = new StructMsg_ID0A();

        MsgID02 = new StructMsg_ID02();
        MsgID08 = new StructMsg_ID08();
        MsgIDF0 = new StructMsg_IDF0();
        MsgIDF2 = new StructMsg_IDF2();
    }

    // Little-endian 4 bytes; the top byte is sign-extended
    private long bytes2int(byte[] byteNum, int ibyte) {
        // Worked example: bytes 0x01, 0x02, 0x03, 0x04 starting at ibyte give 0x04030201, which is
        // 67305985, while 0x00, 0x00, 0x00, 0x80 give -2147483648. The ReadByte methods write back
        // only the low four bytes of a driver ID, so such negative values still turn into the same
        // four bytes. ibyte + 3 must lie inside the array.
        long ret = 0;
        // The & 0xFF strips the sign extension Java applies when it promotes a byte, so a byte of
        // 0xFE adds 254 rather than -2.
        ret |= ((byteNum[ibyte] & 0xFF) << 0);
        // The mask after the shift clears the high bits that sign extension sets, keeping only
        // bits 8 to 15. The same holds for the next line with bits 16 to 23.
        ret |= ((byteNum[ibyte + 1] << 8) & 0x0000FF00);
        ret |= ((byteNum[ibyte + 2] << 16) & 0x00FF0000);
        ret |= ((byteNum[ibyte + 3] << 24) & 0xFF000000);
        return ret;
    }

    // TCEHeader的內嵌類別
    public class StructHeader {
        /**
         * The constructor sets these to A, P, T, S, and ReadByte writes them as bytes 0 to 3. Each
         * char is cast to byte, so only its low 8 bits reach the wire.
         */
        public char[] ProtocolID = new char[4];
        public byte ProtocolVer = 2;
        public byte MessageID = 0x00;
        public int CustomerID = 0;
        public int CarID = 0;
        public byte IDStorage = 0;
        /**
         * Held as a long, but only its low 32 bits are written, as bytes 11 to 14. WritePackage
         * fills it through bytes2int, which can leave it negative.
         */
        public long DriverID = 0;
        public int Sequence = 0;
        public byte Reserved = 0;
        /**
         * ReadByte writes whatever Len holds as bytes 18 and 19; 72 goes out as 0x48, 0x00.
         * Nothing else written by this class is used to compute it.
         */
        public int Len = 72;

        public StructHeader() {
            ProtocolID[0] = 'A';
            ProtocolID[1] = 'P';
            ProtocolID[2] = 'T';
            ProtocolID[3] = 'S';
        }

        /**
         * Serializes rather than reads. It writes the 20-byte header into data from iIndex and
         * returns iIndex + 20, where the body writer continues, so data needs room up to iIndex +
         * 20. The message ID byte comes from the MsgID argument, not from the MessageID field.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverID);
            this.Sequence = Sequence;
            data[0 + iIndex] = (byte) ProtocolID[0];
            data[1 + iIndex] = (byte) ProtocolID[1];
            data[2 + iIndex] = (byte) ProtocolID[2];
            data[3 + iIndex] = (byte) ProtocolID[3];
            data[4 + iIndex] = ProtocolVer;
            data[5 + iIndex] = (byte) MsgID;
            // The customer ID goes out little-endian from this object's own field, so 0x1234
            // becomes 0x34 then 0x12. Unlike most header classes here, this one does not copy the
            // bytes saved in globalVariable.
            data[6 + iIndex] = (byte) (CustomerID & 0x00FF);
            data[7 + iIndex] = (byte) ((CustomerID >> 8) & 0x00FF);
            Log.d("sam", "value:" + (CustomerID >> 8));
            data[8 + iIndex] = (byte) (CarID & 0x00FF);
            data[9 + iIndex] = (byte) ((CarID >> 8) & 0x00FF);
            data[10 + iIndex] = IDStorage;
            data[11 + iIndex] = (byte) (DriverID & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID >> 24) & 0xFF);
            // This uses the Sequence parameter, which shadows the field but was just copied into
            // it, so both give the same bytes. Only the low 16 bits go out, so 65537 is sent as
            // 0x01, 0x00.
            data[15 + iIndex] = (byte) (Sequence & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved;
            data[18 + iIndex] = (byte) (Len & 0x00FF);
            data[19 + iIndex] = (byte) ((Len >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses a received header from data[0] to data[19], ignoring any offset, so data must
         * hold at least 20 bytes. Every field is overwritten, including ProtocolID, so a later
         * ReadByte sends back the received identifier, version and IDs.
         */
        public void WritePackage(byte[] data) {
            ProtocolID[0] = (char) data[0];
            ProtocolID[1] = (char) data[1];
            ProtocolID[2] = (char) data[2];
            ProtocolID[3] = (char) data[3];
            ProtocolVer = data[4];
            MessageID = data[5];
            // Rebuilds an unsigned 16-bit value. Bytes 0x34, 0x9A give 0x34 + 0x9A00 = 39476, and
            // the & 0xFF00 drops the sign bits that a byte above 0x7F would carry after the shift.
            CustomerID = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage = data[10];
            // Bytes 11 to 14 become DriverID through bytes2int, so a top byte of 0x80 or more
            // yields a negative value.
            DriverID = (bytes2int(data, 11));
            Log.d("sam", "DriverID:" + DriverID);

            Sequence = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved = data[17];
            Len = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the same 20-byte layout as StructHeader, with its own fields and a Len default of 42,
     * which goes out as 0x2A, 0x00. Bytes 6 to 9 are copied from globalVariable rather than from
     * CustomerID0x0002 and CarID0x0002.
     */
    public class StructHeader0x0002 {
        public char[] ProtocolID0x0002 = new char[4];
        public byte ProtocolVer0x0002 = 2;
        public byte MessageID0x0002 = 0x00;
        public int CustomerID0x0002 = 0;
        public int CarID0x0002 = 0;
        public byte IDStorage0x0002 = 0;
        public long DriverID0x0002 = 0;
        public int Sequence0x0002 = 0;
        public byte Reserved0x0002 = 0;
        public int Len0x0002 = 42;

        public StructHeader0x0002() {
            ProtocolID0x0002[0] = 'A';
            ProtocolID0x0002[1] = 'P';
            ProtocolID0x0002[2] = 'T';
            ProtocolID0x0002[3] = 'S';
        }

        /**
         * Writes the header at iIndex and returns iIndex + 20. Bytes 6 to 9 are the raw bytes that
         * StructHeaderInit.WritePackage saved in globalVariable, so that parse has to run first
         * for them to carry a received ID.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverID0x0002);
            this.Sequence0x0002 = Sequence;
            data[0 + iIndex] = (byte) ProtocolID0x0002[0];
            data[1 + iIndex] = (byte) ProtocolID0x0002[1];
            data[2 + iIndex] = (byte) ProtocolID0x0002[2];
            data[3 + iIndex] = (byte) ProtocolID0x0002[3];
            data[4 + iIndex] = ProtocolVer0x0002;
            data[5 + iIndex] = (byte) MsgID;
            // Sending the saved bytes as they are makes the outgoing customer and car ID match the
            // received ones byte for byte, with no re-encoding. Each (byte) cast keeps only the
            // low 8 bits of the stored value.
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x0002 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0x0002;
            data[11 + iIndex] = (byte) (DriverID0x0002 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x0002 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x0002 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x0002 >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (Sequence0x0002 & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0x0002 >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0x0002;
            data[18 + iIndex] = (byte) (Len0x0002 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x0002 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses data[0] to data[19] into this object's fields only. Unlike StructHeaderInit it
         * leaves globalVariable untouched, so the parsed CustomerID0x0002 is not what ReadByte
         * sends afterwards.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x0002[0] = (char) data[0];
            ProtocolID0x0002[1] = (char) data[1];
            ProtocolID0x0002[2] = (char) data[2];
            ProtocolID0x0002[3] = (char) data[3];
            ProtocolVer0x0002 = data[4];
            MessageID0x0002 = data[5];
            CustomerID0x0002 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x0002 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x0002 = data[10];
            DriverID0x0002 = (bytes2int(data, 11));

            Sequence0x0002 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x0002 = data[17];
            Len0x0002 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the shared 20-byte header layout with a Len default of 40, sent as 0x28, 0x00. Customer
     * and car ID bytes come from globalVariable when serializing.
     */
    public class StructHeader0x0004 {
        public char[] ProtocolID0x0004 = new char[4];
        public byte ProtocolVer0x0004 = 2;
        public byte MessageID0x0004 = 0x00;
        public int CustomerID0x0004 = 0;
        public int CarID0x0004 = 0;
        public byte IDStorage0x0004 = 0;
        public long DriverID0x0004 = 0;
        public int Sequence0x0004 = 0;
        public byte Reserved0x0004 = 0;
        public int Len0x0004 = 40;

        public StructHeader0x0004() {
            ProtocolID0x0004[0] = 'A';
            ProtocolID0x0004[1] = 'P';
            ProtocolID0x0004[2] = 'T';
            ProtocolID0x0004[3] = 'S';
        }

        /**
         * Stores Sequence, writes the 20 header bytes at iIndex and returns iIndex + 20. A driver
         * ID of 123456, which is 0x0001E240, is written as 0x40, 0xE2, 0x01, 0x00 in bytes 11 to
         * 14.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverID0x0004);
            this.Sequence0x0004 = Sequence;
            data[0 + iIndex] = (byte) ProtocolID0x0004[0];
            data[1 + iIndex] = (byte) ProtocolID0x0004[1];
            data[2 + iIndex] = (byte) ProtocolID0x0004[2];
            data[3 + iIndex] = (byte) ProtocolID0x0004[3];
            data[4 + iIndex] = ProtocolVer0x0004;
            data[5 + iIndex] = (byte) MsgID;
            // These bytes come from globalVariable, not from CustomerID0x0004, so only
            // StructHeaderInit.WritePackage changes them.
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x0004 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0x0004;
            data[11 + iIndex] = (byte) (DriverID0x0004 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x0004 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x0004 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x0004 >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (Sequence0x0004 & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0x0004 >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0x0004;
            // Len0x0004 is written as set, so a parse that changed it is echoed on the next
            // serialization.
            data[18 + iIndex] = (byte) (Len0x0004 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x0004 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses a header from data[0]; it requires at least 20 bytes and does not check
         * ProtocolID or the message ID byte.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x0004[0] = (char) data[0];
            ProtocolID0x0004[1] = (char) data[1];
            ProtocolID0x0004[2] = (char) data[2];
            ProtocolID0x0004[3] = (char) data[3];
            ProtocolVer0x0004 = data[4];
            MessageID0x0004 = data[5];
            CustomerID0x0004 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x0004 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x0004 = data[10];
            DriverID0x0004 = (bytes2int(data, 11));

            Sequence0x0004 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x0004 = data[17];
            Len0x0004 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Follows the same 20-byte layout as the others, with a Len default of 38, written as 0x26,
     * 0x00.
     */
    public class StructHeader0x0008 {
        public char[] ProtocolID0x0008 = new char[4];
        public byte ProtocolVer0x0008 = 2;
        public byte MessageID0x0008 = 0x00;
        public int CustomerID0x0008 = 0;
        public int CarID0x0008 = 0;
        public byte IDStorage0x0008 = 0;
        public long DriverID0x0008 = 0;
        public int Sequence0x0008 = 0;
        public byte Reserved0x0008 = 0;
        public int Len0x0008 = 38;

        public StructHeader0x0008() {
            ProtocolID0x0008[0] = 'A';
            ProtocolID0x0008[1] = 'P';
            ProtocolID0x0008[2] = 'T';
            ProtocolID0x0008[3] = 'S';
        }

        /**
         * Writes the header at iIndex and returns iIndex + 20. Bytes 6 to 9 replay the customer
         * and car ID bytes saved in globalVariable.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverID0x0008);
            this.Sequence0x0008 = Sequence;
            data[0 + iIndex] = (byte) ProtocolID0x0008[0];
            data[1 + iIndex] = (byte) ProtocolID0x0008[1];
            data[2 + iIndex] = (byte) ProtocolID0x0008[2];
            data[3 + iIndex] = (byte) ProtocolID0x0008[3];
            data[4 + iIndex] = ProtocolVer0x0008;
            data[5 + iIndex] = (byte) MsgID;
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x0008 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0x0008;
            data[11 + iIndex] = (byte) (DriverID0x0008 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x0008 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x0008 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x0008 >> 24) & 0xFF);
            // Only the low 16 bits of the sequence are sent, so 300, which is 0x12C, goes out as
            // 0x2C, 0x01.
            data[15 + iIndex] = (byte) (Sequence0x0008 & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0x0008 >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0x0008;
            data[18 + iIndex] = (byte) (Len0x0008 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x0008 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Overwrites all fields of this object from data[0] to data[19], with the 16-bit values
         * rebuilt as unsigned numbers.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x0008[0] = (char) data[0];
            ProtocolID0x0008[1] = (char) data[1];
            ProtocolID0x0008[2] = (char) data[2];
            ProtocolID0x0008[3] = (char) data[3];
            ProtocolVer0x0008 = data[4];
            MessageID0x0008 = data[5];
            CustomerID0x0008 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x0008 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x0008 = data[10];
            DriverID0x0008 = (bytes2int(data, 11));

            Sequence0x0008 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x0008 = data[17];
            Len0x0008 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the shared header layout with a Len default of 38, the same as StructHeader0x0008 and
     * the next two classes.
     */
    public class StructHeader0x0010 {
        public char[] ProtocolID0x0010 = new char[4];
        public byte ProtocolVer0x0010 = 2;
        public byte MessageID0x0010 = 0x00;
        public int CustomerID0x0010 = 0;
        public int CarID0x0010 = 0;
        public byte IDStorage0x0010 = 0;
        public long DriverID0x0010 = 0;
        public int Sequence0x0010 = 0;
        public byte Reserved0x0010 = 0;
        public int Len0x0010 = 38;

        public StructHeader0x0010() {
            ProtocolID0x0010[0] = 'A';
            ProtocolID0x0010[1] = 'P';
            ProtocolID0x0010[2] = 'T';
            ProtocolID0x0010[3] = 'S';
        }

        /**
         * Writes the 20-byte header at iIndex and returns the next free index. data must have room
         * up to iIndex + 20, or an ArrayIndexOutOfBoundsException is thrown partway through.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverID0x0010);
            this.Sequence0x0010 = Sequence;
            data[0 + iIndex] = (byte) ProtocolID0x0010[0];
            data[1 + iIndex] = (byte) ProtocolID0x0010[1];
            data[2 + iIndex] = (byte) ProtocolID0x0010[2];
            data[3 + iIndex] = (byte) ProtocolID0x0010[3];
            data[4 + iIndex] = ProtocolVer0x0010;
            data[5 + iIndex] = (byte) MsgID;
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x0010 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0x0010;
            // The four driver ID bytes are cut from the long field in little-endian order, so any
            // bits above 32 are dropped.
            data[11 + iIndex] = (byte) (DriverID0x0010 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x0010 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x0010 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x0010 >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (Sequence0x0010 & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0x0010 >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0x0010;
            data[18 + iIndex] = (byte) (Len0x0010 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x0010 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses the fixed offsets 0 to 19 regardless of where the header sat when it was built,
         * so the array must start at the header.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x0010[0] = (char) data[0];
            ProtocolID0x0010[1] = (char) data[1];
            ProtocolID0x0010[2] = (char) data[2];
            ProtocolID0x0010[3] = (char) data[3];
            ProtocolVer0x0010 = data[4];
            MessageID0x0010 = data[5];
            CustomerID0x0010 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x0010 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x0010 = data[10];
            DriverID0x0010 = (bytes2int(data, 11));

            Sequence0x0010 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x0010 = data[17];
            Len0x0010 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Another instance of the shared header layout, with Len defaulting to 38.
     */
    public class StructHeader0x0020 {
        public char[] ProtocolID0x0020 = new char[4];
        public byte ProtocolVer0x0020 = 2;
        public byte MessageID0x0020 = 0x00;
        public int CustomerID0x0020 = 0;
        public int CarID0x0020 = 0;
        public byte IDStorage0x0020 = 0;
        public long DriverID0x0020 = 0;
        public int Sequence0x0020 = 0;
        public byte Reserved0x0020 = 0;
        public int Len0x0020 = 38;

        public StructHeader0x0020() {
            ProtocolID0x0020[0] = 'A';
            ProtocolID0x0020[1] = 'P';
            ProtocolID0x0020[2] = 'T';
            ProtocolID0x0020[3] = 'S';
        }

        /**
         * Stores Sequence in the field, writes the 20 header bytes at iIndex and returns iIndex +
         * 20, ready for the body writer.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverID0x0020);
            this.Sequence0x0020 = Sequence;
            data[0 + iIndex] = (byte) ProtocolID0x0020[0];
            data[1 + iIndex] = (byte) ProtocolID0x0020[1];
            data[2 + iIndex] = (byte) ProtocolID0x0020[2];
            data[3 + iIndex] = (byte) ProtocolID0x0020[3];
            data[4 + iIndex] = ProtocolVer0x0020;
            data[5 + iIndex] = (byte) MsgID;
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x0020 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0x0020;
            // With DriverID0x0020 at its default of 0, bytes 11 to 14 are all 0x00.
            data[11 + iIndex] = (byte) (DriverID0x0020 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x0020 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x0020 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x0020 >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (Sequence0x0020 & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0x0020 >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0x0020;
            data[18 + iIndex] = (byte) (Len0x0020 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x0020 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Rebuilds each multi-byte field from its little-endian bytes, and DriverID0x0020 goes
         * through bytes2int.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x0020[0] = (char) data[0];
            ProtocolID0x0020[1] = (char) data[1];
            ProtocolID0x0020[2] = (char) data[2];
            ProtocolID0x0020[3] = (char) data[3];
            ProtocolVer0x0020 = data[4];
            MessageID0x0020 = data[5];
            CustomerID0x0020 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x0020 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x0020 = data[10];
            DriverID0x0020 = (bytes2int(data, 11));

            Sequence0x0020 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x0020 = data[17];
            Len0x0020 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the shared header layout with Len defaulting to 38.
     */
    public class StructHeader0x0040 {
        public char[] ProtocolID0x0040 = new char[4];
        public byte ProtocolVer0x0040 = 2;
        public byte MessageID0x0040 = 0x00;
        public int CustomerID0x0040 = 0;
        public int CarID0x0040 = 0;
        public byte IDStorage0x0040 = 0;
        public long DriverID0x0040 = 0;
        public int Sequence0x0040 = 0;
        public byte Reserved0x0040 = 0;
        public int Len0x0040 = 38;

        public StructHeader0x0040() {
            ProtocolID0x0040[0] = 'A';
            ProtocolID0x0040[1] = 'P';
            ProtocolID0x0040[2] = 'T';
            ProtocolID0x0040[3] = 'S';
        }

        /**
         * Writes the header at iIndex and returns iIndex + 20. The customer and car ID bytes come
         * from globalVariable, not from this object's fields.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverID0x0040);
            this.Sequence0x0040 = Sequence;
            data[0 + iIndex] = (byte) ProtocolID0x0040[0];
            data[1 + iIndex] = (byte) ProtocolID0x0040[1];
            data[2 + iIndex] = (byte) ProtocolID0x0040[2];
            data[3 + iIndex] = (byte) ProtocolID0x0040[3];
            data[4 + iIndex] = ProtocolVer0x0040;
            data[5 + iIndex] = (byte) MsgID;
            // If StructHeaderInit.WritePackage has not yet run, these bytes carry whatever
            // globalVariable holds at that moment.
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x0040 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0x0040;
            data[11 + iIndex] = (byte) (DriverID0x0040 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x0040 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x0040 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x0040 >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (Sequence0x0040 & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0x0040 >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0x0040;
            data[18 + iIndex] = (byte) (Len0x0040 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x0040 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses a received header into this object's fields, reading bytes 0 to 19 of data.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x0040[0] = (char) data[0];
            ProtocolID0x0040[1] = (char) data[1];
            ProtocolID0x0040[2] = (char) data[2];
            ProtocolID0x0040[3] = (char) data[3];
            ProtocolVer0x0040 = data[4];
            MessageID0x0040 = data[5];
            CustomerID0x0040 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x0040 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x0040 = data[10];
            DriverID0x0040 = (bytes2int(data, 11));

            Sequence0x0040 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x0040 = data[17];
            Len0x0040 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the shared header layout with Len defaulting to 40. Its ReadByte takes the sequence
     * bytes from the caller directly.
     */
    public class StructHeader0x0080 {
        public char[] ProtocolID0x0080 = new char[4];
        public byte ProtocolVer0x0080 = 2;
        public byte MessageID0x0080 = 0x00;
        public int CustomerID0x0080 = 0;
        public int CarID0x0080 = 0;
        public byte IDStorage0x0080 = 0;
        public long DriverID0x0080 = 0;
        public int Sequence0x0080 = 0;
        public byte Reserved0x0080 = 0;
        public int Len0x0080 = 40;

        public StructHeader0x0080() {
            ProtocolID0x0080[0] = 'A';
            ProtocolID0x0080[1] = 'P';
            ProtocolID0x0080[2] = 'T';
            ProtocolID0x0080[3] = 'S';
        }

        // The sequence bytes on the wire come from seq1/seq2, not from Sequence
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence,
                            byte seq1, byte seq2) {
            // Sequence is still stored and logged, so Sequence0x0080 can differ from the two bytes
            // actually sent. Passing seq1 = 0x2C and seq2 = 0x01 sends sequence 300 whatever
            // Sequence holds.
            Log.d("sam", "driver id:" + DriverID0x0080);
            this.Sequence0x0080 = Sequence;
            Log.d("sam", "Sequence0x0080:" + this.Sequence0x0080);

            data[0 + iIndex] = (byte) ProtocolID0x0080[0];
            data[1 + iIndex] = (byte) ProtocolID0x0080[1];
            data[2 + iIndex] = (byte) ProtocolID0x0080[2];
            data[3 + iIndex] = (byte) ProtocolID0x0080[3];
            data[4 + iIndex] = ProtocolVer0x0080;
            data[5 + iIndex] = (byte) MsgID;
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x0080 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            // IDStorage0x0080 is written as it stands, so its default 0 is sent unless it is set
            // or parsed.
            data[10 + iIndex] = IDStorage0x0080;
            data[11 + iIndex] = (byte) (DriverID0x0080 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x0080 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x0080 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x0080 >> 24) & 0xFF);
            data[15 + iIndex] = seq1;
            data[16 + iIndex] = seq2;
            data[17 + iIndex] = Reserved0x0080;
            data[18 + iIndex] = (byte) (Len0x0080 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x0080 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parsing fills Sequence0x0080 from bytes 15 and 16, but the next ReadByte still sends the
         * seq1 and seq2 arguments instead.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x0080[0] = (char) data[0];
            ProtocolID0x0080[1] = (char) data[1];
            ProtocolID0x0080[2] = (char) data[2];
            ProtocolID0x0080[3] = (char) data[3];
            ProtocolVer0x0080 = data[4];
            MessageID0x0080 = data[5];
            CustomerID0x0080 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x0080 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x0080 = data[10];
            DriverID0x0080 = (bytes2int(data, 11));

            // Bytes 0x2C, 0x01 rebuild to 300.
            Sequence0x0080 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x0080 = data[17];
            Len0x0080 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the shared header layout with Len defaulting to 36, sent as 0x24, 0x00.
     */
    public class StructHeader0x8000 {
        public char[] ProtocolID0x8000 = new char[4];
        public byte ProtocolVer0x8000 = 2;
        public byte MessageID0x8000 = 0x00;
        public int CustomerID0x8000 = 0;
        public int CarID0x8000 = 0;
        public byte IDStorage0x8000 = 0;
        public long DriverID0x8000 = 0;
        public int Sequence0x8000 = 0;
        public byte Reserved0x8000 = 0;
        public int Len0x8000 = 36;

        public StructHeader0x8000() {
            ProtocolID0x8000[0] = 'A';
            ProtocolID0x8000[1] = 'P';
            ProtocolID0x8000[2] = 'T';
            ProtocolID0x8000[3] = 'S';
        }

        /**
         * Writes the header at iIndex and returns iIndex + 20, with the message ID byte taken from
         * MsgID.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverID0x8000);
            this.Sequence0x8000 = Sequence;
            data[0 + iIndex] = (byte) ProtocolID0x8000[0];
            data[1 + iIndex] = (byte) ProtocolID0x8000[1];
            data[2 + iIndex] = (byte) ProtocolID0x8000[2];
            data[3 + iIndex] = (byte) ProtocolID0x8000[3];
            data[4 + iIndex] = ProtocolVer0x8000;
            data[5 + iIndex] = (byte) MsgID;
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x8000 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0x8000;
            data[11 + iIndex] = (byte) (DriverID0x8000 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x8000 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x8000 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x8000 >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (Sequence0x8000 & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0x8000 >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0x8000;
            // Len0x8000 is never computed here, so a changed body size leaves bytes 18 and 19 as
            // whatever the field holds.
            data[18 + iIndex] = (byte) (Len0x8000 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x8000 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses bytes 0 to 19 into this object's fields; globalVariable is not touched.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x8000[0] = (char) data[0];
            ProtocolID0x8000[1] = (char) data[1];
            ProtocolID0x8000[2] = (char) data[2];
            ProtocolID0x8000[3] = (char) data[3];
            ProtocolVer0x8000 = data[4];
            MessageID0x8000 = data[5];
            CustomerID0x8000 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x8000 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x8000 = data[10];
            DriverID0x8000 = (bytes2int(data, 11));

            Sequence0x8000 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x8000 = data[17];
            Len0x8000 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the shared header layout with Len defaulting to 34, sent as 0x22, 0x00.
     */
    public class StructHeader0x0A {
        public char[] ProtocolID0x0A = new char[4];
        public byte ProtocolVer0x0A = 2;
        public byte MessageID0x0A = 0x00;
        public int CustomerID0x0A = 0;
        public int CarID0x0A = 0;
        public byte IDStorage0x0A = 0;
        public long DriverID0x0A = 0;
        public int Sequence0x0A = 0;
        public byte Reserved0x0A = 0;
        public int Len0x0A = 34;

        public StructHeader0x0A() {
            ProtocolID0x0A[0] = 'A';
            ProtocolID0x0A[1] = 'P';
            ProtocolID0x0A[2] = 'T';
            ProtocolID0x0A[3] = 'S';
        }

        /**
         * Writes 20 header bytes at iIndex and returns the index after them.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverID0x0A);
            this.Sequence0x0A = Sequence;
            data[0 + iIndex] = (byte) ProtocolID0x0A[0];
            data[1 + iIndex] = (byte) ProtocolID0x0A[1];
            data[2 + iIndex] = (byte) ProtocolID0x0A[2];
            data[3 + iIndex] = (byte) ProtocolID0x0A[3];
            data[4 + iIndex] = ProtocolVer0x0A;
            data[5 + iIndex] = (byte) MsgID;
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x0A >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0x0A;
            data[11 + iIndex] = (byte) (DriverID0x0A & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x0A >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x0A >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x0A >> 24) & 0xFF);
            // A sequence of 1000, which is 0x3E8, goes out as 0xE8, 0x03.
            data[15 + iIndex] = (byte) (Sequence0x0A & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0x0A >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0x0A;
            data[18 + iIndex] = (byte) (Len0x0A & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x0A >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses a 20-byte header from the start of data into this object's fields.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x0A[0] = (char) data[0];
            ProtocolID0x0A[1] = (char) data[1];
            ProtocolID0x0A[2] = (char) data[2];
            ProtocolID0x0A[3] = (char) data[3];
            ProtocolVer0x0A = data[4];
            MessageID0x0A = data[5];
            CustomerID0x0A = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x0A = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x0A = data[10];
            DriverID0x0A = (bytes2int(data, 11));

            Sequence0x0A = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x0A = data[17];
            Len0x0A = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the shared header layout, but Len0x07 defaults to 0, so bytes 18 and 19 are 0x00, 0x00
     * unless a caller sets it or a parse overwrites it.
     */
    public class StructHeader0x07 {

        public char[] ProtocolID0x07 = new char[4];
        public byte ProtocolVer0x07 = 2;
        public byte MessageID0x07 = 0x00;

        public int CustomerID0x07 = 0;
        public int CarID0x07 = 0;
        public byte IDStorage0x07 = 0;
        public long DriverID0x07 = 0;
        public int Sequence0x07 = 0;
        public byte Reserved0x07 = 0;
        public int Len0x07 = 0;

        public StructHeader0x07() {
            ProtocolID0x07[0] = 'A';
            ProtocolID0x07[1] = 'P';
            ProtocolID0x07[2] = 'T';
            ProtocolID0x07[3] = 'S';
        }

        // The sequence bytes on the wire come from seq1/seq2, not from Sequence
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence,
                            byte seq1, byte seq2) {

            // As in StructHeader0x0080, Sequence is stored and logged, but bytes 15 and 16 come
            // from seq1 and seq2.
            Log.d("sam", "driver id:" + DriverID0x07);
            this.Sequence0x07 = Sequence;

            Log.d("sam", "Sequence0x07:" + this.Sequence0x07);

            data[0 + iIndex] = (byte) ProtocolID0x07[0];
            data[1 + iIndex] = (byte) ProtocolID0x07[1];
            data[2 + iIndex] = (byte) ProtocolID0x07[2];
            data[3 + iIndex] = (byte) ProtocolID0x07[3];
            data[4 + iIndex] = ProtocolVer0x07;
            data[5 + iIndex] = (byte) MsgID;
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x07 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0x07;
            data[11 + iIndex] = (byte) (DriverID0x07 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x07 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x07 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x07 >> 24) & 0xFF);
            // The caller's two sequence bytes are written exactly as passed, in that order.
            data[15 + iIndex] = seq1;
            data[16 + iIndex] = seq2;
            data[17 + iIndex] = Reserved0x07;
            data[18 + iIndex] = (byte) (Len0x07 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x07 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Fills this object's fields from data[0] to data[19]. A parsed Len0x07 then replaces the
         * default 0 for later serializations.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x07[0] = (char) data[0];
            ProtocolID0x07[1] = (char) data[1];
            ProtocolID0x07[2] = (char) data[2];
            ProtocolID0x07[3] = (char) data[3];
            ProtocolVer0x07 = data[4];
            MessageID0x07 = data[5];
            CustomerID0x07 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x07 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x07 = data[10];
            DriverID0x07 = (bytes2int(data, 11));

            Sequence0x07 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x07 = data[17];
            Len0x07 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the shared header layout with the largest Len default here, 112, sent as 0x70, 0x00.
     */
    public class StructHeader0x04 {

        public char[] ProtocolID0x04 = new char[4];
        public byte ProtocolVer0x04 = 2;
        public byte MessageID0x04 = 0x00;

        public int CustomerID0x04 = 0;
        public int CarID0x04 = 0;
        public byte IDStorage0x04 = 0;
        public long DriverID0x04 = 0;
        public int Sequence0x04 = 0;
        public byte Reserved0x04 = 0;
        public int Len0x04 = 112;

        public StructHeader0x04() {
            ProtocolID0x04[0] = 'A';
            ProtocolID0x04[1] = 'P';
            ProtocolID0x04[2] = 'T';
            ProtocolID0x04[3] = 'S';

        }

        /**
         * Writes the header at iIndex and returns iIndex + 20. The sequence comes from the
         * argument and is kept in Sequence0x04.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {

            Log.d("sam", "driver id:" + DriverID0x04);
            this.Sequence0x04 = Sequence;

            data[0 + iIndex] = (byte) ProtocolID0x04[0];
            data[1 + iIndex] = (byte) ProtocolID0x04[1];
            data[2 + iIndex] = (byte) ProtocolID0x04[2];
            data[3 + iIndex] = (byte) ProtocolID0x04[3];
            data[4 + iIndex] = ProtocolVer0x04;
            data[5 + iIndex] = (byte) MsgID;
            // The customer and car ID bytes are replayed from globalVariable, so they match the
            // last packet parsed by StructHeaderInit.
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0x04 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0x04;
            data[11 + iIndex] = (byte) (DriverID0x04 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0x04 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0x04 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0x04 >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (Sequence0x04 & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0x04 >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0x04;
            data[18 + iIndex] = (byte) (Len0x04 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0x04 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses data[0] to data[19] into this object's fields, with the driver ID taken from
         * bytes 11 to 14 through bytes2int.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0x04[0] = (char) data[0];
            ProtocolID0x04[1] = (char) data[1];
            ProtocolID0x04[2] = (char) data[2];
            ProtocolID0x04[3] = (char) data[3];
            ProtocolVer0x04 = data[4];
            MessageID0x04 = data[5];
            CustomerID0x04 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0x04 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0x04 = data[10];
            DriverID0x04 = (bytes2int(data, 11));

            Sequence0x04 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0x04 = data[17];
            Len0x04 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the shared header layout with Len defaulting to 2, the number of bytes
     * StructMsg_IDF0.ReadByte writes.
     */
    public class StructHeader0xF0 {

        public char[] ProtocolID0xF0 = new char[4];
        public byte ProtocolVer0xF0 = 2;
        public byte MessageID0xF0 = 0x00;

        public int CustomerID0xF0 = 0;
        public int CarID0xF0 = 0;
        public byte IDStorage0xF0 = 0;
        public long DriverID0xF0 = 0;
        public int Sequence0xF0 = 0;
        public byte Reserved0xF0 = 0;
        public int Len0xF0 = 2;

        public StructHeader0xF0() {
            ProtocolID0xF0[0] = 'A';
            ProtocolID0xF0[1] = 'P';
            ProtocolID0xF0[2] = 'T';
            ProtocolID0xF0[3] = 'S';

        }

        /**
         * Writes the 20 header bytes at iIndex and returns iIndex + 20.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {

            Log.d("sam", "driver id:" + DriverID0xF0);
            this.Sequence0xF0 = Sequence;

            data[0 + iIndex] = (byte) ProtocolID0xF0[0];
            data[1 + iIndex] = (byte) ProtocolID0xF0[1];
            data[2 + iIndex] = (byte) ProtocolID0xF0[2];
            data[3 + iIndex] = (byte) ProtocolID0xF0[3];
            data[4 + iIndex] = ProtocolVer0xF0;
            data[5 + iIndex] = (byte) MsgID;
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0xF0 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0xF0;
            data[11 + iIndex] = (byte) (DriverID0xF0 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0xF0 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0xF0 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0xF0 >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (Sequence0xF0 & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0xF0 >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0xF0;
            // Len0xF0 of 2 goes out as 0x02, 0x00.
            data[18 + iIndex] = (byte) (Len0xF0 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0xF0 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Overwrites this object's fields from the first 20 bytes of data.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0xF0[0] = (char) data[0];
            ProtocolID0xF0[1] = (char) data[1];
            ProtocolID0xF0[2] = (char) data[2];
            ProtocolID0xF0[3] = (char) data[3];
            ProtocolVer0xF0 = data[4];
            MessageID0xF0 = data[5];
            CustomerID0xF0 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0xF0 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0xF0 = data[10];
            DriverID0xF0 = (bytes2int(data, 11));

            Sequence0xF0 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0xF0 = data[17];
            Len0xF0 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * Uses the shared header layout with Len defaulting to 24, the number of bytes
     * StructMsg_IDF2.ReadByte writes, counting its StructOD record.
     */
    public class StructHeader0xF2 {

        public char[] ProtocolID0xF2 = new char[4];
        public byte ProtocolVer0xF2 = 2;
        public byte MessageID0xF2 = 0x00;

        public int CustomerID0xF2 = 0;
        public int CarID0xF2 = 0;
        public byte IDStorage0xF2 = 0;
        public long DriverID0xF2 = 0;
        public int Sequence0xF2 = 0;
        public byte Reserved0xF2 = 0;
        public int Len0xF2 = 24;

        public StructHeader0xF2() {
            ProtocolID0xF2[0] = 'A';
            ProtocolID0xF2[1] = 'P';
            ProtocolID0xF2[2] = 'T';
            ProtocolID0xF2[3] = 'S';

        }

        /**
         * Writes the header at iIndex and returns iIndex + 20, with bytes 6 to 9 taken from
         * globalVariable.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {

            Log.d("sam", "driver id:" + DriverID0xF2);
            this.Sequence0xF2 = Sequence;

            data[0 + iIndex] = (byte) ProtocolID0xF2[0];
            data[1 + iIndex] = (byte) ProtocolID0xF2[1];
            data[2 + iIndex] = (byte) ProtocolID0xF2[2];
            data[3 + iIndex] = (byte) ProtocolID0xF2[3];
            data[4 + iIndex] = ProtocolVer0xF2;
            data[5 + iIndex] = (byte) MsgID;
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerID0xF2 >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorage0xF2;
            data[11 + iIndex] = (byte) (DriverID0xF2 & 0xFF);
            data[12 + iIndex] = (byte) ((DriverID0xF2 >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverID0xF2 >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverID0xF2 >> 24) & 0xFF);
            // The 16-bit sequence is split low byte first, so 258, which is 0x102, becomes 0x02,
            // 0x01.
            data[15 + iIndex] = (byte) (Sequence0xF2 & 0x00FF);
            data[16 + iIndex] = (byte) ((Sequence0xF2 >> 8) & 0x00FF);
            data[17 + iIndex] = Reserved0xF2;
            data[18 + iIndex] = (byte) (Len0xF2 & 0x00FF);
            data[19 + iIndex] = (byte) ((Len0xF2 >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses a received header from data[0], leaving globalVariable unchanged.
         */
        public void WritePackage(byte[] data) {
            ProtocolID0xF2[0] = (char) data[0];
            ProtocolID0xF2[1] = (char) data[1];
            ProtocolID0xF2[2] = (char) data[2];
            ProtocolID0xF2[3] = (char) data[3];
            ProtocolVer0xF2 = data[4];
            MessageID0xF2 = data[5];
            CustomerID0xF2 = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarID0xF2 = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorage0xF2 = data[10];
            DriverID0xF2 = (bytes2int(data, 11));

            Sequence0xF2 = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            Reserved0xF2 = data[17];
            Len0xF2 = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }

    }

    /**
     * This is the one parser that publishes the received customer and car IDs for the other
     * headers, and it keeps a Len default of 72, like StructHeader.
     */
    public class StructHeaderInit {
        public char[] ProtocolIDInit = new char[4];
        public byte ProtocolVerInit = 2;
        public byte MessageIDInit = 0x00;
        public int CustomerIDInit = 0;
        public int CarIDInit = 0;
        public byte IDStorageInit = 0;
        public long DriverIDInit = 0;
        public int SequenceInit = 0;
        public byte ReservedInit = 0;
        public int LenInit = 72;

        public StructHeaderInit() {
            ProtocolIDInit[0] = 'A';
            ProtocolIDInit[1] = 'P';
            ProtocolIDInit[2] = 'T';
            ProtocolIDInit[3] = 'S';
        }

        /**
         * Serializes from this object's own CustomerIDInit and CarIDInit, not from globalVariable.
         * Values parsed by WritePackage therefore do not appear here unless copied into those
         * fields.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverIDInit);
            this.SequenceInit = Sequence;
            data[0 + iIndex] = (byte) ProtocolIDInit[0];
            data[1 + iIndex] = (byte) ProtocolIDInit[1];
            data[2 + iIndex] = (byte) ProtocolIDInit[2];
            data[3 + iIndex] = (byte) ProtocolIDInit[3];
            data[4 + iIndex] = ProtocolVerInit;
            data[5 + iIndex] = (byte) MsgID;
            // A customer ID of 0x1234 is written as 0x34 then 0x12.
            data[6 + iIndex] = (byte) (CustomerIDInit & 0x00FF);
            data[7 + iIndex] = (byte) ((CustomerIDInit >> 8) & 0x00FF);
            Log.d("sam", "value:" + (CustomerIDInit >> 8));
            data[8 + iIndex] = (byte) (CarIDInit & 0x00FF);
            data[9 + iIndex] = (byte) ((CarIDInit >> 8) & 0x00FF);
            data[10 + iIndex] = IDStorageInit;
            data[11 + iIndex] = (byte) (DriverIDInit & 0xFF);
            data[12 + iIndex] = (byte) ((DriverIDInit >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverIDInit >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverIDInit >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (SequenceInit & 0x00FF);
            data[16 + iIndex] = (byte) ((SequenceInit >> 8) & 0x00FF);
            data[17 + iIndex] = ReservedInit;
            data[18 + iIndex] = (byte) (LenInit & 0x00FF);
            data[19 + iIndex] = (byte) ((LenInit >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses a received header and stores the customer and car IDs in globalVariable, both as
         * a rebuilt number and as the two raw bytes. The header writers that use globalVariable
         * copy those raw bytes into bytes 6 to 9, so this has to run before they serialize.
         * CustomerIDInit and CarIDInit stay unchanged.
         */
        public void WritePackage(byte[] data) {
            ProtocolIDInit[0] = (char) data[0];
            ProtocolIDInit[1] = (char) data[1];
            ProtocolIDInit[2] = (char) data[2];
            ProtocolIDInit[3] = (char) data[3];
            ProtocolVerInit = data[4];
            MessageIDInit = data[5];

            // Bytes 0x34, 0x12 give CustomerIDRecv = 0x34 + 0x1200 = 4660.
            globalVariable.CustomerIDRecv = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);

            // The raw bytes are kept alongside the number so the senders can replay them without
            // re-encoding.
            globalVariable.CustomerIDRecvData6 = data[6];
            globalVariable.CustomerIDRecvData7 = data[7];

            Log.d("sam", "CustomerID:" + globalVariable.CustomerIDRecv);
            // The car ID is rebuilt the same unsigned way, so bytes 0xFF, 0xFF give 65535.
            globalVariable.CarIDRecv = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);

            globalVariable.CarIDRecvData8 = data[8];
            globalVariable.CarIDRecvData9 = data[9];

            Log.d("sam", "CarID:" + globalVariable.CarIDRecv);

            IDStorageInit = data[10];
            // The driver ID stays in this object, not in globalVariable.
            DriverIDInit = (bytes2int(data, 11));

            Log.d("sam", "DriverID:" + DriverIDInit);
            SequenceInit = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            ReservedInit = data[17];
            LenInit = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }
    }

    /**
     * A header object that both serializes and parses its own fields, with LenRecv defaulting to
     * 0. Parsing a packet and then serializing sends back the received IDs and length.
     */
    public class StructHeaderRecv {
        public char[] ProtocolIDRecv = new char[4];
        public byte ProtocolVerRecv = 2;
        public byte MessageIDRecv = 0x00;
        public int CustomerIDRecv = 0;
        public int CarIDRecv = 0;
        public byte IDStorageRecv = 0;
        public long DriverIDRecv = 0;
        public int SequenceRecv = 0;
        public byte ReservedRecv = 0;
        public int LenRecv = 0;

        public StructHeaderRecv() {
            ProtocolIDRecv[0] = 'A';
            ProtocolIDRecv[1] = 'P';
            ProtocolIDRecv[2] = 'T';
            ProtocolIDRecv[3] = 'S';
        }

        /**
         * Writes the 20 header bytes from this object's fields at iIndex and returns iIndex + 20.
         * The customer and car ID come from CustomerIDRecv and CarIDRecv, not from globalVariable.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverIDRecv);
            this.SequenceRecv = Sequence;
            data[0 + iIndex] = (byte) ProtocolIDRecv[0];
            data[1 + iIndex] = (byte) ProtocolIDRecv[1];
            data[2 + iIndex] = (byte) ProtocolIDRecv[2];
            data[3 + iIndex] = (byte) ProtocolIDRecv[3];
            data[4 + iIndex] = ProtocolVerRecv;
            data[5 + iIndex] = (byte) MsgID;
            // Only the low 16 bits of the int are written, so 70000 would go out as 0x70, 0x11.
            data[6 + iIndex] = (byte) (CustomerIDRecv & 0x00FF);
            data[7 + iIndex] = (byte) ((CustomerIDRecv >> 8) & 0x00FF);
            Log.d("sam", "value:" + (CustomerIDRecv >> 8));
            data[8 + iIndex] = (byte) (CarIDRecv & 0x00FF);
            data[9 + iIndex] = (byte) ((CarIDRecv >> 8) & 0x00FF);
            data[10 + iIndex] = IDStorageRecv;
            data[11 + iIndex] = (byte) (DriverIDRecv & 0xFF);
            data[12 + iIndex] = (byte) ((DriverIDRecv >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverIDRecv >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverIDRecv >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (SequenceRecv & 0x00FF);
            data[16 + iIndex] = (byte) ((SequenceRecv >> 8) & 0x00FF);
            data[17 + iIndex] = ReservedRecv;
            data[18 + iIndex] = (byte) (LenRecv & 0x00FF);
            data[19 + iIndex] = (byte) ((LenRecv >> 8) & 0x00FF);
            iIndex += 20;
            return iIndex;
        }

        /**
         * Parses data[0] to data[19] into the Recv fields; nothing is checked or published
         * elsewhere.
         */
        public void WritePackage(byte[] data) {
            ProtocolIDRecv[0] = (char) data[0];
            ProtocolIDRecv[1] = (char) data[1];
            ProtocolIDRecv[2] = (char) data[2];
            ProtocolIDRecv[3] = (char) data[3];
            ProtocolVerRecv = data[4];
            MessageIDRecv = data[5];
            CustomerIDRecv = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarIDRecv = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorageRecv = data[10];
            DriverIDRecv = (bytes2int(data, 11));
            SequenceRecv = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            ReservedRecv = data[17];
            LenRecv = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }
    }

    /**
     * Uses the shared header layout with LenStation defaulting to 40, and replays the ID bytes
     * from globalVariable when serializing.
     */
    public class StructStationHeader {
        public char[] ProtocolIDStation = new char[4];
        public byte ProtocolVerStation = 2;
        public byte MessageIDStation = 0x00;
        public int CustomerIDStation = 0;
        public int CarIDStation = 0;
        public byte IDStorageStation = 0;
        public long DriverIDStation = 0;
        public int SequenceStation = 0;
        public byte ReservedStation = 0;
        public int LenStation = 40;

        public StructStationHeader() {
            ProtocolIDStation[0] = 'A';
            ProtocolIDStation[1] = 'P';
            ProtocolIDStation[2] = 'T';
            ProtocolIDStation[3] = 'S';
        }

        /**
         * Writes the header at iIndex and returns iIndex + 20. The parsed CustomerIDStation and
         * CarIDStation are not the bytes sent.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverIDStation);
            this.SequenceStation = Sequence;
            data[0 + iIndex] = (byte) ProtocolIDStation[0];
            data[1 + iIndex] = (byte) ProtocolIDStation[1];
            data[2 + iIndex] = (byte) ProtocolIDStation[2];
            data[3 + iIndex] = (byte) ProtocolIDStation[3];
            data[4 + iIndex] = ProtocolVerStation;
            data[5 + iIndex] = (byte) MsgID;
            // The saved raw bytes go out as they are, so they match the last StructHeaderInit
            // parse.
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerIDStation >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorageStation;
            data[11 + iIndex] = (byte) (DriverIDStation & 0xFF);
            data[12 + iIndex] = (byte) ((DriverIDStation >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverIDStation >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverIDStation >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (SequenceStation & 0x00FF);
            data[16 + iIndex] = (byte) ((SequenceStation >> 8) & 0x00FF);
            data[17 + iIndex] = ReservedStation;
            data[18 + iIndex] = (byte) (LenStation & 0x00FF);
            data[19 + iIndex] = (byte) ((LenStation >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Fills this object's fields from the first 20 bytes of data.
         */
        public void WritePackage(byte[] data) {
            ProtocolIDStation[0] = (char) data[0];
            ProtocolIDStation[1] = (char) data[1];
            ProtocolIDStation[2] = (char) data[2];
            ProtocolIDStation[3] = (char) data[3];
            ProtocolVerStation = data[4];
            MessageIDStation = data[5];
            CustomerIDStation = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarIDStation = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorageStation = data[10];
            DriverIDStation = (bytes2int(data, 11));
            SequenceStation = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            ReservedStation = data[17];
            LenStation = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }
    }

    /**
     * Uses the shared header layout with LenRoute defaulting to 4, the number of bytes
     * StructMsg_ID02.ReadByte writes.
     */
    public class StructRouteHeader {
        public char[] ProtocolIDRoute = new char[4];
        public byte ProtocolVerRoute = 2;
        public byte MessageIDRoute = 0x00;
        public int CustomerIDRoute = 0;
        public int CarIDRoute = 0;
        public byte IDStorageRoute = 0;
        public long DriverIDRoute = 0;
        public int SequenceRoute = 0;
        public byte ReservedRoute = 0;
        public int LenRoute = 4;

        public StructRouteHeader() {
            ProtocolIDRoute[0] = 'A';
            ProtocolIDRoute[1] = 'P';
            ProtocolIDRoute[2] = 'T';
            ProtocolIDRoute[3] = 'S';
        }

        /**
         * Writes the 20 header bytes at iIndex and returns iIndex + 20, ready for the 4-byte route
         * body.
         */
        public int ReadByte(byte MsgID, byte[] data, int iIndex, int Sequence) {
            Log.d("sam", "driver id:" + DriverIDRoute);
            this.SequenceRoute = Sequence;
            data[0 + iIndex] = (byte) ProtocolIDRoute[0];
            data[1 + iIndex] = (byte) ProtocolIDRoute[1];
            data[2 + iIndex] = (byte) ProtocolIDRoute[2];
            data[3 + iIndex] = (byte) ProtocolIDRoute[3];
            data[4 + iIndex] = ProtocolVerRoute;
            data[5 + iIndex] = (byte) MsgID;
            data[6 + iIndex] = (byte) globalVariable.CustomerIDRecvData6;
            data[7 + iIndex] = (byte) globalVariable.CustomerIDRecvData7;
            Log.d("sam", "value:" + (CustomerIDRoute >> 8));
            data[8 + iIndex] = (byte) globalVariable.CarIDRecvData8;
            data[9 + iIndex] = (byte) globalVariable.CarIDRecvData9;
            data[10 + iIndex] = IDStorageRoute;
            data[11 + iIndex] = (byte) (DriverIDRoute & 0xFF);
            data[12 + iIndex] = (byte) ((DriverIDRoute >> 8) & 0xFF);
            data[13 + iIndex] = (byte) ((DriverIDRoute >> 16) & 0xFF);
            data[14 + iIndex] = (byte) ((DriverIDRoute >> 24) & 0xFF);
            data[15 + iIndex] = (byte) (SequenceRoute & 0x00FF);
            data[16 + iIndex] = (byte) ((SequenceRoute >> 8) & 0x00FF);
            data[17 + iIndex] = ReservedRoute;
            // A LenRoute of 4 goes out as 0x04, 0x00.
            data[18 + iIndex] = (byte) (LenRoute & 0x00FF);
            data[19 + iIndex] = (byte) ((LenRoute >> 8) & 0x00FF);

            iIndex += 20;

            return iIndex;
        }

        /**
         * Parses the header fields from data[0] to data[19].
         */
        public void WritePackage(byte[] data) {
            ProtocolIDRoute[0] = (char) data[0];
            ProtocolIDRoute[1] = (char) data[1];
            ProtocolIDRoute[2] = (char) data[2];
            ProtocolIDRoute[3] = (char) data[3];
            ProtocolVerRoute = data[4];
            MessageIDRoute = data[5];
            CustomerIDRoute = (data[6] & 0xFF) + ((data[7] << 8) & 0xFF00);
            CarIDRoute = (data[8] & 0xFF) + ((data[9] << 8) & 0xFF00);
            IDStorageRoute = data[10];
            DriverIDRoute = (bytes2int(data, 11));
            SequenceRoute = (data[15] & 0xFF) + ((data[16] << 8) & 0xFF00);
            ReservedRoute = data[17];
            LenRoute = (data[18] & 0xFF) + ((data[19] << 8) & 0xFF00);
        }
    }

    /**
     * The status block that follows the GPS data in most bodies. Each serializer first lets
     * globalVariable.tGPS write its part at iIndex and continues from the index that call returns,
     * so the GPS part decides the starting offset for the bytes written here.
     */
    public class StructMonitor {
        // 平均車速
        public int AvgSpeed = 30;
        // 每秒的車速
        public int[] IntSpeed = new int[20];

        // 每秒的RPM
        public int[] RPM = new int[20];

        // 駕駛狀態
        public byte DutyStatus = 0x01;

        // 車輛狀態
        public byte BusStatus = 0x01;

        // 累積里程數
        public long Mileage = 10;

        /**
         * Writes the full form. After the GPS part come AvgSpeed, the 20 per-second speeds and the
         * 20 RPM values, each as 2 bytes, then DutyStatus, BusStatus and 4 bytes of Mileage, 88
         * bytes past the GPS data in all. Each int keeps only its low 16 bits, so a speed of 70000
         * goes out as 4464.
         */
        public int ReadByteT1(byte[] data, int iIndex) {
            // tGPS.ReadByte returns the index after its own bytes, and everything below is written
            // from there.
            iIndex = globalVariable.tGPS.ReadByte(data, iIndex);
            data[iIndex] = (byte) (AvgSpeed & 0x00FF);
            data[iIndex + 1] = (byte) ((AvgSpeed >> 8) & 0x00FF);
            iIndex += 2;

            int i = 0;
            // Both loops run a fixed 20 times, matching the 20-slot arrays. Replacing IntSpeed or
            // RPM with a shorter array makes this loop throw.
            for (i = 0; i < 20; i++) {
                data[iIndex] = (byte) (IntSpeed[i] & 0x00FF);
                data[iIndex + 1] = (byte) ((IntSpeed[i] >> 8) & 0x00FF);
                iIndex += 2;
            }

            for (i = 0; i < 20; i++) {
                data[iIndex] = (byte) (RPM[i] & 0x00FF);
                data[iIndex + 1] = (byte) ((RPM[i] >> 8) & 0x00FF);
                iIndex += 2;
            }

            data[iIndex] = DutyStatus;
            data[iIndex + 1] = BusStatus;
            // Only the low 32 bits of the long Mileage are sent, so the default 10 goes out as
            // 0x0A, 0x00, 0x00, 0x00.
            data[iIndex + 2] = (byte) (Mileage & 0xFF);
            data[iIndex + 3] = (byte) ((Mileage >> 8) & 0xFF);
            data[iIndex + 4] = (byte) ((Mileage >> 16) & 0xFF);
            data[iIndex + 5] = (byte) ((Mileage >> 24) & 0xFF);
            iIndex += 6;

            return iIndex;
        }

        /**
         * Writes the short form: the same GPS part, then AvgSpeed, DutyStatus, BusStatus and
         * Mileage, 8 bytes past the GPS data with no per-second arrays. Most body writers in this
         * class start with this block.
         */
        public int ReadByteT2(byte[] data, int iIndex) {
            iIndex = globalVariable.tGPS.ReadByte(data, iIndex);
            data[iIndex] = (byte) (AvgSpeed & 0x00FF);
            data[iIndex + 1] = (byte) ((AvgSpeed >> 8) & 0x00FF);
            iIndex += 2;

            data[iIndex] = DutyStatus;
            data[iIndex + 1] = BusStatus;
            data[iIndex + 2] = (byte) (Mileage & 0xFF);
            data[iIndex + 3] = (byte) ((Mileage >> 8) & 0xFF);
            data[iIndex + 4] = (byte) ((Mileage >> 16) & 0xFF);
            data[iIndex + 5] = (byte) ((Mileage >> 24) & 0xFF);
            iIndex += 6;

            return iIndex;
        }

        /**
         * The same as ReadByteT2, except that the GPS part comes from tGPS.ReadByteIn.
         * EventContent_0001 uses it when its EventContentType is 0x01.
         */
        public int ReadByteT2In(byte[] data, int iIndex) {
            iIndex = globalVariable.tGPS.ReadByteIn(data, iIndex);
            data[iIndex] = (byte) (AvgSpeed & 0x00FF);
            data[iIndex + 1] = (byte) ((AvgSpeed >> 8) & 0x00FF);
            iIndex += 2;

            data[iIndex] = DutyStatus;
            data[iIndex + 1] = BusStatus;
            data[iIndex + 2] = (byte) (Mileage & 0xFF);
            data[iIndex + 3] = (byte) ((Mileage >> 8) & 0xFF);
            data[iIndex + 4] = (byte) ((Mileage >> 16) & 0xFF);
            data[iIndex + 5] = (byte) ((Mileage >> 24) & 0xFF);
            iIndex += 6;

            return iIndex;
        }

        /**
         * The same as ReadByteT2, except that the GPS part comes from tGPS.ReadByteOut.
         * EventContent_0001 uses it for any EventContentType other than 0x01.
         */
        public int ReadByteT2Out(byte[] data, int iIndex) {
            iIndex = globalVariable.tGPS.ReadByteOut(data, iIndex);
            data[iIndex] = (byte) (AvgSpeed & 0x00FF);
            data[iIndex + 1] = (byte) ((AvgSpeed >> 8) & 0x00FF);
            iIndex += 2;

            data[iIndex] = DutyStatus;
            data[iIndex + 1] = BusStatus;
            data[iIndex + 2] = (byte) (Mileage & 0xFF);
            data[iIndex + 3] = (byte) ((Mileage >> 8) & 0xFF);
            data[iIndex + 4] = (byte) ((Mileage >> 16) & 0xFF);
            data[iIndex + 5] = (byte) ((Mileage >> 24) & 0xFF);
            iIndex += 6;

            return iIndex;
        }

        /**
         * The same as ReadByteT2, except that the GPS part comes from tGPS.ReadByteOverSpeed.
         * EventContent_0002 uses it when its own EventType is not 0x00.
         */
        public int ReadByteT2OverSpeed(byte[] data, int iIndex) {
            iIndex = globalVariable.tGPS.ReadByteOverSpeed(data, iIndex);
            data[iIndex] = (byte) (AvgSpeed & 0x00FF);
            data[iIndex + 1] = (byte) ((AvgSpeed >> 8) & 0x00FF);
            iIndex += 2;

            data[iIndex] = DutyStatus;
            data[iIndex + 1] = BusStatus;
            data[iIndex + 2] = (byte) (Mileage & 0xFF);
            data[iIndex + 3] = (byte) ((Mileage >> 8) & 0xFF);
            data[iIndex + 4] = (byte) ((Mileage >> 16) & 0xFF);
            data[iIndex + 5] = (byte) ((Mileage >> 24) & 0xFF);
            iIndex += 6;

            return iIndex;
        }
    }

    /**
     * The body built from the unit's identity strings: the short monitor block followed by
     * fixed-width identity fields.
     */
    public class StructMsg_ID00 {
        public char[] IMSI = new char[15];
        public char[] IMEI = new char[15];
        public byte Manufacturer = 0;
        public char[] OBUversion = new char[]{' ', 'B', 'O', 'L', 'Y', 'M',
                'I', 'N'};
        public char[] FileName1 = new char[]{'A', 'P', 'T', 'S'};
        public char[] FileVersion1 = new char[]{'1', '8', '0', '8', '1', '4'};
        public char[] FileName2 = new char[]{'S', 'T', 'O', 'P'};
        public char[] FileVersion2 = new char[]{'1', '8', '0', '8', '1', '4'};
        public byte RegType = 0;
        public byte DriverIDType = 0x01;
        public byte FileNumber = 0x00;

        /**
         * The layout is the ReadByteT2 block, 15 IMSI bytes, 15 IMEI bytes, Manufacturer, the 8
         * OBUversion characters, then RegType, DriverIDType and FileNumber. That is 42 bytes past
         * the monitor block, and the return value is the index after FileNumber.
         */
        public int ReadByte(byte[] data, int iIndex) {
            iIndex = mTceMonitor.ReadByteT2(data, iIndex);
            // Replaces the 15-slot array with the string's characters, of which only the first 15
            // are copied. A longer string is cut off, and a shorter one makes the copy throw.
            IMSI = strIMSI.toCharArray();
            for (int i = 0; i < 15; i++) {
                // Each char is narrowed to its low 8 bits, which leaves digits unchanged, so '3'
                // becomes 0x33.
                data[iIndex++] = (byte) IMSI[i];
            }

            IMEI = strIMEI.toCharArray();
            for (int i = 0; i < 15; i++) {
                data[iIndex++] = (byte) IMEI[i];
            }

            data[iIndex++] = Manufacturer;
            // OBUversion needs at least 8 characters, and all eight are sent in order.
            data[iIndex++] = (byte) OBUversion[0];
            data[iIndex++] = (byte) OBUversion[1];
            data[iIndex++] = (byte) OBUversion[2];
            data[iIndex++] = (byte) OBUversion[3];
            data[iIndex++] = (byte) OBUversion[4];
            data[iIndex++] = (byte) OBUversion[5];
            data[iIndex++] = (byte) OBUversion[6];
            data[iIndex++] = (byte) OBUversion[7];

            // With the defaults these three bytes are 0x00, 0x01 and 0x00.
            data[iIndex++] = RegType;
            data[iIndex++] = DriverIDType;
            data[iIndex++] = FileNumber;

            return iIndex;
        }
    }

    /**
     * The parsed reply body. WritePackage reads fixed offsets 20 to 67, so it expects the whole
     * packet with its 20-byte header still in front and at least 68 bytes in data.
     */
    public class StructMsg_ID01 {
        public byte Result = 0;
        public byte Schedule = 0;
        public int RouteID = 0;
        public byte RouteDirect = 0;

        public char RouteBranch = '0';
        /**
         * Two slots filled from bytes 26 and 27 and kept raw.
         */
        public byte[] RouteVer = new byte[2];
        public byte[] Reserved = new byte[2];
        public long DriverID = 0;
        public char[] DriverName = new char[9];
        public byte DepartHr = 0;
        public byte DepartMin = 0;
        /**
         * Filled from bytes 44 to 49 in the order StructTime.ReadByte writes them.
         */
        public StructTime RecvTime = new StructTime();
        public int Event = 0;
        public int RPM = 0;
        public short Accelerate = 0;
        public short Decelerate = 0;
        public short Halt = 0;
        public short InRadius = 0;
        public short OutRadius = 0;
        public int Movement = 0;
        public byte OTAtime = 0;
        public byte OTAip[] = new byte[4];
        public int OTAport = 0;

        /**
         * Fields are only overwritten here, never cleared, so each one holds either its default or
         * the value from the last accepted reply.
         */
        public void WritePackage(byte[] data) {
            // The Result byte gates the rest: any value other than 0 leaves every other field as
            // the previous accepted parse or the defaults set it.
            Result = data[20];
            if (Result == 0) {

                Schedule = data[21];
                // The route ID is rebuilt from bytes 22 to 23 as an unsigned 16-bit value.
                RouteID = (data[22] & 0xFF) + ((data[23] & 0xFF) << 8);
                Log.d("sam", "\u8a3b\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\u8def\ufffd?:" + RouteID);
                RouteDirect = data[24];
                // The byte becomes a char through sign extension, so 0x30 gives '0' but 0x80 gives
                // char 0xFF80.
                RouteBranch = (char) data[25];
                RouteVer[0] = data[26];
                RouteVer[1] = data[27];
                Reserved[0] = data[28];
                Reserved[1] = data[29];
                // Bytes 30 to 33 become DriverID through bytes2int, with the same sign behavior as
                // the header parsers.
                DriverID = bytes2int(data, 30);

                // Bytes 34 to 41 fill DriverName[0] to [7], and slot 8 keeps its initial zero
                // char. Each byte becomes one char, so a name encoded with several bytes per
                // character arrives as separate chars.
                DriverName[0] = (char) (data[34]);
                DriverName[1] = (char) (data[35]);
                DriverName[2] = (char) (data[36]);
                DriverName[3] = (char) (data[37]);
                DriverName[4] = (char) (data[38]);
                DriverName[5] = (char) (data[39]);
                DriverName[6] = (char) (data[40]);
                DriverName[7] = (char) (data[41]);
                DepartHr = data[42];
                DepartMin = data[43];

                // A signed byte widened to short, so a year byte of 25 stays 25 but 0xC8 becomes
                // -56.
                RecvTime.utcYear = (short) data[44];
                RecvTime.utcMonth = data[45];
                RecvTime.utcDay = data[46];
                RecvTime.utcHour = data[47];
                RecvTime.utcMinute = data[48];
                RecvTime.utcSecond = data[49];
                // Event, RPM, Movement and OTAport are rebuilt as unsigned 16-bit values, so 0xE8,
                // 0x03 gives 1000.
                Event = (data[50] & 0xFF) + ((data[51] & 0xFF) << 8);
                RPM = (data[52] & 0xFF) + ((data[53] & 0xFF) << 8);
                // Accelerate through OutRadius are single signed bytes widened to short, so each
                // ranges from -128 to 127.
                Accelerate = data[54];
                Decelerate = data[55];
                Halt = data[56];
                InRadius = data[57];
                OutRadius = data[58];
                Movement = (data[59] & 0xFF) + ((data[60] & 0xFF) << 8);
                OTAtime = data[61];
                // The four address bytes are kept raw and in order; printing them needs & 0xFF per
                // byte to show values above 127.
                OTAip[0] = data[62];
                OTAip[1] = data[63];
                OTAip[2] = data[64];
                OTAip[3] = data[65];
                OTAport = (data[66] & 0xFF) + ((data[67] & 0xFF) << 8);
            }
        }
    }

    /**
     * A body holding the full monitor form.
     */
    public class StructMsg_ID04 {
        public byte MonitorDataNum = 1;
        public byte Reserved = 0;
        public StructMonitor MonitorData[] = new StructMonitor[4];

        /**
         * Writes MonitorDataNum and Reserved, then the ReadByteT1 block from the shared
         * mTceMonitor starting two bytes later, and returns where that block ends. That end is
         * iIndex + 2 + the GPS length + 88.
         */
        public int ReadByte(byte[] data, int iIndex) {
            data[iIndex + 0] = MonitorDataNum;
            data[iIndex + 1] = Reserved;
            return mTceMonitor.ReadByteT1(data, iIndex + 2);
        }
    }

    /**
     * A body holding the short monitor block plus four link figures.
     */
    public class StructMsg_ID0A {
        public int PSDreconnect = 0;
        public byte PacketRatio = 0x64;
        public byte GPSRation = 0x64;

        /**
         * Appends four bytes after the short monitor block: PSDreconnect low and high bytes, then
         * PacketRatio and GPSRation, both defaulting to 0x64, which is 100. It returns the index
         * after them.
         */
        public int ReadByte(byte[] data, int iIndex) {
            iIndex = mTceMonitor.ReadByteT2(data, iIndex);
            data[iIndex + 0] = (byte) (PSDreconnect & 0x00FF);
            data[iIndex + 1] = (byte) ((PSDreconnect >> 8) & 0x00FF);
            data[iIndex + 2] = PacketRatio;
            data[iIndex + 3] = GPSRation;
            return iIndex + 4;
        }
    }

    /**
     * A body holding the route fields, with no monitor block.
     */
    public class StructMsg_ID02 {
        public int RouteID02 = 2088;
        public byte RouteDirect02 = 2;
        public char RouteBranch02 = '0';

        /**
         * Writes four bytes: RouteID02 little-endian, RouteDirect02, then RouteBranch02 as a byte.
         * With the defaults, 2088, which is 0x0828, gives 0x28, 0x08, followed by 0x02 and 0x30
         * for '0'.
         */
        public int ReadByte(byte[] data, int iIndex) {
            data[iIndex++] = (byte) (RouteID02 & 0x00FF);
            data[iIndex++] = (byte) ((RouteID02 >> 8) & 0x00FF);
            data[iIndex++] = (byte) RouteDirect02;
            data[iIndex++] = (byte) RouteBranch02;
            return iIndex;
        }
    }

    /**
     * The event body: a 6-byte prefix followed by the content of the one inner event object that
     * matches the event code. The inner classes are non-static and reach mTceMonitor and DoorOpen
     * on the enclosing TcePackage. Their own EventType fields are separate from this class's
     * EventType.
     */
    public class StructMsg_ID08 {
        public int EventType = 0x0000; // 事件種類
        public int RouteID = 0x0000; // 目前行車的路線碼
        public byte RouteDirect = 0x01; // 路線方向
        /**
         * Only the low byte is written, so 0x30 and 0x130 would both go out as 0x30.
         */
        public short RouteBranch = 0x30; // 目前行車的支線碼

        /**
         * Writes one of the T2 variants, then StationID as 2 bytes, EventContentType and the outer
         * DoorOpen, 5 bytes past the monitor block.
         */
        public class EventContent_0001 {// 開關門事件
            public int StationID = 0x0001; // 目前行車的站牌碼
            public byte EventContentType = 0x01; // 1是上車，其他是下車
            public int ReadByte(byte[] data, int iIndex) {

                // Only exactly 0x01 takes the In variant; every other value, including 0x00, takes
                // the Out variant.
                if (EventContentType == 0x01) {
                    iIndex = mTceMonitor.ReadByteT2In(data, iIndex);
                } else {
                    iIndex = mTceMonitor.ReadByteT2Out(data, iIndex);

                }
                data[iIndex++] = (byte) (StationID & 0x00FF);
                data[iIndex++] = (byte) ((StationID >> 8) & 0x00FF);
                data[iIndex++] = (byte) EventContentType;
                // This is the DoorOpen byte of the enclosing TcePackage, shared with
                // EventContent_0008.
                data[iIndex++] = (byte) DoorOpen;
                // Because DoorOpen is cleared after it is copied, a second serialization without a
                // new assignment sends 0.
                DoorOpen = 0;
                return iIndex;
            }
        }

        /**
         * Writes six bytes after the monitor block: StationID, this class's one-byte EventType,
         * Value and Reserved.
         */
        public class EventContent_0002 {// 超速事件
            public int StationID = 0x0002; // 目前行車的站牌碼
            public byte EventType = 0x00;
            public int Value = 1000;
            public byte Reserved = 0x00; // 預留為0x00

            public int ReadByte(byte[] data, int iIndex) {
                // EventType here is this inner class's byte, not the outer event code. 0x00 keeps
                // the plain T2 block, and any other value uses the over-speed GPS variant.
                if (EventType == 0x00) {
                    iIndex = mTceMonitor.ReadByteT2(data, iIndex);
                } else {
                    iIndex = mTceMonitor.ReadByteT2OverSpeed(data, iIndex);
                }
                data[iIndex++] = (byte) (StationID & 0x00FF);
                data[iIndex++] = (byte) ((StationID >> 8) & 0x00FF);
                data[iIndex++] = (byte) EventType;
                // Value is cut to 16 bits, so the default 1000 is sent as 0xE8, 0x03.
                data[iIndex++] = (byte) (Value & 0x00FF);
                data[iIndex++] = (byte) ((Value >> 8) & 0x00FF);
                data[iIndex++] = (byte) Reserved;
                return iIndex;
            }
        }

        /**
         * Writes four bytes after the short monitor block: its EventType, Speed as 2 bytes and
         * Reserved.
         */
        public class EventContent_0004 {// 急煞事件
            public byte EventType = 0x01;
            public int Speed = 30;
            public byte Reserved = 0x00; // 預留為0x00

            /**
             * The default Speed of 30 goes out as 0x1E, 0x00.
             */
            public int ReadByte(byte[] data, int iIndex) {
                iIndex = mTceMonitor.ReadByteT2(data, iIndex);
                data[iIndex++] = (byte) EventType;
                data[iIndex++] = (byte) (Speed & 0x00FF);
                data[iIndex++] = (byte) ((Speed >> 8) & 0x00FF);
                data[iIndex++] = (byte) Reserved;
                return iIndex;
            }
        }

        /**
         * Writes two bytes after the short monitor block: its EventType and Reserved.
         */
        public class EventContent_0008 {// 關車門事件
            public byte EventType = 0x01;
            public byte Reserved = 0x00; // 預留為0x00

            public int ReadByte(byte[] data, int iIndex) {
                iIndex = mTceMonitor.ReadByteT2(data, iIndex);
                data[iIndex++] = (byte) EventType;
                data[iIndex++] = (byte) Reserved;
                // Resets the outer DoorOpen just as EventContent_0001 does, so a later door event
                // sends 0 unless DoorOpen is set again.
                DoorOpen = 0;
                return iIndex;
            }
        }

        /**
         * Writes two bytes after the short monitor block: EventType, defaulting to 0x02, and
         * EventFlag, defaulting to 0x01.
         */
        public class EventContent_0010 {// 引擎啟動事件
            public byte EventType = 0x02;
            public byte EventFlag = 0x01;

            public int ReadByte(byte[] data, int iIndex) {
                iIndex = mTceMonitor.ReadByteT2(data, iIndex);
                data[iIndex++] = (byte) EventType;
                data[iIndex++] = (byte) EventFlag;
                return iIndex;
            }
        }

        /**
         * Writes two bytes after the short monitor block: EventType, defaulting to 0x04, and
         * EventPreType.
         */
        public class EventContent_0020 {// 定速過久事件
            public byte EventType = 0x04;
            public byte EventPreType = 0x00;
            public int ReadByte(byte[] data, int iIndex) {
                iIndex = mTceMonitor.ReadByteT2(data, iIndex);
                data[iIndex++] = (byte) EventType;
                data[iIndex++] = (byte) EventPreType;
                return iIndex;
            }
        }

        /**
         * Writes Movement as 2 bytes after the short monitor block, so the default 10 goes out as
         * 0x0A, 0x00.
         */
        public class EventContent_0040 {// 震動警告事件
            public int Movement = 10;
            public int ReadByte(byte[] data, int iIndex) {
                iIndex = mTceMonitor.ReadByteT2(data, iIndex);
                data[iIndex++] = (byte) (Movement & 0x00FF);
                data[iIndex++] = (byte) ((Movement >> 8) & 0x00FF);
                return iIndex;
            }
        }

        /**
         * Writes four bytes after the short monitor block: InfoID1, InfoID2, EventType and
         * Reserved.
         */
        public class EventContent_0080 {
            public int InfoID = 0x000B;
            public byte EventType = 0x00;
            public byte Reserved = 0x00; // 預留為0x00
            public byte InfoID1 = 0;
            public byte InfoID2 = 0;

            /**
             * The first two content bytes are InfoID1 and InfoID2; InfoID itself appears only in
             * the log line. Callers must set the two byte fields to change what is sent.
             */
            public int ReadByte(byte[] data, int iIndex) {
                iIndex = mTceMonitor.ReadByteT2(data, iIndex);
                Log.d("sam", "InfoID Send:" + InfoID);
                data[iIndex++] = (byte) InfoID1;
                data[iIndex++] = (byte) InfoID2;
                data[iIndex++] = (byte) EventType;
                data[iIndex++] = (byte) Reserved;
                return iIndex;
            }
        }

        /**
         * Writes RegionID as 2 bytes after the short monitor block, so the default 0 gives 0x00,
         * 0x00.
         */
        public class EventContent_0100 {// 防禦區域事件
            public int RegionID = 0x0000; // 防禦區域碼

            public int ReadByte(byte[] data, int iIndex) {
                iIndex = mTceMonitor.ReadByteT2(data, iIndex);
                data[iIndex++] = (byte) (RegionID & 0x00FF);
                data[iIndex++] = (byte) ((RegionID >> 8) & 0x00FF);
                return iIndex;
            }
        }

        /**
         * Writes nothing past the short monitor block, so the event code in the prefix is all that
         * marks this event.
         */
        public class EventContent_8000 {// Idling事件
            public int ReadByte(byte[] data, int iIndex) {
                iIndex = mTceMonitor.ReadByteT2(data, iIndex);
                return iIndex;
            }
        }

        /**
         * Each content object is created once and reused, so settings made on one carry over from
         * event to event.
         */
        public EventContent_0001 ec0001 = new EventContent_0001();
        public EventContent_0002 ec0002 = new EventContent_0002();
        public EventContent_0004 ec0004 = new EventContent_0004();
        public EventContent_0008 ec0008 = new EventContent_0008();
        public EventContent_0010 ec0010 = new EventContent_0010();
        public EventContent_0020 ec0020 = new EventContent_0020();
        public EventContent_0040 ec0040 = new EventContent_0040();
        public EventContent_0080 ec0080 = new EventContent_0080();
        public EventContent_0100 ec0100 = new EventContent_0100();
        public EventContent_8000 ec8000 = new EventContent_8000();

        /**
         * Stores event as EventType, writes the 6-byte prefix, then dispatches on the code. A code
         * not listed in the switch, such as 0x0003, adds no content and returns the index just
         * after the prefix.
         */
        public int ReadByte(int event, byte[] data, int iIndex) {
            EventType = event;
            // Only the low 16 bits of event reach the wire, so 0x8000 goes out as 0x00, 0x80.
            data[iIndex++] = (byte) (EventType & 0x00FF);
            data[iIndex++] = (byte) ((EventType >> 8) & 0x00FF);
            data[iIndex++] = (byte) (RouteID & 0x00FF);
            data[iIndex++] = (byte) ((RouteID >> 8) & 0x00FF);
            data[iIndex++] = (byte) RouteDirect;
            // RouteBranch takes a single byte, unlike RouteID's two.
            data[iIndex++] = (byte) (RouteBranch & 0x00FF);

            // The cases match exact values, not bits, so 0x0003 does not run both the 0x0001 and
            // the 0x0002 writers.
            switch (EventType) {
                case 0x0001:
                    iIndex = ec0001.ReadByte(data, iIndex);
                    break;
                case 0x0002:
                    iIndex = ec0002.ReadByte(data, iIndex);
                    break;
                case 0x0004:
                    iIndex = ec0004.ReadByte(data, iIndex);
                    break;
                case 0x0008:
                    iIndex = ec0008.ReadByte(data, iIndex);
                    break;
                case 0x0010:
                    iIndex = ec0010.ReadByte(data, iIndex);
                    break;
                case 0x0020:
                    iIndex = ec0020.ReadByte(data, iIndex);
                    break;
                case 0x0040:
                    iIndex = ec0040.ReadByte(data, iIndex);
                    break;
                case 0x0080:
                    iIndex = ec0080.ReadByte(data, iIndex);
                    break;
                case 0x0100:
                    iIndex = ec0100.ReadByte(data, iIndex);
                    break;
                case 0x8000:
                    iIndex = ec8000.ReadByte(data, iIndex);
                    break;
            }

            // The returned index points after the prefix plus whichever content was written.
            return iIndex;
        }
    }

    /**
     * A two-byte body with no monitor block. Module defaults to 0x01 and Code to 0x02.
     */
    public class StructMsg_IDF0 {
        public byte Module = 0x01;
        public byte Code = 0x02;

        /**
         * data needs two free bytes from iIndex.
         */
        public int ReadByte(byte[] data, int iIndex) {
            data[iIndex + 0] = Module;
            data[iIndex + 1] = Code;
            // Two bytes are written and the index moves by 2, matching the declared length.
            return iIndex + 2;
        }
    }

    /**
     * A route-plus-trip body with no monitor block.
     */
    public class StructMsg_IDF2 {
        public byte ODRecord = 0x01;
        public byte Reserved = 0x00;
        public int RouteID = 0x0000; // 路線碼
        public byte RouteDirect = 0x01; // 路線方向
        public short RouteBranch = 0x30; // 支線
        /**
         * Writes the route ID as 2 bytes, RouteDirect, RouteBranch's low byte, ODRecord and
         * Reserved. It then writes the 18-byte StructOD record at iIndex + 6 and returns iIndex +
         * 24, the same count as Len0xF2's default.
         */
        public int ReadByte(byte[] data, int iIndex) {
            data[iIndex + 0] = (byte) (RouteID & 0x00FF);
            data[iIndex + 1] = (byte) ((RouteID >> 8) & 0x00FF);
            data[iIndex + 2] = RouteDirect;
            data[iIndex + 3] = (byte) (RouteBranch & 0x00FF);

            data[iIndex + 4] = ODRecord;
            data[iIndex + 5] = Reserved;
            // The OD record comes from the single shared mTceOD, so its current field values are
            // what get sent.
            return mTceOD.ReadByte(data, iIndex + 6);
        }
    }

    /**
     * A fixed 18-byte trip record written in field order. Its fields have package access, so code
     * outside this package cannot set them directly.
     */
    public class StructOD {
        /**
         * 0xE5 and 0xED exceed 127, so the (byte) casts store them as -27 and -19; the bytes
         * written are still 0xE5 and 0xED.
         */
        byte OrgStopID = (byte) 0xE5;
        byte DstStopID = (byte) 0xED;
        byte ODStartYear = 18;
        byte ODStartMonth = 11;
        byte ODStartDay = 14;
        byte ODStartHour = 14;
        byte ODStartMinute = 0;
        byte ODStartSecond = 0;

        byte ODEndYear = 18;
        byte ODEndMonth = 11;
        byte ODEndDay = 14;
        byte ODEndHour = 15;
        byte ODEndMinute = 0;
        byte ODEndSecond = 0;

        /**
         * The last four bytes are ODRemainingNum and ODRecordNum, then exactly one pair, ODTypeID1
         * followed by ODTypeNum1.
         */
        byte ODRemainingNum = 0;
        byte ODRecordNum = 1;
        byte ODTypeID1 = 1;
        byte ODTypeNum1 = 2;

        /**
         * Copies the 18 fields into data from iIndex to iIndex + 17 and returns iIndex + 18.
         */
        public int ReadByte(byte[] data, int iIndex) {
            data[iIndex + 0] = OrgStopID;
            data[iIndex + 1] = DstStopID;
            data[iIndex + 2] = ODStartYear;
            data[iIndex + 3] = ODStartMonth;
            data[iIndex + 4] = ODStartDay;
            data[iIndex + 5] = ODStartHour;
            data[iIndex + 6] = ODStartMinute;
            data[iIndex + 7] = ODStartSecond;

            data[iIndex + 8] = ODEndYear;
            data[iIndex + 9] = ODEndMonth;
            data[iIndex + 10] = ODEndDay;
            data[iIndex + 11] = ODEndHour;
            data[iIndex + 12] = ODEndMinute;
            data[iIndex + 13] = ODEndSecond;

            data[iIndex + 14] = ODRemainingNum;
            data[iIndex + 15] = ODRecordNum;
            data[iIndex + 16] = ODTypeID1;
            data[iIndex + 17] = ODTypeNum1;
            return iIndex + 18;
        }
    }

    /**
     * A six-byte time stamp: one byte each for year, month, day, hour, minute and second.
     */
    public class StructTime {
        /**
         * A boxed Short that the & in ReadByte auto-unboxes, so setting it to null would make
         * ReadByte throw NullPointerException.
         */
        Short utcYear = 17;
        byte utcMonth = 0x00;
        byte utcDay = 0x00;
        byte utcHour = 0x00;
        byte utcMinute = 0x00;
        byte utcSecond = 0x00;

        /**
         * The deprecated Date getters report fields in the JVM's default time zone, so the stored
         * values follow that zone.
         */
        public void SetTime(Date dt) {
            // Date.getYear() counts from 1900; the year is kept as years since 2000
            this.utcYear = (short) (dt.getYear() - 100);
            // Date.getMonth() is zero-based, so one is added: January is stored as 1 and December as 12.
            this.utcMonth = (byte) (dt.getMonth() + 1);
            // getDate returns the day of the month, from 1 to 31, not the day of the week.
            this.utcDay = (byte) dt.getDate();
            this.utcHour = (byte) dt.getHours();
            this.utcMinute = (byte) dt.getMinutes();
            this.utcSecond = (byte) dt.getSeconds();
        }

        /**
         * Writes the six fields at iIndex and returns iIndex + 6, the same order StructMsg_ID01
         * reads from bytes 44 to 49.
         */
        public int ReadByte(byte[] data, int iIndex) {
            // Only the low byte of utcYear is sent, so a getYear() of 125, stored by SetTime as
            // 25, goes out as 0x19.
            data[iIndex + 0] = (byte) (utcYear & 0xff);
            data[iIndex + 1] = utcMonth;
            data[iIndex + 2] = utcDay;
            data[iIndex + 3] = utcHour;
            data[iIndex + 4] = utcMinute;
            data[iIndex + 5] = utcSecond;
            return iIndex + 6;
        }
    }
}
