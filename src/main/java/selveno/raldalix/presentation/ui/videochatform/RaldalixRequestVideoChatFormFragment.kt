/*
 * Runs a form for requesting a video chat. It collects name, company, phone, model number, serial
 * number and case description, validates them, and asks the view model to create a case. The
 * binding is inflated in onCreateView, setupForm wires fields and listeners from onViewCreated,
 * and LiveData observers then fill fields, offer model-number suggestions and report the outcome
 * of case creation. A scanned or typed model number goes to viewModel.searchModelNumber, and a
 * picked suggestion goes to selectModelNumber. Each view-model request shows the blocking waiting
 * indicator first, and the matching result or error handler dismisses it.
 */
package selveno.raldalix.presentation.ui.videochatform

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.es.CEdev.framework.BaseFragment
import com.google.android.material.textfield.TextInputLayout
import scan.ScanSource
import preferences.AppPreferences
import app.contractor.web.DialogHelper
import common.formatPhoneNumber
import app.contractor.web.ImageLoader
import util.RequiredFieldUtils
import app.contractor.web.Utility
import app.contractor.web.WarrantySearchHelper
import logging.Logger
import ui.AppNavigator
import app.contractor.BarcodeRulesController
import app.contractor.EntitlementPopUpController
import app.contractor.FlagStore
import model.CaseWithPhoneResponse
import app.profile.CustomerProfile
import analytics.Analytics
import brand.BrandSuggestion
import config.Constants
import databinding.WingmanRequestVideoChatFormBinding
import validation.FieldValidator
import raldalix.R
import common.R as CommonR
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import selveno.raldalix.presentation.ui.addimages.UploadImagesActivity

/**
 * The view comes from the generated binding in onCreateView, and getLayoutId supplies the layout
 * resource id that BaseFragment asks for.
 */
class RaldalixRequestVideoChatFormFragment : BaseFragment() {

    /* -------------------- fields (by lazy) -------------------- */

    private lateinit var _view: View
    /**
     * Assigned in onCreateView; every view getter and setup method reads it, so none of them may
     * run before onCreateView.
     */
    private lateinit var binding: WingmanRequestVideoChatFormBinding

    /**
     * Also added as a lifecycle observer in onCreate, so it follows this fragment's lifecycle
     * events.
     */
    private val viewModel: RaldalixRequestVideoChatViewModel by viewModel()
    /**
     * Tells whether flashlight hardware exists for setupBarcodeField, and onResume uses its stored
     * flashlightOn state to reapply the light.
     */
    private val permissionManager: FlagStore by inject()
    /**
     * Supplies the last brand used in a warranty search when the barcode field is set up.
     */
    private val brandHistory: AppPreferences by inject()
    private val logger: Logger by inject()
    /**
     * Shows and dismisses the blocking waiting dialog; the result and error handlers below are
     * where each showWaiting is closed.
     */
    private val loadingIndicator: EntitlementPopUpController by inject()

    /* -------------------- listeners -------------------- */

    private val onScanClickListener = View.OnClickListener { view -> onScanButtonClick(view) }
    /**
     * Kept as fields so setupBarcodeField can attach the same listener instances to the scan and
     * flashlight buttons.
     */
    private val onFlashlightClickListener = View.OnClickListener { view -> onFlashlightClick(view) }

    /* -------------------- helpers -------------------- */

    private fun hasPendingRequest(): Boolean {
        return viewModel.hasPendingRequest()
    }

    /**
     * Gets the scanner intent from AppNavigator through Koin and starts it with request code 4;
     * the scanned text comes back in onActivityResult. It does nothing while the fragment has no
     * context.
     */
    private fun launchBarcodeScanner() {
        val context = context
        if (context != null) {
            val navigator: AppNavigator = KoinJavaComponent.get(AppNavigator::class.java)
            startActivityForResult(navigator.scannerIntent(context), 4)
        }
    }

    private fun openTermsPage() {
        if (context != null) {
            Utility.openUrlWithSource(context, Constants.RALDALIX_TERMS_PAGE, RaldalixRequestVideoChatFormFragment::class.java.simpleName)
        }
    }

