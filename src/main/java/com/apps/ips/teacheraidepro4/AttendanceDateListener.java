/*
 * Creates an attendance entry for the day confirmed in the date picker. It writes the entry under
 * a new push key in the class's attendanceList in Firebase, with one value per student, and builds
 * a matching AttendanceRecord in GlobalVar.attendanceList. The list is then re-sorted by date, the
 * chart is pointed at the new entry's index, and the seat labels and date label are refreshed.
 */
package com.apps.ips.teacheraidepro4;

import android.icu.util.TimeZone;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import app.model.AttendanceRecord;

public class AttendanceDateListener implements MaterialPickerOnPositiveButtonClickListener {
    public final SeatingChartNew chart;
    /**
     * Shared with the caller; it is overwritten with the picked local midnight on each confirm.
     */
    public final Calendar calendar;

    public AttendanceDateListener(SeatingChartNew chart, Calendar calendar) {
        this.chart = chart;
        this.calendar = calendar;
    }

    @Override
    public void onPositiveButtonClick(Object o) {
        // The picker returns UTC midnight; shift it to local midnight of the picked day
        int offset = TimeZone.getDefault().getOffset((Long) o) * -1;
        calendar.setTimeInMillis((Long)o + offset);
        FirebaseDatabase db = chart.database;
        String uid = chart.auth.getUid();
        String classId = GlobalVar.classList.get(GlobalVar.settings.classIndex).id;
        DatabaseReference dbRef = db.getReference("users/" + uid + "/classInfo/" + classId + "/attendanceList");
        String key = dbRef.push().getKey();
        // The database stores the date in whole seconds, while the local record below keeps
        // milliseconds.
        dbRef.child(key + "/date").setValue(calendar.getTimeInMillis() / 1000);
        double newTimeD = calendar.getTimeInMillis();
        AttendanceRecord record = new AttendanceRecord(key,newTimeD);
        for (int j = 0; j < GlobalVar.studentList.size(); j++) {
            // Active students get the default attendance value, and any other status gets the
            // inactive default. Each value goes to the database and to record.data as an [id,
            // value] pair.
            if(GlobalVar.studentList.get(j).status.equals("active")) {
                dbRef.child(key + "/data/" + GlobalVar.studentList.get(j).id).setValue(GlobalVar.settings.defaultAttendance);
                List<String> nt = new ArrayList<>();
                nt.add(GlobalVar.studentList.get(j).id);
                nt.add(GlobalVar.settings.defaultAttendance);
                record.data.add(nt);
            }
            else{
                dbRef.child(key + "/data/" + GlobalVar.studentList.get(j).id).setValue(GlobalVar.settings.defaultInactiveAttendance);
                List<String> nt = new ArrayList<>();
                nt.add(GlobalVar.studentList.get(j).id);
                nt.add(GlobalVar.settings.defaultInactiveAttendance);
                record.data.add(nt);
            }
        }
        GlobalVar.attendanceList.add(record);
        GlobalVar.attendanceList.sort(new DateEntryComparator(this));
        // Sorting can move the new record, so its index is found again by its push key; -1 falls
        // back to the last entry.
        chart.attendanceIndex = IntStream.range(0, GlobalVar.attendanceList.size())
                .filter(idx -> GlobalVar.attendanceList.get(idx).id.equals(key)).findFirst().orElse(-1);
        if(chart.attendanceIndex == -1){
            chart.attendanceIndex = GlobalVar.attendanceList.size() - 1;
        }
        chart.refreshSeatLabels();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        chart.assignmentLabel.setText(simpleDateFormat.format(new Date(GlobalVar.attendanceList.get(chart.attendanceIndex).date.longValue())));
    }
}
