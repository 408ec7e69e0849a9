/*
 * Dialog button handler that gathers the name field into request parameters with a task tag and
 * hands them to the profile activity's request sender.
 */
package app.leitner.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

import java.util.HashMap;

/**
 * "Confirm" of the change-name dialog: sends the typed name to /updateUserName.
 */
public final class ConfirmUsernameListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;
    public final EditText input;

    public ConfirmUsernameListener(ProfileActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> params = new HashMap<>();
        // The field is read when the button is pressed, so the latest typed text is sent; an empty
        // field goes out as an empty string.
        params.put("user_name", input.getText().toString());
        params.put("task", "updateUserName");
        activity.sendRequest(ProfileActivity.updateUserNameUrl, params);
    }
}
