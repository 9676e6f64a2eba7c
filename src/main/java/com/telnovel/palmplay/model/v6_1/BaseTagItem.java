package com.telnovel.palmplay.model.v6_1;

/**
 * A tag that can be shown and picked in a tag list: its id, its name and whether it is selected.
 */
public abstract class BaseTagItem {

    public abstract String getIdValue();

    public abstract String getNameValue();

    public abstract boolean getSelectedValue();

    public abstract void setSelectedValue(boolean value);
}
