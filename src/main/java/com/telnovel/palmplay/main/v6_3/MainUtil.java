/*
 * Sets a search box's text from the tag list cached in SearchTagItemCache for a tab and search
 * type. Each call advances the text to the next cached tag, or falls back to a default text when
 * no tags are cached.
 */
package com.telnovel.palmplay.main.v6_3;

import android.text.TextUtils;
import android.widget.TextView;

import com.telnovel.palmplay.cache.v6_4.SearchTagItemCache;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.telnovel.util.log.LogUtils;

import java.util.List;

public class MainUtil {

    /**
     * With tags [a, b, c], current text "c" becomes "a" because of the wraparound, and "x" or
     * empty text becomes "a". When no tags are cached, defText is shown.
     */
    public static void refreshTagText(TextView searchText, String tabType, int searchType, String defText) {

        if (searchText == null) return;

        List<TagItem> list = SearchTagItemCache.getInstance().getData(tabType, searchType, false);//获取searchType类型下搜索的tag列表信息
        int size = list == null ? 0 : list.size();
        if (size <= 0) {
            searchText.setText(defText);
        } else {
            String currentText = searchText.getText().toString();
            if (!TextUtils.isEmpty(currentText)) {
                boolean isFound = false;
                TagItem tagItem = null;
                for (int i = 0; i < size; i++) {
                    try {
                        // A failed get is logged and treated as an empty slot, so the scan goes on
                        // to the next index.
                        tagItem = list.get(i);
                    } catch (Exception e) {
                        LogUtils.e(e);
                        tagItem = null;
                    }
                    if (tagItem != null && !TextUtils.isEmpty(tagItem.name) && tagItem.name.equals(currentText)) {
                        isFound = true;
                        int nextIndex = i + 1;
                        if (nextIndex >= size) {
                            nextIndex = 0;
                        }
                        try {
                            // If this get fails, tagItem still holds the matched tag, so the text
                            // stays the same.
                            tagItem = list.get(nextIndex);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        searchText.setText(tagItem == null ? defText : tagItem.name);

                        break;
                    }
                }

                if (!isFound) {
                    TagItem firstItem = null;
                    try {
                        firstItem = list.get(0);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                    searchText.setText(firstItem == null ? defText : firstItem.name);
                }

            } else {
                TagItem first = null;
                try {
                    first = list.get(0);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                searchText.setText(first == null ? defText : first.name);
            }
        }
    }
}
