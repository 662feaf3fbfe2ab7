package app.lorvetra.sanjaqhamkar.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;

import app.lorvetra.sanjaqhamkar.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainWebTest {

    @Test
    public void launchLoadsHomeWithHeadersAndFourTabs() {
        MainWeb activity = Robolectric.buildActivity(MainWeb.class).setup().get();

        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertEquals("https://www.sanjaqhamkar.ir/app/", web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("1", headers.get("is_app"));
        assertEquals("", headers.get("token"));
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals(4, menu.size());
        assertEquals(activity.getString(R.string.no_name), menu.getItem(3).getTitle().toString());
    }
}
