package com.es.CEdev.managers;

import android.content.Context;

import com.es.CEdev.models.ahri.response.AhriResponse;
import com.es.CEdev.models.ahri.results.AhriSystem;
import com.es.CEdev.utils.AppServices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * AHRI match searches and the filtering of their results. A search sends searchParams and
 * answers on resultsSubject or errorSubject (both may be replaced before a search). The last
 * results are also kept for the filter screen, which narrows them by system type and brand.
 */
public class AhriRequestManager {

    /** Filter group of the systems' type codes. */
    public static final String FILTER_SYSTEM_TYPE = "System Type";
    /** Filter group of the units' brands. */
    public static final String FILTER_BRAND = "Brand";

    public rx.subjects.BehaviorSubject<AhriResponse> resultsSubject = rx.subjects.BehaviorSubject.create();
    public rx.subjects.BehaviorSubject<Object> errorSubject = rx.subjects.BehaviorSubject.create();
    /** Parameters of the next search, for example "outdoor_mpn", "system_type", "stock_only". */
    public LinkedHashMap<String, Object> searchParams = new LinkedHashMap<>();

    private final AppServices.Http http;
    private AhriResponse results;
    private AhriResponse filteredResults;

    public AhriRequestManager(Context context) {
        this.http = new AppServices.Http(context);
    }

    /**
     * Searches AHRI certified systems with the parameters. Answers go to the subjects in place
     * when the search starts; the results are also kept for filtering.
     */
    public void search(LinkedHashMap<String, Object> parameters) {
        final rx.subjects.BehaviorSubject<AhriResponse> answers = resultsSubject;
        final rx.subjects.BehaviorSubject<Object> failures = errorSubject;
        http.<AhriResponse>post("api/enterprise-ahri/search", null,
                parameters == null ? new LinkedHashMap<String, Object>() : parameters, AhriResponse.class,
                new AppServices.Http.Result<AhriResponse>() {
                    @Override
                    public void onNext(AhriResponse response) {
                        AhriResponse answer = response != null ? response : new AhriResponse();
                        results = answer;
                        filteredResults = null;
                        answers.onNext(answer);
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        failures.onNext(error);
                    }
                });
    }

    // region filter store

    /** Keeps results for the filter screen; earlier filtering is dropped. */
    public void setResults(Context context, AhriResponse results) {
        this.results = results;
        this.filteredResults = null;
    }

    /** The results narrowed by the last applied filters; null when nothing was filtered. */
    public AhriResponse getFilteredResults(Context context) {
        return filteredResults;
    }

    /**
     * The values each filter group offers for the kept results, in alphabetical order.
     */
    public Map<String, Set<String>> getFilterOptions() {
        Map<String, Set<String>> options = new LinkedHashMap<>();
        Set<String> types = new TreeSet<>();
        Set<String> brands = new TreeSet<>();
        if (results != null) {
            for (AhriSystem system : results.results) {
                if (system.systemType != null && !system.systemType.isEmpty()) {
                    types.add(system.systemType);
                }
                brands.addAll(brandsOf(system));
            }
        }
        options.put(FILTER_SYSTEM_TYPE, types);
        options.put(FILTER_BRAND, brands);
        return options;
    }

    // endregion

    // region filter service

    /**
     * Narrows the kept results: a system stays when, for every group with chosen values, it has
     * one of them. Groups without chosen values do not filter.
     */
    public void applyFilters(Context context, Map<String, ? extends Set<String>> filters) {
        if (results == null) {
            filteredResults = null;
            return;
        }
        AhriResponse filtered = new AhriResponse();
        for (AhriSystem system : results.results) {
            if (matches(system, filters)) {
                filtered.results.add(system);
            }
        }
        filteredResults = filtered;
    }

    // endregion

    private static boolean matches(AhriSystem system, Map<String, ? extends Set<String>> filters) {
        if (filters == null) {
            return true;
        }
        Set<String> types = filters.get(FILTER_SYSTEM_TYPE);
        if (types != null && !types.isEmpty() && !types.contains(system.systemType)) {
            return false;
        }
        Set<String> brands = filters.get(FILTER_BRAND);
        if (brands != null && !brands.isEmpty()) {
            for (String brand : brandsOf(system)) {
                if (brands.contains(brand)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static Set<String> brandsOf(AhriSystem system) {
        Set<String> brands = new LinkedHashSet<>();
        List<List<AhriSystem.Unit>> columns = new ArrayList<>();
        columns.add(system.firstColumn);
        columns.add(system.secondColumn);
        columns.add(system.thirdColumn);
        for (List<AhriSystem.Unit> column : columns) {
            if (column == null) {
                continue;
            }
            for (AhriSystem.Unit unit : column) {
                if (unit.brand != null && !unit.brand.isEmpty()) {
                    brands.add(unit.brand);
                }
            }
        }
        return brands;
    }
}
