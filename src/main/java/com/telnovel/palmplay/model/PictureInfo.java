/*
 * CommonInfo variant that only sets its detail type to 1.
 */
package com.telnovel.palmplay.model;

public class PictureInfo extends CommonInfo {

    public PictureInfo() {
        cus_detailType = 1;
    }

}
