package com.es.CEdev.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.es.CEdev.R;
import com.es.CEdev.listeners.FragmentListener;

import java.util.HashMap;

/**
 * Feedback form: a rating from 1 to 5, a message and an optional contact email. Sending emits a
 * HashMap with "message", "email" and "rating" (Integer) on feedbackObservable. A report from the
 * specifications page ("reportedSpecs", "pageProductNumber", "reportMissingSpecifications...")
 * shows the product, the flagged specs and the missing-specs choice instead of the rating, and
 * adds "product_number", "reported_specs" and "missing_specifications".
 */
public class FeedbackFragment extends Fragment {

    private static final String NAME = "FeedbackFragment";

    /** Screen the user came from. */
    public int sourcePage;

    /** The feedback to send. */
    public rx.subjects.PublishSubject<Object> feedbackObservable = rx.subjects.PublishSubject.create();

    private RatingBar rating;
    private EditText message;
    private EditText email;
    private TextView error;
    private CheckBox missingSpecs;
    /** The form sends the specifications page's report. */
    private boolean report;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View form = inflater.inflate(R.layout.fragment_feedback, container, false);
        rating = form.findViewById(R.id.feedback_rating);
        message = form.findViewById(R.id.feedback_message);
        email = form.findViewById(R.id.feedback_email);
        error = form.findViewById(R.id.feedback_error);
        missingSpecs = form.findViewById(R.id.feedback_missing_specs);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // The rate-app prompt hands on the stars given there.
        rating.setRating(args.getInt("pageDefaultStarts", 0));
        // The specifications page's report: its product, flagged specs and missing-specs choice; no rating.
        report = args.containsKey("reportedSpecs");
        if (report) {
            TextView product = form.findViewById(R.id.feedback_report_product);
            product.setText(getString(R.string.feedback_report_product, args.getString("pageProductNumber")));
            product.setVisibility(View.VISIBLE);
            TextView specs = form.findViewById(R.id.feedback_reported_specs);
            specs.setText(getString(R.string.feedback_reported_specs, args.getString("reportedSpecs", "").trim()));
            specs.setVisibility(args.getString("reportedSpecs", "").trim().isEmpty() ? View.GONE : View.VISIBLE);
            missingSpecs.setChecked(args.getBoolean("reportMissingSpecificationsIsSelected"));
            missingSpecs.setVisibility(args.getBoolean("reportMissingSpecifications") ? View.VISIBLE : View.GONE);
            form.findViewById(R.id.feedback_rating_label).setVisibility(View.GONE);
            rating.setVisibility(View.GONE);
        }
        form.findViewById(R.id.feedback_send).setOnClickListener(view -> send());
        return form;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentReady(NAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentPaused(NAME);
        }
    }

    private void send() {
        int stars = Math.round(rating.getRating());
        String text = message.getText().toString().trim();
        String address = email.getText().toString().trim();
        if (stars < 1 && !report) {
            error.setText(R.string.feedback_error_rating);
            return;
        }
        if (text.isEmpty()) {
            error.setText(R.string.feedback_error_message);
            return;
        }
        if (!address.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            error.setText(R.string.feedback_error_email);
            return;
        }
        error.setText("");
        HashMap<String, Object> feedback = new HashMap<>();
        feedback.put("message", text);
        feedback.put("email", address);
        feedback.put("rating", stars);
        if (report) {
            feedback.put("product_number", getArguments().getString("pageProductNumber"));
            feedback.put("reported_specs", getArguments().getString("reportedSpecs"));
            feedback.put("missing_specifications", missingSpecs.isChecked());
        }
        feedbackObservable.onNext(feedback);
    }
}
