/*
 * Delays a network retry. BaseActivity.checkNetwork starts it with 700 ms when the retry button is
 * pressed. When the countdown ends, it calls the listener passed in, and that listener checks the
 * network again. Ticks do nothing.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.os.CountDownTimer;

import app.lorvetra.sanjaqhamkar.connection.retrofit.NetworkUtil;

class NetworkRetryTimer extends CountDownTimer {
    final BaseActivity activity;
    final NetworkUtil.NetworkListener networkListener;

    NetworkRetryTimer(BaseActivity activity, long millisInFuture, long countDownInterval, NetworkUtil.NetworkListener networkListener) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.networkListener = networkListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {

        networkListener.onNetworkConnected();
    }
}
