// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Firebase Firestore, not served here): documents are
// read from the stand-in backend ("backend.url" + "firestore/<collection>/<document>").
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
