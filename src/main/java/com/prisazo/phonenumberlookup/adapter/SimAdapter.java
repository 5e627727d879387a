/*
 * Lists the device's SIM subscriptions as choices, one row per SubscriptionInfo. Each row gets an
 * icon chosen by position, a numbered label and, where the platform allows, the carrier name or
 * the SIM's number. A tap reports the row's position to the listener set through
 * setSimClickListener, and the caller maps it back to its own list.
 */
package com.prisazo.phonenumberlookup.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.telephony.SubscriptionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.base.BaseListAdapter;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.Logger;

public class SimAdapter extends BaseListAdapter<SubscriptionInfo> {

    private Context context;
    /**
     * Read at click time; while it is null, taps are ignored.
     */
    private OnSimClickListener simClickListener;

    public interface OnSimClickListener {
        void onSimClick(View view, int position);
    }

    public SimAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new SimViewHolder(inflater.inflate(R.layout.item_sim_dialog, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final SimViewHolder simHolder = (SimViewHolder) viewHolder;
        if (simHolder != null) {
            // Position 0 gets the first icon and every later position gets the second, so a third
            // SIM would reuse the second icon.
            if (position == 0) {
                simHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.sim_dialog_icon1));
            } else {
                simHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.sim_dialog_icon2));
            }

            String simCard = context.getResources().getString(R.string.sim_card);
            // Labels count from one: position 1 shows the sim_card string, a space and "2".
            simHolder.nameView.setText(simCard + " " + (position + 1));

            SubscriptionInfo subscriptionInfo = items.get(position);
            // The SubscriptionInfo getters need API 22. Below that level, the carrier line keeps
            // whatever the layout or a previous bind left in it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                String number = subscriptionInfo.getNumber();
                String carrierName = (String) subscriptionInfo.getCarrierName();
                if(Logger.enabled) {
                    Logger.log("wbb", "Number: " + number);
                    Logger.log("wbb", "carrierName: " + carrierName);
                }
                // The carrier name wins over the number. When both are empty, the carrier line is
                // set to GONE so it takes no space.
                if (carrierName != null && !"".equals(carrierName)) {
                    simHolder.carrierView.setText(carrierName);
                    simHolder.carrierView.setVisibility(View.VISIBLE);
                } else if (number != null && !"".equals(number)) {
                    simHolder.carrierView.setText(number);
                    simHolder.carrierView.setVisibility(View.VISIBLE);
                } else {
                    simHolder.carrierView.setVisibility(View.GONE);
                }
            }

            simHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (simClickListener != null) {
                        // The listener receives the position captured at bind time.
                        simClickListener.onSimClick(view, position);
                    }
                }
            });
        }
    }

    public void setSimClickListener(OnSimClickListener simClickListener) {
        this.simClickListener = simClickListener;
    }

    private class SimViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout clickArea;
        private ImageView iconView;
        private TextView nameView;
        private TextView carrierView;

        public SimViewHolder(View view) {
            super(view);

            Typeface font = FontUtil.getTypeface();

            clickArea = (FrameLayout) view.findViewById(R.id.item_sim_click);
            iconView = (ImageView) view.findViewById(R.id.item_sim_icon);
            nameView = (TextView) view.findViewById(R.id.item_sim_name);
            carrierView = (TextView) view.findViewById(R.id.item_sim_carried);
            nameView.setTypeface(font);
            carrierView.setTypeface(font);
        }
    }
}
