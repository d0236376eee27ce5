/*
 * Defers placing the already measured children until the layout's placement phase, and lets the
 * constraint measurer decide their positions.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.solmenia.magpie.screen

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

/**
 * Places the measured children as computed by the constraint layout measurer.
 */
internal class SignUpScreenPlacement (
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>
) : (Placeable.PlacementScope) -> Unit{
    override fun invoke(scope: Placeable.PlacementScope) {
        // performLayout is a member extension of the measurer, so with(measurer) is needed to call
        // it on the placement scope.
        with(measurer) { scope.performLayout(measurables, placeableMap) }
    }
}
