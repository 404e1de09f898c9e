/*
 * Click listener that slides the offline screen's menu in by calling showMenu on its activity.
 */
package com.DaldeLor.music;

import android.view.View;

class MenuOpenListener implements View.OnClickListener {
    final offline activity;

    MenuOpenListener(offline myactivity) {
        activity = myactivity;
    }

    @Override
    public void onClick(View v) {
        activity.showMenu();
    }
}
