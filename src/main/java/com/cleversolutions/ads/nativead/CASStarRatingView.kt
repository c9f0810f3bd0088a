/*
 * Draws five stars in a row: their outlines are always stroked, and a fill covers them from the
 * left in proportion to the rating, in half-star steps. Setting the rating or color, or a size
 * change, rebuilds one combined path and the right edge of the fill rectangle. onDraw strokes that
 * path, clips to it and paints the rectangle, so only the star interiors up to the rating get
 * filled. onMeasure asks for exactly five stars plus spacing and padding, or for nothing when
 * there is no rating.
 */
package com.cleversolutions.ads.nativead

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

class CASStarRatingView : View {
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var starPath: Path? = null
    private var starBounds = RectF()
    var space: Int

    var rating: Double? = null
        set(rating) {
            // Rounds up to the next half star: 3.3 gives ceil(6.6) / 2 = 3.5, while 4.0 stays 4.0.
            field = if (rating == null) null else ceil(rating * 2.0) / 2.0
            updatePath()
            invalidate()
            // Layout is requested because onMeasure reports zero size while the rating is null.
            requestLayout()
        }

    var color = 0
        set(value) {
            field = value
            strokePaint.color = value
            fillPaint.color = value
            updatePath()
        }

    constructor(context: Context) : super(context) {
        // The gap between stars is 2dp rounded to pixels, for example 6px at density 3.
        space = (2 * context.resources.displayMetrics.density + 0.5f).toInt()
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        space = (2 * context.resources.displayMetrics.density + 0.5f).toInt()
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        space = (2 * context.resources.displayMetrics.density + 0.5f).toInt()
        initPaints()
    }

    private fun initPaints() {
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 1f
        fillPaint.style = Paint.Style.FILL
        color = Color.parseColor("#4285F4")
        // The layout preview shows 3.3, which the rating setter rounds to 3.5.
        if (isInEditMode) rating = 3.3
    }

    private fun updatePath() {
        starPath = null

        val rating = rating
        if (rating == null) return
        val starSize = starSizeFor(width, height)
        // starSizeFor returns 0 when a star would be smaller than 5dp.
        if (starSize <= 0) return // View is too small to render stars

        // Render star
        val top = (height - paddingTop - paddingBottom - starSize) * 0.5f
        var starLeft = paddingLeft.toFloat()
        // Draw every star with a path, then append them in result
        val result = Path()
        for (i in 0..4) {
            // Draw a star by id
            val starRect = RectF(
                starLeft,
                paddingTop + top,
                starLeft + starSize,
                paddingTop + top + starSize
            )
            // Calculate points on circle
            val center = PointF(starRect.centerX(), starRect.centerY())
            val starPointPath = Path()
            // 3π/2 points straight up in screen coordinates, where y grows downward, so the first
            // outer point is the top tip.
            val startRadian = (PI / 2 * 3).toFloat()
            val points = circlePoints(center, starRect.width() * 0.5f, startRadian)
            // Middle point between the first two outer points
            var middle = points[0]
            middle = PointF(
                middle.x + (points[1].x - middle.x) * 0.5f,
                middle.y + (points[1].y - middle.y) * 0.5f
            )
            // The inner vertex between two adjacent tips has a 108° angle. In the right triangle
            // formed by an outer point, the chord midpoint and that vertex, the angle at the
            // vertex is therefore 54° (3π/10). Dividing the half chord by tan(54°) gives how far
            // the vertex sits inside the chord midpoint.
            val toInnerCircle =
                distanceBetween(points[0], middle) / tan((PI * 3 / 10).toFloat())
            // Inner vertices start π/5 (36°) later, halfway between outer points, so the lines
            // alternate tip, notch, tip.
            val middleCircle = circlePoints(
                center,
                distanceBetween(center, middle) - toInnerCircle,
                startRadian + (PI / 5).toFloat()
            )
            // Draw path
            starPointPath.moveTo(points[0].x, points[0].y)
            for (pointId in 0..4) {
                starPointPath.lineTo(points[pointId].x, points[pointId].y)
                starPointPath.lineTo(middleCircle[pointId].x, middleCircle[pointId].y)
            }
            starPointPath.close()
            result.addPath(starPointPath)
            // Move to next star
            starLeft += starSize + space
        }
        starPath = result
        // Get size of filled piece
        val filledWidth =
            rating.toFloat() * starSize + ceil(rating.toFloat() - 1f) * space + paddingLeft
        starBounds.right = filledWidth
        starBounds.bottom = height.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        val path = starPath
        if (path == null) return
        canvas.drawPath(path, strokePaint)
        // Draw star with color
        canvas.clipPath(path)
        canvas.drawRect(starBounds, fillPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // Nothing is measured when stars don't fit or no rating is set
        val starRatingWidth: Int
        val starRatingHeight: Int
        val starSize = starSizeFor(width, height)

        // Width of five stars with paddings and spaces between them (in px)
        val requiredWidth = paddingLeft +
                starSize * 5 +
                paddingRight +
                space * 4

        if (starSize != 0 && rating != null) {
            starRatingWidth = requiredWidth
            starRatingHeight = starSize + paddingTop + paddingBottom
        } else {
            starRatingWidth = 0
            starRatingHeight = 0
        }
        setMeasuredDimension(
            resolveSizeAndState(starRatingWidth, widthMeasureSpec, 0),
            resolveSizeAndState(starRatingHeight, heightMeasureSpec, 0)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePath()
    }

    private fun starSizeFor(width: Int, height: Int): Int {
        // The star side is the smaller of two values: one fifth of the width left after padding
        // and four gaps, and the padded height. For example, width 250, space 6 and height 40 give
        // min(45, 40) = 40.
        val availWidth = (width - paddingLeft - paddingRight - 4 * space) / 5
        val availHeight = height - paddingTop - paddingBottom
        val minSide = min(availWidth, availHeight)
        return if (minSide < (5 * context.resources.displayMetrics.density + 0.5f).toInt()) {
            0 // minimum 5dp
        } else minSide
    }

    private fun circlePoints(center: PointF, radius: Float, startAngle: Float): List<PointF> {
        var angle = startAngle
        val points: MutableList<PointF> = ArrayList(5)
        for (i in 0..4) {
            val x = center.x + cos(angle.toDouble()).toFloat() * radius
            val y = center.y + sin(angle.toDouble()).toFloat() * radius
            points.add(PointF(x, y))
            // Each step is 72°, so five points go once around the circle.
            angle += (PI / 5 * 2).toFloat()
        }
        return points
    }

    private fun distanceBetween(p1: PointF, p2: PointF): Float {
        return sqrt(
            (p1.x - p2.x).toDouble().pow(2.0) + (p1.y - p2.y).toDouble()
                .pow(2.0)
        ).toFloat()
    }
}
