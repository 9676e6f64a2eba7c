/*
 * Keeps a two-level category list, groups with their tags, and flattens it into a position list
 * for an adapter. initCache parses "categoryList", rebuilds positions and writes the JSON back to
 * the cache file. Each position lookup reads an ItemPosition and then the group or tag it points
 * to.
 */
package com.telnovel.palmplay.cache;

import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonCategoryCache extends CategoryCache {
    private List<AppSubCategoryInfo> subCategories = new ArrayList<>();
    private List<ItemPosition> positions = new ArrayList<>();


    public CommonCategoryCache(int type) {
        super(type);
    }

    /**
     * Linear search by categoryID; a null cateId or no match gives null.
     */
    public List<TagItem> getChildeInfoList(String cateId) {
        int size = subCategories.size();
        if (cateId != null) {
            for (int i = 0; i < size; i++) {
                AppSubCategoryInfo info = subCategories.get(i);
                if (info.categoryID.equals(cateId)) {
                    return info.tagList;
                }
            }
        } else {
            return null;
        }

        return null;
    }

    @Override
    public void initCache(JsonObject json) {
        if (json != null) {
            Gson gson = new Gson();
            List<AppSubCategoryInfo> apps = gson.fromJson(json.get("categoryList"), new TypeToken<List<AppSubCategoryInfo>>() {
            }.getType());
            // An empty or missing list keeps the previous groups, but positions are still rebuilt
            // and the JSON still saved.
            if (apps != null && apps.size() > 0) {
                subCategories.clear();
                subCategories.addAll(apps);
            }
            positions.clear();
            // For group A with two tags and group B with one, positions become [A, A.0, A.1, B,
            // B.0]; position 2 is A's second tag and getListSize is 5.
            for (int i = 0; i < subCategories.size(); i++) {
                ItemPosition item = new ItemPosition();
                item.type = ItemType.groupType;
                item.groupIndex = i;
                positions.add(item);
                // Each group must have a non-null tagList, or size() throws here.
                int childSize = subCategories.get(i).tagList.size();
                for (int j = 0; j < childSize; j++) {
                    ItemPosition childItem = new ItemPosition();
                    childItem.type = ItemType.childType;
                    childItem.tagIndex = j;
                    childItem.groupIndex = i;
                    positions.add(childItem);
                }
            }
            // Also runs when loadFromCache supplied the JSON, writing the same content back to the
            // file.
            saveToCache(json.toString());
        }
    }

    @Override
    public String getUri() {
        return null;
    }

    public AppSubCategoryInfo getGroupInfo(int position) {
        // Only positions at or past the end are checked; a position of the wrong kind also gives
        // null.
        if (position >= positions.size()) {
            return null;
        }
        ItemPosition item = positions.get(position);
        if (item.type != ItemType.groupType) {
            return null;
        }
        int groupIndex = item.groupIndex;

        return subCategories.get(groupIndex);
    }

    public TagItem getChildeInfo(int position) {
        if (position >= positions.size()) {
            return null;
        }
        ItemPosition item = positions.get(position);
        if (item.type != ItemType.childType) {
            return null;
        }
        int groupIndex = item.groupIndex;
        int childIndex = item.tagIndex;
        return subCategories.get(groupIndex).tagList.get(childIndex);
    }

    public int getListSize() {
        return positions.size();
    }

    public boolean checkItemGroupType(int position) {
        if (position >= positions.size()) {
            // Positions past the end count as groups.
            return true;
        }

        ItemPosition item = positions.get(position);
        return item.type == ItemType.groupType;
    }

    public String getItemName(int position) {
        if (position >= positions.size()) {
            return null;
        }
        String itemName;

        ItemPosition item = positions.get(position);
        if (item.type == ItemType.groupType) {
            itemName = subCategories.get(item.groupIndex).name;
        } else {
            itemName = subCategories.get(item.groupIndex).tagList.get(item.tagIndex).name;
        }

        return itemName;
    }

    public List<AppSubCategoryInfo> getSubTagList() {
        return subCategories;
    }

    public int getSubTagCount() {
        return subCategories.size();
    }

    public String getTagID(int position) {
        // A group yields its categoryID and a tag yields its tagID; the name lookup below follows
        // the same pattern.
        return position >= positions.size() ? null
                : positions.get(position).type == ItemType.groupType ? subCategories.get(positions.get(position).groupIndex).categoryID
                : subCategories.get(positions.get(position).groupIndex).tagList.get(positions.get(position).tagIndex).tagID;
    }

    public String getTagName(int position) {
        return position >= positions.size() ? null
                : positions.get(position).type == ItemType.groupType ? subCategories.get(positions.get(position).groupIndex).name
                : subCategories.get(positions.get(position).groupIndex).tagList.get(positions.get(position).tagIndex).name;
    }

    final class ItemType {

        static final int groupType = 0;

        static final int childType = 1;

    }

    /**
     * One flattened row: groupIndex always set, tagIndex meaningful only for child rows.
     */
    final class ItemPosition {
        int type;
        int groupIndex;
        int tagIndex;

    }
}
