// Stand-in for com.google.firebase.firestore.DocumentReference (Firebase Firestore, not served here): the listener
// gets one snapshot, read from the stand-in backend (GET <backend.url>firestore/<path>) off the main thread and
// delivered on it; integral JSON numbers become Long as Firestore gives them. Without "backend.url" or without
// the document the snapshot does not exist.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each addSnapshotListener call starts a new thread and fetch. A non-200 reply yields a missing
 * snapshot and no error; a thrown exception yields a null snapshot plus a
 * FirebaseFirestoreException wrapping it. Removing the registration before delivery drops the
 * callback. A whole-valued number counts as integral: 2.0 arrives as Long 2, while 2.5 stays a
 * Double.
 */
public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        boolean[] removed = {false};
        new Thread(() -> {
            Map<String, Object> data = null;
            FirebaseFirestoreException error = null;
            String base = System.getProperty("backend.url");
            if (base != null) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + "firestore/" + path).openConnection();
                    if (connection.getResponseCode() == 200) {
                        try (InputStream in = connection.getInputStream()) {
                            data = toMap(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    error = new FirebaseFirestoreException(e.getMessage(), e);
                }
            }
            DocumentSnapshot snapshot = new DocumentSnapshot(data);
            FirebaseFirestoreException failure = error;
            main.post(() -> {
                if (!removed[0]) listener.onEvent(failure == null ? snapshot : null, failure);
            });
        }).start();
        return () -> removed[0] = true;
    }

    private static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    private static Object toValue(JsonElement element) {
        if (element.isJsonObject()) return toMap(element.getAsJsonObject());
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            element.getAsJsonArray().forEach(e -> list.add(toValue(e)));
            return list;
        }
        if (element.isJsonNull()) return null;
        if (element.getAsJsonPrimitive().isBoolean()) return element.getAsBoolean();
        if (element.getAsJsonPrimitive().isNumber()) {
            double d = element.getAsDouble();
            return d == Math.rint(d) ? (Object) element.getAsLong() : (Object) d;
        }
        return element.getAsString();
    }
}
