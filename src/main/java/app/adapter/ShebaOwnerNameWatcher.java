/*
 * Checks the account holder name after every edit, accepting any non-empty text. Accepted text
 * goes into the shared validity and value cells and into the adapter's shebaOwnerName, which the
 * submit request reads. An emptied field shows an error and leaves the adapter's name at its last
 * accepted or seeded value. The submit button state is refreshed after every check.
 */
package app.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public final class ShebaOwnerNameWatcher implements TextWatcher {

    public final TokenSpentDetailsAdapter owner;
    public final TextInputLayout inputLayout;
    public final boolean[] validity;
    public final String[] values;
    public final EditText numberField, nameField;
    public final Button submitButton;

    public ShebaOwnerNameWatcher(TokenSpentDetailsAdapter owner,
                          TextInputLayout inputLayout,
                          boolean[] validity,
                          String[] values,
                          EditText numberField,
                          EditText nameField,
                          Button submitButton,
                          boolean[] numberValidity) {

        this.owner = owner;
        this.inputLayout = inputLayout;
        this.validity = validity;
        this.values = values;
        this.numberField = numberField;
        this.nameField = nameField;
        this.submitButton = submitButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only emptiness is tested, so a name made of spaces alone counts as valid and is stored
        // as typed.
        if (!editable.toString().equals("")) {
            inputLayout.setError("");
            validity[0] = true;
            values[0] = editable.toString();
            owner.shebaOwnerName = editable.toString();
        } else {
            // Clearing the field marks it invalid but keeps the adapter's earlier name, so only
            // validity changes.
            validity[0] = false;
            inputLayout.setError(BaseActivity.getLocalizedString(owner.activity, R.string.error_profile_activity_not_valid_sheba_owner_name));
        }
        // Refreshing here keeps the button in step with both fields, whichever one changed last.
        TokenSpentDetailsAdapter.updateSubmitButton(owner, numberField, nameField, submitButton);
    }
}
