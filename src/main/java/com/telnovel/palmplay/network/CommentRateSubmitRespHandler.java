/*
 * Builds a comment from the user's text and star rating when the request is created, then reads
 * the server's code and desc on success. A code of 0 puts that comment first in the comment list
 * of the item's cached detail, so the cache includes it without another request. The event carries
 * code, desc and the built comment under the CommentInfo simple class name.
 */
package com.telnovel.palmplay.network;

import android.os.Build;

import com.telnovel.palmplay.cache.DetailCache;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.CommentInfo;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CommentRateSubmitRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private List<CommentInfo> comments;
    private String description;
    /**
     * Stays -1 when the request fails or no code can be read, and -1 is never the success value 0.
     */
    private int code = -1;
    private boolean hasComments = false;
    private String itemId;
    private int index;
    private CommentInfo commentInfo;

    public CommentRateSubmitRespHandler(String action, String itemId, int index,
    								 String commentText, int rateNum) {
        super(action);
        this.itemId = itemId;
        this.index = index;
        // The comment is built here rather than from the response, stamped with the current time
        // in milliseconds as a string and with the device uid as both user name and commentAfid.
        commentInfo = new CommentInfo();
        commentInfo.setCommentDate(String.valueOf(System.currentTimeMillis()));
        commentInfo.setContent(commentText);
        commentInfo.setStar(rateNum);
        commentInfo.setCommentUserName(PhoneDeviceInfo.getUid());
        commentInfo.commentAfid = PhoneDeviceInfo.getUid();
        commentInfo.setModel(Build.MODEL);
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError error) {
        hasComments = false;
    }

    @Override
    public void onSuccessPreProcess(JsonObject response) {
        hasComments = false;
        Gson gson = new Gson();
        try {
			/*
			 * comment submit result;
			 */
            this.code = gson.fromJson(response.get("code"), int.class);
            this.description = gson
                    .fromJson(response.get("desc"), String.class);
            if (code == 0) {
				/*
				 * save comment local;
				 */
                AppInfo appinfo = DetailCache.getInstance().getAppDetail(itemId);
                if (appinfo != null && commentInfo != null) {
                    if (appinfo.comment == null) {
                        appinfo.comment = new ArrayList<CommentInfo>();
                    }
                    // Index 0 places the new comment ahead of comments already cached.
                    appinfo.comment.add(0, commentInfo);
                }
            }
        } catch (Exception e) {
            // A missing code becomes a null that cannot unbox to int and lands here, as does a
            // desc of the wrong type. Fields read before the error keep their values, and the
            // cache is left as it was.
            LogUtils.e(e);
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity evt) {
        evt.put("desc", description);
        evt.put("code", code);
        evt.put(CommentInfo.class.getSimpleName(), commentInfo);
        if (hasComments) {
            evt.put("key_comment", comments);
        }
    }
}
