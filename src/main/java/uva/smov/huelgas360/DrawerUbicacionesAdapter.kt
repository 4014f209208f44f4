/*
 * Feeds a RecyclerView with locations grouped under collapsible section headers. actualizarLista
 * stores the full location list. reconstruirListaVisible turns that list into the flat items list:
 * one header per type and, for expanded sections only, that type's locations. Tapping a header
 * toggles its title in tiposExpandidos and rebuilds the list. Tapping a location calls onClick.
 * Every section starts collapsed because tiposExpandidos starts empty, and the constructor's items
 * are shown until the first actualizarLista.
 */
package uva.smov.huelgas360

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

class DrawerUbicacionesAdapter(
    private var items: List<DrawerItem>,
    private val onClick: (Ubicacion) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_LOCATION = 1
    }

    /**
     * This is the full source list; items holds only the rows currently visible, derived from it.
     */
    private var todasLasUbicaciones: List<Ubicacion> = emptyList()
    /**
     * The set holds header titles as built by procesarGrupo, e.g. "ESO" or "OTROS", not raw tipo
     * values, so lookups must use that same form.
     */
    private val tiposExpandidos = mutableSetOf<String>()

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is DrawerItem.Header -> TYPE_HEADER
            is DrawerItem.Location -> TYPE_LOCATION
        }
    }

    /**
     * Any view type other than TYPE_HEADER gets a location holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_ubicacion, parent, false)
            LocationViewHolder(view)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        when (item) {
            is DrawerItem.Header -> {
                val h = holder as HeaderViewHolder
                // The title is turned into a localized legend name for the four known levels; any
                // other title is shown as stored.
                h.tvTitle.text = getLegendName(holder.itemView.context, item.title)

                val titulo = item.title

                // The arrow is rotated 270 degrees for an expanded section and 180 for a collapsed
                // one.
                if (tiposExpandidos.contains(titulo)) {
                    h.ivArrow.rotation = 270f
                } else {
                    h.ivArrow.rotation = 180f
                }

                // The listener is set again on every bind because holders are recycled across
                // positions.
                h.itemView.setOnClickListener {
                    toggleSection(titulo)
                }
            }
            is DrawerItem.Location -> {
                val l = holder as LocationViewHolder
                val ubicacion = item.ubicacion

                val currentLang = Locale.getDefault().language
                // The English name is used only when the device language is "en" and nombre_en is
                // non-empty; otherwise nombre is used.
                var textName = if (currentLang == "en" && ubicacion.nombre_en.isNotEmpty()) {
                    ubicacion.nombre_en
                } else {
                    ubicacion.nombre
                }

                // Casing is normalized so that, for example, "COLEGIO NORTE" becomes "Colegio
                // norte".
                textName = textName.lowercase()
                textName = textName.replaceFirstChar { it.uppercase() }

                l.tvNombre.text = textName

                holder.itemView.setOnClickListener { onClick(ubicacion) }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Each tap flips the section's state and rebuilds the whole visible list.
     */
    private fun toggleSection(tituloSeccion: String) {
        if (tiposExpandidos.contains(tituloSeccion)) {
            tiposExpandidos.remove(tituloSeccion)
        } else {
            tiposExpandidos.add(tituloSeccion)
        }
        reconstruirListaVisible()
    }

    /**
     * tiposExpandidos is not cleared here, so open sections stay open across data updates.
     */
    fun actualizarLista(nuevaLista: List<Ubicacion>) {
        todasLasUbicaciones = nuevaLista
        reconstruirListaVisible()
    }

    private fun reconstruirListaVisible() {
        val nuevaListaVisual = mutableListOf<DrawerItem>()

        // groupBy keeps keys in the order each type first appears, which fixes the order of the
        // non-priority sections.
        val agrupadas = todasLasUbicaciones.groupBy { it.tipo }

        // These four types come first, in this order; matching is exact and case-sensitive, so
        // "eso" would fall among the remaining types.
        val ordenPrioridadNiveles = listOf("Común", "Infantil", "Primaria", "ESO")

        // Adds a header per non-empty group; its locations only when the section is expanded
        fun procesarGrupo(tipo: String, lista: List<Ubicacion>) {
            if (lista.isNotEmpty()) {
                // An empty tipo is grouped under "OTROS"; every other tipo is uppercased, so
                // "Común" becomes "COMÚN".
                val titulo = if (tipo.isEmpty()) "OTROS" else tipo.uppercase()
                nuevaListaVisual.add(DrawerItem.Header(titulo))

                if (tiposExpandidos.contains(titulo)) {
                    // Within a section, locations are sorted by orden.
                    lista.sortedBy { it.orden }.forEach { ubi ->
                        nuevaListaVisual.add(DrawerItem.Location(ubi))
                    }
                }
            }
        }

        ordenPrioridadNiveles.forEach { prioridad ->
            agrupadas[prioridad]?.let { ubicacionesGrupo ->
                procesarGrupo(prioridad, ubicacionesGrupo)
            }
        }

        // The remaining types keep their first-appearance order from groupBy.
        val tiposRestantes = agrupadas.keys.filter { !ordenPrioridadNiveles.contains(it) }

        tiposRestantes.forEach { tipo ->
            agrupadas[tipo]?.let { ubicacionesGrupo ->
                procesarGrupo(tipo, ubicacionesGrupo)
            }
        }

        items = nuevaListaVisual
        // The list is replaced wholesale, so the whole list is refreshed without item animations.
        notifyDataSetChanged()
    }

    /**
     * The keys are the uppercased header titles; the else branch returns the raw title straight
     * from the function.
     */
    private fun getLegendName(context: Context, tipo: String): String {
        val resId = when (tipo) {
            "PRIMARIA" -> R.string.legend_primaria
            "ESO" -> R.string.legend_eso
            "COMÚN" -> R.string.legend_comun
            "INFANTIL" -> R.string.legend_infantil
            else -> return tipo
        }

        return context.getString(resId)
    }

    /**
     * Child views are looked up once per holder and reused on each bind.
     */
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvDrawerHeader)
        val ivArrow: ImageView = view.findViewById(R.id.ivArrow)
    }

    class LocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNombre: TextView = view.findViewById(R.id.tvNombreUbicacion)
    }
}
