/*
 * Kinds of entries in the search tag list, each with a name and an int value. Callers compare
 * kinds by getTypeValue.
 */
package com.telnovel.palmplay.search.v6_4;

public enum SearchTagType {
    /**
     * Empty uses -1 and the others use 2 to 6; no value is 1.
     */
    Empty("Empty", -1),TopSearchTag("TopSearchTag", 2), App("App", 3), Tag("Tag", 4), Res("Res", 5),AdMob("AdMob", 6);

    private String typeName;
    private int typeValue;

    SearchTagType(String typeName, int typeValue){
        this.typeName = typeName;
        this.typeValue = typeValue;
    }

    public final String getTypeName(){
        return typeName;
    }
    public final int getTypeValue(){
        return typeValue;
    }
}
