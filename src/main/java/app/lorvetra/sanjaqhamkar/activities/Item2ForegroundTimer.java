/*
 * Undoes the press highlight on AboutActivity's second row. When the countdown ends, it hides that
 * row's overlay. AboutActivity starts it with 1000 ms, and ticks are ignored.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.os.CountDownTimer;
import android.view.View;

class Item2ForegroundTimer extends CountDownTimer {
    final AboutActivity activity;


    Item2ForegroundTimer(AboutActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {
        activity.linearItem2Foreground.setVisibility(View.GONE);
    }
}
