// Stand-in for Firebase Authentication, which no registry here serves: anonymous sign-in only, kept
// in memory. Each sign-in makes a user with a new random uid; listeners hear the state at once and
// then every change.
package com.google.firebase.auth

import java.util.UUID

class FirebaseUser internal constructor(val uid: String)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set
    private val listeners = ArrayList<AuthStateListener>()

    fun interface AuthStateListener { fun onAuthStateChanged(auth: FirebaseAuth) }

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) { listeners -= listener }

    /**
     * Always a new uid, at once; Firebase reuses a signed-in anonymous user.
     */
    fun signInAnonymously() = change(FirebaseUser(UUID.randomUUID().toString()))

    fun signOut() = change(null)

    private fun change(user: FirebaseUser?) {
        currentUser = user
        listeners.toList().forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance() = instance
    }
}
