/*
 * Queries the external MediaStore image table, newest-modified first, and builds an ImageItem for
 * each row whose path names an existing regular file. Each item goes into a flat list and is also
 * filed by matchImagePathList into an ImagePathList for its parent directory. That method appends
 * to the matching group or starts a new one. Every loadImages call clears both lists before
 * scanning, so the getters, which hand out the live lists, reflect only the last scan.
 */
package com.telnovel.palmplay.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telnovel.util.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageLoader {
    private List<ImageItem> imageItems = new ArrayList<>();
    private List<ImagePathList> imagePathLists = new ArrayList<>();
    private boolean grouping;

    public ImageLoader(boolean grouping) {
        this.grouping = grouping;
    }

    public List<ImageItem> getImageListItems() {
        return imageItems;
    }

    public List<ImagePathList> getImagePathList() {
        return imagePathLists;
    }

    /**
     * Any exception while querying or reading rows is logged and ends the scan, keeping the items
     * collected so far; the cursor is closed in every case.
     */
    public void loadImages(ContentResolver contentResolver) {
        Cursor cursor = null;
        imageItems.clear();
        imagePathLists.clear();
        try {
            String[] projection = { MediaStore.Images.Media._ID, MediaStore.MediaColumns.DATA
                    , MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE
            };

            // Rows are appended in the order read, so the flat list and each group stay newest
            // first, and groups appear in the order of their newest image.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {

                    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    // Rows with no path are skipped before any object is built, so they appear in
                    // neither list.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    File file = new File(path);
                    // A path that no longer exists, or that names a directory, is dropped the same
                    // way.
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }
                    long imageSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    ImageItem li = new ImageItem(imageId, path, orientation, imageSize);

                    // The group holds the same object reference, so the name set on the next line
                    // is also visible through the group.
                    matchImagePathList(path, li);
                    li.setName(name);
                    if (path != null) {
                        File file1 = new File(path);
                        if(file1.exists()) {
                            imageItems.add(li);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void matchImagePathList(String path, ImageItem li) {

        // The group key is the text before the last backslash, or before the last slash if there
        // is none, e.g. "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
        int index = path.lastIndexOf('\\');
        if (index < 0) {
            index = path.lastIndexOf('/');
        }
        String imageDirPath = path.substring(0, index);

        boolean find = false;
        // Linear search, so the cost of each lookup grows with the number of distinct directories
        // found so far.
        for (ImagePathList imagePathList : imagePathLists) {

            // a null entry ends the search
            if (imagePathList == null) {
                break;
            }
            if (imageDirPath.equals(imagePathList.getImageDirPath())) {

                imagePathList.getImageList().add(li);
                find = true;
                break;
            }
        }
        // A group is only created together with its first image, so every group holds at least one
        // item.
        if (!find) { // New image group

            ImagePathList imagePathList = new ImagePathList(imageDirPath, li, grouping);
            imagePathLists.add(imagePathList);
        }
    }
}
