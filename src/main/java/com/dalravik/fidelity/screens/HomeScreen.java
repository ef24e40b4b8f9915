/*
 * Shows the home panel and wires its send cash, pay bills and airtime buttons, each of which hands
 * a newly built screen to host.showView. show() switches the shared container to the home panel
 * first, and bindButtons depends on that, since it looks the buttons up inside homeContainer.
 */
package com.dalravik.fidelity.screens;

import android.view.View;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.bills.AirtimeScreen;
import com.dalravik.fidelity.bills.CategoriesFragment;
import com.dalravik.fidelity.transfer.steps.TransferTypeStep;

public class HomeScreen implements Screen{
    private Initialize host;
    private View homeContainer;

    public HomeScreen(Initialize host){
        this.host = host;
    }

    @Override
    public void show() {
        UiUtils.showOnlyChild(host.baseLayout.findViewById(R.id.baseContainer), R.id.sharedContainer);
        // Null if the shared container has no view group with this id, and bindButtons would then
        // throw.
        homeContainer = UiUtils.showChildById(host.getSharedContainer(), R.id.homeViewContainer);
        bindButtons();
    }

    public void bindButtons(){
        View sendCashBtn = homeContainer.findViewById(R.id.sendCashBtn);
        // A button missing from the layout is skipped rather than wired.
        if(sendCashBtn!=null){
            sendCashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.showView(new TransferTypeStep(host));
                }
            });
        }

        View payBillsBtn = homeContainer.findViewById(R.id.payBillsBtn);
        if(payBillsBtn!=null){
            payBillsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new screen, so nothing from an earlier visit is reused.
                    host.showView(new CategoriesFragment(host, false));
                }
            });
        }
        View airtimeBtn = homeContainer.findViewById(R.id.airtimeBtn);
        if(airtimeBtn!=null){
            airtimeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With false, AirtimeScreen calls setEnabled(false) on its adapter, the
                    // setting under which the adapter forwards states and the screen's panels
                    // change.
                    host.showView(new AirtimeScreen(host, false));
                }
            });
        }
    }
}
