/*
 * Hosts the image-upload screen for one case. Callers build the launch Intent with the case id
 * extra. onCreate sets up the toolbar, up indicator and drawer, then reads that id back and fails
 * if it is missing. On a fresh start it puts an UploadImagesFragment built from the id into the
 * fragment container.
 */
package selveno.raldalix.presentation.ui.addimages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.es.CEdev.framework.BaseFragment
import app.drawer.BaseDrawerActivity
import app.drawer.BaseMenuActivity
import api.ValidationListener
import raldalix.R

class UploadImagesActivity : BaseMenuActivity(), ValidationListener {
    /**
     * Set only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var salesforceCaseId: String
    override fun getToolbarId(): Int = R.id.toolbar
    companion object {
        /**
         * The extra key must match the one onCreate reads, or launching fails there.
         */
        fun createIntent(context: Context, salesforceCaseId: String): Intent {
            return Intent(context, UploadImagesActivity::class.java).apply {
                putExtra("raldalix_salesforce_case_id", salesforceCaseId)
            }
        }

        /**
         * Like createIntent; a null case id is stored as a missing extra, which onCreate rejects.
         */
        fun newIntent(context: Context, salesforceCaseId: String?): Intent {
            return Intent(context, UploadImagesActivity::class.java).apply {
                putExtra("raldalix_salesforce_case_id", salesforceCaseId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        menuCreated = false
        toolbar = findViewById(toolbarId)
        //Set toolbar and the title
        setToolbar(toolbar)
        showTitle(resources.getString(R.string.upload_images_title))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_home_as_up)
        }
        setHomeDescription(getString(R.string.home_description))
        setupDrawer(false)

        // requireNotNull throws IllegalArgumentException with this message when the extra is
        // missing or null. It must run before showUploadFragment, because createUploadFragment
        // reads this lateinit field.
        salesforceCaseId = requireNotNull(intent.extras?.getString("raldalix_salesforce_case_id")) {
            "raldalix_salesforce_case_id not passed"
        }

        // After recreation the fragment manager restores the fragment that was already shown, so
        // adding it again here would put a second copy on top.
        if (savedInstanceState == null) {
            showUploadFragment()
        }
    }

    private fun createUploadFragment(): BaseFragment = UploadImagesFragment.create(salesforceCaseId)

    private fun showUploadFragment() {
        replaceFragment(
            supportFragmentManager.beginTransaction(),
            createUploadFragment(),
            true,
            BaseDrawerActivity.LOG_TAG,
            R.id.fragment_container
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

    override fun onSuccess(success: String) {
    }

    override fun onFailure(failure: String) {
    }

    override fun onAuthChanged(credentialsProvided: Boolean?) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
