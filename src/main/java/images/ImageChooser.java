package images;

/**
 * Picks the image of a card for the current theme.
 */
public final class ImageChooser {

    private ImageChooser() {
    }

    /** The dark-theme image in dark mode when there is one; the regular image otherwise. */
    public static String choose(boolean darkMode, String darkImage, String image) {
        if (darkMode && darkImage != null && !darkImage.isEmpty()) {
            return darkImage;
        }
        return image;
    }
}
