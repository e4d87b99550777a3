/*
 * Binds the QR payment scanner screen. inflate builds R.layout.fragment_scan_qr_payment, and bind
 * finds the two tab texts, the barcode scanner view and the scan-once button, throwing for the
 * first one it cannot find. Every field is final and set once in the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import com.es.CEdev.R;

/** View binding for layout fragment_scan_qr_payment (the QR payment scanner screen): its root and the views its callers use. */
public final class ScanQrPaymentBinding {

    private final LinearLayout rootView;
    public final TextView continuousScanTab;
    public final TextView manualScanTab;
    /**
     * Scanner view from the zxing embedded library. Its camera preview runs only between the
     * library's resume() and pause() calls, which this binding does not make.
     */
    public final DecoratedBarcodeView barcodeScanner;
    public final Button scanOnceButton;

    private ScanQrPaymentBinding(LinearLayout rootView, TextView continuousScanTab, TextView manualScanTab, DecoratedBarcodeView barcodeScanner, Button scanOnceButton) {
        this.rootView = rootView;
        this.continuousScanTab = continuousScanTab;
        this.manualScanTab = manualScanTab;
        this.barcodeScanner = barcodeScanner;
        this.scanOnceButton = scanOnceButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ScanQrPaymentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent true with a null parent throws from addView. With false, the root is
        // returned unattached.
        View root = inflater.inflate(R.layout.fragment_scan_qr_payment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the layout lacks one of the views. */
    public static ScanQrPaymentBinding bind(View rootView) {
        TextView continuousScanTab = rootView.findViewById(R.id.continuousScanTab);
        if (continuousScanTab == null) {
            throw new NullPointerException("Missing required view with ID: continuousScanTab");
        }
        TextView manualScanTab = rootView.findViewById(R.id.manualScanTab);
        if (manualScanTab == null) {
            throw new NullPointerException("Missing required view with ID: manualScanTab");
        }
        // Declared as DecoratedBarcodeView, so the view under this id must be that class or a
        // subclass. A view of another class fails the assignment with ClassCastException.
        DecoratedBarcodeView barcodeScanner = rootView.findViewById(R.id.barcodeScanner);
        if (barcodeScanner == null) {
            throw new NullPointerException("Missing required view with ID: barcodeScanner");
        }
        Button scanOnceButton = rootView.findViewById(R.id.scanOnceButton);
        if (scanOnceButton == null) {
            throw new NullPointerException("Missing required view with ID: scanOnceButton");
        }
        return new ScanQrPaymentBinding((LinearLayout) rootView, continuousScanTab, manualScanTab, barcodeScanner, scanOnceButton);
    }
}
