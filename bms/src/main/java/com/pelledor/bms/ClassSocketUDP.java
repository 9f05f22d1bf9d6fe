/*
 * Wraps UDP exchanges with two servers: one set by ServerIP/ServerPort, the other by the MaxWin
 * pair. Each SetSocketPort method opens a DatagramSocket bound to a local port with a 1-second
 * timeout and stores it in a field. The TCE_ methods send on one of these sockets to the matching
 * server. Most of them then wait for one reply and return its length, or 0 on an I/O failure or
 * timeout. A socket must be opened before use and closed before its local port can be bound again.
 */
package com.pelledor.bms;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class ClassSocketUDP {
	/**
	 * ServerPort is both the destination port and the local port that SetSocketPort and the other
	 * non-MaxWin setters bind to; ServerPort_MaxWin plays the same two roles for the MaxWin
	 * sockets.
	 */
	public String ServerIP = "10.1.104.2"; // 要連結的 IP
	public int ServerPort = 50425; // 要連結的 Port
	public String ServerIP_MaxWin = "10.1.104.2"; // 要連結的 IP
	public int ServerPort_MaxWin = 50425; // 要連結的 Port
	
	
	 /**
	  * sock carries TCE_CommandInit, TCE_CommandReSend, TCE_Command and TCE_CommandRecv. sock1
	  * serves TCE_CommandClose, sock2 serves TCE_CommandCloseTest, and sock_MaxWin serves the
	  * _MaxWin methods.
	  */
	 public DatagramSocket sock=null;
	 public DatagramSocket sock_ReSend0x04=null;
	 public DatagramSocket sock_ReSend0x08=null;
	 
	 public DatagramSocket sock1=null;

	 public DatagramSocket sock2=null;
	 public DatagramSocket sock_MaxWin=null;
	 public DatagramSocket sock_MaxWin_ReSend0x04=null;
	 public DatagramSocket sock_MaxWin_ReSend0x08=null;
	 
	 public boolean isSocket = false;

	 public String FirstSendPlatform = "PTX";// PTX / MaxWin
	 public String NowSendPlatform = "PTX";
	 public String PreSendPlatform = "PTX";
	 
	 public GlobalVariable globalVariable;
	 
	 public ClassSocketUDP(GlobalVariable g) {
			globalVariable = g;
	}

	 public void SetSocketPort() {

	        try {
				// new DatagramSocket(port) binds that local port; if an open socket already holds
				// it, the exception is logged and sock keeps its previous value, which starts as
				// null.
				sock = new DatagramSocket(ServerPort);
				sock.setSoTimeout(1000);

			} catch (Exception e) {

				Log.d("sam", "sock err:" + e);
			}

	    }
	 
	 public void SetSocketPort_ReSend0x04() {

	        try {
				// This binds the same local port as sock, so it can succeed only while sock is
				// closed or was never created.
				sock_ReSend0x04 = new DatagramSocket(ServerPort);
				sock_ReSend0x04.setSoTimeout(1000);

			} catch (Exception e) {

				Log.d("sam", "sock_ReSend0x04 err:" + e);
			}

	    }
	 
	 public void SetSocketPort_ReSend0x08() {

	        // Exceptions are dropped without a log here, so a failed bind shows only as the field
	        // staying null or unchanged.
	        try {
				sock_ReSend0x08 = new DatagramSocket(ServerPort);
				sock_ReSend0x08.setSoTimeout(1000);

			} catch (SocketException e) {

			}

	    }
	 
	 
	 
	 public void SetSocketPort1() {
	        // 建立 Socket 物件
	        try {
				// This binds local port ServerPort_MaxWin; the two ReSend setters below bind the
				// same port, so this socket must be closed first.
				sock_MaxWin = new DatagramSocket(ServerPort_MaxWin);
				sock_MaxWin.setSoTimeout(1000);

			} catch (SocketException e) {

			}

	    }
	 
	 public void SetSocketPort1_ReSend0x04() {
	        // 建立 Socket 物件
	        try {
	        	sock_MaxWin_ReSend0x04 = new DatagramSocket(ServerPort_MaxWin);
	        	sock_MaxWin_ReSend0x04.setSoTimeout(1000);

			} catch (SocketException e) {

			}

	    }
	 
	 public void SetSocketPort1_ReSend0x08() {
	        // 建立 Socket 物件
	        try {
	        	sock_MaxWin_ReSend0x08 = new DatagramSocket(ServerPort_MaxWin);
	        	sock_MaxWin_ReSend0x08.setSoTimeout(1000);

			} catch (SocketException e) {

			}

	    }
	 

	 
	 public void SetCloseSocketPort() {
	        // 建立 Socket 物件
	        try {

				sock1 = new DatagramSocket(ServerPort);
				sock1.setSoTimeout(1000);

			} catch (SocketException e) {

			}

	    }
	 
	 public void SetCloseSocketPortTest() {
	        // 建立 Socket 物件
	        try {
	        	 // The test socket uses 50424 as its local port, and TCE_CommandCloseTest sends to
	        	 // the same port number.
	        	 sock2 = new DatagramSocket(50424);
	        	 sock2.setSoTimeout(1000);

			} catch (SocketException e) {

			}

	    }


	    public void CloseSocket() {
	        try {
	            if (sock != null) {
	                sock.close();
	            }
	        } catch (Exception ce) {
	            ;
	        }
	    }

	    /**
	     * Closing does not clear the field, so a later send on the closed socket throws a
	     * SocketException, which the TCE_ methods catch and turn into 0.
	     */
	    public void CloseSocket1() {

	        if (sock1 != null) {
	            sock1.close();
	        }
	    }
	    
	    public void CloseSocket2() {

	        if (sock2 != null) {
	            sock2.close();
	        }
	    }


	    public void CloseSocket_MaxWin() {
	        try {
	            if (sock_MaxWin != null) {
	                sock_MaxWin.close();
	            }
	        } catch (Exception ce) {
	            ;
	        }
	    }
	    
	    public int TCE_CommandCloseTest(byte[] data, int Len, byte[] RecvData1, int Timeout) {
	        int iRet = 0;
	        DatagramPacket packet;
	        DatagramPacket dPacket;
	        try {

				InetAddress serverAddress = InetAddress.getByName(ServerIP);
				packet = new DatagramPacket(data, Len, serverAddress, 50424);
				Log.d("sam", "Send data:" + data);
				sock2.send(packet);// 沒有逾時問題

				// RecvData1 must hold at least 1000 bytes; a shorter array makes this constructor
				// throw IllegalArgumentException, which the IOException handler does not catch.
				dPacket = new DatagramPacket(RecvData1, 1000);

				// The timeout stays set on the socket for later calls; a missing reply raises
				// SocketTimeoutException, an IOException, so the method returns 0.
				sock2.setSoTimeout(Timeout);
				sock2.receive(dPacket); // 等待回應
				iRet = dPacket.getLength();
			} catch (IOException e) {
				Log.d("sam", "exception:" + e);
				e.printStackTrace();
			}

	        return iRet;
	    }

	    public int TCE_CommandClose(byte[] data, int Len, byte[] RecvData1, int Timeout) {
	        int iRet = 0;
	        DatagramPacket packet;
	        DatagramPacket dPacket;

	        try {
				InetAddress serverAddress = InetAddress.getByName(ServerIP);
				packet = new DatagramPacket(data, Len, serverAddress, ServerPort);
				Log.d("sam", "Send data:" + data);
				sock1.send(packet);// 沒有逾時問題

				dPacket = new DatagramPacket(RecvData1, 1000);

				sock1.setSoTimeout(Timeout);
				sock1.receive(dPacket); // 等待回應
				// getLength gives the bytes actually received, so a 12-byte reply returns 12 even
				// though up to 1000 fit.
				iRet = dPacket.getLength();
			} catch (IOException e) {
				Log.d("sam", "exception:" + e);
				e.printStackTrace();
			}

	        return iRet;
	    }
	    
	    /**
	     * TCE_CommandReSend and TCE_CommandInit do the same exchange on sock; they differ only in
	     * which one the caller invokes.
	     */
	    public int TCE_CommandReSend(byte[] data, int Len, byte[] RecvData1, int Timeout) {
	        int iRet = 0;
	        DatagramPacket packet;
	        DatagramPacket dPacket;

	        try {
				InetAddress serverAddress = InetAddress.getByName(ServerIP);
				packet = new DatagramPacket(data, Len, serverAddress, ServerPort);
				Log.d("sam", "Send data:" + data);
				sock.send(packet);// 沒有逾時問題

				dPacket = new DatagramPacket(RecvData1, 1000);

				sock.setSoTimeout(Timeout);
				sock.receive(dPacket); // 等待回應
				iRet = dPacket.getLength();
			} catch (IOException e) {
				Log.d("sam", "exception:" + e);
				e.printStackTrace();
			}

	        return iRet;
	    }

	    public int TCE_CommandInit(byte[] data, int Len, byte[] RecvData1, int Timeout) {
	        int iRet = 0;
	        DatagramPacket packet;
	        DatagramPacket dPacket;

	        try {
				InetAddress serverAddress = InetAddress.getByName(ServerIP);
				packet = new DatagramPacket(data, Len, serverAddress, ServerPort);
				Log.d("sam", "Send data:" + data);
				sock.send(packet);// 沒有逾時問題

				dPacket = new DatagramPacket(RecvData1, 1000);

				sock.setSoTimeout(Timeout);
				sock.receive(dPacket); // 等待回應
				iRet = dPacket.getLength();
			} catch (IOException e) {
				Log.d("sam", "exception:" + e);
				e.printStackTrace();
			}

	        return iRet;
	    }
	    
	    public int TCE_CommandReSend_MaxWin(byte[] data, int Len, byte[] RecvData1, int Timeout) {
	        int iRet = 0;
	        DatagramPacket packet;
	        DatagramPacket dPacket;

	        try {
				InetAddress serverAddress = InetAddress.getByName(ServerIP_MaxWin);
				packet = new DatagramPacket(data, Len, serverAddress, ServerPort_MaxWin);
				Log.d("sam", "Send data:" + data);
				sock_MaxWin.send(packet);// 沒有逾時問題

				dPacket = new DatagramPacket(RecvData1, 1000);

				sock_MaxWin.setSoTimeout(Timeout);
				sock_MaxWin.receive(dPacket); // 等待回應
				iRet = dPacket.getLength();
			} catch (IOException e) {
				Log.d("sam", "exception:" + e);
				e.printStackTrace();
			}

	        return iRet;
	    }

	    public int TCE_CommandInit_MaxWin(byte[] data, int Len, byte[] RecvData1, int Timeout) {
	        int iRet = 0;
	        DatagramPacket packet;
	        DatagramPacket dPacket;

	        try {
				InetAddress serverAddress = InetAddress.getByName(ServerIP_MaxWin);
				packet = new DatagramPacket(data, Len, serverAddress, ServerPort_MaxWin);
				Log.d("sam", "Send data:" + data);
				sock_MaxWin.send(packet);// 沒有逾時問題

				dPacket = new DatagramPacket(RecvData1, 1000);

				sock_MaxWin.setSoTimeout(Timeout);
				sock_MaxWin.receive(dPacket); // 等待回應
				iRet = dPacket.getLength();
			} catch (IOException e) {
				Log.d("sam", "exception:" + e);
				e.printStackTrace();
			}

	        return iRet;
	    }
	    

	    /**
	     * Sends without waiting for a reply; iRet is never changed, so the result is 0 whether or
	     * not the send succeeded.
	     */
	    public int TCE_Command(byte[] data, int Len, int Timeout) {
	        int iRet = 0;
	        DatagramPacket packet;

	        try {

				InetAddress serverAddress = InetAddress.getByName(ServerIP);
				packet = new DatagramPacket(data, Len, serverAddress, ServerPort);
				Log.d("sam", "Send data:" + data);
				sock.send(packet);// 沒有逾時問題
			} catch (IOException e) {

				e.printStackTrace();
			}

	        return iRet;
	    }
	    
	    public int TCE_Command_MaxWin(byte[] data, int Len, int Timeout) {
	        int iRet = 0;
	        DatagramPacket packet;

	        try {

				InetAddress serverAddress = InetAddress.getByName(ServerIP_MaxWin);
				packet = new DatagramPacket(data, Len, serverAddress, ServerPort_MaxWin);
				Log.d("sam", "Send data:" + data);
				sock_MaxWin.send(packet);// 沒有逾時問題
			} catch (IOException e) {

				e.printStackTrace();
			}

	        return iRet;
	    }
	    
	   

	    public int TCE_CommandRecv(byte[] RecvData, int Timeout) {
	        int iRet = 0;
	        DatagramPacket dPacket;
	        try {

				dPacket = new DatagramPacket(RecvData, 1000);
				// A timeout of 0 makes receive block until a datagram arrives, whatever Timeout
				// holds, so the calling thread can wait without limit.
				sock.setSoTimeout(0);
				sock.receive(dPacket); // 等待回應
				iRet = dPacket.getLength();
			} catch (IOException e) {

				e.printStackTrace();
			}
	        return iRet;
	    }
	    
	    public int TCE_CommandRecv_MaxWin(byte[] RecvData, int Timeout) {
	        int iRet = 0;
	        DatagramPacket dPacket;
	        try {

				dPacket = new DatagramPacket(RecvData, 1000);
				// Same unlimited blocking receive as TCE_CommandRecv, on sock_MaxWin; a closed or
				// null socket ends the wait by exception instead.
				sock_MaxWin.setSoTimeout(0);
				sock_MaxWin.receive(dPacket); // 等待回應
				iRet = dPacket.getLength();
			} catch (IOException e) {

				e.printStackTrace();
			}
	        return iRet;
	    }


}
