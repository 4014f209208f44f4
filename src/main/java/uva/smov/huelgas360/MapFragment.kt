/*
 * Shows a map screen where each location type gets one coloured button placed over a map image,
 * and tapping a button or its legend entry opens a detail dialog. Once the view exists, locations
 * are fetched in a coroutine tied to the view lifecycle. The result is reduced to one
 * representative per tipo and stored in ubicacionesRepresentativas, which both the button drawing
 * and the legend listeners read, so the legend only works after a non-empty fetch. The dialog can
 * read the name aloud through the hosting MainActivity's tts and stops it on dismiss and on pause.
 * Its visit button opens Activity3DView with the photo URL and name.
 */
package uva.smov.huelgas360

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class MapFragment : Fragment() {

    private lateinit var mapContainer: ConstraintLayout
    private lateinit var legendContainer: LinearLayout

    private val firebaseManager = FirebaseManager()
    /**
     * Holds the lowest-orden location of each tipo; it stays empty until a fetch returns results,
     * so legend taps before then show nothing.
     */
    private var ubicacionesRepresentativas: List<Ubicacion> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapContainer = view.findViewById(R.id.map_container)
        legendContainer = view.findViewById(R.id.legend_container)

        cargarPuntosDeInteres()
    }

    private fun cargarPuntosDeInteres() {
        // The spinner is looked up through the nullable view, so a missing view or spinner is
        // simply skipped.
        val loadingSpinner = view?.findViewById<ProgressBar>(R.id.loading_spinner)
        loadingSpinner?.visibility = View.VISIBLE
        // Using the view lifecycle scope cancels the fetch when the view is destroyed, so the
        // callback never touches a destroyed view.
        viewLifecycleOwner.lifecycleScope.launch {
            val todasLasUbicaciones = firebaseManager.obtenerTodasLasUbicaciones()
            loadingSpinner?.visibility = View.GONE
            // On an empty result only the spinner is hidden: no buttons are drawn, no legend
            // listeners are set and earlier representatives are kept.
            if (todasLasUbicaciones.isNotEmpty()) {
                // One location per type: the one with the lowest order
                ubicacionesRepresentativas = todasLasUbicaciones
                    .groupBy { it.tipo }
                    .map { (_, ubicacionesDelTipo) -> ubicacionesDelTipo.minBy { it.orden } }

                // For example, ESO entries with orden 3, 1 and 2 plus one Infantil entry give two
                // buttons, the ESO one being the entry with orden 1.
                dibujarBotones(ubicacionesRepresentativas)
                configurarLeyendaListeners()
            }
        }
    }
    private fun dibujarBotones(ubicaciones: List<Ubicacion>) {
        // Walks backwards so removing a child does not shift the indices still to be visited; only
        // MaterialButtons are removed, so a refetch replaces the old markers without duplicating
        // them.
        for (i in mapContainer.childCount - 1 downTo 0) {
            val child = mapContainer.getChildAt(i)
            if (child is MaterialButton) {
                mapContainer.removeView(child)
            }
        }
        ubicaciones.forEach { ubicacion ->
            val context = requireContext()
            val mapButton = MaterialButton(context).apply {
                id = View.generateViewId()
                text = ""
                insetTop = 0
                insetBottom = 0
                cornerRadius = 100

                // A tipo not in this list falls back to the Común colour.
                val colorId = when (ubicacion.tipo) {
                    "Común" -> R.color.leyenda_comun
                    "Primaria" -> R.color.leyenda_primaria
                    "ESO" -> R.color.leyenda_eso
                    "Infantil" -> R.color.leyenda_infantil
                    else -> R.color.leyenda_comun
                }
                backgroundTintList = ContextCompat.getColorStateList(context, colorId)

                strokeWidth = 2
                strokeColor = ContextCompat.getColorStateList(context, R.color.gris)

                elevation = 6f
                alpha = 0.9f
                // The button has no text, so this is what screen readers announce.
                contentDescription = "${ubicacion.nombre} (${ubicacion.tipo})"

                setOnClickListener {
                    showPointDialog(ubicacion)
                }
            }

            // 24 dp square; at density 2.75 this is 66 px.
            val btnSizePx = dpToPx(24)
            // Constraining all four sides to mapa_prueba centres the button on it, and the biases
            // then slide it: x = 0 puts it at the start edge, 1 at the end, 0.5 in the middle, so
            // x and y act as fractions of the image size.
            val params = ConstraintLayout.LayoutParams(btnSizePx, btnSizePx).apply {
                topToTop = R.id.mapa_prueba
                bottomToBottom = R.id.mapa_prueba
                startToStart = R.id.mapa_prueba
                endToEnd = R.id.mapa_prueba

                horizontalBias = ubicacion.x
                verticalBias = ubicacion.y
            }

            mapButton.layoutParams = params
            mapContainer.addView(mapButton)
        }
    }

    private fun configurarLeyendaListeners() {
        // Children 1 and 2 are expected to be rows of two legend items each; with fewer than three
        // children, or a row without exactly two items, that part is left unwired.
        if (legendContainer.childCount < 3) return

        val legendLayout1 = legendContainer.getChildAt(1) as? LinearLayout
        if (legendLayout1 != null && legendLayout1.childCount == 2) {
            configurarItemLeyenda(legendLayout1.getChildAt(0) as? LinearLayout, getString(R.string.legend_comun))
            configurarItemLeyenda(legendLayout1.getChildAt(1) as? LinearLayout, getString(R.string.legend_infantil))
        }

        val legendLayout2 = legendContainer.getChildAt(2) as? LinearLayout
        if (legendLayout2 != null && legendLayout2.childCount == 2) {
            configurarItemLeyenda(legendLayout2.getChildAt(0) as? LinearLayout, getString(R.string.legend_primaria))
            configurarItemLeyenda(legendLayout2.getChildAt(1) as? LinearLayout, getString(R.string.legend_eso))
        }
    }
    private fun configurarItemLeyenda(itemLayout: LinearLayout?, textoLeyenda: String) {
        if (itemLayout == null) return

        itemLayout.isClickable = true
        itemLayout.isFocusable = true

        // Compares against the same string resources the caller passes, so the mapping back to a
        // tipo holds in any language; unmatched text gives null and the item becomes clickable but
        // does nothing.
        val tipoId = when (textoLeyenda) {
            getString(R.string.legend_comun) -> "Común"
            getString(R.string.legend_infantil) -> "Infantil"
            getString(R.string.legend_primaria) -> "Primaria"
            getString(R.string.legend_eso) -> "ESO"
            else -> null
        }
        itemLayout.setOnClickListener {
            if (tipoId != null) {
                navegarALeyenda(tipoId)
            }
        }
        // Making the children non-clickable lets taps on the icon or text fall through to the
        // item's own listener.
        for (i in 0 until itemLayout.childCount) {
            itemLayout.getChildAt(i).isClickable = false
            itemLayout.getChildAt(i).isFocusable = false
        }
    }

    private fun navegarALeyenda(tipo: String) {
        // Looks only at the representatives, so a tipo with no fetched location shows no dialog.
        val ubicacion = ubicacionesRepresentativas.firstOrNull { it.tipo == tipo }
        if (ubicacion != null) {
            showPointDialog(ubicacion)
        }
    }

    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel instead of truncating: 24 × 2.75 = 66.0 gives 66.
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Stops any speech still running when the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        (activity as? MainActivity)?.tts?.stop()
    }

    private fun showPointDialog(ubicacion: Ubicacion) {
        // Returns quietly if the fragment is no longer attached.
        val context = context ?: return
        val builder = AlertDialog.Builder(context)
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_point_details, null)

        val dialogTitle = dialogView.findViewById<TextView>(R.id.dialog_title)
        val visitButton = dialogView.findViewById<Button>(R.id.dialog_visit_button)

        val areaName = getLegendName(ubicacion.tipo)
        dialogTitle.text = areaName

        builder.setView(dialogView)
        val dialog = builder.create()

        // The read_aloud flag comes from the "settings" preferences file and defaults to off.
        val isReadAloudEnabled = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getBoolean("read_aloud", false)

        if (isReadAloudEnabled) {
            (activity as? MainActivity)?.tts?.speak(ubicacion.nombre)
        }

        dialog.setOnDismissListener {
            (activity as? MainActivity)?.tts?.stop()
        }

        visitButton.setOnClickListener {
            dialog.dismiss()
            // The dialog always closes, but the 360 view only opens when there is a photo URL.
            if (ubicacion.foto_url.isNotEmpty()){
                start360ActivityWithUrl(ubicacion)
            }
        }

        dialog.show()
    }

    private fun start360ActivityWithUrl(ubicacion: Ubicacion) {
        // Passes the photo URL and the location name as extras under the keys image_url and
        // sala_id.
        val intent = Intent(requireContext(), Activity3DView::class.java)
        intent.putExtra("image_url", ubicacion.foto_url)
        intent.putExtra("sala_id", ubicacion.nombre)
        startActivity(intent)
    }

    /**
     * A tipo not listed here is used unchanged as the dialog title.
     */
    private fun getLegendName(tipo: String): String {
        val resId = when (tipo) {
            "Común" -> R.string.dialog_comun
            "Infantil" -> R.string.dialog_infantil
            "Primaria" -> R.string.dialog_primaria
            "ESO" -> R.string.dialog_eso
            else -> return tipo
        }
        return getString(resId)
    }
}
