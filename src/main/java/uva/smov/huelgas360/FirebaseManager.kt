/*
 * Fetches every document in the Firestore "ubicaciones" collection, sorted by "orden" ascending.
 * The call suspends until the query finishes, then maps the documents to Ubicacion objects. Any
 * failure is logged and returns an empty list, so callers cannot tell an error from an empty
 * collection.
 */
package uva.smov.huelgas360

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await

class FirebaseManager {

    private val db: FirebaseFirestore = Firebase.firestore

    suspend fun obtenerTodasLasUbicaciones(): List<Ubicacion> {
        return try {
            val snapshot = db.collection("ubicaciones")
                .orderBy("orden", Query.Direction.ASCENDING)
                .get()
                .await()

            snapshot.toObjects(Ubicacion::class.java)
        } catch (e: Exception) {
            Log.e("FirebaseManager", "Error descargando ubicaciones", e)
            emptyList()
        }
    }
}
