/*
 * Checks how CASStarRatingView measures five stars with spaces between them, how it rounds its
 * rating to half stars, and that a new rating repaints a view that is already laid out.
 */
package com.cleversolutions.ads.nativead

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View.MeasureSpec
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class CASStarRatingViewTest {

    private fun measure(view: CASStarRatingView) = view.measure(
        MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST),
        MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST))

    @Test
    fun measuresFiveStarsWithSpacesAndRoundsToHalfStar() {
        val view = CASStarRatingView(RuntimeEnvironment.getApplication())
        // With no rating, the view measures to zero in both directions.
        measure(view)
        assertEquals(0, view.measuredWidth)
        assertEquals(0, view.measuredHeight)

        view.rating = 3.3
        assertEquals(3.5, view.rating!!, 0.0)
        measure(view)
        // 200 px at most: (200 - 4 spaces) / 5 per star
        val star = (200 - 4 * view.space) / 5
        // With 200 px allowed, a space of 4 would give 184 / 5 = 36 px stars and a width of 196;
        // the height is one star.
        assertEquals(star * 5 + view.space * 4, view.measuredWidth)
        assertEquals(star, view.measuredHeight)
    }

    /**
     * Native graphics mode makes draw produce real pixels, so paint returns the bitmap of a 200 by
     * 40 layout.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun newRatingRepaintsTheStarsOfALaidOutView() {
        fun paint(view: CASStarRatingView, rating: Double): IntArray {
            view.rating = rating
            view.layout(0, 0, 200, 40)
            val bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return IntArray(200 * 40).also { bitmap.getPixels(it, 0, 200, 0, 0, 200, 40) }
        }
        val view = CASStarRatingView(RuntimeEnvironment.getApplication())
        val high = paint(view, 4.2)
        val low = paint(view, 1.2)
        assertFalse(high.contentEquals(low))
        // A fresh view painted at 1.2 matches the reused one, so the earlier 4.2 leaves no trace
        // after the rating changes.
        assertTrue(low.contentEquals(paint(CASStarRatingView(RuntimeEnvironment.getApplication()), 1.2)))
    }
}
