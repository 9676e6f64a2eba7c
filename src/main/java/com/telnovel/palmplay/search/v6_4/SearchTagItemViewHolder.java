/*
 * Binds one tag row: it shows the TagItem name and reports clicks to the messenger as
 * SearchTagType.Tag. A null item collapses the row to zero height, and a later non-null bind
 * restores the height captured at construction.
 */
package com.telnovel.palmplay.search.v6_4;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmplay.model.v6_0.TagItem;
import com.hzay.market.R;

public class SearchTagItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * The row's layout height read in the constructor; it requires the item view to have layout
     * params by then.
     */
    private int itemHeight;
    private TextView nameView;
    private Activity activity;
    private SearchTagAdapter.SearchIMessenger messenger;

    public SearchTagItemViewHolder(View itemView) {
        super(itemView);
        this.itemHeight = itemView.getLayoutParams().height;
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
    }

    public SearchTagItemViewHolder setActivity(Activity activity){
        this.activity = activity;
        return this;
    }

    public SearchTagItemViewHolder setSearchIMessenger(SearchTagAdapter.SearchIMessenger messenger){
        this.messenger = messenger;
        return this;
    }

    public void bind(TagItem tagItem, int position) {
        // The click handler reads the item from the view tag at click time, so a recycled holder
        // reports the item it shows now, not the one from an earlier bind.
        this.itemView.setTag(tagItem);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object object = itemView.getTag();
                if (object != null && object instanceof TagItem && messenger != null){
                    messenger.onTagClickListener((TagItem) object, SearchTagType.Tag);
                }
            }
        });

        if (tagItem != null) {
            itemView.getLayoutParams().height = itemHeight;
            nameView.setText(tagItem.name);
        } else {
            itemView.getLayoutParams().height = 0;
        }
    }
}
