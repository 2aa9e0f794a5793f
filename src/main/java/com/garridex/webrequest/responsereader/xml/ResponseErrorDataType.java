/*
 * Maps the numeric TypeID of an error's data payload to a named kind through a static lookup
 * table.
 */
package com.garridex.webrequest.responsereader.xml;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ResponseErrorDataType 
{

	UpdatedCurrency(0), UpdatedPrice(1);
	
	/**
	 * Filled once in the static block from every constant's code, so get is a map lookup that
	 * returns null for codes such as 5.
	 */
	private static final Map<Integer, ResponseErrorDataType> lookup = new HashMap<Integer, ResponseErrorDataType>();

	static {
	    for (ResponseErrorDataType s : EnumSet.allOf(ResponseErrorDataType.class))
	         lookup.put(s.getCode(), s);
	}
	
	private int code;
	
	private ResponseErrorDataType(int code) {
        this.code = code;
	}
	
	public int getCode() { return code; }

	public static ResponseErrorDataType get(int code) { 
         return lookup.get(code); 
    }
	
}
