/*
 * Holds a column and an index, both starting at zero.
 */
package com.example.TpmsTest;

public class TIRE {
	public int column=0;
	public int index=0;
}
