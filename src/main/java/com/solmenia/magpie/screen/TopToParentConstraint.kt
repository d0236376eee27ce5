package com.solmenia.magpie.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object TopToParentConstraint: (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.linkTo(constrainAs.parent.start, constrainAs.parent.end)
        // fillToConstraints stretches the width from parent start to parent end.
        constrainAs.width = Dimension.fillToConstraints
    }
}
