/*
 * Static Gson helpers that parse JSON strings or files into objects or lists. Most of them return
 * null instead of throwing when the input is empty or malformed.
 */
package com.telnovel.palmplay.network.util;

import android.text.TextUtils;

import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    /**
     * Parses each array element separately into classOfT. An empty string, a root that is not an
     * array, or any element that fails to convert makes the whole result null. Example: "[{},{}]"
     * gives a list of two objects.
     */
    public static <T> List<T> parseJsonArray(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json))
            return null;
        List<T> list = null;
        Gson gson = new Gson();

        try {
            list = new ArrayList<T>();
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (final JsonElement elem : array) {
                list.add(gson.fromJson(elem, classOfT));
            }
        } catch (Exception e) {
            LogUtils.e("JsonUtil",e.toString());
            list = null;
        }

        return list;
    }

    /**
     * Has no try block, so on malformed JSON, Gson's exception reaches the caller. typeOfT is
     * expected to describe a list, since the result is cast to ArrayList.
     */
    public static <T> List<T> parseJsonArray(String json,
                                             Type typeOfT) {
        if (TextUtils.isEmpty(json))
            return null;
        Gson gson = new Gson();
        List<T> list = (ArrayList<T>) gson.fromJson(json, typeOfT);
        return list;
    }

    /**
     * Returns null for an empty string or for a syntax error, which is only printed.
     */
    public static <T> T parseJsonObject(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json))
            return null;
        T data = null;
        Gson gson = new Gson();
        try {
            data = gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns null when the file is missing or holds malformed JSON. The reader is closed in
     * finally, and any failure to close it is ignored.
     */
    public static <T> T parseJsonObject(File file,Class<T> classOfT){
        Gson gson = new Gson();
        T data = null;
        Reader reader =null;
        try {
            reader = new FileReader(file);
            data = gson.fromJson(reader, classOfT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }finally {
            if (reader!=null){
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }
        return data;
    }
}
