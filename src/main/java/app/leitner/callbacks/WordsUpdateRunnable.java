package app.leitner.callbacks;

import io.realm.Realm;

import model.WordRepository;

// Reloads the word caches from the database after the sign-in has updated it.
public final class WordsUpdateRunnable implements Runnable {
    @Override
    public void run() {
        // Runs after the sync has written the words, so the caches see the new rows.
        WordRepository.init(Realm.getDefaultInstance());
    }
}
