/*
 * Shows a page counter such as "2/5" for a ViewPager, with the current number, the slash and the
 * total each wrapped in its own HTML font colour. The constructor either reads the three colours
 * from XML when useSpecialAttr is set, or keeps white for all three and applies its own padding,
 * 12dp text, background and hidden visibility. bindViewPager then writes the first text and
 * rewrites it on every page selection.
 */
package com.obveren.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.obveren.base.R;
import com.obveren.core.utils.DensityUtils;

public class IndicatorText extends AppCompatTextView {

    /**
     * These defaults hold only when useSpecialAttr is false; when it is true each colour comes
     * from its attribute, and the string is pasted straight into a font tag.
     */
    private String countColor   = "#ffffff";
    private String cutLineColor = "#ffffff";
    private String selectColor  = "#ffffff";

    public IndicatorText (Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorText (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IndicatorText, defStyleAttr, 0);
        boolean hasSpecial = ta.getBoolean(R.styleable.IndicatorText_useSpecialAttr, false);
        if (hasSpecial) {
            countColor = ta.getString(R.styleable.IndicatorText_colorCount);
            cutLineColor = ta.getString(R.styleable.IndicatorText_colorCutLine);
            selectColor = ta.getString(R.styleable.IndicatorText_colorSelect);
        } else {
            int px = (int) DensityUtils.dpToPx(8.0f);
            int py = (int) DensityUtils.dpToPx(2.5f);
            setPadding(px, py, px, py);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            setBackgroundResource(R.drawable.indicator_text_bg);

            // The default style starts GONE and stays hidden until its visibility is set
            // elsewhere.
            setVisibility(GONE);
        }
        ta.recycle();
    }

    public void bindViewPager (ViewPager pager, final int count) {
        setText(Html.fromHtml("<font color=\"" + selectColor + "\">" + (count == 0 ? 0 : 1) + "</font><font color=\"" + cutLineColor + "\">/</font><font color=\"" + countColor + "\">" + count + "</font>"));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected (int position) {
                // The modulo wraps positions of a pager that reports more pages than count, and
                // the zero check keeps it from dividing by zero. Example: count 3 and position 4
                // give 4 % 3 + 1 = 2, shown as 2/3.
                setText(Html.fromHtml("<font color=\"" + selectColor + "\">" + (count == 0 ? 0 : position % count + 1) + "</font><font color=\"" + cutLineColor + "\">/</font><font color=\"" + countColor + "\">" + count + "</font>"));
            }

            @Override
            public void onPageScrollStateChanged (int state) {
            }
        });
    }
}
