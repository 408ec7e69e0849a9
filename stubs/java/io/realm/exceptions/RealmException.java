// Stand-in for Realm Java (io.realm.exceptions.RealmException): not the real library.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
