/*
 * Keeps one value per Face in a Hashtable. Typed setters box booleans, doubles and ints, and typed
 * getters unbox them, returning false or 0 for keys that were never set.
 */
package com.welneria.planarization;

import java.util.Hashtable;

class DataMap implements DataAccessor {
    private Hashtable values;

    public DataMap() {
        values =new Hashtable();
    }

    /**
     * Hashtable throws NullPointerException on a null node or value, and a second put for the same
     * node replaces the first.
     */
    public void put(Face node, Object value) {
        values.put(node, value);
    }

    public Object get(Object key) {
        return values.get(key);
    }

    public void setBoolean(Face node, boolean value) {
        values.put(node, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public boolean getBoolean(Object key) {
        Object value = values.get(key);
        if (value == null) {
            return false;
        } else {
            // Throws ClassCastException when the key was stored through another setter, such as
            // setInt followed by getBoolean.
            return ((Boolean) value).booleanValue();
        }
    }

    public void setDouble(Face node, double value) {
        values.put(node, new Double(value));
    }

    public double getDouble(Object key) {
        Object value = values.get(key);
        if (value == null) {
            return 0;
        } else {
            return ((Double) value).doubleValue();
        }
    }

    public void setInt(Face node, int value) {
        values.put(node, new Integer(value));
    }

    public int getInt(Object key) {
        Object value = values.get(key);
        if (value == null) {
            return 0;
        } else {
            return ((Integer) value).intValue();
        }
    }

    public void clear() {
        values.clear();
    }
}
