package com.es.CEdev.models.claims;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * A country a warranty claim's customer can live in, with its states or provinces. Index 0 is the
 * United States, index 1 Canada, matching the order of the claim form's country spinner.
 */
public class Country {

    private static final String[][] US_STATES = {
            {"Alabama", "AL"},
            {"Alaska", "AK"},
            {"Arizona", "AZ"},
            {"Arkansas", "AR"},
            {"California", "CA"},
            {"Colorado", "CO"},
            {"Connecticut", "CT"},
            {"Delaware", "DE"},
            {"District of Columbia", "DC"},
            {"Florida", "FL"},
            {"Georgia", "GA"},
            {"Hawaii", "HI"},
            {"Idaho", "ID"},
            {"Illinois", "IL"},
            {"Indiana", "IN"},
            {"Iowa", "IA"},
            {"Kansas", "KS"},
            {"Kentucky", "KY"},
            {"Louisiana", "LA"},
            {"Maine", "ME"},
            {"Maryland", "MD"},
            {"Massachusetts", "MA"},
            {"Michigan", "MI"},
            {"Minnesota", "MN"},
            {"Mississippi", "MS"},
            {"Missouri", "MO"},
            {"Montana", "MT"},
            {"Nebraska", "NE"},
            {"Nevada", "NV"},
            {"New Hampshire", "NH"},
            {"New Jersey", "NJ"},
            {"New Mexico", "NM"},
            {"New York", "NY"},
            {"North Carolina", "NC"},
            {"North Dakota", "ND"},
            {"Ohio", "OH"},
            {"Oklahoma", "OK"},
            {"Oregon", "OR"},
            {"Pennsylvania", "PA"},
            {"Rhode Island", "RI"},
            {"South Carolina", "SC"},
            {"South Dakota", "SD"},
            {"Tennessee", "TN"},
            {"Texas", "TX"},
            {"Utah", "UT"},
            {"Vermont", "VT"},
            {"Virginia", "VA"},
            {"Washington", "WA"},
            {"West Virginia", "WV"},
            {"Wisconsin", "WI"},
            {"Wyoming", "WY"},
    };

    private static final String[][] CANADIAN_PROVINCES = {
            {"Alberta", "AB"},
            {"British Columbia", "BC"},
            {"Manitoba", "MB"},
            {"New Brunswick", "NB"},
            {"Newfoundland and Labrador", "NL"},
            {"Northwest Territories", "NT"},
            {"Nova Scotia", "NS"},
            {"Nunavut", "NU"},
            {"Ontario", "ON"},
            {"Prince Edward Island", "PE"},
            {"Quebec", "QC"},
            {"Saskatchewan", "SK"},
            {"Yukon", "YT"},
    };

    /** State or province name to its two-letter code, in alphabetical order of the names. */
    public final LinkedHashMap<String, String> states = new LinkedHashMap<>();

    /** The country's code, as the claim stores it: "US" or "CA". */
    private final String code;

    /**
     * @param index 0 for the United States, any other value for Canada
     */
    public Country(Context context, int index) {
        String[][] regions = index == 0 ? US_STATES : CANADIAN_PROVINCES;
        for (String[] region : regions) {
            states.put(region[0], region[1]);
        }
        code = index == 0 ? "US" : "CA";
    }

    /** The country's code ("US" or "CA"). */
    @Override
    public String toString() {
        return code;
    }
}
