/*
 * Shows a dialog that cannot be cancelled over an otherwise empty activity. The positive button
 * asks the system for both SMS permissions under MainWeb's request code. Each button finishes the
 * activity, so a subclass changes only the text, through getMessage.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Opened on the cost page: a dialog says why the SMS permission is needed, OK requests it, and
 * either answer closes the screen.
 */
public class PermissionDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle("دسترسی پیامک")
                .setMessage(getMessage())
                .setPositiveButton("باشه", (dialog, which) -> {
                    // Receive and read are requested together, and finish() follows at once; this
                    // class defines no handler for the permission answer.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS},
                            MainWeb.SMS_PERMISSION_REQUEST_CODE);
                    finish();
                })
                .setNegativeButton("فعلاً نه", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    /**
     * Hook for the dialog text, called while onCreate builds the dialog; the signup subclass
     * overrides only this.
     */
    protected String getMessage() {
        return "برای وارد شدن خودکار کد تأیید پرداخت، لطفاً دسترسی دریافت پیامک را تأیید کنید.";
    }
}
