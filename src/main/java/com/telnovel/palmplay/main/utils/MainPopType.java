/*
 * Kinds of main-screen pop. typeName keys MainPopUtil's maps, and typeValue sets queue priority,
 * higher first, so OldVersionUninstallTips (103) runs before NotForceUpdate (98).
 */
package com.telnovel.palmplay.main.utils;

public enum MainPopType {
	OldVersionUninstallTips("OldVersionUninstallTips",103), NetworkLostShareGuide("NetworkLostShareGuide", 102), ForceUpdate("ForceUpdate", 100), RecommendInstall("RecommendInstall", 99), NotForceUpdate("NotForceUpdate", 98);

	private String typeName;
	private int typeValue;

	private MainPopType(String typeName, int typeValue) {
		this.typeName = typeName;
		this.typeValue = typeValue;
	}

	public final String getTypeName() {
		return typeName;
	}

	public final int getTypeValue() {
		return typeValue;
	}
}
