/*
 * Lists music singers, one row each with a cover image and a name, and opens the singer's songs
 * when a row is tapped. The adapter keeps its own copy of the list, a highlight string and a row
 * background. setSelectedText and setItemBgResId refresh rows only when their notify flag is true;
 * otherwise the change shows at each row's next bind. Every bound row stores its singer as the
 * view tag, which the single shared click listener reads back.
 */
package com.telnovel.palmplay.main.fragment.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.model.v6_1.MusicSinger;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class MusicSingerRecyclerViewAdapter extends RecyclerView.Adapter{
	private List<MusicSinger> singers =new ArrayList<MusicSinger>();
	private Activity activity;
	/**
	 * Per-adapter base for image tags; the row position is added to it when each icon loads.
	 */
	private final int idBase=DefaultDrawables.nextColorIndex();
	private String selectedText;
	private String fromPage;
	private int itemBgResId=R.drawable.selector_category_item_bg;

	public MusicSingerRecyclerViewAdapter(Activity activity, List<MusicSinger> singers,String fromPage) {
		this.activity = activity;
		this.fromPage=fromPage;
		this.singers.clear();
		if(singers!=null&&singers.size()>0){
			this.singers.addAll(singers);
		}
	}

	@Override
	public int getItemCount() {
		return singers.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final SingerViewHolder singerViewHolder=(SingerViewHolder)holder;
		// Set on every bind so a new itemBgResId also reaches recycled rows.
		singerViewHolder.itemView.setBackgroundResource(itemBgResId);

		final MusicSinger singer= singers.get(position);
		singerViewHolder.itemView.setTag(singer);
		singerViewHolder.itemView.setOnClickListener(itemClickListener);

		// A null entry is shown with an empty url and name, and the highlight check below stops at
		// the empty name before singer.name is read.
		final String iconUrl=singer==null? "":singer.imgUrl;
		ImageLoader.displayImage(iconUrl, RankItemType.SINGER, idBase + position, true, singerViewHolder.icon);
		final String nameStr=singer==null? "":singer.name;
		singerViewHolder.nameView.setText(nameStr);

		// Case-insensitive, and only the first match is colored. For example, with name "Adele"
		// and text "de", the lowercase index is 1, so characters 1 to 3 ("de") turn blue. The
		// index found on the lowercased name is applied directly to the original string.
		if (!TextUtils.isEmpty(selectedText)&&!TextUtils.isEmpty(nameStr)&&singer.name.toLowerCase().contains(selectedText.toLowerCase())) {
			SpannableStringBuilder style = new SpannableStringBuilder(nameStr);
			int start =nameStr.toLowerCase().indexOf(selectedText.toLowerCase());
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_blue)), start, start+selectedText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			singerViewHolder.nameView.setText(style);
    	}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SingerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_music_singer_list_item,parent,false));
	}

	/**
	 * Replaces the contents and always notifies; null or empty data leaves no rows.
	 */
	public void setData(List<MusicSinger> data) {
		this.singers.clear();
		if(data!=null&&data.size()>0){
			this.singers.addAll(data);
		}
		this.notifyDataSetChanged();
	}

	public void setItemBgResId(int resId,boolean notify){
		this.itemBgResId=resId;
		if(notify){
			notifyDataSetChanged();
		}

	}

	public void setSelectedText(String selectedText, boolean notify) {
		this.selectedText=selectedText;
		if (notify)
			this.notifyDataSetChanged();
	}

	static final class SingerViewHolder extends RecyclerView.ViewHolder{
		private ImageView icon;
		private TextView nameView;

		public SingerViewHolder(View itemView) {
			super(itemView);
			this.icon=(ImageView)itemView.findViewById(R.id.iv_icon);
			this.nameView=(TextView)itemView.findViewById(R.id.tv_singer_name);
		}
	}


	/**
	 * One listener serves every row. It ignores views without a MusicSinger tag and singers whose
	 * singerID is empty.
	 */
	private View.OnClickListener itemClickListener=new View.OnClickListener(){

		@Override
		public final void onClick(View v) {
			if(v!=null&&v.getTag()!=null&&v.getTag() instanceof MusicSinger){
				MusicSinger singer=(MusicSinger)v.getTag();
				if(singer!=null&&!TextUtils.isEmpty(singer.singerID)){
					AppDetailActivity.switchToMusicSongFragment(activity, singer.name, singer.singerID, fromPage);
				}
			}
		}
	};
}
