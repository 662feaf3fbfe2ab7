/*
 * Robolectric tests that build the app's screens, click their views or call their listeners, and
 * then check the next intent each screen started: mostly its URL extra under KeyWords.URL,
 * sometimes its target class. Preferences are written with commit() before a screen is built so
 * that setup already reads them. Delayed view changes such as loading overlays are checked by
 * moving the main looper's clock forward with idleFor. Permission screens are driven through the
 * alert dialog that their setup shows.
 */
package app.lorvetra.sanjaqhamkar.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.sanjaqhamkar.R;
import app.lorvetra.sanjaqhamkar.utils.App;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Prefix that every expected page URL in these tests starts with.
     */
    private static final String APP = "https://www.sanjaqhamkar.ir/app/";

    /**
     * Pops the next started intent from the shadow queue and reads its URL extra, so each call
     * uses up one intent and calls must follow the order of starts; if nothing was started the
     * null intent throws instead of returning null.
     */
    private static String nextUrl(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getStringExtra(KeyWords.URL.name());
    }

    /**
     * Same popping rule as nextUrl, but returns the class name of the intent's component.
     */
    private static String nextClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bottomNavigationOpensTabsAndShowsName() {
        // commit() writes synchronously, so the name is stored before setup builds the bottom
        // menu.
        App.getShared().edit().putString(KeyWords.NAME.name(), "مریم").commit();
        MainWeb activity = Robolectric.buildActivity(MainWeb.class).setup().get();
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        // Index 3 is the fourth menu item, whose title is expected to be the stored name.
        assertEquals("مریم", menu.getItem(3).getTitle().toString());

        // Calling the listener directly skips view dispatch, and each following check pops only
        // the intent started by that one selection.
        activity.listener.onNavigationItemSelected(menu.getItem(0));
        // Passes only if item 0 started an intent without a URL extra, because nextUrl throws when
        // nothing was started.
        assertNull(nextUrl(activity));
        activity.listener.onNavigationItemSelected(menu.getItem(1));
        assertEquals(CategoryActivity.class.getName(), nextClass(activity));
        activity.listener.onNavigationItemSelected(menu.getItem(2));
        assertEquals(APP + "cart.php", nextUrl(activity));
        activity.listener.onNavigationItemSelected(menu.getItem(3));
        assertEquals(APP + "profile.php", nextUrl(activity));
    }

    @Test
    public void searchBarOpensSearchAndQueryOpensResults() {
        MainWeb main = Robolectric.buildActivity(MainWeb.class).setup().get();
        main.findViewById(R.id.linear_search_view).performClick();
        assertEquals(SearchActivity.class.getName(), nextClass(main));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.edit_search);
        // Whitespace-only text must start nothing when the search action is fired.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).getNextStartedActivity());
        field.setText("انگشتر طلا");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(search).getNextStartedActivity();
        // The query is expected percent-encoded as UTF-8, with the space written as %20 rather
        // than +.
        assertEquals(APP + "app-search.php?query=%D8%A7%D9%86%DA%AF%D8%B4%D8%AA%D8%B1%20%D8%B7%D9%84%D8%A7",
                results.getStringExtra(KeyWords.URL.name()));
        // The untouched query text travels separately in the SEARCH_HISTORY extra.
        assertEquals("انگشتر طلا", results.getStringExtra(KeyWords.SEARCH_HISTORY.name()));
    }

    @Test
    public void cachedCategoriesShowRowsThatOpenTheirPage() throws Exception {
        // Cached categories are a JSON array of id/name objects; two entries are expected to give
        // two rows.
        App.getShared().edit().putString(KeyWords.JSON_CATEGORIES.name(), "[{\"id\":\"7\",\"name\":\"دستبند\"},{\"id\":\"9\",\"name\":\"گوشواره\"}]").commit();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.LAYOUT_DIRECTION_RTL, list.getLayoutDirection());

        // Position 1 is the second cached entry, id 9, so its click should open
        // app-search.php?main=9.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("گوشواره", ((TextView) row).getText().toString());
        row.performClick();
        assertEquals(APP + "app-search.php?main=9", nextUrl(activity));

        // The refresh listener is read from the private mListener field so a refresh can run
        // without a swipe gesture; renaming that field in the library breaks this test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Categories cached after the screen opened appear on a pull to refresh.
        App.getShared().edit().putString(KeyWords.JSON_CATEGORIES.name(), "[{\"id\":\"7\",\"name\":\"دستبند\"}]").commit();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipe)).onRefresh();
        // One cached entry now gives one row, so the cache is read again during onRefresh itself.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // Advancing 1000 ms of main-looper time lets the delayed hide of the loading view run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aboutRowsOpenPagesWithFeedbackAndCloseOpensProfile() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // rows, overlays and pages are parallel arrays: row i shows overlay i and opens page i.
        int[] rows = {R.id.linear_item_1, R.id.linear_item_2, R.id.linear_item_3, R.id.linear_item_4, R.id.linear_item_5};
        int[] overlays = {R.id.linear_item_1_foreground, R.id.linear_item_2_foreground, R.id.linear_item_3_foreground,
                R.id.linear_item_4_foreground, R.id.linear_item_5_foreground};
        String[] pages = {"terms-and-conditions-of-use.php", "legal-notice.php", "complaint.php", "about.php", "contact.php"};

        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(overlays[i]).getVisibility());
            assertEquals(APP + pages[i], nextUrl(activity));
            // Idling inside the loop hides each overlay before the next row is clicked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(View.GONE, activity.findViewById(overlays[i]).getVisibility());
        }
        activity.findViewById(R.id.image_close).performClick();
        assertEquals(APP + "profile.php", nextUrl(activity));
    }

    @Test
    public void permissionScreensRequestOnOkAndCloseOnEitherAnswer() {
        PermissionDialogActivity sms = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        // The dialog comes from the screen's setup; idle() then runs the work the button click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The SMS screen asks for both SMS permissions at once, using MainWeb's request code.
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS},
                shadowOf(sms).getLastRequestedPermission().requestedPermissions);
        assertEquals(MainWeb.SMS_PERMISSION_REQUEST_CODE, shadowOf(sms).getLastRequestedPermission().requestCode);
        assertTrue(sms.isFinishing());

        PermissionDialogOTPActivity otp = Robolectric.buildActivity(PermissionDialogOTPActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative answer asks for no permission, but the screen still finishes.
        assertNull(shadowOf(otp).getLastRequestedPermission());
        assertTrue(otp.isFinishing());

        PermissionDialogStorageActivity storage = Robolectric.buildActivity(PermissionDialogStorageActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For the storage screen only finishing is checked, not which permission was requested.
        assertTrue(storage.isFinishing());
    }
}
