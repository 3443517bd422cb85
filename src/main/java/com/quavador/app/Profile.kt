package com.quavador.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Server-synced profile. One Firestore doc per user: users/{uid}.profileJSON (the whole profile
 * JSON-encoded, last write wins). Name and phone are also mirrored as separate fields when set.
 */
object Profile {
    var current by mutableStateOf(MTProfile()); private set
    private var uid: String? = null
    private var reg: ListenerRegistration? = null
    private var pushJob: Job? = null
    private var applyingRemote = false
    private var pending: Triple<String, String, String>? = null
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun start(newUid: String) {
        // Switching users detaches the old listener and clears the profile first, so one user's
        // data never shows under another uid.
        if (uid == newUid) return            // already bound to this user — don't re-attach
        stop()
        uid = newUid
        reg = FirebaseFirestore.getInstance().collection("users").document(newUid)
            .addSnapshotListener { snap, _ ->
                val json = snap?.getString("profileJSON") ?: return@addSnapshotListener
                // Malformed remote JSON is ignored and the local profile is kept.
                try {
                    val remote = MTProfile.fromJson(JSONObject(json))
                    applyingRemote = true
                    current = remote
                    applyingRemote = false
                } catch (_: Exception) {}
            }
        // Apply any signup info captured before sign-in finished.
        pending?.let { (n, p, a) -> pending = null; seed(n, p, a) }
    }

    fun stop() {
        // A write still waiting on its timer goes out now, under the user it was made for.
        if (pushJob?.isActive == true) { pushJob?.cancel(); push() }
        reg?.remove(); reg = null; uid = null; current = MTProfile()
    }

    /** Apply a mutation and (debounced) push the profile JSON to Firestore. */
    fun update(block: (MTProfile) -> MTProfile) {
        current = block(current)
        // Changes made while a remote snapshot is being applied are not pushed back.
        if (applyingRemote) return
        // Each update restarts the 800 ms timer, so a burst of edits becomes one write of the
        // latest state.
        pushJob?.cancel()
        pushJob = scope.launch { delay(800); push() }
    }

    private fun push() {
        // Nobody signed in: the write is dropped.
        val id = uid ?: return
        val p = current
        val data = hashMapOf<String, Any>(
            "profileJSON" to p.toJson().toString(),
            "updatedAt" to FieldValue.serverTimestamp(),
        )
        // Blank values are left out so the merge keeps previously mirrored name and phone.
        if (p.name.isNotBlank()) data["name"] = p.name
        if (p.phone.isNotBlank()) data["phone"] = p.phone
        FirebaseFirestore.getInstance().collection("users").document(id)
            .set(data, SetOptions.merge())
    }

    /** Seed name/phone/home from signup if not already set. Safe to call anytime — before or after sign-in. */
    fun seed(name: String, phone: String, address: String) {
        // Before sign-in only the latest signup values are kept, then replayed by start.
        if (uid == null) { pending = Triple(name, phone, address); return }
        update { p ->
            p.copy(
                name = if (p.name.isBlank()) name.trim() else p.name,
                phone = if (p.phone.isBlank()) phone.trim() else p.phone,
                homeAddress = if (p.homeAddress.address.isBlank() && address.isNotBlank())
                    MTAddress(label = "Casa", address = address.trim()) else p.homeAddress,
            )
        }
    }
}
