/*
 * Shows call-log entries as a checklist so the user can pick numbers to block. Each row's checked
 * state is kept on its CallLogBean, not in the view, so it survives row recycling and can be read
 * back from the inherited items list afterwards. onCreateViewHolder builds an AddBlockHolder from
 * item_add_block, and onBindViewHolder fills it from the bean at that position: title and number
 * text, checkbox state and avatar.
 */
package com.prisazo.phonenumberlookup.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.base.BaseListAdapter;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.ImageLoader;
import com.prisazo.phonenumberlookup.view.RoundImageView;

public class AddBlockAdapter extends BaseListAdapter<CallLogBean> {

    private Activity activity;

    private int placeholderIcon;

    private Listener listener;

    public interface Listener {
    }

    public AddBlockAdapter(Context context) {
        super(context);
        // The constructor needs an Activity as its context; any other Context fails here with a
        // ClassCastException. The activity is then passed to ImageLoader.
        activity = (Activity) context;
        // Used as the avatar for rows that are not contacts, and as the placeholder while a
        // contact image loads.
        placeholderIcon = R.drawable.ic_normal_green_40dp;
    }

    @android.support.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent, int viewType) {
        return new AddBlockHolder(inflater.inflate(R.layout.item_add_block, parent, false));
    }

    @Override
    public void onBindViewHolder(@android.support.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        final AddBlockHolder blockHolder =  (AddBlockHolder) holder;
        if (blockHolder != null) {
            final CallLogBean bean = items.get(position);
            if (bean != null) {
                final String name = bean.getName();
                final String number = bean.getNumber();
                // With no name, the number becomes the title and the info line is hidden. A null
                // number shows as empty text.
                if (name == null || "".equals(name)) {
                    blockHolder.name.setText(number);
                    blockHolder.info.setVisibility(View.GONE);
                } else {
                    blockHolder.name.setText(name);
                    blockHolder.info.setText(number);
                    blockHolder.info.setVisibility(View.VISIBLE);
                }

                // Tapping anywhere in the row flips the check state on both the bean and the
                // checkbox, so the two stay in step. The listener is attached again on every bind,
                // so it always refers to the bean now shown.
                blockHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.isCheck()) {
                            bean.setCheck(false);
                            blockHolder.checkBox.setChecked(false);
                        } else {
                            bean.setCheck(true);
                            blockHolder.checkBox.setChecked(true);
                        }
                    }
                });

                // Holders are reused across positions, so the checkbox is reset from the bean on
                // every bind; otherwise it would keep the previous row's state.
                blockHolder.checkBox.setChecked(bean.isCheck());

                if (bean.isContact()) {
                    // Contact avatars are requested with the key "contacts:" followed by the
                    // number, with the placeholder shown until the load finishes.
                    ImageLoader.loadImage(activity, "contacts:" + bean.getNumber(), placeholderIcon, blockHolder.icon);
                } else {
                    // The placeholder is set explicitly so a recycled holder does not keep the
                    // image of a contact it showed earlier.
                    blockHolder.icon.setImageResource(placeholderIcon);
                }
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private class AddBlockHolder extends RecyclerView.ViewHolder {
        private FrameLayout clickArea;
        private RoundImageView icon;
        private TextView name;
        private TextView info;
        private AppCompatCheckBox checkBox;

        public AddBlockHolder(View view) {
            super(view);

            // The font is applied once per holder when it is created, not on each bind.
            Typeface typeface = FontUtil.getTypeface();
            clickArea = (FrameLayout) view.findViewById(R.id.item_add_block_click);
            icon = (RoundImageView) view.findViewById(R.id.item_add_block_icon);
            name = (TextView) view.findViewById(R.id.item_add_block_name);
            info = (TextView) view.findViewById(R.id.item_add_block_info);
            checkBox = (AppCompatCheckBox) view.findViewById(R.id.item_add_block_checkbox);

            name.setTypeface(typeface);
            info.setTypeface(typeface);
        }
    }

}
