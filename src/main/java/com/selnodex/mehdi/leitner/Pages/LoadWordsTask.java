package com.selnodex.mehdi.leitner.Pages;

import io.realm.Realm;

import model.WordRepository;

// Loads the word caches from the words database while the splash shows.
public final class LoadWordsTask implements Runnable {
    @Override
    public void run() {
        // Opens its own Realm on the calling thread; Realm instances are thread-bound.
        WordRepository.init(Realm.getDefaultInstance());
    }
}
