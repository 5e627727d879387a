/*
 * Shows a draggable overlay window with caller details for one phone number at a time, above other
 * apps and the lock screen. getInstance builds a single object that inflates one view tree and
 * keeps one set of window layout params; show attaches that view, then bindCaller fills it in. The
 * name is filled in stages: the raw number first, then a contact name, or else a local record,
 * then a network search. A vertical drag moves the window and saves its top, and a long horizontal
 * swipe dismisses it. Removing the window resets its views, and setLayoutDirty forces a fresh
 * inflation on the next show.
 */
package com.prisazo.phonenumberlookup.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.AmericaApplication;
import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.callfilter.CallFilter;
import com.prisazo.phonenumberlookup.contact.BitmapCallback;
import com.prisazo.phonenumberlookup.contact.ContactNameLoader;
import com.prisazo.phonenumberlookup.contact.NameCallback;
import com.prisazo.phonenumberlookup.contact.PhotoLoader;
import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.CountryInfo;
import com.prisazo.phonenumberlookup.helper.DensityUtil;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.helper.ImageLoader;
import com.prisazo.phonenumberlookup.helper.Logger;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;
import com.prisazo.phonenumberlookup.helper.PrefStore;
import com.prisazo.phonenumberlookup.lookup.BeanCallback;
import com.prisazo.phonenumberlookup.lookup.ContactLookup;
import com.prisazo.phonenumberlookup.lookup.NumberSearch;
import com.prisazo.phonenumberlookup.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

public class BlockWindow {

    /**
     * Static so it can be set before any instance exists. When true, the next addWindow
     * re-inflates the layout, and initViews clears it again.
     */
    private static boolean layoutDirty;

    private static BlockWindow instance;

    /**
     * True from a successful addView until removeViewImmediate. removeWindow acts only when it is
     * set, and addWindow uses it to detach the old view before adding again.
     */
    private boolean shown;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;

    private RoundImageView avatarImage;
    private TextView nameText, locationText, identifiedText;
    private ImageView closeButton;
    private TextView titleText;
    private LinearLayout guideLayout;
    private TextView spamTag;

    /**
     * Touch-down point in view-local coordinates. It is subtracted from raw screen coordinates so
     * the window's corner keeps the same offset from the finger that it had at touch down.
     */
    private float downX;
    private float downY;
    /**
     * Last screen coordinates seen in ACTION_MOVE, reused by ACTION_UP, which does not read its
     * own event position.
     */
    private float rawX;
    private float rawY;
    /**
     * Window x at touch down, restored when a horizontal swipe is too short to dismiss.
     */
    private int startX;
    /**
     * Locked on the first decisive move of a gesture; the decision code always leaves at most one
     * of the two set.
     */
    private boolean draggingHorizontal;
    private boolean draggingVertical;
    /**
     * True from ACTION_DOWN until a drag direction has been chosen.
     */
    private boolean touchDown;
    private int deltaX, deltaY;
    private int normalIconRes, spamIconRes;
    private int spamColor, normalColor;
    /**
     * Icon picked by the last bindCallLog; it is passed to ImageLoader with the avatar URL.
     */
    private int currentIconRes = R.drawable.ic_normal_green_40dp;
    private String boundNumber; // the caller shown now; late results for another number are dropped

    /**
     * Synchronized so that concurrent first calls create only one window. The constructor inflates
     * views and reads preferences, so the first call does that work.
     */
    public static synchronized BlockWindow getInstance() {
        if (instance == null) {
            instance = new BlockWindow();
        }
        return instance;
    }

    private BlockWindow() {
        initWindowParams();
        initViews();
    }

    /**
     * On Android O and later, apps may not use the system-alert window type, so the application
     * overlay type is chosen there.
     */
    private void initWindowParams() {
        windowManager = (WindowManager) AmericaApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // the drag arithmetic assumes.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so the call screen keeps key input. Not touch modal, so touches outside
        // the window reach the windows behind it. No layout limits, so a swipe can slide the
        // window past the screen edge. Show when locked, so it appears over the lock screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        layoutParams.windowAnimations = android.R.style.Animation_Translucent;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Restores the last saved top; addWindow reads it again on every show.
        layoutParams.y = PrefStore.getXuanfuPosition(AmericaApplication.getInstance());
    }

