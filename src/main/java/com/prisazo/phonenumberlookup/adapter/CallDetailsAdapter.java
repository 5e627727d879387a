/*
 * Lists the call history of one number, one row per call: the date as the title, and a call-type
 * icon with either a duration or a "missed" label. The icon comes from the shared CallIconProvider
 * instance and is drawn to the left of the info text. formatDuration turns the stored seconds
 * string into a single whole unit for display.
 */
package com.prisazo.phonenumberlookup.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.base.BaseListAdapter;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.helper.CallIconProvider;
import com.prisazo.phonenumberlookup.helper.FontUtil;

public class CallDetailsAdapter extends BaseListAdapter<CallLogBean> {

    private Context context;

    public CallDetailsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailsHolder(inflater.inflate(R.layout.item_details_call_log, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final DetailsHolder detailsHolder =  (DetailsHolder) holder;
        if (detailsHolder != null) {
            CallLogBean bean = items.get(position);
            if (bean != null) {

                String date = bean.getDate();
                // A null or empty date leaves the title empty.
                if (date != null && !"".equals(date)) {
                    detailsHolder.title.setText(date);
                } else {
                    // Cleared explicitly so a recycled row does not keep an earlier date.
                    detailsHolder.title.setText("");
                }

                // The icon is looked up by the call's type code and placed at the start of the
                // info text with its natural size.
                Drawable drawable = CallIconProvider.getInstance().getIcon(context, bean.getType());
                if (drawable != null) {
                    detailsHolder.info.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

                final int type = bean.getType();

                // Only incoming and outgoing calls show a duration, and only when one is present
                // (else the line is empty). Every other call type shows "missed".
                detailsHolder.info.setText("");
                if (type == CallLog.Calls.INCOMING_TYPE) {
                    String duration = bean.getDuration();
                    if (duration != null && !"".equals(duration)) {
                        detailsHolder.info.setText(formatDuration(duration));
                    }
                } else if (type == CallLog.Calls.OUTGOING_TYPE) {
                    String duration = bean.getDuration();
                    if (duration != null && !"".equals(duration)) {
                        detailsHolder.info.setText(formatDuration(duration));
                    }
                } else {
                    detailsHolder.info.setText(context.getResources().getString(R.string.missed));
                }

            }
        }

    }

    /**
     * Expects a decimal integer string; anything else makes Integer.parseInt throw
     * NumberFormatException. Only one unit is shown, and integer division rounds down: 45 gives
     * "45 sec", 125 gives 125 / 60 = 2, so "2 min", and 7300 gives 7300 / 3600 = 2, so "2 hr".
     * Values below 60, negative ones included, take the seconds branch.
     */
    private String formatDuration(String durationSec) {
        int duration = Integer.parseInt(durationSec);
        if (duration < 60) {
            return duration + " " + context.getResources().getString(R.string.sec);
        } else if (duration < 3600) {
            return duration / 60 + " " + context.getResources().getString(R.string.min);
        } else {
            return duration / 3600 + " " + context.getResources().getString(R.string.hr);
        }
    }

    private class DetailsHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView title;
        private TextView info;

        public DetailsHolder(View view) {
            super(view);

            // The font is set on both texts once per holder when it is created.
            Typeface typeface = FontUtil.getTypeface();
            container = (LinearLayout) view.findViewById(R.id.details_calllog_click);
            title = (TextView) view.findViewById(R.id.details_calllog_title);
            info = (TextView) view.findViewById(R.id.details_calllog_info);
            title.setTypeface(typeface);
            info.setTypeface(typeface);
        }
    }
}
