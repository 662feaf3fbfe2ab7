/*
 * Shows a storage-access explanation dialog as soon as the activity is created, and closes the
 * activity whichever button is pressed. The dialog cannot be dismissed by back press or an outside
 * tap. On the confirm path, devices below Android 10 (Q) that lack WRITE_EXTERNAL_STORAGE get a
 * runtime permission request; on Q and later no request is made.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionDialogStorageActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions so that a result for this request can be told
     * apart from others.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 2025;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPermissionExplanationDialog();
    }

    private void showPermissionExplanationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("دسترسی ذخیره فایل");
        builder.setMessage("برای ذخیره فایل‌ها روی حافظه گوشی لطفاً دسترسی ذخیره‌سازی را تأیید کنید.");

        builder.setPositiveButton("باشه", (dialog, which) -> {
            // Below API 29, writing to shared storage needs this runtime permission; on newer
            // versions the branch is skipped and the button only closes the activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            STORAGE_PERMISSION_REQUEST_CODE);
                }
            }
            finish(); // بستن اکتیویتی بعد از درخواست مجوز
        });

        builder.setNegativeButton("فعلاً نه", (dialog, which) -> {
            dialog.dismiss();
            finish(); // بستن اکتیویتی در صورت انصراف
        });

        builder.setCancelable(false); // کاربر نتواند قبل از تصمیم‌گیری دیالوگ را ببندد
        builder.show();
    }
}