    /**
     * Inflates a new view tree on each call and replaces every view field. Any earlier view tree
     * keeps its old listeners, so this must not run while that view is still attached.
     */
    private void initViews() {
        layoutDirty = false;

        rootView = LayoutInflater.from(AmericaApplication.getInstance()).inflate(R.layout.window_block, null);
        avatarImage = rootView.findViewById(R.id.window_block_image);
        nameText = rootView.findViewById(R.id.window_block_name);
        locationText = rootView.findViewById(R.id.window_block_location);
        identifiedText = rootView.findViewById(R.id.window_block_identified);
        closeButton = rootView.findViewById(R.id.window_block_close);
        titleText = rootView.findViewById(R.id.window_block_title);
        guideLayout = rootView.findViewById(R.id.window_block_yindao);
        spamTag = rootView.findViewById(R.id.window_block_spam);
        ImageView guideImage = rootView.findViewById(R.id.window_block_yindao_image);
        TextView guideText = rootView.findViewById(R.id.window_block_yindao_tv);


        // Same resource as the initial currentIconRes, so the normal state matches the default.
        normalIconRes = R.drawable.ic_normal_green_40dp;
        spamIconRes = R.drawable.ic_spam_red_40dp;
        spamColor = AmericaApplication.getInstance().getResources().getColor(R.color.colorf34d33);
        normalColor = AmericaApplication.getInstance().getResources().getColor(R.color.colorPrimary);

        Typeface typeface = FontUtil.getTypeface();
        nameText.setTypeface(typeface, Typeface.BOLD);
        locationText.setTypeface(typeface);
        identifiedText.setTypeface(typeface);
        spamTag.setTypeface(typeface);
        guideText.setTypeface(typeface);
        titleText.setTypeface(typeface, Typeface.BOLD);


        // Closing goes through removeWindow, so the views are cleared as well as detached.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeWindow();
            }
        });

        // 拖动逻辑
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each gesture is decided once: DOWN records where the finger started, the first
                // decisive MOVE picks vertical or horizontal, further MOVEs drag along that axis,
                // and UP commits or snaps back.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        touchDown = true;
                        draggingVertical = draggingHorizontal = false;
                        // Saved so a short horizontal swipe can return the window to where it was.
                        startX = layoutParams.x;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A vertical drag re-applies the final top and saves it. A horizontal drag
                        // either snaps back or dismisses.
                        try {
                            if (draggingVertical) {
                                // Example: the last raw y is 600 and the finger went down 40 px
                                // below the view's top, so the new top is 560.
                                int rawTop = (int) (rawY - downY);
                                layoutParams.y = rawTop;

                                // dp2px of 0 is 0, so the window moves only while its top stays
                                // strictly between the screen top and the screen height minus the
                                // view height. Positions outside that range are not applied.
                                if (layoutParams.y > DensityUtil.dp2px(AmericaApplication.getInstance(), 0)
                                        && layoutParams.y < windowManager.getDefaultDisplay().getHeight() - v.getHeight()) {

                                    windowManager.updateViewLayout(v, layoutParams);
                                    // The saved value is what addWindow reads the next time the
                                    // window is shown.
                                    if (layoutParams.y > 0) {
                                        PrefStore.setXuanfuPosition(AmericaApplication.getInstance(), layoutParams.y);
                                    }
                                }
                            }
                            if (draggingHorizontal) {
                                // Measured in raw pixels, not dp. Example: the last rawX is 400
                                // and downX is 200, so travel is 200, beyond 150, and the window
                                // is dismissed; a travel of 120 snaps back to startX.
                                int travelX = (int) (rawX - downX);
                                if (travelX <= 150 && travelX >= -150) {
                                    layoutParams.x = startX;
                                    windowManager.updateViewLayout(v, layoutParams);
                                } else {
                                    // dismiss also sets x to 0 and clears the views, so the next
                                    // show starts centred and blank.
                                    dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Cleared so the next gesture starts from fresh offsets set by
                        // ACTION_DOWN.
                        downX = 0;
                        downY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Stored before the direction check so ACTION_UP sees the latest position
                        // even when this move made no decision.
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                        // 首次移动时判断拖动方向
                        if (touchDown) {
                            // Offsets from the touch-down point in the view's own coordinates;
                            // they are used only to choose the direction.
                            deltaX = (int) (event.getX() - downX);
                            deltaY = (int) (event.getY() - downY);

                            // A move exactly along one axis gives no decision. touchDown stays
                            // true, neither drag flag is set, and the window does not move until a
                            // later move has both offsets non-zero.
                            if (deltaX == 0 || deltaY == 0) {
                                break;
                            }

                            // In all four quadrants the rule is the same: vertical wins when the
                            // vertical distance is larger, and horizontal wins only when the
                            // horizontal distance is more than 2 px larger. Ties and near-ties go
                            // to vertical. Example: deltaX 5, deltaY 4 gives 1, so vertical;
                            // deltaX 8, deltaY -3 gives 5, so horizontal.
                            if (deltaY > 0) {
                                if (deltaX > 0) {       // !1 区域  右下
                                    if (deltaY > deltaX) {
                                        draggingVertical = true;
                                        draggingHorizontal = false;
                                    } else {
                                        if (deltaX - deltaY > 2) {
                                            draggingHorizontal = true;
                                            draggingVertical = false;
                                        } else {
                                            draggingHorizontal = false;
                                            draggingVertical = true;
                                        }
                                    }
                                } else {                // !2 区域  左下
                                    if (deltaY > -deltaX) {
                                        draggingVertical = true;
                                        draggingHorizontal = false;
                                    } else {
                                        if (-deltaX - deltaY > 2) {
                                            draggingHorizontal = true;
                                            draggingVertical = false;
                                        } else {
                                            draggingHorizontal = false;
                                            draggingVertical = true;
                                        }
                                    }
                                }
                            } else {
                                if (deltaX > 0) {       // !3 区域  右上
                                    if (-deltaY > deltaX) {
                                        draggingVertical = true;
                                        draggingHorizontal = false;
                                    } else {
                                        if (deltaX - (-deltaY) > 2) {
                                            draggingHorizontal = true;
                                            draggingVertical = false;
                                        } else {
                                            draggingHorizontal = false;
                                            draggingVertical = true;
                                        }
                                    }
                                } else {                // !4 区域  左上
                                    if (-deltaY > -deltaX) {
                                        draggingVertical = true;
                                        draggingHorizontal = false;
                                    } else {
                                        if (-deltaX - (-deltaY) > 2) {
                                            draggingHorizontal = true;
                                            draggingVertical = false;
                                        } else {
                                            draggingHorizontal = false;
                                            draggingVertical = true;
                                        }
                                    }
                                }
                            }
                            // Locks the chosen direction for the rest of this gesture.
                            touchDown = false;
                        }

                        try {
                            if (draggingVertical) {
                                int rawTop = (int) (rawY - downY);
                                // layoutParams.y keeps the new value even when the bounds check
                                // below blocks the update, so the window stays at its last
                                // accepted place.
                                layoutParams.y = rawTop;

                                if (layoutParams.y > DensityUtil.dp2px(AmericaApplication.getInstance(), 0)
                                        && layoutParams.y < windowManager.getDefaultDisplay().getHeight() - v.getHeight()) {

                                    windowManager.updateViewLayout(v, layoutParams);
                                }
                            }
                            if (draggingHorizontal) {
                                // Horizontal drags have no bounds; the no-limits flag lets the
                                // window slide off screen before ACTION_UP decides.
                                layoutParams.x = (int) (rawX - downX);
                                windowManager.updateViewLayout(v, layoutParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * An empty or null number shows the unknown-call label and skips every lookup. Otherwise the
     * raw number shows at once. A contact name then replaces it and moves the number to the
     * location line, which is shown; with no contact name, queryCallLog runs. A name or photo that
     * arrives after another caller was bound is dropped.
     */
    private void bindCaller(final String phoneNumber, final int callFlow) {
        // Set before any lookup starts, so every callback can compare its number against the
        // caller shown now.
        boundNumber = phoneNumber;
        if (phoneNumber == null || "".equals(phoneNumber)) {
            nameText.setText(AmericaApplication.getInstance().getResources().getString(R.string.unknow_call));
        } else {
            nameText.setText(phoneNumber);
            loadAvatar(phoneNumber);
            ContactNameLoader.loadName(phoneNumber, new NameCallback() {
                @Override
                public void onNameLoaded(String name) {
                    // phoneNumber is non-null in this branch, so the equals call is safe. A later
                    // bind of a null or different number makes this result drop.
                    if (!phoneNumber.equals(boundNumber)) return;
                    if (name != null && !"".equals(name)) {
                        nameText.setText(name);
                        locationText.setText(phoneNumber);
                        locationText.setVisibility(View.VISIBLE);

                        // A contact name resets the color to normal in case an earlier spam bind
                        // left it red.
                        if (nameText != null) {
                            nameText.setTextColor(normalColor);
                        }
                    } else {
                        if (Logger.enabled) {
                            Logger.log("BlockWindow", "陌生人去查询");
                        }
                        queryCallLog(phoneNumber, callFlow);
                    }
                }
            });
        }

        // Only 1 and 2 record an analytics event, for incoming and outgoing; any other callFlow
        // records none.
        if (callFlow == 1) {
            MobclickAgent.onEvent(AmericaApplication.getInstance(), "incomingBlockWindowShow");
        } else if (callFlow == 2){
            MobclickAgent.onEvent(AmericaApplication.getInstance(), "outgoingBlockWindowShow");
        }
    }

    /**
     * Resets x so a swiped-away window comes back centred. If removal throws, shown stays true and
     * the views are not reset.
     */
    private void removeWindow() {
        try {
            if (shown && windowManager != null) {
                layoutParams.x = 0;
                windowManager.removeViewImmediate(rootView);
                shown = false;
                resetViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The old view is removed before any re-inflation. initViews replaces rootView, and removing
     * after that would target the new, unattached view and leave the old one on screen.
     */
    private void addWindow() {
        try {
            if (windowManager != null) {
                if (shown) {
                    removeWindow();
                }

                if (rootView == null || layoutDirty) {
                    if (Logger.enabled) {
                        Logger.log("BlockWindow", "布局重新创建");
                    }
                    initViews();
                }

                // Read again because a drag may have saved a new top, while layoutParams.y may
                // still hold an out-of-range value from the last drag.
                layoutParams.y = PrefStore.getXuanfuPosition(AmericaApplication.getInstance());
                // addView can fail, for example with a bad token when the overlay is not allowed.
                // The error is caught and logged, and shown stays false.
                windowManager.addView(rootView, layoutParams);
                shown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Logger.enabled) {
                Logger.log("BlockWindow", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Public entry for callers outside this class; it has the same effect as the close button.
     */
    public void dismiss() {
        removeWindow();
    }

    /**
     * Nothing happens without overlay permission. addWindow runs first because it may re-inflate,
     * so bindCaller must write to the view fields that are then attached.
     */
    public void show(String phoneNumber, int callFlow) {
        if (PermissionHelper.canDrawOverlays()) {
            addWindow();
            bindCaller(phoneNumber, callFlow);
        }
    }

    /**
     * Returns the views to a blank, non-spam state. Each field is null-checked, so it also
     * tolerates views that were never inflated.
     */
    private void resetViews() {
        if (identifiedText != null) {
            identifiedText.setVisibility(View.GONE);
            identifiedText.setText("");
        }
        if (avatarImage != null) {
            avatarImage.setImageResource(normalIconRes);
        }
        if (nameText != null) {
            nameText.setText("");
            nameText.setTextColor(normalColor);
        }
        if (locationText != null) {
            locationText.setText("");
        }
        if (spamTag != null) {
            spamTag.setText("");
            spamTag.setVisibility(View.GONE);
        }
    }

    /**
     * Without contacts permission no photo is requested and the default icon stays. A late or
     * empty bitmap for another caller is ignored.
     */
    private void loadAvatar(final String phoneNum) {
        if (!PermissionHelper.hasContactsPermission(AmericaApplication.getInstance()))
            return;

        PhotoLoader.loadPhoto(phoneNum, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(String phoneNumber, Bitmap bitmap) {
                if (avatarImage != null && bitmap != null && phoneNum.equals(boundNumber)) {
                    avatarImage.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Local lookup first. The network is searched only when no local record exists and a
     * connection is present; without one, the window keeps the raw number.
     */
    private void queryCallLog(final String phoneNum, final int callFlow) {
        ContactLookup.lookupContact(phoneNum, new BeanCallback() {
            @Override
            public void onBeanLoaded(final CallLogBean bean) {
                if (bean != null) {
                    // 本地数据
                    if (Logger.enabled) {
                        Logger.log("BlockWindow", "本地数据");
                    }
                    bindCallLog(bean);
                } else {
                    // 无数据查询网络
                    if (AppUtils.isNetworkConnected(AmericaApplication.getInstance())) {
                        if (Logger.enabled) {
                            Logger.log("BlockWindow", "查找网络");
                        }

                        String countryCode = CountryInfo.getCountryInfo(AmericaApplication.getInstance()).getCountry_code();
                        // The device's country code goes into both of the first two arguments. A
                        // null result leaves the window unchanged.
                        NumberSearch.search(countryCode, countryCode, 2, phoneNum, null, String.valueOf(callFlow), new BeanCallback() {
                            @Override
                            public void onBeanLoaded(CallLogBean bean) {
                                if (bean != null) {
                                    bindCallLog(bean);
                                }
                            }
                        });
                    }
                }
            }
        });
        // Recorded as soon as the lookups start, whatever their outcome and whatever the call
        // direction.
        MobclickAgent.onEvent(AmericaApplication.getInstance(), "incomingBlockWindowQueryCount");
    }

    /**
     * Name precedence is search name, then name, then formatted number; if all three are empty,
     * the current text stays. Location precedence is belong area, then country, otherwise the
     * location line is hidden.
     */
    private void bindCallLog(CallLogBean bean) {
        String name = bean.getName();
        String searchName = bean.getSearch_name();
        String formatTelNumber = bean.getFormat_tel_number();
        if (Logger.enabled) {
            Logger.log("BlockWindow", "searchName: " + searchName);
        }
        if (searchName != null && !"".equals(searchName)) {
            nameText.setText(searchName);

            // 友盟数据采集
            MobclickAgent.onEvent(AmericaApplication.getInstance(), "incomingBlockWindowQueryNameSuccessCount");
        } else {
            if (name != null && !"".equals(name)) {
                nameText.setText(name);
            } else {
                if (formatTelNumber != null && !"".equals(formatTelNumber)) {
                    nameText.setText(formatTelNumber);
                }
            }
        }

        String belongArea = bean.getBelong_area();
        if (belongArea != null && !"".equals(belongArea)) {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(belongArea);

            // 友盟数据采集
            MobclickAgent.onEvent(AmericaApplication.getInstance(), "incomingBlockWindowQueryLocationSuccessCount");
        } else {
            String country = bean.getCountry();
            if (country != null && !"".equals(country)) {
                locationText.setVisibility(View.VISIBLE);
                locationText.setText(country);
            } else {
                locationText.setVisibility(View.GONE);
            }
        }

        // Each record with this value set to 1 adds one to the identification count kept in
        // preferences.
        if (bean.getFaild_error_log() == 1) {
            int count = PrefStore.getIdentificationCount(AmericaApplication.getInstance());
            PrefStore.setIdentificationCount(AmericaApplication.getInstance(), count + 1);
        }

        String typeLabel = bean.getType_label();
        String reportCount = bean.getReport_count();
        // A record counts as spam only when both the type label and the report count are
        // non-empty.
        if (typeLabel != null && !"".equals(typeLabel) && reportCount != null && !"".equals(reportCount)) {
            currentIconRes = spamIconRes;
            avatarImage.setImageResource(currentIconRes);
            nameText.setTextColor(spamColor);
            identifiedText.setVisibility(View.VISIBLE);

            // Example: a report count of "12" gives the HTML font tag around 12, followed by a
            // space and the Spam_Reports string, so only the number takes the given color.
            String reportCountStr = "<font color='#FF6c29'>" + reportCount + "</font> " + AmericaApplication.getInstance().getString(R.string.Spam_Reports);
            identifiedText.setText(Html.fromHtml(reportCountStr));

            spamTag.setBackgroundResource(R.drawable.bg_tag);
            spamTag.setText(typeLabel);
            spamTag.setVisibility(View.VISIBLE);

            // 友盟数据采集
            MobclickAgent.onEvent(AmericaApplication.getInstance(), "incomingBlockWindowQuerySpamSuccessCount");

            // When the spammers block switch is on, the call screen rule is applied and the
            // window closes right after the spam details are bound.
            if (PrefStore.isOpenSpammersBlock()) {
                // Runs after the spam details are bound, and dismiss then clears them at once.
                CallFilter.applyCallScreenRule(AmericaApplication.getInstance());
                dismiss();
            }
        } else {
            // Undoes any spam styling from an earlier bind, so a normal record never shows a stale
            // spam tag or red name.
            currentIconRes = normalIconRes;
            avatarImage.setImageResource(currentIconRes);
            nameText.setTextColor(normalColor);
            identifiedText.setVisibility(View.GONE);
            spamTag.setVisibility(View.GONE);
        }

        // An empty or null avatar URL leaves the icon chosen above in place.
        if (bean.getAvatar() != null && !"".equals(bean.getAvatar())) {
            ImageLoader.loadImage(AmericaApplication.getInstance(), bean.getAvatar(), currentIconRes, avatarImage);
        }
    }

    /**
     * Takes effect only at the next addWindow; a window already on screen keeps its current views.
     */
    public static void setLayoutDirty(boolean dirty) {
        layoutDirty = dirty;
    }
}
