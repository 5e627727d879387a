package com.prisazo.phonenumberlookup.view.Ltabindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.helper.DensityUtil;

/**
 * Tab strip that follows a ViewPager. Its children are the tabs (made from the page titles when
 * the layout gives none); tapping one selects its page, the selected tab is drawn in selectedColor
 * and the others in unselectedColor, and an underline slides along with the pages.
 */
public class LTabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public int selectedColor = Color.BLACK;
    public int unselectedColor = Color.GRAY;

    private final Paint linePaint = new Paint();
    private final int lineHeight;
    private ViewPager viewPager;
    private int position;
    private float positionOffset;

    public LTabIndicator(Context context) {
        this(context, null);
    }

    public LTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        lineHeight = DensityUtil.dp2px(context, 3);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        PagerAdapter adapter = pager.getAdapter();
        if (getChildCount() == 0 && adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                TextView tab = new TextView(getContext());
                tab.setText(adapter.getPageTitle(i));
                tab.setAllCaps(true);
                tab.setGravity(Gravity.CENTER);
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            final int page = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }
        position = pager.getCurrentItem();
        positionOffset = 0;
        updateTabColors();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0;
        updateTabColors();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateTabColors() {
        int current = viewPager != null ? viewPager.getCurrentItem() : position;
        for (int i = 0; i < getChildCount(); i++) {
            tint(getChildAt(i), i == current ? selectedColor : unselectedColor);
        }
    }

    private static void tint(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(group.getChildAt(i), color);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (position >= getChildCount()) {
            return;
        }
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (positionOffset > 0 && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            left += positionOffset * (next.getLeft() - left);
            right += positionOffset * (next.getRight() - right);
        }
        linePaint.setColor(selectedColor);
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), linePaint);
    }
}
