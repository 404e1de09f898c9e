/*
 * Click listener that hides the offline screen's menu by calling hideMenu on its activity.
 */
package com.DaldeLor.music;

import android.view.View;

class MenuCloseListener implements View.OnClickListener {
    final offline activity;

    MenuCloseListener(offline myactivity) {
        activity = myactivity;
    }

    @Override
    public void onClick(View v) {
        activity.hideMenu();
    }
}
