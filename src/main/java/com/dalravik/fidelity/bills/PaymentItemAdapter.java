/*
 * Adapter that lists the payment items of a biller, one card per item, using the list passed in by
 * PaymentItemsScreen. A fixed-amount item's label is its name followed by the formatted amount,
 * and any other item shows just its name. Tapping a card calls the screen's openItem with that
 * item.
 */
package com.dalravik.fidelity.bills;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.fidelity.R;
import com.dalravik.fidelity.common.StatefulAdapter;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.models.PaymentItem;

import java.util.ArrayList;
import java.util.List;

public class PaymentItemAdapter extends StatefulAdapter<PaymentItemAdapter.PaymentItemViewHolder> {
    /**
     * Assigned directly from the constructor argument, so the screen and the adapter hold the same
     * list object.
     */
    private List<PaymentItem> items;
    private List<PaymentItem> allItems = new ArrayList<>();
    private PaymentItemsScreen listener;

    public PaymentItemAdapter(PaymentItemsScreen listener, List<PaymentItem> items) {
        this.listener = listener;
        this.items = items;
    }

    public PaymentItemViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view =  inflater.inflate(R.layout._bill_paymentitem_item, parent, false);
        return new PaymentItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaymentItemViewHolder pHolder = (PaymentItemViewHolder) holder;
        final PaymentItem item = items.get(position);

        String labelString;
        // For example, a fixed item named "Monthly" shows as "Monthly - " followed by the
        // formatted amount, and a variable item shows just its name. Here both symbol arguments
        // are the item's currencySymbol.
        if (item.isAmountFixed())
            labelString = item.name + " - " + UiUtils.formatCurrency(item.getAmountInNaira(), item.currencySymbol, item.currencySymbol);
        else
            labelString = item.name;

        pHolder.nameLabel.setText(labelString);

        // The listener is set again on every bind, so a recycled card always opens the item now
        // bound to it.
        pHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openItem(item);
            }
        });
    }

    /**
     * Holds the label and the clickable card view of one row, looked up once when the row is
     * created.
     */
    class PaymentItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameLabel;
        View card;

        PaymentItemViewHolder(View itemView) {
            super(itemView);
            nameLabel = itemView.findViewById(R.id.nameLabel);
            card = itemView.findViewById(R.id.card);
        }
    }
}
