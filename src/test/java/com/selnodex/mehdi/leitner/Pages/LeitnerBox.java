package com.selnodex.mehdi.leitner.Pages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import model.Word;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helpers: words put into the Leitner box, the sounds played and the screen a screen opens. */
final class LeitnerBox {
    /**
     * This list is static. It keeps players from earlier tests until listenForSounds() clears it.
     */
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    static void listenForSounds() {
        players.clear();
        // Without media info for its source, a shadow player can't be prepared. Every source here
        // gets a 100 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Players are recorded in the order they are created, so sounds() lists resource ids in
        // the order the sounds were started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static List<Integer> sounds() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowMediaPlayer p : players) ids.add(p.getSourceResId());
        return ids;
    }

    /** Puts the words at the levels given (id, level, id, level ...), due now. */
    static void put(int... idLevel) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The arguments come in id, level pairs. An odd count throws on the last id, and an id
        // with no word throws before the commit.
        for (int i = 0; i < idLevel.length; i += 2) {
            Word w = realm.where(Word.class).equalTo("id", idLevel[i]).findFirst();
            w.leitnerLevel = idLevel[i + 1];
            // A due time of 0 puts the word among the words due for review.
            w.nextReview = 0;
        }
        realm.commitTransaction();
    }

    static Word word(int id) {
        return Realm.getDefaultInstance().where(Word.class).equalTo("id", id).findFirst();
    }

    /** The words due for review, as the alarm and the sign-in load them. */
    static RealmResults<Word> due() {
        return Realm.getDefaultInstance().where(Word.class).lessThan("nextReview", com.selnodex.mehdi.leitner.G.installTime)
                .greaterThan("leitnerLevel", -1).lessThan("leitnerLevel", 8).findAll();
    }

    /** Starts the screen that the given screen asked for. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        // The started intent is passed on, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
