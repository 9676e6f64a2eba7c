package com.telnovel.palmplay.customview;

/**
 * Told which entry of a CommonPopupWindow was chosen: the item data given to the popup and the
 * label text of the entry.
 */
public interface PopMenuItemSelectedListener {
    void onItemClicked(Object itemData, String itemName);
}
