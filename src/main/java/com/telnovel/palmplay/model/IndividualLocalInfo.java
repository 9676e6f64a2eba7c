/*
 * Plain public-field holder: an album string list, a signature that starts as an empty string
 * rather than null, and a nested record of three country strings.
 */
package com.telnovel.palmplay.model;

import java.util.List;

public class IndividualLocalInfo {

    public static class CountryNodeInfo {
        public String country_cn;
        public String country_code;
        public String country_en;
    }

    public List<String> mAlbumInfoList;
    public String mSignature="";
}
