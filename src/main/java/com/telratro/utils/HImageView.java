/*
 * Darkens the image under a finger by tinting the drawable while it is pressed and clearing the
 * tint on release or cancel.
 */
package com.telratro.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view that darkens its drawable while pressed.
 */
public class HImageView extends ImageView implements View.OnTouchListener {

    public HImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public HImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Registers itself as its own touch listener; a later setOnTouchListener call on this view
     * would replace it and stop the effect.
     */
    private void init(AttributeSet attrs, int defStyle) {
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                HImageView view = (HImageView) v;
                // Partly transparent black applied with SRC_ATOP tints only the drawable's opaque
                // pixels.
                view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                v.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                HImageView view = (HImageView) v;
                view.getDrawable().clearColorFilter();
                v.invalidate();
                break;
            }
        }
        // Returning false leaves the event unconsumed, so normal click handling still runs.
        return false;
    }
}
