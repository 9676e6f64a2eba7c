package com.telnovel.util.eventbus;

import java.util.HashMap;
import java.util.List;

/**
 * The message posted on EventBus and received in onEventMainThread: an action (one of IAction /
 * NetworkActions), a success flag and typed extras under string keys.
 */
public class EventMainThreadEntity {

	public boolean isSuccess;

	private String action;

	private final HashMap<String, Object> extras = new HashMap<String, Object>();

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void put(String key, Object value) {
		extras.put(key, value);
	}

	public void putList(String key, List<?> list) {
		extras.put(key, list);
	}

	public Object get(String key) {
		return extras.get(key);
	}

	public String getString(String key) {
		Object value = extras.get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key, int defaultValue) {
		Object value = extras.get(key);
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	public long getLong(String key, long defaultValue) {
		Object value = extras.get(key);
		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = extras.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public List getList(String key) {
		return (List) extras.get(key);
	}
}
