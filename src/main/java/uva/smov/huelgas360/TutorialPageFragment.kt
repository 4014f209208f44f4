/*
 * Shows one tutorial step. The factory packs a page's title, body and image id into the fragment's
 * argument bundle. Once the layout is inflated, onViewCreated reads those arguments back into the
 * image and two text views, then enlarges both texts by a fixed factor.
 */
package uva.smov.huelgas360

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

class TutorialPageFragment : Fragment() {

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_BODY = "arg_body"
        private const val ARG_IMAGE = "arg_image"
        private const val TUTORIAL_SCALE = 1.25f

        /**
         * Data goes in the argument Bundle rather than fields so the system can restore it when it
         * recreates the fragment; requireArguments later throws if this factory was bypassed.
         */
        fun newInstance(page: TutorialPage): TutorialPageFragment {
            val fragment = TutorialPageFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, page.title)
            args.putString(ARG_BODY, page.body)
            args.putInt(ARG_IMAGE, page.imageResId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.item_tutorial_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imgTutorial = view.findViewById<ImageView>(R.id.imgTutorial)
        val tvTitle = view.findViewById<TextView>(R.id.tvTutorialStepTitle)
        val tvBody = view.findViewById<TextView>(R.id.tvTutorialStepBody)

        // A missing title or body falls back to an empty string, and a missing image id reads as
        // 0.
        val title = requireArguments().getString(ARG_TITLE, "")
        val body = requireArguments().getString(ARG_BODY, "")
        val imageResId = requireArguments().getInt(ARG_IMAGE)

        tvTitle.text = title
        tvBody.text = body
        imgTutorial.setImageResource(imageResId)
        // textSize is in pixels, so scale it in pixels as well
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TUTORIAL_SCALE * tvTitle.textSize)
        // Each call multiplies the size the layout set; for example, a 16px body becomes 20px.
        tvBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, TUTORIAL_SCALE * tvBody.textSize)
    }
}
