// Stand-in for Cloud Firestore, which can't be had here: there is no Firebase project or network.
// A small document store instead: collections and their documents are read from a JSON file
// ({"Collection": [{...document...}, ...]}) named by the system property hdw.firestore.file,
// by default stubs/firestore.json under the working directory. Queries answer through real
// play-services Tasks; a missing file or collection fails the Task with a message saying so.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException
import org.json.JSONArray
import org.json.JSONObject

class FirebaseFirestore private constructor() {

    /**
     * Kept only as the caller set it; the store always reads the file, so persistence changes
     * nothing here.
     */
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    /**
     * Reads the named collection from the store file afresh, so edits to the file show up in the
     * next query. Throws with a message naming the file or the collection when either is missing.
     */
    internal fun readCollection(collectionPath: String): List<DocumentSnapshot> {
        val storePath = System.getProperty(STORE_FILE_PROPERTY) ?: DEFAULT_STORE_FILE
        val storeFile = File(storePath)
        if (!storeFile.isFile) {
            throw FileNotFoundException("Firestore store file not found: ${storeFile.absolutePath}")
        }
        val store = JSONObject(storeFile.readText())
        if (!store.has(collectionPath)) {
            throw NoSuchElementException("Collection \"$collectionPath\" not found in ${storeFile.absolutePath}")
        }
        val documents = store.optJSONArray(collectionPath)
            ?: throw IllegalStateException("Collection \"$collectionPath\" in ${storeFile.absolutePath} is not a list of documents")
        return (0 until documents.length()).map { index ->
            DocumentSnapshot(toMap(documents.getJSONObject(index)))
        }
    }

    /**
     * JSON numbers without a fraction come back as Long and others as Double, as Firestore
     * returns them; nested objects and arrays become maps and lists.
     */
    private fun toMap(jsonObject: JSONObject): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        for (key in jsonObject.keys()) {
            map[key] = toValue(jsonObject.get(key))
        }
        return map
    }

    private fun toValue(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { toValue(value.get(it)) }
        is Int -> value.toLong()
        is Float -> value.toDouble()
        else -> value
    }

    companion object {
        const val STORE_FILE_PROPERTY = "hdw.firestore.file"
        const val DEFAULT_STORE_FILE = "stubs/firestore.json"

        private val defaultInstance by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = defaultInstance
    }
}

class FirebaseFirestoreSettings private constructor(val isPersistenceEnabled: Boolean) {

    class Builder {
        private var persistenceEnabled = true

        fun setPersistenceEnabled(value: Boolean): Builder {
            persistenceEnabled = value
            return this
        }

        fun build(): FirebaseFirestoreSettings = FirebaseFirestoreSettings(persistenceEnabled)
    }
}

open class Query internal constructor(
    private val firestore: FirebaseFirestore,
    private val collectionPath: String,
    private val limit: Long?
) {

    /**
     * Zero gives no documents and a negative limit a failed Task here; Firestore rejects both at
     * once.
     */
    fun limit(limit: Long): Query = Query(firestore, collectionPath, limit)

    /**
     * The documents in file order, the first `limit` of them when a limit was set.
     */
    fun get(): Task<QuerySnapshot> {
        return try {
            val documents = firestore.readCollection(collectionPath)
            // Documents come in file order here, unlike Firestore, which orders them by document
            // ID.
            Tasks.forResult(QuerySnapshot(if (limit != null) documents.take(limit.toInt()) else documents))
        } catch (e: Exception) {
            Tasks.forException<QuerySnapshot>(e)
        }
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, collectionPath: String) :
    Query(firestore, collectionPath, null)

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun size(): Int = documents.size
}

class DocumentSnapshot internal constructor(val data: Map<String, Any?>?)
