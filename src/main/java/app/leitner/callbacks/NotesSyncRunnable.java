/*
 * Runnable that copies each note in the response's userNotes object onto the local word with that
 * numeric id.
 */
package app.leitner.callbacks;

import io.realm.Realm;

import model.Word;

import java.util.Iterator;

import org.json.JSONObject;

// The user's notes on words, by word id.
public final class NotesSyncRunnable implements Runnable {
    public final JSONObject response;

    public NotesSyncRunnable(JSONObject response) {
        this.response = response;
    }

    @Override
    public void run() {
        JSONObject notes = response.optJSONObject("userNotes");
        Realm realm = Realm.getDefaultInstance();
        // A missing userNotes leaves the iterator null, so the loop runs zero times.
        for (Iterator<String> ids = notes == null ? null : notes.keys(); ids != null && ids.hasNext(); ) {
            String id = ids.next();
            // Keys are parsed as ints; a non-numeric key throws NumberFormatException, and ids
            // with no local word are skipped.
            Word w = realm.where(Word.class).equalTo("id", Integer.parseInt(id)).findFirst();
            if (w != null) {
                w.note = notes.optString(id);
            }
        }
    }
}
