/*
 * Converts between objects and JSON with one shared Gson instance; parseMessage and fromJson do
 * the same single-object conversion.
 */
package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON in and out, by field name.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String format(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T parseMessage(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * The text must be a JSON array; each element becomes one object of cls in order, so an empty
     * array gives an empty list.
     */
    public static <T> List<T> parseList(String json, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(GSON.fromJson(element, cls));
        }
        return list;
    }
}
