// Stand-in for Firebase Realtime Database (not served here): see FirebaseDatabase.
package com.google.firebase.database;

/** The in-memory database never fails, so no error is ever made. */
public class DatabaseError {

    private DatabaseError() {
    }
}
