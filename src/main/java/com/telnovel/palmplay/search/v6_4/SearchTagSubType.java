/*
 * Pairs a name with an int value for two tag-list modes, Normal (1) and SupportExpand (2).
 */
package com.telnovel.palmplay.search.v6_4;

public enum SearchTagSubType {
    Normal("Normal", 1),SupportExpand("SupportExtended", 2);

    private String typeName;
    private int typeValue;

    SearchTagSubType(String typeName, int typeValue){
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
