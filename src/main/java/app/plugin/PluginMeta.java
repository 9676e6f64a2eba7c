/*
 * Holds the fields of a plugin meta JSON document and its list of file name and checksum entries.
 * parseJson fills the fields from a JSON string: missing strings default to empty and missing
 * numbers to 0. getFileNames then extracts the non-empty names from the parsed list.
 */
package app.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PluginMeta {
    public String name = "";
    public String cfgName = "";
    public int minVersion;
    public int maxVersion;
    public int version;
    public String mainClass = "";
    public String otherInfo = "";
    public ArrayList<FileEntry> fileList = new ArrayList<>();

    /**
     * Returns null, not an empty list, when there are no entries. Entries with a null or empty
     * name are skipped, so a non-null result can still be empty.
     */
    public final List<String> getFileNames() {
        List<String> result = null;
        if (!(this.fileList == null || this.fileList.isEmpty())) {
            result = new ArrayList<>();
            for (FileEntry entry : this.fileList) {
                if (!(entry == null || TextUtils.isEmpty(entry.fileName))) {
                    result.add(entry.fileName);
                }
            }
        }
        return result;
    }

    public final boolean parseJson(String json) {
        boolean success;
        JSONObject jsonObject;
        try {
            // Invalid JSON throws here, and the method returns false with every field unchanged.
            jsonObject = new JSONObject(json);
            this.name = jsonObject.optString("name", "");
            this.cfgName = jsonObject.optString("cfgName", "");
            this.minVersion = jsonObject.optInt("minVersion");
            this.maxVersion = jsonObject.optInt("maxVersion");
            this.version = jsonObject.optInt("version");
            this.mainClass = jsonObject.optString("mainClass", "");
            this.otherInfo = jsonObject.optString("otherInfo", "");
            // Entries are appended to the existing list, so parsing twice into one object
            // duplicates them. Each checksum is read from the key fileMD5.
            JSONArray files = jsonObject.optJSONArray("fileList");
            if (files != null) {
                int count = files.length();
                for (int i = 0; i < count; i++) {
                    FileEntry entry = new FileEntry();
                    // getJSONObject throws when an element isn't an object, and the catch turns
                    // that into false. Fields already set and entries already added stay.
                    if (files.getJSONObject(i) != null) {
                        entry.fileName = files.getJSONObject(i).optString("fileName", "");
                        entry.fileMd5 = files.getJSONObject(i).optString("fileMD5", "");
                        this.fileList.add(entry);
                    }
                }
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public static final class FileEntry {
        public String fileName = "";
        public String fileMd5 = "";
    }
}
