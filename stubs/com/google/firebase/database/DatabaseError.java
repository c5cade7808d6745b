// Stand-in for Firebase Realtime Database (not served here): see FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseError {
    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
