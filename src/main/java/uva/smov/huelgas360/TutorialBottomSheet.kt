/*
 * Shows a six-page tutorial in a bottom sheet, built from a ViewPager2 with a row of indicator
 * dots and Skip/Next buttons. onCreateView wires the views, builds the dots and styles page 0.
 * After that, both the Next button and swipes drive the page change, and the page-change callback
 * refreshes the dots and labels. Finishing the last page records a preference flag. Skipping only
 * dismisses the sheet.
 */
package uva.smov.huelgas360

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.edit
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TutorialBottomSheet : BottomSheetDialogFragment() {
    private lateinit var pager: ViewPager2
    private lateinit var btnSkip: Button
    private lateinit var btnNext: Button
    private lateinit var titleView: TextView
    private lateinit var dotsContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.tutorial_sheet, container, false)
        pager = view.findViewById(R.id.tutorialPager)
        btnSkip = view.findViewById(R.id.btnSkip)
        btnNext = view.findViewById(R.id.btnNext)
        titleView = view.findViewById(R.id.tvTutorialTitle)
        dotsContainer = view.findViewById(R.id.dotsContainer)

        // The dots and button logic use getPageCount, not the adapter's item count, so the two
        // must agree.
        pager.adapter = TutorialPagerAdapter(this)

        // setupDots must run before updateUiForPage, which only recolors dots that already exist.
        setupDots()
        updateUiForPage(0)

        btnSkip.setOnClickListener { dismiss() }

        btnNext.setOnClickListener {
            // With 6 pages, lastIndex is 5. Page 0 goes to 1, pages 1 through 4 advance by one,
            // and page 5 saves the flag and dismisses.
            val lastIndex = getPageCount() - 1
            val current = pager.currentItem
            when (current) {
                // Bienvenida → intro
                0 -> {
                    pager.setCurrentItem(1)
                }
                // Páginas de ayuda
                in 1..<lastIndex -> {
                    pager.setCurrentItem(pager.currentItem +1)
                }
                // Último paso
                lastIndex -> {
                    // Only this path writes tutorial_seen. Skip and outside dismissals leave it
                    // unset.
                    val sharedPref = requireContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                    sharedPref.edit { putBoolean("tutorial_seen", true) }
                    dismiss()
                }
            }
        }

        // Keeps the dots and labels in sync when the user swipes instead of pressing Next.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateUiForPage(position)
            }
        })

        return view
    }

    private fun setupDots() {
        val pageCount = getPageCount()

        dotsContainer.removeAllViews()

        for (i in 0 until pageCount) {
            val dot = View(requireContext())
            val sizeDp = 8f
            // Converts 8dp to pixels, for example 16px at density 2.0. That value serves as width,
            // height and side margin, so adjacent dots sit two sizes apart.
            val sizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, sizeDp, dot.resources.displayMetrics
            ).toInt()
            val params = LinearLayout.LayoutParams(sizePx, sizePx)
            params.setMargins(sizePx, 0, sizePx, 0)
            dot.layoutParams = params
            dot.setBackgroundResource(R.drawable.tutorial_dot_inactive)
            dotsContainer.addView(dot)
        }
    }

    private fun updateUiForPage(position: Int) {
        // Actualizar puntos
        dotsContainer.children.forEachIndexed { index, view ->
            view.setBackgroundResource(
                if (index == position) R.drawable.tutorial_dot_active
                else R.drawable.tutorial_dot_inactive
            )
        }

        // Every branch uses the same title. Only the Next label differs: Vale on page 0, Next on
        // pages 1 through 4, Finish on page 5.
        when (position) {
            0 -> { // Intro
                titleView.text = getString(R.string.TutorialTitle)
                btnNext.text = getString(R.string.TutorialBtnVale)
                btnSkip.text = getString(R.string.TutorialBtnSkip)
            }
            in 1..<getPageCount() - 1 -> { // Páginas intermedias
                titleView.text = getString(R.string.TutorialTitle)
                btnNext.text = getString(R.string.TutorialBtnNext)
                btnSkip.text = getString(R.string.TutorialBtnSkip)
            }
            getPageCount() - 1 -> { // Finish
                titleView.text = getString(R.string.TutorialTitle)
                btnNext.text = getString(R.string.TutorialBtnFinish)
                btnSkip.text = getString(R.string.TutorialBtnSkip)
            }
        }
    }

    /**
     * Single source for the page count, used by the dots, the button logic and the label
     * selection.
     */
    private fun getPageCount() = 6
}
