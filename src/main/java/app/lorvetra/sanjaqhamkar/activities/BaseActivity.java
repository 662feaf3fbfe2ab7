/*
 * Base for screens that share a bottom navigation bar, a search row, a loading overlay and a
 * no-internet card. onCreate applies App.setLocal and the theme, inflates the subclass layout from
 * getViewId, then runs initViews. Only layouts accepted by hasNavigation get the navigation views,
 * the cart badge request, the account title and the tab listener. The cart count flows from a
 * network response into shared preferences under BADGE_CART, then into the badge text through
 * onCreateOptionsMenu. checkNetwork shows the no-internet card and wires its retry button to
 * NetworkRetryTimer, which calls back the listener the caller passed.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.lorvetra.sanjaqhamkar.R;
import app.lorvetra.sanjaqhamkar.connection.retrofit.NetworkUtil;
import app.lorvetra.sanjaqhamkar.connection.retrofit.RetrofitProvider;
import app.lorvetra.sanjaqhamkar.models.MainCategory;
import app.lorvetra.sanjaqhamkar.models.ResponseModel;
import app.lorvetra.sanjaqhamkar.utils.App;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public abstract class BaseActivity extends AppCompatActivity {
    protected BottomNavigationView bnv;
    protected LinearLayout searchView;
    protected TextView textBadge;
    /**
     * Last cart count parsed from the server. It is also written to preferences, and the badge
     * text is read from there.
     */
    private int badgeNumber = 0;
    protected LinearLayout rootLoading;
    /**
     * Milliseconds for one full turn of the loading spinner.
     */
    protected  final int rotationSpeed = 2250;
    private CardView noInternet;
    private ProgressBar progressCheckInternet;
    private Button btnTryAgain;

    /**
     * Chooses the tab selectedItem marks as checked. SHOPPING_BUY, EXCEPTION and NONE leave no tab
     * checked.
     */
    public enum WebPage {
        HOME, CATEGORY, CART, ACCOUNT, SHOPPING_BUY, EXCEPTION, NONE
    }

    public enum LoadingStatus {
        SHOW, HIDE
    }

    /**
     * Layout resource to inflate. Through hasNavigation, it also decides whether the navigation
     * views are looked up.
     */
    protected abstract int getViewId();

    protected abstract Activity getActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale and theme are applied before the layout is inflated, so the inflated views are
        // created under them.
        App.setLocal(getActivity());
        setTheme(R.style.Theme_sanjaq);
        setContentView(getViewId());
        initViews();
        // Logs only whether a token is stored under FIREBASE_TOKEN, never the token value.
        Log.i("test-firebase", "onCreate: firebase_token set: "+
                !App.getShared().getString(KeyWords.FIREBASE_TOKEN.name(), "").isEmpty());
        if (hasNavigation()) {
            getBadgeCounter();

            // Menu index 3 is the account tab. It is titled with the stored NAME, or with the
            // no_name string when none is saved.
            String name = App.getShared().getString(KeyWords.NAME.name(), getString(R.string.no_name));
            bnv.getMenu().getItem(3).setTitle(name);

            bnv.setOnNavigationItemSelectedListener(listener);
            searchView.setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        }
    }

    /**
     * Checks one tab by index: 0 home, 1 category, 2 cart, 3 account. Group 0 is first made
     * checkable and exclusive, so checking one tab clears the others. For any other page the group
     * is made non-checkable, and no tab shows as selected.
     */
    protected void selectedItem(WebPage item) {
        MenuItem itemHome = bnv.getMenu().getItem(0);
        MenuItem itemCategory = bnv.getMenu().getItem(1);
        MenuItem itemCart = bnv.getMenu().getItem(2);
        MenuItem itemAccount = bnv.getMenu().getItem(3);
        bnv.getMenu().setGroupCheckable(0, true, true);

        switch (item) {
            case HOME:
                itemHome.setChecked(true);
                Log.i("test-nav-item", "selectedItem: item: " + itemHome.getTitle());
                break;
            case CATEGORY:
                itemCategory.setChecked(true);
                Log.i("test-nav-item", "selectedItem: item: " + itemCategory.getTitle());
                break;
            case CART:
                itemCart.setChecked(true);
                Log.i("test-nav-item", "selectedItem: item: " + itemCart.getTitle());
                break;
            case ACCOUNT:
                itemAccount.setChecked(true);
                Log.i("test-nav-item", "selectedItem: item: " + itemAccount.getTitle());
                break;
            case SHOPPING_BUY:
                bnv.getMenu().setGroupCheckable(0, false, true);
                break;
            default:
                bnv.getMenu().setGroupCheckable(0, false, true);
        }
    }
  /**
   * Requests the cart count with request=get_cart_badge. On HTTP success with status 1, it reads
   * the integer total, stores it under BADGE_CART and refreshes the badge. A non-2xx code, another
   * status or a call failure is only logged, and the previously stored count stays in place.
   */
  protected void getBadgeCounter(){


      HashMap<String, String> params = new HashMap<>();
      params.put("request", "get_cart_badge");

      RetrofitProvider.getApi().post(params).enqueue(new Callback<ResponseModel>() {
          @EverythingIsNonNull
          @Override
          public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
              Log.i("test-badge", "getBadgeCounter: onResponse: response: " + response.toString());
              Log.i("test-badge", "getBadgeCounter: onResponse: body: " + response.body());

              // body() is used only after isSuccessful. The last else-if is reached only when the
              // call succeeded with a status other than 1.
              if (response.isSuccessful() && response.body().getStatus() == 1) {
                  Log.i("test-badge", "getBadgeCounter: onResponse: jsonResponse: " + response.body().getResponse());
                  // Example: a response object of {"total": 3} makes the badge read 3.
                  badgeNumber=response.body().getResponse().getAsJsonObject().get("total").getAsInt();
                   App.getShared().edit().putInt(KeyWords.BADGE_CART.name(),badgeNumber).apply();
                  if(hasNavigation()){
                      // Called directly. Its override only rewrites textBadge from preferences, so
                      // the menu itself is not rebuilt.
                      onCreateOptionsMenu(bnv.getMenu());
                  }

              } else if (!response.isSuccessful()) {
                      Log.i("test-badge", "getBadgeCounter: onResponse: responseCode: " + response.code());
              } else if (response.body().getStatus() != 1) {
                  Log.i("test-badge", "getBadgeCounter: onResponse: status !=1");

              }
          }

          @EverythingIsNonNull
          @Override
          public void onFailure(Call<ResponseModel> call, Throwable t) {
              Log.i("test-badge", "getBadgeCounter: onFailure: " + t.getMessage());
          }
      });
  }
    /**
     * Fetches categories with request=get_categories and caches the categories array as JSON text
     * under JSON_CATEGORIES. checkNetwork runs first, showing the no-internet card when offline
     * with this method as its retry; the request is sent either way. CategoryActivity reads this
     * cache at create and on pull to refresh.
     */
    protected void getCategories(){
      checkNetwork(NetworkUtil.isNetworkAvailable(getActivity()), this::getCategories);

        HashMap<String, String> params = new HashMap<>();
        params.put("request", "get_categories");

        RetrofitProvider.getApi().post(params).enqueue(new Callback<ResponseModel>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Log.i("test-category", "getCategories: onResponse: response: " + response.toString());
                Log.i("test-category", "getCategories: onResponse: body: " + response.body());

                if (response.isSuccessful() && response.body().getStatus() == 1) {
                    Log.i("test-category", "getCategories: onResponse: jsonResponse: " + response.body().getResponse());
                    SharedPreferences.Editor editor = App.getShared().edit();

                    // Stores only the raw JSON of the categories member, not the whole response,
                    // so readers can parse it straight into a MainCategory list.
                    editor.putString(KeyWords.JSON_CATEGORIES.name(),response.body().getResponse().getAsJsonObject().get("categories").toString()).apply();

                    String json = App.getShared().getString(KeyWords.JSON_CATEGORIES.name(), "");
                    List<MainCategory> mainCategoryList= new Gson().fromJson(json,new TypeToken<ArrayList<MainCategory>>(){}.getType());
                    Log.i("test-category", "onCreate: json:" + json);
                } else if (!response.isSuccessful()) {
                    Log.i("test-category", "getCategories: onResponse: responseCode: " + response.code());
                } else if (response.body().getStatus() != 1) {
                    Log.i("test-category", "getCategories: onResponse: status !=1");

                }
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.i("test-category", "getCategories: onFailure: " + t.getMessage());
                // Only call failures show this long toast. HTTP errors and a status other than 1
                // are only logged.
                Toast.makeText(getActivity(), "خطا در ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        });

    }
    /**
     * The no-internet views are looked up for every layout, but the navigation views only when
     * hasNavigation is true, so they stay null elsewhere. Overrides must call super first, because
     * checkNetwork needs these views.
     */
    protected void initViews(){
        //----------------- no Internet view ----------------
        noInternet= findViewById(R.id.noInternet_dialogParent);
        btnTryAgain= findViewById(R.id.btn_spin_and_win_redeem);
        progressCheckInternet= findViewById(R.id.progress_check_internet);
        //---------------- normal view -----------------------
        if (hasNavigation()) {
            bnv = findViewById(R.id.bottom_navigation);
            searchView = findViewById(R.id.linear_search_view);
            rootLoading = findViewById(R.id.loading);
            textBadge = findViewById(R.id.text_badge);
        }
    }


    /**
     * True only for the main web, category and sub-category layouts. Code that touches bnv,
     * searchView, rootLoading or textBadge depends on this being true.
     */
    private boolean hasNavigation(){
       return   (getViewId()==R.layout.activity_main_web||
            getViewId()==R.layout.activity_category
            ||getViewId()==R.layout.activity_sub_category);
    }

    /**
     * Home opens MainWeb without a URL extra, and category opens CategoryActivity unless that is
     * the current screen. Cart and account open MainWeb on their pages. Returning false means the
     * tapped tab is not shown as selected, so selectedItem alone sets the checked tab.
     */
    BottomNavigationView.OnNavigationItemSelectedListener listener = item -> {
        int id = item.getItemId();
        Log.i("test2", "onNavigationItemSelected: " + item.getTitle());

        Intent intent = new Intent(getActivity(), MainWeb.class);

        switch (id) {
            case R.id.bnv_item_home:
                startActivity(intent);
                break;
            case R.id.bnv_item_category:
                if (getActivity().getClass() != CategoryActivity.class) {
                    startActivity(new Intent(getActivity(), CategoryActivity.class));
                }
                break;
            case R.id.bnv_item_cart:

                intent.putExtra(KeyWords.URL.name(), "https://www.sanjaqhamkar.ir/app/cart.php");
                startActivity(intent);
                break;
            case R.id.bnv_item_account:
                intent.putExtra(KeyWords.URL.name(), "https://www.sanjaqhamkar.ir/app/profile.php");
                startActivity(intent);
                break;
        }

        return false;
    };

    /**
     * SHOW disables the bar, its menu group and the search row, and shows the overlay; HIDE
     * reverses each step. It needs a navigation layout because it uses bnv, searchView and
     * rootLoading.
     */
    protected void loading(LoadingStatus status) {
        boolean hideLoading = status == LoadingStatus.HIDE;
        bnv.setEnabled(hideLoading);
        searchView.setEnabled(hideLoading);
        bnv.getMenu().setGroupEnabled(0, hideLoading);
        rootLoading.setVisibility(hideLoading?View.GONE:View.VISIBLE);
        if (!hideLoading) {
            // Spins the overlay's first child around its own centre, one turn per rotationSpeed
            // (2250 ms), with no end to the repeats.
            RotateAnimation r = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            r.setInterpolator(new LinearInterpolator());
            r.setRepeatCount(Animation.INFINITE);
            r.setDuration(rotationSpeed);
            rootLoading.getChildAt(0).startAnimation(r);
        }
    }

    /**
     * Shows the cart count stored under BADGE_CART on the cart tab's badge.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Defaults to 0 when nothing is stored yet. getBadgeCounter also calls this after each
        // successful fetch.
        textBadge.setText(String.valueOf(App.getShared().getInt(KeyWords.BADGE_CART.name(), 0)));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Online, it only hides the card. Offline, it re-enables the retry button with the tryAgain
     * text, hides its progress and shows the card. Both callers here pass a method that calls
     * checkNetwork again, and that later call is what hides the card or resets the button.
     */
    protected void checkNetwork(boolean networkAvailable, NetworkUtil.NetworkListener networkListener){
        Log.i("test-network", "checkNetwork: ");
        if (networkAvailable) {
            Log.i("test-network", "checkNetwork: true");
            noInternet.setVisibility(View.GONE);

        } else {
            Log.i("test-network", "checkNetwork: false");
            btnTryAgain.setText(getString(R.string.tryAgain));
            btnTryAgain.setEnabled(true);
            progressCheckInternet.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);

            // The click listener is replaced on every offline check, so only the latest
            // networkListener runs.
            btnTryAgain.setOnClickListener(view -> {
                btnTryAgain.setText(getString(R.string.checking_network));
                progressCheckInternet.setVisibility(View.VISIBLE);
                btnTryAgain.setEnabled(false);

                // The 700 ms wait keeps the checking state visible before the retry runs. Ticks
                // every 100 ms do nothing.
                new NetworkRetryTimer(this, 700, 100, networkListener).start();
            });
        }
    }

}
