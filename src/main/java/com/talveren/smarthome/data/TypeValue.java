/*
 * A public-field pair of two ints, typeVale and resId, with no behavior.
 */
package com.talveren.smarthome.data;

public class TypeValue {
	public int typeVale;
	public int resId;
}
