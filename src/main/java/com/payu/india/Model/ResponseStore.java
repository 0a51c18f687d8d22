package com.payu.india.Model;

import java.util.HashMap;

/**
 * Holds one key and value pair plus a map of further values looked up by key.
 */
public class ResponseStore {
    public String key;
    public String value;

    public HashMap values = new HashMap();

    /**
     * Gets key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets value.
     *
     * @param key the key
     * @return the value
     */
    public String getValueFor(String key) {
        // Returns null for an absent key; a non-String value under the key fails the cast.
        return (String) values.get(key);
    }

    /**
     * Sets key.
     *
     * @param toSet the to set
     */
    public void setKey(String toSet) {
        key = toSet;
    }

    /**
     * Sets value.
     *
     * @param toSet the to set
     */
    public void setValue(String toSet) {
        value = toSet;
    }

    /**
     * Adds the entries to the existing map, replacing values for keys already present.
     */
    public void putValues(HashMap map) {
        values.putAll(map);
    }
}
