package com.ixleria.xml;

import java.util.Enumeration;

/**
 * Wraps one (or zero) objects so that they can be returned as an Enumeration This is helpful for handling return values of methods that return an
 * Enumeration, for those cases when there is only one value, or return null/empty if no value
 */
class EnumWrapper implements Enumeration {
    /**
     * Sharing one instance is harmless: with a null object, hasMoreElements is always false, and
     * nextElement only sets done and returns null.
     */
    public static EnumWrapper emptyEnumeration = new EnumWrapper(null);

    boolean done;
    Object object;

    /**
     * Construct an EnumWrapper to wrap 'object'. If object is null the enumeration will be empty
     * @param object Object to be wrapped.
     */
    public EnumWrapper(Object object) {
        this.object = object;
        this.done = false;
    }

    public boolean hasMoreElements() {
        if (done) return false;
        if (object == null) return false;
        else return true;
    }

    /**
     * Hands out the wrapped object once. Later calls return null rather than throwing
     * NoSuchElementException.
     */
    public Object nextElement() {
        if (done) return null;
        else {
            done = true;
            return object;
        }
    }
}
