// Every test class runs in native graphics, so all share one Robolectric sandbox (the app's JNI
// library loads in one class loader only) and Compose can make bitmaps (the exercises' rating stars).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.solmenia.magpie;

import org.robolectric.annotation.GraphicsMode;
