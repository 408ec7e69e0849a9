package games;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import io.realm.Case;
import io.realm.Realm;

import model.Word;

/** Shared set-up of the game tests: words of a test book, and the score dialog. */
final class GameTestSupport {
    /**
     * The dialog views are static, so after they are cleared a test waits only for its own score
     * message.
     */
    static void forgetScoreDialog() {
        BaseActivity.newHighScoreText = null;
        BaseActivity.resendScoreLayout = null;
    }

    static String scoreMessage() {
        // Gives an empty string rather than null before any dialog exists, so contains() can be
        // polled.
        return BaseActivity.newHighScoreText == null ? "" : BaseActivity.newHighScoreText.getText().toString();
    }

    /** Level 0 puts the words in the Leitner box, due now; -1 leaves them out of it. */
    static void words(String categoryId, String... texts) {
        words(categoryId, -1, texts);
    }

    static void words(String categoryId, int level, String... texts) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int i = 0; i < texts.length; i++) {
            // Ids depend only on the book and the index, so writing a book again replaces its
            // words. For example, a hash remainder of 2345 gives 123450 + i.
            Word w = new Word(100000 + Math.abs(categoryId.hashCode()) % 10000 * 10 + i, texts[i], "meaning " + texts[i], "", "", "", categoryId, "a " + texts[i]);
            w.fullText = "";
            w.image = "no-image.jpg";
            w.leitnerLevel = level;
            realm.insertOrUpdate(w);
        }
        realm.commitTransaction();
    }

    /** The book's words lose their image name, as words that came without one. */
    static void withoutImages(String categoryId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Word w : realm.where(Word.class).equalTo("categoryId", categoryId, Case.SENSITIVE).findAll()) w.image = null;
        realm.commitTransaction();
    }
}
