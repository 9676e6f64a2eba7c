/*
 * Backs a list of system messages in which each row shows a message's text, time and read state,
 * plus a check box in edit mode; each row uses one of two layouts, chosen by whether the message
 * is a reply. A tap can come through the swipe listener, the item click listener or a front view's
 * click listener, and all of them lead to handleItemClick. On the first tap it marks the message
 * read, cancels its notification and records the state in SystemMessageCache; every tap then opens
 * an app detail, a rank page, a link, the Ireader target or a dialog, according to the message
 * type. Selection state lives on each MsgNodeDataEntity, so getView, getSelectedCount,
 * getSelectedMap and setSelectAll all read and write the same flags. deleteMsg removes a message
 * from both the adapter list and the cached message list, then saves the cache.
 */
package com.telnovel.palmplay.setting.adapter;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.telnovel.fortysevendeg.swipelistview.SwipeListView;
import com.telnovel.glide.ImageLoader;
import com.telnovel.glide.RoundedCornersTransformation;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.base.BaseViewHolder;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.SystemMessageCache;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.SystemMsgInfo;
import com.telnovel.palmplay.model.v6_0.TabType;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.telnovel.palmplay.setting.SysMsgShowDateType;
import com.telnovel.palmplay.setting.SysMsgShowDateUtils;
import com.telnovel.palmplay.thirdlauncher.ThirdLauncherActivity;
import com.telnovel.util.ActivityUtility;
import com.telnovel.util.IMessenger;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hzay.market.R;
import com.dalralia.plug.api.PluginManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Used to subtract header rows from click positions and, when it is a SwipeListView, to reset
     * its touch state after a delete.
     */
    private ListView listView;
    /**
     * The adapter's own list; replaceEntities copies caller lists into it, so the caller's list
     * object is never held here.
     */
    private List<MsgNodeDataEntity> entities = new ArrayList<>();
    /**
     * Called with no argument after a message is first read, and with the selected count after any
     * selection change; it may be null, so every call checks it first.
     */
    private IMessenger messenger;
    /**
     * Set only in the constructor; decides whether check boxes show and whether a front-view tap
     * toggles selection instead of opening the message.
     */
    private boolean editMode = false;
    private SwipeListViewDelListener delListener;
    /**
     * Exposed so a SwipeListView can route front-view taps to handleItemClick;
     * getSysBaseSwipeListViewListener returns this same instance.
     */
    public SysBaseSwipeListViewListener mSysBaseSwipeListViewListener = new SysBaseSwipeListViewListener();

    public SystemMessageAdapter(Context context, ListView listView, List<MsgNodeDataEntity> entities, boolean editMode) {
        this.context = context;
        this.listView = listView;

        this.editMode = editMode;
        // Copies rather than keeps the given list; a null or empty list leaves the adapter empty.
        replaceEntities(entities);
    }

    public class SysBaseSwipeListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			handleItemClick(SystemMessageAdapter.this, position);
		}
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Ordinary ListView clicks take the same path as swipe front-view clicks, with a position that
     * still counts header rows.
     */
    public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			handleItemClick(SystemMessageAdapter.this, position);
        }
    };

    /**
     * Reads itemID and detailType from the message's extJson and opens the app detail screen only
     * when DetailType maps detailType to 0, 6 or 7; other values do nothing. A missing extJson
     * returns early, and any parse or launch exception is only logged.
     */
    private void openAppDetail(MsgNodeData msgNodeData) {
        JsonObject extJson = msgNodeData.extJson;
        if (extJson == null) {
            return;
        }
        try {
            Gson gson = new Gson();
            // Gson returns null for a missing key, so itemID can be null when it is passed on.
            String itemID = gson.fromJson(extJson.get("itemID"), String.class);
            String detailType = gson.fromJson(extJson.get("detailType"), String.class);
            switch (DetailType.getType(detailType)) {
                case 0:
                case 6:
                case 7:
                    AppDetailActivity.switcToAppDetailFragment(context, "", itemID, FromPageType.Message.getTypeName(), "My_Message");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }


    }

    /**
     * Static so that both listener paths and CheckClickListener share one entry point. The
     * position is a ListView position, so header rows are subtracted first: with one header view,
     * position 3 selects entities index 2, while position 0 (the header) gives -1 and is ignored.
     */
    static void handleItemClick(SystemMessageAdapter adapter, int position){
		int count = position - adapter.listView.getHeaderViewsCount();
        if (count < 0 || count >= adapter.getCount()) {
            return;
        }

        MsgNodeDataEntity entity = (MsgNodeDataEntity) adapter.getItem(count);
        if (entity == null) {
            return;
        }
        if (entity.data == null) {
            return;
        }
        // A message without an id can't be matched to its notification or cache record, so the tap
        // does nothing at all.
        if (TextUtils.isEmpty(entity.data.msgID)) {
            return;
        }

        // Only a tap on an unread message does the read bookkeeping; taps on read messages go
        // straight to opening the message.
        if (!entity.data.isRead()) {
            // Cancel the notification that was shown for this message
            NotificationManager nm = (NotificationManager) adapter.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                try {
                // Stays 0 when a reply's category matches none of the three below, so nm.cancel(0)
                // runs in that case.
                int notificationId = 0;
                if (MsgNodeData.MsgPushStyle.getReply().equalsIgnoreCase(entity.data.type)) {
                    // Reply-style messages carry their notification id as the text after the last
                    // underscore of msgID, e.g. "abc_42" gives 42. If there is no underscore,
                    // lastIndexOf returns -1, so the whole msgID is used. Integer.valueOf throws
                    // on non-numeric text, in which case no notification is cancelled.
                    String subMsgId = entity.data.msgID.substring(entity.data.msgID.lastIndexOf("_") + 1);
                    if (MsgNodeData.Category.FEEDBACK_REPLY.name().equalsIgnoreCase(entity.data.category)) {
                        notificationId = 0 + Integer.valueOf(subMsgId);
                    } else if (MsgNodeData.Category.PRODUCT_REPLY.name().equalsIgnoreCase(entity.data.category)) {
                        notificationId = 0 + Integer.valueOf(subMsgId);
                    }else if (MsgNodeData.Category.COMMENT_REPLY.name().equalsIgnoreCase(entity.data.category)) {
                        notificationId = 0 + Integer.valueOf(subMsgId);
                    }
                } else {
                    // Non-reply messages need a wholly numeric msgID, which is added to 1238801;
                    // for example "5" gives 1238806. Any other msgID lands in the catch below and
                    // skips the cancel.
                    notificationId = 1238801 + Integer.valueOf(entity.data.msgID);
                }
                nm.cancel(notificationId);
                } catch (NumberFormatException e) {
                    LogUtils.e(e);
                }
            }

            // The in-memory flag and SystemMessageCache are both updated so the row style and the
            // stored state agree; the messenger is then told with no argument.
            entity.data.setRead(true);
            SystemMessageCache.getInstance().setRead(true, entity.data);
            if (adapter.messenger != null) {
                adapter.messenger.onMessenger();
            }
        }

        // The message type picks exactly one action; a type matching none of the four checks falls
        // through to the dialog.
        if (entity.data.isItemType()) {
            adapter.openAppDetail(entity.data);

        } else if (entity.data.isRankType()) {
            JsonObject extJson = entity.data.extJson;
            if (extJson == null) {
                return;
            }
            try {
                Gson gson = new Gson();
                // rankID and rankName both come from extJson; a missing rank id aborts without
                // navigating, while a missing name becomes an empty string.
                String rankPriKey = gson.fromJson(extJson.get("rankID"), String.class);
                String name = gson.fromJson(extJson.get("rankName"), String.class);
                String detailType = gson.fromJson(extJson.get("detailType"), String.class);
                if (name == null) {
                    name = "";
                }

                if (rankPriKey == null) {
                    return;
                }
                HomeTypeMoreActivity.switcToRankFragmentByType(adapter.context,detailType,name, rankPriKey, FromPageType.Message.getTypeName(), "My_Message");
            } catch (Exception e) {
                LogUtils.e(e);
            }

        } else if (entity.data.isLinkType()) {
            adapter.jumpToLink(entity.data);
        }else if(entity.data.isIreaderType()){
            adapter.jumpToIreader(entity.data);
        } else {
            final MsgNodeData msgNodeData = entity.data;
            if (msgNodeData == null) {
                return;
            }
            // Fallback for plain messages: a dialog shows the title, content and image, and its OK
            // button does something only for CMD_ITEM messages.
            final Dialog dialog = new Dialog(adapter.context, R.style.dialog);
            dialog.setContentView(R.layout.dialog_system_message);

            Button btn = (Button) dialog.findViewById(R.id.popup_ok);
            ImageView img = (ImageView) dialog.findViewById(R.id.imageView1);
            TextView title = (TextView) dialog.findViewById(R.id.textView1);
            TextView content = (TextView) dialog.findViewById(R.id.popup_content);

            title.setText(msgNodeData.title);
            content.setText(msgNodeData.content);

			String imgUrl = msgNodeData.imgUrl;
            Context context = PalmplayApplication.getAppInstance().getApplicationContext();
			// A missing image falls back to the default drawable set on img, and a loaded image
			// gets rounded corners.
			ImageLoader.load(imgUrl, DefaultDrawables.loadDefaultImage(img,R.drawable.logo), context).bitmapTransform(new RoundedCornersTransformation(context)).into(img);

            dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Only CMD_ITEM messages keep the OK button, which opens the app detail from extJson
            // and then closes the dialog; for other messages the button and its divider line are
            // hidden, leaving the close button.
            if (!TextUtils.isEmpty(msgNodeData.cmd) && msgNodeData.cmd.equals("CMD_ITEM")) {
                final SystemMessageAdapter targetAdapter = adapter;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        targetAdapter.openAppDetail(msgNodeData);
                        dialog.dismiss();
                    }
                });
            } else {
                View btnLine = dialog.findViewById(R.id.btn_line);
                RelativeLayout btnLayout = (RelativeLayout) dialog.findViewById(R.id.btn_layout);
                btnLine.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
            }
            dialog.show();
        }
    }

	
    /**
     * Opens extJson's url either in an external browser app or in WebViewActivity, depending on
     * what MsgNodeData.isPushMsgBrowserOuter returns for browserType; a missing extJson or url
     * does nothing. The WebView intent also carries the message title and the page names Settings
     * and My_Message as extras.
     */
    public void jumpToLink(MsgNodeData data) {
        JsonObject extJson = data.extJson;
        if (extJson == null) {
            return;
        }
        try {
            Gson gson = new Gson();
            String url = gson.fromJson(extJson.get("url"), String.class);
            String browserType = gson.fromJson(extJson.get("browserType"), String.class);
            if (url == null) {
                return;
            }

            if (MsgNodeData.isPushMsgBrowserOuter(browserType)) {
                ActivityUtility.goTobrowserApp(context, url);
            } else {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("WebSite", url);
                intent.putExtra("titleStr", data.title);
                intent.putExtra("lastPage", "Settings");
                intent.putExtra("curPage", "My_Message");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Starts the target named by targetAction in extJson. When PluginManager reports the plugin
     * installed, this is a VIEW intent whose URI is built from the package name and the action.
     * Otherwise it stores the current time and the action in SPManager, then opens
     * ThirdLauncherActivity with a URI naming NoPlugin and the IREADER tab type. A missing extJson
     * does nothing, and any exception is only logged.
     */
    public void jumpToIreader(MsgNodeData data) {
        JsonObject extJson = data.extJson;
        try {
            if(extJson != null) {
                boolean isPluginInstalled = PluginManager.isPluginInstalled();
                Gson gson = new Gson();
                String action = gson.fromJson(extJson.get("targetAction"), String.class);
                Intent intent = null;
                if (isPluginInstalled) {
                    LogUtils.e("iread","插件已经安装");
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("ireaderplugin://" + context.getPackageName() + "/" + action));
                }else {
                    LogUtils.e("iread","插件没有安装");
                    SPManager.getInstance().putLong("no_plugin_entry_ireader_time",System.currentTimeMillis());
                    SPManager.getInstance().putString("no_plugin_entry_ireader_action",action);
                    intent = new Intent(context, ThirdLauncherActivity.class);
                    intent.setData(Uri.parse("palmplay://thirdlauncher.com/?entryType=Fun&extraPara=NoPlugin&type=" + TabType.IREADER.getTypeName()));
                    intent.setAction("android.intent.action.VIEW");
                }
                context.startActivity(intent);
            }
        }catch (Exception e) {
            LogUtils.e(e);
        }
    }


    /**
     * Replaces the rows and redraws; the constructor calls replaceEntities alone because nothing
     * has been drawn yet.
     */
    public void setData(List<MsgNodeDataEntity> entities) {
        replaceEntities(entities);
        notifyDataSetChanged();
    }

    private void replaceEntities(List<MsgNodeDataEntity> entities) {
        // Clearing first means a null or empty argument empties the adapter rather than keeping
        // the old rows.
        this.entities.clear();
        if (entities != null && entities.size() > 0) {
            this.entities.addAll(entities);
        }
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever a row above is deleted.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, so that recycled views are
        // only reused for rows of the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Reply-style messages (1) use the feedback layout with title, reply and question text;
        // all others (0) use the icon layout.
        return MsgNodeData.MsgPushStyle.getReply().equals(entities.get(position).data.type) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View resultView = null;
        if (getItemViewType(position) == 1) {
            SysMsgViewHolder viewHolder = BaseViewHolder.getOrCreateViewHolder(SysMsgViewHolder.class, position, R.layout.layout_sys_msg_list_feedback_item, convertView, parent);
            final MsgNodeDataEntity entity = entities.get(position);

            // The delete button reads its row from the tag at click time, and the index check
            // skips the delete if the list has shrunk below that index.
            viewHolder.deleteView.setTag(position);
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != view) {
                        Object tag = view.getTag();
                        if (null != tag && tag instanceof Integer) {
                            int index = (int) tag;
                            if (index >= 0 && index < entities.size()) {
                                deleteMsg(entities.get(index));
                            }
                        }
                    }
                }
            });


            // Reset to the unchecked image first because holders are reused; the pressed image is
            // applied below only for selected entities.
            viewHolder.checkView.setImageResource(R.drawable.account_choice_normal);
            viewHolder.checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            viewHolder.checkView.setTag(position);

            // In edit mode a tap on the front view toggles selection instead of opening the
            // message.
            if (editMode) {
                viewHolder.frontView.setOnClickListener(new CheckClickListener(viewHolder));
            }

            if (null == entity) {
                return viewHolder.getView();
            }
            viewHolder.checkView.setSelected(entity.isSelected);
            if (entity.isSelected) {
                viewHolder.checkView.setImageResource(R.drawable.account_choice_pressed);
            }

            if (null == entity.data) {
                return viewHolder.getView();
            }
            viewHolder.replyView.setText(entity.data.subTitle);
            // The selected state carries the read flag, so state-dependent styling in the layout
            // can tell read rows from unread ones.
            viewHolder.replyView.setSelected(entity.data.isRead());
            viewHolder.titleView.setText(entity.data.title);
            viewHolder.questionView.setText(entity.data.content);

            // SysMsgShowDateUtils classifies the message time from its time and zone. A full date
            // prints as month/day/year, with Calendar.MONTH shifted up from zero-based, so month
            // index 0 prints as 1.
            SysMsgShowDateType sysMsgShowDateType = SysMsgShowDateUtils.getSysMsgShowDateType(entity.data.time, entity.data.zone);
            if (sysMsgShowDateType == SysMsgShowDateType.YYYY_MM_DD) {
                Calendar calendar = SysMsgShowDateUtils.timeToLocal(entity.data.time, entity.data.zone);
                int mon = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int year = calendar.get(Calendar.YEAR);
                viewHolder.timeView.setText(mon + "/" + day + "/" + year);
            } else if (sysMsgShowDateType == SysMsgShowDateType.YESTERDAY) {
                viewHolder.timeView.setText(R.string.yesterday);
            } else if (sysMsgShowDateType == SysMsgShowDateType.HH_mm) {
                Calendar calendar = SysMsgShowDateUtils.timeToLocal(entity.data.time, entity.data.zone);
                // Hours and minutes are zero-padded to two digits, so hour 9 and minute 5 print as
                // 09:05.
                String strHH = calendar.get(Calendar.HOUR_OF_DAY) + "";
                String strmm = calendar.get(Calendar.MINUTE) + "";

                if (strHH.length() <= 1) {
                    strHH = "0" + strHH;
                }
                if (strmm.length() <= 1) {
                    strmm = "0" + strmm;
                }
                viewHolder.timeView.setText(strHH + ":" + strmm);
            } else if (sysMsgShowDateType == SysMsgShowDateType.ERROR_YYYY) {
                // An invalid year, month or day shows no time at all.
                viewHolder.timeView.setText("");
            } else if (sysMsgShowDateType == SysMsgShowDateType.ERROR_MM) {
                viewHolder.timeView.setText("");
            } else if (sysMsgShowDateType == SysMsgShowDateType.ERROR_DD) {
                viewHolder.timeView.setText("");
            } else if (sysMsgShowDateType == SysMsgShowDateType.ERROR_HH
                    || sysMsgShowDateType == SysMsgShowDateType.ERROR_mm) {
                // An invalid hour or minute falls back to the current local time, padded the same
                // way, so 7:03 shows as 07:03.
                Calendar calendar = SysMsgShowDateUtils.getCurrentCalendar();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                viewHolder.timeView.setText((hour < 10 ? "0" : "") + String.valueOf(hour)
                        + ":" + (minute < 10 ? "0" : "") + String.valueOf(minute));
            } else {
                // Any other classification, including null, blanks the label so that a recycled
                // view doesn't keep an old time.
                viewHolder.timeView.setText("");
            }

            resultView = viewHolder.getView();
        } else {
            SysMsgViewHolder viewHolder = BaseViewHolder.getOrCreateViewHolder(SysMsgViewHolder.class, position, R.layout.layout_sys_msg_list_item, convertView, parent);
            final MsgNodeDataEntity entity = entities.get(position);

            viewHolder.deleteView.setTag(position);
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != view) {
                        Object tag = view.getTag();
                        if (null != tag && tag instanceof Integer) {
                            int index = (int) tag;
                            if (index >= 0 && index < entities.size()) {
                                deleteMsg(entities.get(index));
                            }
                        }
                    }
                }
            });


            viewHolder.checkView.setImageResource(R.drawable.account_choice_normal);
            viewHolder.checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            viewHolder.checkView.setTag(position);

            if (editMode) {
                viewHolder.frontView.setOnClickListener(new CheckClickListener(viewHolder));
            }

            if (null == entity) {
                return viewHolder.getView();
            }
            viewHolder.checkView.setSelected(entity.isSelected);
            if (entity.isSelected) {
                viewHolder.checkView.setImageResource(R.drawable.account_choice_pressed);
            }

            if (null == entity.data) {
                return viewHolder.getView();
            }

            viewHolder.contentView.setText(entity.data.title);
            viewHolder.contentView.setSelected(entity.data.isRead());

            // The third argument adds the position to DefaultDrawables.nextColorIndex(), so
            // neighbouring rows pass different index values.
            ImageLoader.display(entity.data.imgUrl,RankItemType.SOFT, DefaultDrawables.nextColorIndex() + position,viewHolder.iconView);

            SysMsgShowDateType sysMsgShowDateType = SysMsgShowDateUtils.getSysMsgShowDateType(entity.data.time, entity.data.zone);
            if (sysMsgShowDateType == SysMsgShowDateType.YYYY_MM_DD) {
                Calendar calendar = SysMsgShowDateUtils.timeToLocal(entity.data.time, entity.data.zone);
                int mon = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int year = calendar.get(Calendar.YEAR);
                viewHolder.timeView.setText(mon + "/" + day + "/" + year);
            } else if (sysMsgShowDateType == SysMsgShowDateType.YESTERDAY) {
                viewHolder.timeView.setText(R.string.yesterday);
            } else if (sysMsgShowDateType == SysMsgShowDateType.HH_mm) {
                Calendar calendar = SysMsgShowDateUtils.timeToLocal(entity.data.time, entity.data.zone);
                String strHH = calendar.get(Calendar.HOUR_OF_DAY) + "";
                String strmm = calendar.get(Calendar.MINUTE) + "";

                if(strHH.length() <= 1){
                    strHH = "0" + strHH;
                }
                if(strmm.length() <= 1){
                    strmm = "0" + strmm;
                }
                viewHolder.timeView.setText(strHH + ":" + strmm);
            } else if (sysMsgShowDateType == SysMsgShowDateType.ERROR_YYYY) {
                viewHolder.timeView.setText("");
            } else if (sysMsgShowDateType == SysMsgShowDateType.ERROR_MM) {
                viewHolder.timeView.setText("");
            } else if (sysMsgShowDateType == SysMsgShowDateType.ERROR_DD) {
                viewHolder.timeView.setText("");
            } else if (sysMsgShowDateType == SysMsgShowDateType.ERROR_HH
                    || sysMsgShowDateType == SysMsgShowDateType.ERROR_mm) {
                Calendar calendar = SysMsgShowDateUtils.getCurrentCalendar();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                viewHolder.timeView.setText((hour < 10 ? "0" : "") + String.valueOf(hour)
                        + ":" + (minute < 10 ? "0" : "") + String.valueOf(minute));
            } else {
                viewHolder.timeView.setText("");
            }

            resultView = viewHolder.getView();
        }

        return resultView;
    }


    /**
     * Removes the entity by identity, since MsgNodeDataEntity does not override equals, then
     * deletes every cached message with the same msgID and saves the cache file. The toast shows
     * only when the cache held a match, but delListener and the redraw run for every non-null
     * entity.
     */
    public void deleteMsg(MsgNodeDataEntity entity) {
        if (null == entity) {
            return;
        }

        entities.remove(entity);

        if (listView != null && listView instanceof SwipeListView) {
            SwipeListView swipeListView = (SwipeListView) listView;
            // Resets the swipe touch state after a row is removed, since the positions below it
            // have shifted.
            swipeListView.touchListener.reset();
        }

        if (null != entity.data && !TextUtils.isEmpty(entity.data.msgID)) {
            SystemMsgInfo systemMsgInfo = SystemMessageCache.getInstance().getSystemMsg();
            // Matches are gathered first and removed afterwards, because removing from a list
            // while iterating it with for-each risks ConcurrentModificationException.
            List<MsgNodeData> tempList = new ArrayList<>();
            if (null != systemMsgInfo && null != systemMsgInfo.msgList) {
                for (MsgNodeData nodeData : systemMsgInfo.msgList) {
                    if (null == nodeData) {
                        continue;
                    }
                    if (TextUtils.isEmpty(nodeData.msgID)) {
                        continue;
                    }
                    if (nodeData.msgID.equals(entity.data.msgID)) {
                        tempList.add(nodeData);
                    }
                }
            }

            if (tempList.size() > 0) {
                // systemMsgInfo is non-null here, because tempList can only fill when it and its
                // msgList exist.
                systemMsgInfo.msgList.removeAll(tempList);
                SystemMessageCache.getInstance().saveToCacheFile();
                ToastManager.getInstance().showS(context,R.string.deleting_completed);
            }
        }

        if (null != delListener) {
            delListener.onDelete();
        }
        notifyDataSetChanged();
    }

    /**
     * Bound to a row's front view in edit mode; it finds its row through the check view's position
     * tag rather than a captured index, so it follows the holder's current binding when views are
     * recycled.
     */
    private final class CheckClickListener implements View.OnClickListener {

        private SysMsgViewHolder holder;

        public CheckClickListener(SysMsgViewHolder holder) {
            this.holder = holder;

        }

        @Override
        public void onClick(View v) {
            if (null == holder) {
                return;
            }

            if (editMode) {
                // Toggles the drawn check state and copies it to the entity; notifyDataSetChanged
                // then redraws the pressed or normal image from entity.isSelected.
                boolean isSelected = holder.checkView.isSelected();
                isSelected = !isSelected;
                holder.checkView.setSelected(isSelected);

                Object tag = holder.checkView.getTag();
                if (null != tag && tag instanceof Integer) {
                    int position = (int) tag;
                    if (position >= 0 && position < getCount()) {
                        MsgNodeDataEntity entity = (MsgNodeDataEntity) getItem(position);
                        if (null != entity && null != entity.data) {
                            entity.isSelected = isSelected;
                            notifyDataSetChanged();
                            if (messenger != null) {
                                messenger.onMessenger(getSelectedCount());
                            }
                        }
                    }
                }
            } else {
                // With edit mode off, the tap opens the message, and the tag's position is passed
                // on to handleItemClick as is.
                Object tag = holder.checkView.getTag();
                if (null != tag && tag instanceof Integer) {
                	int position = (int) tag;
                	handleItemClick(SystemMessageAdapter.this, position);
                }
            }

        }
    }

    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Keys are the msgIDs of selected entities that have data and a non-empty id; every value is
     * true, and entities sharing a msgID yield one key.
     */
    public HashMap<String, Boolean> getSelectedMap() {
        HashMap<String, Boolean> selectedMap = new HashMap<>();
        for (MsgNodeDataEntity entity : entities) {
            if (null == entity) {
                continue;
            }
            if (null == entity.data) {
                continue;
            }
            if (TextUtils.isEmpty(entity.data.msgID)) {
                continue;
            }
            if (entity.isSelected) {
                selectedMap.put(entity.data.msgID, entity.isSelected);
            }
        }
        return selectedMap;
    }

    /**
     * Returns the live internal list, so a caller that changes it must call notifyDataSetChanged.
     */
    public List<MsgNodeDataEntity> getData() {
        return entities;
    }

    /**
     * Counts selected entities even when they lack data or a msgID, so the count can exceed
     * getSelectedMap().size().
     */
    public int getSelectedCount() {
        int count = 0;
        for (MsgNodeDataEntity entity : entities) {
            if (null == entity) {
                continue;
            }

            if (entity.isSelected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Acts as a toggle. If any non-null entity is unselected, all become selected and it returns
     * true; if every one is already selected, or the list is empty, all are cleared and it returns
     * false. With 2 of 3 selected, for example, all 3 become selected and the messenger receives
     * 3.
     */
    public boolean setSelectAll() {
        boolean isSelected = false;
        for (MsgNodeDataEntity entity : entities) {
            if (null == entity) {
                continue;
            }
            if (!entity.isSelected) {
                isSelected = true;
                break;
            }
        }

        for (MsgNodeDataEntity entity : entities) {
            if (null == entity) {
                continue;
            }
            entity.isSelected = isSelected;
        }

        if (messenger != null) {
            messenger.onMessenger(getSelectedCount());
        }
        notifyDataSetChanged();
        return isSelected;
    }

    public void setSwipeListViewDelListener(SwipeListViewDelListener listener) {
        this.delListener = listener;
    }

    /**
     * Called by deleteMsg after each deletion, once the cache removal is done and before the
     * redraw.
     */
    public interface SwipeListViewDelListener {
        void onDelete();
    }

    public SysBaseSwipeListViewListener getSysBaseSwipeListViewListener() {
        return mSysBaseSwipeListViewListener;
    }

    /**
     * Wraps a message with the per-row selection flag that getView draws and that the selection
     * methods read and write.
     */
    public static class MsgNodeDataEntity {
        public MsgNodeData data;
        public boolean isAdMob;
        public boolean isSelected = false;
    }

    /**
     * One holder class serves both layouts and looks up every view id; an id absent from the
     * inflated layout leaves its field null. The reply branch of getView uses titleView, replyView
     * and questionView, and the other branch uses contentView and iconView.
     */
    public static class SysMsgViewHolder extends BaseViewHolder {
        private TextView deleteView;
        private ImageView checkView;
        private ImageView iconView;
        private TextView contentView;
        private TextView timeView;
        private RelativeLayout frontView;


        private TextView titleView;
        private TextView replyView;
        private TextView questionView;


        @Override
        public void init(View converView) {
            super.init(converView);
            checkView = (ImageView) converView.findViewById(R.id.iv_check);
            iconView = (ImageView) converView.findViewById(R.id.iv_icon);
            contentView = (TextView) converView.findViewById(R.id.tv_content);
            timeView = (TextView) converView.findViewById(R.id.tv_time);
            deleteView = (TextView) converView.findViewById(R.id.tv_delete);
            frontView = (RelativeLayout) converView.findViewById(R.id.frontview);

            titleView = (TextView) converView.findViewById(R.id.tv_title);
            replyView = (TextView) converView.findViewById(R.id.tv_reply);
            questionView = (TextView) converView.findViewById(R.id.tv_question);
        }
    }
}
