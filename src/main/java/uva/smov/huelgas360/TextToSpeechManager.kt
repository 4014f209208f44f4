/*
 * Wraps Android TextToSpeech in an object that is both its owner and its init listener. The engine
 * reports readiness through onInit, which sets the language from the device locale and tells the
 * caller the result once. speak and stop act only after that succeeds. shutdown releases the
 * engine and leaves the manager unable to speak.
 */
package uva.smov.huelgas360

import android.content.Context
import android.speech.tts.TextToSpeech
import android.util.Log
import java.util.Locale

class TextToSpeechManager(
    context: Context,
    onInit: (Boolean) -> Unit,
) : TextToSpeech.OnInitListener {
    private var tts: TextToSpeech? = TextToSpeech(context, this)
    private var initialized = false
    private var initCallback: ((Boolean) -> Unit)? = onInit
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // setLanguage returns a status code. Only the missing-data and not-supported codes
            // count as failure.
            val result = tts?.setLanguage(Locale.getDefault())
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "The Language specified is not supported!")
                initCallback?.invoke(false)
            } else {
                initialized = true
                initCallback?.invoke(true)
            }
        } else {
            Log.e("TTS", "Initialization Failed!")
            initCallback?.invoke(false)
        }
        // Dropping the lambda after it is invoked keeps the caller's closure from being retained.
        initCallback = null
    }

    fun speak(text: String) {
        if (initialized) {
            // QUEUE_FLUSH discards anything still queued, so each call interrupts the previous
            // utterance.
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            Log.e("TTS", "TTS not initialized")
        }
    }

    fun stop() {
        if (initialized) {
            tts?.stop()
        }
    }

    fun shutdown() {
        tts?.stop()
        tts?.shutdown()
        // tts is not nulled, but with the flag cleared, later speak calls only log an error.
        initialized = false
    }
}
