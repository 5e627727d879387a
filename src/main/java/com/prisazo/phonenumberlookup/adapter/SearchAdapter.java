/*
 * Binds search results and search history to a list with three kinds of row: section titles, a
 * clear-history row and entries built from CallLogBean. getItemViewType reads each bean's layout
 * type, onCreateViewHolder picks the matching layout and holder, and onBindViewHolder fills each
 * kind of row. Entry rows show a highlighted name or number, an area line, a tag and an avatar.
 * The avatar comes from the contact photo, from a remote picture, or from a placeholder chosen by
 * the tag logic. Clicks are not handled here; they are forwarded to listeners that the caller
 * registers through the two setters.
 */
package com.prisazo.phonenumberlookup.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.prisazo.phonenumberlookup.adapter.base.BaseListAdapter;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.contact.BitmapCallback;
import com.prisazo.phonenumberlookup.contact.PhotoLoader;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.ImageLoader;
import com.prisazo.phonenumberlookup.t9.T9Matcher;
import com.prisazo.phonenumberlookup.view.RoundImageView;

public class SearchAdapter extends BaseListAdapter<CallLogBean> {

    private Context context;
    private Activity activity;
    /**
     * These are the placeholders for ordinary rows and for rows reported as spam. Both are fixed
     * in the constructor.
     */
    private int normalIconRes;
    private int spamIconRes;
    /**
     * These are the layout-type markers read from each bean: 10001 marks a section title and 10002
     * the clear-history row. Any other value makes an entry row.
     */
    private final int titleViewType = 10001;
    private final int clearViewType = 10002;

    /**
     * Both listeners are read when a click happens, not when a row is bound. Setting or replacing
     * them later therefore still reaches rows already on screen, and a null listener makes the
     * click do nothing.
     */
    private OnItemClickListener itemClickListener;
    private OnClearClickListener clearClickListener;
    /**
     * This buffer is shared by every T9Matcher.highlight call the adapter makes.
     */
    private SpannableStringBuilder highlightBuilder = new SpannableStringBuilder();
    /**
     * This is the placeholder handed to ImageLoader for a non-contact row. Each bind resets it to
     * the normal icon, and only the report branch of onBindViewHolder sets the spam icon.
     */
    private int avatarIconRes;

    /**
     * Receives the tapped entry together with the row view and that row's avatar view.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, RoundImageView roundImageView, CallLogBean callLogBean);
    }

    /**
     * Receives the clear-history row's bean when its title is tapped.
     */
    public interface OnClearClickListener {
        void onClearClick(View view, CallLogBean callLogBean);
    }

    public SearchAdapter(Context context) {
        super(context);
        this.avatarIconRes = R.drawable.ic_normal_green_40dp;
        this.context = context;
        // The context must be an Activity, or this cast throws. The activity is what ImageLoader
        // receives.
        this.activity = (Activity) context;
        this.normalIconRes = R.drawable.ic_normal_green_40dp;
        this.spamIconRes = R.drawable.ic_spam_red_40dp;
    }

