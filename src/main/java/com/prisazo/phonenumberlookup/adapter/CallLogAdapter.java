/*
 * Backs the main call-log list, which mixes three kinds of row chosen by each bean's layoutType:
 * section titles, a row asking for notification access, and call entries. A call row picks a
 * display name through a chain of fallbacks and adds a repeat count from tempIdCounts. It also
 * shows the date, call-type and SIM icons, a spam or identified tag with a locale line, and an
 * avatar. Tapping the row opens NumberDetailsActivity, and the call button dials the number. The
 * host sets simEnabled and tempIdCounts before binding. A row's divider is indented unless the
 * next item is a title.
 */
package com.prisazo.phonenumberlookup.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.activity.NumberDetailsActivity;
import com.prisazo.phonenumberlookup.activity.PermisionTipActivity;
import com.prisazo.phonenumberlookup.adapter.base.BaseListAdapter;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CallIconProvider;
import com.prisazo.phonenumberlookup.helper.CallLauncher;
import com.prisazo.phonenumberlookup.helper.DensityUtil;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.ImageLoader;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.view.RoundImageView;

import java.util.HashMap;

public class CallLogAdapter extends BaseListAdapter<CallLogBean> {

    private Context context;
    private Activity activity;

    /**
     * Public flag read on each bind; when false, every SIM slot icon is hidden.
     */
    public boolean simEnabled;
    private int textColor;
    private int highlightColor;
    private int normalIconRes;
    private int spamIconRes;
    private int identifiedBgRes;
    /**
     * Left padding of a call row's divider, 72 dp converted to pixels for this screen's density.
     */
    private final int indentPx;
    /**
     * Marker values compared with a bean's layoutType; they double as view-type ids, and every
     * other layoutType maps to view type 0.
     */
    private final int titleType = 10001;
    private final int permissionType = 10002;
    /**
     * Read once in the constructor; it controls the permission icon's rotation and the name's text
     * direction.
     */
    private boolean rtl;
    /**
     * Maps a bean's temp id to the number of entries sharing it; a count above 1 is shown beside
     * the name as "(n)".
     */
    private HashMap<String, Integer> tempIdCounts;

    public CallLogAdapter(Context context) {
        super(context);
        this.context = context;
        // The context must be an Activity, because it is used to start activities and set their
        // transitions; any other Context throws a ClassCastException here.
        activity = (Activity) context;
        textColor = ContextCompat.getColor(context, R.color.color313131);
        highlightColor = ContextCompat.getColor(context, R.color.colorf34d33);
        normalIconRes = R.drawable.ic_normal_green_40dp;
        spamIconRes = R.drawable.ic_spam_red_40dp;
        identifiedBgRes = R.drawable.bg_tag_identified;
        indentPx = DensityUtil.dp2px(context, 72.0F);
        rtl = AppUtils.isRtl(context);
        // The returned provider is not kept; every bind fetches it again through getInstance().
        CallIconProvider.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item must be non-null, since its layoutType is read directly.
        CallLogBean bean = items.get(position);
        if (bean.getLayoutType() == titleType) {
            return titleType;
        } else if (bean.getLayoutType() == permissionType) {
            return permissionType;
        } else {
            return 0;
        }
    }

