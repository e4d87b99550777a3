/*
 * Builds the pickers from a start calendar and reports one choice to a listener. show opens the
 * date dialog on a copy of that calendar. When a date is set, it either opens the time dialog,
 * whose own listener stores the time, or calls deliver directly. deliver splits the result into
 * the many arguments of onDateTimeSelected. Cancelling either dialog calls onCancel. Only the date
 * dialog reports onDismiss, and the date dialog closes by itself after a date is set. So onDismiss
 * also arrives while the time dialog opens.
 */
package w3;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Asks for a date, and optionally a time after it, and reports the choice with its parts
 * already split out (weekday and month names, 12-hour clock...).
 */
public class DatePickerBuilder {

    /** Told about the user's choice. */
    public interface DatePickerListener {
        void onDateTimeSelected(Dialog dialog, Calendar pickedDateTime, Date pickedDate, int validYear,
                                String selectedWeekdayFullName, String selectedWeekdayShortName,
                                int weekDayOfMonth, int monthOfYear, String selectedMonthFullName,
                                String selectedMonthShortName, int selectedCalendarType, int minutes,
                                int hourOfDay, int hour12Format, String am_pm);

        void onCancel();

        void onDismiss();
    }

    private final Activity activity;
    private final DatePickerListener listener;
    private boolean timeEnabled = true;
    /**
     * Defaults to now, so show works without setCalendar.
     */
    private Calendar calendar = Calendar.getInstance();

    public DatePickerBuilder(Activity activity, DatePickerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Whether a time is asked for after the date. */
    public DatePickerBuilder setTimeEnabled(boolean timeEnabled) {
        this.timeEnabled = timeEnabled;
        return this;
    }

    /** The date and time the pickers start on. */
    public DatePickerBuilder setCalendar(Calendar calendar) {
        if (calendar != null) {
            // Stored as a copy, so later changes to the caller's calendar do not move the pickers;
            // null keeps the current start.
            this.calendar = (Calendar) calendar.clone();
        }
        return this;
    }

    public void show() {
        // A fresh copy per show, so a second show starts again from the set calendar and not from
        // an earlier choice.
        final Calendar picked = (Calendar) calendar.clone();
        // No listener is passed here because the one set below needs dateDialog itself to hand to
        // deliver; months are zero-based in both Calendar and the picker, so they pass straight
        // through.
        final DatePickerDialog dateDialog = new DatePickerDialog(activity, null,
                picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        dateDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Hour and minute keep the start calendar's values; with time disabled, those are
                // what gets delivered.
                picked.set(year, month, dayOfMonth);
                if (timeEnabled) {
                    showTime(picked);
                } else {
                    deliver(dateDialog, picked);
                }
            }
        });
        dateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
        dateDialog.show();
    }

    private void showTime(final Calendar picked) {
        // A one-slot array lets the listener reach the dialog that is still being constructed
        // around it.
        final TimePickerDialog[] holder = new TimePickerDialog[1];
        holder[0] = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                deliver(holder[0], picked);
            }
        }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));
        holder[0].setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        holder[0].show();
    }

    private void deliver(Dialog dialog, Calendar picked) {
        // Names follow the device language, e.g. "Monday" and "Mon" for English.
        Locale locale = Locale.getDefault();
        // Calendar.HOUR runs 0 to 11, so 0 becomes 12: 00:30 gives 12 AM, 13:05 gives 1 PM.
        int hour12 = picked.get(Calendar.HOUR);
        listener.onDateTimeSelected(
                dialog,
                picked,
                picked.getTime(),
                picked.get(Calendar.YEAR),
                picked.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale),
                picked.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale),
                picked.get(Calendar.DAY_OF_MONTH),
                picked.get(Calendar.MONTH),
                picked.getDisplayName(Calendar.MONTH, Calendar.LONG, locale),
                picked.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale),
                0,
                picked.get(Calendar.MINUTE),
                picked.get(Calendar.HOUR_OF_DAY),
                hour12 == 0 ? 12 : hour12,
                picked.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
    }
}
