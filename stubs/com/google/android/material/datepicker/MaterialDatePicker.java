// Stand-in for Material Components' MaterialDatePicker (not on Maven Central): the framework DatePickerDialog.
// A date picker's selection is the chosen day's UTC midnight in milliseconds (Long); a range picker asks for
// the first day, then the last one (not before the first), and its selection is a Pair of both.
package com.google.android.material.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MaterialDatePicker<S> extends DialogFragment {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private final boolean range;
    private final CharSequence titleText;
    private final S selection;
    private final CalendarConstraints constraints;
    private final ArrayList<MaterialPickerOnPositiveButtonClickListener<? super S>> listeners = new ArrayList<>();

    private MaterialDatePicker(Builder<S> builder) {
        range = builder.range;
        titleText = builder.titleText;
        selection = builder.selection;
        constraints = builder.constraints;
    }

    public boolean addOnPositiveButtonClickListener(MaterialPickerOnPositiveButtonClickListener<? super S> listener) {
        return listeners.add(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unlike the library's single calendar, a range here is picked in two framework dialogs in
        // a row. The second dialog opens only after the first day is set, and cancelling either
        // dialog delivers nothing.
        Long first = range && selection != null ? (Long) ((Pair<?, ?>) selection).first : (Long) selection;
        return createDayDialog(first, null, start -> {
            if (!range) {
                deliver(start);
            } else {
                Long last = selection != null ? (Long) ((Pair<?, ?>) selection).second : null;
                createDayDialog(last, start, end -> deliver(new Pair<>(start, end))).show();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object chosen) {
        for (MaterialPickerOnPositiveButtonClickListener<? super S> listener : new ArrayList<>(listeners)) {
            listener.onPositiveButtonClick((S) chosen);
        }
    }

    private interface DayListener {
        void onDay(long utcMidnight);
    }

    // Opens on the given day (today when null); earliest is a lower bound besides the constraints.
    private Dialog createDayDialog(Long day, Long earliest, DayListener onDay) {
        Calendar shown = Calendar.getInstance(day != null ? UTC : TimeZone.getDefault());
        if (day != null) {
            shown.setTimeInMillis(day);
        }
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            Calendar utc = new GregorianCalendar(UTC);
            utc.clear();
            utc.set(year, month, dayOfMonth);
            onDay.onDay(utc.getTimeInMillis());
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        // The second dialog's lower bound is the first chosen day, which takes the place of
        // constraints.start, so the end cannot fall before the start.
        Long min = earliest != null ? earliest : constraints != null ? constraints.start : null;
        if (min != null) {
            dialog.getDatePicker().setMinDate(localMillisOf(min));
        }
        if (constraints != null && constraints.end != null) {
            dialog.getDatePicker().setMaxDate(localMillisOf(constraints.end));
        }
        if (titleText != null) {
            dialog.setTitle(titleText);
        }
        return dialog;
    }

    // The framework picker counts days in the local zone: the local midnight of the UTC day of utcMillis.
    private static long localMillisOf(long utcMillis) {
        Calendar utc = new GregorianCalendar(UTC);
        utc.setTimeInMillis(utcMillis);
        return new GregorianCalendar(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH),
                utc.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
    }

    public static final class Builder<S> {
        private final boolean range;
        private CharSequence titleText;
        private S selection;
        private CalendarConstraints constraints;

        private Builder(boolean range) {
            this.range = range;
        }

        public static Builder<Long> datePicker() {
            return new Builder<>(false);
        }

        public static Builder<Pair<Long, Long>> dateRangePicker() {
            return new Builder<>(true);
        }

        public Builder<S> setTitleText(CharSequence titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder<S> setSelection(S selection) {
            this.selection = selection;
            return this;
        }

        public Builder<S> setCalendarConstraints(CalendarConstraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public MaterialDatePicker<S> build() {
            return new MaterialDatePicker<>(this);
        }
    }
}
