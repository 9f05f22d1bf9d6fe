/*
 * Records the current screen as an int code, set to iInitActivity on construction. The eighteen
 * constants run from 0 to 17 without gaps, so any code outside that range matches none of them.
 */
package com.pelledor.bms;

public class ClassActivitySelect {

	public int iCurActivity = 0 ;
	
	public ClassActivitySelect(){
		// Starts at iInitActivity (0); the static constant is usable here even though it is
		// declared further down.
		iCurActivity = iInitActivity ;
	}
	
	public static final int iInitActivity = 0 ;
	public static final int iTaskMain = 1 ;
	public static final int iTaskSelPath = 2 ;
	public static final int iTaskOpen = 3 ;
	public static final int iAddFuel = 4 ;
	public static final int iTaskModifyRuns = 5 ;
	public static final int iTaskClose = 6 ;
	public static final int iTaskCloseUnusual = 7 ;
	public static final int iTpms = 8 ;	
	public static final int iTpmsSetting = 9 ;
	public static final int iConfig1 = 10 ;
	public static final int iAlcoholUnlock = 11 ;
	public static final int iSecurityCheckOne = 12 ;
	public static final int iSecurityCheckTwo = 13 ;
	public static final int iSecurityCheckThree = 14 ;
	public static final int iSecurityCheckUnlock = 15 ;
	public static final int iMain = 16 ;
	public static final int iDVR = 17 ;
}
