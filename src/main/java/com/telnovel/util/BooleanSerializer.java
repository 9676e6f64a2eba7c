/*
 * Gson adapter that writes a Boolean as the single-letter string T or F and reads it back.
 */
package com.telnovel.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

// Maps booleans to and from the JSON strings "T" and "F"
public class BooleanSerializer implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {
	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		// Only the exact string T gives true; F, lowercase t or true all give false.
		if ("T".equals(json.getAsString())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public JsonElement serialize(Boolean src, Type typeOfSrc,
			JsonSerializationContext context) {
		String str = null;
		if (src) {
			str = "T";
		} else {
			str = "F";
		}
		return new JsonPrimitive(str);
	}
}
