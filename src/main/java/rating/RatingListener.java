package rating;

/**
 * Told the star rating the user gave when it is below the prompt's minimum.
 */
public interface RatingListener {

    void onRated(int rating);
}
