/*
 * Adapter for the categories list that can filter it by a search query. It displays the list
 * object it is given, which is the one CategoriesFragment fills, and sends card taps to the
 * fragment's onCategoryClick. On the first query it copies the current rows into allCategories,
 * and every query then refills the displayed list from that copy.
 */
package com.dalravik.fidelity.bills;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.fidelity.R;
import com.dalravik.fidelity.common.QueryListener;
import com.dalravik.fidelity.common.StatefulAdapter;
import com.dalravik.fidelity.models.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends StatefulAdapter<CategoryAdapter.CategoryViewHolder> implements QueryListener {

    private List<Category> categories;
    /**
     * A copy of the full list, taken on the first onQueryChanged while this list is still empty.
     */
    private List<Category> allCategories = new ArrayList<>();
    private CategoriesFragment listener;

    public CategoryAdapter(CategoriesFragment listener, List<Category> categories) {
        this.listener = listener;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.bills_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onQueryChanged(String query) {
        // The copy is only taken while allCategories is empty, so it holds the rows present at the
        // first query.
        if (allCategories.isEmpty()) {
            allCategories.addAll(categories);            
        }

        // The displayed list is the one shared with CategoriesFragment, so clearing and refilling
        // it changes that list too.
        categories.clear();

        if (query.isEmpty()) {
            categories.addAll(allCategories);
        } else {
            // Matching is a case-insensitive substring test. For example, with "Cable TV" and
            // "Electricity" loaded, the query "tv" becomes "tv" and keeps only "Cable TV". An
            // empty query restores both.
            String filterString = query.toLowerCase();

            for (Category c : allCategories) {
                if (c.name.toLowerCase().contains(filterString))
                    categories.add(c);
            }
        }

        notifyDataSetChanged();
    }
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        View card;
        private TextView nameLabel;

        CategoryViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.categoryCard);
            nameLabel = itemView.findViewById(R.id.nameLabel);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The category is captured in a final local, so the click listener set on each bind sends
        // the row that is bound now.
        final Category category = categories.get(position);
        CategoryViewHolder catHolder = (CategoryViewHolder) holder;
        catHolder.nameLabel.setText(category.name);

        catHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategoryClick(category);
            }
        });
    }
}
