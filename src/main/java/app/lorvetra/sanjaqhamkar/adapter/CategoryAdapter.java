/*
 * RecyclerView adapter that inflates item_category rows showing each MainCategory's name. A click
 * on a row starts MainWeb with a search URL filtered by that category's id. The list is kept by
 * reference, so later changes to it only show after a notify call on this adapter.
 */
package app.lorvetra.sanjaqhamkar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.sanjaqhamkar.R;
import app.lorvetra.sanjaqhamkar.activities.MainWeb;
import app.lorvetra.sanjaqhamkar.models.MainCategory;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

import java.util.List;

/**
 * One row per category; a tap opens the category's page in MainWeb. A null list shows no rows.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private final Context context;
    private final List<MainCategory> categories;

    public CategoryAdapter(Context context, List<MainCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind replaces the click listener, so a recycled row opens the category it shows
        // now, which the lambda captures as category.
        MainCategory category = categories.get(position);
        holder.textName.setText(category.getName());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, MainWeb.class);
            // The id is appended as it stands; an id of 3 gives main=3, the form MainWebTest uses
            // when it marks the category tab.
            intent.putExtra(KeyWords.URL.name(), "https://www.sanjaqhamkar.ir/app/app-search.php?main=" + category.getId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // With a null list the RecyclerView asks for no rows, so onBindViewHolder never indexes
        // into it.
        return categories == null ? 0 : categories.size();
    }

    /**
     * Looks up the name view once per inflated row instead of on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textName;

        ViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_category_name);
        }
    }
}
