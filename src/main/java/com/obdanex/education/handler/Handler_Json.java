package com.obdanex.education.handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns JSON text into plain collections: an object becomes a HashMap<String, Object>, an array
 * an ArrayList, nested all the way down; numbers stay Integer, Long or Double, so their text is
 * the one sent, and null stays null. Text that is not a JSON object or array gives null.
 */
public class Handler_Json {

    public static Object JsonToCollection(String json) {
        if (json == null) {
            return null;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return toCollection(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object toCollection(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toCollection(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toCollection(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
