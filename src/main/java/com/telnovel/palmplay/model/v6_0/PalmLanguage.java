/*
 * Holds a set of language codes and a list of translation entries, and looks up a translated
 * string by language and key. A lookup searches itemList only when the language appears in
 * lanValue, so an entry for an unlisted language is never found.
 */
package com.telnovel.palmplay.model.v6_0;

import android.text.TextUtils;

import java.util.List;

public class PalmLanguage {

    public String[] lanValue;
    public List<LanguageAttr> itemList;

    public PalmLanguage() {

    }

    public PalmLanguage(String[] lanValue, List<LanguageAttr> itemList) {
        this.lanValue = lanValue;
        this.itemList = itemList;
    }

    /**
     * Scans lanValue in order and skips empty or null entries in the array; an empty argument or
     * an empty array gives false.
     */
    public boolean existLanValue(String lanValue2){

        if(!TextUtils.isEmpty(lanValue2) && !isNullLanValue() ){
            for (String lanValueItem : lanValue) {
                if(!TextUtils.isEmpty(lanValueItem) && lanValueItem.equals(lanValue2)){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isNullLanValue(){
        return lanValue ==null || lanValue.length<=0;
    }

    public boolean existTranslateValue(String lan,String key){
        if(existLanValue(lan)){
            for (LanguageAttr languageAttr : itemList) {
                if(languageAttr!=null && !TextUtils.isEmpty(languageAttr.lan)&&!TextUtils.isEmpty(languageAttr.key)
                        && lan.equals(languageAttr.lan) && key.equals(languageAttr.key)){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Falls back to returning the key itself when the language is unlisted or no entry matches
     * both lan and key; for example, key "title" with no match returns "title".
     */
    public String getTranslateStr(String lan,String key){
        if(existLanValue(lan)){
            for (LanguageAttr languageAttr : itemList) {
                if(languageAttr!=null && !TextUtils.isEmpty(languageAttr.lan)&&!TextUtils.isEmpty(languageAttr.key)
                        && lan.equals(languageAttr.lan) && key.equals(languageAttr.key)){
                    return languageAttr.value;
                }
            }
        }
        return key;
    }

    public boolean isNullItemList(){
        return itemList==null || itemList.size()<=0;
    }

    public boolean isNullValue(){
        return isNullLanValue() || isNullItemList();
    }

}
