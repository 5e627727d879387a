package com.prisazo.phonenumberlookup.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.helper.DensityUtil;

/**
 * Dial pad: the typed number above a 4 x 3 grid of keys (1-9, *, 0, #). The delete button removes
 * the last character; a long press on it clears the number. Every change is reported to the
 * NumberCallback.
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {

    public interface NumberCallback {
        /**
         * @param currentText the key just typed, or "" after a delete
         * @param newValue    the whole number now entered
         */
        void onNumberChanged(String currentText, String newValue);
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private static final String[] LETTERS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "", ""};

    private final TextView numberText;
    private NumberCallback numberCallback;

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int keyHeight = DensityUtil.dp2px(context, 56);
        TypedValue ripple = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);

        LinearLayout numberRow = new LinearLayout(context);
        numberRow.setGravity(Gravity.CENTER_VERTICAL);
        numberText = new TextView(context);
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        numberText.setSingleLine(true);
        numberText.setEllipsize(TextUtils.TruncateAt.START);
        numberText.setGravity(Gravity.CENTER);
        numberRow.addView(numberText, new LayoutParams(0, keyHeight, 1f));
        ImageButton deleteButton = new ImageButton(context);
        deleteButton.setImageResource(android.R.drawable.ic_input_delete);
        deleteButton.setBackgroundColor(Color.TRANSPARENT);
        deleteButton.setContentDescription(context.getString(R.string.keyboard_delete));
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence number = numberText.getText();
                if (number.length() > 0) {
                    setNumber("", number.subSequence(0, number.length() - 1).toString());
                }
            }
        });
        deleteButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setNumber("", "");
                return true;
            }
        });
        numberRow.addView(deleteButton, new LayoutParams(keyHeight, keyHeight));
        addView(numberRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < 4; row++) {
            LinearLayout keyRow = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                int i = row * 3 + col;
                SpannableString label = new SpannableString(LETTERS[i].isEmpty() ? KEYS[i] : KEYS[i] + "\n" + LETTERS[i]);
                label.setSpan(new RelativeSizeSpan(0.45f), KEYS[i].length(), label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView key = new TextView(context);
                key.setText(label);
                key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                key.setGravity(Gravity.CENTER);
                key.setTag(KEYS[i]);
                key.setBackgroundResource(ripple.resourceId);
                key.setOnClickListener(this);
                keyRow.addView(key, new LayoutParams(0, keyHeight, 1f));
            }
            addView(keyRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        setNumber(key, numberText.getText().toString() + key);
    }

    private void setNumber(String typed, String number) {
        numberText.setText(number);
        if (numberCallback != null) {
            numberCallback.onNumberChanged(typed, number);
        }
    }

    public void setNumberCallBack(NumberCallback callback) {
        this.numberCallback = callback;
    }

    public void showKeyboard(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }
}
