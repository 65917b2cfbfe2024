package com.xh.xhcore.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/** JSON through Gson; parsing an empty string gives null. */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }

    /** type is the list's type, e.g. from a Gson TypeToken. */
    public static <T> List<T> parseToList(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, type);
    }
}
