/*
 * Shows downloaded e-books from DownloadManager in a ListView, wrapping each FileDownloadInfo in a
 * ManagerBookInfo that holds a selected flag for that row. The constructor binds the adapter to
 * the list at once. onResume, or a completed download of type 11, rebuilds bookInfoList through
 * reloadData. setCheck turns on check mode, which decides whether a row tap toggles selection or
 * opens the book. Selection changes, bulk deletes and reloads are reported to an optional
 * IMessenger, and each row's operator button opens a popup menu whose delete entry asks for
 * confirmation before removing the item.
 */
package com.telnovel.palmplay.manage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.adapter.PalmPlayBaseDownloadAdapter;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.CommonPopupWindow;
import com.telnovel.palmplay.customview.CustomStateView;
import com.telnovel.palmplay.customview.PopMenuItemSelectedListener;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends PalmPlayBaseDownloadAdapter and overrides its loader* hooks to give the detail type, the
 * status listener and that listener's key.
 */
public class ManagerEBookAdapter extends PalmPlayBaseDownloadAdapter {

	/**
	 * Passed to IMessenger after reloadData finishes; the other notifications call the no-argument
	 * onMessenger instead.
	 */
	public static final String MANAGE_EBOOK_COMPLETE = "manage.ebook.complete";

	private IMessenger messenger;
	private ListView listView;

	/**
	 * Rows in the order getFilterData returns them; ListView positions index directly into this
	 * list, so each change here is followed by notifyDataSetChanged.
	 */
	List<ManagerBookInfo> bookInfoList;

	/**
	 * When true, rows show a check icon and a row tap toggles selection instead of opening the
	 * book.
	 */
	private boolean checkMode;
	/**
	 * Fixed at construction; getView adds the row position to it, so each row passes its own index
	 * to ImageLoader, e.g. a base of 7 gives row 3 the index 10.
	 */
	private final int iconIdBase;
	/**
	 * Created on the first operator-button click and reused for later rows.
	 */
	private CommonPopupWindow popupWindow;
	private int[] menuIconIds;
	private int[] menuTextIds;


	 /**
	  * Forwarded to DownloadDecorator and to every statistics record; null until setPageParamInfo
	  * is called.
	  */
	 PageParamInfo pageParamInfo;

	/**
	 * 设置页面参数
	 */
	public void setPageParamInfo(PageParamInfo pageParamInfo) {
		this.pageParamInfo = pageParamInfo;
	}


	/**
	 * Shown by the ListView instead of rows when getCount returns 0; may be null.
	 */
	private View emptyView;

	/**
	 * Wires the adapter into listView immediately, so the list is live before any data is loaded
	 * and shows nothing until reloadData runs.
	 */
	public ManagerEBookAdapter(Activity activity,ListView listView,View emptyView){
		super(activity);
		bookInfoList = new ArrayList<>();

		iconIdBase =  DefaultDrawables.nextColorIndex();

		// Parallel arrays handed to the popup, where index i of the text array pairs with index i
		// of the icon array, so both keep the same length; only delete is offered here, although
		// popMenuItemListener also matches open and activate.
		menuTextIds = new int[] {R.string.text_delete };
		menuIconIds = new int[]{R.drawable.selector_download_btn_delete
		};
		this.listView = listView;
		this.emptyView = emptyView;

		if (this.emptyView != null) {
			this.listView.setEmptyView(this.emptyView);
		}
		this.listView.setAdapter(this);
		// Row taps go to downloadItemClickListener, which checks checkMode itself;
		// selectItemClickListener is only reachable through getOnItemClickListener.
		this.listView.setOnItemClickListener(downloadItemClickListener);
	}

	/**
	 * Rebuilds every row from DownloadManager with selected set to false, so a reload drops any
	 * selection the user had made.
	 */
	private void reloadData() {
	    bookInfoList.clear();
        List<FileDownloadInfo> fileDownloadInfoList = getFilterData();
        for (FileDownloadInfo info: fileDownloadInfoList) {
            ManagerBookInfo managerBookInfo = new ManagerBookInfo();
            managerBookInfo.downloadInfo = info;
            managerBookInfo.selected = false;
            bookInfoList.add(managerBookInfo);
        }
        // Notifying before the messenger call means the host reads a count and selection state
        // that already match the new list.
        notifyDataSetChanged();

        // 通知Activity去设置bottom行的标志位
        if (messenger != null) {
            messenger.onMessenger(MANAGE_EBOOK_COMPLETE);
        }
    }

