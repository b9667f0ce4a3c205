/*
 * Shows the delayed task's popup centred in the anchor view's window, unless the board activity is
 * already finishing.
 */
package com.pelrizo.secondstep;

import android.view.Gravity;

class PopupShowAction implements Runnable{
    final PopupDelayTask delayTask;
    PopupShowAction(PopupDelayTask delayTask) {
        this.delayTask = delayTask;
    }

    @Override
    public void run() {
        if(!delayTask.board.isFinishing())
            delayTask.window.showAtLocation(delayTask.view, Gravity.CENTER, 0, 0);
    }

}
