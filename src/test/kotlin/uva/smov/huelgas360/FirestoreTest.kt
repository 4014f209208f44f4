/*
 * Writes a JSON data file, then loads the locations through FirebaseManager or queries the
 * collection directly, blocking until each call completes. The file decides what both paths
 * return.
 */
package uva.smov.huelgas360

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONException
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Firestore stand-in's rules that the jobs rest on, through FirebaseManager where it can. */
@RunWith(RobolectricTestRunner::class)
class FirestoreTest {

    private fun load() = runBlocking { FirebaseManager().obtenerTodasLasUbicaciones() }

    /**
     * Returns the task itself once it is complete, so a test can read either its result or its
     * exception.
     */
    private fun get(query: Query) = query.get().also { task -> idleUntil { task.isComplete } }

    @Test
    fun locationsComeSortedByOrdenWithEachFieldConvertedToItsProperty() {
        // orden is given as 10, 2.0 and 3: a whole double still becomes the Int property, a field
        // the class lacks is dropped, and absent fields keep their defaults.
        writeData("""{"ubicaciones": [
            {"nombre": "C", "orden": 10, "x": 1, "y": 0.25, "tipo": "ESO", "desconocido": true},
            {"nombre": "A", "orden": 2.0, "foto_url": "https://fotos.example/a.jpg"},
            {"nombre": "B", "orden": 3}]}""")

        val ubicaciones = load()

        // The order is numeric, 2, 3, 10; sorting the values as text would have put 10 first.
        assertEquals(listOf("A", "B", "C"), ubicaciones.map { it.nombre })
        assertEquals(Ubicacion(nombre = "C", orden = 10, x = 1f, y = 0.25f, tipo = "ESO"), ubicaciones[2])
        assertEquals(Ubicacion(nombre = "A", orden = 2, foto_url = "https://fotos.example/a.jpg"), ubicaciones[0])
        val descending = get(FirebaseFirestore.getInstance().collection("ubicaciones").orderBy("orden", Query.Direction.DESCENDING))
        assertEquals(listOf("C", "B", "A"), descending.result.map { it.toObject(Ubicacion::class.java).nombre })
    }

    @Test
    fun aMissingOrInvalidFileFailsTheTaskAndGivesNoLocations() {
        // With malformed JSON the loader returns an empty list, while a direct query fails with
        // JSONException; once the file is deleted the loader is empty as well.
        val file = writeData("{ not json")
        assertEquals(emptyList<Ubicacion>(), load())
        assertTrue(get(FirebaseFirestore.getInstance().collection("ubicaciones")).exception is JSONException)
        file.delete()
        assertEquals(emptyList<Ubicacion>(), load())
    }
}
