/*
 * Displays a PDF in a PlugPDF ReaderView, loading it either from bytes held in AppPreferences
 * (loadingFromStream) or from documentUri, with a library control bar over it. The host sets the
 * public fields. onCreateView restores the URI, mode and name from saved state, reloads the bytes
 * from preferences and opens the document. readerListener.onLoadFinish adds the reader and control
 * bar to the container on success, or asks for a password and retries. Sharing saves the open
 * document into app-specific external storage, exposes it through FileProvider and launches a
 * chooser. onDestroy deletes that copy, clears the reader and sets the storage-permission
 * preference.
 */
package com.es.CEdev.coreFragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import logging.Logger;

import app.locator.ServiceLocator;

import com.epapyrus.plugpdf.PasswordDialog;
import com.epapyrus.plugpdf.R;
import com.epapyrus.plugpdf.SimpleReaderControlView;
import com.epapyrus.plugpdf.core.CoordConverter;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotToolTransform;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.ReaderListener;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.es.CEdev.framework.BaseFragment;

import preferences.AppPreferences;
import app.contractor.web.AppUtils;

import java.io.File;

import analytics.Analytics;

import n3.ColorIds;
import n3.LayoutIds;
import n3.ViewIds;

public class DocumentViewingFragment extends BaseFragment {
    public String documentUri;
    public boolean loadingFromStream;
    public String documentName;
    public byte[] documentData;

    private View rootView;
    private RelativeLayout container;
    private ReaderView readerView;
    private ImageButton shareButton;
    private SimpleReaderControlView controlView;
    private File sharedFile;
    private Logger logger;

    private Context context;

