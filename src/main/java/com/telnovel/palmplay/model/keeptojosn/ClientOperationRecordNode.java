/*
 * Builds operation records made of a type string plus an argument bundle, to be queued and merged
 * elsewhere. Each constructor or factory picks the type and fills the eight positional argument
 * slots in its own layout. View and Share_Setup records carry a numeric counter string that
 * addCount increments, and getComKey gives such records a key built from their page and item
 * slots. Every argument bundle stamps the time, network type and client version code when it is
 * created.
 */
package com.telnovel.palmplay.model.keeptojosn;

import android.text.TextUtils;

import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.TimeUtil;
import com.telnovel.util.log.LogUtils;

public class ClientOperationRecordNode {
    public final static String TYPE_DOWNLOAD = "Download";
    public final static String TYPE_AUTO_SETUP = "AutoSetup";
    public final static String TYPE_NO_NETWORK = "NoNetwork";
    public final static String TYPE_TIPS = "Tips";

    public OperationShareArgs args;
    public String type;

    /**
     * Delegates to the three-argument constructor, so the result is always a Share_Setup record
     * whose counter starts at "1".
     */
    public static ClientOperationRecordNode getLinkShareSetupClientOperationRecordNod(String lastPage, String curPage, String itemID) {
        return new ClientOperationRecordNode(lastPage, curPage, itemID);
    }

    /**
     * Uses the given type and bundle as they are; the counter logic in addCount and getComKey
     * applies only when the type is View or Share_Setup.
     */
    public ClientOperationRecordNode(String type, OperationShareArgs args) {
        this.type = type;
        this.args = args;
    }

    public ClientOperationRecordNode(String lastPage, String curPage) {
        // The View count lives in args3, which the two-argument bundle constructor starts at "1".
        this.type = CLICK_TYPE_VIEW;
        this.args = new OperationShareArgs(lastPage, curPage);

    }

    public ClientOperationRecordNode(String lastPage, String curPage, String itemID) {
        // Slot layout: args1 last page, args2 current page, args3 item id, args4 the counter
        // starting at "1", args5 to args8 null.
        this.type = LINK_SHARE_SETUP;
        this.args = new OperationShareArgs(lastPage, curPage, itemID, "1", null, null, null);
    }

    public ClientOperationRecordNode(String lastPage, String curPage, String itemID, String operation, String reason, String shareid, String sharepf,
                                     String srcReferralCode) {
        // All eight values go straight into args1 to args8 in order; Share records have no
        // counter, so addCount leaves them alone and getComKey returns "".
        this.type = CLICK_TYPE_SHARE;
        this.args = new OperationShareArgs(lastPage, curPage, itemID, operation, reason, shareid, sharepf, srcReferralCode);
    }

