/*
 * Hides the ShareSDK logo when the authorization page adapter is created.
 */
package com.telnovel.palmplay.customview;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class CustomAuthorizeAdapter extends AuthorizeAdapter {

    @Override
    public void onCreate() {
        hideShareSDKLogo();
    }

}
