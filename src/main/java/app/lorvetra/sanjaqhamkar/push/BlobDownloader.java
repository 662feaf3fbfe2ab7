/*
 * Receives base64 file data from WebView JavaScript, writes it into the app-specific external
 * files directory, then passes the file to another app through a FileProvider content URI. An
 * image payload is offered through a share chooser, while a PDF data URL is opened in a viewer.
 * Both file names use a timestamp fixed when the instance is built.
 */
package app.lorvetra.sanjaqhamkar.push;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BlobDownloader {

    private Context context;
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
    /**
     * Formatted once, at construction, so every file this instance writes gets the same timestamp,
     * and a second write of the same type replaces the first.
     */
    String currentDateTime = dateFormat.format(calendar.getTime());

    public BlobDownloader(Context context) {
        this.context = context;
    }


    /**
     * Called from page JavaScript with bare base64 and no data-URL prefix. It is decoded before
     * the try, so only write and share errors reach the toast.
     */
    @JavascriptInterface
    public void downloadBlob(String base64Data) {

        // تبدیل base64 به بایت
        byte[] imageData = Base64.decode(base64Data, Base64.DEFAULT);

        try {
            // ایجاد فایل در حافظه خارجی
            File imageFile = new File(context.getExternalFilesDir(null), "report-" + currentDateTime + ".png");
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                fos.write(imageData);
            }

            // نمایش لینک اشتراک‌گذاری عکس
            shareFile(imageFile);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "خطا در ذخیره‌سازی فایل", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFile(File file) {
        // The authority is built from the package name and must match a provider declared for the
        // app. The flag below grants the chosen app read access to the URI.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری فایل با:"));
    }

    @JavascriptInterface
    public void androidDownload(String url) {
        Log.d("currentDateTime: ", currentDateTime);
        try {
            // جداسازی بخش base64 از Data URL
            String[] parts = url.split(",");
            String base64Data = parts[1];

            // تبدیل base64 به بایت‌ها
            byte[] pdfData = Base64.decode(base64Data, Base64.DEFAULT);

            // ذخیره فایل در حافظه خارجی
            File pdfFile = new File(context.getExternalFilesDir(null), "report-" + currentDateTime + ".pdf");
            try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                fos.write(pdfData);
            }

            // باز کردن فایل PDF

            openFile(pdfFile);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "خطا در دانلود فایل.", Toast.LENGTH_SHORT).show();
        }
    }

    private void openFile(File file) {
        try {
            Uri fileUri = FileProvider.getUriForFile(context, "app.lorvetra.sanjaqhamkar.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "برنامه‌ای برای باز کردن فایل PDF نصب نشده.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, "خطا در باز کردن فایل.", Toast.LENGTH_SHORT).show();
        }
    }

}
