// Stand-in for Material Components' CalendarConstraints (not on Maven Central): the first and last dates that
// a MaterialDatePicker offers, in UTC milliseconds.
package com.google.android.material.datepicker;

public final class CalendarConstraints {
    final Long start;
    final Long end;

    private CalendarConstraints(Long start, Long end) {
        this.start = start;
        this.end = end;
    }

    public static final class Builder {
        private Long start;
        private Long end;

        public Builder setStart(long start) {
            this.start = start;
            return this;
        }

        public Builder setEnd(long end) {
            this.end = end;
            return this;
        }

        public CalendarConstraints build() {
            return new CalendarConstraints(start, end);
        }
    }
}
