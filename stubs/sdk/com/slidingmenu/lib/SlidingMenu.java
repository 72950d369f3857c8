// Plain stand-in for the SlidingMenu library's SlidingMenu: the content with a behind view over it that
// toggle() shows or hides; shown, the behind view covers all but the behind offset of the content.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View behind;
    private int mode = LEFT;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View content) {
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        behind = menu;
        behind.setVisibility(View.GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        placeBehind();
    }

    public void setMode(int mode) {
        this.mode = mode;
        placeBehind();
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        placeBehind();
    }

    // No swipe gesture in this stand-in: toggle() alone shows or hides the behind view
    public void setTouchModeAbove(int touchMode) {
    }

    public void toggle() {
        behind.setVisibility(behind.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void placeBehind() {
        if (behind != null) {
            LayoutParams params = (LayoutParams) behind.getLayoutParams();
            params.leftMargin = mode == RIGHT ? behindOffset : 0;
            params.rightMargin = mode == RIGHT ? 0 : behindOffset;
            behind.setLayoutParams(params);
        }
    }
}
