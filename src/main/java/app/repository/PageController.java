package app.repository;

/**
 * A controller that loads the layout of a generic (server-described) page.
 */
public interface PageController {
}
