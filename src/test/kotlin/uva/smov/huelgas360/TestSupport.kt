package uva.smov.huelgas360

import android.os.Looper
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Writes the documents of "ubicaciones" to a new data file and points the Firestore stand-in at it. */
fun writeUbicaciones(vararg ubicaciones: Ubicacion): File {
    val documents = JSONArray()
    for (u in ubicaciones) {
        documents.put(JSONObject().put("nombre", u.nombre).put("nombre_en", u.nombre_en)
            .put("descripcion", u.descripcion).put("descripcion_en", u.descripcion_en)
            .put("foto_url", u.foto_url).put("orden", u.orden).put("x", u.x.toDouble())
            .put("y", u.y.toDouble()).put("tipo", u.tipo))
    }
    return writeData(JSONObject().put("ubicaciones", documents).toString())
}

fun writeData(text: String): File {
    val file = File.createTempFile("firestore", ".json").apply { deleteOnExit() }
    file.writeText(text)
    System.setProperty(FirebaseFirestore.DATA_FILE_PROPERTY, file.path)
    return file
}

/** Runs the main looper, while the stand-in's background reads finish, until [done] holds. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}
