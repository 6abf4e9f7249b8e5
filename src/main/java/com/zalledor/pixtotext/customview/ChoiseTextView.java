/*
 * Text view for one letter choice. Every constructor applies the normal-style typeface from
 * FontCache, and the view always measures itself as a fixed square.
 */
package com.zalledor.pixtotext.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.zalledor.pixtotext.helpers.FontCache;
import com.zalledor.pixtotext.helpers.UiHelper;

public class ChoiseTextView extends AppCompatTextView {
    public ChoiseTextView(Context context) {
        super(context);
        setTypeface(FontCache.getTypeface(getContext(), Typeface.NORMAL));
    }

    public ChoiseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.getTypeface(getContext(), Typeface.NORMAL));
    }

    public ChoiseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontCache.getTypeface(getContext(), Typeface.NORMAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square cell: an eighth of the screen width minus a 12dp margin
        int size = UiHelper.getScreenWidth(getContext()) / 8 - (int) UiHelper.dpToPx(getContext(), 12.0F);
        // The parent's width and height specs are ignored. One EXACTLY spec is used for both
        // sides, so the cell is always square. For example, a 1080px-wide screen at 3x density
        // gives 1080/8 - 36 = 99px per side.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        setMeasuredDimension(measureSpec, measureSpec);
    }
}
