/*
 * Shows a screen of five tappable rows and a close icon. Each row opens MainWeb on its own page,
 * passing the page address under the KeyWords.URL extra. A tap first makes that row's foreground
 * overlay visible as press feedback and starts the matching ItemNForegroundTimer, which hides the
 * overlay about one second later. onResume hides all five overlays again on every return to this
 * screen. initViews must run before controlViews, because the listeners read the view fields that
 * initViews fills.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.lorvetra.sanjaqhamkar.R;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

public class AboutActivity extends AppCompatActivity {
    /**
     * Each row pairs a clickable container with a foreground overlay. The overlay fields are
     * package-private so the Item timers, which are separate classes in this package, can hide
     * them.
     */
    LinearLayout linearItem1;
    LinearLayout linearItem1Foreground;
    LinearLayout linearItem2;
    LinearLayout linearItem2Foreground;
    LinearLayout linearItem3;
    LinearLayout linearItem3Foreground;
    LinearLayout linearItem4;
    LinearLayout linearItem4Foreground;
    LinearLayout linearItem5;
    LinearLayout linearItem5Foreground;

    ImageView imageViewBack;

@Override
protected void onResume() {
    super.onResume();

    // Hides every overlay each time the screen comes back, whatever state the timers left them in.
    linearItem1Foreground.setVisibility(View.GONE);
    linearItem2Foreground.setVisibility(View.GONE);
    linearItem3Foreground.setVisibility(View.GONE);
    linearItem4Foreground.setVisibility(View.GONE);
    linearItem5Foreground.setVisibility(View.GONE);
}

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses its attributes.
        setTheme(R.style.Theme_sanjaq);
        setContentView(R.layout.activity_about);

        initViews();
        controlViews();
            }

    private void initViews() {
        //-------------linear_item1--------------------
        linearItem1 = findViewById(R.id.linear_item_1);
        linearItem1Foreground = findViewById(R.id.linear_item_1_foreground);
        // Overlays start hidden. They show only between a tap and the end of that row's timer.
        linearItem1Foreground.setVisibility(View.GONE);
        //-------------linear_item2--------------------
        linearItem2 = findViewById(R.id.linear_item_2);
        linearItem2Foreground = findViewById(R.id.linear_item_2_foreground);
        linearItem2Foreground.setVisibility(View.GONE);
        //-------------linear_item3--------------------
        linearItem3 = findViewById(R.id.linear_item_3);
        linearItem3Foreground = findViewById(R.id.linear_item_3_foreground);
        linearItem3Foreground.setVisibility(View.GONE);
        //-------------linear_item4--------------------
        linearItem4 = findViewById(R.id.linear_item_4);
        linearItem4Foreground = findViewById(R.id.linear_item_4_foreground);
        linearItem4Foreground.setVisibility(View.GONE);
        //-------------linear_item5--------------------
        linearItem5 = findViewById(R.id.linear_item_5);
        linearItem5Foreground = findViewById(R.id.linear_item_5_foreground);
        linearItem5Foreground.setVisibility(View.GONE);
        imageViewBack = findViewById(R.id.image_close);
    }

    private void controlViews() {
        // The close icon goes through onBackPressed, so it opens the profile page exactly as
        // system back does.
        imageViewBack.setOnClickListener(v -> onBackPressed());

        linearItem1.setOnClickListener(v -> {
            linearItem1Foreground.setVisibility(View.VISIBLE);
            // 1000 ms in total with 100 ms ticks that do nothing, so the overlay disappears after
            // about one second. MainWeb is started right away without waiting for the timer.
            new Item1ForegroundTimer(this, 1000, 100).start();
            Intent intent = new Intent(this, MainWeb.class);
            intent.putExtra(KeyWords.URL.name(), "https://www.sanjaqhamkar.ir/app/terms-and-conditions-of-use.php");
            startActivity(intent);
        });

        linearItem2.setOnClickListener(v -> {
            linearItem2Foreground.setVisibility(View.VISIBLE);
            new Item2ForegroundTimer(this, 1000, 100).start();
            Intent intent = new Intent(this, MainWeb.class);
            intent.putExtra(KeyWords.URL.name(), "https://www.sanjaqhamkar.ir/app/legal-notice.php");
            startActivity(intent);
        });
        linearItem3.setOnClickListener(v -> {
            linearItem3Foreground.setVisibility(View.VISIBLE);
            new Item3ForegroundTimer(this, 1000, 100).start();
            Intent intent = new Intent(this, MainWeb.class);
            intent.putExtra(KeyWords.URL.name(), "https://www.sanjaqhamkar.ir/app/complaint.php");
            startActivity(intent);
        });
        linearItem4.setOnClickListener(v -> {
            linearItem4Foreground.setVisibility(View.VISIBLE);
           new Item4ForegroundTimer(this, 1000, 100).start();
            Intent intent = new Intent(this, MainWeb.class);
            intent.putExtra(KeyWords.URL.name(), "https://www.sanjaqhamkar.ir/app/about.php");
            startActivity(intent);

        });
        linearItem5.setOnClickListener(v -> {
            linearItem5Foreground.setVisibility(View.VISIBLE);
            new Item5ForegroundTimer(this, 1000, 100).start();
            Intent intent = new Intent(this, MainWeb.class);
            intent.putExtra(KeyWords.URL.name(), "https://www.sanjaqhamkar.ir/app/contact.php");
            startActivity(intent);
        });

    }

    @Override
    public void onBackPressed() {
        // Does not call super, so this activity is not finished. Back instead opens MainWeb on the
        // profile page.
        Intent intent = new Intent(this, MainWeb.class);
        intent.putExtra(KeyWords.URL.name(), "https://www.sanjaqhamkar.ir/app/profile.php");
        startActivity(intent);
    }
}
