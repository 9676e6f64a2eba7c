/*
 * Maps content-type strings from server data to integer codes and back, and derives book file
 * suffixes and format badge backgrounds. getType, getSearchType and getSubType each turn a
 * different set of strings into the TYPE_ constants, and getTypeName turns a code back into a
 * name. The book helpers find a format's index in mBookFormatArray and use that same index in the
 * suffix and background arrays, so all three arrays must stay in the same order.
 */
package com.telnovel.palmplay.cache;

import android.text.TextUtils;

import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.hzay.market.R;

public final class DetailType {
    public static final int TYPE_INVALID = -1;
    public static final int TYPE_ERROR = 0;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_FEATURE = 4;
    public static final int TYPE_COLLECTION = 5;
    public static final int TYPE_APP = 6;
    public static final int TYPE_GAME = 7;
    public static final int TYPE_MULTI = 8;
    public static final int TYPE_PACK = 9;
    public static final int TYPE_BOOK = 11;
    public static final int TYPE_SINGER = 12;
    /**
     * TYPE_SOFT has the value 0, the same as TYPE_ERROR, so any check for one also matches the
     * other, including in getTypeName and isApp.
     */
    public static final int TYPE_SOFT = 0;
    public static final int TYPE_ADMOB = 13;
    /**
     * Parallel to mBookFormatArray: entry i is the file suffix for format i.
     */
    private static final String[] bookFileSuffixes = new String[]{".txt", ".pdf", ".cbr", ".cbz", ".epub"};
    /**
     * The first five entries line up with mBookFormatArray; the sixth, one past the last format,
     * is the background for formats not in the table.
     */
    private static final int[] bookFormatBackgrounds = new int[]{R.drawable.transparent, R.drawable.shape_book_pdf,
            R.drawable.shape_book_cbr, R.drawable.shape_book_cbz, R.drawable.shape_book_epub, R.drawable.shape_book_others};

    public static final String[] mBookFormatArray = new String[]{"TXT", "PDF", "CBR", "CBZ", "EPUB"};

    /**
     * Null, "SOFT" and any unmatched string all give TYPE_SOFT, so an unknown type cannot be told
     * apart from software. Matching is case-sensitive except for "Book", which matches in any
     * case: "book" gives TYPE_BOOK (11), while "music" falls through to TYPE_SOFT.
     */
    public static int getType(String typeString) {
        int type = DetailType.TYPE_SOFT;
        if (typeString == null || typeString.equals("SOFT")) {
            type = DetailType.TYPE_SOFT;
        } else if (typeString.equals("PICTURE")) {
            type = DetailType.TYPE_PICTURE;
        } else if (typeString.equals("MUSIC")) {
            type = DetailType.TYPE_MUSIC;
        } else if (typeString.equals("VIDEO")) {
            type = DetailType.TYPE_VIDEO;
        } else if (typeString.equals("FEATURE")) {
            type = DetailType.TYPE_FEATURE;
        } else if (typeString.equals("COLLECTION")) {
            type = DetailType.TYPE_COLLECTION;
        } else if (typeString.equals("APP")) {
            type = DetailType.TYPE_APP;
        } else if (typeString.equals("GAME")) {
            type = DetailType.TYPE_GAME;
        } else if (typeString.equals("Mutil")) {
            type = DetailType.TYPE_MULTI;
        } else if (typeString.equals("EBOOK") || typeString.equalsIgnoreCase("Book")) {
            type = DetailType.TYPE_BOOK;
        } else if (typeString.equals("SINGER")) {
            type = DetailType.TYPE_SINGER;
        }
        return type;
    }

    /**
     * Only the four search categories are recognised; anything else, such as "PICTURE" or "Book",
     * returns TYPE_SOFT.
     */
    public static int getSearchType(String typeString) {
        int type = DetailType.TYPE_SOFT;
        if (typeString == null || typeString.equals("SOFT")) {
            type = DetailType.TYPE_SOFT;
        } else if (typeString.equals("MUSIC")) {
            type = DetailType.TYPE_MUSIC;
        } else if (typeString.equals("VIDEO")) {
            type = DetailType.TYPE_VIDEO;
        } else if (typeString.equals("EBOOK")) {
            type = DetailType.TYPE_BOOK;
        }
        return type;
    }

