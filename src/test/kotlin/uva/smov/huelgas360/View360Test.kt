package uva.smov.huelgas360

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/** The 360° view (job 9): panorama, name, info and locations drawers, arrows, Back, bottom bar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class View360Test {

    /**
     * A data URL of the test PNG, so loading a panorama needs no network; it is the default
     * image_url and most locations' foto_url.
     */
    private val red = "data:image/png;base64," + Base64.getEncoder().encodeToString(
        File("src/test/resources/red-panorama.png").readBytes())

    @Before
    fun data() {
        // Gimnasio is listed before Aula de Primaria but has the higher orden (6 against 5), and
        // the drawer test expects Aula de Primaria first; Comedor's empty foto_url drives the
        // error-image cases.
        writeUbicaciones(
            Ubicacion(nombre = "Laboratorio", tipo = "ESO", orden = 0, foto_url = red),
            Ubicacion(nombre = "Claustro", nombre_en = "Cloister", descripcion = "Patio central.",
                descripcion_en = "Central courtyard.", tipo = "Común", orden = 1, foto_url = red),
            Ubicacion(nombre = "BIBLIOTECA", nombre_en = "Library", descripcion = "Sala de lectura.", tipo = "Común", orden = 2, foto_url = red),
            Ubicacion(nombre = "Comedor", tipo = "Común", orden = 3, foto_url = ""),
            Ubicacion(nombre = "Aula de Infantil", tipo = "Infantil", orden = 4, foto_url = red),
            Ubicacion(nombre = "Gimnasio", tipo = "Primaria", orden = 6, foto_url = red),
            Ubicacion(nombre = "Aula de Primaria", tipo = "Primaria", orden = 5, foto_url = red),
        )
    }

    /**
     * Closes the activities after each test so they are not recreated by a night mode change in a
     * later test.
     */
    @After
    fun close() = closeActivities()

    /**
     * A null url leaves out the "image_url" extra entirely, which the panorama test uses as its
     * missing-URL case.
     */
    private fun open(sala: String, url: String? = red): Activity3DView {
        val intent = Intent().putExtra("sala_id", sala)
        url?.let { intent.putExtra("image_url", it) }
        val view = start(Activity3DView::class.java, intent).get()
        idleUntil { view.findViewById<RecyclerView>(R.id.rvDrawerUbicaciones).adapter!!.itemCount > 0 }
        return view
    }

    /** Runs the drawers' slides to their end: DrawerLayout moves them in computeScroll, which draws call. */
    private fun Activity3DView.settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        findViewById<DrawerLayout>(R.id.drawer_layout).computeScroll()
    }

    private fun Activity3DView.name() = findViewById<TextView>(R.id.tvNombreUbicacion).text.toString()

    /**
     * Settles first so the list is laid out; the !! fails if any adapter position has no bound
     * row.
     */
    private fun Activity3DView.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.rvDrawerUbicaciones)
        settle()
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Header rows hold a tvDrawerHeader; location rows are themselves the TextView.
     */
    private fun View.label() = ((findViewById<TextView>(R.id.tvDrawerHeader) ?: this) as TextView).text.toString()

    @Test
    fun theLocationsDrawerGroupsByTipoInItsFixedOrderAndATapMovesThere() {
        val view = open("Claustro")
        // Claustro has an English name, so that name is shown, upper-cased.
        assertEquals("CLOISTER", view.name())
        view.findViewById<View>(R.id.btnMenuLateral).performClick()
        view.settle()
        val drawer = view.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))

        // ESO's only location has orden 0, yet its header comes last: the headers follow the
        // Común, Infantil, Primaria, ESO order, not the data.
        assertEquals(listOf(R.string.legend_comun, R.string.legend_infantil, R.string.legend_primaria, R.string.legend_eso)
            .map { view.getString(it) }, view.rows().map { it.label() })
        // Row 2 is the Primaria header; expanding it puts its two locations at rows 3 and 4, with
        // the arrow at 270°. Collapsing brings the list back to 4 rows and the arrow to 180°.
        view.rows()[2].performClick()
        val open = view.rows()
        assertEquals(listOf("Aula de primaria", "Gimnasio"), open.subList(3, 5).map { it.label() })
        assertEquals(270f, open[2].findViewById<ImageView>(R.id.ivArrow).rotation)
        open[2].performClick()
        assertEquals(4, view.rows().size)
        assertEquals(180f, view.rows()[2].findViewById<ImageView>(R.id.ivArrow).rotation)

        // Expands Primaria again and taps row 4, Gimnasio, which has no English name, so the
        // Spanish name is shown upper-cased and the drawer closes.
        view.rows()[2].performClick()
        view.rows()[4].performClick()
        view.settle()
        assertEquals("GIMNASIO", view.name())
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
    }

    @Test
    fun theArrowsCycleWithinTheTipoAndWrap() {
        val view = open("Claustro")
        // Común holds Claustro, Biblioteca and Comedor (orden 1 to 3): Next from Claustro gives
        // Library, Comedor, then wraps to Cloister; Prev wraps back to Comedor.
        val names = listOf(R.id.btnNavNext, R.id.btnNavNext, R.id.btnNavNext, R.id.btnNavPrev).map {
            view.findViewById<View>(it).performClick()
            view.name()
        }
        assertEquals(listOf("LIBRARY", "COMEDOR", "CLOISTER", "COMEDOR"), names)

        // Infantil has a single location, so the arrows are hidden.
        assertEquals(View.GONE, open("Aula de Infantil").findViewById<View>(R.id.btnNavNext).visibility)
    }

    @Test
    fun theInfoDrawerShowsEnglishOnlyWithBothFieldsSpeaksWhenOpenedAndBackClosesItFirst() {
        val view = open("Claustro")
        // Called after open, so the last TextToSpeech made is the activity's.
        val tts = readyTts()
        view.findViewById<View>(R.id.btnInfo).performClick()
        view.settle()
        // Nothing is spoken while "read_aloud" is unset.
        assertNull(tts.lastSpokenText)
        // Back first closes the info drawer instead of finishing the activity.
        view.onBackPressedDispatcher.onBackPressed()
        view.settle()
        assertFalse(view.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        assertFalse(view.isFinishing)

        settings().edit().putBoolean("read_aloud", true).commit()
        view.findViewById<View>(R.id.btnInfo).performClick()
        view.settle()
        // With "read_aloud" on, opening the drawer speaks the English name and description, joined
        // by ". ".
        assertEquals("Cloister. Central courtyard.", tts.lastSpokenText)
        // One Back closes the drawer; the second finishes the activity.
        view.onBackPressedDispatcher.onBackPressed()
        view.settle()
        view.onBackPressedDispatcher.onBackPressed()
        assertTrue(view.isFinishing)

        // Biblioteca has an English name but no English description, so the drawer keeps the
        // Spanish title and text.
        val library = open("BIBLIOTECA")
        assertEquals("Biblioteca", library.findViewById<TextView>(R.id.tvTitleDescription).text)
        assertEquals("Sala de lectura.", library.findViewById<TextView>(R.id.tvBodyDescription).text)
    }

    @Test
    fun thePanoramaLoadsIntoTheViewAndAMissingOrEmptyUrlShowsTheErrorImage() {
        val view = open("Claustro")
        idleUntil { view.panoramaView.runGlEvents().bitmap != null }
        val pixel = view.panoramaView.runGlEvents().bitmap!!.getPixel(0, 0)
        // Checks that the red test picture reached the renderer.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) == 0)

        // Prev from Claustro wraps to Comedor, whose foto_url is empty; the 512×256 size is that
        // of the error image, and it is checked straight after the click, without waiting.
        view.findViewById<View>(R.id.btnNavPrev).performClick()
        assertEquals("COMEDOR", view.name())
        assertEquals(512 to 256, view.panoramaView.runGlEvents().bitmap!!.let { it.width to it.height })

        // Covers no URL at all and a data URL whose data does not load; both end in the error
        // image.
        for (url in listOf(null, "data:image/png;base64,AAAA")) {
            val failing = open("Claustro", url).panoramaView
            idleUntil { failing.runGlEvents().bitmap != null }
            assertEquals(512 to 256, failing.runGlEvents().bitmap!!.let { it.width to it.height })
        }
    }

    @Test
    fun aSlowerEarlierLoadDoesNotReplaceThePanoramaOfTheLocationMovedTo() {
        // asked: the server got the first request; release: lets it answer; answered: its response
        // is written.
        val asked = CountDownLatch(1)
        val release = CountDownLatch(1)
        val answered = CountDownLatch(1)
        val red = File("src/test/resources/red-panorama.png").readBytes()
        // Port 0 takes any free port; the cached pool lets the preload be answered while the first
        // request waits.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.executor = Executors.newCachedThreadPool()
        // Only the first request waits: the preload of the same picture is answered at once.
        val first = AtomicBoolean(true)
        server.createContext("/") { exchange ->
            val waits = first.getAndSet(false)
            if (waits) { asked.countDown(); release.await() }
            exchange.sendResponseHeaders(200, red.size.toLong())
            exchange.responseBody.use { it.write(red) }
            if (waits) answered.countDown()
        }
        server.start()
        try {
            val slow = "http://localhost:${server.address.port}/claustro.png"
            // Rewrites the data so Claustro's picture comes from the held server and Biblioteca's
            // fails to load.
            writeUbicaciones(Ubicacion(nombre = "Claustro", tipo = "Común", orden = 0, foto_url = slow),
                Ubicacion(nombre = "Biblioteca", tipo = "Común", orden = 1, foto_url = "data:image/png;base64,AAAA"))
            val view = open("Claustro", slow)
            asked.await()
            // Moves on while Claustro's load is still held, then waits for Biblioteca's error
            // image.
            view.findViewById<View>(R.id.btnNavNext).performClick()
            idleUntil { view.panoramaView.runGlEvents().bitmap != null }
            release.countDown()
            answered.await()
            // Gives the late Claustro result time to reach the main thread, so a stale replacement
            // would show in the checks below.
            repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
            assertEquals("BIBLIOTECA", view.name())
            assertEquals(512 to 256, view.panoramaView.runGlEvents().bitmap!!.let { it.width to it.height })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun theBottomBarGoesBackToTheTabs() {
        val view = open("Claustro")
        // Setting the selected item runs the bar's listener just as a tap would.
        view.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_info
        val tabs = shadowOf(view).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tabs.component?.className)
        assertEquals("info", tabs.getStringExtra("target_fragment"))
        // The tabs activity is reached with CLEAR_TOP and SINGLE_TOP, and the 360° view finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, tabs.flags)
        assertTrue(view.isFinishing)
    }
}
