/*
 * Orders attendance records by date, earliest first, using the date value's compareTo; records
 * with equal dates compare as 0.
 */
package com.apps.ips.teacheraidepro4;

import java.util.Comparator;

import app.model.AttendanceRecord;

public class DateEntryComparator implements Comparator<AttendanceRecord> {
    public final AttendanceDateListener listener;

    public DateEntryComparator(AttendanceDateListener listener) {
        this.listener = listener;
    }

    @Override
    public int compare(AttendanceRecord firstObject, AttendanceRecord secondObject) {
        return firstObject.date.compareTo(secondObject.date);
    }
}
