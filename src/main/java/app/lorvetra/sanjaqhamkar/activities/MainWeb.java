/*
 * Hosts the app's web front end in a WebView and connects it to native features. onCreate applies
 * the cookie and search text passed in the intent, then getWebView configures the WebView,
 * installs viewClient and chromeClient, and loads the start page with token headers. viewClient
 * sends each navigation one of three ways: app pages are reloaded with token and cookie headers,
 * partner pages load as they are, and anything else opens in an external app; onPageStarted also
 * shows or hides the bottom bar, search and app bar by page kind. Page scripts call JSInterface
 * for location, product pictures and navigation, and location results come back through
 * onRequestPermissionsResult and onActivityResult into the page. An SMS receiver follows the
 * resume/pause cycle, and a local OTP broadcast fills the page's code inputs.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.sanjaqhamkar.R;
import app.lorvetra.sanjaqhamkar.connection.retrofit.NetworkUtil;
import app.lorvetra.sanjaqhamkar.push.BlobDownloader;
import app.lorvetra.sanjaqhamkar.push.SmsReceiver;
import app.lorvetra.sanjaqhamkar.utils.App;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Locale;


public class MainWeb extends BaseActivity {
    /**
     * Bundle key under which codeUrl is handed to ProductPictureFragment.
     */
    static final String CODE_URL = "CODE_URL";
    /**
     * Request code for the image picker started by onShowFileChooser; onActivityResult matches it
     * to answer mFilePathCallback.
     */
    private static final int REQUEST_CHOOSE_FILE = 101;
    /**
     * Request code compared in onRequestPermissionsResult for the SMS permission result.
     */
    static final int SMS_PERMISSION_REQUEST_CODE = 100;
    /**
     * Request code used by requestAudioPermissions when asking for RECORD_AUDIO.
     */
    private static final int REQUEST_RECORD_AUDIO = 2;
    private CoordinatorLayout appBar;
    private WebView web;
    private SwipeRefreshLayout swipe;
    private boolean isSmsReceiverRegistered = false;
    /**
     * Pending WebView file-chooser callback. The WebView waits until it is invoked, so
     * onActivityResult passes either the chosen Uri or null and then clears it so it is never
     * answered twice.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private SmsReceiver smsReceiver;
    FragmentTransaction fragmentTransaction;
    ProductPictureFragment pictureFragment;
    /**
     * Product code taken from the last started product.php URL in onPageStarted and passed to the
     * picture fragment by showPictureProduct.
     */
    private String codeUrl = "";
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Coarse location comes first, so grantResults[0] in onRequestPermissionsResult is the coarse
     * result.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Serves both as the permission request code and as the settings-resolution result code, so
     * onActivityResult handles both paths in one branch.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Location request checked against the device settings in onRequestPermissionsResult.
     */
    private final LocationRequest locationRequest = LocationRequest.create();

    {
        locationRequest.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * The null check makes repeated calls register only one receiver; onCreate and onResume both
     * call this.
     */
    private void registerSmsReceiver() {
        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
            // Listens for the system SMS-received broadcast action.
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(smsReceiver, filter);
            isSmsReceiverRegistered = true;
        }
    }

    /**
     * Clearing the field lets onResume register again, and the null check keeps onPause followed
     * by onDestroy from unregistering twice.
     */
    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }


    /**
     * Stored in the private "app_prefs" file; once true, showAutoStartDialog returns at once on
     * every later start.
     */
    private void saveAutoStartStatus(boolean status) {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        prefs.edit().putBoolean("auto_start_enabled", status).apply();
    }

    private boolean isAutoStartEnabled() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        return prefs.getBoolean("auto_start_enabled", false);
    }

    /**
     * Called at the end of onCreate. The dialog can't be dismissed by back or outside touch; only
     * the open button saves the flag, so pressing cancel lets it appear again on the next
     * onCreate.
     */
    private void showAutoStartDialog() {
        if (isAutoStartEnabled()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.auto_start_dialog, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);

        Button openAutoStartButton = dialogView.findViewById(R.id.openAutoStartButton);
        Button cancelButton = dialogView.findViewById(R.id.cancelButton);

        openAutoStartButton.setOnClickListener(v -> {
            openAutoStartSettings();
            // Saved even when opening settings fails, since openAutoStartSettings catches that
            // failure itself and shows a toast instead.
            saveAutoStartStatus(true); // ذخیره وضعیت
            dialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }


    /**
     * Targets a device-specific auto-start management screen by explicit component name. Where
     * that screen doesn't exist startActivity throws, and the catch asks the user to turn auto
     * start on by hand.
     */
    private void openAutoStartSettings() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        intent.setData(Uri.parse("package:" + getPackageName()));

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "لطفا Auto Start را به‌صورت دستی فعال کنید.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Paired with the registration in onResume, so SMS broadcasts are only handled while the
     * activity is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterSmsReceiver();
    }

    /**
     * Also removes the local OTP receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSmsReceiver();
        isSmsReceiverRegistered = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    /**
     * Called from onPermissionRequest after the page has been granted media. The result reaches
     * onRequestPermissionsResult, where a code other than REQUEST_LOCATION takes the not-granted
     * branch and onActivityResult does nothing with it.
     */
    private void requestAudioPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * True when either RECEIVE_SMS or READ_SMS is granted; having one of them is enough.
     */
    private boolean isSmsPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called from onPageFinished on the cost and signup pages. Instead of requesting the
     * permission here, it opens an explanation activity: "cost" opens PermissionDialogActivity and
     * "signup" opens PermissionDialogOTPActivity.
     */
    private void checkAndRequestSmsPermission(String param) {
        // بررسی مجوز دریافت پیامک
        if (!isSmsPermissionGranted(this)) {
            Intent intent = null;
            if (param.equals("cost")) {
                intent = new Intent(this, PermissionDialogActivity.class);
            } else if (param.equals("signup")) {
                intent = new Intent(this, PermissionDialogOTPActivity.class);
            }
            // Only the two values above set intent, and the shown callers pass only those.
            assert intent != null;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Log.i("checkPermissionSMS", "مجوز پیامک قبلاً داده شده است.");
        }
    }

    /**
     * Only grantResults[0] is read. For REQUEST_LOCATION that is the coarse result, so coarse
     * granted and fine denied still goes on to the settings check. A granted request checks device
     * location settings; if they are satisfied, onActivityResult is called directly with
     * RESULT_OK, which fetches the position. Every other case, including other request codes,
     * calls it with RESULT_CANCELED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0)
            Log.i("test-location", "onRequestPermissionsResult: requestCode: " + requestCode + "\tgrantResults: " + grantResults[0]);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == REQUEST_LOCATION) {
            Log.i("test-location", "onRequestPermissionsResult: Permission Granted.");
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            SettingsClient client = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            // Runs when the settings check completes; getResult rethrows its failure as
            // ApiException so the status code can pick the next step.
            task.addOnCompleteListener(task1 -> {
                try {
                    task1.getResult(ApiException.class);
                    Log.i("test-location", "onRequestPermissionsResult: All location settings are satisfied.");
                    // Calls onActivityResult directly so the satisfied case takes the same path as
                    // a resolution dialog that returns OK.
                    onActivityResult(requestCode, Activity.RESULT_OK, null);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // The system dialog's outcome comes back to onActivityResult under the
                        // same request code.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.i("test-location", "onRequestPermissionsResult: Location settings are not satisfied. But could be fixed by showing the user a dialog.");
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(this, requestCode);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                // Ignore the error.
                            }
                            break;
                        // Any other status code ends here with no result sent on to
                        // onActivityResult.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.i("test-location", "onRequestPermissionsResult: Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.");
                            onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                            break;
                    }
                }
            });
        } else {
            // Reached for a denied location request and for every other request code.
            Log.i("test-location", "onRequestPermissionsResult: Permission not Granted.");
            onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // مجوز اعطا شده است
        } else {
        }
        boolean isSmsPermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (requestCode == SMS_PERMISSION_REQUEST_CODE) {
            if (isSmsPermissionGranted) {
                // مجوز پیامک اعطا شد
            } else {
                // مجوز پیامک رد شده است
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(final WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mFilePathCallback = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"), REQUEST_CHOOSE_FILE);

            return true;
        }

        // Every requested resource is granted, but only to an https origin whose host is the app's
        // site; any other origin is denied. The page's grant comes first, and the runtime
        // microphone permission is asked for afterwards.
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Only the app's own pages get the camera or microphone.
            if (!"https".equalsIgnoreCase(request.getOrigin().getScheme()) || !"www.sanjaqhamkar.ir".equalsIgnoreCase(request.getOrigin().getHost())) {
                request.deny();
                return;
            }
            request.grant(request.getResources());
            requestAudioPermissions();
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton("بله", (dialog, which) -> result.confirm())
                    .setNegativeButton("خیر", (dialog, which) -> result.cancel())
                    .create()
                    .show();

            return true;
        }
    };
    /**
     * Set on every onPageStarted and cleared by a 1 ms timer. A start that arrives while it is
     * still set skips the loading overlay and the super call.
     */
    private boolean onLoadWeb = false;
    /**
     * Receives the local "OTP_RECEIVED" broadcast. Each of the first four characters of the "otp"
     * extra goes into input1 to input4; for "4821" the inputs get '4', '8', '2' and '1'. It
     * expects at least four characters, and any after the fourth are ignored.
     */
    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String otp = intent.getStringExtra("otp");
            if (otp != null) {
                String setOtpJs = "document.getElementById('input1').value = '" + otp.charAt(0) + "';" +
                        "document.getElementById('input2').value = '" + otp.charAt(1) + "';" +
                        "document.getElementById('input3').value = '" + otp.charAt(2) + "';" +
                        "document.getElementById('input4').value = '" + otp.charAt(3) + "';";

                // Both scripts are queued in order, so the inputs are filled before
                // utilities.initVerifyCode runs.
                web.evaluateJavascript(setOtpJs, null);
                web.evaluateJavascript("utilities.initVerifyCode();", null);
            }
        }
    };

    /**
     * Handles location results, whether from the settings dialog or from the direct calls in
     * onRequestPermissionsResult, and the image picker's result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("test-", "onActivityResult: requestCode:" + requestCode + "\tresultCode: " + resultCode);
        if (requestCode == REQUEST_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("test-location", "onActivityResult: requestCode: LOCATION\tresultCode: OK");

                // Asks for a one-off high-accuracy fix with no cancellation token. On success it
                // loads a javascript: URL that calls the page's ShowPosInMap; latitude 35.7 and
                // longitude 51.4 give "javascript:ShowPosInMap(35.7, 51.4)". %s uses
                // Double.toString, so the decimal point is a dot in every locale.
                fusedLocationProviderClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null).addOnSuccessListener(location -> {
                    if (location != null) {
                        Log.i("test-location", "getCurrentLocation: location:" + location.getLatitude() + "," + location.getLongitude());
                        String locationJS = String.format("javascript:ShowPosInMap(%s, %s)",
                                location.getLatitude(),
                                location.getLongitude());
                        web.loadUrl(locationJS);
                    } else {
                        Log.i("test-location", "getCurrentLocation: location is null");
                        Toast.makeText(this, "موقعیت یافت نشد", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("test-location", "onActivityResult: requestCode: LOCATION\tresultCode: CANCELED");
            }
        }
        // A successful pick sends a one-element array with the picked Uri.
        if (requestCode == REQUEST_CHOOSE_FILE && resultCode == RESULT_OK && null != data && null != mFilePathCallback) {
            Log.i("test-choose-file", "onActivityResult: requestCode: CHOOSE_FILE\tresultCode: OK");
            mFilePathCallback.onReceiveValue(new Uri[]{data.getData()});
            mFilePathCallback = null;
        } else if (requestCode == REQUEST_CHOOSE_FILE && null != mFilePathCallback) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading(LoadingStatus.SHOW);
        web.setHorizontalScrollBarEnabled(false);
        appBar.setVisibility(View.GONE);
        // Pull-to-refresh is disabled for the whole page.
        swipe.setRefreshing(false);
        swipe.setEnabled(false);

        CookieManager cookieManager = CookieManager.getInstance();
        // Applies the login cookie to the app root before the first load, so the initial request
        // carries the session.
        if (getIntent().hasExtra(KeyWords.COOKIE.name())) {
            String cookie = getIntent().getExtras().getString(KeyWords.COOKIE.name(), "");
            Log.i("test-login", "onCreate: cookie: " + cookie);
            cookieManager.setCookie("https://www.sanjaqhamkar.ir/app/", cookie);
        }

        TextView textSearchQuery = findViewById(R.id.text_search_query);
        // Shows any search text passed in the intent in the search field, and clears it otherwise.
        if (getIntent().hasExtra(KeyWords.SEARCH_HISTORY.name())) {
            String searchQuery = getIntent().getStringExtra(KeyWords.SEARCH_HISTORY.name());
            textSearchQuery.setText(searchQuery);
        } else {
            textSearchQuery.setText(null);
        }

        Log.i("test-web", "onCreate: gettingWebView");
        // The intent's URL extra chooses the start page; without it the app root is loaded.
        if (getIntent().hasExtra(KeyWords.URL.name())) {
            String url = getIntent().getExtras().getString(KeyWords.URL.name());
            this.getWebView(url);
        } else {
            this.getWebView("https://www.sanjaqhamkar.ir/app/");
        }
        if (getIntent().getBooleanExtra("start_voice_assistant", false)) {
            Toast.makeText(MainWeb.this, "Ok, from widget!", Toast.LENGTH_SHORT).show();
        }
        // The OTP receiver registered here is removed in onDestroy.
        registerSmsReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("OTP_RECEIVED"));
        showAutoStartDialog();
    }

    /**
     * Passes checkNetwork a retry action that reruns this method with the same URL. Each call
     * reapplies the WebView settings, the two script interfaces and both clients. Only app URLs
     * load inside the WebView, with token and is_app headers; any other URL opens in an external
     * app and the WebView stays as it was.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void getWebView(String url) {
        Log.i("test-web", "getWebView: " + url);
        this.checkNetwork(
                NetworkUtil.isNetworkAvailable(this.getActivity()),
                () -> this.getWebView(url)
        );
        this.web.getSettings().setJavaScriptEnabled(true);
        this.web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.web.getSettings().setDomStorageEnabled(true);
        this.web.getSettings().setSaveFormData(true);
        this.web.getSettings().setDatabaseEnabled(false);
        this.web.getSettings().setAllowFileAccess(true);
        this.web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.web.getSettings().setBuiltInZoomControls(true);
        this.web.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.web.getSettings().setSupportZoom(true);
        this.web.getSettings().setAppCacheEnabled(true);
        this.web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts reach JSInterface as androidInterface and the BlobDownloader helper under
        // its own name.
        this.web.addJavascriptInterface(new JSInterface(), "androidInterface");
        this.web.addJavascriptInterface(new BlobDownloader(this), "BlobDownloader");
        this.web.getSettings().setMediaPlaybackRequiresUserGesture(false);

        this.web.setWebViewClient(this.viewClient);
        this.web.setWebChromeClient(this.chromeClient);


        // Every download is handed to an external viewer for its URL instead of being saved by the
        // WebView.
        web.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(downloadUrl));
            startActivity(i);
        });

        Log.i("test-web", "getWebView: " + url);
        if (isAppUrl(Uri.parse(url))) {
            // These headers go only with this first request; later in-app navigations get them
            // again in shouldOverrideUrlLoading.
            HashMap<String, String> h = new HashMap<>();
            h.put("token", App.getShared().getString(KeyWords.TOKEN.name(), ""));
            h.put("is_app", "1");
            this.web.loadUrl(url, h);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Requires https, the exact app host and a path starting with "/app/". An http URL, another
     * host, or a path of just "/app" all give false.
     */
    private static boolean isAppUrl(Uri uri) {
        String path = uri.getPath();
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.sanjaqhamkar.ir".equalsIgnoreCase(uri.getHost())
                && path != null && path.startsWith("/app/");
    }

    /**
     * Matches the domain itself or any subdomain on a dot boundary, ignoring case in the host:
     * "pay.example.com" matches "example.com" but "badexample.com" does not. A null host never
     * matches.
     */
    private static boolean isHostOf(String host, String domain) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * True for http or https URLs whose host is one of the fixed partner domains or a subdomain of
     * one; any other scheme returns false first.
     */
    private static boolean isPartnerUrl(Uri uri) {
        String scheme = uri.getScheme();
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        String host = uri.getHost();
        return isHostOf(host, "zarinpal.com") || isHostOf(host, "zarinexpress.com")
                || isHostOf(host, "sanjaqhamkar.gold") || isHostOf(host, "shaparak.ir")
                || isHostOf(host, "pishroara.com") || isHostOf(host, "pishroara.ir")
                || isHostOf(host, "tapishro.ir");
    }

    /**
     * Set after the notification explanation is shown, so on the root page that dialog appears at
     * most once per activity instance.
     */
    public boolean isPageLoaded = false; // متغیر وضعیت بارگذاری صفحه

    private final WebViewClient viewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.i("test-web-shouldload", "shouldOverrideUrlLoading: url: " + url);

            if (url.contains("tg://msg?text=") || url.contains("https://www.facebook.com/") || url.contains("https://twitter.com")) {
                Log.i("test-web-shouldload", "shouldOverrideUrlLoading: true");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else if (!isAppUrl(request.getUrl()) && !isPartnerUrl(request.getUrl())) {
                Log.i("test-web-shouldload", "shouldOverrideUrlLoading: true");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else if (!isAppUrl(request.getUrl())) {
                // Partner pages load as they are, without the app's token and cookie.
                return false;
            } else {
                // The WebView's own navigation would not send the token, is_app flag or stored
                // cookie, so the app reloads the URL itself. Returning true stops the WebView from
                // loading it a second time.
                HashMap<String, String> header = new HashMap<>();
                header.put("token", App.getShared().getString(KeyWords.TOKEN.name(), ""));
                header.put("is_app", "1");
                header.put("Cookie", App.getShared().getString(KeyWords.COOKIE.name(), ""));
                Log.i("test-web-load", "shouldOverrideUrlLoading: " + request.getUrl().toString());
                web.loadUrl(request.getUrl().toString(), header);
                Log.i("test-web-shouldload", "shouldOverrideUrlLoading: true");
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("test-web-start", "onPageStarted: " + url);
            if (url.contains("product.php?")) {
                // Takes everything after the first '=' in the URL and removes every '#';
                // "...product.php?code=123#" gives "123".
                codeUrl = url.substring(url.indexOf("=") + 1).replaceAll("#", "");
            }

            checkNetwork(NetworkUtil.isNetworkAvailable(getActivity()), () -> getWebView(url));
            // Every bar is hidden first; only the page kinds listed below show them again, so NONE
            // pages keep all three hidden.
            bnv.setVisibility(View.GONE);
            appBar.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            WebPage page = startedPage(url);
            selectedItem(page);
            switch (page) {
                case HOME:
                case CATEGORY:
                    bnv.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.VISIBLE);
                    appBar.setVisibility(View.VISIBLE);
                    break;
                case CART:
                case SHOPPING_BUY:
                    bnv.setVisibility(View.VISIBLE);
                    // The cart badge is refreshed whenever a cart or purchase-result page starts.
                    getBadgeCounter();
                    break;
                case ACCOUNT:
                case EXCEPTION:
                    bnv.setVisibility(View.VISIBLE);
                    break;
            }

            try {
                // The badge is marked selected only on cart pages; a missing badge view throws
                // NullPointerException, which is logged and ignored.
                textBadge.setSelected(startedPage(url).equals(WebPage.CART));
            } catch (NullPointerException e) {
                Log.i("test-badge", "onPageStarted: catch: " + e.getMessage());
            }

            if (url.equals("https://www.sanjaqhamkar.ir/app/profile-addresses.php")) {
                // On the address page the callback always reports that the child can scroll up, so
                // the swipe layout never takes the gesture.
                swipe.setOnChildScrollUpCallback((parent, child) -> true);
            }

            if (!onLoadWeb) {
                super.onPageStarted(view, url, favicon);
                // A 1 ms timer shows the loading overlay from its onFinish callback, after this
                // callback has returned.
                new CountDownTimer(1, 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        loading(LoadingStatus.SHOW);
                    }
                }.start();
            }

            onLoadWeb = true;
            // Clears onLoadWeb again about 1 ms later, so only page starts that arrive within that
            // window skip the overlay.
            new CountDownTimer(1, 1) {
                @Override
                public void onTick(long millisLeft) {
                }

                @Override
                public void onFinish() {
                    onLoadWeb = false;
                }
            }.start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("test-web-finish", "onPageFinished: " + url);
            super.onPageFinished(view, url);
            getName();
            new CountDownTimer(400, 1) {
                @Override
                public void onTick(long millisUntilFinished) {}
                @Override
                public void onFinish() {
                    loading(LoadingStatus.HIDE);
                }
            }.start();

            // Compared with equals, so these prompts run only for the exact hash routes, not for
            // routes nested under them.
            if (url.equals("https://www.sanjaqhamkar.ir/app/#!/financial/cost/")) {
                checkAndRequestSmsPermission("cost");
            }

            if (url.equals("https://www.sanjaqhamkar.ir/app/#!/signup/")) {
                checkAndRequestSmsPermission("signup");

            }


            // Only on the exact root page, and only until the explanation has been shown once.
            if (url.equals("https://www.sanjaqhamkar.ir/app/") && !isPageLoaded) {
                if (NotificationUtils.areNotificationsEnabled(MainWeb.this)) {
                    Log.d("Notification", "دسترسی به نوتیفیکیشن‌ها داده شده است");
                } else {
                    showPermissionExplanation();
                    isPageLoaded = true;
                    Log.d("Notification", "دسترسی به نوتیفیکیشن‌ها داده نشده است");
                }
            }

            hideKeyboardIfSupported(view);
        }

        // Reads the WebView's current URL rather than the finished one, and hides the keyboard
        // only when that is the app root. Any failure is logged.
        private void hideKeyboardIfSupported(WebView webView) {
            String currentUrl = webView.getUrl();
            if ("https://www.sanjaqhamkar.ir/app/".equals(currentUrl)) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    Log.e("KeyboardError", "Unable to hide keyboard", e);
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only logs the HTTP error; the WebView's default handling stays in place.
            Log.i("test-w-error-http", "onReceivedHttpError: " + errorResponse.getReasonPhrase());
            super.onReceivedHttpError(view, request, errorResponse);
        }
    };

    public static class NotificationUtils {
        /**
         * Returns false when no NotificationManager is available, as well as when notifications
         * are blocked.
         */
        public static boolean areNotificationsEnabled(Context context) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager != null && notificationManager.areNotificationsEnabled();
        }
    }

    /**
     * "Later" just closes the dialog; isPageLoaded keeps it from showing again on this instance.
     */
    private void showPermissionExplanation() {
        new AlertDialog.Builder(this)
                .setTitle("دسترسی به نوتیفیکیشن‌ها")
                .setMessage("سنجاق برای مدیریت دقیق و برنامه کارهایتان نوتیفیکیشن‌ (اطلاعیه) ارسال می کند، لطفاً دسترسی به نوتیفیکیشن‌ها را فعال کنید تا بتوانید از خدمات ما بهره‌مند شوید.")
                .setPositiveButton(" برو به تنظیمات", (dialog, which) -> showNotificationSettings())
                .setNegativeButton("بعداً", null)
                .show();
    }

    /**
     * Opens the system notification settings screen for this app's package.
     */
    private void showNotificationSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    /**
     * Set by the first back press on the home page and cleared by a Handler 2000 ms later; a
     * second press within that window ends the process.
     */
    public boolean doubleBackToExitPressedOnce = false;

    /**
     * Runs JavaScript that wraps the innerText of the first element with classes "btn-login
     * text-center" in html tags; evaluateJavascript returns it JSON-quoted. The text between the
     * first and last space is kept and trimmed, and its first word is the name. For example,
     * "<html> First Last </html>" gives "First". If the element is missing the result is "null",
     * which has no space, so substring throws and the catch resets the name.
     */
    private void getName() {
        Log.i("test-name", "getName: noName: " + getString(R.string.no_name));
        String[] name = new String[]{getString(R.string.no_name)};
        String jsFunction = "(function() { return ('<html>'+document.getElementsByClassName('btn-login text-center')[0].innerText+'</html>'); })();";
        web.evaluateJavascript(jsFunction, html -> {
            try {
                Log.i("test-name", "getName: onJs: html: " + html);
                String text = html.substring(html.indexOf(" "), html.lastIndexOf(" ")).trim();
                Log.i("test-name", "getName: text: " + text);
                // Text containing the sign-up wording means nobody is signed in, so the stored
                // name is removed and the default title is restored.
                if (!text.contains("ثبت نام")) {
                    if (text.contains(" ")) {
                        name[0] = text.substring(0, text.indexOf(" "));
                    } else {
                        name[0] = text;
                    }
                    Log.i("test-name", "getName: name: " + name[0]);
                    App.getShared().edit().putString(KeyWords.NAME.name(), name[0]).apply();
                    // The fourth bottom-menu item shows the name.
                    bnv.getMenu().getItem(3).setTitle(name[0]);
                } else {
                    App.getShared().edit().remove(KeyWords.NAME.name()).apply();
                    bnv.getMenu().getItem(3).setTitle(getString(R.string.no_name));
                }
            } catch (StringIndexOutOfBoundsException e) {
                App.getShared().edit().remove(KeyWords.NAME.name()).apply();
                bnv.getMenu().getItem(3).setTitle(getString(R.string.no_name));
                Log.i("test-name", "getName: catch: " + e.getMessage());
            }
        });
    }


    /**
     * Home, cart and account pages mostly match by exact URL, while search, category and
     * purchase-result pages match by substring, so query strings don't matter for them. For
     * example, "app-search.php?query=x" gives HOME and "app-search.php?sub=5" gives CATEGORY.
     * Anything unmatched is NONE.
     */
    private WebPage startedPage(String url) {
        WebPage page;

        if (url.equals("https://www.sanjaqhamkar.ir/app/") || url.contains("https://www.sanjaqhamkar.ir/app/app-search.php?query")) {
            page = WebPage.HOME;
        } else if (url.contains("https://www.sanjaqhamkar.ir/app/app-search.php?main") || url.contains("https://www.sanjaqhamkar.ir/app/app-search.php?sub")) {
            page = WebPage.CATEGORY;
        } else if (url.equals("https://www.sanjaqhamkar.ir/app/cart.php") || url.equals("https://www.sanjaqhamkar.ir/app/shopping.php") || url.equals("https://www.sanjaqhamkar.ir/app/cart-empty.php")) {
            page = WebPage.CART;
        } else if (url.equals("https://www.sanjaqhamkar.ir/app/login.php") || url.equals("https://www.sanjaqhamkar.ir/app/profile.php")) {
            page = WebPage.ACCOUNT;
        } else if (url.contains("https://www.sanjaqhamkar.ir/app/shopping-complate-buy.php") || url.contains("https://www.sanjaqhamkar.ir/app/shopping-no-complate-buy.php")) {
            page = WebPage.SHOPPING_BUY;
        } else {
            page = WebPage.NONE;
        }

        return page;
    }

    /**
     * The WebView is disabled while the loading overlay is visible and enabled again once it is
     * hidden.
     */
    @Override
    public void loading(LoadingStatus status) {
        super.loading(status);
        this.web.setEnabled(status.equals(LoadingStatus.HIDE));
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.swipe = findViewById(R.id.swipe);
        this.web = findViewById(R.id.webView);
        this.appBar = findViewById(R.id.app_bar);
        // This location client is used by onActivityResult to fetch the current position.
        this.fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_main_web;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        Log.i("test-web-back-pressed", "Result: " + web.getUrl());
        if (web.getUrl().contains("https://www.sanjaqhamkar.ir/app/?tracking-code=0&type=charge-wallet#!/settings/"))
            this.getWebView("https://www.sanjaqhamkar.ir/app/");
        // The finished-buy pages are shopping- pages too, so they are matched first.
        else if (web.getUrl().contains("shopping-complate-buy.php") || web.getUrl().contains("shopping-no-complate-buy.php")) {
            getWebView("https://www.sanjaqhamkar.ir/app/");
        } //? هنگام پرداخت
        else if (web.getUrl().contains("https://www.sanjaqhamkar.ir/app/shopping-") || web.getUrl().contains("www.pishroara.com/ipg/sanjaqhamkar") || web.getUrl().contains("www.sanjaqhamkar.gold/app/ipg_v2") || web.getUrl().contains("sephr.shaparak.ir") || web.getUrl().contains("zarinpal.com"))
        {
            // back is ignored on shopping and payment gateway pages
        } //? استاتیک صفحه راجع به
        else if (web.getUrl().equals("https://www.sanjaqhamkar.ir/app/terms-and-conditions-of-use.php") || web.getUrl().equals("https://www.sanjaqhamkar.ir/app/legal-notice.php") || web.getUrl().equals("https://www.sanjaqhamkar.ir/app/complaint.php") || web.getUrl().equals("https://www.sanjaqhamkar.ir/app/about.php") || web.getUrl().equals("https://www.sanjaqhamkar.ir/app/contact.php")) {
            this.startActivity(new Intent(this, AboutActivity.class));
        } else if (//? صفحاتی که سه خطی دارند
                startedPage(web.getUrl()).equals(WebPage.CART) || startedPage(web.getUrl()).equals(WebPage.ACCOUNT)) {
            // Starts a fresh MainWeb instance over this one instead of navigating the WebView.
            this.startActivity(new Intent(this, MainWeb.class));
        }
        //? در صفحه‌ی اصلی
        else if (web.getUrl().equals("https://www.sanjaqhamkar.ir/app/") || web.getUrl().equals("https://www.sanjaqhamkar.ir/app/#")) {

            if (doubleBackToExitPressedOnce) {
                // The task moves to the background and then the process is killed, so nothing
                // after these calls runs.
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(MainWeb.this, "برای خروج دوباره کلیک کنید.", Toast.LENGTH_SHORT).show();
                // Resets the flag after 2000 ms, so a second press later than that counts as a new
                // first press.
                new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
            }
        } //? نمایش محصول
        else if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        Log.i("test-web", "onResume: " + web.getUrl());
        super.onResume();
        registerSmsReceiver();
    }

    /**
     * Exposed to page scripts as androidInterface; each method runs when the page calls it by
     * name.
     */
    public class JSInterface {
        @JavascriptInterface
        public void showPictureProduct() {
            Log.i("test-js-click", "pictureProduct: performClick: ");
            Bundle bundle = new Bundle();
            bundle.putString(CODE_URL, codeUrl);
            pictureFragment = new ProductPictureFragment();
            pictureFragment.setArguments(bundle);
            Log.i("test-fragment", "performClick: tag: " + pictureFragment.getTag());
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_layout, pictureFragment);
            fragmentTransaction.commit();
        }

        @JavascriptInterface
        public void goBack() {
            Log.i("test-js-click", "back: goBack: ");
            MainWeb.this.startActivity(new Intent(MainWeb.this, MainWeb.class));
        }

        @JavascriptInterface
        public void requestLocation() {
            Log.i("test-js-click", "locate: performClick: ");
            ActivityCompat.requestPermissions(MainWeb.this, PERMISSIONS, REQUEST_LOCATION);
        }

        @JavascriptInterface
        public void gotoAbout() {
            Log.i("test-js-click", "about: performClick: ");
            MainWeb.this.startActivity(new Intent(MainWeb.this, AboutActivity.class));
        }
    }
}
