/*
 * Shows the school information screen, where each of four image buttons opens a fixed web address
 * in whatever app handles a view intent. If the shared "settings" preferences have "read_aloud"
 * set, the school name and description in the layout are spoken through the hosting MainActivity's
 * tts as soon as the view exists. onPause stops that speech so it doesn't keep playing after the
 * screen is left.
 */
package uva.smov.huelgas360

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment

class InfoFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnWebsite: ImageButton = view.findViewById(R.id.btn_website)
        val btnInstagram: ImageButton = view.findViewById(R.id.btn_instagram)
        val btnFacebook: ImageButton = view.findViewById(R.id.btn_facebook)
        val btnTwitter: ImageButton = view.findViewById(R.id.btn_twitter)

        btnWebsite.setOnClickListener { openUrl("https://huelgasreales.es/es/") }
        btnInstagram.setOnClickListener { openUrl("https://www.instagram.com/colegio_las_huelgas/") }
        btnFacebook.setOnClickListener { openUrl("https://www.facebook.com/SantaMarialaRealdeHuelgas/") }
        btnTwitter.setOnClickListener { openUrl("https://x.com/HuelgasReales") }

        // Leer informacion
        val prefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Defaults to false, so nothing is read aloud until the setting has been stored as true.
        val readAloud = prefs.getBoolean("read_aloud", false)

        if (readAloud) {
            val name = view.findViewById<TextView>(R.id.school_name).text.toString()
            val description = view.findViewById<TextView>(R.id.school_description).text.toString()

            // Joining with ". " makes the name read as its own sentence before the description.
            val fullText = "$name. $description"
            (activity as? MainActivity)?.tts?.speak(fullText)
        }
    }

    override fun onPause() {
        super.onPause()
        (activity as? MainActivity)?.tts?.stop()
    }

    /**
     * Builds an implicit view intent from the string, so the system picks the app that opens the
     * address.
     */
    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        startActivity(intent)
    }

}
