package uva.smov.huelgas360

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class Activity3DView : BaseActivity() {

    internal lateinit var panoramaView: PanoramaGLSurfaceView
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var tvNombreUbicacion: TextView

    private lateinit var rvDrawer: RecyclerView
    private lateinit var drawerAdapter: DrawerUbicacionesAdapter
    private lateinit var tvTitleDescription: TextView
    private lateinit var tvBodyDescription: TextView
    private lateinit var btnNavPrev: ImageButton
    private lateinit var btnNavNext: ImageButton

    /**
     * Uses SupervisorJob, so one failed load does not cancel the scope for later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var salaActualId: String = ""
    // The panorama load in progress, cancelled on a move so that it cannot finish last.
    private var cargaPanorama: Job? = null
    private lateinit var btnInfo: ImageButton

    private val db = FirebaseFirestore.getInstance()

    private var todasLasUbicaciones: List<Ubicacion> = emptyList()
    private val ubicacionesFiltradas = mutableListOf<Ubicacion>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_3d_view)

        // Asegurar que el nombre de la ubicación ocupe el 95% del ancho o menos antes de necesitar puntos suspensivos (...)
        val tvNombre = findViewById<TextView>(R.id.tvNombreUbicacion)
        tvNombre.post {
            // Posted so it runs after layout. Before that rootView.width is still 0. A root width
            // of 1000 px gives a maxWidth of 950.
            tvNombre.maxWidth = (tvNombre.rootView.width * 0.95f).toInt()
        }

        // POSICIÓN HEADER MENÚ LATERAL
        val drawerHeader = findViewById<TextView>(R.id.drawerHeader)
        // The status bar height is added to the padding from the layout, not to the last result,
        // because the insets are dispatched again on later layout passes.
        val drawerHeaderPaddingTop = drawerHeader.paddingTop
        drawerHeader.setOnApplyWindowInsetsListener { v, insets ->
            val statusBarHeight = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                // From API 30 the status bar height is read with WindowInsets.Type. Older versions
                // use the deprecated systemWindowInsetTop.
                insets.getInsets(WindowInsets.Type.statusBars()).top
            } else {
                @Suppress("DEPRECATION")
                insets.systemWindowInsetTop
            }
            v.setPadding(v.paddingLeft, drawerHeaderPaddingTop + statusBarHeight, v.paddingRight, v.paddingBottom)
            // The insets are returned as received, so they keep being dispatched.
            insets
        }

        // POSICIÓN MENÚ LATERAL
        val navView = findViewById<View>(R.id.nav_view)
        val navViewPaddingTop = navView.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(navView) { v, insets ->
            val statusBarHeight = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                insets.getInsets(WindowInsets.Type.statusBars()).top
            } else {
                @Suppress("DEPRECATION")
                insets.systemWindowInsetTop
            }
            v.setPadding(v.paddingLeft, navViewPaddingTop + statusBarHeight, v.paddingRight, v.paddingBottom)
            insets
        }

        // UI Bindings
        panoramaView = findViewById(R.id.panoramaView)
        drawerLayout = findViewById(R.id.drawer_layout)
        tvNombreUbicacion = findViewById(R.id.tvNombreUbicacion)

        rvDrawer = findViewById(R.id.rvDrawerUbicaciones)
        val btnMenuLateral = findViewById<ImageButton>(R.id.btnMenuLateral)

        btnInfo = findViewById(R.id.btnInfo)
        tvTitleDescription = findViewById(R.id.tvTitleDescription)
        tvBodyDescription = findViewById(R.id.tvBodyDescription)

        btnNavPrev = findViewById(R.id.btnNavPrev)
        btnNavNext = findViewById(R.id.btnNavNext)
        btnNavPrev.setOnClickListener { irAAnterior() }
        btnNavNext.setOnClickListener { irASiguiente() }

        // The arrows stay hidden until the locations load and the filtered list has more than one
        // entry.
        toggleNavigationButtons(false)
        val bottomNavView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavView.selectedItemId = R.id.navigation_map
        NavigationHelper.setupBottomNavForStandaloneActivity(this, bottomNavView)

        // Configurar RV de lista
        rvDrawer.layoutManager = LinearLayoutManager(this)

        // El lambda recibe directamente un Ubicacion
        drawerAdapter = DrawerUbicacionesAdapter(emptyList()) { ubicacionSeleccionada ->
            navegarAUbicacion(ubicacionSeleccionada)
            drawerLayout.closeDrawer(GravityCompat.END)
        }
        rvDrawer.adapter = drawerAdapter

        btnMenuLateral.setOnClickListener {
            // Only one drawer is open at a time. The START drawer is closed before the END drawer
            // opens.
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END)
            } else {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                }
                drawerLayout.openDrawer(GravityCompat.END)
            }
        }

        btnInfo.setOnClickListener {
            // Same rule in reverse: the END drawer is closed before the START drawer opens.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                // Si ya está abierto, lo cerramos
                drawerLayout.closeDrawer(GravityCompat.START)
            } else {
                if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout.closeDrawer(GravityCompat.END)
                }
                // Si está cerrado, abrimos el lateral
                drawerLayout.openDrawer(GravityCompat.START)
            }
        }

        // Obtención de datos iniciales desde el Intent
        val imageUrl = intent.getStringExtra("image_url")
        // Without the extra, "default_sala" is shown as the name until a match replaces it.
        val salaIdExtra = intent.getStringExtra("sala_id") ?: "default_sala"

        // Asignamos el ID de la sala actual
        salaActualId = salaIdExtra

        // Muestra el ID de la sala mientras aún cargamos los datos de Firebase
        actualizarNombreUbicacion(salaIdExtra)

        // The load is asynchronous. Its callback reads salaActualId, which is already set at this
        // point.
        cargarUbicaciones()

        if (!imageUrl.isNullOrEmpty()) {
            loadPanorama(imageUrl)
        } else {
            mostrarImagenDeError()
        }

        // Control del botón "Atrás" físico del teléfono
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    drawerLayout.isDrawerOpen(GravityCompat.END) -> drawerLayout.closeDrawer(GravityCompat.END)
                    drawerLayout.isDrawerOpen(GravityCompat.START) -> drawerLayout.closeDrawer(GravityCompat.START)
                    else -> {
                        // Si no hay nada desplegado, salimos de la actividad
                        isEnabled = false
                        // Disabling this callback first lets the dispatcher pass the press on to
                        // the default handling, which finishes the activity. While it stays
                        // enabled, this call would only come back to the same callback.
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        })

        setupTextToSpeech()
    }

    private fun setupTextToSpeech() {
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {
                // Si se ha abierto específicamente el panel de descripción (START)
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    // Reading aloud stays off unless "read_aloud" has been set to true.
                    val prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)
                    val shouldReadAloud = prefs.getBoolean("read_aloud", false)

                    if (shouldReadAloud) {
                        val title = tvTitleDescription.text.toString()
                        val body = tvBodyDescription.text.toString()
                        // A title of "Claustro" and a body of "Texto" are spoken as "Claustro.
                        // Texto".
                        val textoCompleto = "$title. $body"

                        ttsManager.speak(textoCompleto)

                    }
                }
            }
            // Closing either drawer stops any speech in progress.
            override fun onDrawerClosed(drawerView: View) { ttsManager.stop() }
            override fun onDrawerStateChanged(newState: Int) {}
        })
    }


    /**
     * Carga TODAS las ubicaciones desde Firebase Firestore
     * Se ejecuta cuando se abre la vista 3D
     */
    private fun cargarUbicaciones() {
        Log.d("Ubicaciones", "Iniciando carga de ubicaciones...")

        db.collection("ubicaciones")
            .orderBy("orden")
            .get()
            .addOnSuccessListener { snapshot ->
                val tempLista = mutableListOf<Ubicacion>()

                // Documents that fail conversion are skipped. The rest keep the order given by
                // orderBy("orden").
                for (doc in snapshot) {
                    try {
                        // Convertimos el documento a nuestra clase de datos local
                        val data = doc.toObject(Ubicacion::class.java)
                        tempLista.add(data)
                    } catch (e: Exception) {
                        Log.e("Ubicaciones", "Error parseando documento: ${e.message}")
                    }
                }

                todasLasUbicaciones = tempLista

                runOnUiThread {
                    // Actualizar menú lateral con todas las ubicaciones
                    drawerAdapter.actualizarLista(todasLasUbicaciones)

                    // definimos ubicacion actual
                    val salaDeEntrada = todasLasUbicaciones.find { it.nombre == salaActualId }
                        ?: todasLasUbicaciones.find { it.foto_url == intent.getStringExtra("image_url") }

                    if (salaDeEntrada != null) {
                        // The arrows and the drawer compare salaActualId with nombre. If the entry
                        // was matched by foto_url, the id from the Intent would not be found in
                        // the list, so it is replaced here.
                        salaActualId = salaDeEntrada.nombre // Normalizamos el ID al nombre de Firebase

                        actualizarInfoPanel(salaDeEntrada)
                        val language = Locale.getDefault().language
                        // Falls back to the Spanish nombre when the locale is not "en" or
                        // nombre_en is empty.
                        val nombre = if (language == "en" && salaDeEntrada.nombre_en.isNotEmpty()) salaDeEntrada.nombre_en else salaDeEntrada.nombre
                        actualizarNombreUbicacion(nombre)

                        // Filtramos y cargamos
                        establecerFiltroPorTipo(salaDeEntrada.tipo)

                        // Iniciar pre-carga de imágenes adyacentes para mejorar velocidad de navegación
                        preCargarImagenesAdyacentes(salaDeEntrada)
                    } else {
                        // Si no encontramos la sala específica, navegamos entre todas las ubicaciones
                        Log.w("Ubicaciones", "No se encontró la ubicación inicial")
                        // With no known entry, the arrows cycle through every location.
                        establecerFiltroPorTipo(null)
                    }
                }
            }
            .addOnFailureListener { exception ->
                Log.e("Ubicaciones", "Error cargando ubicaciones: ${exception.message}")
            }
    }

    private fun establecerFiltroPorTipo(tipo: String?) {
        // Filtramos directamente de la lista de objetos
        ubicacionesFiltradas.clear()
        // A null or empty tipo applies no filter, so all locations are kept.
        if (!tipo.isNullOrEmpty()) {
            ubicacionesFiltradas.addAll(todasLasUbicaciones.filter { it.tipo == tipo })
        } else {
            ubicacionesFiltradas.addAll(todasLasUbicaciones)
        }

        actualizarFlechasNavegacion()
    }

    private fun actualizarFlechasNavegacion() {
        runOnUiThread {
            val size = ubicacionesFiltradas.size
            // With a single location, next and previous would point to itself, so the arrows are
            // hidden.
            if (size > 1) {
                toggleNavigationButtons(true)
            } else {
                toggleNavigationButtons(false)
            }
        }
    }

    private fun navegarAUbicacion(ubicacion: Ubicacion) {
        // Choosing the location already shown does not reload its panorama.
        if (salaActualId == ubicacion.nombre) return

        // The arrows find the current position by salaActualId. The filter is rebuilt before the
        // preload below, because the neighbours are taken from ubicacionesFiltradas.
        salaActualId = ubicacion.nombre
        val language = Locale.getDefault().language
        val nombre = if (language == "en" && ubicacion.nombre_en.isNotEmpty()) ubicacion.nombre_en else ubicacion.nombre
        actualizarNombreUbicacion(nombre)
        actualizarInfoPanel(ubicacion)

        // 1. Refiltrar la lista para que las flechas nos lleven a las salas del
        // mismo tipo que la nueva ubicación seleccionada
        establecerFiltroPorTipo(ubicacion.tipo)

        // 2. Pre-carga de las imágenes adyacentes
        preCargarImagenesAdyacentes(ubicacion)

        // 3. Cargar el panorama 360
        cargaPanorama?.cancel()
        if (ubicacion.foto_url.isNotEmpty()) {
            // An empty foto_url goes straight to the error image without starting a load.
            loadPanorama(ubicacion.foto_url)
        } else {
            mostrarImagenDeError()
        }
    }

    /**
     * Actualiza el panel de información con los datos de la ubicación actual
     */
    private fun actualizarInfoPanel(ubicacion: Ubicacion) {
        val language = Locale.getDefault().language
        // English is used only when both nombre_en and descripcion_en are present, so the title
        // and body never mix languages.
        if (language == "en" && ubicacion.nombre_en.isNotEmpty() && ubicacion.descripcion_en.isNotEmpty()) {
            // Lowercases and then capitalises the first letter, e.g. "CLAUSTRO MAYOR" becomes
            // "Claustro mayor".
            val nombreFormateado = ubicacion.nombre_en.lowercase().replaceFirstChar { it.uppercase() }
            tvTitleDescription.text = nombreFormateado
            tvBodyDescription.text = ubicacion.descripcion_en
        } else {
            val nombreFormateado = ubicacion.nombre.lowercase().replaceFirstChar { it.uppercase() }
            tvTitleDescription.text = nombreFormateado
            tvBodyDescription.text = ubicacion.descripcion
        }
    }


    /**
     * Carga la imagen panorámica 360°
     * Se ejecuta cada vez que cambiamos de ubicación
     */
    private fun loadPanorama(url: String) {
        cargaPanorama = scope.launch(Dispatchers.IO) {
            try {
                // Validamos la URL antes de intentar nada
                if (url.isBlank()) throw IllegalArgumentException("URL vacía")

                // get() blocks until Glide finishes, which is why this runs on Dispatchers.IO. The
                // requested size is 4096x2048, a 2:1 ratio. A failed load throws and ends in the
                // catch.
                val bmp: Bitmap? = Glide.with(this@Activity3DView)
                    .asBitmap()
                    .load(url.trim())
                    .diskCacheStrategy(DiskCacheStrategy.ALL) // Forzamos guardar en disco
                    .submit(4096, 2048)
                    .get()

                // Si Glide falla al cargar la imagen, el .get() de arriba saltará directamente al catch.
                // Si llegamos aquí es porque la imagen se descargó y decodificó bien.
                if (bmp != null) {
                    // setBitmap and setInitialMinZoom run on the main thread.
                    withContext(Dispatchers.Main) {
                        panoramaView.setBitmap(bmp)
                        panoramaView.setInitialMinZoom() // dejar que el GL calcule el zoom
                    }
                } else {
                    // A null bitmap is handled like any load error: the error image is shown.
                    throw RuntimeException("Bitmap nulo")
                }

            } catch (e: Exception) {
                // Cualquier error entra aquí y se muestra la imagen de error. A load cancelled by a
                // move also lands here, but withContext then throws at once and shows nothing.
                Log.e("Panorama", "ERROR: ${e.message}")
                // The error image is also drawn on the main thread.
                withContext(Dispatchers.Main) {
                    mostrarImagenDeError()
                }
            }
        }
    }

    internal fun mostrarImagenDeError() {
        try {
            // Creamos un bitmap gris plano
            val width = 512
            val height = 256
            // 512x256 keeps the 2:1 ratio of the panoramas. RGB_565 has no alpha channel.
            val errorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val canvas = android.graphics.Canvas(errorBitmap)
            canvas.drawColor(android.graphics.Color.DKGRAY) // Fondo gris para indicar error

            val paint = android.graphics.Paint().apply {
                color = android.graphics.Color.WHITE
                textSize = 24f
                textAlign = android.graphics.Paint.Align.CENTER
            }
            // The y coordinate is the text baseline, so at (256, 128) the text sits just above the
            // vertical centre.
            canvas.drawText("Imagen no disponible", (width / 2).toFloat(), (height / 2).toFloat(), paint)

            panoramaView.setBitmap(errorBitmap)
        } catch (e: Exception) {
            // Si ni siquiera esto funciona, solo registramos el error
            Log.e("ErrorView", e.message ?: "")
        }
    }

    /**
     * Navega a la siguiente ubicación en la lista (circular)
     * Si estamos en la última, vuelve a la primera
     */
    private fun irASiguiente() {
        // Empty list: no index to look up, and % size would divide by zero.
        if (ubicacionesFiltradas.isEmpty()) return

        // Buscamos el índice comparando el nombre con el ID actual
        val index = ubicacionesFiltradas.indexOfFirst { it.nombre == salaActualId }
        // The index is -1 when the current location is not in the filtered list, for example
        // before loading finishes. The arrow then does nothing.
        if (index != -1) {
            // Wraps around: with size 5, index 4 gives (4 + 1) % 5 = 0.
            val siguienteIndex = (index + 1) % ubicacionesFiltradas.size
            navegarAUbicacion(ubicacionesFiltradas[siguienteIndex])
        }
    }

    private fun irAAnterior() {
        if (ubicacionesFiltradas.isEmpty()) return

        val index = ubicacionesFiltradas.indexOfFirst { it.nombre == salaActualId }
        if (index != -1) {
            // Adding size keeps the value non-negative, because % in Kotlin keeps the sign of the
            // dividend. With index 0 and size 5, (0 - 1 + 5) % 5 = 4, the last item.
            val anteriorIndex = (index - 1 + ubicacionesFiltradas.size) % ubicacionesFiltradas.size
            navegarAUbicacion(ubicacionesFiltradas[anteriorIndex])
        }
    }

    private fun toggleNavigationButtons(enable: Boolean) {
        // GONE also frees the space the buttons take in the layout.
        val visibility = if (enable) View.VISIBLE else View.GONE
        btnNavPrev.visibility = visibility
        btnNavNext.visibility = visibility
    }

    override fun onResume() {
        super.onResume()
        panoramaView.onResume()
    }

    override fun onPause() {
        // The GL view is paused and speech stopped before the superclass pause.
        panoramaView.onPause()
        ttsManager.stop()
        super.onPause()
    }

    override fun onDestroy() {
        // Cancelling first keeps a pending load from setting a bitmap after releaseGL.
        scope.cancel()
        panoramaView.releaseGL()
        super.onDestroy()
    }


    /**
     * Actualiza el texto del indicador flotante arriba
     */
    private fun actualizarNombreUbicacion(nombre: String) {
        // Mostramos el nombre en mayúsculas
        val nombreFormateado = nombre.uppercase()

        tvNombreUbicacion.text = nombreFormateado

        // Animación de fade para que Quede más fino
        tvNombreUbicacion.animate()
            .alpha(0.7f)
            .setDuration(200)
            .withEndAction {
                tvNombreUbicacion.animate().alpha(1f).setDuration(200).start()
            }
            .start()
    }

    /**
     * Pre-carga las fotos 360 de las ubicaciones adyacentes en segundo plano
     */
    private fun preCargarImagenesAdyacentes(ubicacionActual: Ubicacion) {
        // Guards the % size below against division by zero. With size 1, next and previous are
        // both the current index, so its own URL is preloaded twice.
        if (ubicacionesFiltradas.isEmpty()) return

        // Buscamos la posición de la ubicación actual en nuestra lista filtrada
        val index = ubicacionesFiltradas.indexOfFirst { it.nombre == ubicacionActual.nombre }
        if (index == -1) return

        val size = ubicacionesFiltradas.size
        val nextIndex = (index + 1) % size
        val prevIndex = (index - 1 + size) % size

        // Creamos una lista con las urls de la siguiente y la anterior
        val urlsAPrecargar = listOf(
            ubicacionesFiltradas[nextIndex].foto_url,
            ubicacionesFiltradas[prevIndex].foto_url
        )

        // Llamamos a Glide para que "esté atento"
        for (url in urlsAPrecargar) {
            if (url.isNotEmpty()) {
                Glide.with(this)
                    .load(url.trim())
                    // preload nos deja cargarlo en segundo plano al disco de caché
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .preload(4096, 2048)
            }
        }
    }
}
