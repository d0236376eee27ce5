/*
 * Draws a five-star rating row in Compose. RatingBar splits a Float rating into one fraction per
 * star, and each RatingStar paints a gray square with a colored rectangle over it, as wide as that
 * fraction. Both are clipped by starShape, which builds its outline from starPath using the layout
 * height, so the stars are square and scale with the row's height.
 */
package com.solmenia.magpie.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Passes the height as the path's width, so the star fits the square box that RatingStar forces
 * with aspectRatio(1f).
 */
private val starShape = GenericShape { size, _ ->
    addPath(starPath(size.height))
}
/**
 * The outer radius is width/1.8 and the inner radius is 2.5 times smaller. The center sits 0.55 of
 * the width down, which moves the star a little lower in its box, and a rotation of 3π/2 points
 * the first tip straight up.
 */
private val starPath: (width: Float) -> Path = { width ->
    val outerRadius = width / 1.8f
    val innerRadius = outerRadius / 2.5
    val centerX = width / 2
    val centerY = width / 20 * 11.toFloat()
    val fullCircle = PI * 2
    val rotation = 3 * PI / 2
    val vertices = 5
    val partialAngleStep = fullCircle / vertices
    Path().apply {
        moveTo(
            centerX,
            centerY - outerRadius
        )
        var angle = rotation
        // Each pass draws a tip, then a valley half a 72° step later, so the five passes give ten
        // edges before close().
        repeat(vertices) {
            lineTo(
                (centerX + cos(angle) * outerRadius).toFloat(),
                (centerY + sin(angle) * outerRadius).toFloat()
            )
            angle += partialAngleStep / 2f

            lineTo(
                (centerX + cos(angle) * innerRadius).toFloat(),
                (centerY + sin(angle) * innerRadius).toFloat()
            )
            angle += partialAngleStep / 2f
        }
        close()
    }
}

@Composable
fun RatingBar(
    rating: Float,
    modifier: Modifier = Modifier,
    ratingColor: Color = Color.Yellow
) {
    Row(
        modifier = modifier.wrapContentSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Example for 3.8: stars 1 to 3 pass rating > i and are full. Star 4 has 4 % 3.8 = 0.2 <
        // 1, giving 3.8 − 3 = 0.8. Star 5 has 5 % 3.8 = 1.2, so it stays 0.
        for (i in 1..5) {
            var ratingOfStar = 0f
            if (rating > i) {
                ratingOfStar = 1f
            } else if (i % rating < 1) {
                ratingOfStar = rating - (i - 1)
            }
            RatingStar(rating = ratingOfStar, ratingColor = ratingColor)
        }
    }

}

@Composable
private fun RatingStar(rating: Float, ratingColor: Color = Color.Yellow, backgroundColor: Color = Color.Gray) {
    // The row height sets the size, and aspectRatio makes the box square before it is clipped to
    // the star.
    val modifier = Modifier.fillMaxHeight().aspectRatio(1f).clip(starShape)
    BoxWithConstraints(modifier) {

        Canvas(modifier = Modifier.size(maxHeight)) {
            // The background overhangs by 10% on each side, so the clipped star has no uncovered
            // edge.
            drawRect(
                brush = SolidColor(backgroundColor),
                topLeft = Offset(-0.1f * size.width, -0.1f * size.height),
                size = Size(1.2f * size.width, 1.2f * size.height)
            )
            if (rating > 0) {
                // Fill the star from the left edge up to the given fraction
                drawRect(
                    brush = SolidColor(ratingColor),
                    topLeft = Offset(0f, 0f),
                    size = Size(size.width * rating, 1.1f * size.height)
                )
            }
        }
    }


}


/**
 * Shows 3.8 at a height of 50dp: three full stars, one 80% filled and one empty.
 */
@Preview
@Composable
fun RatingBarPreview() {
    Column(
        Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,

    ) {
        RatingBar(3.8f, modifier = Modifier.height(50.dp))

    }
}
