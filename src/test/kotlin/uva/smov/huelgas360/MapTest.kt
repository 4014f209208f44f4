/*
 * Seeds five locations, starts MainActivity on the map and waits for its markers, then checks the
 * markers, the legend and the area dialog. Markers and legend items each open a dialog titled
 * after their tipo. The dialog's visit button closes it, and it opens the 360 view for that
 * location's photo unless the photo is empty. openedDialog idles the main looper before it takes
 * the latest dialog.
 */
package uva.smov.huelgas360

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.google.android.material.button.MaterialButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MapTest {

    @Before
    fun data() {
        // Two locations share the tipo Común: Claustro at orden 2 with an empty photo, and Comedor
        // at orden 5. Only Aula de Primaria has map coordinates.
        writeUbicaciones(
            Ubicacion(nombre = "Comedor", tipo = "Común", orden = 5, foto_url = "https://fotos.example/comedor.jpg"),
            Ubicacion(nombre = "Aula de Primaria", tipo = "Primaria", orden = 1, x = 0.8f, y = 0.2f, foto_url = "https://fotos.example/primaria.jpg"),
            Ubicacion(nombre = "Claustro", tipo = "Común", orden = 2, foto_url = ""),
            Ubicacion(nombre = "Aula de Infantil", tipo = "Infantil", orden = 3, foto_url = "https://fotos.example/infantil.jpg"),
            Ubicacion(nombre = "Laboratorio", tipo = "ESO", orden = 4, foto_url = "https://fotos.example/lab.jpg"),
        )
    }

    @After
    fun close() = closeActivities()

    private fun startOnMap(): Pair<MainActivity, List<MaterialButton>> {
        val main = startMain().get()
        val container = main.findViewById<ViewGroup>(R.id.map_container)
        // Markers appear only after the locations load, so the wait polls the container; the
        // returned list keeps the container's child order.
        idleUntil { container.children.any { it is MaterialButton } }
        return main to container.children.filterIsInstance<MaterialButton>().toList()
    }

    private fun openedDialog(): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.title() = findViewById<TextView>(R.id.dialog_title).text.toString()

    @Test
    fun oneColouredMarkerPerTipoOpensItsAreaAndVisitOpensThe360View() {
        val (main, markers) = startOnMap()

        assertEquals(View.GONE, main.findViewById<View>(R.id.loading_spinner).visibility)
        // There are four markers for five locations, in orden order and labelled "nombre (tipo)";
        // Comedor gets none because Claustro comes first for Común.
        assertEquals(listOf("Aula de Primaria (Primaria)", "Claustro (Común)", "Aula de Infantil (Infantil)", "Laboratorio (ESO)"),
            markers.map { it.contentDescription })
        assertEquals(listOf(R.color.leyenda_primaria, R.color.leyenda_comun, R.color.leyenda_infantil, R.color.leyenda_eso).map { main.getColor(it) },
            markers.map { it.backgroundTintList!!.defaultColor })
        // x and y become the bias of a marker constrained to the map image, so (0.8, 0.2) places
        // it 80% across and 20% down.
        val placed = markers[0].layoutParams as ConstraintLayout.LayoutParams
        assertEquals(R.id.mapa_prueba, placed.startToStart)
        assertEquals(0.8f to 0.2f, placed.horizontalBias to placed.verticalBias)

        markers[0].performClick()
        val dialog = openedDialog()
        assertEquals(main.getString(R.string.dialog_primaria), dialog.title())
        dialog.findViewById<View>(R.id.dialog_visit_button).performClick()
        assertFalse(dialog.isShowing)
        val visit = shadowOf(main).nextStartedActivity
        assertEquals(Activity3DView::class.java.name, visit.component?.className)
        // The visit intent carries the photo address as image_url and the location's nombre as
        // sala_id.
        assertEquals("https://fotos.example/primaria.jpg", visit.getStringExtra("image_url"))
        assertEquals("Aula de Primaria", visit.getStringExtra("sala_id"))
    }

    @Test
    fun legendItemsOpenTheirAreaAndAnEmptyPhotoOnlyClosesTheDialog() {
        val (main, _) = startOnMap()
        val legend = main.findViewById<ViewGroup>(R.id.legend_container)
        // Takes items 0 and 1 of legend rows 1 and 2, which are Común, Infantil, Primaria and ESO;
        // each is clicked, its dialog title read and the dialog dismissed.
        val rows = listOf(1 to 0, 1 to 1, 2 to 0, 2 to 1).map { (row, item) -> (legend.getChildAt(row) as ViewGroup).getChildAt(item) }

        val titles = rows.map { it.performClick(); openedDialog().apply { dismiss() }.title() }
        assertEquals(listOf(R.string.dialog_comun, R.string.dialog_infantil, R.string.dialog_primaria, R.string.dialog_eso).map { main.getString(it) }, titles)

        // Común resolves to Claustro, whose photo is empty, so visit only closes the dialog and no
        // activity starts.
        rows[0].performClick()
        val dialog = openedDialog()
        dialog.findViewById<View>(R.id.dialog_visit_button).performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun theAreaNameIsSpokenOnlyWithReadAloudOn() {
        val (_, markers) = startOnMap()
        val tts = readyTts()
        // markers[2] is Aula de Infantil: with read_aloud off nothing is spoken, and with it on
        // only the location's name is.
        markers[2].performClick()
        openedDialog().dismiss()
        assertNull(tts.lastSpokenText)

        settings().edit().putBoolean("read_aloud", true).commit()
        markers[2].performClick()
        openedDialog()
        assertEquals("Aula de Infantil", tts.lastSpokenText)
    }
}
