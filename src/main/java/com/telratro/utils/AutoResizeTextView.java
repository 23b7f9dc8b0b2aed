package com.telratro.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that shrinks its text size, down to MIN_TEXT_SIZE, until the text fits its bounds.
 * The size it starts from is the one set in the layout. Re-done when the text or the size changes.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Smallest text size, in sp.
     */
    private static final float MIN_TEXT_SIZE = 6;

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        // Read after super, so it is the size from the layout or style. Later setTextSize calls
        // leave it unchanged, so the text can grow back.
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    private void resizeText(int width, int height) {
        int w = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int h = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Also skips the calls made by TextView's constructor, before maxTextSize is known.
        if (w <= 0 || h <= 0 || text.length() == 0 || maxTextSize == 0) return;
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE,
                getResources().getDisplayMetrics());
        int maxLines = getMaxLines();
        // A copy, so trying sizes leaves the view's own paint alone until setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down 1 px at a time. From 48 px to a 12 px floor (6 sp at density 2) is at most 36
        // layouts. At the floor the loop ends even if the text still overflows.
        while (size > minSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, paint, w, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            // getMaxLines() is -1 when the layout sets no line limit.
            if (layout.getHeight() <= h && (maxLines < 0 || layout.getLineCount() <= maxLines)) break;
            size = Math.max(minSize, size - 1);
        }
        // Only a changed size is set, since setTextSize asks for a new layout every time.
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
