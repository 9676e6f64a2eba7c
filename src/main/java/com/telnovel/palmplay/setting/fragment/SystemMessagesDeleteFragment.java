package com.telnovel.palmplay.setting.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.SystemMessageCache;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.SystemMsgInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.telnovel.palmplay.setting.adapter.SystemMessageAdapter;
import com.telnovel.palmplay.setting.adapter.SystemMessageAdapter.MsgNodeDataEntity;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.SortUtils;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Multi-select deletion screen over the cached system messages. Leaving goes through goBack, so a
 * host that set a messenger gets control back instead of the activity finishing.
 */
public class SystemMessagesDeleteFragment extends BaseEventFragment implements View.OnClickListener {

    private ListView listView;
    private TextView messageCountView;
    private TextView selectAllView;
    TextView deleteView;
    SystemMessageAdapter adapter;
    /**
     * The adapter receives this same list. refreshMessageCountView clears and refills it in place
     * and then hands it to the adapter again.
     */
    private List<MsgNodeDataEntity> entries = new ArrayList<MsgNodeDataEntity>();
    private IMessenger messenger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_messages_delete, container, false);
        view.findViewById(R.id.layout_title_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.layout_title_content)).setText(R.string.text_cancel);

        messageCountView = (TextView) view.findViewById(R.id.tv_messages_count);
        selectAllView = (TextView) view.findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(this);
        deleteView = (TextView) view.findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new SystemMessageAdapter(getActivity(), listView, entries, true);
        listView.setAdapter(adapter);

        adapter.setIMessenger(new IMessenger() {

            @Override
            public void onMessenger(Object... objs) {

                // The adapter reports in two ways. A leading Integer is the new selected count. No
                // arguments means the data changed and the list must be rebuilt.
                if (objs != null && objs.length > 0) {
                    if (objs[0] != null && objs[0] instanceof Integer) {
                        int selectedCount = (int) objs[0];
                        // Say 3 of 5 rows are selected. Then select-all shows unchecked and the
                        // label reads "Delete(3)". With 0 rows and 0 selected, 0 == 0 and
                        // select-all shows checked.
                        updateSelectAllState(selectedCount == adapter.getCount());

                        deleteView.setSelected(selectedCount > 0);
                        String content = selectedCount > 0 ? getActivity().getString(R.string.text_delete) + "(" + selectedCount + ")" : getActivity().getString(R.string.text_delete);
                        deleteView.setText(content);
                    }

                } else {
                    refreshMessageCountView();
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.layout_title_back:

                goBack();
                break;
            case R.id.tv_select_all:

                // The returned flag drives the select-all button. The delete button's selected
                // state is then read back from the adapter.
                boolean isSelectAll = adapter.setSelectAll();
                updateSelectAllState(isSelectAll);

                int selectedCount = adapter.getSelectedCount();
                deleteView.setSelected(selectedCount > 0);

                break;
            case R.id.tv_delete:

                // Keys are msgIDs. Only the presence of a key matters here, not its Boolean value.
                HashMap<String, Boolean> msgIDs = adapter.getSelectedMap();
                if (msgIDs != null && !msgIDs.isEmpty()) {

                    // Matches are taken from the cached SystemMsgInfo, not from the adapter rows.
                    // This way the removal below changes the object that saveToCacheFile writes.
                    SystemMsgInfo systemMsgInfo = SystemMessageCache.getInstance().getSystemMsg();
                    List<MsgNodeData> list = new ArrayList<MsgNodeData>();
                    if (systemMsgInfo != null && systemMsgInfo.msgList != null) {

                        MsgNodeData nodeData;
                        for (Iterator iter = systemMsgInfo.msgList.iterator(); iter.hasNext(); ) {

                            nodeData = (MsgNodeData) iter.next();
                            // Messages with a null or empty msgID can never be deleted here.
                            if (nodeData != null && !TextUtils.isEmpty(nodeData.msgID) && msgIDs.containsKey(nodeData.msgID)) {
                                list.add(nodeData);
                            }
                        }
                    }

                    // The list is only non-empty when systemMsgInfo and its msgList were non-null,
                    // so both are safe to dereference below.
                    if (list.size() > 0) {

                        systemMsgInfo.msgList.removeAll(list);
                        SystemMessageCache.getInstance().saveToCacheFile();

                        // This rebuilds the rows from the cache, so adapter.getCount below already
                        // reflects the removal.
                        refreshMessageCountView();
                        ToastManager.getInstance().showS(getActivity(), R.string.deleting_completed);

                    }

                    // When the last message is deleted, the screen closes itself.
                    if (adapter.getCount() == 0) {
                        goBack();
                    }

                }

                break;

        }

    }

    /**
     * - 返回
     */
    private void goBack() {

        if (messenger != null) {
            messenger.onMessenger();
        } else {
            getActivity().finish();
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
    }

    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Rebuilds the rows from the cache. Every row starts unselected. Rows are keyed by msgID, so a
     * repeated id keeps its first position but holds the later data. For example, ids A, B, A give
     * two rows: A (second copy), then B.
     */
    public void refreshMessageCountView() {


        SystemMsgInfo systemMsgInfo = SystemMessageCache.getInstance().getSystemMsg();
        // If the cache is null, the previous rows stay as they are rather than being cleared.
        if (systemMsgInfo != null) {

            entries.clear();
            if (systemMsgInfo.msgList != null && systemMsgInfo.msgList.size() > 0) {

                LinkedHashMap<String, MsgNodeDataEntity> entities = new LinkedHashMap<>();
                for (Iterator iterator = systemMsgInfo.msgList.iterator(); iterator.hasNext(); ) {

                    MsgNodeData bean = (MsgNodeData) iterator.next();
                    MsgNodeDataEntity entity = new MsgNodeDataEntity();
                    entity.isSelected = false;
                    entity.data = bean;
                    entities.put(bean.msgID, entity);
                }
                Collection<MsgNodeDataEntity> collection = entities.values();
                if (collection != null) {
                    entries.addAll(collection);
                }
            }
            SortUtils.sortSystemMsg(entries);
        }

        adapter.setData(entries);
        int unReadCount = 0;
        for (MsgNodeDataEntity entity : entries) {
            if (entity != null && entity.data != null && !entity.data.isRead()) {
                unReadCount++;
            }
        }
        // Example: with 2 unread rows, "{$targetNumber}" in the template becomes "2".
        messageCountView.setText(CommonUtils.replace(getString(R.string.text_unread_messages_count), "{$targetNumber}", String.valueOf(unReadCount)));

        int selectedCount = adapter.getSelectedCount();
        deleteView.setSelected(selectedCount > 0);
        String content = selectedCount > 0 ? getActivity().getString(R.string.text_delete) + "(" + selectedCount + ")" : getActivity().getString(R.string.text_delete);
        deleteView.setText(content);

        updateSelectAllState(selectedCount == adapter.getCount());
    }

    /**
     * 更新全选按钮状态
     */
    private void updateSelectAllState(boolean isSelectAll) {

        Drawable drawable = getActivity().getResources().getDrawable(isSelectAll ? R.drawable.account_choice_pressed : R.drawable.account_choice_normal);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its intrinsic minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        selectAllView.setCompoundDrawables(drawable, null, null, null);
        selectAllView.setText(isSelectAll ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Only the back key is consumed. It returns true after leaving through goBack.
     */
    public boolean fragmentOnKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            goBack();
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
