package com.apps.ips.teacheraidepro4;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import base.BaseActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import app.model.AttendanceCode;
import app.model.GradePoint;
import app.model.GradeTable;
import app.model.QuickNote;
import util.ColorHelper;

/**
 * Every remote write in this activity goes under users/<uid>. Default records are keyed by push()
 * ids and cached in globals as they are written.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public FirebaseAuth auth;
    public FirebaseDatabase database;
    public boolean vibrationEnabled;
    public boolean initialized;
    public String currentKey;
    public Button actionButton;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public MaterialButton menuButton;
    public TextView dateTextView;
    public TextView titleTextView;
    public Calendar calendar;
    public TextView subtitleTextView;
    public boolean groupMode;
    public boolean editMode;
    public int padding;
    public String taskAction;
    public String selectedId;
    public int selectedIndex;
    public float scale;
    public Vibrator vibrator;
    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;
    public String deviceType;
    public LinearLayout contentLayout;
    public boolean isBusy = false;
    public boolean dialogShown = false;
    public int textSize = 16;
    public String market = "";
    public int currentTab = 0;
    public boolean attendanceMode;
    public boolean isEditing;
    public boolean isSelecting;
    public String currentClassId;
    public int selectedPosition;
    public int[] columnWidths;
    public final TextView[] nameViews;
    public final TextView[] detailViews;
    public TextView[] headerViews;
    public LinearLayout[] rowLayouts;
    public TextView[][] gradeCells;
    public GradeTable gradeTable;
    public GlobalVar globals;
    public boolean attendanceSaved;
    public boolean refreshPending;
    public View.OnClickListener cellClickListener;

    public void showAttendanceDialog() {

        ((LinearLayout) getLayoutInflater().inflate(R.layout.dialog_title, null)
                .findViewById(R.id.dialog_title_layout))
                .setBackgroundColor(ColorHelper.getColor(this, R.color.popupMenuItem));

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.Theme_AlertDialog2);

        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_title, null);

        final Calendar calendar = Calendar.getInstance();
        DatePicker datePicker = dialogView.findViewById(R.id.datePicker1);
        datePicker.setVisibility(View.GONE);

        DateFormat nidf = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        final TextView dateTextView  = dialogView.findViewById(R.id.dialog_title_textview);

        dateTextView.setTextSize(18);

        dateTextView.setText(nidf.format(new Date(System.currentTimeMillis())));
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateTextView, calendar);
            }
        });

        final AlertDialog alertDialog = builder
            .setView(dialogView)
                .create();

        TextView titleView = dialogView.findViewById(R.id.dialog_title_textview_2);
        titleView.setText(getString(R.string.create_a_record));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setPadding(
                padding, padding, padding, padding
        );

        MaterialButtonToggleGroup toggleButton = dialogView.findViewById(R.id.toggleButton2);
        toggleButton.check(R.id.btn_att_id);

        MaterialButton okButton = dialogView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int checkedButtonId = toggleButton.getCheckedButtonId();
                if(checkedButtonId == R.id.btn_att_id){
                    // The new record goes under the current class's attendanceList. Its date and
                    // each student's mark are written by separate setValue calls, not one update.
                    DatabaseReference reference = database.getReference("users/"
                            + getFirebaseAuth(TeacherAidePro.this).getUid()
                            + "/classInfo/" + globals.classList.get(globals.settings.currentClass).id
                            + "/attendanceList");
                    String id = reference.push().getKey();
                    // Stores the date as whole seconds, since the long division drops the
                    // milliseconds. The calendar is the local one that the title's date picker
                    // edits, so it starts at today.
                    reference.child(id + "/date").setValue(calendar.getTimeInMillis() / 1000);
                    for (int i = 0; i < globals.studentList.size(); i++) {
                        // Students whose status is exactly "active" get the active symbol, and all
                        // others get the inactive one. The status must be non-null.
                        if(globals.studentList.get(i).status.equals("active")){
                            reference.child(id + "/data/"
                                    + globals.studentList.get(i).id).setValue(globals.settings.activeSymbol);
                        }else{
                            reference.child(id + "/data/"
                                    + globals.studentList.get(i).id).setValue(globals.settings.inactiveSymbol);
                        }
                    }
                }else{
                    saveAttendance(0, calendar.getTimeInMillis() / 1000);
                }
                // Set on both branches, so the flag only means the dialog was confirmed, not which
                // kind of record was made.
                attendanceSaved = true;
                alertDialog.dismiss();
            }
        });

        MaterialButton cancelButton = dialogView.findViewById(R.id.button2);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Builds attendance codes from comma lists in preferences and writes them remotely. The loop
     * reads data[i + 1] for i < data.length - 2, so the first and last items of the symbol list
     * are skipped. The text and color lists must each have at least data.length - 1 items.
     */
    public void loadAttendanceSymbols(){

        String a = preferences.getString("defaultAttendanceSymbols",
                getString(R.string.default_attendance_symbol));
        String b = preferences.getString("defaultAttendanceText",
                getString(R.string.default_attendance_text));
        String[] data = a.split(",");
        String[] data2 = b.split(",");
        // The palette has 18 entries, so every index in the color list must be 0 to 17. Color.rgb
        // entries come out as eight hex digits with an "ff" alpha, e.g. rgb(177, 65, 67) gives
        // "ffb14143".
        String[] aC = {
            Integer.toHexString(Color.rgb(177, 65, 67)),
            Integer.toHexString(Color.rgb(255, 122, 122)),
            "ffE91E63",
            "ffFF5722",
            "ffFF9800",
            "ffFFC107",
            "ffCDDC39",
            "ff8BC34A",
            Integer.toHexString(Color.rgb(61, 142, 37)),
            "ff009688",
            "ff00BCD4",
            "ff03A9F4",
            "ff2196F3",
            Integer.toHexString(Color.rgb(58, 79, 146)),
            "ff9C27B0",
            "ff673AB7",
            Integer.toHexString(Color.rgb(140, 140, 140)),
            Integer.toHexString(Color.rgb(80, 80, 80)),
        };

        // The default starts with a blank item and ends with a comma. split drops the trailing
        // empty string, leaving 13 items, of which the first is skipped.
        String c = preferences.getString("attendanceColorInt",
                " ,8,0,3,1,5,13,16,17,17,17,17,17,");
        String[] data3 = c.split(",");

        DatabaseReference reference = database.getReference("users/"
                + auth.getUid()
                + "/settings/attendanceSettings");

        Map<String, Object> rs = new HashMap<>();
        for (int i = 0; i < data.length - 2; i++) {
            String id = reference.push().getKey();
            rs.put(id + "/symbol", data[i + 1]);
            rs.put(id + "/details", data2[i + 1]);
            rs.put(id + "/creationTime", System.currentTimeMillis()/1000.0);
            String addColor = aC [Integer.parseInt(data3[i + 1])];
            // substring(2, 8) drops the alpha, e.g. "ffb14143" becomes "b14143". Both the remote
            // and the cached color have no "#".
            rs.put(id + "/color", addColor.substring(2, 8));
            // Every second code (i = 1, 3, 5...) is flagged to count as an absence.
            if(i % 2 == 1 ){
                rs.put(id + "/countAsAbsence", true);
            }
            // This runs inside the loop with a growing map, so each call resends every entry built
            // so far.
            reference.updateChildren(rs);
            AttendanceCode as = new AttendanceCode(id, data[i+1], data2[i + 1],
                    addColor.substring(2, 8));
            globals.attendanceCodes.add(as);
        }
    }

    /**
     * Here i is the student row and j is the attendance record column. Each entry is a [studentId,
     * symbol] pair, and only the first pair matching the student is used.
     */
    public void refreshGradeCell(int i, int j){

        if(globals.settings.darkMode){
            gradeCells[i][j].setTextColor(Color.WHITE);
        }else{
            gradeCells[i][j].setTextColor(ColorHelper.getColor(this, R.color.white));
        }

        List<List<String>> gg = globals.attendanceList.get(j).entries.stream()
                .filter(list -> list.get(0)
                        .equals(globals.studentList.get(i).id))
                .collect(Collectors.toList());

        String text = "";
        if(gg.size() > 0){
            text = gg.get(0).get(1);
        }

        // A student with no entry or an empty symbol gets a blank grey cell.
        if(text.equals("")){

            gradeCells[i][j].setText("");
            gradeCells[i][j].setBackgroundResource(R.drawable.button_bg);

            if(globals.settings.darkMode){
                // Masking with 0xFFFFFF drops the alpha before formatting, e.g. rgb(180, 180, 180)
                // becomes "#B4B4B4", which parseColor reads back as opaque.
                String hexColorGrey = String.format("#%06X", (0xFFFFFF & Color.rgb(180, 180, 180)));
                gradeCells[i][j].getBackground().setColorFilter(
                        Color.parseColor(hexColorGrey), PorterDuff.Mode.MULTIPLY);
            }else{
                String hexColor = String.format("#%06X", (0xFFFFFF & ColorHelper.getColor(this, R.color.lightGray)));
                gradeCells[i][j].getBackground().setColorFilter(
                        Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
            }

        }else{
            gradeCells[i][j].setText(text);
            gradeCells[i][j].setBackgroundResource(R.drawable.button_bg);
            // Only dark mode tints filled cells by their code color. Light mode uses light grey
            // for every symbol.
            if(globals.settings.darkMode){
                String finalText = text;

                List<AttendanceCode> gg2 = globals.attendanceCodes.stream()
                        .filter(attendanceCode -> attendanceCode.symbol.equals(finalText))
                        .collect(Collectors.toList());
                // If no code matches the symbol, the cell keeps the plain button background with
                // no filter applied here.
                if(gg2.size() > 0){
                    gradeCells[i][j].getBackground().setColorFilter(
                            Color.parseColor("#" + gg2.get(0).color),
                            PorterDuff.Mode.MULTIPLY);
                }
            }else{
                String hexColor = String.format("#%06X", (0xFFFFFF & ColorHelper.getColor(this, R.color.lightGray)));
                gradeCells[i][j].getBackground().setColorFilter(
                        Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    public void startAssignmentImport() {
        vibrate();
        if (isNetworkConnected()) {
            taskAction = "importAssignment";
            new SyncTask().execute(new String[]{"hi", null, null});
            return;
        }
        showToast("No network connection available.");
    }

    /**
     * The thresholds and colors are paired by index, so both arrays must stay the same length.
     */
    public void saveDefaultGradePoints() {
        DatabaseReference reference = database.getReference("users/"
                + auth.getUid()
                + "/settings/gradeSettingPoints");

        Map<String, Object> rs = new HashMap<>();
        double[] dd = new double[]{85d, 70d, 60d, 40d};
        String[] aC = new String[]{
            Integer.toHexString(Color.rgb(61, 142, 37)),
            Integer.toHexString(Color.rgb(170, 180, 43)),
            Integer.toHexString(Color.rgb(255, 193, 0)),
            Integer.toHexString(Color.rgb(255, 152, 0)),
        };

        for (int i = 0; i < dd.length; i++) {
            String id = reference.push().getKey();
            rs.put(id + "/points", dd[i]);
            rs.put(id + "/color", aC[i].substring(2, 8));
            // The cached GradePoint color carries a "#", while the stored color does not.
            GradePoint aa = new GradePoint(id, dd[i], "#" + aC[i].substring(2, 8));
            globals.gradePoints.add(aa);
        }
        // All four points go out in one updateChildren call.
        reference.updateChildren(rs);
    }

    public void vibrate() {
        if (vibrationEnabled) {
            // Vibrates for 40 ms.
            vibrator.vibrate(40L);
        }
    }

    public void showStudentAttendanceDialog(final int currentStudentNumber)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_attendance_record,
                null);
        dialogView.setPadding(
                padding * 2, padding, padding * 2, padding
        );
        TextView textView = dialogView.findViewById(R.id.student_name_textview);

        textView.setPadding(
                padding, padding, padding, 0
        );
        textView.setVisibility(View.VISIBLE);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(19);
        textView.setText(globals.studentList.get(currentStudentNumber).firstName + " "
                + globals.studentList.get(currentStudentNumber).lastName);

        // This reassigns the activity's dateTextView and calendar fields, so opening this dialog
        // replaces whatever an earlier dialog had set there.
        dateTextView = dialogView.findViewById(R.id.assignment_due_date);

        calendar = Calendar.getInstance();
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDueDatePicker();
            }
        });

        DateFormat nidf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        dateTextView.setText(nidf.format(new Date(calendar.getTimeInMillis())));

        MaterialButtonToggleGroup toggleButton = dialogView.findViewById(R.id.toggleButton);
        // Selection is required, so exactly one option is always checked. The two popup buttons
        // below force their matching option before the popup opens.
        toggleButton.setSelectionRequired(true);
        toggleButton.check(R.id.btn_ag_id);

        final MaterialButton btnGroupMode = dialogView.findViewById(R.id.btn_group_popup);
        final MaterialButton btnNewTemplate = dialogView.findViewById(R.id.btn_options_popup);
        final EditText editText = dialogView.findViewById(R.id.input);

        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_CLASS_TEXT);
        editText.setMaxLines(4);
        editText.setSingleLine(false);
        editText.requestFocus();

        btnGroupMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton.check(R.id.btn_ag_id);
                showGroupPopup(btnGroupMode, editText);
            }
        });

        btnNewTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton.check(R.id.btn_all_id);
                showOptionsPopup(btnNewTemplate, editText);
            }
        });

        builder.setView(dialogView);
        // Not cancelable, so only Save or Cancel closes it. Cancel has to hide the keyboard
        // itself.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.save), new SaveAttendanceListener(
                this, editText, toggleButton, currentStudentNumber));
        builder.setNegativeButton(getString(R.string.cancel),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        Dialog saveAttendanceDialog = builder.create();
        // Resizes the dialog to sit above the keyboard rather than being covered by it.
        saveAttendanceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        saveAttendanceDialog.show();
    }

    public void createDefaultGradeScale(String classID) {
        // Takes the first two characters of the locale string, e.g. "es_MX" gives "es", so the
        // string must have at least two characters. Any language other than es, pt or fr gets the
        // letter scale.
        String language = ("" + getResources().getConfiguration().locale).substring(0, 2);
        String gradePoints = (language.equals("es"))
                ? " ,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, "
                : ((language.equals("pt"))
                ? " ,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, "
                : ((language.equals("fr"))
                ? " ,Tr\u00e8s Bien,80,Bien,70,Assez Bien,60,Passable,50,Ajourn\u00e9,0, "
                : " ,A+,97,A,93,A-,90,B+,87,B,83,"
                + "B-,80,C+,77,C,73,C-,70,D+,67,D,63,"
                + "D-,60,F,0, "));
        // Each list is wrapped in " ," and ", ", so splitting gives a blank first item, then
        // title/percent pairs, then a blank last item. The English list has 28 items, so (28 - 2)
        // / 2 = 13 grades.
        String[] data = gradePoints.split(",");

        DatabaseReference reference = database.getReference("users/"
                + auth.getUid()
                + "/classList/" + classID + "/gradeScale");

        Map<String, Object> rs = new HashMap<>();
        for (int i = 0; i < (data.length - 2)/2; i++) {
            String id = reference.push().getKey();
            rs.put(id + "/title", data[2 * i + 1]);
            // Percent items must parse as numbers, or parseDouble throws and nothing is written.
            rs.put(id + "/percent", Double.parseDouble(data[2 * i + 2]));
        }
        reference.updateChildren(rs);
    }

    public void showAssignment(int position) {
        Intent intent = new Intent(this, ViewAssignment.class);
        intent.putExtra("currentAssignment", position);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("market", market);
        intent.putExtra("scale", scale);
        startActivity(intent);
    }

    public void confirmDeleteAssignment(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.delete_assignment));

        // Setting a Firebase node to null removes it. The position is read when OK is pressed, not
        // when the dialog opens.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete the assignment
                database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/"
                        + globals.classList.get(globals.settings.currentClass).id
                        + "/assignmentList/" + globals.assignmentList.get(position).id
                        ).setValue(null);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, just dismiss the dialog
            }
        });

        builder.show();
    }

    /**
     * Uses the same skip-first-and-last rule as the attendance symbols. Positive notes are typed
     * "P" and negative notes "N", and both lists go out in one update.
     */
    public void createDefaultQuickNotes() {
        String a = preferences.getString("positiveNotes",
                getString(R.string.positive_default));
        String b = preferences.getString("negativeNotes",
                getString(R.string.negative_default));
        String[] data = a.split(",");
        String[] data2 = b.split(",");

        DatabaseReference reference = database.getReference("users/"
                + auth.getUid()
                + "/settings/quickNotes");

        Map<String, Object> rs = new HashMap<>();
        for (int i = 0; i < data.length - 2; i++) {
            String id = reference.push().getKey();
            rs.put(id + "/note", data[i + 1]);
            rs.put(id + "/type", "P");
            QuickNote as = new QuickNote(id, data[i+1], "P");
            globals.positiveNotes.add(as);
        }
        for (int i = 0; i < data2.length - 2; i++) {
            String id = reference.push().getKey();
            rs.put(id + "/note", data2[i + 1]);
            rs.put(id + "/type", "N");
            QuickNote as = new QuickNote(id, data2[i+1], "N");
            globals.negativeNotes.add(as);
        }
        reference.updateChildren(rs);
    }

    public void editAttendanceNote(int position){

        DateFormat nidf = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        Date date = new Date(globals.attendanceList.get(position).date);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle(nidf.format(date));

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(padding * 2, padding, padding * 2, padding);

        EditText editTextInput = new EditText(this);
        editTextInput.setHint(getString(R.string.note_hint));
        editTextInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        // Pre-fills the current note and puts the cursor at its end.
        editTextInput.setText(globals.attendanceList.get(position).notes);
        editTextInput.setSelection(editTextInput.length(), editTextInput.length());
        editTextInput.setMaxLines(4);
        editTextInput.setSingleLine(false);

        container.addView(editTextInput);

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open. Both buttons hide it again on close.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        builder2.setView(container);

        builder2.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String note = editTextInput.getText().toString();
                // The cached note is updated before the remote write, so the table shows the new
                // note right away.
                globals.attendanceList.get(position).notes = note;

                database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/"
                        + globals.classList.get(globals.settings.currentClass).id
                        + "/attendanceList/" + globals.attendanceList.get(position).id
                ).child("notes").setValue(note);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextInput.getWindowToken(), 0);
            }
        });

        // Set up the cancel button
        builder2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextInput.getWindowToken(), 0);
            }
        });

        editTextInput.requestFocus();

        // Create and show the dialog
        Dialog dialog2 = builder2.create();
        dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog2.show();

    }

    /**
     * Order matters here. Each later record refers to a push key made by an earlier step: class to
     * semester, roster and attendance to class and student.
     */
    public void createDefaultSemester() {

        DatabaseReference semesters = database.getReference("users/"
                + auth.getUid()
                + "/settings/semesterList");

        String term = semesters.push().getKey();
        semesters.child(term + "/title")
                .setValue( getString(R.string.semester) + " 1");
        semesters.child(term + "/creationTime")
                .setValue(System.currentTimeMillis() / 1000);

        prefsEditor.putString("savedSemesterId", term);
        // commit writes the preference synchronously, so the semester id is saved before anything
        // else is created.
        prefsEditor.commit();

        DatabaseReference classes = database.getReference("users/"
                + auth.getUid()
                + "/classList");
        String nr = classes.push().getKey();
        classes.child(nr + "/className").setValue(getString(R.string.course) + " 1");
        // This creation time is stored as fractional seconds (a double). The semester's creation
        // time above is stored as whole seconds (a long).
        classes.child(nr + "/creationTime").setValue((System.currentTimeMillis())/ 1000.0);
        classes.child(nr + "/term").setValue(term);
        createDefaultGradeScale(nr);

        DatabaseReference masterList = database.getReference("users/"
                + auth.getUid()
                + "/masterList");

        String nn = masterList.push().getKey();
        masterList.child(nn + "/fName").setValue(getString(R.string.firstNameP));
        masterList.child(nn + "/lName").setValue(getString(R.string.lastNameP));
        masterList.child(nn + "/id").setValue(getString(R.string.idP));

        // Enrolls the placeholder student in the new class with the value "a".
        database.getReference("users/"
                + auth.getUid()
                + "/classInfo/" + nr + "/studentList").child(nn).setValue("a");

        DatabaseReference attendance = database.getReference("users/"
                + auth.getUid()
                + "/classInfo/" + nr + "/attendanceList");
        String nx = attendance.push().getKey();
        attendance.child(nx + "/date").setValue(System.currentTimeMillis()/ 1000.0);
        // Gives the placeholder student the mark "P" in a first attendance record dated now.
        attendance.child(nx + "/data/" + nn).setValue("P");

    }
}
