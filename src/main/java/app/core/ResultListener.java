package app.core;

/** Marks a screen that WebViewHandler hands scan results to. */
public interface ResultListener {
}
