package org.mitre.pam.daemon.rules;

import jess.ReteException;
import jess.Value;

/**
 * helpers for converting Jess values.
 */

public class Util {
    //MUST work for non-lists.
    public static String valueToString(Value value)
	throws ReteException
    {
	// 512 is the Jess list type
	if (value.type() == 512) {
	    // Lists are rendered through the list's toString; every other type goes through
	    // stringValue.
	    return value.listValue().toString();
	} else {
	    return value.stringValue();
	}
    }

   
}
