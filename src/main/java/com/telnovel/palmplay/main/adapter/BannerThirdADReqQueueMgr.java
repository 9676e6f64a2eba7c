/*
 * Queues third-party banner ad requests in a singleton and sends them through NetworkClient,
 * keeping at most three entries in the active queue. offer adds a request to the pending queue,
 * and scheduleDispatch posts message 10 to the handler, which moves one pending entry to the
 * active queue and starts its request. Each success or failure callback drops one active entry and
 * schedules again. The 65-second timeout task also schedules again. loseValid marks an owner's
 * pending entries to be skipped, and destory empties both queues and cancels queued work.
 */
package com.telnovel.palmplay.main.adapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.animations.DownloadAnimationUtil;

import java.util.LinkedList;
import java.util.Queue;

public class BannerThirdADReqQueueMgr {

    public static interface IBannerRequestListener {
        void onRequestSuccess();
        void onRequestFailure();
    }
    private static BannerThirdADReqQueueMgr instance;

    /**
     * Requests waiting to be sent, in arrival order; invalidated entries stay here until polled
     * and dropped.
     */
    private Queue<ReqEntity> pendingQueue = new LinkedList<ReqEntity>();

    /**
     * Only the size matters: callbacks remove the head whichever request finished.
     */
    private Queue<ReqEntity> activeQueue = new LinkedList<ReqEntity>();

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                case 10:
                    if (!pendingQueue.isEmpty() && !isBusy()) {
                        ReqEntity r = pendingQueue.poll();
                        // An invalidated or URL-less entry is dropped, and scheduleDispatch tries
                        // the next one.
                        if (r != null && r.valid && !TextUtils.isEmpty(r.adUrl)) {
                            activeQueue.offer(r);
                            // The timeout restarts on every dispatch, so it counts from the latest
                            // request.
                            handler.removeCallbacks(timeoutTask);
                            handler.postDelayed(timeoutTask, 65000);
                            NetworkClient.bannerThirdADRequest(r.placementType,r.adUrl, false, requestListener,r.pageParamInfo);
                        } else {
                            scheduleDispatch();
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Removes no active entry, so it dispatches only while fewer than three are active.
     */
    private Runnable timeoutTask = new Runnable() {

        public final void run() {
            scheduleDispatch();
        }
    };


    private synchronized void scheduleDispatch(){
        if (pendingQueue.isEmpty()) {
            // 没有数据,停止分发
            handler.removeCallbacks(timeoutTask);
            return;
        }
        if (!isBusy()) {
            handler.sendEmptyMessageDelayed(10, 0);
        }
    }
    /**
     * With two active entries one more is dispatched, making three, which counts as busy.
     */
    private boolean isBusy() {
        return activeQueue.size() > 2;
    }
    private BannerThirdADReqQueueMgr() {
    }
    public static final BannerThirdADReqQueueMgr getInstance() {
        if (instance == null) {
            synchronized (DownloadAnimationUtil.class) {
                if (instance == null) {
                    instance = new BannerThirdADReqQueueMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Callbacks for requests already sent still arrive and find the active queue empty, which they
     * check before polling.
     */
    public synchronized void destory(){
        while (!pendingQueue.isEmpty()) {
            pendingQueue.poll();
        }
        while (!activeQueue.isEmpty()) {
            activeQueue.poll();
        }
        handler.removeCallbacks(timeoutTask);
        handler.removeMessages(10);
    }

    public final synchronized void loseValid(String ownerKey) {
        if (!TextUtils.isEmpty(ownerKey) && !pendingQueue.isEmpty()) {
            for (ReqEntity entity : pendingQueue) {
                if (entity != null && ownerKey.equals(entity.ownerKey)) {
                    entity.valid = false;
                }
            }
        }
    }

    private IBannerRequestListener requestListener = new IBannerRequestListener() {

        @Override
        public final void onRequestSuccess() {
            if (!activeQueue.isEmpty()) {
                activeQueue.poll();
            }
            scheduleDispatch();

        }

        @Override
        public final void onRequestFailure() {
            if (!activeQueue.isEmpty()) {
                activeQueue.poll();
            }
            scheduleDispatch();
        }
    };


    /**
     * Duplicates are checked only against valid pending entries, so a URL that is already active,
     * or whose pending copy was invalidated, can be queued again.
     */
    public final void offer(ReqEntity r) {
        if (r == null || TextUtils.isEmpty(r.adUrl)) {
            return;
        }
        boolean hadSameURL = false;
        if (!pendingQueue.isEmpty()) {
            for (ReqEntity entity : pendingQueue) {
                if (entity != null && entity.valid && r.adUrl.equals(entity.adUrl)) {
                    hadSameURL = true;
                    break;
                }
            }
        }
        if(!hadSameURL){
            pendingQueue.offer(r);
            scheduleDispatch();
        }
    }

    public static class ReqEntity{
        /**
         * Cleared by loseValid; an invalid entry is neither sent nor counted as a duplicate.
         */
        boolean valid = true;
        public ReqEntity(String placementType, String ownerKey, String adUrl, PageParamInfo pageParamInfo) {
            this.placementType = placementType;
            this.ownerKey = ownerKey;
            this.adUrl = adUrl;
            this.pageParamInfo=pageParamInfo;
        }
        private String placementType;
        private String ownerKey;
        private String adUrl;
        PageParamInfo pageParamInfo;
    }

}
