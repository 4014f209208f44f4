/*
 * Gives ViewPager2 a fixed list of six tutorial steps and builds a fresh TutorialPageFragment for
 * a position when the pager asks for it. FragmentStateAdapter ties those pages to the host
 * fragment's lifecycle.
 */
package uva.smov.huelgas360

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class TutorialPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Built lazily because Fragment.getString needs the host attached to a context, which may not
     * hold at construction; the first getItemCount or createFragment call fills it.
     */
    private val pages: List<TutorialPage> by lazy {
        listOf(
            TutorialPage(fragment.getString(R.string.tutorial0_title), fragment.getString(R.string.tutorial0_body), R.mipmap.ic_launcher),
            TutorialPage(fragment.getString(R.string.tutorial1_title), fragment.getString(R.string.tutorial1_body), R.mipmap.ic_launcher),
            TutorialPage(fragment.getString(R.string.tutorial2_title), fragment.getString(R.string.tutorial2_body), R.mipmap.ic_launcher),
            TutorialPage(fragment.getString(R.string.tutorial3_title), fragment.getString(R.string.tutorial3_body), R.mipmap.ic_launcher),
            TutorialPage(fragment.getString(R.string.tutorial4_title), fragment.getString(R.string.tutorial4_body), R.mipmap.ic_launcher),
            TutorialPage(fragment.getString(R.string.tutorial_end_title), fragment.getString(R.string.tutorial_end_body), R.mipmap.ic_launcher)
        )
    }

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment {
        return TutorialPageFragment.newInstance(pages[position])
    }
}
