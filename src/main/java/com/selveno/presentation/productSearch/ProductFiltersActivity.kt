/*
 * Shows the product filter types from ProductFiltersViewModel in a list and closes itself once
 * filters are applied or loading fails. onCreate sets the layout, registers the view model as a
 * lifecycle observer and wires the header, list and buttons. onResume subscribes to the view
 * model's three LiveData values and then asks it to load, so the list is rebuilt each time the
 * screen resumes. The Clear and Apply buttons only forward to the view model; both paths end with
 * filterApplied set to true, which finishes the screen.
 */
package com.selveno.presentation.productSearch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.contractor.web.DividerItemDecoration2

import gm.ViewModelResolver

import analytics.Analytics

import mi.LayoutIds
import mi.StringIds
import mi.ViewIds

import vi.FilterType
import vi.FilterTypesAdapter

/**
 * @Activity that shows and applies the Product Filters.
 */
class ProductFiltersActivity : AppCompatActivity() {
    /**
     * The view model is resolved on first use, in onCreate; NONE skips locking because it is only
     * read on the main thread.
     */
    private val viewModel: ProductFiltersViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelResolver.getViewModel(this, ProductFiltersViewModel::class, null, null) as ProductFiltersViewModel
    }

    /**
     * Set in setupRecyclerView; it stays null if the layout has no view with that id, and then
     * bindFilterTypes does nothing.
     */
    private var recyclerView: RecyclerView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the setup methods call findViewById, or every lookup
        // returns null and those steps are skipped.
        setContentView(LayoutIds.activityProductFilters)

        lifecycle.addObserver(viewModel)
        setupHeader()
        setupRecyclerView()
        setupClickListeners()
    }

    private fun setupHeader() {
        findViewById<TextView>(ViewIds.headerTitle)?.apply {
            this.text = getString(StringIds.productFiltersTitle)
        }
        findViewById<AppCompatImageView>(ViewIds.headerImage)?.apply {
            visibility = View.GONE
        }
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(ViewIds.filtersRecyclerView)
        recyclerView?.also { recyclerView ->
            val layoutManager = LinearLayoutManager(applicationContext)
            recyclerView.layoutManager = layoutManager
            // Turning off change animations stops rows from cross-fading when an item is rebound.
            recyclerView.itemAnimator = DefaultItemAnimator().apply {
                supportsChangeAnimations = false
            }
            recyclerView.addItemDecoration(
                DividerItemDecoration2(
                    recyclerView.context,
                    layoutManager.orientation,
                    0
                )
            )
            // Keeps up to 20 off-screen rows bound before they are recycled.
            recyclerView.setItemViewCacheSize(20)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.filterTypes.observe(this) { bindFilterTypes(it) }
        viewModel.errors.observe(this) { handleError(it) }
        viewModel.filterApplied.observe(this) { handleFilterApplied(it) }
        // loadFilters runs after the observers are attached, so it emits either a filter list or
        // an error to them.
        viewModel.loadFilters()

        Analytics.trackScreen("Product Filter")
    }

    private fun bindFilterTypes(filterTypes: List<FilterType>) {
        recyclerView?.also {
            // A new adapter is created for each emission, which replaces the whole list.
            it.adapter = FilterTypesAdapter(filterTypes)
        }
    }

    private fun handleError(throwable: Throwable) {
        // Any error closes the screen; the throwable is not inspected or shown.
        finish()
    }

    private fun handleFilterApplied(applied: Boolean) {
        // A false value is ignored; the view model only ever sets true.
        if (applied) {
            finish()
        }
    }


    private fun setupClickListeners() {
        val clearTextView = findViewById<TextView>(ViewIds.clearFilters)
        val applyTextView = findViewById<TextView>(ViewIds.applyFilters)

        clearTextView?.setOnClickListener { onClearClicked(it) }
        applyTextView?.setOnClickListener { onApplyClicked(it) }
    }

    private fun onClearClicked(view: View) {
        // Clearing saves no filters and still submits a search, which sets filterApplied and
        // closes the screen.
        viewModel.clearFilters()
    }

    private fun onApplyClicked(view: View) {
        viewModel.applyFilters()
    }

    companion object {
        private val TAG = ProductFiltersActivity::class.java.simpleName

        /**
         * Builds a plain intent with no extras; the screen reads its data from stored preferences
         * through the view model.
         */
        fun createIntent(context: Context) = Intent(context, ProductFiltersActivity::class.java)
    }
}
