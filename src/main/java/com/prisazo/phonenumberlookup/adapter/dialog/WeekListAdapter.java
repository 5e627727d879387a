/*
 * Shows weekday check rows in a dialog, where the row with weekId -1 acts as "All". The code
 * treats index 0 as that row, so the list must put it first. A tap changes each affected
 * WeekInfo's select flag and ticks the checkboxes of rows on screen, found through the
 * RecyclerView, without any notify call; rows off screen pick up their flag when they are next
 * bound. isAllSelected and isNoneSelected ignore the All row and read only the day flags.
 */
package com.prisazo.phonenumberlookup.adapter.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.base.BaseListAdapter;
import com.prisazo.phonenumberlookup.bean.WeekInfo;
import com.prisazo.phonenumberlookup.helper.FontUtil;

public class WeekListAdapter extends BaseListAdapter<WeekInfo> {
    /**
     * Must be the RecyclerView this adapter is attached to, since it is asked for the holders of
     * visible positions.
     */
    private RecyclerView recyclerView;

    public WeekListAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeekItemHolder(inflater.inflate(R.layout.item_dialog_weeks, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final WeekItemHolder itemHolder = (WeekItemHolder) holder;
        final WeekInfo weekInfo = items.get(position);
        // A null entry leaves the recycled holder's text, listener and checkbox unchanged.
        if (weekInfo != null) {
            itemHolder.titleText.setText(weekInfo.getWeek());
            itemHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (weekInfo.getWeekId() == -1) { // 点击了 All，选择所有
                            // The All row sets every row to the opposite of its own current tick.
                            if (itemHolder.checkBox.isChecked()) {
                                setAllSelected(false);
                            } else {
                                setAllSelected(true);
                            }
                        } else { // 点击了其他条目
                            if (itemHolder.checkBox.isChecked()) { // 已选中
                                itemHolder.checkBox.setChecked(false);
                                weekInfo.setSelect(false);

                                // Position 0 is taken to be All; if that row is off screen its
                                // holder is null and only its flag changes, which shows at its
                                // next bind.
                                if (items.size() > 0) {
                                    items.get(0).setSelect(false); // All也要取消选择
                                    WeekItemHolder weekItemHolder = (WeekItemHolder) recyclerView.findViewHolderForAdapterPosition(0);
                                    if (weekItemHolder != null) {
                                        weekItemHolder.checkBox.setChecked(false);
                                    }
                                }
                            } else { // 未选中
                                itemHolder.checkBox.setChecked(true);
                                weekInfo.setSelect(true);

                                // For example, with Monday to Saturday ticked, ticking Sunday
                                // makes isAllSelected true and All at position 0 is ticked too;
                                // while any day is still clear, All stays as it was.
                                if (isAllSelected()) { // 判断是否全选
                                    if ((items.size() > 0)) {
                                        items.get(0).setSelect(true); // All也要选择
                                        WeekItemHolder weekItemHolder = (WeekItemHolder) recyclerView.findViewHolderForAdapterPosition(0);
                                        if (weekItemHolder != null) {
                                            weekItemHolder.checkBox.setChecked(true);
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // A recycled holder is reset to this row's stored flag.
            itemHolder.checkBox.setChecked(weekInfo.isSelect());
        }
    }

    /**
     * Sets the flag on every item, the All row included, but ticks only holders on screen;
     * findViewHolderForAdapterPosition returns null for the rest, which read their flag at their
     * next bind.
     */
    private void setAllSelected(boolean isSelected) {
        if (items != null) {
            try {
                for (int i = 0; i < items.size(); i++) {
                    WeekInfo weekInfo = items.get(i);
                    weekInfo.setSelect(isSelected);

                    WeekItemHolder itemHolder = (WeekItemHolder) recyclerView.findViewHolderForAdapterPosition(i); // 获取可视范围条目
                    if (itemHolder != null){
                        itemHolder.checkBox.setChecked(isSelected);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when every day other than All is selected. An empty or null list also gives
     * true, as does an exception, which is printed and then falls through to true.
     */
    private boolean isAllSelected() {
        if (items != null) {
            try {
                for (int i = 0; i < items.size(); i++) {
                    WeekInfo weekInfo = items.get(i);

                    if (weekInfo.getWeekId() != -1) { // 跳过 All
                        if (!weekInfo.isSelect()) { // 有一个没有选中
                            return false;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns true when no day is selected, whatever the All row's own flag is; an empty or null
     * list also gives true.
     */
    public boolean isNoneSelected() {
        if (items != null) {
            try {
                for (int i = 0; i < items.size(); i++) {
                    WeekInfo weekInfo = items.get(i);

                    if (weekInfo.getWeekId() != -1) { // 跳过 All
                        if (weekInfo.isSelect()) { // 有一个选中
                            return false;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Holds one row's views; taps are handled on clickArea, whose listener also sets the checkbox
     * state.
     */
    private class WeekItemHolder extends RecyclerView.ViewHolder{
        private LinearLayout clickArea;
        private TextView titleText;
        private AppCompatCheckBox checkBox;

        public WeekItemHolder(View itemView) {
            super(itemView);
            Typeface typeface = FontUtil.getTypeface();
            clickArea = itemView.findViewById(R.id.item_dialog_weeks_click);
            titleText = itemView.findViewById(R.id.item_dialog_weeks_title);
            checkBox = itemView.findViewById(R.id.item_dialog_weeks_check);
            titleText.setTypeface(typeface);
        }
    }
}
