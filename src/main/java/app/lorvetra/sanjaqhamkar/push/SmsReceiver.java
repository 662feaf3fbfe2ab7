package app.lorvetra.sanjaqhamkar.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the 4-digit code in a received SMS and hands it to MainWeb as the local broadcast
 * "OTP_RECEIVED" with extra "otp". A message without such a code sends nothing.
 */
public class SmsReceiver extends BroadcastReceiver {
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder text = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(message.getMessageBody());
        }
        Matcher matcher = CODE.matcher(text);
        if (matcher.find()) {
            Log.i("test-sms", "onReceive: code found");
            Intent otpIntent = new Intent("OTP_RECEIVED");
            otpIntent.putExtra("otp", matcher.group());
            LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
        }
    }
}