	/**
	 * Deletes each selected book from DownloadManager and from bookInfoList while summing
	 * sourceSize; the toast shows only when that sum is above zero, e.g. two selected books of 300
	 * and 500 bytes give 800 and a toast, while no selection gives 0 and no toast.
	 */
	public void cleanSelected(){
		int countSize = 0;

		// Selected rows are collected and removed after the loop, since removing inside the
		// for-each would throw ConcurrentModificationException.
		List<ManagerBookInfo> selectedApps = new ArrayList<>();
		for (ManagerBookInfo info : bookInfoList) {
			if(info != null && info.selected) {
				countSize += info.downloadInfo.sourceSize;
				selectedApps.add(info);

				DownloadManager.getInstance().removeDownloadedInfo(info.downloadInfo.itemID);
			}
		}

		bookInfoList.removeAll(selectedApps);

		if(countSize > 0){
			ToastManager.getInstance().show(activity, R.string.deleting_completed);

		}

		notifyDataSetChanged();

		if(messenger != null)
			messenger.onMessenger();
	}

	@Override
	public int getCount() {
		return bookInfoList.size();
	}

	/**
	 * Queries DownloadManager for the inherited detailType on every call; nothing is cached here.
	 */
	public List<FileDownloadInfo> getFilterData() {
		return DownloadManager.getInstance().getShadowDownloadedInfoListWithType(detailType);
	}

	@Override
	public Object getItem(int position) {
		return bookInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id shifts when rows above it are removed.
		return position;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener(){
		return selectItemClickListener;
	}

	/**
	 * Returns a one-element array whose slot 0 counts selected rows, e.g. three of five selected
	 * gives [3].
	 */
	public long[] getSelectedCountAndSize(){
		long[] countSize = new long[1];
		for (ManagerBookInfo info : bookInfoList) {
			if(info != null && info.selected) {
				countSize[0]++;
			}
		}
		return countSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 		// On first use the row's views are inflated and cached in an EBookItemHolder stored as the
 		// view tag; recycled rows take the holder back from that tag.
 		EBookItemHolder itemHolder = null;

		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_manage_ebook_list_item, parent, false);

			itemHolder = new EBookItemHolder();
			itemHolder.checkView = (ImageView)convertView.findViewById(R.id.iv_check);
			itemHolder.iconView = (ImageView)convertView.findViewById(R.id.iv_image);
			itemHolder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			itemHolder.authorView = (TextView)convertView.findViewById(R.id.tv_author);
			itemHolder.sizeView = (TextView)convertView.findViewById(R.id.tv_size);
			itemHolder.priceView = (TextView)convertView.findViewById(R.id.tv_price);
			itemHolder.dividerView = convertView.findViewById(R.id.view_divider_line);
			itemHolder.childDividerView = convertView.findViewById(R.id.view_child_divider_line);
			itemHolder.operatorButton = (ImageButton)convertView.findViewById(R.id.ib_operator);

			itemHolder.activeView = (CustomStateView)convertView.findViewById(R.id.id_active);

			convertView.setTag(itemHolder);
		}else{
			itemHolder = (EBookItemHolder) convertView.getTag();
		}

		if(position != getCount() - 1 && getCount() > 1){
			itemHolder.dividerView.setVisibility(View.VISIBLE);
			itemHolder.childDividerView.setVisibility(View.GONE);
		}else{
			itemHolder.dividerView.setVisibility(View.VISIBLE);
			itemHolder.childDividerView.setVisibility(View.GONE);
		}

		ManagerBookInfo info = bookInfoList.get(position);

		// The normal check image is set first and swapped for the pressed image only when
		// selected, so a recycled row does not keep the previous row's image.
		if(isCheck()){
			itemHolder.checkView.setVisibility(View.VISIBLE);
			itemHolder.checkView.setImageResource(R.drawable.account_choice_normal);
			itemHolder.checkView.setSelected(info.selected);
			if (itemHolder.checkView.isSelected()) {
				itemHolder.checkView.setImageResource(R.drawable.account_choice_pressed);
			}
		}else{
			itemHolder.checkView.setVisibility(View.GONE);
		}

		// The third argument is iconIdBase plus position, distinct for each row.
		ImageLoader.loadImage(info.downloadInfo.iconUrl, RankItemType.EBOOK, iconIdBase + position, itemHolder.iconView);
		itemHolder.nameView.setText(info.downloadInfo.name);
		// The author line is filled from versionName of the download info.
		itemHolder.authorView.setText(info.downloadInfo.versionName);
		itemHolder.sizeView.setText(FileUtils.getSizeName(info.downloadInfo.sourceSize));
		CommonUtils.dispPrice(activity, info.downloadInfo, itemHolder.priceView);