    /**
     * Needs the case returned by the last successful createCase. Without it the error is logged
     * and the host activity is finished instead of opening the upload screen.
     */
    private fun launchImageUpload() {
        val context = context
        if (context != null) {
            val caseResponse = viewModel.latestCreatedCase()
            if (caseResponse == null) {
                logger.log(Logger.ERROR, TAG, "Unexpected scenario: can't launch UploadImagesActivity because the latest successful create case model is null", true)
                val activity: Activity? = activity
                activity?.finish()
            } else {
                val caseId: String? = caseResponse.caseId
                // The case id is passed on to UploadImagesActivity so the uploaded images can be
                // tied to this request.
                val intent: Intent = UploadImagesActivity.newIntent(context, caseId)
                startActivity(intent)
            }
        }
    }

    private fun onScanButtonClick(view: View) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        val hasCameraPermission: Boolean = ContextCompat.checkSelfPermission(requireActivity(), "android.permission.CAMERA") == 0
        if (!hasCameraPermission) {
            // This branch only asks for the permission and returns; the user has to tap scan again
            // after granting it.
            ActivityCompat.requestPermissions(requireActivity(), arrayOf("android.permission.CAMERA"), 4)
        } else {
            launchBarcodeScanner()
            // Setting scanned keeps onPause from switching the flashlight off while the scanner
            // activity covers this fragment.
            scanned = true
            Analytics.logEvent("Raldalix Scan")
        }
    }

    /**
     * Turns the light on through FlagStore and swaps the icon when it is off, or resets it when it
     * is on, and then flips flashlightOn. For example, flashlightOn false turns the light on and
     * leaves the field true.
     */
    private fun onFlashlightClick(view: View) {
        if (flashlightOn) {
            WarrantySearchHelper.resetFlashLight(requireActivity(), true, flashlightButton)
        } else {
            val flagStore: FlagStore = KoinJavaComponent.get(FlagStore::class.java)
            flagStore.setFlashlight(activity, true)
            flashlightButton.setImageResource(CommonR.drawable.ic_flashlight_on)
        }
        val isCurrentlyOn: Boolean = flashlightOn
        flashlightOn = !isCurrentlyOn
    }

    private fun populateFormFields(profile: CustomerProfile) {
        binding.tilFirstName.editText?.setText(profile.firstName)
        binding.tilLastName.editText?.setText(profile.lastName)
    }

    private fun setPhoneNumber(phoneNumber: String) {
        binding.tilPhoneNumber.editText?.setText(formatPhoneNumber(phoneNumber))
    }

    /**
     * Fills the company field with the value observed from viewModel.company() and locks it so the
     * user cannot edit it; the text is greyed with the disabled color because the field is
     * disabled.
     */
    private fun setModelNumber(modelNumber: String) {
        val editText = binding.tilCompany.editText
        editText?.setText(modelNumber)
        binding.tilCompany.editText?.isEnabled = false
        val disabledTextColor = ResourcesCompat.getColor(resources, R.color.raldalix_disabled_text, context?.theme)
        binding.tilCompany.editText?.setTextColor(disabledTextColor)
    }

    /**
     * Like the suggestion and error handlers below, it dismisses the waiting dialog opened before
     * the matching view-model request.
     */
    private fun setSerialNumber(serial: String) {
        loadingIndicator.dismissWaiting(activity)
        binding.tilSerialNumber.editText?.setText(serial)
    }

    private fun showModelNumberSuggestions(list: List<String>) {
        loadingIndicator.dismissWaiting(activity)
        // Reads the field text as it is when the suggestions arrive, and the picker sends this
        // same term back to the view model with the user's choice.
        val searchTerm = modelNumberEditText?.text.toString()
        showModelNumberPicker(list, searchTerm)
    }

    private fun onModelNumberError(e: Throwable) {
        loadingIndicator.dismissWaiting(activity)
    }

    /**
     * The response is not used here; the success dialog gets the case later through
     * viewModel.latestCreatedCase().
     */
    private fun onSubmitSuccess(response: CaseWithPhoneResponse) {
        loadingIndicator.dismissWaiting(activity)
        showSuccessDialog()
    }

    private fun onSubmitError(e: Throwable) {
        loadingIndicator.dismissWaiting(activity)
        showCreateRequestDialog()
    }

    /* -------------------- form-setup -------------------- */

    private fun setupForm() {
        loadBrandLogo()
        setFieldHint(binding.tilFirstName, getString(R.string.raldalix_videochat_form_first_name_text))
        setFieldHint(binding.tilLastName, getString(R.string.raldalix_videochat_form_last_name_text))
        setFieldHint(binding.tilCompany, getString(R.string.raldalix_videochat_form_company_text))
        setFieldHint(binding.tilCaseDescription, getString(R.string.raldalix_videochat_form_case_description_text))
        setupCaseDescription()
        setupBarcodeField()
        setupTerms()
        setupPhoneNumber()
        setupSubmit()
    }

    private fun setupCaseDescription() {
        binding.tilCaseDescription.editText?.setOnFocusChangeListener { view, hasFocus -> onCaseDescriptionFocusChanged(view, hasFocus) }
        binding.tilCaseDescription.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Validates on every keystroke against a range of 10 to 500 characters, so error
                // feedback follows the text as it is typed.
                FieldValidator.validateLength(requireActivity(), binding.tilCaseDescription, 10, 500)
            }
        })
    }

    private fun onCaseDescriptionFocusChanged(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            // Runs the same length check again when the field loses focus, so a field left short
            // is flagged even if no key was pressed.
            FieldValidator.validateLength(requireActivity(), binding.tilCaseDescription, 10, 500)
        }
    }

    private fun setupPhoneNumber() {
        setFieldHint(binding.tilPhoneNumber, getString(R.string.raldalix_videochat_form_phone_number_text))
        binding.tilPhoneNumber.editText?.setOnFocusChangeListener { view, hasFocus -> onPhoneFocusChanged(view, hasFocus) }
    }

    /**
     * Fires on both gaining and losing focus. Only non-blank text is reformatted, so an empty
     * field stays empty.
     */
    private fun onPhoneFocusChanged(view: View, hasFocus: Boolean) {
        val phoneNumber = binding.tilPhoneNumber.editText?.text.toString()
        if (!phoneNumber.isBlank()) {
            binding.tilPhoneNumber.editText?.setText(formatPhoneNumber(phoneNumber))
        }
    }

    /* -------------------- field utilities -------------------- */

    private fun setFieldHint(layout: TextInputLayout, hint: String) {
        val normalHint: String = hint
        // RequiredFieldUtils decorates the plain hint so each field set up here appears as
        // required.
        layout.hint = RequiredFieldUtils.markRequired(context, normalHint)
    }

    private fun loadBrandLogo(brandName: String? = null) {
        val imageLoader: ImageLoader = KoinJavaComponent.get(ImageLoader::class.java)
        val screenWidth = Utility.getScreenWidth(activity)
        // A null brandName falls back to Constants.DEFAULT_BRAND_NAME, which is always what
        // setupForm gets, because it passes no argument.
        imageLoader.loadUrlWithWidth(context, brandName ?: Constants.DEFAULT_BRAND_NAME, binding.ivBrandLogo, screenWidth)
        Utility.fitViewToScreen(activity, binding.ivBrandLogo, 8, 3)
    }

    private fun setupBarcodeField() {
        val lastBrandNameUsed = brandHistory.getHistoryWarrantyBrandSearch(context)
        val hints: ArrayList<String> = ArrayList()
        BrandSuggestion(lastBrandNameUsed, hints, null)

        barcodeReaderButton.setOnClickListener(onScanClickListener)
        flashlightButton.setOnClickListener(onFlashlightClickListener)
        // Clearing the text runs the watcher below, which brings the scan and flashlight buttons
        // back.
        cleanTextButton.setOnClickListener { v -> clearBarcodeText(v) }

        modelNumberEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // An empty field shows the scan and flashlight buttons; any text shows only the
                // clear button in their place.
                if (s.isEmpty()) {
                    cleanTextButton.visibility = View.GONE
                    barcodeReaderButton.visibility = View.VISIBLE
                    flashlightButton.visibility = View.VISIBLE
                } else {
                    cleanTextButton.visibility = View.VISIBLE
                    barcodeReaderButton.visibility = View.GONE
                    flashlightButton.visibility = View.GONE
                }
                // The mode stays BARCODE only while it already is BARCODE and the text length
                // still equals the scanned length. For example, a scan of "ABC123" sets length 6
                // and BARCODE; deleting one character makes STANDARD, and typing it back keeps
                // STANDARD until the next scan.
                scanMode = if (scanMode != ScanSource.BARCODE || scannedLength != s.toString().length) ScanSource.STANDARD else ScanSource.BARCODE
            }
        })
        // Losing focus on this field is what triggers the model-number search.
        modelNumberEditText?.setOnFocusChangeListener { view, hasFocus -> onBarcodeFocusChanged(view, hasFocus) }

        // This check runs only once, at setup, to hide the flashlight button when no flashlight is
        // available or to show it with the off icon.
        if (!permissionManager.isFlashlightAvailable()) {
            flashlightButton.visibility = View.GONE
        } else {
            flashlightButton.visibility = View.VISIBLE
            flashlightButton.setImageResource(CommonR.drawable.ic_flashlight_off)
        }
    }

    private fun clearBarcodeText(view: View) {
        modelNumberEditText?.setText("")
    }

    private fun onBarcodeFocusChanged(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            // Blank or whitespace-only text starts no search and shows no waiting dialog. The
            // search itself gets the untrimmed text.
            val current: String = modelNumberEditText?.text.toString().trim()
            if (!current.isBlank()) {
                loadingIndicator.showWaiting(activity)
                viewModel.searchModelNumber(modelNumberEditText?.text.toString())
            }
        }
    }

    private fun setupSubmit() {
        binding.submitButton.setOnClickListener { view -> onSubmitClicked(view) }
    }

    private fun onSubmitClicked(view: View) {
        // validateForm shows its own dialog on failure, so a request is created only when every
        // check passes.
        if (validateForm()) createNewRequest()
    }

    private fun setupTerms() {
        val videoRecordTerms: String = getString(R.string.raldalix_videochat_form_terms_link_video_record_terms)
        val privacyTerms: String = getString(R.string.raldalix_videochat_form_terms_link_privacy_terms)
        // The format string takes the two link labels as arguments, and buildTermsText then finds
        // those same labels in the result to color them.
        val fullText: String = String.format(getString(R.string.raldalix_videochat_form_terms_and_agreement_text), videoRecordTerms, privacyTerms)
        val spannable: SpannableStringBuilder = buildTermsText(fullText, videoRecordTerms, privacyTerms)
        binding.termsText.movementMethod = LinkMovementMethod.getInstance()
        binding.termsText.text = spannable
        // A tap anywhere on the terms text opens the terms page; the colored ranges are only
        // styled and have no click action of their own.
        binding.termsText.setOnClickListener { v -> onTermsClicked(v) }
    }

    private fun onTermsClicked(view: View) {
        openTermsPage()
    }

    /* -------------------- dialogs and popups -------------------- */

    private fun showModelNumberPicker(list: List<String>, searchTerm: String) {
        val dialog: MaterialDialog = MaterialDialog(requireContext())
        dialog.title(text = getString(R.string.raldalix_videochat_form_model_number_list_title))
        // Not cancelable, so the dialog closes only when the user picks a suggestion.
        dialog.cancelable(false)
        dialog.listItems(items = list) { _, _, modelNumberSelected ->
            loadingIndicator.showWaiting(activity)
            // Sends the search term captured when the suggestions arrived, together with the
            // chosen item's text, and shows the waiting dialog until the serial number or an error
            // comes back.
            viewModel.selectModelNumber(searchTerm, modelNumberSelected.toString())
        }
        dialog.show()
    }

    private fun showValidationError(message: String, description: String) {
        // Shows one message with a single OK button. The separate description becomes the message
        // view's contentDescription, so screen readers announce it instead of the visible text.
        val builder: MaterialDialog = MaterialDialog(requireContext())
        builder.message(text = message)
        builder.positiveButton(click = { it.dismiss() })
        builder.cornerRadius(res = R.dimen.raldalix_dialog_corner_radius)

        val messageView: TextView? = builder.view.contentLayout.findViewById(R.id.md_text_message)
        messageView?.contentDescription = description

        val positiveButton: TextView? = builder.view.buttonsLayout?.findViewById(R.id.md_button_positive)
        positiveButton?.contentDescription = getString(R.string.cd_dialog_positive_button)
        builder.show()
    }

    /**
     * Shows the pending-request message. It cannot be cancelled or dismissed by an outside touch,
     * so its positive button, which finishes the host activity, is the only way out.
     */
    private fun showCameraPermissionDialog() {
        val builder: MaterialDialog = MaterialDialog(requireContext())
        builder.message(text = getString(R.string.raldalix_videochat_form_pending_request_text))
        builder.positiveButton(click = {
            it.dismiss()
            activity?.finish()
        })
        builder.cornerRadius(res = R.dimen.raldalix_dialog_corner_radius)
        builder.cancelable(false)
        builder.cancelOnTouchOutside(false)

        val messageView: TextView? = builder.view.contentLayout.findViewById(R.id.md_text_message)
        messageView?.contentDescription = getString(R.string.cd_raldalix_videochat_form_pending_request_text)

        val positiveButton: TextView? = builder.view.buttonsLayout?.findViewById(R.id.md_button_positive)
        positiveButton?.contentDescription = getString(R.string.cd_dialog_positive_button)
        builder.show()
    }

    private fun showCreateRequestDialog() {
        val activity = activity
        if (activity != null) {
            // The retry action calls createNewRequest again, which reads the form fields as they
            // are at that moment; the empty lambda makes the other choice do nothing.
            DialogHelper.showRetryDialog(
                activity,
                R.string.raldalix_videochat_form_request_error_title,
                R.string.raldalix_videochat_form_request_error_text,
                R.string.raldalix_videochat_form_request_retry_text,
                ::createNewRequest,
                {}
            )
        }
    }

    private fun showSuccessDialog() {
        Analytics.logEvent("Raldalix Request Confirmation")
        val context = context
        if (context != null) {
            // The string is passed through String.format with no arguments and then through
            // toHtml, so HTML markup in the resource is rendered in black.
            val fullText = toHtml(String.format(getString(R.string.raldalix_videochat_form_success_message_content_text)))
            val builder: MaterialDialog = MaterialDialog(context)
            builder.message(text = fullText)
            // The upload choice starts UploadImagesActivity and then finishes this activity. If no
            // created case exists, launchImageUpload has already finished the activity itself.
            builder.negativeButton(text = getString(R.string.raldalix_videochat_form_success_upload_images_text), click = {
                launchImageUpload()
                activity?.finish()
            })
            builder.positiveButton(click = { activity?.finish() })
            builder.cornerRadius(res = R.dimen.raldalix_dialog_corner_radius)
            // Not cancelable, so the user must pick upload or OK, and both close the host
            // activity.
            builder.cancelable(false)
            builder.cancelOnTouchOutside(false)

            val messageView: TextView? = builder.view.contentLayout.findViewById(R.id.md_text_message)
            messageView?.contentDescription = builder.context.getString(R.string.cd_raldalix_videochat_form_success_message_text)

            val negativeButton: TextView? = builder.view.buttonsLayout?.findViewById(R.id.md_button_negative)
            negativeButton?.contentDescription = getString(R.string.cd_raldalix_videochat_form_success_upload_images_button)

            val positiveButton: TextView? = builder.view.buttonsLayout?.findViewById(R.id.md_button_positive)
            positiveButton?.contentDescription = getString(R.string.cd_dialog_positive_button)
            builder.show()
        }
    }

    private fun createNewRequest() {
        loadingIndicator.showWaiting(activity)
        // The arguments are passed in this order: first name, last name, phone, model number,
        // serial number, description, company. Each one is the field's current text.
        viewModel.createCase(binding.tilFirstName.editText?.text.toString(),
            binding.tilLastName.editText?.text.toString(),
            binding.tilPhoneNumber.editText?.text.toString(),
            binding.tilModelNumber.editText?.text.toString(),
            binding.tilSerialNumber.editText?.text.toString(),
            binding.tilCaseDescription.editText?.text.toString(),
            binding.tilCompany.editText?.text.toString())
    }

    /* -------------------- read-only view getters -------------------- */

    private val barcodeReaderButton: ImageButton
        get() = binding.ibEntitlementBarcodeReader

    private val cleanTextButton: ImageButton
        get() = binding.ibEntitlementCleanText

    private val flashlightButton: ImageButton
        get() = binding.ibEntitlementFlashlight

    private val modelNumberEditText: EditText?
        get() = binding.tilModelNumber.editText

    /**
     * BARCODE is set only by onActivityResult and lasts while the field length still equals
     * scannedLength.
     */
    private var scanMode: ScanSource = ScanSource.STANDARD
    /**
     * True from a scan tap until the next onResume, so onPause leaves the flashlight on while the
     * scanner is open.
     */
    private var scanned: Boolean = false
    /**
     * Local record of the light state, flipped on each flashlight tap and cleared in onPause
     * unless a scan is in progress.
     */
    private var flashlightOn: Boolean = false
    /**
     * Length of the last scanned value, which the model-number watcher compares against to keep
     * BARCODE mode.
     */
    private var scannedLength: Int = 0

    /* -------------------- utilities -------------------- */

    private fun buildTermsText(text: String, firstLink: String, secondLink: String): SpannableStringBuilder {
        val spannable: SpannableStringBuilder = SpannableStringBuilder(text)
        // Colors the first link label, then colors the second one on the same builder, so both
        // ranges end up styled.
        return applyColorSpan(text, this, applyColorSpan(text, this, spannable, firstLink), secondLink)
    }

    /**
     * Only the first occurrence of link is colored. The label must appear in text; otherwise start
     * is -1 and setSpan throws IndexOutOfBoundsException.
     */
    private fun applyColorSpan(text: String, fragment: RaldalixRequestVideoChatFormFragment, spannable: SpannableStringBuilder, link: String): SpannableStringBuilder {
        val start: Int = text.indexOf(link)
        val end: Int = text.indexOf(link) + link.length
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the range
        // does not take the color.
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(fragment.requireContext(), R.color.raldalix_terms_link)), start, end, 33)
        return spannable
    }

    private fun toHtml(s: String): Spanned {
        // Wrapping the text in a black font tag sets the message color whatever the dialog theme
        // is.
        val wrapped: String = String.format("<font color='black'>%s</font>", s)
        // API 24 and above need the flags overload; 0 is Html.FROM_HTML_MODE_LEGACY. Older
        // versions use the one-argument form.
        return if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(wrapped, 0)
        } else {
            Html.fromHtml(wrapped)
        }
    }

    /* -------------------- validation -------------------- */

    private fun validateForm(): Boolean {
        // Checks run in a fixed order and stop at the first failure, so only one error dialog
        // shows at a time and later fields are not checked.
        val firstName = binding.tilFirstName.editText
        if (firstName?.text.toString().isBlank()) {
            showValidationError(getString(R.string.raldalix_videochat_form_first_name_error_text), getString(R.string.cd_raldalix_videochat_form_first_name_error_text))
            return false
        }

        val lastName = binding.tilLastName.editText
        if (lastName?.text.toString().isBlank()) {
            showValidationError(getString(R.string.raldalix_videochat_form_last_name_error_text), getString(R.string.cd_raldalix_videochat_form_last_name_error_text))
            return false
        }

        val company = binding.tilCompany.editText
        if (company?.text.toString().isBlank()) {
            showValidationError(getString(R.string.raldalix_videochat_form_company_error_text), getString(R.string.cd_raldalix_videochat_form_company_error_text))
            return false
        }

        val phoneEdit = binding.tilPhoneNumber.editText
        // The length check counts every character in the field, including any that
        // formatPhoneNumber inserted when the field lost focus.
        if (phoneEdit?.text.toString().isBlank() || phoneEdit?.text.toString().length < 10) {
            showValidationError(getString(R.string.raldalix_videochat_form_phone_number_error_text), getString(R.string.cd_raldalix_videochat_form_phone_number_error_text))
            return false
        }

        val caseDescEdit = binding.tilCaseDescription.editText
        // Leading and trailing spaces do not count. For example, "  abcdefgh  " trims to 8
        // characters and fails, while "abcde fghi" has 10 and passes. The number 10 is also passed
        // into the error text.
        if (caseDescEdit?.text.toString().isBlank() || caseDescEdit?.text.toString().trim().length < 10) {
            val errorMsg = String.format(getString(R.string.raldalix_videochat_form_case_description_error_text), 10)
            showValidationError(errorMsg, getString(R.string.cd_raldalix_videochat_form_case_description_error_text))
            return false
        }

        // Agreeing to the terms is checked last, so it is only reported once every text field has
        // passed.
        if (!binding.termsCheckBox.isChecked) {
            showValidationError(getString(R.string.raldalix_videochat_form_terms_error_text), getString(R.string.cd_raldalix_videochat_form_terms_error_text))
            return false
        }

        return true
    }

    /* -------------------- lifecycle -------------------- */

    override fun getLayoutId(): Int = R.layout.raldalix_request_video_chat_form

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // -1 is Activity.RESULT_OK. A missing extra or an unresolved rule value both become an
        // empty string rather than null.
        if (resultCode == -1) {
            val resultText = intent?.getStringExtra("text_result") ?: ""
            val brandValidator: BarcodeRulesController = KoinJavaComponent.get(BarcodeRulesController::class.java)
            val brand = brandValidator.resolveRuleValue(resultText) ?: ""
            modelNumberEditText?.requestFocus()
            // scanMode and scannedLength must be set before setText, because setText runs the
            // watcher at once and it compares the new length with scannedLength to keep BARCODE.
            scanMode = ScanSource.BARCODE
            scannedLength = brand.length
            modelNumberEditText?.setText(brand)
            // Focusing the model field first and then the serial field makes the model field lose
            // focus. That runs onBarcodeFocusChanged and starts the search for the scanned value.
            binding.tilSerialNumber.editText?.requestFocus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(viewModel)
        // With a request already pending, the blocking dialog appears at once and can only close
        // the activity.
        if (hasPendingRequest()) {
            showCameraPermissionDialog()
        }
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * root view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WingmanRequestVideoChatFormBinding.inflate(inflater, container, false)
        _view = binding.root
        return _view
    }

    override fun onPause() {
        super.onPause()
        // When not leaving for the scanner, the light is reset according to flashlightOn and the
        // local flag is cleared, so the light does not stay on in the background.
        if (!scanned) {
            WarrantySearchHelper.resetFlashLight(activity as Activity, flashlightOn, flashlightButton)
            flashlightOn = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the light state stored in FlagStore and clears scanned, so the next onPause
        // resets the light again unless another scan starts.
        permissionManager.setFlashlight(activity, permissionManager.flashlightOn)
        scanned = false
        Analytics.logEvent("Raldalix Request")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupForm runs before the observers are registered, so listeners and hints exist before
        // any LiveData value fills the fields.
        setupForm()

        // Each observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // is registered again with a new view.
        viewModel.customerProfile().observe(viewLifecycleOwner, Observer { profile -> populateFormFields(profile) })
        viewModel.phoneNumber().observe(viewLifecycleOwner, Observer { phoneNumber -> setPhoneNumber(phoneNumber) })
        viewModel.company().observe(viewLifecycleOwner, Observer { company -> setModelNumber(company) })
        viewModel.serialNumber().observe(viewLifecycleOwner, Observer { serial -> setSerialNumber(serial) })
        viewModel.modelNumberSuggestions().observe(viewLifecycleOwner, Observer { modelNumberListSuggested -> showModelNumberSuggestions(modelNumberListSuggested) })
        viewModel.modelNumberError().observe(viewLifecycleOwner, Observer { error -> onModelNumberError(error) })
        viewModel.createCaseSuccess().observe(viewLifecycleOwner, Observer { response -> onSubmitSuccess(response) })
        viewModel.createCaseError().observe(viewLifecycleOwner, Observer { error -> onSubmitError(error) })
    }

    /* -------------------- nested classes -------------------- */

    companion object {
        /**
         * Tag for logger messages, such as the missing-case error in launchImageUpload.
         */
        private val TAG: String = RaldalixRequestVideoChatFormFragment::class.java.simpleName

        /**
         * Creates the fragment with no arguments; it needs nothing from a bundle.
         */
        fun newInstance(): RaldalixRequestVideoChatFormFragment = RaldalixRequestVideoChatFormFragment()
    }
}
