/*
 * Runnable posted with a delay that moves onto the board's UI thread and hands its popup, anchor
 * view and activity to PopupShowAction.
 */
package com.pelrizo.secondstep;

import android.view.View;
import android.widget.PopupWindow;

class PopupDelayTask implements Runnable{
    final GameBoard board;
    final PopupWindow window;
    final View view;
    PopupDelayTask(GameBoard board, PopupWindow window, View view) {
        this.board = board;
        this.window = window;
        this.view = view;
    }

    @Override
    public void run() {
        board.runOnUiThread(new PopupShowAction(this));
    }

}
