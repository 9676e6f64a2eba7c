/*
 * Handles a login response that is either an envelope with code and desc or the login result
 * itself, and the presence of a code field decides which. A result without code is parsed into
 * LoginResult and stored on PhoneDeviceInfo. The event carries code, desc and the timestamp given
 * by the caller, and callbacks can be turned off for each request.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.model.v6_0.LoginResult;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LoginRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private String description = null;
    /**
     * Stays -1 after a successful login, because code is only set when the response is an
     * envelope.
     */
    private int code = -1;
    private boolean callbackDisabled = false;
    private long timeStamp = 0l;

    public LoginRespHandler(String action, long timeStamp, boolean callbackDisabled) {
        super(action);
        this.callbackDisabled = callbackDisabled;
        this.timeStamp = timeStamp;
    }

    @Override
    public boolean enableCallback() {
        return !callbackDisabled;
    }

    @Override
    public void onFailurePreProcess(ANError error) {

    }

    @Override
    public void onSuccessPreProcess(JsonObject response) {
        if (response != null) {
            try {
                JsonElement j_code = response.get("code");
                if (j_code != null) {
                    // A code that cannot be read as an int throws and is logged, leaving code at
                    // -1 and desc unset.
                    code = response.get("code").getAsInt();
                    JsonElement j_descea = response.get("desc");
                    if (j_descea != null) {
                        description = j_descea.getAsString();
                    }
                } else {
                    Gson gson = new Gson();
                    LoginResult loginResult = gson.fromJson(response, LoginResult.class);
                    if (loginResult != null) {
                        PhoneDeviceInfo.setLoginResult(loginResult);
                    }
                }

            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

    }

    @Override
    public void putExtraData(EventMainThreadEntity evt) {
        evt.put("code", code);
        evt.put("desc", description);
        evt.put("timeStamp", timeStamp);
    }

}
