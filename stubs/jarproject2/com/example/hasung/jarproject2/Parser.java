/*
 * Stand-in for Parser of the outside jar com.example.hasung.jarproject2, which no registry serves:
 * reads the company server's answer {"ok": .., "msg": .., "code": .., "data": {..}} with org.json.
 * data values come back as plain Java values: objects as HashMap, arrays as ArrayList.
 */
package com.example.hasung.jarproject2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Parser {
    private JSONObject json;

    public Parser(String body) {
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    public boolean getOk() {
        return json.optBoolean("ok", false);
    }

    public String getMsg() {
        return json.optString("msg", "");
    }

    public int getCode() {
        return json.optInt("code", -1);
    }

    /** The value under key in data, or null when data or the key is missing. */
    public Object getDataValue(String key) {
        JSONObject data = json.optJSONObject("data");
        return data == null ? null : toJava(data.opt(key));
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
