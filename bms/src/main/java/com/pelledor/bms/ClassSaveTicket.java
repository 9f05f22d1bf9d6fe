/*
 * Holds a ticket VPK, serial number and StartStop string, all empty by default.
 */
package com.pelledor.bms;

public class ClassSaveTicket {
	public String TicketVPK = "";
	public String TicketSN = "";
	public String StartStop = "";
}
