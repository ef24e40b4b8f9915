/*
 * Adapts a list of Account objects for a drop-down widget, making a new black TextView per row on
 * every call. The closed view shows the book balance and the open list shows the balance.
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

import com.dalravik.fidelity.models.Account;

import java.util.List;

public class AccountAdapter extends ArrayAdapter {

    private Context context;

    private List<Account> accounts;

    /**
     * The overrides below read the kept list field, not the base class's storage.
     */
    public AccountAdapter(@NonNull Context context, int resource, @NonNull List accounts) {
        super(context, resource, accounts);
        this.accounts = accounts;
        this.context = context;
    }

    @Nullable
    public Account getAccount(int position){
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus one.
        return accounts.get(position);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // convertView is ignored, so no row view is ever reused.
        TextView textView = new TextView(context);
        textView.setPadding(10,16,16,10);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.parseColor("#000000"));

        Account account = accounts.get(position);

        // No separator is added between currency and amount, so currency USD and balance "50"
        // gives "123 - USD50" for account 123.
        String details = account.getAccountNo() + " - " + account.getCurrency() + account.getBalance();

        textView.setText(details);

        return textView;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it stays stable only while the list order is unchanged.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        TextView textView = new TextView(context);
        textView.setPadding(10,16,16,10);
        textView.setTextColor(Color.BLACK);

        Account account = accounts.get(position);

        String details = account.getAccountNo() + " - " + account.getCurrency() + account.getBookBalance();

        textView.setText(details);
        return textView;
    }
}
