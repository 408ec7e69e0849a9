/*
 * Dialog button handler that saves the note typed for a word. It writes the text into the word
 * inside a Realm transaction, then either shows the note and POSTs it to the host's
 * saveUserNotesUrl through Volley, or hides the note view when the text is empty. The request
 * carries the note, the word id and the task name, and NoteResponseListener receives the same
 * parameter map. The Toast about something going wrong is shown only when word is null.
 */
package app.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;

import java.util.HashMap;

import androidx.appcompat.app.AppCompatActivity;
import model.Word;
import network.PostRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import util.SocketFactoryProvider;

public final class NoteSaveListener implements DialogInterface.OnClickListener {
    public final CardPagerAdapter host;
    public final EditText noteInput;
    public final Word word;
    public final TextView noteView;

    public NoteSaveListener(
            CardPagerAdapter host,
            EditText noteInput,
            Word word,
            TextView noteView
    ) {
        this.host = host;
        this.noteInput = noteInput;
        this.word = word;
        this.noteView = noteView;
    }

    @Override
    public final void onClick(
            DialogInterface dialog,
            int which
    ) {
        io.realm.Realm localRealm = io.realm.Realm.getDefaultInstance();
        localRealm.beginTransaction();
        String note = this.noteInput.getText().toString();
        this.word.setUserNote(note);
        // The realm is closed right after the commit; the note shown below is read back from the
        // word.
        localRealm.commitTransaction();
        localRealm.close();
        if (this.word != null) {
            // An empty note is still saved locally, but it hides the note view and sends nothing.
            if (note.length() > 0) {
                this.noteView.setVisibility(View.VISIBLE);
                this.noteView.setText(this.word.getUserNote());
                String userNote = this.word.getUserNote();
                int wordId = this.word.getId();
                HashMap params = new HashMap<>();
                params.put("user_note", userNote);
                params.put("word_id", "" + wordId);
                params.put("task", "saveUserNotes");
                PostRequest request = new PostRequest(
                        this.host.saveUserNotesUrl,
                        new NoteResponseListener(params),
                        new NoteErrorListener(),
                        params
                );
                AppCompatActivity activity = this.host.activity;
                // A new request queue is made for every save, with HurlStack using the socket
                // factory from SocketFactoryProvider.
                RequestQueue queue = Volley.newRequestQueue(
                        activity,
                        new HurlStack(null, SocketFactoryProvider.get(activity))
                );
                // 50-second timeout with 0 retries, so a failed request is not resent and
                // NoteErrorListener handles it.
                request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            } else {
                this.noteView.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(
                    this.host.activity,
                    this.host.activity
                            .getResources()
                            .getString(R.string.toast_something_went_wrong),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }
}
