/*
 * Immutable value holding a page's title, body and drawable resource id.
 */
package uva.smov.huelgas360

import androidx.annotation.DrawableRes

data class TutorialPage(
    val title: String,
    val body: String,
    @DrawableRes val imageResId: Int
)
