// Stand-in for the Firebase Realtime Database DatabaseError: never raised here, as the tree is local.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
