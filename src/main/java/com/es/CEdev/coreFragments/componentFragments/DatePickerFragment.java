/*
 * A date picker dialog that opens on today's date and sends the chosen date to dateSubject. Its
 * neutral "Clear" button instead empties a preview text view named in the arguments, resets the
 * last error message, and clears the stored preview date and its pass flag.
 */
package com.es.CEdev.coreFragments.componentFragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import preferences.AppPreferences;
import app.settings.AppSettings;

import app.locator.ServiceLocator;

import java.util.Calendar;

import subjects.Subject2;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener {

	public Subject2<Calendar> dateSubject;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
		case DatePickerDialog.BUTTON_NEUTRAL:
			// The argument holds a view id, not a view, and defaults to 0 when absent; the id is
			// looked up in the host activity.
			int view = getArguments().getInt("clearPreviewDate", 0);
			TextView previewTextView = (TextView)getActivity().findViewById(view);
			previewTextView.setText("");
			AppSettings.lastErrorMessage = "";		
			
			ServiceLocator.get(AppPreferences.class).setShowPreviewDate(getActivity(), "");
			ServiceLocator.get(AppPreferences.class).setPassPreviewDate(getActivity(), false);
			
		default:
			break;

		}		
		
	}

	//reference to the date picker dialog, because we need to set a button (clear) on it
	public DatePickerDialog datePickerDialog;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
		datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", this);
				
		return datePickerDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Starts from the current time so only the year, month and day change. Month is zero-based
		// in both DatePicker and Calendar, so it passes through unchanged. dateSubject must be
		// assigned before a date is picked.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		dateSubject.onNext(calendar);
	}

}
