package com.solmenia.magpie;

/**
 * Implemented by PieApp_HiltComponents.ActivityC, so the activity component injects MainActivity.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
