/*
 * Builds an image upload screen in code: a grid of picture slots and an upload button, all driven
 * by an injected view model that is also a lifecycle observer of the fragment. Tapping a slot
 * opens a content picker whose request code carries the slot index; the result is decoded here and
 * handed to the view model for compression, and the compressed bitmap returns through an observer
 * into the slot that started it. That slot index survives recreation through the saved state.
 * Upload, compression and empty-selection failures all show one generic error toast, and a
 * successful upload finishes the host activity.
 */
package selveno.raldalix.presentation.ui.addimages

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.es.CEdev.framework.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import raldalix.R

/**
 * Image upload screen of a Raldalix case: each slot takes one picture from the device, which the
 * view model compresses; the upload button sends all pictures to the case.
 */
class UploadImagesFragment : BaseFragment() {

    private val viewModel: UploadImagesViewModel by viewModel()

    /**
     * Refilled on each onCreateView so it only ever holds the image views of the current view
     * hierarchy; its index equals the slot position.
     */
    private val slots = ArrayList<ImageView>()

    // The slot whose picture is being compressed; the compressed preview is shown there.
    private var compressingPosition = -1

    /**
     * Read only when the upload button is tapped; requireNotNull throws IllegalArgumentException
     * there if the fragment was made without create().
     */
    private val salesforceCaseId: String
        get() = requireNotNull(arguments?.getString(ARG_SALESFORCE_CASE_ID)) {
            "$ARG_SALESFORCE_CASE_ID not passed"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 means no picture is being compressed; showPreview then finds no slot and shows
        // nothing.
        compressingPosition = savedInstanceState?.getInt(STATE_COMPRESSING_POSITION, -1) ?: -1
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // Turns dp into pixels, e.g. at density 2.0 the padding is 32 px and each slot is 320 px
        // high.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val slotHeight = (160 * resources.displayMetrics.density).toInt()

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }

        slots.clear()
        // Integer division gives 4 / 2 = 2 rows; a slot count that is not a multiple of
        // SLOTS_PER_ROW would drop the remainder, and SLOT_IDS needs an entry for every position.
        for (row in 0 until IMAGE_SLOTS / SLOTS_PER_ROW) {
            val rowLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            for (column in 0 until SLOTS_PER_ROW) {
                // Row 1, column 0 gives position 2, matching the third entry of SLOT_IDS.
                val position = row * SLOTS_PER_ROW + column
                val slot = ImageView(context).apply {
                    id = SLOT_IDS[position]
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setImageResource(android.R.drawable.ic_menu_gallery)
                    contentDescription = getString(R.string.upload_images_title)
                    setOnClickListener { pickImage(position) }
                    // A long press empties the slot again.
                    setOnLongClickListener {
                        viewModel.removeImage(position)
                        setImageResource(android.R.drawable.ic_menu_gallery)
                        // Returning true consumes the long press, so the tap listener does not
                        // also open the picker.
                        true
                    }
                }
                // Zero width with weight 1 makes the columns of a row share its width equally.
                val params = LinearLayout.LayoutParams(0, slotHeight, 1f)
                params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2)
                rowLayout.addView(slot, params)
                slots.add(slot)
            }
            content.addView(rowLayout)
        }

        val uploadButton = Button(context).apply {
            id = R.id.upload_images_send
            setText(R.string.raldalix_videochat_form_success_upload_images_text)
            contentDescription = getString(R.string.cd_raldalix_videochat_form_success_upload_images_button)
            gravity = Gravity.CENTER
            setOnClickListener { viewModel.uploadImages(salesforceCaseId) }
        }
        content.addView(
            uploadButton,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        return ScrollView(context).apply { addView(content) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to the view lifecycle, so they are dropped with the view and added
        // again for a new one.
        viewModel.onImageCompressed.observe(viewLifecycleOwner, Observer { bitmap -> showPreview(bitmap) })
        viewModel.onImageNotCompressed.observe(viewLifecycleOwner, Observer { showError() })
        viewModel.onNoImagesError.observe(viewLifecycleOwner, Observer { showError() })
        viewModel.onImagesNotUploaded.observe(viewLifecycleOwner, Observer { showError() })
        viewModel.onImagesUploaded.observe(viewLifecycleOwner, Observer { uploaded ->
            if (uploaded == true) {
                activity?.finish()
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_COMPRESSING_POSITION, compressingPosition)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reverses the code from pickImage: 103 gives slot 3, and codes outside 100 to 103 belong
        // to other requests and are ignored.
        val position = requestCode - REQUEST_PICK_IMAGE
        if (position !in 0 until IMAGE_SLOTS || resultCode != Activity.RESULT_OK) {
            return
        }
        val uri = data?.data ?: return
        val bitmap: Bitmap? = try {
            // openInputStream can give null and decodeStream gives null for data it cannot decode;
            // both end in the error toast, as does any thrown exception.
            requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        if (bitmap == null) {
            showError()
            return
        }
        // Must be set before compressImage so the compressed result lands in the slot that was
        // picked.
        compressingPosition = position
        viewModel.compressImage(bitmap, position)
    }

    private fun pickImage(position: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        // The slot index is added to the request code because the picker result carries nothing
        // else to say which slot asked.
        startActivityForResult(intent, REQUEST_PICK_IMAGE + position)
    }

    private fun showPreview(bitmap: Bitmap) {
        slots.getOrNull(compressingPosition)?.setImageBitmap(bitmap)
    }

    private fun showError() {
        Toast.makeText(requireContext(), R.string.error_generic, Toast.LENGTH_LONG).show()
    }

    companion object {
        private const val ARG_SALESFORCE_CASE_ID = "raldalix_salesforce_case_id"
        private const val STATE_COMPRESSING_POSITION = "compressing_position"
        private const val REQUEST_PICK_IMAGE = 100
        private const val IMAGE_SLOTS = 4
        private const val SLOTS_PER_ROW = 2
        private val SLOT_IDS = intArrayOf(R.id.upload_images_slot_1, R.id.upload_images_slot_2, R.id.upload_images_slot_3, R.id.upload_images_slot_4)

        /**
         * A new upload screen for the case with the given Salesforce id.
         */
        fun create(salesforceCaseId: String): UploadImagesFragment =
            UploadImagesFragment().apply {
                // Kept in the arguments bundle so the case id is still there after the fragment is
                // recreated.
                arguments = Bundle().apply { putString(ARG_SALESFORCE_CASE_ID, salesforceCaseId) }
            }
    }
}
