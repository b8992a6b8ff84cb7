package com.obveren.base.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The "send SMS code" button. Disabling it (when the code is requested) starts a countdown
 * during which it shows the seconds left; it is enabled again at the end, or at once when the
 * request failed.
 */
public class BaseSmsButton extends AppCompatTextView {
    public static final int COUNTDOWN_SECONDS = 60;

    private boolean ready;
    private CharSequence normalText;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                setText(secondsLeft + "秒后重新获取");
                // For example, the button shows 60 when disabled, then 59 a second later, and so
                // on. The tick that reaches 0 ends the countdown after 60 seconds in all.
                postDelayed(this, 1000);
            } else {
                stopCountdown(normalText);
            }
        }
    };

    public BaseSmsButton(Context context) {
        this(context, null);
    }

    public BaseSmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalText = TextUtils.isEmpty(getText()) ? "获取验证码" : getText();
        setText(normalText);
        ready = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // the view's own constructor may call this before the button is set up
        if (ready && !enabled && secondsLeft == 0) {
            // Only a disable while no countdown runs starts one, so disabling again mid-countdown
            // does not restart it.
            secondsLeft = COUNTDOWN_SECONDS;
            setText(secondsLeft + "秒后重新获取");
            postDelayed(tick, 1000);
        }
    }

    /**
     * The code could not be sent: stops the countdown and enables the button.
     *
     * @param retryText true to label it "重新获取" instead of its own text
     */
    public void setSmsCodeFailed(boolean retryText) {
        stopCountdown(retryText ? "重新获取" : normalText);
    }

    private void stopCountdown(CharSequence text) {
        // The pending tick is removed first, so a late tick cannot count down again after the
        // countdown has ended.
        removeCallbacks(tick);
        secondsLeft = 0;
        setText(text);
        super.setEnabled(true);
    }

}
