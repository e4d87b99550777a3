/*
 * Binds the video chat request form inflated from R.layout.raldalix_request_video_chat_form, whose
 * root is a ScrollView rather than a LinearLayout. inflate creates the tree and adds it to the
 * parent only on request. bind looks up fourteen views in field order and throws naming the first
 * one missing, so a constructed binding holds no null field. The private constructor only stores
 * references, so bind is the sole way to build one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;

import com.es.CEdev.R;

/** View binding for layout raldalix_request_video_chat_form (the video chat request form): its root and the views its callers use. */
public final class WingmanRequestVideoChatFormBinding {

    /**
     * A ScrollView holds at most one direct child, so the form's views sit inside that child.
     * findViewById in bind still reaches them through the descendants.
     */
    private final ScrollView rootView;
    public final ImageView ivBrandLogo;
    /**
     * TextInputLayout wraps an edit field. The typed text is read through its getEditText(), which
     * the binding does not hold separately, and error messages can be set on the layout itself.
     */
    public final TextInputLayout tilFirstName;
    public final TextInputLayout tilLastName;
    public final TextInputLayout tilCompany;
    public final TextInputLayout tilPhoneNumber;
    public final TextInputLayout tilModelNumber;
    /**
     * The three image buttons come between the model number and serial number fields in lookup
     * order. As with every field, the binding only holds them and attaches no listeners.
     */
    public final ImageButton ibEntitlementCleanText;
    public final ImageButton ibEntitlementBarcodeReader;
    public final ImageButton ibEntitlementFlashlight;
    public final TextInputLayout tilSerialNumber;
    public final TextInputLayout tilCaseDescription;
    /**
     * Both terms views are required, so a layout without either of them fails bind even when every
     * other view is present.
     */
    public final CheckBox termsCheckBox;
    public final TextView termsText;
    public final Button submitButton;

    private WingmanRequestVideoChatFormBinding(ScrollView rootView, ImageView ivBrandLogo, TextInputLayout tilFirstName, TextInputLayout tilLastName, TextInputLayout tilCompany, TextInputLayout tilPhoneNumber, TextInputLayout tilModelNumber, ImageButton ibEntitlementCleanText, ImageButton ibEntitlementBarcodeReader, ImageButton ibEntitlementFlashlight, TextInputLayout tilSerialNumber, TextInputLayout tilCaseDescription, CheckBox termsCheckBox, TextView termsText, Button submitButton) {
        this.rootView = rootView;
        this.ivBrandLogo = ivBrandLogo;
        this.tilFirstName = tilFirstName;
        this.tilLastName = tilLastName;
        this.tilCompany = tilCompany;
        this.tilPhoneNumber = tilPhoneNumber;
        this.tilModelNumber = tilModelNumber;
        this.ibEntitlementCleanText = ibEntitlementCleanText;
        this.ibEntitlementBarcodeReader = ibEntitlementBarcodeReader;
        this.ibEntitlementFlashlight = ibEntitlementFlashlight;
        this.tilSerialNumber = tilSerialNumber;
        this.tilCaseDescription = tilCaseDescription;
        this.termsCheckBox = termsCheckBox;
        this.termsText = termsText;
        this.submitButton = submitButton;
    }

    /**
     * Returns the ScrollView, the type callers must expect here, unlike the LinearLayout roots of
     * the other bindings in this package.
     */
    public ScrollView getRoot() {
        return rootView;
    }

    public static WingmanRequestVideoChatFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToParent false lets the root take layout params from it.
        // Attaching happens only in the branch below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.raldalix_request_video_chat_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the layout lacks one of the views. */
    public static WingmanRequestVideoChatFormBinding bind(View rootView) {
        // Checks go in field order from the logo to the submit button. When several ids are
        // absent, only the first one in this order is reported.
        ImageView ivBrandLogo = rootView.findViewById(R.id.ivBrandLogo);
        if (ivBrandLogo == null) {
            throw new NullPointerException("Missing required view with ID: ivBrandLogo");
        }
        TextInputLayout tilFirstName = rootView.findViewById(R.id.tilFirstName);
        if (tilFirstName == null) {
            throw new NullPointerException("Missing required view with ID: tilFirstName");
        }
        TextInputLayout tilLastName = rootView.findViewById(R.id.tilLastName);
        if (tilLastName == null) {
            throw new NullPointerException("Missing required view with ID: tilLastName");
        }
        TextInputLayout tilCompany = rootView.findViewById(R.id.tilCompany);
        if (tilCompany == null) {
            throw new NullPointerException("Missing required view with ID: tilCompany");
        }
        TextInputLayout tilPhoneNumber = rootView.findViewById(R.id.tilPhoneNumber);
        if (tilPhoneNumber == null) {
            throw new NullPointerException("Missing required view with ID: tilPhoneNumber");
        }
        TextInputLayout tilModelNumber = rootView.findViewById(R.id.tilModelNumber);
        if (tilModelNumber == null) {
            throw new NullPointerException("Missing required view with ID: tilModelNumber");
        }
        ImageButton ibEntitlementCleanText = rootView.findViewById(R.id.ibEntitlementCleanText);
        if (ibEntitlementCleanText == null) {
            throw new NullPointerException("Missing required view with ID: ibEntitlementCleanText");
        }
        ImageButton ibEntitlementBarcodeReader = rootView.findViewById(R.id.ibEntitlementBarcodeReader);
        if (ibEntitlementBarcodeReader == null) {
            throw new NullPointerException("Missing required view with ID: ibEntitlementBarcodeReader");
        }
        ImageButton ibEntitlementFlashlight = rootView.findViewById(R.id.ibEntitlementFlashlight);
        if (ibEntitlementFlashlight == null) {
            throw new NullPointerException("Missing required view with ID: ibEntitlementFlashlight");
        }
        TextInputLayout tilSerialNumber = rootView.findViewById(R.id.tilSerialNumber);
        if (tilSerialNumber == null) {
            throw new NullPointerException("Missing required view with ID: tilSerialNumber");
        }
        TextInputLayout tilCaseDescription = rootView.findViewById(R.id.tilCaseDescription);
        if (tilCaseDescription == null) {
            throw new NullPointerException("Missing required view with ID: tilCaseDescription");
        }
        CheckBox termsCheckBox = rootView.findViewById(R.id.termsCheckBox);
        if (termsCheckBox == null) {
            throw new NullPointerException("Missing required view with ID: termsCheckBox");
        }
        TextView termsText = rootView.findViewById(R.id.termsText);
        if (termsText == null) {
            throw new NullPointerException("Missing required view with ID: termsText");
        }
        Button submitButton = rootView.findViewById(R.id.submitButton);
        if (submitButton == null) {
            throw new NullPointerException("Missing required view with ID: submitButton");
        }
        // The cast to ScrollView runs only after all fourteen lookups succeed, so a root of
        // another type fails with ClassCastException, not with the missing-view message.
        return new WingmanRequestVideoChatFormBinding((ScrollView) rootView, ivBrandLogo, tilFirstName, tilLastName, tilCompany, tilPhoneNumber, tilModelNumber, ibEntitlementCleanText, ibEntitlementBarcodeReader, ibEntitlementFlashlight, tilSerialNumber, tilCaseDescription, termsCheckBox, termsText, submitButton);
    }
}
