/*
 * Backs a language picker list with the entries LanguageManager supplies. Its click listener,
 * returned by getOnItemClickListener, marks the clicked entry selected and redraws the rows.
 * submitChangeLanguage then passes the selected entry back to LanguageManager. Row views are built
 * once per position and cached, and each row's dividers and left inset depend on its place in the
 * list.
 */
package com.telnovel.palmplay.setting.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class IndividualCenterLanguageAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private List<LanguageManager.LanguageEntity> languageEntities = new ArrayList<LanguageManager.LanguageEntity>();
	/**
	 * Caches each row's view by position. getView uses this cache instead of the recycled
	 * convertView, so every position is inflated at most once and keeps its own view.
	 */
	private SparseArray<View> viewCache = new SparseArray<View>();
	/**
	 * Given in dp here and replaced by its pixel value in the constructor.
	 */
	private int padding = 18;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			final int length = languageEntities.size();
			// Out-of-range positions leave every selection unchanged, though the list is still
			// redrawn. For position 2 of four entries, entries 0, 1 and 3 become unselected and
			// entry 2 selected. Null entries are skipped.
			if(position >= 0 && position < length){
				LanguageManager.LanguageEntity languageEntity = null;
				for(int i = 0; i < length; i++){
					languageEntity = languageEntities.get(i);
					if(languageEntity != null){
						languageEntity.isSelected = (i == position);
					}
				}
			}
			notifyDataSetChanged();
		}
	};

	public IndividualCenterLanguageAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.padding = DisplayUtil.dip2px(context, padding);
		// The empty list is handed to getLanguageEntity and replaced by whatever list it returns.
		this.languageEntities = LanguageManager.getInstance().getLanguageEntity(this.context, this.languageEntities);
	}

	@Override
	public int getCount() {
		return languageEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return languageEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener(){
		return this.itemClickListener;
	}

	/**
	 * Walks the list in order and stops at the first non-null selected entry.
	 */
	public LanguageManager.LanguageEntity getSelectedLanguageEntity(){
		final int length = languageEntities.size();
		LanguageManager.LanguageEntity languageEntity = null;
		for(int i = 0; i < length; i++){
			languageEntity = languageEntities.get(i);
			if(languageEntity != null){
				if(languageEntity.isSelected){
					break;
				}
			}
		}
		return languageEntity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convertView2 = null;

		ViewHolder holder = null;
		convertView2 = viewCache.get(position);
		if (convertView2 == null) {
			holder = new ViewHolder();
			convertView2 = inflater.inflate(R.layout.layout_language_list_item, parent, false);
			holder.topView = convertView2.findViewById(R.id.top_view);
			holder.bottomView = convertView2.findViewById(R.id.bottom_view);
			holder.titleView = (TextView)convertView2.findViewById(R.id.tv_title);
			holder.arrowView = (ImageView)convertView2.findViewById(R.id.img_arrow);
			convertView2.setTag(holder);
			viewCache.put(position,convertView2);
		} else {
			holder = (ViewHolder) convertView2.getTag();
		}

		// Only the first row's top divider spans the full width. Later rows are inset on the left
		// by the converted padding.
		holder.topView.setPadding(position == 0?0:padding, 0, 0, 0);
		// A single row shows both dividers. The last of several rows also shows both,
		// and every other row shows only the top one.
		if(position == 0 && position == languageEntities.size() - 1){
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.VISIBLE);
		} else if(position != 0 && position == languageEntities.size() - 1){
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.VISIBLE);
		} else {
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.GONE);
		}

		LanguageManager.LanguageEntity languageEntity = languageEntities.get(position);
		if(languageEntity != null) {
			// A null name shows as empty text. A null entry leaves the cached row's previous text
			// and selection state.
			holder.titleView.setText(languageEntity.name == null?"":languageEntity.name);
			holder.arrowView.setSelected(languageEntity.isSelected);
		}

		return convertView2;
	}

	public void submitChangeLanguage(){
		LanguageManager.LanguageEntity languageEntity = getSelectedLanguageEntity();
		// Applies the chosen language through LanguageManager, using the context given at
		// construction.
		LanguageManager.getInstance().submitChangeLanguage(context, languageEntity);
	}

	private final class ViewHolder {
		View topView;
		View bottomView;
		TextView titleView;
		ImageView arrowView;
	}

}
