/*
 * Robolectric tests that drive MainWeb through its real layout. Each test launches the activity,
 * then reaches its WebViewClient, WebChromeClient, download listener and JavaScript interfaces
 * through ShadowWebView and calls their callbacks directly. The checks cover loaded URLs, headers,
 * view states, started intents, dialogs, files and preferences. The helpers share the launched
 * controller, activity and WebView through fields, so launch must run first in every test, and
 * next() consumes started intents one at a time in start order.
 */
package app.lorvetra.sanjaqhamkar.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.lorvetra.sanjaqhamkar.R;
import app.lorvetra.sanjaqhamkar.push.BlobDownloader;
import app.lorvetra.sanjaqhamkar.utils.App;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainWebTest {
    /**
     * Base of every in-app page in these tests; a plain launch loads exactly this URL.
     */
    private static final String APP = "https://www.sanjaqhamkar.ir/app/";
    private ActivityController<MainWeb> controller;
    private MainWeb activity;
    private WebView web;

    /**
     * Builds the activity and runs it through setup(), then refreshes the three fields. A second
     * call in one test replaces them with a new instance.
     */
    private ShadowWebView launch(Intent intent) {
        controller = Robolectric.buildActivity(MainWeb.class, intent).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webView);
        return shadowOf(web);
    }

    private ShadowWebView launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainWeb.class));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk the started
     * intents in order and return null once none remain.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String nextClass() {
        return next().getComponent().getClassName();
    }

    private Menu menu() {
        return ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
    }

    /**
     * Runs the tasks already due on the main looper; delayed tasks stay queued until the clock is
     * advanced with idleFor.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dynamic proxy: getUrl returns the parsed URL, and every other method returns null. That is
     * enough for shouldOverrideUrlLoading as MainWeb uses it here, but a method with a primitive
     * result would throw if called.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    /**
     * With no stored token the token header is sent empty, and the fourth tab shows the no_name
     * string until a name is stored.
     */
    @Test
    public void launchLoadsHomeWithHeadersAndFourTabs() {
        ShadowWebView web = launch();

        assertEquals(APP, web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("1", headers.get("is_app"));
        assertEquals("", headers.get("token"));
        Menu menu = menu();
        assertEquals(4, menu.size());
        assertEquals(activity.getString(R.string.no_name), menu.getItem(3).getTitle().toString());
    }

    @Test
    public void extrasGivePageCookieAndSearchText() {
        ShadowWebView web = launch(new Intent(RuntimeEnvironment.getApplication(), MainWeb.class)
                .putExtra(KeyWords.URL.name(), APP + "cart.php")
                .putExtra(KeyWords.COOKIE.name(), "session=42")
                .putExtra(KeyWords.SEARCH_HISTORY.name(), "انگشتر"));

        assertEquals(APP + "cart.php", web.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(APP).contains("session=42"));
        assertEquals("انگشتر", ((TextView) activity.findViewById(R.id.text_search_query)).getText().toString());
    }

    /**
     * Only the https app host loads in the WebView; the same path over http goes to a viewer
     * intent and nothing is loaded.
     */
    @Test
    public void urlOffTheAppHostOpensViewer() {
        ShadowWebView web = launch(new Intent(RuntimeEnvironment.getApplication(), MainWeb.class)
                .putExtra(KeyWords.URL.name(), "http://www.sanjaqhamkar.ir/app/"));

        assertNull(web.getLastLoadedUrl());
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.sanjaqhamkar.ir/app/", view.getDataString());
    }

    /**
     * External schemes and other hosts go to ACTION_VIEW intents and report the load as handled.
     * App pages are reloaded by MainWeb with the token stored at that moment.
     */
    @Test
    public void linksLoadInAppOrOpenViewer() {
        ShadowWebView shadow = launch();
        WebViewClient client = shadow.getWebViewClient();

        for (String external : new String[]{"tg://msg?text=hi", "https://other.example/app/"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, request(external)));
            assertEquals(external, next().getDataString());
        }
        // commit() writes synchronously, so the reload right after reads t1 into the token header.
        App.getShared().edit().putString(KeyWords.TOKEN.name(), "t1").commit();
        assertTrue(client.shouldOverrideUrlLoading(web, request(APP + "cart.php")));
        assertEquals(APP + "cart.php", shadow.getLastLoadedUrl());
        assertEquals("t1", shadow.getLastAdditionalHttpHeaders().get("token"));
        // A partner page loads in the web view as it is, without the app's token and cookie.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://next.zarinpal.com/pay")));
        assertEquals(APP + "cart.php", shadow.getLastLoadedUrl());
        // null here confirms that the partner page started no intent.
        assertNull(next());
    }

    /**
     * The URL at page start picks the chrome. A category search shows the app bar and checks tab
     * 1. The cart hides the app bar, checks tab 2 and selects the badge. A product page hides the
     * bottom bar and makes tab 2 uncheckable.
     */
    @Test
    public void pageStartShowsChromeAndMarksTab() {
        WebViewClient client = launch().getWebViewClient();
        Menu menu = menu();
        View appBar = activity.findViewById(R.id.app_bar);
        View bnv = activity.findViewById(R.id.bottom_navigation);

        client.onPageStarted(web, APP + "app-search.php?main=3", null);
        assertEquals(View.VISIBLE, appBar.getVisibility());
        assertTrue(menu.getItem(1).isChecked());

        client.onPageStarted(web, APP + "cart.php", null);
        assertEquals(View.GONE, appBar.getVisibility());
        assertEquals(View.VISIBLE, bnv.getVisibility());
        assertTrue(menu.getItem(2).isChecked());
        assertTrue(activity.findViewById(R.id.text_badge).isSelected());

        client.onPageStarted(web, APP + "product.php?code=77", null);
        assertEquals(View.GONE, bnv.getVisibility());
        assertFalse(menu.getItem(2).isCheckable());
        assertFalse(activity.findViewById(R.id.text_badge).isSelected());
    }

    @Test
    public void pageFinishStoresNameAndHidesLoading() {
        ShadowWebView shadow = launch();
        Menu menu = menu();

        shadow.getWebViewClient().onPageFinished(web, APP + "profile.php");
        // The callback gets the evaluated script's JSON-quoted HTML. From a two-word name it keeps
        // only the first word, stores it under NAME and uses it as the fourth tab's title.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html> علی رضایی </html>\"");
        assertEquals("علی", App.getShared().getString(KeyWords.NAME.name(), null));
        assertEquals("علی", menu.getItem(3).getTitle().toString());

        // The sign-in prompt text puts the no_name title back.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html> ورود / ثبت نام </html>\"");
        assertEquals(activity.getString(R.string.no_name), menu.getItem(3).getTitle().toString());

        // The loading overlay is hidden by a delayed task, so the clock is moved 400 ms before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void pageFinishOpensPermissionScreens() {
        WebViewClient client = launch().getWebViewClient();
        // Notifications are turned off before any page finishes; after the home page finishes, a
        // dialog is expected to be showing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);

        client.onPageFinished(web, APP + "#!/financial/cost/");
        assertEquals(PermissionDialogActivity.class.getName(), nextClass());
        client.onPageFinished(web, APP + "#!/signup/");
        assertEquals(PermissionDialogOTPActivity.class.getName(), nextClass());
        client.onPageFinished(web, APP);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Each back press follows the URL set by getWebView. The payment page stays with no intent,
     * and the completed-buy page returns home. About starts AboutActivity, cart starts MainWeb and
     * home shows an exit toast. Any other page with history calls goBack.
     */
    @Test
    public void backRoutesPerPage() {
        launch();

        activity.getWebView(APP + "shopping-payment.php");
        activity.onBackPressed();
        assertNull(next());
        assertEquals(APP + "shopping-payment.php", web.getUrl());

        activity.getWebView(APP + "shopping-complate-buy.php?id=5");
        activity.onBackPressed();
        assertEquals(APP, web.getUrl());

        activity.getWebView(APP + "about.php");
        activity.onBackPressed();
        assertEquals(AboutActivity.class.getName(), nextClass());

        activity.getWebView(APP + "cart.php");
        activity.onBackPressed();
        assertEquals(MainWeb.class.getName(), nextClass());

        activity.getWebView(APP);
        activity.onBackPressed();
        assertEquals("برای خروج دوباره کلیک کنید.", ShadowToast.getTextOfLatestToast());

        activity.getWebView(APP + "product.php?code=1");
        // The shadow reports no history unless told otherwise, so this opens the generic goBack
        // branch, whose calls it counts.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void javascriptInterfaceOpensPicturesAndScreens() {
        ShadowWebView shadow = launch();
        // The product code comes from the URL started last, so this must run before
        // showPictureProduct. The trailing # is dropped, leaving 77.
        shadow.getWebViewClient().onPageStarted(web, APP + "product.php?code=77#", null);
        MainWeb.JSInterface js = (MainWeb.JSInterface) shadow.getJavascriptInterface("androidInterface");

        js.showPictureProduct();
        // The fragment transaction runs on the main looper, so it is drained before the lookup and
        // again after the close click.
        idle();
        ProductPictureFragment fragment = (ProductPictureFragment) activity.getFragmentManager().findFragmentById(R.id.frame_layout);
        assertEquals("77", fragment.getArguments().getString(MainWeb.CODE_URL));
        assertEquals(APP + "product-pictures.php?code=77", shadowOf((WebView) fragment.getView().findViewById(R.id.web_picture)).getLastLoadedUrl());
        fragment.getView().findViewById(R.id.btn_close_picture).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.frame_layout));

        js.goBack();
        assertEquals(MainWeb.class.getName(), nextClass());
        js.gotoAbout();
        assertEquals(AboutActivity.class.getName(), nextClass());
    }

    /** Stand-in for Google Play services, which Robolectric lacks: settings satisfied, a fixed fix. */
    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        /**
         * Every method of the proxied client returns a completed Task holding result, so every
         * call on it succeeds at once.
         */
        private static <T> T client(Class<T> type, Object result) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> Tasks.forResult(result)));
        }

        @Implementation
        protected static SettingsClient getSettingsClient(Activity activity) {
            return client(SettingsClient.class, null);
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            Location location = new Location("test");
            // Fixed coordinates that the map script call must echo in
            // requestLocationShowsPositionOnMap.
            location.setLatitude(35.5);
            location.setLongitude(51.25);
            return client(FusedLocationProviderClient.class, location);
        }
    }

    /**
     * Microphone request from the given origin; grant stores the first granted resource, and deny
     * stores "denied", both in answer[0].
     */
    private static android.webkit.PermissionRequest mediaRequest(String origin, String[] answer) {
        return new android.webkit.PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { answer[0] = resources[0]; }
            public void deny() { answer[0] = "denied"; }
        };
    }

    @Test
    @Config(shadows = ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
    public void requestLocationShowsPositionOnMap() {
        ShadowWebView shadow = launch();
        // Granting the microphone that a page asked for does not start the location flow.
        shadow.getWebChromeClient().onPermissionRequest(mediaRequest("https://www.sanjaqhamkar.ir/", new String[1]));
        // Grants the microphone permission (0 is PERMISSION_GRANTED) under whatever request code
        // MainWeb used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.RECORD_AUDIO}, new int[]{0});
        idle();
        // The last load is still the home page, so no map script ran.
        assertEquals(APP, shadow.getLastLoadedUrl());

        ((MainWeb.JSInterface) shadow.getJavascriptInterface("androidInterface")).requestLocation();
        // requestLocation asks for at least two permissions, with fine location at index 1.
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);

        // Request code 1 with both permissions granted lets the settings check and the
        // last-location lookup succeed. MainWeb then loads the ShowPosInMap script with the fixed
        // coordinates.
        activity.onRequestPermissionsResult(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        idle();
        assertEquals("javascript:ShowPosInMap(35.5, 51.25)", shadow.getLastLoadedUrl());
    }

    @Test
    public void pageRequestsReachPickerMicrophoneDialogAndViewer() {
        ShadowWebView shadow = launch();
        Uri[][] picked = new Uri[1][];

        shadow.getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        Uri photo = Uri.parse("content://media/photo/1");
        // 101 is the file-chooser request code; the returned data Uri reaches the page's callback
        // as a one-element array.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);
        // A cancelled chooser still answers the page, with null.
        shadow.getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        activity.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);

        String[] answer = new String[1];
        // An origin outside the app host is denied without asking the system. The app's origin is
        // granted and leads to a RECORD_AUDIO request.
        shadow.getWebChromeClient().onPermissionRequest(mediaRequest("https://next.zarinpal.com/", answer));
        assertEquals("denied", answer[0]);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadow.getWebChromeClient().onPermissionRequest(mediaRequest("https://www.sanjaqhamkar.ir/", answer));
        assertEquals(android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE, answer[0]);
        assertEquals(android.Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        boolean[] confirmed = new boolean[1];
        // The JsResult reports confirm or cancel through the receiver; pressing the dialog's
        // positive button confirms.
        shadow.getWebChromeClient().onJsConfirm(web, APP, "حذف شود؟", new JsResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult result) { confirmed[0] = result.getResult(); }
        }));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);

        // The download listener hands the file URL to a viewer intent.
        shadow.getDownloadListener().onDownloadStart(APP + "report.pdf", "", "", "application/pdf", 10);
        assertEquals(APP + "report.pdf", next().getDataString());
    }

    /**
     * The dialog shown at launch has a button that opens a vendor auto-start settings screen and
     * dismisses the dialog. A second launch shows no new dialog, so the latest dialog is still the
     * first one.
     */
    @Test
    public void autoStartDialogIsRememberedOnceSettingsOpen() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.openAutoStartButton).performClick();
        assertEquals("com.miui.securitycenter", next().getComponent().getPackageName());
        assertFalse(dialog.isShowing());

        launch();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlinePanelRetriesAfterDelay() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the same network can be restored before the delayed retry check runs.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        View panel = activity.findViewById(R.id.noInternet_dialogParent);
        Button retry = activity.findViewById(R.id.btn_spin_and_win_redeem);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A retry disables the button and shows the checking text. A check that runs within 700 ms
        // then finds the network and hides the panel.
        retry.performClick();
        assertEquals(activity.getString(R.string.checking_network), retry.getText().toString());
        assertFalse(retry.isEnabled());
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void loadingOverlayBlocksNavigationAndSpins() {
        launch();
        View overlay = activity.findViewById(R.id.loading);

        // SHOW puts up the overlay, disables the bottom bar and starts an animation on the
        // overlay's first child; HIDE hides the overlay and enables the WebView again.
        activity.loading(BaseActivity.LoadingStatus.SHOW);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(activity.findViewById(R.id.bottom_navigation).isEnabled());
        assertNotNull(((ViewGroup) overlay).getChildAt(0).getAnimation());

        activity.loading(BaseActivity.LoadingStatus.HIDE);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(web.isEnabled());
    }

    @Test
    public void reportFilesAreSavedAndHandedOn() throws Exception {
        // The downloader is reached as the BlobDownloader JavaScript interface. downloadBlob takes
        // bare base64 and shares the file through a chooser. androidDownload takes a data URL and
        // opens a viewer with its MIME type. Both hand the file on as a content URI of the app's
        // provider.
        BlobDownloader downloader = (BlobDownloader) launch().getJavascriptInterface("BlobDownloader");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII);

        downloader.downloadBlob(Base64.encodeToString(png, Base64.NO_WRAP));
        // The share intent is wrapped in a chooser, so the real intent is its EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("app.lorvetra.sanjaqhamkar.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        downloader.androidDownload("data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP));
        Intent view = next();
        assertEquals("application/pdf", view.getType());
        assertEquals("app.lorvetra.sanjaqhamkar.provider", view.getData().getAuthority());

        // Both files land in the app-specific external files directory. After sorting, the PDF
        // name comes first and the image second, and the byte comparisons depend on that order.
        File dir = activity.getExternalFilesDir(null);
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        assertArrayEquals(pdf, Files.readAllBytes(new File(dir, names[0]).toPath()));
        assertArrayEquals(png, Files.readAllBytes(new File(dir, names[1]).toPath()));
    }

    /**
     * Wraps UTF-16BE text in a raw PDU so that parsing goes through the platform's SMS path. It
     * then broadcasts SMS_RECEIVED and drains the looper so receivers run. The text must stay
     * short, because its length is stored in one byte.
     */
    private void receiveSms(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // SMS-DELIVER PDU: no SMSC, sender "1234", UCS-2 text.
        byte[] head = {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x62, 0x21, 0x71, 0x20, 0, 0, 0, (byte) body.length};
        byte[] pdu = java.util.Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        idle();
    }

    @Test
    public void smsCodeFillsVerifyFormAfterPause() {
        ShadowWebView shadow = launch();

        // 12345 has no isolated run of exactly four digits, so no script is evaluated.
        receiveSms("سفارش شما ثبت شد. شماره 12345");
        assertNull(shadow.getLastEvaluatedJavascript());

        // The code is filled only after a pause and resume. The message with an isolated
        // four-digit code then evaluates the verify-form script.
        controller.pause().resume();
        receiveSms("کد تایید شما: 4821");
        assertEquals("utilities.initVerifyCode();", shadow.getLastEvaluatedJavascript());
    }
}
