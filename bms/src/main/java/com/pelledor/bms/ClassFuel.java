package com.pelledor.bms;

/**
 * Fuel record fields, all text and visible only within the package.
 */
public class ClassFuel {
	String str單價 = ""; // 商家-單價
	String str總價 = ""; // 商家-公升*價錢
	String str公升 = ""; // 商家-公升
	String str站點 = ""; // 商家-加油站
	String str車號 = ""; // 車號
	String str日期 = ""; // 日期
	String str種類 = ""; // 92,95,98
}
