/*
 * Renders a row of star icons filled up to a fractional rating. Two vector drawables are
 * rasterized into tinted bitmaps, the empty bitmap's pixel size sets the bar's dp size, and the
 * rating is remapped before drawing. Drawing paints every empty star, then paints every full star
 * in an offscreen layer and erases that layer from the rating's x position to the end, so the
 * empty outlines show on the right.
 */
package com.solmenia.magpie.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageBitmapConfig
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.solmenia.magpie.R
import com.solmenia.magpie.ui.theme.exerciseRating
import kotlin.math.roundToInt

@Composable
fun ImageRatingBar(
    rating: Float,
    spacing: Dp = 0.dp,
    stars: Int = 5,
    scale: Float = 1f,
    inset: Float = 0.16f,
    color: Color = Color.Yellow,
    modifier: Modifier = Modifier,
) {
    // Only the empty bitmap's size drives layout and star positions, so full stars are placed
    // assuming both drawables share its dimensions.
    val empty = rememberVectorPainter(ImageVector.vectorResource(R.drawable.kid_star_24px))
        .toImageBitmap(scale = scale, colorFilter = ColorFilter.tint(color))
    val full = rememberVectorPainter(ImageVector.vectorResource(R.drawable.kid_star_full_24px))
        .toImageBitmap(scale = scale, colorFilter = ColorFilter.tint(color))
    val density = LocalDensity.current

    // The bitmap is measured in pixels, so converting through the current density gives the dp
    // size of one scaled star.
    val itemHeight = with(density) { empty.height.toDp() }
    val itemWidth = with(density) { empty.width.toDp() }

    val spacingPx = with(density) { spacing.toPx() }
    val availableHeight = itemHeight
    // Spacing is placed only between stars, hence stars - 1 gaps.
    val availableWidth = itemWidth * stars + spacing * (stars - 1)

    // Maps the fractional part into the star's visible area, skipping the icon's inset on both sides
    val ratingFloor = rating.toInt().toFloat()
    // With inset 0.16, rating 3.2 keeps floor 3 and maps 0.2 to 0.2 × 0.68 + 0.16 = 0.296, giving
    // 3.296; a whole rating such as 3.0 becomes 3.16, so the cut lands at the icon's left inset.
    val adjustedRating = ratingFloor + ((rating - ratingFloor) * (1f - 2f * inset) + inset)

    Box(
        modifier
            .width(availableWidth)
            .height(availableHeight)
            .drawBehind {
                drawRating(
                    adjustedRating,
                    empty,
                    full,
                    spacingPx,
                    stars,
                )
            }
    )
}

private fun DrawScope.drawRating(
    rating: Float,
    empty: ImageBitmap,
    full: ImageBitmap,
    spacing: Float,
    stars: Int,
) {
    val starWidth = empty.width.toFloat()

    for (i in 0..<stars) {
        drawImage(empty, topLeft = Offset(i * (starWidth + spacing), 0f))
    }

    // Counts the whole stars, and so the gaps, that lie left of the cut.
    val selectedCount = rating.toInt()

    drawWithLayer {
        for (i in 0..<stars) {
            drawImage(full, topLeft = Offset(i * (starWidth + spacing), 0f))
        }

        // Clears the full stars to the right of the rating, leaving the empty ones visible
        val alphaStart = (rating * starWidth) + (selectedCount * spacing)
        // For rating 3.296, star width w and spacing s, alphaStart is 3.296w + 3s, 0.296w into the
        // fourth star. SrcIn with a transparent source clears the layer under the rectangle, and
        // because this runs inside drawWithLayer only the full stars are erased.
        drawRect(
            color = Color.Transparent,
            topLeft = Offset(alphaStart, 0f),
            size = Size(
                (stars * starWidth) + (stars - 1) * spacing - alphaStart,
                size.height,
            ),
            blendMode = BlendMode.SrcIn,
        )
    }
}

// Draws the block into a separate layer so that blend modes only affect its own content.
private fun DrawScope.drawWithLayer(block: DrawScope.() -> Unit) {
    val nativeCanvas = drawContext.canvas.nativeCanvas
    // Null bounds and paint give an offscreen layer over the whole canvas; restoreToCount
    // composites it back, so block must run between the two calls.
    val layer = nativeCanvas.saveLayer(null, null)
    block()
    nativeCanvas.restoreToCount(layer)
}

// Utility extension function to convert a painter into an image bitmap that we can use to draw
// directly into another canvas.
fun Painter.toImageBitmap(
    density: Density = Density(1f),
    layoutDirection: LayoutDirection = LayoutDirection.Ltr,
    scale: Float = 1f,
    colorFilter: ColorFilter = ColorFilter.tint(exerciseRating),
    config: ImageBitmapConfig = ImageBitmapConfig.Argb8888,
): ImageBitmap {
    // Bitmap dimensions are the painter's intrinsic pixel size times scale, rounded, e.g. 63 × 2 =
    // 126.
    val width = this.intrinsicSize.width * scale
    val height = this.intrinsicSize.height * scale
    val canvasSize = Size(width, height)
    val imageBitmap = ImageBitmap(
        width = canvasSize.width.roundToInt(),
        height = canvasSize.height.roundToInt(),
        config = config,
    )
    val canvas = Canvas(imageBitmap)

    val drawScope = CanvasDrawScope()
    // The draw scope takes canvasSize as its size, so draw(size) stretches the painter across the
    // whole bitmap and tints every pixel it paints.
    drawScope.draw(density, layoutDirection, canvas, canvasSize) {
        canvas.save()
        draw(size, colorFilter = colorFilter)
        canvas.restore()
    }

    return imageBitmap
}

@Preview(showBackground = true)
@Composable
fun ImageRatingBarPreview() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
    ) {
        // Previews a 3.2 rating with 5 dp gaps and stars at twice their intrinsic size.
        ImageRatingBar(
            rating = 3.2f,
            spacing = 5.dp,
            scale  = 2f,
            color = exerciseRating,
            modifier = Modifier.height(50.dp),
        )
    }
}
