/*
 * Lists blocked numbers in a dialog's RecyclerView, building every row from item_block_fragment as
 * a BlockItemHolder. getItemViewType is not overridden, and RecyclerView.Adapter returns 0 by
 * default, so onBindViewHolder always takes its item branch. Each row shows a name and number, or
 * only a number. A button deletes the row from items at once and then asks BlockCallManager to
 * remove the number; its callback shows a toast and may send a local broadcast so listeners
 * reload.
 */
package com.prisazo.phonenumberlookup.adapter.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.base.BaseListAdapter;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.blockcall.BlockCallManager;
import com.prisazo.phonenumberlookup.blockcall.BlockCallback;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;

/**
 * Dialog version of the block list, without avatars. Removing a row calls
 * BlockCallManager.removeFromWhiteList.
 */
public class BlockCallListAdapter extends BaseListAdapter<BlockCall> {
    /**
     * Compared only in onBindViewHolder; the default view type 0 never equals it.
     */
    private final int titleViewType = 10001;
    private Context context;

    /**
     * The context is kept for string lookups, toasts and the LocalBroadcastManager; unlike in
     * BlockListAdapter it is not cast to Activity, so any Context works.
     */
    public BlockCallListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the block item layout.
        return new BlockItemHolder(inflater.inflate(R.layout.item_block_fragment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == titleViewType){
            BlockTitleHolder titleHolder = (BlockTitleHolder) holder;
            if (titleHolder != null){
                titleHolder.titleText.setText(context.getString(R.string.Block_List));
            }
        }else {
            BlockItemHolder itemHolder = (BlockItemHolder) holder;
            if (itemHolder != null){
                // The bind-time position picks the data, while the click handler later reads the
                // holder's live position instead.
                final BlockCall blockCall = items.get(position);

                // These three values feed the fallback below, and any of them may be null or
                // empty.
                String name = blockCall.getName();
                String phone = blockCall.getNumber();
                String formattedNumber = blockCall.getFormatnumber();

                // The raw number is logged only while Logger.enabled is set.
                if (Logger.enabled) {
                    Logger.log("devlog","telphone: "+phone);
                }

                // With a name, the name is the top line and the formatted number, or the raw
                // number if that is empty, the second. Without a name, the formatted or raw number
                // takes the top line and the second is hidden; for example, a null name with
                // formatted "555 0100" shows only "555 0100".
                if (name != null && !"".equals(name)){
                    itemHolder.nameText.setText(name);
                    if (formattedNumber != null && !"".equals(formattedNumber)){
                        itemHolder.infoText.setText(formattedNumber);
                    }else {
                        if(phone!=null){
                            itemHolder.infoText.setText(phone);
                        }
                    }
                    itemHolder.infoText.setVisibility(View.VISIBLE);
                }else {
                    if (formattedNumber != null && !"".equals(formattedNumber)){
                        itemHolder.nameText.setText(formattedNumber);
                        itemHolder.infoText.setVisibility(View.GONE);
                    }else {
                        if(phone!=null){
                            itemHolder.nameText.setText(phone);
                            itemHolder.infoText.setVisibility(View.GONE);
                        }
                    }
                }

                itemHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception from the removal or from the manager call is printed and
                        // swallowed, so a tap cannot crash the dialog.
                        try {
                            // The row is removed locally first, so it vanishes before the manager
                            // answers. The holder's current position is used; a row already
                            // removed (a second quick tap) has none and is left alone.
                            int position = itemHolder.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) return;
                            items.remove(position);
                            notifyItemRemoved(position);
                            // Every remaining row is marked as changed, so each is rebound with
                            // the text at its new index.
                            notifyItemRangeChanged(0, items.size());

                            // The toast appears only on success.
                            BlockCallManager.removeFromWhiteList(blockCall.getNumber(), new BlockCallback() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    if (isSuccess) Toast.makeText(context, R.string.Number_has_been_removed_from_your_blocklist, Toast.LENGTH_SHORT).show();
                                    // items already excludes the removed row here, so this fires
                                    // while one number or none is left, or on a failure, which
                                    // reloads the list with the number still in it. It sends
                                    // whiteDataUpdateAction.
                                    if (!isSuccess || items != null && items.size() <= 1){ // 发送广播
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastActions.whiteDataUpdateAction));
                                    }
                                }
                            });
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private class BlockTitleHolder extends RecyclerView.ViewHolder{
        private TextView titleText;

        protected BlockTitleHolder() {
            super(null);
        }
    }

    /**
     * Holds the views of one row; unlike BlockListAdapter's holder, it has no avatar and sets no
     * text direction.
     */
    private class BlockItemHolder extends RecyclerView.ViewHolder {
        private FrameLayout clickArea;
        private TextView nameText;
        private TextView infoText;
        private ImageView actionButton;

        public BlockItemHolder(View itemView) {
            super(itemView);
            Typeface typeface = FontUtil.getTypeface();
            clickArea = itemView.findViewById(R.id.item_block_click);
            nameText = itemView.findViewById(R.id.item_block_name);
            infoText = itemView.findViewById(R.id.item_block_info);
            actionButton = itemView.findViewById(R.id.item_block_bt);

            // Both text views take the shared FontUtil typeface at regular weight; no bold is
            // applied here.
            nameText.setTypeface(typeface);
            infoText.setTypeface(typeface);
        }
    }
}
