/*
 * Serializable set of share fields: title, image URL, text, link URL, item id, and a size kept as
 * a string.
 */
package com.telnovel.palmplay.model;

import java.io.Serializable;

public class ShareInfo  implements Serializable{

    public String title;
    public String imageUrl;
    public String content;
    public String url;
    public String itemID;
    public String size;


}
