package com.pelledor.bms;

/**
 * A single float speed value that starts at zero.
 */
public class ClassQuickSpeed {
	public float speed = 0;// g sensor velocity
}
