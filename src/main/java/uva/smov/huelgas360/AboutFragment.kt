/*
 * Shows an about screen with a back button, a set of tappable member rows, and an optional spoken
 * summary. The back button asks the hosting MainActivity to show SettingsFragment. Each row opens
 * a fixed external profile page through openUrl. When the stored "read_aloud" setting is on, the
 * screen's displayed texts are joined into one sentence and passed to the activity's tts object.
 * That speech is stopped in onPause, so it does not keep going after the screen leaves the
 * foreground.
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

class AboutFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The as? cast yields null when the host is not MainActivity, so the tap then does
        // nothing.
        view.findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            (activity as? MainActivity)?.replaceFragment(SettingsFragment())
        }
        val layoutFernando = view.findViewById<View>(R.id.layoutFernando)
        val layoutHector = view.findViewById<View>(R.id.layoutHector)
        val layoutRodrigo = view.findViewById<View>(R.id.layoutRodrigo)
        val layoutIvan = view.findViewById<View>(R.id.layoutIvan)
        val layoutPablo = view.findViewById<View>(R.id.layoutPablo)

        // Every row passes a fixed profile address to openUrl, which hands it to whatever app
        // handles VIEW intents.
        layoutFernando.setOnClickListener {
            openUrl("https://profiles.example/in/miembro-uno")
        }
        layoutHector.setOnClickListener {
            openUrl("https://profiles.example/in/miembro-dos")
        }
        layoutRodrigo.setOnClickListener {
            openUrl("https://profiles.example/in/miembro-tres")
        }
        layoutIvan.setOnClickListener {
            openUrl("https://profiles.example/in/miembro-cuatro")
        }
        layoutPablo.setOnClickListener {
            openUrl("https://profiles.example/in/miembro-cinco/")
        }
        val sharedPref = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The preference defaults to false, so nothing is spoken until the user turns it on.
        if (sharedPref.getBoolean("read_aloud", false)) {
            // Texts are read from the inflated views, so the spoken summary matches the strings
            // shown for the current locale.
            val app = view.findViewById<TextView>(R.id.app_name_text).text.toString()
            val version = view.findViewById<TextView>(R.id.version_text).text.toString()
            val dev = view.findViewById<TextView>(R.id.developed_by_text).text.toString()

            val cFernando = view.findViewById<TextView>(R.id.tvCreditFernando).text
            val cHector = view.findViewById<TextView>(R.id.tvCreditHector).text
            val cRodrigo = view.findViewById<TextView>(R.id.tvCreditRodrigo).text
            val cIvan = view.findViewById<TextView>(R.id.tvCreditIvan).text
            val cSergio = view.findViewById<TextView>(R.id.tvCreditSergio).text
            val cManuel = view.findViewById<TextView>(R.id.tvCreditManuel).text
            val cPablo = view.findViewById<TextView>(R.id.tvCreditPablo).text

            // The credit names are joined with commas, and the last one is joined with the literal
            // "e" whatever the locale.
            val creditsText = "$cFernando, $cHector, $cRodrigo, $cIvan, $cSergio, $cManuel, e $cPablo"

            // Each part ends with a period, e.g. "App. Version. Dev. Créditos: ...", so the engine
            // pauses between parts.
            val textToRead = "$app. $version. $dev. Créditos: $creditsText."

            (activity as? MainActivity)?.tts?.speak(textToRead)
        }
    }
    private fun openUrl(url: String) {
        try {
            // Any exception, such as no installed app handling the VIEW intent, is caught and
            // printed instead of crashing the fragment.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stopping here cuts off a summary still being spoken when the user navigates away.
     */
    override fun onPause() {
        super.onPause()
        (activity as? MainActivity)?.tts?.stop()
    }
}