    /**
     * Writes the first storage-permission-request preference; onDestroy always passes true.
     */
    private void setUsageFlag(boolean usageFlag) {
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        prefs.setUserFirstPermissionRequestStorage(getActivity(), usageFlag);
    }

    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shareDocument();
        }
    };


    /**
     * Builds a path under the app's external files directory in documents/InstroList, creating
     * missing folders; an existing folder is reused as is.
     */
    private File createShareFile(Context context, String fileName) {
        File fileRoot = context.getExternalFilesDir(null);
        File fileDir = new File(fileRoot.getAbsolutePath() + "/documents/InstroList");
        fileDir.mkdirs();
        return new File(fileDir, fileName);
    }

    /**
     * Returns the text after the last slash, for example "docs/manuals/report.pdf" gives
     * "report.pdf". Java's split drops trailing empty parts, so "a/b/" gives "b", and a string
     * without a slash is returned whole.
     */
    private String getFileName(String fileURI) {
        String[] splitArray = fileURI.split("/");

        return splitArray[splitArray.length - 1];
    }

    /**
     * Restyles the library control bar: a coloured top bar at 0.7 alpha, a recoloured page number,
     * and the thumbnail, edit and end-spacer views hidden. onCreateView calls it after
     * createUILayout.
     */
    private void configureControls() {
        controlView.rlTopBarLayout.setBackgroundColor(AppUtils.getColorCompat(context, ColorIds.topBarBackground));
        controlView.show();
        controlView.rlTopBarLayout.setAlpha(0.7F);
        controlView.mPageNumberView.setTextColor(AppUtils.getColorCompat(context, ColorIds.pageNumberText));
        controlView.mPageThumbnail.setVisibility(View.GONE);
        controlView.mEditButton.setVisibility(View.GONE);
        controlView.mTopBarSpaceEnd.setVisibility(View.GONE);
    }

    /**
     * Any name AppUtils does not accept as a PDF name becomes "document.pdf", for example
     * "scan.jpg" gives "document.pdf".
     */
    private String fileNameOrDefault(String fileName) {
        return (AppUtils.isPdfFileName(fileName)) ? fileName : "document.pdf";
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.documentViewing;
    }

    /** Opens the document again; the host calls it once the storage permission was granted. */
    public void loadDocument() {
        if (loadingFromStream) {
            readerView.openData(documentData, documentData.length, "");
        } else {
            readerView.openUrl(documentUri, "");
        }
    }

    public void goToPage(int pageIndex) {
        readerView.goToPage(pageIndex);
    }

    public void shareDocument() {
        // In stream mode the name comes from documentName; otherwise it is the last path segment
        // of documentUri.
        String sharedDocumentName = fileNameOrDefault(getFileName((loadingFromStream) ? documentName : documentUri));
        // Only the most recent share is tracked, since each call replaces sharedFile, and
        // onDestroy deletes just that file.
        sharedFile = createShareFile(context, sharedDocumentName);

        // The open document is written to disk before a URI is built for it, so the receiving app
        // reads the saved copy.
        readerView.saveAsFile(sharedFile.getAbsolutePath());

        // Replaces the process VM policy with one built from a fresh builder, which has no checks
        // enabled.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("application/pdf");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");

        Uri outputFileUri = null;
        try {
            // FileProvider turns the file into a content URI for this authority. If no provider
            // covers the path, IllegalArgumentException is logged and the URI stays null, but the
            // chooser is still launched.
            outputFileUri = FileProvider.getUriForFile(
                context,
                context.getApplicationContext().getPackageName() + ".com.ibm.watson.developer_cloud.android.provider.provider",
                sharedFile);
        } catch (IllegalArgumentException e) {
            logger.logDetailed(Logger.TAG, "shareDocument", "The selected file can't be shared: " + sharedFile.toString() + e.getMessage(), true);
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
        // Lets whichever app the user picks read the content URI.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(sharingIntent, ""), 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as context because view creation, styling and sharing all use it
        // later.
        context = getActivity();
        logger = ServiceLocator.get(Logger.class);
        logger.log("DocumentViewingFragment", 'd', "DocumentViewingFragment created");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new View(context);
        rootView = inflater.inflate(getLayoutId(), container, false);
        this.container = rootView.findViewById(ViewIds.readerContainer);

        readerView = new ReaderView(context);
        readerView.setReaderListener(readerListener);

        // The control layout comes from the PDF library's resources, and the share button is
        // looked up inside it.
        controlView = (SimpleReaderControlView) RelativeLayout.inflate(context, R.layout.simple_reader_control, null);

        shareButton = controlView.findViewById(ViewIds.shareButton);
        shareButton.setOnClickListener(shareListener);

        controlView.createUILayout(readerView);

        configureControls();

        // Restored values override whatever the host set. A missing URI becomes "" and a missing
        // flag becomes false.
        if (savedInstanceState != null) {
            documentUri = savedInstanceState.getString("documentURI", "");
            loadingFromStream = savedInstanceState.getBoolean("loadingFromStream", false);
            documentName = savedInstanceState.getString("pdfDocumentName");
        }

        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        // The bytes are always reread from preferences, even in URL mode, because they are not
        // saved in instance state. Stream mode needs them non-null for .length.
        documentData = prefs.getLatestPdfDocument();

        controlView.setEnableHiddenTopBar(true);
        // The reader and control bar are added to the container only in onLoadFinish on SUCCESS,
        // so until then the returned view shows an empty container.
        if (loadingFromStream) {
            readerView.openData(documentData, documentData.length, "");
        } else {
            readerView.openUrl(documentUri, "");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the temporary copy written by shareDocument.
        if ((sharedFile != null) && (sharedFile.exists())) {
            ServiceLocator.get(Logger.class).log("DocumentViewingFragment/onActivityResult", 'e', " removing pdf located at: " + sharedFile.getAbsolutePath());
            sharedFile.delete();
        }
        if (readerView.getDocument() != null) {
            readerView.clear();
        }
        // Runs on every destroy, whether or not anything was shared.
        setUsageFlag(true);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        prefs.getFirstPermissionRequestStorage(getActivity());
        Analytics.logEvent("Document Viewed");

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the source description is saved; onCreateView fetches the document bytes from
        // preferences again.
        super.onSaveInstanceState(outState);

        outState.putString("documentURI", documentUri);
        outState.putBoolean("loadingFromStream", loadingFromStream);
        outState.putString("pdfDocumentName", documentName);
    }

    private ReaderListener readerListener = new ReaderListener() {
        @Override
        public void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int nDestPage) {
            // Mirrors the reader's display mode in the control bar; any mode not listed leaves the
            // bar unchanged.
            if (mode == BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL) {
                controlView.setHorizontalMode();
            } else if (mode == BasePlugPDFDisplay.PageDisplayMode.VERTICAL) {
                controlView.setVerticalMode();
            } else if (mode == BasePlugPDFDisplay.PageDisplayMode.CONTINUOS) {
                controlView.setContinuosMode();
            } else if (mode == BasePlugPDFDisplay.PageDisplayMode.BILATERAL_VERTICAL) {
                controlView.setBilateralVerticalMode();
            } else if (mode == BasePlugPDFDisplay.PageDisplayMode.BILATERAL_HORIZONTAL) {
                controlView.setBilateralHorizontalMode();
            } else if (mode == BasePlugPDFDisplay.PageDisplayMode.BILATERAL_REALISTIC) {
                controlView.setBilateralRealisticMode();
            } else if (mode == BasePlugPDFDisplay.PageDisplayMode.THUMBNAIL) {
                controlView.setThumbnailMode();
            }
        }

        @Override
        public void onLoadFinish(DocumentState.OPEN res) {
            // The coordinate converter is set up only after the reader is attached to the
            // container, and then the first page is shown. Open results other than SUCCESS or
            // WRONG_PASSWD leave the container empty.
            if (res == DocumentState.OPEN.SUCCESS) {
                controlView.init(getActivity());
                container.addView(readerView);
                container.addView(controlView);

                CoordConverter.initCoordConverter(getActivity(), readerView);
                goToPage(0);
            } else if (res == DocumentState.OPEN.WRONG_PASSWD) {
                // The retry opens the same source (stream data or documentUri) and ends in
                // onLoadFinish again, so a wrong password brings the dialog back.
                PasswordDialog dlg = new PasswordDialog(getActivity()) {
                    @Override
                    public void onInputtedPassword(String strPassword) {
                        if (loadingFromStream) {
                            readerView.openData(documentData, documentData.length, strPassword);
                        } else {
                            readerView.openUrl(documentUri, strPassword);
                        }
                    }
                };

                dlg.show();
            }
        }

        @Override
        public void onScroll(int scrollX, int scrollY) {
        }

        @Override
        public void onGoToPage(int pageIndex, int numOfPages) {
            controlView.updatePageNumber(pageIndex, numOfPages);
        }

        @Override
        public void onSingleTapUp(MotionEvent event) {
            // While the transform annotation tool is active, taps belong to the tool and do not
            // toggle the control bar.
            if (readerView.getAnnotToolType() instanceof AnnotToolTransform) {
                return;
            }
            controlView.toggleControlTabBar();
        }

        @Override
        public void onDoubleTapUp(MotionEvent event) {
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public void onChangeZoom(double dZoom) {
        }

        @Override
        public void onSearchFinish(boolean result) {
            // A successful search while in thumbnail mode switches the control bar to horizontal
            // mode.
            if (result && readerView.getPageDisplayMode() == BasePlugPDFDisplay.PageDisplayMode.THUMBNAIL) {
                controlView.setHorizontalMode();
            }
        }
    };
}
