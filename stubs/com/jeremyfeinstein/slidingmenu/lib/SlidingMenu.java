// Replacement for the sliding menu library (not served by any registry): a menu panel laid over
// the activity's content, shown and hidden on demand.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private int _Mode = LEFT;
    /**
     * Touch mode, shadow and fade are only stored and never applied, unlike SlidingMenu, which
     * handles swipes and draws shadow and fade.
     */
    private int _TouchModeAbove = TOUCHMODE_FULLSCREEN;
    private int _ShadowWidth = 0;
    private int _ShadowDrawable = 0;
    private int _BehindOffset = 0;
    private float _FadeDegree = 0;
    private View _Menu;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) { _Mode = mode; }
    public void setTouchModeAbove(int mode) { _TouchModeAbove = mode; }
    public void setShadowWidthRes(int resId) { _ShadowWidth = getResources().getDimensionPixelSize(resId); }
    public void setShadowDrawable(int resId) { _ShadowDrawable = resId; }
    public void setBehindOffsetRes(int resId) { _BehindOffset = getResources().getDimensionPixelSize(resId); }
    public void setFadeDegree(float degree) { _FadeDegree = degree; }

    /** Moves the activity's content into this view and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The slideStyle argument is ignored here, unlike SlidingMenu, which attaches differently
        // for window and content styles.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        content.addView(this);
    }

    /** Inflates the menu into a hidden panel that leaves the behind offset of the content uncovered. */
    public void setMenu(int layoutResId) {
        _Menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = _BehindOffset;
        _Menu.setVisibility(View.GONE);
        addView(_Menu, params);
    }

    public void showMenu() { _Menu.setVisibility(View.VISIBLE); }
    public void toggle() { _Menu.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE); }
    public boolean isMenuShowing() { return _Menu != null && _Menu.getVisibility() == View.VISIBLE; }
}