    /**
     * Returns null for codes with no name here, such as TYPE_SINGER, TYPE_PACK, TYPE_ADMOB or
     * TYPE_INVALID, so callers must handle null. TYPE_MULTI maps to "Mutil", the same string
     * getType reads.
     */
    public static String getTypeName(int type) {
        String typeName = null;
        if (type == DetailType.TYPE_SOFT) {
            typeName = "Soft";
        } else if (type == DetailType.TYPE_PICTURE) {
            typeName = "Picture";
        } else if (type == DetailType.TYPE_MUSIC) {
            typeName = "Music";
        } else if (type == DetailType.TYPE_VIDEO) {
            typeName = "Video";
        } else if (type == DetailType.TYPE_FEATURE) {
            typeName = "Feature";
        } else if (type == DetailType.TYPE_COLLECTION) {
            typeName = "Collection";
        } else if (type == DetailType.TYPE_APP) {
            typeName = "App";
        } else if (type == DetailType.TYPE_GAME) {
            typeName = "Game";
        } else if (type == DetailType.TYPE_MULTI) {
            typeName = "Mutil";
        } else if (type == DetailType.TYPE_BOOK) {
            typeName = "Book";
        }
        return typeName;
    }

    /**
     * Compares against the names RankItemType defines rather than literals. An empty string is
     * treated like null and, like any unmatched name, gives TYPE_SOFT.
     */
    public static int getSubType(String typeString) {
        int type = DetailType.TYPE_SOFT;
        if (TextUtils.isEmpty(typeString) || typeString.equals(RankItemType.SOFT.getTypeName())) {
            type = DetailType.TYPE_SOFT;
        } else if (typeString.equals(RankItemType.VIDEO.getTypeName())) {
            type = DetailType.TYPE_VIDEO;
        } else if (typeString.equals(RankItemType.MUSIC.getTypeName())) {
            type = DetailType.TYPE_MUSIC;
        } else if (typeString.equals(RankItemType.SINGER.getTypeName())) {
            type = DetailType.TYPE_SINGER;
        } else if (typeString.equals(RankItemType.EBOOK.getTypeName())) {
            type = DetailType.TYPE_BOOK;
        }
        return type;
    }

    /**
     * Because TYPE_SOFT is 0, the default the parsers return for unknown strings, those results
     * also count as apps here.
     */
    public static boolean isApp(int type){
        return type == TYPE_APP
                || type == TYPE_GAME
                || type == TYPE_SOFT;
    }

    /**
     * True only when the type is video and the sub-type equals 1.
     */
    public static boolean isVideoFrom_Ver6_5(int type, int subType) {
        return type == TYPE_VIDEO && subType == 1;
    }


    /**
     * Upper-cases before comparing, so "txt" and "Txt" both match the first format entry.
     */
    public static boolean isBookTxtFormat(String itemFormat) {
        return itemFormat != null
                && itemFormat.toUpperCase().equals(DetailType.mBookFormatArray[0]);
    }

    /**
     * The lookup is case-sensitive: "PDF" takes ".pdf" from the table, while "pdf" misses and
     * takes the fallback path, which also gives ".pdf". An unlisted format such as "Mobi" gives
     * ".mobi", and null or empty input gives ".txt".
     */
    public static String getBookFileSuffixes(String itemFormat) {
        if (!TextUtils.isEmpty(itemFormat)) {
            int length = mBookFormatArray.length;
            int index = 0;
            for (; index < length; index++) {
                if (mBookFormatArray[index].equals(itemFormat)) {
                    return bookFileSuffixes[index];
                }
            }
            return "." + itemFormat.toLowerCase();
        } else {
            return bookFileSuffixes[0];
        }

    }

    /**
     * Returns 0 for null or empty input. An exact, case-sensitive match returns the background at
     * the same index, so "TXT" gets the transparent drawable. With no match the loop ends at index
     * 5, which picks the sixth, "others" background, so lower-case "pdf" gets that one.
     */
    public static int getBookFormatBg(String itemFormat) {
        int resourceId = 0;
        if (!TextUtils.isEmpty(itemFormat)) {
            int length = mBookFormatArray.length;
            int index = 0;
            for (; index < length; index++) {
                if (mBookFormatArray[index].equals(itemFormat)) {
                    resourceId = bookFormatBackgrounds[index];
                    break;
                }
            }
            // unknown formats fall back to the "others" background
            if (index == length && index < bookFormatBackgrounds.length) {
                resourceId = bookFormatBackgrounds[index];
            }
            return resourceId;
        } else {
            return resourceId;
        }
    }


}
