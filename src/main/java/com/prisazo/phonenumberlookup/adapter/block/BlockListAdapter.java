/*
 * Shows blocked numbers as RecyclerView rows, each with a name or number, an avatar and a button
 * that unblocks the number. getItemViewType returns 0 for every position, so each row is created
 * and bound as a BlockItemHolder. The button removes the row from items at once and then calls
 * BlockActions.removeBlockCall. Its callback shows a toast on success, and on failure or once the
 * list is empty it sends the blockDataUpdateAction local broadcast so a listener can reload the
 * list.
 */
package com.prisazo.phonenumberlookup.adapter.block;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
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
import com.prisazo.phonenumberlookup.blockaction.BlockActions;
import com.prisazo.phonenumberlookup.blockaction.BlockResultCallback;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.ImageLoader;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;

public class BlockListAdapter extends BaseListAdapter<BlockCall> {
    /**
     * Type code that picks the title layout in both onCreateViewHolder and onBindViewHolder;
     * getItemViewType never returns it, so both take the item path.
     */
    private final int titleViewType = 10001;
    private Context context;
    private Activity activity;

    /**
     * The context must be an Activity, since this cast throws ClassCastException for any other
     * Context; the Activity is later handed to ImageLoader for avatars.
     */
    public BlockListAdapter(Context context) {
        super(context);
        this.context = context;
        activity = (Activity) context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == titleViewType) {
            return new TitleHolder(inflater.inflate(R.layout.item_calllog_title, parent, false));
        }else {
            return new BlockItemHolder(inflater.inflate(R.layout.item_block_fragment, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == titleViewType){
            TitleHolder titleHolder = (TitleHolder) holder;
            if (titleHolder != null){
                titleHolder.titleText.setText(context.getString(R.string.Block_List));
            }
        }else {
            final BlockItemHolder itemHolder = (BlockItemHolder) holder;
            if (itemHolder != null){
                // The data is picked by the position this bind was called with, while the click
                // handler below reads the holder's live position, because rows shift after
                // removals.
                final BlockCall blockCall = items.get(position);

                String name = blockCall.getName();
                String phone = blockCall.getNumber();
                String formattedNumber = blockCall.getFormatnumber();
                // The raw number is logged only while Logger.enabled is set.
                if (Logger.enabled) {
                    Logger.log("devlog","telphone: "+phone);
                }
                // With a name, the name is the top line and the formatted number, or the raw
                // number if that is empty, the second. Without a name, the formatted or raw number
                // takes the top line and the second is hidden. For example, name "Ann" with
                // formatted "555 0100" gives two lines; no name, formatted "" and phone "5550100"
                // gives the single line "5550100".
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
                        // Any exception in the removal is printed and swallowed, so a tap cannot
                        // crash the list.
                        try {
                            // The row is removed locally before the unblock call answers, so it
                            // disappears at once. The holder's current position is used; a row
                            // already removed (a second quick tap) has none and is left alone.
                            int position = itemHolder.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) return;
                            items.remove(position);
                            notifyItemRemoved(position);
                            // Marks every remaining row as changed, so each one is bound again
                            // with the text at its new index.
                            notifyItemRangeChanged(0, items.size());

                            // The row is deleted from the block list. A failure shows no toast and
                            // the broadcast reloads the list, so the still-blocked number returns.
                            BlockActions.removeBlockCall(blockCall.getNumber(), new BlockResultCallback() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    if (isSuccess) Toast.makeText(context, R.string.Number_has_been_removed_from_your_blocklist, Toast.LENGTH_SHORT).show();
                                    if (!isSuccess || items != null && items.size() <= 0){ // 列表为空时发送广播
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastActions.blockDataUpdateAction));
                                    }
                                }
                            });
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // The avatar is requested on each bind under "contacts:" plus the number, with the
                // green placeholder drawable, so a recycled holder gets the image for its new row.
                ImageLoader.loadImage(activity, "contacts:" + blockCall.getNumber(), R.drawable.ic_normal_green_40dp, itemHolder.avatarImage);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 不显示标题，所有条目使用同一布局
        return 0;
    }

    /**
     * Holder for a header row; its text is set in the shared typeface in bold.
     */
    private class TitleHolder extends RecyclerView.ViewHolder{
        private TextView titleText;

        public TitleHolder(View itemView) {
            super(itemView);
            Typeface typeface = FontUtil.getTypeface();
            titleText = itemView.findViewById(R.id.item_calllog_title_tv);
            titleText.setTypeface(typeface, Typeface.BOLD);
        }
    }

    private class BlockItemHolder extends RecyclerView.ViewHolder {
        private FrameLayout clickArea;
        private TextView nameText;
        private TextView infoText;
        private ImageView actionButton;
        private ImageView avatarImage;

        public BlockItemHolder(View itemView) {
            super(itemView);
            Typeface typeface = FontUtil.getTypeface();
            clickArea = itemView.findViewById(R.id.item_block_click);
            nameText = itemView.findViewById(R.id.item_block_name);
            infoText = itemView.findViewById(R.id.item_block_info);
            actionButton = itemView.findViewById(R.id.item_block_bt);
            avatarImage = itemView.findViewById(R.id.item_block_iamge);

            // setTextDirection exists only from API 17; forcing left-to-right keeps digits and a
            // leading plus sign in order under right-to-left locales.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                nameText.setTextDirection(View.TEXT_DIRECTION_LTR);
                infoText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

            nameText.setTypeface(typeface);
            infoText.setTypeface(typeface);
        }
    }
}