    @Override
    public int getItemViewType(int position) {
        CallLogBean callLogBean = items.get(position);
        if (callLogBean.getLayoutType() == titleViewType) {
            return titleViewType;
        } else if (callLogBean.getLayoutType() == clearViewType) {
            return clearViewType;
        }

        return 0;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Each view type maps to its own layout and holder, and the casts in onBindViewHolder rely
        // on this pairing. A new type therefore needs a branch both here and there.
        if (viewType == titleViewType) {
            return new TitleHolder(inflater.inflate(R.layout.item_calllog_title, viewGroup, false));
        } else if (viewType == clearViewType) {
            return new ClearHistoryHolder(inflater.inflate(R.layout.item_search_history_clear, viewGroup, false));
        }

        return new CallLogHolder(inflater.inflate(R.layout.item_search, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == titleViewType) {
            final TitleHolder titleHolder = (TitleHolder) viewHolder;
            if (titleHolder != null) {
                CallLogBean callLogBean = items.get(position);
                // Title rows show only the bean's layout-type title.
                titleHolder.titleView.setText(callLogBean.getLayoutTypeTitle());
            }
        } else if (viewType == clearViewType) {
            final ClearHistoryHolder clearHistoryHolder = (ClearHistoryHolder) viewHolder;
            if (clearHistoryHolder != null) {
                final CallLogBean callLogBean = items.get(position);
                clearHistoryHolder.titleView.setText(callLogBean.getLayoutTypeTitle());
                // The click forwards the same bean that supplied the label, so the listener can
                // tell which clear row was tapped.
                clearHistoryHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clearClickListener != null) {
                            clearClickListener.onClearClick(view, callLogBean);
                        }
                    }
                });
            }
        } else {
            final CallLogHolder callLogHolder = (CallLogHolder) viewHolder;
            if (callLogHolder != null) {
                final CallLogBean callLogBean = items.get(position);

                if (callLogBean != null) {
                    String fullName = callLogBean.getName();
                    String phoneNumber = callLogBean.getNumber();
                    String formattedNumber = callLogBean.getFormat_tel_number();

                    // The top line falls back from the name to the formatted number to the raw
                    // number. The second line is visible only when the name fills the top line.
                    // Otherwise it is hidden so the number does not appear twice, though its text
                    // is still set below.
                    if (fullName != null && !"".equals(fullName)) {
                        if (callLogBean.nameMatchInfo != null) {
                            callLogHolder.nameView.setText(T9Matcher.highlight(highlightBuilder, callLogBean.nameMatchInfo, fullName, -16663671));
                        } else {
                            callLogHolder.nameView.setText(fullName);
                        }
                        callLogHolder.infoView.setVisibility(View.VISIBLE);
                    } else if (formattedNumber != null && !"".equals(formattedNumber)) {
                        if (callLogBean.phoneNumberMatchInfo != null) {
                            callLogHolder.nameView.setText(T9Matcher.highlight(highlightBuilder, callLogBean.phoneNumberMatchInfo, formattedNumber, -16663671));
                        } else {
                            callLogHolder.nameView.setText(formattedNumber);
                        }
                        callLogHolder.infoView.setVisibility(View.GONE);
                    } else if (phoneNumber != null) {
                        if (callLogBean.phoneNumberMatchInfo != null) {
                            callLogHolder.nameView.setText(T9Matcher.highlight(highlightBuilder, callLogBean.phoneNumberMatchInfo, phoneNumber, -16663671));
                        } else {
                            callLogHolder.nameView.setText(phoneNumber);
                        }
                        callLogHolder.infoView.setVisibility(View.GONE);
                    }

                    // Second line: the formatted number first and the raw number otherwise,
                    // highlighted with the number match info when present.
                    if (formattedNumber != null && !"".equals(formattedNumber)) {
                        if (callLogBean.phoneNumberMatchInfo != null) {
                            callLogHolder.infoView.setText(T9Matcher.highlight(highlightBuilder, callLogBean.phoneNumberMatchInfo, formattedNumber, -16663671));
                        } else {
                            callLogHolder.infoView.setText(formattedNumber);
                        }
                    } else if (phoneNumber != null) {
                        if (callLogBean.phoneNumberMatchInfo != null) {
                            callLogHolder.infoView.setText(T9Matcher.highlight(highlightBuilder, callLogBean.phoneNumberMatchInfo, phoneNumber, -16663671));
                        } else {
                            callLogHolder.infoView.setText(phoneNumber);
                        }
                    }

                    // The area line is set to GONE when the bean has no area, so rows without one
                    // reserve no space for it.
                    String belong_area = callLogBean.getBelong_area();
                    if (belong_area != null && !"".equals(belong_area)) {
                        callLogHolder.localeView.setVisibility(View.VISIBLE);
                        callLogHolder.localeView.setText(callLogBean.getBelong_area());
                    } else {
                        callLogHolder.localeView.setVisibility(View.GONE);
                    }

                    String type_label = callLogBean.getType_label();
                    String report_count = callLogBean.getReport_count();
                    String search_name = callLogBean.getSearch_name();

                    avatarIconRes = normalIconRes;
                    // Tag and icon are chosen in priority order. A bean with both a type label and
                    // a report count shows the label as a tag with the spam icon, unless it is a
                    // contact; such a contact gets no tag and the normal icon. Otherwise, a
                    // non-empty name means no tag, a non-empty search name gives the "Identified"
                    // tag, and anything else has no tag. For example, a non-contact with label
                    // "Spam" and count "12" shows a "Spam" tag over the spam icon.
                    if (type_label != null && !"".equals(type_label)
                            && report_count != null && !"".equals(report_count)) {
                        if (!callLogBean.isContact()) {
                            callLogHolder.identifiedView.setVisibility(View.VISIBLE);
                            callLogHolder.identifiedView.setBackgroundResource(R.drawable.bg_tag);
                            callLogHolder.identifiedView.setText(type_label);

                            callLogHolder.avatarView.setImageResource(spamIconRes);
                            avatarIconRes = spamIconRes;
                        } else {
                            callLogHolder.identifiedView.setVisibility(View.GONE);

                            callLogHolder.avatarView.setImageResource(normalIconRes);
                            avatarIconRes = normalIconRes;
                        }
                    } else if ((fullName != null && !"".equals(fullName))) {
                        callLogHolder.identifiedView.setVisibility(View.GONE);

                        callLogHolder.avatarView.setImageResource(normalIconRes);
                    } else if ((search_name != null && !"".equals(search_name))) {
                        callLogHolder.identifiedView.setBackgroundResource(R.drawable.bg_tag_identified);
                        callLogHolder.identifiedView.setVisibility(View.VISIBLE);
                        callLogHolder.identifiedView.setText(context.getResources().getString(R.string.Identified));

                        callLogHolder.avatarView.setImageResource(normalIconRes);
                    } else {
                        callLogHolder.identifiedView.setVisibility(View.GONE);

                        callLogHolder.avatarView.setImageResource(normalIconRes);
                    }

                    // Contacts try the device photo first, looked up by number through
                    // PhotoLoader. The callback sets the bitmap when one arrives. Otherwise it
                    // loads the bean's avatar with the normal placeholder, never the spam one, and
                    // with no avatar the icon chosen above stays.
                    if (callLogBean.isContact()) {
                        PhotoLoader.loadPhoto(callLogBean.getNumber(), new BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(String number, Bitmap bitmap) {
                                if (bitmap != null && callLogBean != null && callLogBean.getNumber() != null) {
                                    callLogHolder.avatarView.setImageBitmap(bitmap);
                                } else {
                                    if (callLogBean.getAvatar() != null && !"".equals(callLogBean.getAvatar())) {
                                        ImageLoader.loadImage(activity, (Object) callLogBean.getAvatar(), normalIconRes, callLogHolder.avatarView);
                                    }
                                }
                            }
                        });
                    } else {
                        // Non-contacts load a remote avatar only when one is present, using the
                        // placeholder picked above. A reported number therefore keeps the spam
                        // icon as its placeholder while the picture loads, and without an avatar
                        // the icon set above stays.
                        if (callLogBean.getAvatar() != null && !"".equals(callLogBean.getAvatar())) {
                            ImageLoader.loadImage(activity, (Object) callLogBean.getAvatar(), avatarIconRes, callLogHolder.avatarView);
                        }
                    }

                    callLogHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener != null) {
                                // The avatar view is handed over along with the bean, so the
                                // listener gets the exact image view of this row.
                                itemClickListener.onItemClick(view, callLogHolder.avatarView, callLogBean);
                            }
                        }
                    });
                }
            }
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setClearClickListener(OnClearClickListener clearClickListener) {
        this.clearClickListener = clearClickListener;
    }

    /**
     * Holder for section titles; the title text uses the shared typeface in bold.
     */
    private class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleHolder(View view) {
            super(view);

            Typeface font = FontUtil.getTypeface();

            titleView = (TextView) view.findViewById(R.id.item_calllog_title_tv);
            titleView.setTypeface(font, Typeface.BOLD);
        }
    }

    /**
     * Holder for the clear-history row, styled like a title. Only its text view takes clicks.
     */
    private class ClearHistoryHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public ClearHistoryHolder(View view) {
            super(view);

            Typeface font = FontUtil.getTypeface();

            titleView = (TextView) view.findViewById(R.id.history_clear_title);
            titleView.setTypeface(font, Typeface.BOLD);
        }
    }

    /**
     * Holder for entry rows. All four text views use the shared typeface.
     */
    private class CallLogHolder extends RecyclerView.ViewHolder {
        private FrameLayout clickArea;
        private RoundImageView avatarView;
        private TextView nameView;
        private TextView infoView;
        private TextView localeView;
        private ImageView callButton;
        private TextView identifiedView;

        public CallLogHolder(View view) {
            super(view);

            Typeface font = FontUtil.getTypeface();

            clickArea = (FrameLayout) view.findViewById(R.id.item_calllog_click);
            avatarView = (RoundImageView) view.findViewById(R.id.item_calllog_icon);
            nameView = (TextView) view.findViewById(R.id.item_calllog_name);
            infoView = (TextView) view.findViewById(R.id.item_calllog_info);
            localeView = (TextView) view.findViewById(R.id.item_calllog_locale);
            callButton = (ImageView) view.findViewById(R.id.item_calllog_call);
            identifiedView = (TextView) view.findViewById(R.id.item_calllog_identified);

            // Left-to-right direction, available from API 17 on, keeps number text in order under
            // right-to-left locales.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                nameView.setTextDirection(View.TEXT_DIRECTION_LTR);
                infoView.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

            nameView.setTypeface(font);
            infoView.setTypeface(font);
            localeView.setTypeface(font);
            identifiedView.setTypeface(font);
        }
    }
}
