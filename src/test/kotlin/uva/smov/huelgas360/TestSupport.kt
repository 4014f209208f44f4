package uva.smov.huelgas360

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.opengl.GLSurfaceView
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.time.Duration
import java.util.Locale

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

fun settings(): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)

private val started = mutableListOf<ActivityController<*>>()

fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(type, intent).setup().also { started += it }

/**
 * Ends the activities that the test started: AppCompat keeps every live activity in a static
 * list, and a night mode change in the next test would recreate them.
 */
fun closeActivities() {
    started.forEach { it.close() }
    started.clear()
}

/** Starts MainActivity as after its first start (tutorial seen), with [intent] if given. */
fun startMain(intent: Intent? = null): ActivityController<MainActivity> {
    RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
        .edit().putBoolean("tutorial_seen", true).commit()
    return start(MainActivity::class.java, intent)
}

val FragmentActivity.shownFragment: Fragment?
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)

fun <T : View> FragmentActivity.clickOn(id: Int): T =
    findViewById<T>(id).apply { performClick(); shadowOf(Looper.getMainLooper()).idle() }

/** Plays the TTS engine of the last TextToSpeech made: ready, with the default language. */
fun readyTts(): ShadowTextToSpeech {
    ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
    return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        .apply { onInitListener.onInit(TextToSpeech.SUCCESS) }
}

/**
 * Runs what the view queued for its GL thread and returns the view's renderer. The thread has no
 * GL context here, but it takes queued events too, so it is ended first: it finishes any event it
 * took, and the queue is then read by this call alone.
 */
@Suppress("UNCHECKED_CAST")
fun PanoramaGLSurfaceView.runGlEvents(): PanoramaRenderer {
    val thread = GLSurfaceView::class.java.getDeclaredField("mGLThread").apply { isAccessible = true }.get(this)
    thread.javaClass.getDeclaredMethod("requestExitAndWait").apply { isAccessible = true }.invoke(thread)
    val queue = thread.javaClass.getDeclaredField("mEventQueue").apply { isAccessible = true }.get(thread) as MutableList<Runnable>
    queue.toList().also { queue.clear() }.forEach { it.run() }
    return PanoramaGLSurfaceView::class.java.getDeclaredField("renderer").apply { isAccessible = true }.get(this) as PanoramaRenderer
}
