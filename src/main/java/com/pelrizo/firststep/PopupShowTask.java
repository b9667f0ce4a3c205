/*
 * Shows the launcher's maintenance popup centred over the given view, unless the launcher activity
 * is already finishing.
 */
package com.pelrizo.firststep;

import android.view.Gravity;

class PopupShowTask implements Runnable {
    final PopupShower shower;

    PopupShowTask(PopupShower shower) {
        this.shower = shower;
    }

    @Override
    public void run() {
        if (!shower.launcher.isFinishing()) {
            shower.window.showAtLocation(shower.view, Gravity.CENTER, 0, 0);
        }
    }
}
