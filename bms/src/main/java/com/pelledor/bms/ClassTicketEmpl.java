/*
 * Employee record keyed by strUserID; dtUp and dtDown start null.
 */
package com.pelledor.bms;

import java.util.Date;

public class ClassTicketEmpl
{
	public String strUserID = "";
	public String strUserName = "";
	public String strID起站 = "";
	public String strID迄站 = "";
	public String dtUp;
	public Date dtDown;
	
}
