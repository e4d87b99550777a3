package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentListener;

import java.util.HashMap;

/**
 * Feedback form: a rating from 1 to 5, a message and an optional contact email. Sending emits a
 * HashMap with "message", "email" and "rating" (Integer) on feedbackObservable.
 */
public class FeedbackFragment extends Fragment {

    private static final String NAME = "FeedbackFragment";

    /** Screen the user came from. */
    public int sourcePage;

    /** The feedback to send. */
    public g.h.b_2<Object> feedbackObservable = g.h.b_2.e();

    private RatingBar rating;
    private EditText message;
    private EditText email;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        TextView ratingLabel = new TextView(context);
        ratingLabel.setText("How do you like the app?");
        form.addView(ratingLabel);
        rating = new RatingBar(context);
        rating.setNumStars(5);
        rating.setStepSize(1f);
        if (getArguments() != null) {
            // The rate-app prompt hands on the stars given there.
            rating.setRating(getArguments().getInt("pageDefaultStarts", 0));
        }
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        form.addView(rating, wrap);

        message = new EditText(context);
        message.setHint("Your feedback");
        message.setMinLines(4);
        form.addView(message);

        email = new EditText(context);
        email.setHint("Email (optional)");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(email);

        error = new TextView(context);
        form.addView(error);

        Button send = new Button(context);
        send.setText("Send feedback");
        send.setOnClickListener(view -> send());
        form.addView(send);

        scroll.addView(form);
        return scroll;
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
        if (stars < 1) {
            error.setText("Please choose a rating.");
            return;
        }
        if (text.isEmpty()) {
            error.setText("Please write your feedback.");
            return;
        }
        if (!address.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            error.setText("Please enter a valid email address.");
            return;
        }
        error.setText("");
        HashMap<String, Object> feedback = new HashMap<>();
        feedback.put("message", text);
        feedback.put("email", address);
        feedback.put("rating", stars);
        feedbackObservable.a_(feedback);
    }
}
