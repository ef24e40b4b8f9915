/*
 * Starts a transfer: constructing it resets the Session, and show displays the type-choice layout
 * in the transfers container. It then binds two buttons, each of which records intra or inter
 * transfer in Session.transferType and opens BeneficiaryStep.
 */
package com.dalravik.fidelity.transfer.steps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.screens.Screen;

public class TransferTypeStep implements Screen {
    private Initialize initializer;
    private View transferTypeView;

    public TransferTypeStep(Initialize initializer) {
        this.initializer = initializer;
        // The reset runs when the step is constructed, not in show, so showing the same instance
        // again keeps the session state already chosen.
        Session.getInstance().reset();
    }

    @Override
    public void show() {
        ViewGroup baseContainer = initializer.baseLayout.findViewById(R.id.baseContainer);
        UiUtils.showOnlyChild(baseContainer, R.id.transfersContainer);

        ViewGroup transferViewGroup = initializer.getTransfersContainer();
        transferTypeView = UiUtils.showChildById(transferViewGroup, R.id.transferTypeViewContainer);

        // A transfers layout without this container makes show throw, with a message naming what
        // to add.
        if (transferTypeView == null) {
            throw new NullPointerException("TransferTypeContainer is not initialized yet - ensure it is added to transfer base layout");
        }

        bindTypeButtons();
    }

    public void bindTypeButtons() {

        Button intraTransfer = transferTypeView.findViewById(R.id.intra_transfer);
        intraTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TransferRequestBuilder compares transferType with "intratransfer", ignoring
                // case, and sends it as transactionType, so these literals must match.
                Session.getInstance().transferType = "intratransfer";
                BeneficiaryStep beneficiaryStep = new BeneficiaryStep(initializer);
                beneficiaryStep.show();
            }
        });

        Button interTransfer = transferTypeView.findViewById(R.id.inter_transfer);
        interTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With any value other than "intratransfer", TransferRequestBuilder takes the bank
                // from the saved beneficiary or from the bank spinner, instead of the core bank.
                Session.getInstance().transferType = "intertransfer";
                BeneficiaryStep beneficiaryStep = new BeneficiaryStep(initializer);
                beneficiaryStep.show();
            }
        });

    }
}
