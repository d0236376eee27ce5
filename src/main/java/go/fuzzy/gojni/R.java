package go.fuzzy.gojni;

public final class R {
  private R() {}
}
