package scan;

import java.util.Locale;

/**
 * How a search term was entered: typed in full, read from a barcode, or picked from typeahead.
 * Its text form (lower case) is the search_type sent with searches.
 */
public enum ScanSource {
    STANDARD,
    BARCODE,
    TYPEAHEAD;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
