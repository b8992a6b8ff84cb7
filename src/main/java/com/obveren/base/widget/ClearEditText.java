/*
 * An input that shows a clear icon in its right drawable slot while it has focus and text, empties
 * itself when that icon is tapped, and passes each text change as a String to one listener.
 * updateClearIcon runs on every text change, focus change and setClearIcon call to keep the icon
 * in step with isClearIconShown; onTouchEvent checks the same condition, so the area of a hidden
 * icon takes ordinary touches.
 */
package com.obveren.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An input with a clear (x) icon at its right end while it has focus and text, and a plain
 * after-text-changed callback.
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * The screens implement this under either method name; the input calls afterTextChanged.
     */
    public interface AfterTextChangedListener {
        /**
         * Forwards to onAfterTextChanged, so a screen may override either method; overriding this
         * one alone means onAfterTextChanged is not called.
         */
        default void afterTextChanged(String text) {
            onAfterTextChanged(text);
        }

        default void onAfterTextChanged(String text) {
        }
    }

    /**
     * Alias of the listener type; setAfterTextChangedListener accepts it as an
     * AfterTextChangedListener.
     */
    public interface OnAfterTextChangedListener extends AfterTextChangedListener {
    }

    private Drawable clearIcon;
    private boolean clearIconEnabled = true;
    private AfterTextChangedListener afterTextChangedListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setCompoundDrawables uses the drawable's own bounds, so the icon is given a square the
        // size of the text.
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (afterTextChangedListener != null) {
                    // Runs after the icon update; clearing the text with the icon also arrives
                    // here, with "".
                    afterTextChangedListener.afterTextChanged(s.toString());
                }
            }
        });
        updateClearIcon();
    }

    public void setClearIcon(boolean enabled) {
        clearIconEnabled = enabled;
        updateClearIcon();
    }

    public void setAfterTextChangedListener(AfterTextChangedListener listener) {
        afterTextChangedListener = listener;
    }

    private boolean isClearIconShown() {
        return clearIconEnabled && hasFocus() && getText() != null && getText().length() > 0;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes, so the left, top and bottom drawables stay; any right
        // drawable set elsewhere is replaced.
        setCompoundDrawables(drawables[0], drawables[1], isClearIconShown() ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isClearIconShown()
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