    /**
     * Increments the counter slot that belongs to the type: args3 for View, args4 for Share_Setup,
     * so "1" becomes "2". If the slot is null or not numeric, parseInt throws, the exception is
     * logged and the slot keeps its old value. Any other type, or null args, changes nothing.
     */
    public void addCount() {
        if (isViewCountType()) {
            try {
                int count = Integer.parseInt(args.args3);
                count++;
                args.args3 = String.valueOf(count);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        } else if (isLinkShareSetup()) {
            try {
                int count = Integer.parseInt(args.args4);
                count++;
                args.args4 = String.valueOf(count);
            } catch (Exception e) {
                LogUtils.e(e);
            }

        }
    }

    /**
     * Merge key made by plain concatenation: View gives lastPage + curPage (for example "Home" +
     * "Detail" gives "HomeDetail"), Share_Setup also appends the item id, and every other case,
     * including null args, gives "".
     */
    public String getComKey() {
        if (isViewCountType()) {
            return args.args1 + args.args2;
        }

        else if (isLinkShareSetup()) {
            return args.args1 + args.args2 + args.args3;
        } else {
            return "";
        }

    }

    public boolean isViewCountType() {

        // The null check on args comes first, so addCount and getComKey can read the slots only
        // after this returns true.
        return args != null && !TextUtils.isEmpty(type) && type.equals(CLICK_TYPE_VIEW);

    }

    public boolean isLinkShareSetup() {
        return args != null && !TextUtils.isEmpty(type) && type.equals(LINK_SHARE_SETUP);
    }

    public final static String CLICK_TYPE_VIEW = "View";
    public final static String CLICK_TYPE_SHARE = "Share";
    public final static String Ad = "Ad";
    public final static String Click = "Click";

    /**
     * 
     * @param pageParamInfo
     * @param itemID
     * @param reason
     * @return
     */
    public static ClientOperationRecordNode newClickManualInstallNode(PageParamInfo pageParamInfo, String carouselNumber, String itemID, String purchaseType, String reason) {
        // The install click is reported on every call, before the node is built, whether or not
        // the node is later used.
        DownloadStatusManager.getInstance().onAppInstallClicked(itemID);
        // Slot layout: pages in args1 and args2, "1" in args3, "MANUAL_INSTALL" in args4, then
        // carousel number, item id, purchase type and reason in args5 to args8.
        ClientOperationRecordNode node = new ClientOperationRecordNode(Click, new OperationShareArgs(PageConstants.getLastPageStr(pageParamInfo), PageConstants.getCurPageStr(pageParamInfo), "1", "MANUAL_INSTALL", carouselNumber, itemID, purchaseType, reason));
        return node;
    }

    public static ClientOperationRecordNode createAdNode(PageParamInfo pageParamInfo,
                                                         String carouselNumber,
                                                         String droppingStartPosition,
                                                         String droppingEndPosition,
                                                         String adid,
                                                         String itemID,
                                                         String reason) {
        // Ad layout: pages in args1 and args2, then carousel number, dropping start and end
        // positions, ad id, item id and reason in args3 to args8.
        ClientOperationRecordNode node = new ClientOperationRecordNode(Ad, new OperationShareArgs(PageConstants.getLastPageStr(pageParamInfo),
                PageConstants.getCurPageStr(pageParamInfo),
                carouselNumber,
                droppingStartPosition,
                droppingEndPosition,
                adid,
                itemID,
                reason));
        return node;
    }

    public static class OperationShareArgs {
        public String args1;
        public String args2;
        public String args3;
        public String args4;
        public String args5;
        public String args6;
        public String args7;
        public String args8;
        /**
         * Field initializers run before any constructor body, so the operation time and network
         * type are captured when the bundle is created, not when it is sent.
         */
        public String operateTime = TimeUtil.getCurrentDate();
        public String netType = PhoneDeviceInfo.getNetType();
        public int curClientVersionCode;

        public OperationShareArgs(String lastPage, String curPage) {
            this.args1 = lastPage;
            this.args2 = curPage;
            this.args3 = "1";
            // Only args1 to args3 are set; args4 to args8 stay null.
            curClientVersionCode = PalmPlayVersionManager.getInstance().getCurClientVersionCode();
        }

        public OperationShareArgs(String args1, String args2, String args3, String args4, String args5, String args6, String args7) {
            // Same as the eight-argument constructor, with args8 left null.
            this(args1, args2, args3, args4, args5, args6, args7, null);
        }

        public OperationShareArgs(String args1,
                                  String args2,
                                  String args3,
                                  String args4,
                                  String args5,
                                  String args6,
                                  String args7,
                                  String args8) {
            this.args1 = args1;
            this.args2 = args2;
            this.args3 = args3;
            this.args4 = args4;
            this.args5 = args5;
            this.args6 = args6;
            this.args7 = args7;
            this.args8 = args8;
            curClientVersionCode = PalmPlayVersionManager.getInstance().getCurClientVersionCode();
        }

        @Override
        public String toString() {
            return "OperationShareArgs{" +
                    "args1='" + args1 + '\'' +
                    ", args2='" + args2 + '\'' +
                    ", args3='" + args3 + '\'' +
                    ", args4='" + args4 + '\'' +
                    ", args5='" + args5 + '\'' +
                    ", args6='" + args6 + '\'' +
                    ", args7='" + args7 + '\'' +
                    ", args8='" + args8 + '\'' +
                    ", operateTime='" + operateTime + '\'' +
                    ", netType='" + netType + '\'' +
                    ", curClientVersionCode=" + curClientVersionCode +
                    '}';
        }
    }

    /**
     * 
     * @param pageParamInfo
     * @param carouselNumber
     * @return
     */
    public static ClientOperationRecordNode newClickOuterNode(PageParamInfo pageParamInfo, String carouselNumber, String itemID, String purchaseType, String reason) {
        // Same slot layout as newClickManualInstallNode, but args4 is "OUTER" and no install click
        // is reported.
        ClientOperationRecordNode node = new ClientOperationRecordNode(Click, new OperationShareArgs(PageConstants.getLastPageStr(pageParamInfo), PageConstants.getCurPageStr(pageParamInfo), "1", "OUTER", carouselNumber, itemID, purchaseType, reason));
        return node;
    }

    public static final String LINK_SHARE_SETUP = "Share_Setup";

    @Override
    public String toString() {
        return "ClientOperationRecordNode{" +
                "args=" + args +
                ", type='" + type + '\'' +
                '}';
    }
}
