/*
 * Delayed task holding a Launcher, its popup and the popup's view; when run it posts a
 * PopupShowTask to the launcher's UI thread, which does the actual showing.
 */
package com.pelrizo.firststep;

import android.view.View;
import android.widget.PopupWindow;

class PopupShower implements Runnable {

    final Launcher launcher;
    final PopupWindow window;
    final View view;

    PopupShower(Launcher launcher, PopupWindow window, View view) {
        this.launcher = launcher;
        this.window = window;
        this.view = view;
    }

    @Override
    public void run() {
        launcher.runOnUiThread(new PopupShowTask(this));
    }
}