    @android.support.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent, int viewType) {

        if (viewType == titleType) {
            return new TitleHolder(inflater.inflate(R.layout.item_calllog_title, parent, false));
        } else if (viewType == permissionType) {
            return new PermissionHolder(inflater.inflate(R.layout.item_calllog_permissions, parent, false));
        } else {
            return new CallLogHolder(inflater.inflate(R.layout.item_calllog_fragment, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(@android.support.annotation.NonNull RecyclerView.ViewHolder holder, int position) {

        final int viewType = getItemViewType(position);
        if (viewType == titleType) {

            TitleHolder titleHolder = (TitleHolder) holder;
            if (titleHolder != null) {
                CallLogBean bean = items.get(position);
                titleHolder.title.setText(bean.getLayoutTypeTitle());
            }

        } else if (viewType == permissionType) {

            PermissionHolder permissionHolder = (PermissionHolder) holder;
            if (permissionHolder != null) {

                permissionHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the system notification-listener settings, then launches a tip
                        // screen 300 ms later with a message explaining why access is needed. The
                        // Handler is created on the click thread, so the delayed start runs there
                        // too.
                        PermissionHelper.openNotificationListenerSettings(activity);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PermisionTipActivity.start(context, context.getString(R.string.enable_notifications_access_to_answer_calls));
                            }
                        }, 300);
                    }
                });

                // For right-to-left layouts the icon is turned half a turn. rtl is fixed for the
                // adapter's lifetime, so recycled holders never need resetting.
                if (rtl) {
                    permissionHolder.icon.setRotation(180f);
                }

            }

        } else {

            CallLogHolder callLogHolder = (CallLogHolder) holder;
            if (callLogHolder != null) {

                final CallLogBean bean = items.get(position);
                if (bean != null) {
                    final String name = bean.getName();
                    final String number = bean.getNumber();
                    final String format_tel_number = bean.getFormat_tel_number();
                    final String search_name = bean.getSearch_name();

                    // Title fallback order: contact name, then search_name, then
                    // format_tel_number, then the raw number. For example, with name empty and
                    // search_name null, a non-empty format_tel_number is shown.
                    if (name == null || "".equals(name)) {
                        if (search_name == null || "".equals(search_name)) {
                            if (format_tel_number == null || "".equals(format_tel_number)) {
                                if (number != null) {
                                    callLogHolder.name.setText(number);
                                }
                            } else {
                                callLogHolder.name.setText(format_tel_number);
                            }
                        } else {
                            callLogHolder.name.setText(search_name);
                        }
                    } else {
                        callLogHolder.name.setText(name);
                    }

                    // Cleared first so a recycled row does not keep another entry's count.
                    callLogHolder.nameCount.setText("");
                    // A count is shown only when the map has entries, the bean has a temp id and
                    // the count is above 1. A count of 3 shows "(3)", and a count of 1 or a
                    // missing key shows nothing.
                    if (tempIdCounts != null && tempIdCounts.size() != 0 && bean.getTempId() != null) {
                        Integer count = tempIdCounts.get(bean.getTempId());
                        if (count != null && count > 1) {
                            callLogHolder.nameCount.setText("(" + count + ")");
                        }
                    }

                    final String date = bean.getDate();
                    if (date != null) {
                        callLogHolder.info.setText(date);
                    }

                    final int type = bean.getType();
                    Drawable drawable = CallIconProvider.getInstance().getIcon(context, type);
                    if (drawable != null) {
                        callLogHolder.phoneTypeIcon.setImageDrawable(drawable);
                    }

                    // Slot id "0" gets the SIM 1 icon and "1" the SIM 2 icon. Any other value,
                    // null included, hides the icon, because equals is called on the literal.
                    if (simEnabled) {
                        String simSlot = bean.getSlotId();
                        if ("0".equals(simSlot)) {
                            callLogHolder.simTypeIcon.setVisibility(View.VISIBLE);
                            callLogHolder.simTypeIcon.setImageResource(CallIconProvider.getInstance().getSim1Icon());
                        } else if ("1".equals(simSlot)) {
                            callLogHolder.simTypeIcon.setVisibility(View.VISIBLE);
                            callLogHolder.simTypeIcon.setImageResource(CallIconProvider.getInstance().getSim2Icon());
                        } else {
                            callLogHolder.simTypeIcon.setVisibility(View.GONE);
                        }
                    } else {
                        callLogHolder.simTypeIcon.setVisibility(View.GONE);
                    }

                    final String type_label = bean.getType_label();
                    final String report_count = bean.getReport_count();
                    // 2 means spam, 1 means identified and 0 means no tag. A spam row gets the red
                    // tag with the label text and the spam icon. The spam icon also becomes the
                    // avatar placeholder, and the locale line shows "<report_count> people
                    // reported" in place of the area.
                    int tagType = resolveTagType(type_label, report_count, search_name, bean.isContact());
                    int placeholder = normalIconRes;
                    if (tagType == 2) {
                        callLogHolder.identifiedTag.setVisibility(View.VISIBLE);
                        callLogHolder.identifiedTag.setBackgroundResource(R.drawable.bg_tag);
                        callLogHolder.identifiedTag.setText(type_label);
                        callLogHolder.icon.setImageResource(spamIconRes);
                        placeholder = spamIconRes;
                        callLogHolder.locale.setVisibility(View.VISIBLE);
                        callLogHolder.locale.setText(report_count + " " + context.getString(R.string.people_reported));
                    } else if (tagType == 1) {
                        callLogHolder.identifiedTag.setVisibility(View.VISIBLE);
                        callLogHolder.identifiedTag.setBackgroundResource(identifiedBgRes);
                        callLogHolder.identifiedTag.setText(context.getResources().getString(R.string.Identified));
                        String belong_area = bean.getBelong_area();
                        if (belong_area == null || "".equals(belong_area)) {
                            callLogHolder.locale.setVisibility(View.GONE);
                        } else {
                            callLogHolder.locale.setVisibility(View.VISIBLE);
                            callLogHolder.locale.setText(bean.getBelong_area());
                        }
                    } else {
                        callLogHolder.identifiedTag.setVisibility(View.GONE);
                        String belong_area = bean.getBelong_area();
                        if (belong_area == null || "".equals(belong_area)) {
                            callLogHolder.locale.setVisibility(View.GONE);
                        } else {
                            callLogHolder.locale.setVisibility(View.VISIBLE);
                            callLogHolder.locale.setText(bean.getBelong_area());
                        }
                    }

                    // Contacts load by the key "contacts:" plus the number, with the bean's avatar
                    // passed as a thumbnail. Other rows load the avatar only when it is non-empty,
                    // and otherwise show the placeholder, which is the spam icon for spam rows.
                    if (bean.isContact()) {
                        ImageLoader.loadImageWithThumbnail(activity, "contacts:" + bean.getNumber(), bean.getAvatar(), placeholder, callLogHolder.icon);
                    } else {
                        if (bean.getAvatar() != null && !"".equals(bean.getAvatar())) {
                            ImageLoader.loadImage(activity, (Object) bean.getAvatar(), placeholder, callLogHolder.icon);
                        } else {
                            callLogHolder.icon.setImageResource(placeholder);
                        }
                    }

                    callLogHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, NumberDetailsActivity.class);
                            // The whole bean goes in the "NumberDetails" extra, so CallLogBean
                            // must match a putExtra overload, such as Serializable or Parcelable.
                            intent.putExtra("NumberDetails", bean);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                        }
                    });
                    callLogHolder.callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bean != null && bean.getNumber() != null) {
                                CallLauncher.callNumber(context, bean.getName(), bean.getNumber());
                            }
                        }
                    });

                    // The last call row before a title gets a full-width divider, and every other
                    // call row gets one indented by indentPx. The final item in the list has
                    // nothing after it, so it is indented.
                    if (isFollowedByTitle(position)) {
                        callLogHolder.divider.setPadding(0, 0, 0, 0);
                    } else {
                        callLogHolder.divider.setPadding(indentPx, 0, 0, 0);
                    }
                }
            }

        }

    }

    public void setTempIdCounts(HashMap<String, Integer> tempIdCounts) {
        this.tempIdCounts = tempIdCounts;
    }

    private class TitleHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public TitleHolder(View view) {
            super(view);

            Typeface typeface = FontUtil.getTypeface();
            title = (TextView) view.findViewById(R.id.item_calllog_title_tv);
            title.setTypeface(typeface, Typeface.BOLD);
        }
    }

    private class PermissionHolder extends RecyclerView.ViewHolder {
        private FrameLayout clickArea;
        private TextView title;
        private ImageView icon;

        public PermissionHolder(View view) {
            super(view);

            Typeface typeface = FontUtil.getTypeface();
            clickArea = (FrameLayout) view.findViewById(R.id.item_calllog_permission_click);
            title = (TextView) view.findViewById(R.id.item_calllog_permission_title);
            icon = (ImageView) view.findViewById(R.id.item_calllog_permission_image);
            title.setTypeface(typeface);
        }
    }

    private class CallLogHolder extends RecyclerView.ViewHolder {
        private FrameLayout clickArea;
        private RoundImageView icon;
        private TextView name;
        private TextView info;
        private TextView nameCount;
        private ImageView phoneTypeIcon;
        private ImageView simTypeIcon;
        private TextView locale;
        private ImageView callButton;
        private TextView identifiedTag;
        private FrameLayout divider;

        public CallLogHolder(View view) {
            super(view);

            Typeface typeface = FontUtil.getTypeface();
            clickArea = (FrameLayout) view.findViewById(R.id.item_calllog_click);
            icon = (RoundImageView) view.findViewById(R.id.item_calllog_icon);
            name = (TextView) view.findViewById(R.id.item_calllog_name);
            info = (TextView) view.findViewById(R.id.item_calllog_info);
            nameCount = (TextView) view.findViewById(R.id.item_calllog_name_count);
            phoneTypeIcon = (ImageView) view.findViewById(R.id.item_calllog_phonetype_icon);
            simTypeIcon = (ImageView) view.findViewById(R.id.item_calllog_simtype_icon);
            locale = (TextView) view.findViewById(R.id.item_calllog_locale);
            callButton = (ImageView) view.findViewById(R.id.item_calllog_call);
            identifiedTag = (TextView) view.findViewById(R.id.item_calllog_identified);
            divider = (FrameLayout) view.findViewById(R.id.item_calllog_xian);
            // setTextDirection exists only from API 17. In right-to-left locales the name is
            // forced left to right so numbers keep their digit order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (rtl) {
                    name.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            }
            name.setTypeface(typeface);
            info.setTypeface(typeface);
            locale.setTypeface(typeface);
            identifiedTag.setTypeface(typeface);
            nameCount.setTypeface(typeface);
        }
    }

    /**
     * Returns true only when a next item exists and is a title row. For example, at position size
     * - 1 the bounds check fails and the result is false.
     */
    private boolean isFollowedByTitle(int position) {
        if (items != null) {
            if (position + 1 < items.size()) {
                CallLogBean bean = items.get(position + 1);
                if (bean != null && bean.getLayoutType() == titleType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Contacts are never tagged. Spam needs both a non-empty label and a non-empty report count,
     * and it takes precedence over identified. For example, a non-contact with label set,
     * reportCount "12" and a non-empty searchName gets 2. With reportCount null it gets 1, and
     * with searchName also empty it gets 0.
     */
    private int resolveTagType(String typeLabel, String reportCount, String searchName, boolean isContact) {
        if (isContact) {
            return 0;
        }
        boolean hasSpam = typeLabel != null && !"".equals(typeLabel) && reportCount != null && !"".equals(reportCount);
        boolean hasIdentified = searchName != null && !"".equals(searchName);
        if (hasSpam) {
            return 2;
        }
        if (hasIdentified) {
            return 1;
        }
        return 0;
    }

}
