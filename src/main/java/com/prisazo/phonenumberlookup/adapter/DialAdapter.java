/*
 * Binds call-log entries to the rows of the dial screen's list, where each row shows a display
 * name, a number line, an avatar and a call button. The base adapter supplies the items list and
 * the inflater. getItemViewType splits rows into a title type and a plain type, and
 * onBindViewHolder fills only plain rows. Text is highlighted through T9Matcher whenever the bean
 * carries match info. Tapping a row opens the details screen with the bean, and tapping the call
 * button hands the number to CallLauncher.
 */
package com.prisazo.phonenumberlookup.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.NumberDetailsActivity;
import com.prisazo.phonenumberlookup.adapter.base.BaseListAdapter;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.helper.CallLauncher;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.ImageLoader;
import com.prisazo.phonenumberlookup.t9.T9Matcher;
import com.prisazo.phonenumberlookup.view.RoundImageView;

public class DialAdapter extends BaseListAdapter<CallLogBean> {

    private Context context;
    private Activity activity;
    /**
     * A row is treated as a title when its bean's layout type equals this value. SearchAdapter
     * uses the same number for its own title rows.
     */
    private final int titleViewType = 10001;

    private final int avatarPlaceholderRes;
    /**
     * This adapter instance passes this one builder object as the working buffer to every
     * T9Matcher.highlight call it makes, for every row.
     */
    private SpannableStringBuilder highlightBuilder = new SpannableStringBuilder();

    public DialAdapter(Context context) {
        super(context);
        this.context = context;
        // Because of this cast, the context must be an Activity; any other Context fails here with
        // a ClassCastException. The activity is used for ImageLoader calls and for starting the
        // details screen with a transition.
        this.activity = (Activity) context;
        avatarPlaceholderRes = R.drawable.ic_normal_green_40dp;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a layout type of exactly 10001 gives the title type. Every other value, including
        // other markers, maps to 0.
        CallLogBean callLogBean = items.get(position);
        if (callLogBean.getLayoutType() == titleViewType) {
            return titleViewType;
        }

        return 0;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every view type, titles included, gets the same dial row layout and holder. Title rows
        // are then left unbound in onBindViewHolder.
        return new DialViewHolder(inflater.inflate(R.layout.item_dial_fragment, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        // Title rows skip all of the binding below.
        if (viewType != titleViewType) {
            final DialViewHolder callLogHolder = (DialViewHolder) viewHolder;
            if (callLogHolder != null) {
                final CallLogBean callLogBean = items.get(position);

                if (callLogBean != null) {
                    String fullName = callLogBean.getName();
                    String phoneNumber = callLogBean.getNumber();
                    String formattedNumber = callLogBean.getFormat_tel_number();

                    // The top line falls back in order: the name, then the formatted number, then
                    // the raw number. The name is highlighted with the name match info, and either
                    // number form with the number match info, only when that info is present. For
                    // example, a bean with an empty name and formatted number "555-1234" shows
                    // "555-1234" in the top line.
                    if (fullName != null && !"".equals(fullName)) {
                        if (callLogBean.nameMatchInfo != null) {
                            callLogHolder.nameView.setText(T9Matcher.highlight(highlightBuilder, callLogBean.nameMatchInfo, fullName, -10715713));
                        } else {
                            callLogHolder.nameView.setText(fullName);
                        }
                    } else if (formattedNumber != null && !"".equals(formattedNumber)) {
                        if (callLogBean.phoneNumberMatchInfo != null) {
                            callLogHolder.nameView.setText(T9Matcher.highlight(highlightBuilder, callLogBean.phoneNumberMatchInfo, formattedNumber, -10715713));
                        } else {
                            callLogHolder.nameView.setText(formattedNumber);
                        }
                    } else if (phoneNumber != null) {
                        if (callLogBean.phoneNumberMatchInfo != null) {
                            callLogHolder.nameView.setText(T9Matcher.highlight(highlightBuilder, callLogBean.phoneNumberMatchInfo, phoneNumber, -10715713));
                        } else {
                            callLogHolder.nameView.setText(phoneNumber);
                        }
                    }

                    // The second line prefers the formatted number over the raw one, so a row
                    // without a name shows the same number on both lines.
                    if (formattedNumber != null && !"".equals(formattedNumber)) {
                        if (callLogBean.phoneNumberMatchInfo != null) {
                            callLogHolder.infoView.setText(T9Matcher.highlight(highlightBuilder, callLogBean.phoneNumberMatchInfo, formattedNumber, -10715713));
                        } else {
                            callLogHolder.infoView.setText(formattedNumber);
                        }
                    } else if (phoneNumber != null) {
                        if (callLogBean.phoneNumberMatchInfo != null) {
                            callLogHolder.infoView.setText(T9Matcher.highlight(highlightBuilder, callLogBean.phoneNumberMatchInfo, phoneNumber, -10715713));
                        } else {
                            callLogHolder.infoView.setText(phoneNumber);
                        }
                    }

                    // Contacts load through the thumbnail path, keyed by "contacts:" plus the
                    // number, e.g. "contacts:5551234". Other rows load a picture only when they
                    // carry a non-empty avatar, and otherwise show the placeholder.
                    if (callLogBean.isContact()) {
                        String contactKey = "contacts:" + callLogBean.getNumber();
                        ImageLoader.loadImageWithThumbnail(activity, contactKey,
                                callLogBean.getAvatar(), avatarPlaceholderRes,
                                callLogHolder.avatarView);
                    } else if (callLogBean.getAvatar() != null && !"".equals(callLogBean.getAvatar())) {
                        ImageLoader.loadImage(activity, (Object) callLogBean.getAvatar(), avatarPlaceholderRes, callLogHolder.avatarView);
                    } else {
                        callLogHolder.avatarView.setImageResource(avatarPlaceholderRes);
                    }

                    // The listener captures the bean bound at this moment. The bean travels to the
                    // details screen as the "NumberDetails" extra, and the fade animations replace
                    // the default activity transition.
                    callLogHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, NumberDetailsActivity.class);
                            intent.putExtra("NumberDetails", callLogBean);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });

                    callLogHolder.callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When the number is null, no call is attempted. The name is passed as
                            // it is and may be null.
                            if (callLogBean != null && callLogBean.getNumber() != null) {
                                //Starting a call.
                                CallLauncher.callNumber(context, callLogBean.getName(),
                                        callLogBean.getNumber());
                            }
                        }
                    });
                }
            }
        }
    }


    private class DialViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout clickArea;
        private RoundImageView avatarView;
        private TextView nameView;
        private TextView infoView;
        private ImageView callButton;

        public DialViewHolder(View view) {
            super(view);

            Typeface font = FontUtil.getTypeface();

            clickArea = (FrameLayout) view.findViewById(R.id.item_dial_click);
            avatarView = (RoundImageView) view.findViewById(R.id.item_dial_icon);
            nameView = (TextView) view.findViewById(R.id.item_dial_name);
            infoView = (TextView) view.findViewById(R.id.item_dial_info);
            callButton = (ImageView) view.findViewById(R.id.item_dial_call);

            // setTextDirection exists only from API 17 on. Forcing left-to-right keeps digits and
            // separators in order when the device uses a right-to-left locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                nameView.setTextDirection(View.TEXT_DIRECTION_LTR);
                infoView.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

            nameView.setTypeface(font);
            infoView.setTypeface(font);
        }
    }
}
