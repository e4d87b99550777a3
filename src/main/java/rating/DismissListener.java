package rating;

/**
 * Told that the rating prompt was put off, with the hours until it may appear again.
 */
public interface DismissListener {

    void onDismissed(int hour);
}
