package com.solmenia.magpie;

/**
 * Implemented by PieApp_HiltComponents.SingletonC, so the root component injects PieApp.
 */
public interface PieApp_GeneratedInjector {
  void injectPieApp(PieApp pieApp);
}
