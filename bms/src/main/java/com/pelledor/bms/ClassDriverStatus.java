/*
 * Holds one driver alcohol reading, which starts at 99.
 */
package com.pelledor.bms;

public class ClassDriverStatus {
	public float fAlcohol = 99;

	private GlobalVariable globalVariable;

	public ClassDriverStatus(GlobalVariable global) {
		globalVariable = global; // 建立並傳遞共用變數
	}

}
