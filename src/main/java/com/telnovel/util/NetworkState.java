/*
 * Kinds of network connection, each with a fixed display name. extra and operator are mutable
 * fields on the shared enum constant, so a value set through one reference is seen by every user
 * of that constant.
 */
package com.telnovel.util;

public enum NetworkState {
	WIFI("WIFI"), GNET("GNET"), NET_2G("2G"), NET_3G("3G"), NET_4G("4G"), UNAVAILABLE(
			"NoNet");
	private String extra;
	private String operator;
	private String name;

	private NetworkState(String name) {
		this.name = name;
	}

	public final String getExtra() {
		return extra;
	}

	public final String getName() {
		return name;
	}

	public final String getOperator() {
		return operator;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final void setOperator(String operator) {
		this.operator = operator;
	}

}
