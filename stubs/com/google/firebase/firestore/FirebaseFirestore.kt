// Stand-in for Firebase Firestore, which no registry here serves: an in-memory document store with
// only the members the app calls. A listener hears the current state at once and then every write.
package com.google.firebase.firestore

import java.util.Date

/**
 * Calls listeners synchronously, on registration and inside each write, unlike Firestore, which
 * delivers snapshots asynchronously on the main thread; the error argument is always null.
 */
class FirebaseFirestore private constructor() {
    internal val docs = LinkedHashMap<String, Map<String, Any?>>()
    private val listeners = ArrayList<Pair<String, () -> Unit>>()

    fun collection(path: String) = CollectionReference(this, path)

    internal fun listen(path: String, deliver: () -> Unit): ListenerRegistration {
        val entry = path to deliver
        listeners += entry
        deliver()
        return ListenerRegistration { listeners.remove(entry) }
    }

    internal fun write(path: String, data: Map<String, Any?>) {
        docs[path] = data
        val parent = path.substringBeforeLast('/')
        listeners.filter { it.first == path || it.first == parent }.forEach { it.second() }
    }

    companion object {
        private val instance = FirebaseFirestore()
        @JvmStatic fun getInstance() = instance
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun document(id: String) = DocumentReference(db, "$path/$id")

    fun addSnapshotListener(listener: (QuerySnapshot?, Exception?) -> Unit) = db.listen(path) {
        val docs = db.docs.filterKeys { it.substringBeforeLast('/') == path }
        listener(QuerySnapshot(docs.map { (p, d) -> DocumentSnapshot(p, d) }), null)
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun collection(id: String) = CollectionReference(db, "$path/$id")

    fun addSnapshotListener(listener: (DocumentSnapshot?, Exception?) -> Unit) =
        db.listen(path) { listener(DocumentSnapshot(path, db.docs[path]), null) }

    fun set(data: Map<String, Any?>, options: SetOptions = SetOptions(false)) {
        // Unlike Firestore, the time comes from the local clock as a java.util.Date, not a server
        // Timestamp.
        val fields = data.mapValues { (_, v) -> if (v is FieldValue) Date() else v }
        db.write(path, if (options.merge) db.docs[path].orEmpty() + fields else fields)
    }
}

class DocumentSnapshot internal constructor(path: String, val data: Map<String, Any?>?) {
    val id = path.substringAfterLast('/')
    fun getString(field: String) = data?.get(field) as String?
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

fun interface ListenerRegistration { fun remove() }

class SetOptions internal constructor(internal val merge: Boolean) {
    companion object { @JvmStatic fun merge() = SetOptions(true) }
}

/** Only the server timestamp: [DocumentReference.set] stores the time of the write in its place. */
class FieldValue private constructor() {
    companion object { @JvmStatic fun serverTimestamp() = FieldValue() }
}
