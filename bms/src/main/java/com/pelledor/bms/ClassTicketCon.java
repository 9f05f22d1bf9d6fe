/*
 * Holds one ticket serial, Ticket_SN, the key that SeekTicketCon matches on.
 */
package com.pelledor.bms;

public class ClassTicketCon
{
	public String Ticket_SN = "";	
	
}
