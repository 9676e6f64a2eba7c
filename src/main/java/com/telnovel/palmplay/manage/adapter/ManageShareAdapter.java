/*
 * Lists share targets by name in a RecyclerView, each row showing the name and an icon. The icon
 * is picked by comparing the name with the localized Facebook, WhatsApp, Twitter, messenger and
 * Google strings; a name that matches none leaves the icon background untouched. Taps go to an
 * OnRecyclerViewItemListener, and a row gets a click handler only if a listener exists when it is
 * bound.
 */
package com.telnovel.palmplay.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hzay.market.R;

import java.util.List;

public class ManageShareAdapter extends RecyclerView.Adapter<ManageShareAdapter.ViewHolder> {
    OnRecyclerViewItemListener itemClickListener;
    private List<String> shareNames;
    private LayoutInflater inflater;
    private Context context;
    public ManageShareAdapter(Context context,List<String> shareNames) {
        this.context=context;
        // The list is held by reference, not copied, so later changes to it need a notify call
        // before they show.
        this.shareNames=shareNames;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return shareNames.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if(null != holder){
            if(itemClickListener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than taken from the bind, so
                        // it reflects any moves since binding.
                        int position = holder.getLayoutPosition();
                        itemClickListener.onItemClickListener(holder.itemView, position);
                    }
                });
            }

            String data = shareNames.get(position);
            if(data.equals(context.getResources().getString(R.string.text_facebook))){
                holder.iconView.setBackgroundResource(R.drawable.ic_facebook);
            }else if(data.equals(context.getResources().getString(R.string.text_whatsapp))){
                holder.iconView.setBackgroundResource(R.drawable.ic_whatsapp);
            }else if(data.equals(context.getResources().getString(R.string.text_twitter))){
                holder.iconView.setBackgroundResource(R.drawable.ic_twitter);
            }else if(data.equals(context.getResources().getString(R.string.text_messenger))){
                holder.iconView.setBackgroundResource(R.drawable.ic_message);
            }else if(data.equals(context.getResources().getString(R.string.text_google))){
                holder.iconView.setBackgroundResource(R.drawable.ic_googleplus);
            }

            holder.nameText.setText(data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemlayout = inflater.inflate(R.layout.layout_manage_share_item, parent, false);
        ViewHolder holder = new ViewHolder(itemlayout);
        return holder;
    }

    /**
     * Rows bound while no listener was set get no click handler until they are bound again. Rows
     * bound with a listener call whichever listener is current at click time.
     */
    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener listener){
        this.itemClickListener = listener;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView iconView;


        public ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.item_share_name);
            iconView = (ImageView)itemView.findViewById(R.id.item_share_icon);

        }

    }
    /**
     * Receives the tapped row's view and its layout position.
     */
    public interface OnRecyclerViewItemListener{
        void onItemClickListener(View view, int position);
    }
}
