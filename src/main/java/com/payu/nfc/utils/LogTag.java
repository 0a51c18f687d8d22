/*
 * Holds a shared logger and one static multi-valued cache for use anywhere in the program.
 */
package com.payu.nfc.utils;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LogTag {

	public static final Logger logger = LoggerFactory.getLogger(LogTag.class);
	
	/**
	 * Each key keeps its values in a list, so duplicate values and insertion order are both kept.
	 */
	public static final MultiValuedMap multiValueCache = new ArrayListValuedHashMap();

}
