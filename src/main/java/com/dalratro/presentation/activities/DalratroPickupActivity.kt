/*
 * Hosts the pickup screen inside the base menu activity. onCreate sets up the toolbar and the up
 * indicator, adds DalratroPickupFragment to fragment_container only on first creation, and then
 * asks the view model to load. The options menu reuses the base class's share, reorder and cart
 * items: it hides share, sends reorder to the home page and makes cart open a FAQ page in the
 * browser. Every resume reports a screen view to analytics, and the validation and auth callbacks
 * do nothing.
 */
package com.dalratro.presentation.activities

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.dalratro.R
import com.dalratro.presentation.fragments.DalratroPickupFragment
import app.drawer.BaseMenuActivity
import api.ValidationListener
import ui.AppNavigator
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import app.contractor.web.AppUtils
import viewmodels.DocksidePickupViewModel

class DalratroPickupActivity : BaseMenuActivity(), ValidationListener {

  companion object {
    /**
     * Builds an explicit intent with no extras, and the caller starts it.
     */
    fun createIntent(context: Context): Intent {
      return Intent(context, DalratroPickupActivity::class.java)
    }
  }

  private lateinit var dalratroPickupFragment: DalratroPickupFragment
  /**
   * The Koin delegate resolves the view model lazily, so it is first created when onCreate calls
   * load.
   */
  private val viewModel by viewModel<DocksidePickupViewModel>()

  override fun getToolbarId() = R.id.toolbar_id

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    activity = this
    // The cast throws if the layout has no Toolbar under toolbar_id, because a null view cannot be
    // cast to the non-null Toolbar type.
    toolbar3 = findViewById<View>(getToolbarId()) as Toolbar
    setToolbar(toolbar3)
    setupDrawer(false)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setHomeAsUpIndicator(R.drawable.home_indicator)
    val title = getString(R.string.dalratro_title)
    showTitle(title)

    // Setup Fragment
    if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
      // This runs on first creation only; after recreation the restored fragment is kept.
      dalratroPickupFragment = DalratroPickupFragment.newInstance()
      replaceFragment(this, dalratroPickupFragment, true, "DalratroPickupFragment", R.id.fragment_container)
    }

    // This call sits outside the savedInstanceState check, so it also runs on recreation, for
    // example after a rotation, even though the fragment setup is skipped then.
    viewModel.load()
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    // Returning true keeps the menu shown whatever the base call returned.
    super.onCreateOptionsMenu(menu)
    setupMenu()
    return true
  }

  /**
   * Sets both the base class show flags and each item's own visibility. The click listeners send
   * reorder to the home page and cart to the FAQ page.
   */
  fun setupMenu() {
    showShareItem = false
    shareItem.isVisible = false
    showReorderItem = true
    reorderItem.isVisible = true
    reorderItem.setOnMenuItemClickListener { navigateToHome(it) }
    showCartItem = true
    cartItem.isVisible = true
    cartItem.setOnMenuItemClickListener { openFaq(it) }
  }

  private fun navigateToHome(item: MenuItem): Boolean {
    val navigator = KoinJavaComponent.get<AppNavigator>(AppNavigator::class.java)
    val intent = navigator.homePageIntent(baseContext)
    intent.putExtra("pageComingFromName", "Dalratro Pickup")
    // Assigning flags replaces any flags the navigator already put on the intent instead of adding
    // to them.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
    // Returning false marks the click as not consumed, so the menu's normal item handling still
    // runs after the listener.
    return false
  }

  private fun openFaq(item: MenuItem): Boolean {
    AppUtils.openUrlInBrowser(
      activity,
      "https://content.example/faqs/dalratro_pickup.html",
      "dalratro pickup"
    )
    return false
  }

  override fun onAuthChanged(authenticated: Boolean?) {
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so coming back from the browser or another screen is counted again.
    Analytics.trackScreen("Dalratro Check-in")
  }

  override fun onSuccess(value: String?) {}

  override fun onFailure(value: String?) {}

}
