/*
 * Pre-allocates fixed pools of 50 ClassVoucherOrder, 200 ClassBusStopList and 200 ClassETCList
 * objects, all built with the same GlobalVariable. The header strings start empty and both indexes
 * start at 0, so each slot is usable without a null check.
 */
package com.pelledor.bms;

public class ClassVoucher
{
	public ClassVoucherOrder cvo[] = new ClassVoucherOrder[50];
	public ClassBusStopList cbs[] = new ClassBusStopList[200];
	public ClassETCList cetc[] = new ClassETCList[200];
	private GlobalVariable globalVariable;
	public String str憑單日期;
	public String str駛車憑單;
	public String str趟次;
	public String str報到;
	public int iIndex;
	public int iMaxIndex;
	
	public ClassVoucher(GlobalVariable global)
	{
		globalVariable = global;
		for(int i = 0; i<50; i++)
		{
			cvo[i] = new ClassVoucherOrder(global);
		}
		for(int i = 0; i<200; i++)
		{
			cbs[i] = new ClassBusStopList(global);
		}
		for(int i = 0; i<200; i++)
		{
			cetc[i] = new ClassETCList(global);
		}
		str駛車憑單 = "";	
		str憑單日期 = "";
		str趟次 = "";
		str報到 = "";
		iIndex = 0;
		iMaxIndex = 0;
	}

}
