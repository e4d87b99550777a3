// Stand-in for the Google Places SDK compatibility library (places-compat), which no reachable
// package registry serves.
package com.google.android.libraries.places.compat;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * One autocomplete suggestion.
 */
public final class AutocompletePrediction {

    private final String fullText;
    private final String query;

    AutocompletePrediction(@NonNull String fullText, @NonNull String query) {
        this.fullText = fullText;
        this.query = query;
    }

    /**
     * The whole description of the place; the part that matches the query carries the style when
     * one is given.
     */
    @NonNull
    public CharSequence getFullText(@Nullable CharacterStyle matchStyle) {
        if (matchStyle == null || query.isEmpty()) {
            return fullText;
        }
        int start = fullText.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (start < 0) {
            return fullText;
        }
        SpannableString text = new SpannableString(fullText);
        text.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @NonNull
    @Override
    public String toString() {
        return fullText;
    }
}
