/*
 * GridView that reports each scroll change to a listener, signalling either that the last visible
 * item has reached the bottom edge or that it is still below it.
 */
package com.telratro.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.telratro.constants.WConstants;

public class CommandsGridView extends GridView {
    private static String LOG_TAG = "";

    public void setScrollListener(CommandsGridViewListener listener) {
        this.listener = listener;
    }

    public interface CommandsGridViewListener {
        void onScrollUp(int scrollY, int bottom, int height);

        void onScrollEnd(int scrollY);
    }

    private CommandsGridViewListener listener;

    public CommandsGridView(Context context) {
        super(context);
        LOG_TAG= WConstants.LOG_TAG +getClass().getSimpleName();
    }

    public CommandsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommandsGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // diff is the last visible child's bottom minus the visible height plus scrollY. Example:
        // bottom 1000, height 800 and scrollY 0 give 200, so onScrollUp(0, 1000, 800) is called.
        View view = getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        if (diff <= 0)  listener.onScrollEnd(getScrollY());
        else listener.onScrollUp(getScrollY(),view.getBottom(),getHeight());

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
