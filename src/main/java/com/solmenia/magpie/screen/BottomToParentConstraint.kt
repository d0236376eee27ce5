package com.solmenia.magpie.screen

import androidx.constraintlayout.compose.ConstrainScope

internal object BottomToParentConstraint: (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // Pins to the parent bottom, centred horizontally, with the width left unset.
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.linkTo(constrainAs.parent.start, constrainAs.parent.end)
    }
}
