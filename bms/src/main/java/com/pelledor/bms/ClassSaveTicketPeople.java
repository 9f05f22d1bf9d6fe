/*
 * Holds VPK, serial, Station and DownPeople strings, all empty by default.
 */
package com.pelledor.bms;

public class ClassSaveTicketPeople {
		public String TicketPeopleVPK = "";
		public String TicketPeopleSN = "";
		public String Station = "";
		public String DownPeople = "";
}
