/*
 * Adapts a list of Beneficiary objects, building each row by inflating beneficiary_item through
 * createRow. The closed view and the open list share that path and look the same. The row shows
 * the full name and, below it, a line with bank and account number.
 */
package com.dalravik.fidelity.a;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravik.fidelity.R;
import com.dalravik.fidelity.models.Beneficiary;

import java.util.List;

public class BeneficiaryAdapter extends ArrayAdapter {

    private Context context;

    private List<Beneficiary> beneficiaries;

    /**
     * getCount and getItem read the kept list field, not the base class's storage.
     */
    public BeneficiaryAdapter(@NonNull Context context, int resource, @NonNull List beneficiaries) {
        super(context, resource, beneficiaries);
        this.beneficiaries = beneficiaries;
        this.context = context;
    }

    @Nullable
    public Beneficiary getBeneficiary(int position){
        return beneficiaries.get(position);
    }

    /**
     * Inflates a new layout on each call and never reuses convertView. With a null root, the
     * root's layout_ attributes from the XML are not applied.
     */
    private LinearLayout createRow(final Beneficiary beneficiary){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.beneficiary_item, null);

        TextView nameLabel = view.findViewById(R.id.beneficiaryNameLabel);
        nameLabel.setText(beneficiary.beneficiaryFullName);

        TextView detailLabel = view.findViewById(R.id.beneficiaryBankDetailLabel);

        // Hide the bank line when neither bank nor account number is known
        if (beneficiary.beneficiaryBankName == null && beneficiary.beneficiaryAccountNumber == null){
            detailLabel.setVisibility(View.GONE);
        }else {
            detailLabel.setText(beneficiary.beneficiaryBankName + " - " + beneficiary.beneficiaryAccountNumber);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        return createRow(beneficiaries.get(position));
    }

    @Override
    public int getCount() {
        return beneficiaries.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return getBeneficiary(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows list order.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        return createRow(beneficiaries.get(position));
    }
}