		// These listeners are shared by all rows and find the row with
		// listView.getPositionForView, so no position is stored per view.
		itemHolder.operatorButton.setOnClickListener(operatorClickListener);
		itemHolder.activeView.setOnClickListener(activeClickListener);
		// INVISIBLE rather than GONE keeps the row layout the same whether or not the activate
		// view shows.
		itemHolder.activeView.setVisibility(info.downloadInfo.isNeedActive() ? View.VISIBLE : View.INVISIBLE);
		CommonUtils.dispActive(activity, info.downloadInfo, itemHolder.activeView);

		return convertView;
	}

	public boolean isCheck(){
		return checkMode;
	}

	@Override
	public int loaderDetailType() {
		// Detail type reported to the base class; onDownloadComplete compares incoming downloads
		// against the same 11.
		return 11;
	}

	/**
	 * *监听器
	 */
	@Override
	public InterfaceStatusChange loaderInterfaceStatusChange() {
		// Only onDownloadComplete acts; progress, pause, delete and package callbacks are empty
		// and leave the list unchanged.
		return new InterfaceStatusChange() {

			@Override
			public void onDownloadStart(FileDownloadInfo fileDownloadInfo) {
			}

			@Override
			public void onDownloadResume(FileDownloadInfo fileDownloadInfo) {
			}

			@Override
			public void onDownloadProgressUpdate(FileDownloadInfo fileDownloadInfo, long downSize, long totalSize, int percent) {

			}

			@Override
			public void onDownloadPause(FileDownloadInfo fileDownloadInfo) {
			}

			@Override
			public void onDownloadError(FileDownloadInfo fileDownloadInfo) {
			}

			@Override
			public void onDownloadComplete(FileDownloadInfo fileDownloadInfo) {
	            // Null infos and downloads of any other type are ignored, so only completions of
	            // type 11 trigger a reload.
	            if(fileDownloadInfo != null && 11 == fileDownloadInfo.type)
				    reloadData();
			}

			@Override
			public void onDownloadDelete(FileDownloadInfo fileDownloadInfo) {
			}

			@Override
			public void onAppPackageAdded(String packageName,int flag) {

			}

			@Override
			public void onAppPackageRemoved(String packageName,int flag) {

			}

			@Override
			public void onActivated(FileDownloadInfo downloadInfo) {

			}
		};
	}

	@Override
	public Object loaderInterfaceStatusChangeObjectKey() {
		// The adapter instance itself serves as the key for its status listener.
		return this;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on each resume picks up books added or removed while the screen was hidden,
		// and clears selections.
		reloadData();
	}

	public void setCheck(boolean isCheck){
		this.checkMode = isCheck;
	}

	public void setIMessenger(IMessenger messenger){
		this.messenger = messenger;
	}

	/**
	 * Works as a toggle: if any row is unselected all become selected, otherwise all are cleared;
	 * with [true, false] the first loop finds the false and both end selected, and with [true,
	 * true] both end unselected.
	 */
	public void setSelectAll(){
		boolean isValid = false;

		for (ManagerBookInfo info : bookInfoList) {
			if (info != null && !info.selected) {
				isValid = true;
				break;
			}
		}

		for (ManagerBookInfo info : bookInfoList) {
			if(info != null)
				info.selected = isValid;
		}
		notifyDataSetChanged();

		if(messenger != null)
			messenger.onMessenger();
	}

	/**
	 * Sets every non-null row's flag to reset and notifies the messenger; it does not call
	 * notifyDataSetChanged itself.
	 */
	public void setUnSelectAll(boolean reset){
		for (ManagerBookInfo info : bookInfoList) {
			 if(info != null)
				 info.selected = reset;
		}

		if(messenger != null)
			messenger.onMessenger();
	}

 	/*** 切换点击项的选中状态 */
    private AdapterView.OnItemClickListener selectItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			// Out-of-range positions return early before indexing bookInfoList.
			if(position < 0 || position >= bookInfoList.size())
				return;
			ManagerBookInfo appInfo = bookInfoList.get(position);
			if(appInfo != null){
				appInfo.selected = !appInfo.selected;
				notifyDataSetChanged();
				if(messenger != null)
					messenger.onMessenger();
			}
		}
	};

	/**
	 * 下载项点击：选择模式下切换选中，否则打开并统计点击
	 */
	AdapterView.OnItemClickListener downloadItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (position < 0 || position >= bookInfoList.size()) {
				return;
			}

			ManagerBookInfo managerBookInfo = bookInfoList.get(position);

			// In check mode a tap toggles the row; otherwise the book is opened through
			// DownloadDecorator, and isNeedActive, read after that call, picks the Activate or
			// Open statistics record.
			if (isCheck()) {
				if (managerBookInfo != null) {
					managerBookInfo.selected = !managerBookInfo.selected;
					notifyDataSetChanged();
				}

				if(messenger != null)
					messenger.onMessenger();

			} else {
				DownloadDecorator.clickDownloadedInfo(activity, managerBookInfo.downloadInfo, pageParamInfo);
				if (managerBookInfo.downloadInfo.isNeedActive()) {
					ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Local_Ebook_Activate"));
				} else {
					ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Local_Ebook_Open"));
				}

			}
		}
	};




	/** Function Manage - Activate 按钮点击事件 */
	private View.OnClickListener activeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position comes from the tapped child view because one listener serves every row.
			int position = listView.getPositionForView(v);
			ManagerBookInfo info = bookInfoList.get(position);
			if (info != null && info.downloadInfo != null) {
				DownloadDecorator.clickDownloadedInfo(activity, info.downloadInfo, pageParamInfo);
				if (info.downloadInfo.isNeedActive()) {
					ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Local_Ebook_Activate"));
				} else {
					ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Local_Ebook_Open"));
				}
			}
		}
	};

	/** 操作按钮点击 */
	private View.OnClickListener operatorClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The row's ManagerBookInfo is handed to the popup as data and comes back as the data
			// argument of popMenuItemListener.onItemClicked.
			int position = listView.getPositionForView(v);
			ManagerBookInfo managerBookInfo = bookInfoList.get(position);
			if (managerBookInfo != null && managerBookInfo.downloadInfo != null) {
				if(popupWindow==null){
					popupWindow = new CommonPopupWindow(activity);
				}
				popupWindow.setData(menuTextIds, menuIconIds, managerBookInfo, popMenuItemListener);
				popupWindow.onShow(v);
			}
		}
    };

	/** 实现menu监听器 */
	private PopMenuItemSelectedListener popMenuItemListener = new PopMenuItemSelectedListener(){

		@Override
		public void onItemClicked(Object data, String menuItemText) {
			// Menu entries are matched by their displayed text against the string resources, so
			// the ids in menuTextIds must resolve to these same strings.
			final ManagerBookInfo info = (ManagerBookInfo) data;

			if (data == null || menuItemText == null) {
				return;
			}

			if(menuItemText.equals(activity.getString(R.string.text_open))) {
				DownloadDecorator.clickDownloadedInfo(activity, info.downloadInfo, pageParamInfo);
				ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Local_Ebook_Open"));

			} else if(menuItemText.equals(activity.getString(R.string.text_active))) {
				DownloadDecorator.clickDownloadedInfo(activity, info.downloadInfo, pageParamInfo);
				ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Local_Ebook_Activate"));

			} else if(menuItemText.equals(activity.getString(R.string.text_delete))) {
				if(info == null){
					return;
				}

				final DialogBuilder dialogBuilder = new DialogBuilder();
				CustomDialog customDialog = new CustomDialog(activity);
				// Removal happens only in the positive button's handler; cancelling leaves both
				// DownloadManager and the list unchanged.
				customDialog.showCheckBoxFunctionDialog(dialogBuilder.hideTitle()
						.setMessage((activity).getResources().getString(R.string.delete_content))
						.hideCheckBox()
						.setNegativeBtnText((activity).getResources().getString(R.string.text_cancel))
						.setPositiveBtnText((activity).getResources().getString(R.string.text_ok))
						.setPositiveBtnOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// info is the final reference captured when the menu item was
								// clicked; the download is removed from DownloadManager before the
								// row leaves bookInfoList.
								if (info.downloadInfo != null) {
									DownloadManager.getInstance().removeDownloadedInfo(info.downloadInfo.itemID);
								}

                                // This delete path refreshes the list and records a statistic but
                                // does not call the messenger, unlike cleanSelected.
                                bookInfoList.remove(info);
                                notifyDataSetChanged();
								ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo,"Local_Ebook_Delete"));
							}
						}));
			}
		}
	};

	/**
	 * Holds a row's child views so getView skips repeated findViewById lookups on recycled rows.
	 */
	private final class EBookItemHolder{
		public ImageView checkView;
		public ImageView iconView;
		public TextView nameView;
		public TextView authorView;
		public TextView sizeView;
		public TextView priceView;
		public ImageButton operatorButton;
		public View childDividerView;
		public View dividerView;
		public CustomStateView activeView;
	}

	/**
	 * Pairs one downloaded item with its selection flag; the flag exists only in this wrapper, so
	 * the fresh wrappers built by reloadData start unselected.
	 */
	public static class ManagerBookInfo {
		FileDownloadInfo downloadInfo;
		boolean selected;
	}
}
