/*
 * Shows billers as cards with a name and an operator logo, and filters them by a search query. It
 * displays the list passed in and changes that list in place, so the owner sees the filtering too;
 * the first query keeps a full copy to filter from. A card click hands its Biller to the item
 * listener.
 */
package com.dalravik.fidelity.bills;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.fidelity.R;
import com.dalravik.fidelity.common.ItemListener;
import com.dalravik.fidelity.common.QueryListener;
import com.dalravik.fidelity.common.StatefulAdapter;
import com.dalravik.fidelity.models.Biller;

import java.util.ArrayList;
import java.util.List;

public class BillerAdapter extends StatefulAdapter<BillerAdapter.BillerViewHolder> implements QueryListener {

    /**
     * Full copy used for filtering, filled on the first query and not refilled while it holds
     * anything.
     */
    private List<Biller> allBillers = new ArrayList<>();
    /**
     * Owned by the caller; filtering clears and refills it rather than replacing it.
     */
    private List<Biller> visibleBillers;
    private ItemListener itemListener;

    class BillerViewHolder extends RecyclerView.ViewHolder {
        View card;
        private TextView nameLabel;
        private ImageView logoView;

        BillerViewHolder(View itemView) {
            super(itemView);
            nameLabel = itemView.findViewById(R.id.nameLabel);
            logoView = itemView.findViewById(R.id.biller_icon);
            card = itemView.findViewById(R.id.card);
        }
    }

    public BillerAdapter(ItemListener itemListener, List<Biller> visibleBillers) {
        this.itemListener = itemListener;
        this.visibleBillers = visibleBillers;
    }

    /**
     * Picks a logo by case-sensitive substring of the name, first match wins: "MTN Prepaid" gets
     * the MTN logo, "mtn prepaid" gets none and the logo is hidden.
     */
    private void bindLogo(Biller biller, ImageView logoView) {
        Context context = logoView.getContext();
        Drawable logo = null;
        if (biller.name.contains("MTN")) {
            logo = context.getResources().getDrawable(R.drawable.ic_telcos_mtn);
        } else if (biller.name.contains("GLO")) {
            logo = context.getResources().getDrawable(R.drawable.ic_telcos_glo);
        } else if (biller.name.contains("Airtel")) {
            logo = context.getResources().getDrawable(R.drawable.ic_telcos_airtel);
        } else if (biller.name.contains("9mobile") || biller.name.contains("Etisalat")) {
            logo = context.getResources().getDrawable(R.drawable.ic_telcos_9mobile);
        } else {
            logoView.setVisibility(View.INVISIBLE);
        }

        // Holders are recycled, so one hidden for an earlier unmatched biller must be made visible
        // again here; INVISIBLE keeps the logo's space in the layout.
        if (logo != null) {
            logoView.setImageDrawable(logo);
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public BillerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._bill_biller_item, parent, false);
        return new BillerViewHolder(view);
    }

    @Override
    public void onQueryChanged(String query) {
        // Only snapshots while the copy is empty, so if the list is empty at the first query the
        // snapshot is tried again on the next one.
        if (allBillers.isEmpty()) allBillers.addAll(visibleBillers);
        visibleBillers.clear();
        if(query.isEmpty()) {
            visibleBillers.addAll(allBillers);
        } else {
            // An empty query restores the full copy; otherwise matching ignores case, so "AIR"
            // becomes "air" and matches "Airtel Recharge".
            String lowerQuery = query.toLowerCase();
            for (Biller b : allBillers) {
                if (b.name.toLowerCase().contains(lowerQuery))
                    visibleBillers.add(b);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleBillers.size();
    }

    /**
     * Takes the raw RecyclerView.ViewHolder because StatefulAdapter extends the raw Adapter type,
     * so the holder is cast back.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BillerViewHolder viewHolder = (BillerViewHolder) holder;
        final Biller biller = visibleBillers.get(position);
        viewHolder.nameLabel.setText(biller.name);
        // The listener captures this position's biller at bind time, so a recycled card reports
        // the biller it currently shows.
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemListener.onItemSelected(biller);
            }
        });

        bindLogo(biller, viewHolder.logoView);
    }
}
