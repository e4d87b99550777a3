/*
 * Shows one refrigerant's details. onCreateView inflates the layout, looks up thirteen text views
 * and, if the arguments hold a Refrigerant under "refrigerantDetails", fills in its name, five
 * text lines, six numeric values and glide temperature. Each number is formatted to two decimal
 * places. onResume and onPause report this fragment's TAG to the hosting activity through
 * ValidationListener.onFailure and onSuccess.
 */
package com.selveno.presentation.coreFragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;

import api.Refrigerant;
import api.ValidationListener;

import n3.LayoutIds;
import n3.ViewIds;

public class PtCalculatorRefrigerantDetailsFragment extends BaseFragment {
    public static final String TAG = PtCalculatorRefrigerantDetailsFragment.class.toString();

    private ValidationListener listener;
    private View rootView;
    private TextView nameText;
    private TextView line2Text;
    private TextView line3Text;
    private TextView line4Text;
    private TextView line5Text;
    private TextView line6Text;
    private TextView value1Text;
    private TextView value2Text;
    private TextView value3Text;
    private TextView value4Text;
    private TextView value5Text;
    private TextView value6Text;
    private TextView glideTemp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        // The activity must implement ValidationListener. The cast happens in onCreateView, before
        // onResume and onPause use the listener.
        listener = (ValidationListener) getActivity();
        nameText = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsName);
        line2Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsLine2);
        line3Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsLine3);
        line4Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsLine4);
        line5Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsLine5);
        line6Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsLine6);
        value1Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsValue1);
        value2Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsValue2);
        value3Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsValue3);
        value4Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsValue4);
        value5Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsValue5);
        value6Text = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsValue6);
        glideTemp = (TextView) rootView.findViewById(ViewIds.refrigerantDetailsGlideTemp);

        // Arguments must be set. If the key is missing, the views keep their layout text.
        Refrigerant refrigerant = (Refrigerant) getArguments().get("refrigerantDetails");
        // If the argument is null, the views keep whatever text the layout defines.
        if (refrigerant != null) {
            showRefrigerantDetails(refrigerant);
        }

        return rootView;
    }

    /**
     * "%.2f" uses the default locale, so the decimal separator follows the device. For example,
     * 3.14159 becomes "3.14", or "3,14" in locales that use a comma.
     */
    @SuppressLint("DefaultLocale")
    private void showRefrigerantDetails(Refrigerant refrigerant) {
        nameText.setText(refrigerant.name);
        line2Text.setText(refrigerant.line2);
        line3Text.setText(refrigerant.line3);
        line4Text.setText(refrigerant.line4);
        line5Text.setText(refrigerant.line5);
        line6Text.setText(refrigerant.line6);
        value1Text.setText(String.format("%.2f", refrigerant.value1));
        value2Text.setText(String.format("%.2f", refrigerant.value2));
        value3Text.setText(String.format("%.2f", refrigerant.value3));
        value4Text.setText(String.format("%.2f", refrigerant.value4));
        value5Text.setText(String.format("%.2f", refrigerant.value5));
        value6Text.setText(String.format("%.2f", refrigerant.value6));
        glideTemp.setText(String.format("%.2f", refrigerant.glideTemp));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.ptCalculatorRefrigerantDetails;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports TAG here, while onResume reports the same TAG through onFailure.
        listener.onSuccess(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        listener.onFailure(TAG);
    }
}
