/*
 * Lists product categories, parsed from the JSON cached under JSON_CATEGORIES, in a right-to-left
 * vertical RecyclerView. When that cache is empty, it asks BaseActivity.getCategories to fill it.
 * The list itself is only ever rebuilt from the cache, at create and on pull to refresh. A loading
 * overlay covers the list for 700 ms after create and for one second after each refresh, through
 * CategoryRefreshTimer.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.sanjaqhamkar.R;
import app.lorvetra.sanjaqhamkar.adapter.CategoryAdapter;
import app.lorvetra.sanjaqhamkar.connection.retrofit.NetworkUtil;
import app.lorvetra.sanjaqhamkar.models.MainCategory;
import app.lorvetra.sanjaqhamkar.utils.App;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private List<MainCategory> mainCategoryList=new ArrayList<>();
    /**
     * Read once when the object is built, before onCreate. Categories cached later appear on a
     * pull to refresh, which reads the cache again.
     */
    private final String json = App.getShared().getString(KeyWords.JSON_CATEGORIES.name(), "");
    /**
     * Package-private so CategoryRefreshTimer can stop its spinner.
     */
    SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("test3", "CategoryActivity: onCreate: json: " + json);
        loading(LoadingStatus.SHOW);
        swipe.setHorizontalScrollBarEnabled(false);
        swipe.setOnRefreshListener(()->{
            loading(LoadingStatus.SHOW);
            // Rereads the cache instead of using json, so categories fetched after create appear
            // here.
            mainCategoryList= new Gson().fromJson(App.getShared().getString(KeyWords.JSON_CATEGORIES.name(), ""),new TypeToken<ArrayList<MainCategory>>(){}.getType());
            buildRecyclerView();
            new CategoryRefreshTimer(this,1000,100).start();
        });

        // Offline, the retry button reruns this whole onCreate through checkNetwork.
        checkNetwork(NetworkUtil.isNetworkAvailable(getActivity()),()->onCreate(savedInstanceState));
        // An empty cache shows the tryAgain toast and starts a fetch. The fetched list appears
        // only after a later pull to refresh, because the parse below still uses json.
        if (json==null||json.isEmpty()) {
            Toast.makeText(this, getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
            getCategories();
        }
        selectedItem(WebPage.CATEGORY);

          mainCategoryList= new Gson().fromJson(json,new TypeToken<ArrayList<MainCategory>>(){}.getType());


     buildRecyclerView();
        // Hides the overlay after 700 ms. Its 100 ms ticks do nothing.
        new CountDownTimer(700,100) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                loading(LoadingStatus.HIDE);
            }
        }.start();

    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView=findViewById(R.id.recycler_view_main);
        swipe=findViewById(R.id.swipe);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_category;
    }

    @Override
    protected Activity getActivity() {
        return CategoryActivity.this;
    }



    /**
     * Each call builds a fresh adapter and layout manager that replace the old ones.
     */
    private void buildRecyclerView(){
              CategoryAdapter categoryAdapter=new CategoryAdapter(CategoryActivity.this,mainCategoryList);
              RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
              recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
              recyclerView.setLayoutManager(layoutManager);
              recyclerView.setAdapter(categoryAdapter);
    }






}
