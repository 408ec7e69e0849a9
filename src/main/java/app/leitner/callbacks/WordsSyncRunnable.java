/*
 * Applies the reply's "words" array to Realm inside one transaction. A Word is created for any id
 * not found in the database, and each entry's fields overwrite the stored ones where the JSON
 * carries them.
 */
package app.leitner.callbacks;

import io.realm.Realm;

import model.Word;

import org.json.JSONArray;
import org.json.JSONObject;

// The words the server changed since the last update date go into the words database.
public final class WordsSyncRunnable implements Runnable {
    public final JSONObject response;

    public WordsSyncRunnable(JSONObject response) {
        this.response = response;
    }

    @Override
    public void run() {
        // optJSONArray gives null when the key is missing or is not an array. The loop condition
        // then skips every pass and an empty transaction is committed.
        JSONArray words = response.optJSONArray("words");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int i = 0; words != null && i < words.length(); i++) {
            JSONObject o = words.optJSONObject(i);
            Word w = realm.where(Word.class).equalTo("id", o.optInt("id")).findFirst();
            // The note is set only on words created here, so a stored word keeps its note whatever
            // the reply says.
            if (w == null) {
                w = new Word();
                w.id = o.optInt("id");
                w.note = o.optString("note");
            }
            // Each optString and optInt call falls back to the current value, so a key missing
            // from the entry leaves that field unchanged. For a new word the fallback is the Word
            // default.
            w.word = o.optString("word", w.word);
            w.wordLength = o.optInt("wordLength", w.wordLength);
            w.persianMeaning = o.optString("persianMeaning", w.persianMeaning);
            w.englishMeaning = o.optString("englishMeaning", w.englishMeaning);
            w.phonetic = o.optString("phonetic", w.phonetic);
            w.example = o.optString("example", w.example);
            w.exampleMeaning = o.optString("exampleMeaning", w.exampleMeaning);
            w.fullText = o.optString("fullText", w.fullText);
            w.categoryId = o.optString("categoryId", w.categoryId);
            w.image = o.optString("image", w.image);
            realm.insertOrUpdate(w);
        }
        realm.commitTransaction();
    }
}
