/*
 * Shows one text row whose string comes from an entity's resource id, and collapses the row
 * entirely when that text ends up empty.
 */
package com.telnovel.palmplay.search.v6_4;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hzay.market.R;

/**
 * ViewHolder for res item.
 */
public class SearchResItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cached once in the constructor so bind does not repeat the view lookup.
     */
    private TextView contentView;

    public SearchResItemViewHolder(View itemView) {
        super(itemView);

        contentView = (TextView) itemView.findViewById(R.id.tv_content);
    }

    /**
     * A null entity, or an id that cannot be resolved, throws or skips into an empty string, so
     * the row is hidden rather than failing the bind.
     */
    public void bind(SearchTagAdapter.SearchTagEntity searchTagEntity) {
        String content = "";
        if (searchTagEntity != null) {
            try {
                content = itemView.getContext().getString(searchTagEntity.strID);
            } catch (Exception e) {
            }
        }
        contentView.setText(content);
        // Both branches set height and visibility because holders are reused, and a hidden row
        // must become visible again when it is rebound with text.
        if (TextUtils.isEmpty(contentView.getText().toString())) {

            itemView.getLayoutParams().height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }
    }
}
