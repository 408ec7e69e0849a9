/*
 * Opens a dialog for editing the bank account number and holder name of a token spend record. It
 * shows the coin amount, the coin value and their product. Two text watchers validate the fields
 * as they change and write valid text into the adapter. The submit listener reads those adapter
 * fields when it sends the revision. Shared one-element arrays carry each field's validity between
 * the watchers.
 */
package app.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import model.TokenSpentDetail;

public final class ReviseDetailsClickListener implements View.OnClickListener {

    public final TokenSpentDetailsAdapter owner;
    public final TokenSpentDetail detail;

    public ReviseDetailsClickListener(TokenSpentDetailsAdapter owner, TokenSpentDetail detail) {
        this.owner = owner;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {

        final TokenSpentDetailsAdapter adapter = owner;
        final TokenSpentDetail spentDetail = detail;

        // The adapter fields are seeded from the record because the watchers are attached only
        // after the fields are filled. Without this seed, a submit with unedited fields would send
        // whatever the adapter last held.
        adapter.shebaNumber = spentDetail.shebaNumber;
        adapter.shebaOwnerName = spentDetail.shebaOwnerName;
        AlertDialog reviseDialog = new AlertDialog.Builder(adapter.activity).create();
        LayoutInflater inflater = adapter.activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_revise_token_spent_detail, null, false);
        reviseDialog.setView(dialogLayout);
        Button btnRevise = (Button) dialogLayout.findViewById(R.id.btn_reviseCashOutDetails);
        final EditText edtShebaNumber = (EditText) dialogLayout.findViewById(R.id.edt_shebaNumber);
        edtShebaNumber.setText(spentDetail.shebaNumber + "");
        final TextInputLayout inputLayoutShebaNumber = (TextInputLayout) dialogLayout.findViewById(R.id.inputLayoutShebaNumber);
        final EditText edtShebaOwnerName = (EditText) dialogLayout.findViewById(R.id.edt_shebaOwnerName);
        final TextInputLayout inputLayoutShebaOwnerName = (TextInputLayout) dialogLayout.findViewById(R.id.inputLayoutShebaOwnerName);
        edtShebaOwnerName.setText(spentDetail.shebaOwnerName + "");
        TextView txtCoinAmount = (TextView) dialogLayout.findViewById(R.id.txt_coinAmount);
        txtCoinAmount.setText(G.formatNumber(spentDetail.coinAmount) + "");
        TextView txtCoinValue = (TextView) dialogLayout.findViewById(R.id.txt_coinValue);
        txtCoinValue.setText(G.formatNumber(spentDetail.coinValue) + "");
        TextView txtTotalValue = (TextView) dialogLayout.findViewById(R.id.txt_totalValue);
        // The total is computed here, not read from the record. For example, 50 coins at a value
        // of 1000 show 50000.
        txtTotalValue.setText(G.formatNumber((spentDetail.coinAmount * spentDetail.coinValue)) + "");
        // One-element arrays are used so that objects receiving the same array share one mutable
        // cell for each flag or value.
        final String[] refNumber = new String[1];
        final String[] refName = new String[1];
        final boolean[] shebaNumberValidation = {false};
        final boolean[] shebaOOnerNameValidation = {false};
        // Each watcher gets both fields and the submit button so that any change can re-evaluate
        // whether the button should be enabled.
        edtShebaNumber.addTextChangedListener(new ShebaNumberWatcher(adapter, inputLayoutShebaNumber, shebaNumberValidation, refNumber, edtShebaNumber, edtShebaOwnerName, btnRevise, shebaOOnerNameValidation));
        edtShebaOwnerName.addTextChangedListener(new ShebaOwnerNameWatcher(adapter, inputLayoutShebaOwnerName, shebaOOnerNameValidation, refName, edtShebaNumber, edtShebaOwnerName, btnRevise, shebaNumberValidation));
        // The dialog is passed in so the submit listener can close it once the input passes.
        btnRevise.setOnClickListener(new SubmitReviseClickListener(adapter, edtShebaNumber, edtShebaOwnerName, btnRevise, shebaNumberValidation, shebaOOnerNameValidation, reviseDialog, spentDetail));
        reviseDialog.show();
    }
}
