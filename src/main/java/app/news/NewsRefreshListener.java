package app.news;

/**
 * Implemented by the screens that own a NewsRefresher.
 */
public interface NewsRefreshListener {
}
