// Stand-in for Firebase Realtime Database (not served here): see FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference reference);
    }

    private final FirebaseDatabase mDatabase;
    private final List<String> mPath;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        mDatabase = database;
        mPath = path;
    }

    /**
     * No characters are checked here; Firebase throws on a path holding '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                path.add(key);
            }
        }
        return new DatabaseReference(mDatabase, path);
    }

    public DatabaseReference push() {
        return child(mDatabase.nextPushKey());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /**
     * Returns void here; Firebase gives back a Task for the write.
     */
    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        mDatabase.write(this, mPath, value, listener);
    }

    public void removeValue() {
        setValue(null);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mDatabase.addListener(mPath, listener, false);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(mPath, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.addListener(mPath, listener, true);
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.removeListener(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(listener);
    }
}
