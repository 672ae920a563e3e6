/*
 * Stand-in for a Realtime Database node read once (com.google.firebase.database.DataSnapshot): the
 * node's key and its JSON value; an object's members are its children, in key order.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String _key;
    private final Object _value;

    /**
     * value is as org.json parses it; JSON null (or null) is a node that does not exist.
     */
    DataSnapshot(String key, Object value) {
        _key = key;
        _value = value == JSONObject.NULL ? null : value;
    }

    public boolean exists() {
        return _value != null;
    }

    public String getKey() {
        return _key;
    }

    public Iterable<DataSnapshot> getChildren() {
        return getChildMap().values();
    }

    /**
     * The child node of that name; one that does not exist when absent.
     */
    public DataSnapshot child(String path) {
        DataSnapshot child = getChildMap().get(path);
        return child != null ? child : new DataSnapshot(path, null);
    }

    /**
     * The value as Java: String, Long or Double, Boolean, Map of children, or null.
     */
    public Object getValue() {
        if (_value instanceof Integer) {
            return ((Integer) _value).longValue();
        }
        if (_value instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            for (DataSnapshot child : getChildren()) {
                map.put(child.getKey(), child.getValue());
            }
            return map;
        }
        return _value;
    }

    private Map<String, DataSnapshot> getChildMap() {
        Map<String, DataSnapshot> children = new TreeMap<>();
        if (_value instanceof JSONObject) {
            JSONObject object = (JSONObject) _value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                children.put(key, new DataSnapshot(key, object.opt(key)));
            }
        }
        return children;
    }
}
