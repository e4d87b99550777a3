/*
 * Loads stored product filters from AppPreferences, exposes them as FilterType items through
 * LiveData, and turns the current selection into a search submitted through SearchController.
 * loadFilters fills selectedFilters, so it must run before applyFilters can send any selection.
 * Both applyFilters and clearFilters go through saveFilters: it rebuilds the search key from the
 * stored query, maps the filters to facet strings, starts the search and sets filterApplied to
 * true.
 */
package com.selveno.presentation.productSearch

import android.content.Context

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.contractor.SearchController

import logging.Logger

import scan.ScanSource

import preferences.AppPreferences

import vi.FilterMapper
import vi.FilterOption
import vi.FilterType

/**
 * @ViewModel that loads the stored product filters and applies the selected ones
 */
class ProductFiltersViewModel(
    private val context: Context,
    private val searchRepository: SearchController,
    private val localDataStorage: AppPreferences,
    private val logger: Logger
) : ViewModel(),
    LifecycleObserver {

    //list of available filter - will be exposed out of the viewmodel
    private var selectedFilters = ArrayList<FilterType>()

    //Getters for LiveData
    val filterTypes = MutableLiveData<List<FilterType>>()
    /**
     * Receives an error when there are no stored filters or they map to an empty list.
     */
    val errors = MutableLiveData<Throwable>()
    /**
     * Only ever set to true, right after a search is submitted.
     */
    val filterApplied = MutableLiveData<Boolean>()

    /**
     * An empty filter map is turned into null, so applying with nothing selected follows the same
     * path as clearFilters.
     */
    fun applyFilters() {
        val filters = FilterMapper.toFilterMap(selectedFilters)
        saveFilters(
            if (filters.isEmpty()) {
                null
            } else {
                filters
            }
        )
    }

    fun clearFilters() {
        saveFilters(null)
    }

    private fun readStoredFilters() =
        localDataStorage.getProductSearchFilterQuery(context)

    private fun saveFilters(filters: HashMap<String, HashMap<String, FilterOption>>?) {
        // The key comes from the stored query on every call, not from the selection, so only the
        // facet filters change between apply and clear.
        val storedQuery = buildFilterKey()
        val facetInformation = FilterMapper.toFacetFilters(filters)

        submitSearchFilters(storedQuery, facetInformation)
    }

    private fun buildFilterKey() =
        FilterMapper.buildSearchKey(readStoredFilters())

    private fun submitSearchFilters(key: String, filters: List<String>) {
        searchRepository.searchProductResultsWithOptions(
            key,
            75,
            ScanSource.TYPEAHEAD,
            true,
            filters.toTypedArray()
        )
        // Set on the calling thread right after the search call returns, without waiting for
        // results; LiveData.setValue has to be called on the main thread.
        filterApplied.value = true
    }

    /**
     * @loadFilters method to load in and parse the filters
     *
     */
    fun loadFilters() {
        // A null stored value goes to the run branch below; a stored value that maps to an empty
        // list is reported through errors instead.
        localDataStorage.getProductSearchFilter(context)?.let { filters ->
            selectedFilters.clear()
            selectedFilters = FilterMapper.toFilterTypes(filters, true)

            if (selectedFilters.isEmpty()) {
                logger.log(Logger.ERROR, TAG, "No filters available to display. List is empty", true)
                errors.value = Throwable("No filters available to display. List is empty")
            } else {
                // filterTypes holds the same list object as selectedFilters, which is the list
                // applyFilters later maps.
                filterTypes.value = selectedFilters
            }

        } ?: run {
            // Reached only when getProductSearchFilter returns null; the error is logged and sent
            // to errors, and the activity responds by closing.
            logger.log(
                Logger.ERROR,
                TAG,
                "No stored filters available to display. FacetResults are null",
                true
            )
            errors.value = Throwable("No stored filters available to display. FacetResults are null")
        }
    }

    companion object {
        private val TAG = ProductFiltersViewModel::class.java.simpleName
    }
}
