/*
 * Asks whether the account found by the name enquiry should be saved and records the answer in
 * Session.saveBeneficiary. Either answer moves on to AmountStep. The trimmed enquiry name is also
 * written into the item selected in the beneficiaries spinner. On this path that item is the
 * new-account entry.
 */
package com.dalravik.fidelity.transfer.steps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.models.Beneficiary;
import com.dalravik.fidelity.models.NameEnquiryResponse;

public class SaveBeneficiaryStep implements Screen {

    private Initialize host;
    private View root;
    private NameEnquiryResponse response;

    public SaveBeneficiaryStep(Initialize initialize, NameEnquiryResponse nameEnquiryResponse) {
        host = initialize;
        response = nameEnquiryResponse;
    }

    private void saveBeneficiary(NameEnquiryResponse response) {
        // AmountStep.show() binds the name view, so it must run before setNameVisible() and
        // showCustomerName().
        AmountStep step = new AmountStep(host);
        step.show();
        step.setNameVisible(true);
        // Surrounding spaces are removed once, and the same string is used on screen and in the
        // spinner item.
        String fullName = response.fullName.trim();
        step.showCustomerName(fullName);
        Beneficiary newBeneficiary = (Beneficiary) ((Spinner) host.getTransfersContainer().findViewById(R.id.spinnerBeneficiaries)).getSelectedItem();
        // Changes the spinner's item in place rather than adding a new beneficiary.
        newBeneficiary.beneficiaryFullName = fullName;
    }

    @Override
    public void show() {
        ViewGroup container = host.getTransfersContainer();
        root = UiUtils.showChildById(container, R.id.saveBeneficiaryViewContainer);
        // Fails fast when the transfers layout lacks this view.
        if (root == null) {
            throw new NullPointerException("SaveBeneficiaryViewContainer is not initialized yet - ensure it is added it to transfer base layout");
        }
        bindChoices();
    }

    public void bindChoices() {
        Button yes = root.findViewById(R.id.btn_save_beneficiary_yes);
        Button no = root.findViewById(R.id.btn_save_beneficiary_no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.getInstance().saveBeneficiary=true;
                saveBeneficiary(response);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.getInstance().saveBeneficiary=false;
                saveBeneficiary(response);
            }
        });
    }
}
