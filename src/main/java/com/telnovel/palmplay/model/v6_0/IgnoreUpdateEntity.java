/*
 * Records, for one package, the version numbers whose updates are ignored, and is Serializable so
 * it can be stored; matching needs the package names on both sides to be non-empty and equal.
 */
package com.telnovel.palmplay.model.v6_0;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class IgnoreUpdateEntity implements Serializable{

    private static final long serialVersionUID = -107482586053993818L;

    public String packageName;
    public List<Integer> itemList;

    public boolean existPackage(String pkg){
        if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(pkg) && packageName.equals(pkg)){
            return true;
        }
        return false;
    }

    /**
     * Example: with packageName "a.b" and itemList [3, 5], existVersion("a.b", 5) is true and
     * existVersion("a.b", 4) is false; any call is false while itemList is null or empty.
     */
    public boolean existVersion(String pkg,int version){
        if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(pkg) && packageName.equals(pkg)&& isNotNullSize()){
            for (int versionItem : itemList) {
                if(versionItem == version){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isNullData(){
        return itemList == null;
    }

    public boolean isNotNullSize(){
        return itemList != null && itemList.size()>0;
    }
}
