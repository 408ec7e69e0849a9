/*
 * On the dialog's button, builds a form holding the trimmed name and the task, shows the game
 * screen's progress bar and queues a POST. Both callbacks get the game screen, and the success
 * callback also gets the same params map.
 */
package callbacks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.leitner.callbacks.ChooseGamesErrorCallback;
import app.leitner.callbacks.ChooseGamesUserNameCallback;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

import java.util.HashMap;

import network.PostRequest;

/**
 * Sends the typed user name to the server (updateUserName).
 */
public final class ChangeUserNameClickListener implements DialogInterface.OnClickListener {
    public final ChooseGamesActivity activity;
    public final EditText input;

    public ChangeUserNameClickListener(ChooseGamesActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> params = new HashMap<>();
        // Spaces around the typed name are dropped before it is sent.
        params.put("user_name", input.getText().toString().trim());
        params.put("task", "updateUserName");
        // The progress bar is shown before the request is queued, so it is visible for the whole
        // request.
        activity.progressBar.setVisibility(View.VISIBLE);
        BaseActivity.addRequest(new PostRequest(G.apiUrl + "/updateUserName", new ChooseGamesUserNameCallback(activity, params), new ChooseGamesErrorCallback(activity), params));
    }
}
