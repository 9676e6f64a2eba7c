package com.telnovel.palmplay.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.fortysevendeg.swipelistview.SwipeListView;
import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.badge.MainBadgeUtil;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.SystemMessageCache;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.keeptojosn.SystemMsgInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.telnovel.palmplay.setting.adapter.SystemMessageAdapter;
import com.telnovel.palmplay.setting.adapter.SystemMessageAdapter.MsgNodeDataEntity;
import com.telnovel.palmplay.setting.adapter.SystemMessageAdapter.SwipeListViewDelListener;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.IMessenger;
import com.telnovel.util.SortUtils;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Swipe list of system messages with an ad header row. The right title button hands over to the
 * messenger, typically for delete mode, or finishes the activity when no messenger is set.
 */
public class SystemMessagesFragment extends BaseEventFragment implements View.OnClickListener {

    private SwipeListView swipeListView;
    TextView messageCountView;
    ImageView deleteButton;
    SystemMessageAdapter adapter;
    private List<MsgNodeDataEntity> entries = new ArrayList<MsgNodeDataEntity>();
    private RelativeLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private IMessenger messenger;
    private String curMsgId;
    private View rightButton;

    private ViewGroup adHeaderView;
    private AdsLoadSingleProxy adsProxy;
    private boolean adsLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_messages, container, false);
        view.findViewById(R.id.layout_title_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.layout_title_content)).setText(R.string.message);

        rightButton = view.findViewById(R.id.layout_title_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        deleteButton = (ImageView) view.findViewById(R.id.iv_download);
        deleteButton.setImageResource(R.drawable.selector_btn_delete);

        messageCountView = (TextView) view.findViewById(R.id.tv_messages_count);

        emptyView = (RelativeLayout) view.findViewById(R.id.layout_simple_listview_emptyview);
        emptyImage = (ImageView) emptyView.findViewById(R.id.iv_simple_image);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_simple_content);
        emptyImage.setImageResource(R.drawable.img_no_message);
        emptyText.setText(R.string.no_message);

        swipeListView = (SwipeListView) view.findViewById(R.id.swipelistview);
        // The header is added before setAdapter, which older ListView versions require. It takes
        // list position 0, so message rows start at position 1.
        adHeaderView = (ViewGroup) View.inflate(view.getContext(), R.layout.layout_list_item_admob, null);
        swipeListView.addHeaderView(adHeaderView);
        swipeListView.setEmptyView(emptyView);
        //右偏移量
        int rightOffset = DisplayUtil.getScreenWidthPx(getActivity()) - DisplayUtil.dip2px(getActivity(), 64);
        swipeListView.setOffsetLeft(rightOffset);
        //添加适配器
        adapter = new SystemMessageAdapter(getActivity(), swipeListView, entries, false);
        swipeListView.setAdapter(adapter);
        swipeListView.setSwipeListViewListener(adapter.getSysBaseSwipeListViewListener());

        adapter.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... objs) {
                refreshMessageCountView();
            }
        });

        // Recomputes the unread count from the adapter's data after a swipe deletion. Both the
        // count and the delete button are hidden once no rows remain.
        adapter.setSwipeListViewDelListener(new SwipeListViewDelListener() {
            @Override
            public void onDelete() {
                int unReadCount = 0;
                List<MsgNodeDataEntity> dataList = adapter.getData();
                for (MsgNodeDataEntity entity : dataList) {
                    if (entity != null && entity.data != null && !entity.data.isRead()) {
                        unReadCount++;
                    }
                }
                messageCountView.setText(CommonUtils.replace(getString(R.string.text_unread_messages_count), "{$targetNumber}", String.valueOf(unReadCount)));
                int visible = adapter.getCount() > 0 ? View.VISIBLE : View.GONE;
                messageCountView.setVisibility(visible);
                deleteButton.setVisibility(visible);
            }
        });

        SystemMsgInfo systemMsg = SystemMessageCache.getInstance().getSystemMsg();
        if (systemMsg != null) {
            curMsgId = systemMsg.curMsgID;
        }


        // The response arrives later in onEventMainThread as ACTION_SYS_MESSAGE and triggers a
        // rebuild.
        boolean isNeedRequestMessage = SystemMessageCache.getInstance().isNeedRequestMessage();
        if (isNeedRequestMessage) {
            SystemMessageCache.getInstance().sendCheckMessageRequest(NetworkActions.ACTION_SYS_MESSAGE);
        }


        Bundle bundle = getArguments();
        if (null != bundle) {
            // pageParamInfo is filled from the arguments here and later passed to the ad proxy.
            pageParamInfo.setLastPage(bundle.getString("lastPage"));
            pageParamInfo.setCurPage(bundle.getString("curPage"));
        }
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.layout_title_back:
                // Only the title back button marks the badge read. The hardware back key in
                // fragmentOnKeyDown finishes without this call.
                getActivity().finish();
                MainBadgeUtil.setMainUISystemMessageRead(true);
                break;
            case R.id.layout_title_right:
                // Exceptions from the messenger or from a detached activity are logged rather than
                // propagated.
                try {
                    if (messenger != null) {
                        messenger.onMessenger();
                    } else {
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                break;
        }

    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {

        if (event.getAction().equals(NetworkActions.ACTION_SYS_MESSAGE) && event.isSuccess) {

            SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_individual_center", true);
            SPManager.getInstance().putBoolean("sp.key.is_new_sys_msg", false);
            refreshMessageCountView();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessageCountView();

        //load ads
        if (!adsLoaded) {
            adsLoaded = true;

            if (adapter.getCount() > 0) {

                AdsInfoBean adsInfoBean = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.MESSAGE);


                if (adsInfoBean != null) {
                    ViewGroup layoutRoot = (ViewGroup) adHeaderView.findViewById(R.id.admob_content);
                    // The proxy renders into the header's admob_content container and is released
                    // in onDestroy.
                    adsProxy = new AdsLoadSingleProxy(adsInfoBean, null, null, layoutRoot, true, false, pageParamInfo);
                    adsProxy.showAdsNext();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adsProxy != null) {
            adsProxy.onDestroy();
        }
    }

    /**
     * Unlike the delete screen, the adapter's data is only replaced when the cache is present.
     * notifyDataSetChanged runs either way.
     */
    public void refreshMessageCountView() {


        SystemMsgInfo systemMsgInfo = SystemMessageCache.getInstance().getSystemMsg();
        if (systemMsgInfo != null) {

            entries.clear();
            if (systemMsgInfo.msgList != null && systemMsgInfo.msgList.size() > 0) {

                LinkedHashMap<String, MsgNodeDataEntity> entities = new LinkedHashMap<>();
                for (Iterator iterator = systemMsgInfo.msgList.iterator(); iterator.hasNext(); ) {

                    MsgNodeData bean = (MsgNodeData) iterator.next();
                    MsgNodeDataEntity entity = new MsgNodeDataEntity();
                    entity.isSelected = false;
                    entity.data = bean;
                    // A later message with the same msgID replaces the earlier one's data but
                    // keeps its position.
                    entities.put(bean.msgID, entity);
                }
                Collection<MsgNodeDataEntity> collection = entities.values();
                if (collection != null) {
                    entries.addAll(collection);
                }
            }

            curMsgId = systemMsgInfo.curMsgID;
            SortUtils.sortSystemMsg(entries);
            adapter.setData(entries);
        }

        adapter.notifyDataSetChanged();

        int unReadCount = 0;
        for (MsgNodeDataEntity entity : entries) {
            if (entity != null && entity.data != null && !entity.data.isRead()) {
                unReadCount++;
            }
        }

        messageCountView.setText(CommonUtils.replace(getString(R.string.text_unread_messages_count), "{$targetNumber}", String.valueOf(unReadCount)));

        // The count label follows the adapter's row count, while the delete button follows the
        // rebuilt list size.
        int visible = adapter.getCount() > 0 ? View.VISIBLE : View.GONE;
        messageCountView.setVisibility(visible);
        visible = entries.size() > 0 ? View.VISIBLE : View.GONE;
        deleteButton.setVisibility(visible);

    }

    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    public boolean fragmentOnKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            // The back key always finishes the activity directly, bypassing the messenger.
            getActivity().finish();
        }
        return handled;
    }

    public void fragmentReplaceUpdate() {
        // adapter is null until onCreateView has run, so an early call does nothing.
        if (adapter != null) {
            refreshMessageCountView();
        }
    }
}
