/*
 * Single-field search screen. When the keyboard's search action fires with non-blank text, it
 * starts MainWeb with a results URL built from the encoded query, and passes the raw query as
 * SEARCH_HISTORY. The activity is not finished, so it stays behind MainWeb.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.lorvetra.sanjaqhamkar.R;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

/**
 * Search field; the keyboard's search action opens the results page in MainWeb and keeps the query
 * for its search bar.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the inflated layout picks it up.
        setTheme(R.style.Theme_sanjaq);
        setContentView(R.layout.activity_search);

        EditText editSearch = findViewById(R.id.edit_search);
        editSearch.setOnEditorActionListener((v, actionId, event) -> {
            String query = v.getText().toString().trim();
            // Returning false for other actions or a blank query leaves the editor's default
            // handling in place; for example "   " trims to empty and starts nothing.
            if (actionId != EditorInfo.IME_ACTION_SEARCH || query.isEmpty()) {
                return false;
            }
            Intent intent = new Intent(this, MainWeb.class);
            // Uri.encode keeps a multi-word or Persian query inside one URL parameter, since it
            // escapes spaces and non-ASCII letters.
            intent.putExtra(KeyWords.URL.name(), "https://www.sanjaqhamkar.ir/app/app-search.php?query=" + Uri.encode(query));
            intent.putExtra(KeyWords.SEARCH_HISTORY.name(), query);
            startActivity(intent);
            return true;
        });
    }
}
