// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (Firebase Firestore, not served here).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
