package app.fenlefen.list;

/**
 * Implemented by the list screen that the adapter's rows hand their clicks to.
 */
public interface FenlefenHost {
}
