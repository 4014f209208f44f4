// Stands in for Cloud Firestore (com.google.firebase:firebase-firestore, which no registry here
// serves): the app's calls, answered from a local JSON file instead of the cloud.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.lang.reflect.Modifier
import java.util.concurrent.Executors

/**
 * The database: one JSON file whose top-level keys are the collections, each an array of
 * documents. The system property [DATA_FILE_PROPERTY] names the file.
 */
class FirebaseFirestore private constructor() {

    fun collection(collectionPath: String): CollectionReference = CollectionReference(collectionPath)

    companion object {
        const val DATA_FILE_PROPERTY = "firestore.data"
        private const val DEFAULT_DATA_FILE = "stubs/firestore.json"
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance

        internal fun dataFile() = File(System.getProperty(DATA_FILE_PROPERTY, DEFAULT_DATA_FILE))
    }
}

open class Query internal constructor(
    private val collectionPath: String,
    private val orderings: List<Pair<String, Direction>>
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(collectionPath, orderings + (field to direction))

    /** Reads the file off the main thread; a missing file or bad JSON fails the task. */
    fun get(): Task<QuerySnapshot> {
        val source = TaskCompletionSource<QuerySnapshot>()
        executor.execute {
            try {
                val documents = JSONObject(FirebaseFirestore.dataFile().readText()).optJSONArray(collectionPath) ?: JSONArray()
                val list = (0 until documents.length()).map { documents.getJSONObject(it) }
                source.setResult(QuerySnapshot(list.sortedWith(comparator()).map { QueryDocumentSnapshot(it) }))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    private fun comparator(): Comparator<JSONObject> = Comparator { a, b ->
        for ((field, direction) in orderings) {
            val order = compareFieldValues(a.opt(field), b.opt(field))
            if (order != 0) return@Comparator if (direction == Direction.ASCENDING) order else -order
        }
        0
    }

    private fun compareFieldValues(a: Any?, b: Any?): Int = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        else -> compareValues(a?.toString(), b?.toString())
    }

    private companion object {
        val executor = Executors.newCachedThreadPool { Thread(it, "firestore").apply { isDaemon = true } }
    }
}

class CollectionReference internal constructor(path: String) : Query(path, emptyList())

class QuerySnapshot internal constructor(
    private val documents: List<QueryDocumentSnapshot>
) : Iterable<QueryDocumentSnapshot> {

    override fun iterator(): Iterator<QueryDocumentSnapshot> = documents.iterator()

    fun <T : Any> toObjects(clazz: Class<T>): List<T> = documents.map { it.toObject(clazz) }
}

class QueryDocumentSnapshot internal constructor(private val data: JSONObject) {

    /**
     * Builds the class through its no-argument constructor and sets each field from the document
     * field of the same name, numbers converted to the field's type. A document field the class
     * lacks is skipped; a field the document lacks keeps its default.
     */
    fun <T : Any> toObject(valueType: Class<T>): T {
        val value = valueType.getDeclaredConstructor().newInstance()
        for (field in valueType.declaredFields) {
            if (Modifier.isStatic(field.modifiers) || !data.has(field.name)) continue
            field.isAccessible = true
            field.set(value, convert(data.get(field.name), field.type))
        }
        return value
    }

    private fun convert(value: Any, type: Class<*>): Any? = when {
        value == JSONObject.NULL -> null
        value !is Number -> value
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> value.toInt()
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> value.toLong()
        type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> value.toFloat()
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> value.toDouble()
        else -> value
    }
}
