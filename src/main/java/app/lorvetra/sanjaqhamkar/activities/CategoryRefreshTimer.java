/*
 * Ends a pull to refresh in CategoryActivity. When the countdown finishes, it hides the loading
 * overlay and stops the swipe spinner. Ticks are ignored, and the activity starts it with 1000 ms.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.os.CountDownTimer;

class CategoryRefreshTimer extends CountDownTimer {
    final CategoryActivity activity;

    CategoryRefreshTimer(CategoryActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // not used
    }

    @Override
    public void onFinish() {
        activity.loading(BaseActivity.LoadingStatus.HIDE);
        activity.swipe.setRefreshing(false);
    }
}
