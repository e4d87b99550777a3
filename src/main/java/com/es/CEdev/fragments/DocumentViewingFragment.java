package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.utils.ApiInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a PDF document page by page. The document (documentUri) may be a web address, which is
 * downloaded to the cache first, or a file or content URI.
 */
public class DocumentViewingFragment extends Fragment {

    /** Address of the document to show; set before the fragment is added. */
    public String documentUri = "";

    private final Handler main = new Handler(Looper.getMainLooper());
    private LinearLayout pages;
    private ProgressBar progress;
    private TextView message;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        progress = new ProgressBar(context);
        root.addView(progress);
        message = new TextView(context);
        root.addView(message);
        ScrollView scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setBackgroundColor(Color.LTGRAY);
        scroll.addView(pages);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadDocument();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentShown(getTag());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    /**
     * Loads and shows the document; called again after the storage permission was granted. A
     * load already running is not started twice.
     */
    public void loadDocument() {
        if (pages == null || loading) {
            return;
        }
        if (documentUri == null || documentUri.isEmpty()) {
            showMessage("No document to show.");
            return;
        }
        loading = true;
        progress.setVisibility(View.VISIBLE);
        message.setText("");
        final Activity context = getActivity();
        final Uri uri = Uri.parse(documentUri);
        new Thread(() -> {
            try {
                File file = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())
                        ? download(context, uri.toString())
                        : null;
                ParcelFileDescriptor descriptor = file != null
                        ? ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                        : context.getContentResolver().openFileDescriptor(uri, "r");
                if (descriptor == null) {
                    throw new IOException("The document cannot be opened");
                }
                render(descriptor, context.getResources().getDisplayMetrics().widthPixels);
            } catch (IOException | RuntimeException e) {
                main.post(() -> {
                    loading = false;
                    showMessage("The document could not be shown.");
                });
            }
        }).start();
    }

    private static File download(Activity context, String url) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ApiInterceptor(context)).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Download failed with HTTP " + response.code());
            }
            File file = new File(context.getCacheDir(), "document_" + Integer.toHexString(url.hashCode()) + ".pdf");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return file;
        }
    }

    private void render(ParcelFileDescriptor descriptor, int width) throws IOException {
        try (PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int index = 0; index < renderer.getPageCount(); index++) {
                try (PdfRenderer.Page page = renderer.openPage(index)) {
                    int pageWidth = Math.max(1, width);
                    int pageHeight = Math.max(1, (int) ((long) page.getHeight() * pageWidth / Math.max(1, page.getWidth())));
                    Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    main.post(() -> addPage(bitmap));
                }
            }
        }
        main.post(() -> {
            loading = false;
            progress.setVisibility(View.GONE);
        });
    }

    private void addPage(Bitmap bitmap) {
        if (pages == null || getActivity() == null) {
            return;
        }
        ImageView page = new ImageView(getActivity());
        page.setAdjustViewBounds(true);
        page.setImageBitmap(bitmap);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 8;
        pages.addView(page, params);
    }

    private void showMessage(String text) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (message != null) {
            message.setText(text);
        }
    }
}
