/*
 * Boots MainWeb under Robolectric, with the API base URL taken from the shop.api.url system
 * property. It prints the first WebView URL and headers and the bottom tab titles. After waiting
 * for the cart count to be stored, it prints the badge and the offline-panel state. Nothing is
 * asserted.
 */
package app.lorvetra.sanjaqhamkar;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.lorvetra.sanjaqhamkar.activities.MainWeb;
import app.lorvetra.sanjaqhamkar.utils.App;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Example, not a test: launches MainWeb against -Dshop.api.url (stubs/start.sh), prints it. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws InterruptedException {
        // setup() runs create, start, resume and visible, so by this point the first page load and
        // the API calls have been issued.
        MainWeb a = Robolectric.buildActivity(MainWeb.class).setup().get();
        WebView web = a.findViewById(R.id.webView);
        System.out.println("WebView URL: " + shadowOf(web).getLastLoadedUrl()
                + "\nWebView headers: " + shadowOf(web).getLastAdditionalHttpHeaders());
        Menu menu = ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Tab " + i + ": " + menu.getItem(i).getTitle());
        }
        SharedPreferences shared = App.getShared();
        String key = KeyWords.BADGE_CART.name();
        // Polls at most 100 times, sleeping 50 ms and draining the main looper each time, so it
        // waits about 5 seconds at most for the cart count to appear under BADGE_CART. It stops
        // early once the key exists.
        for (int i = 0; i < 100 && !shared.contains(key); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Cart count (BADGE_CART): " + shared.getAll().get(key)
                + "\nBadge text: '" + ((TextView) a.findViewById(R.id.text_badge)).getText()
                + "'\nOffline panel visible: " + (a.findViewById(R.id.noInternet_dialogParent).getVisibility() == View.VISIBLE));
    }
}
