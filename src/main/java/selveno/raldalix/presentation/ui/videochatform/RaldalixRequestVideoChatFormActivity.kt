/*
 * Hosts the video chat request form. On creation it sets up the toolbar, title, up indicator and
 * drawer, then places a new form fragment into fragment_container under TAG, but only when there
 * is no saved state. The ValidationListener callbacks are all no-ops, and the Koin view model is
 * resolved only when it is first read.
 */
package selveno.raldalix.presentation.ui.videochatform

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.es.CEdev.framework.BaseFragment
import app.drawer.BaseMenuActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel
import res.Drawables
import res.Ids
import res.Strings
import api.ValidationListener
import kotlin.LazyThreadSafetyMode

class RaldalixRequestVideoChatFormActivity : BaseMenuActivity(), ValidationListener {
    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first read must come from a single thread,
     * the main thread in an activity; getViewModel then resolves the instance through Koin.
     */
    private val viewModel: RaldalixRequestVideoChatViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<RaldalixRequestVideoChatViewModel>()
    }

    private fun createFormFragment(): BaseFragment = RaldalixRequestVideoChatFormFragment.newInstance()

    /**
     * Called from onCreate only on first creation, so after recreation the restored form fragment
     * under TAG in fragment_container is kept.
     */
    private fun showFormFragment() {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        replaceFragment(
            fragmentTransaction,
            createFormFragment(),
            true,
            TAG,
            Ids.fragment_container,
        )
    }

    override fun getToolbarId(): Int =
        Ids.toolbar

    /**
     * The three validation callbacks ignore their arguments and return Unit.
     */
    override fun onSuccess(successful: String?) = Unit

    override fun onFailure(failed: String?) = Unit

    override fun onAuthChanged(change: Boolean?) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        menuCreated = false
        // The toolbar is looked up after super.onCreate and handed to setToolbar before
        // supportActionBar is read; the ?. calls below do nothing if no action bar was set.
        toolbar3 = findViewById(toolbarId)
        setToolbar(toolbar3)
        showTitle(resources.getString(Strings.request_video_chat_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(Drawables.home_indicator)
        setHomeDescription(getString(Strings.navigate_up_description))
        setupDrawer(false)
        if (savedInstanceState == null) showFormFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

    companion object {
        private val TAG: String = RaldalixRequestVideoChatFormActivity::class.java.simpleName
    }
}
