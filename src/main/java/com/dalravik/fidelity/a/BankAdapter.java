/*
 * Adapts a list of Bank objects for a drop-down widget, showing only each bank's name in both the
 * closed view and the open list. Every row is a new black TextView.
 */
package com.dalravik.fidelity.a;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalravik.fidelity.models.Bank;

import java.util.List;

public class BankAdapter extends ArrayAdapter {

    private Context context;

    private List<Bank> banks;

    /**
     * getCount and getItem read the kept list field, not the base class's storage.
     */
    public BankAdapter(@NonNull Context context, int resource, @NonNull List banks) {
        super(context, resource, banks);
        this.banks = banks;
        this.context = context;
    }

    @Nullable
    public Bank getBank(int position){
        return banks.get(position);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // convertView is ignored, so each call makes a fresh view.
        TextView textView = new TextView(context);
        textView.setPadding(10,16,16,10);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.parseColor("#000000"));

        Bank bank = banks.get(position);

        // Reads the public bankName field directly.
        textView.setText(bank.bankName);

        return textView;
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return getBank(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a bank code.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        TextView textView = new TextView(context);
        textView.setPadding(10,16,16,10);
        textView.setTextColor(Color.BLACK);

        Bank bank = banks.get(position);

        textView.setText(bank.bankName);
        return textView;
    }
}
