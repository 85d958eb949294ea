package com.apps.ips.teacheraidepro4;

import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.base.BaseActivity;
import app.model.Advisor;
import app.model.AttendanceCode;
import app.model.GradePoint;
import app.model.QuickNote;
import app.model.Semester;
import com.google.android.material.button.MaterialButton;
import com.google.api.services.gmail.Gmail;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
    public String deviceType;
    public FirebaseAuth auth;
    public boolean attendanceLoaded;
    public FirebaseDatabase database;
    public boolean isSeatingChart;
    public DatabaseReference classInfoRef;
    public boolean dirty;
    public boolean assignmentMode;
    public boolean isTabletView;
    public boolean classesLoaded;
    public boolean attendanceMode;
    public int padding;
    public ValueEventListener attendanceListener;
    public int currentIndex;
    public int screenWidth;
    public int screenHeight;
    public int cellWidth;
    public int cellHeight;
    public boolean isBusy;
    public String currentClassId;
    public MaterialButton semesterButton;
    public TextView classButton;
    public String currentName;
    public Gmail gmailService;
    public Calendar calendar;
    public int selectedIndex;
    public int smallTextSize;
    public float scale;
    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;
    public int attendanceIndex;
    public TextToSpeech tts;
    public String selectedPosition;
    public int studentCount;
    public int classCount;
    public LinearLayout contentLayout;
    public boolean busy = false;
    public boolean isEditing = false;
    public int textSize = 16;
    public String market = "";
    public int selectedTab = 0;
    public boolean dialogShown = false;
    public final int columnCount;
    public boolean attendanceTaken;
    public boolean emailValid;
    public boolean hasTelephony;
    public String decimalSeparator;
    public int attendanceType;
    public String[] labels;
    public LinearLayout[] columnLayouts;
    public int firstRunCount;
    public GlobalVar vars;
    public View.OnLongClickListener cellLongClickListener;


    public void loadSettings(){
        
        // Detach the listener from the previous call before attaching a new one. Without this,
        // calling loadSettings again would leave several listeners on the same path, and each
        // change would rebuild the lists and call listenClasses once per listener.
        if(classInfoRef!=null&&attendanceListener!=null){
            classInfoRef.removeEventListener(attendanceListener);
        }

        // These values come from local preferences and are read only when loadSettings runs. The
        // database listener below does not refresh them.
        vars.settings.useColor = preferences.getBoolean("useColor", true);
        String sortOptions = "last";
        vars.settings.sortOption = preferences.getString("sortOptions", sortOptions);
        String sortOptions2 = "date";
        vars.settings.sortAssignmentOption = preferences.getString("sortAssignmentOption", sortOptions2);
        assignmentMode = preferences.getBoolean("callOneTime", true);

        isTabletView = preferences.getBoolean("showHands",true);
        isSeatingChart = preferences.getBoolean("randomVoiceEnabled", true);
        dirty=preferences.getBoolean("speakFirstNameOnly", false);



        // The path is built from the current user id, so a signed-in user is expected before this
        // call.
        classInfoRef = database.getReference("users/"+auth.getUid()+"/settings");

        attendanceListener = new ValueEventListener() {
            @Override // Method is called when changes are made to the value
            public void onDataChange(DataSnapshot dataSnapshot) {

                // clear existing list data
                vars.semesterList = new ArrayList<>();



                vars.attendanceCodes = new ArrayList<>();
                vars.gradePoints = new ArrayList<>();

                vars.typePNotes = new ArrayList<>();
                vars.otherNotes = new ArrayList<>();

                vars.advisors = new ArrayList<>();
                // pull values from Firebase into the settings
                if(dataSnapshot.hasChild("showNumbers")) {
                    Object result2 = dataSnapshot.child("showNumbers").getValue();
                    // Boolean.valueOf gives true only for "true" in any letter case. Any other
                    // stored text becomes false.
                    vars.settings.showNumbers = Boolean.valueOf(result2.toString());
                }


                if(dataSnapshot.hasChild("showFirstNameFirst")) {
                    Object result2 = dataSnapshot.child("showFirstNameFirst").getValue();
                    vars.settings.showFirstNameFirst = Boolean.valueOf(result2.toString());
                }
                if(dataSnapshot.hasChild("secondaryData")){
                    Object result2 = dataSnapshot.child("secondaryData").getValue();
                    vars.settings.secondaryData = result2.toString();

                }

                if(dataSnapshot.hasChild("reverseOrder")){
                    Object result2 = dataSnapshot.child("reverseOrder").getValue();
                    vars.settings.reverseOrder = Boolean.valueOf(result2.toString());

                }
                if(dataSnapshot.hasChild("showComments")) {
                    Object result2 = dataSnapshot.child("showComments").getValue();
                    vars.settings.showComments = Boolean.valueOf(result2.toString());
                }

                if(dataSnapshot.hasChild("defaultAttendance")) {
                    Object result2 = dataSnapshot.child("defaultAttendance").getValue();
                    vars.settings.defaultAttendance = result2.toString();
                }

                if(dataSnapshot.hasChild("defaultInactiveAttendance")) {
                    Object result2 = dataSnapshot.child("defaultInactiveAttendance").getValue();
                    vars.settings.defaultInactiveAttendance = result2.toString();
                }

                if(dataSnapshot.hasChild("custom1Title")){
                    Object result2 = dataSnapshot.child("custom1Title").getValue();
                    vars.settings.custom1Title = result2.toString();
                } else{
                    // Keys with an else branch get a default whenever they are missing. Keys
                    // without one, such as showNumbers or sumAttendance1, keep the value left by
                    // an earlier snapshot or by the settings object's initial state.
                    vars.settings.custom1Title = getString(R.string.custom1);
                }
                if(dataSnapshot.hasChild("custom2Title")){
                    Object result2 = dataSnapshot.child("custom2Title").getValue();
                    vars.settings.custom2Title = result2.toString();
                } else{
                    vars.settings.custom2Title = getString(R.string.custom2);
                }

                if(dataSnapshot.hasChild("learnerCharacteristics/IEP/text")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/IEP/text").getValue();
                    vars.settings.iepText= result2.toString();

                } else{
                    vars.settings.iepText= getString(R.string.iep);
                }

                if(dataSnapshot.hasChild("learnerCharacteristics/ELL/text")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/ELL/text").getValue();
                    vars.settings.ellText= result2.toString();

                } else{
                    vars.settings.ellText= getString(R.string.ell);
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/GATE/text")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/GATE/text").getValue();
                    vars.settings.gateText= result2.toString();
                } else{
                    vars.settings.gateText= getString(R.string.gate);
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/XTRA/text")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/XTRA/text").getValue();
                    vars.settings.xtraText= result2.toString();

                } else{
                    vars.settings.xtraText= getString(R.string.extra);
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/IEP/color")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/IEP/color").getValue();
                    vars.settings.iepColor =result2.toString();
                }else{
                    vars.settings.iepColor = "9437FF"; // initial default
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/ELL/color")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/ELL/color").getValue();
                    vars.settings.ellColor = result2.toString();
                }else{
                    vars.settings.ellColor = "FF40FF";
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/GATE/color")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/GATE/color").getValue();
                    vars.settings.gateColor = result2.toString();
                }else{
                    vars.settings.gateColor = "0433FF";
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/XTRA/color")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/XTRA/color").getValue();
                    vars.settings.xtraColor = result2.toString();
                }else{
                    vars.settings.xtraColor = "941751";
                }

                if(dataSnapshot.hasChild("sumAttendance1")){
                    Object result2 = dataSnapshot.child("sumAttendance1").getValue();
                    vars.settings.sumAttendance1 = result2.toString();

                }
                if(dataSnapshot.hasChild("sumAttendance2")){
                    Object result2 = dataSnapshot.child("sumAttendance2").getValue();
                    vars.settings.sumAttendance2 = result2.toString();
                }
                if(dataSnapshot.hasChild("attendanceLongSymbol")){
                    Object result2 = dataSnapshot.child("attendanceLongSymbol").getValue();
                    vars.settings.attendanceLongSymbol = result2.toString();
                }

                String currentLocale = ""+getResources().getConfiguration().locale;

                // Takes the language part of a locale string, e.g. "en_US" gives "en". The locale
                // string must have at least two characters, or substring throws.
                String languageCode = currentLocale.substring(0,2);
                if(dataSnapshot.hasChild("atRiskAbsent1")){
                    Object result2 = dataSnapshot.child("atRiskAbsent1").getValue();
                    vars.settings.atRiskAbsent1 = result2.toString();
                } else if(languageCode.equals("en")){
                    vars.settings.atRiskAbsent1 = "UA";
                }else{
                    vars.settings.atRiskAbsent1 = "AI";
                }

                if(dataSnapshot.hasChild("atRiskAbsent2")){
                    Object result2 = dataSnapshot.child("atRiskAbsent2").getValue();
                    vars.settings.atRiskAbsent2= result2.toString();
                }
                if(dataSnapshot.hasChild("atRiskTardy1")){
                    Object result2 = dataSnapshot.child("atRiskTardy1").getValue();
                    vars.settings.atRiskTardy1 = result2.toString();
                } else if(languageCode.equals("en")){
                    vars.settings.atRiskTardy1 = "TU";
                }else{
                    vars.settings.atRiskTardy1 = "TI";
                }
                if(dataSnapshot.hasChild("atRiskTardy2")){
                    Object result2 = dataSnapshot.child("atRiskTardy2").getValue();
                    vars.settings.atRiskTardy2= result2.toString();
                }
                if(dataSnapshot.hasChild("atRiskTotalAbsence")){
                    Object result2 = dataSnapshot.child("atRiskTotalAbsence").getValue();
                    // The stored value must print as a plain integer. A value such as "3.0" or ""
                    // makes parseInt throw NumberFormatException inside the callback.
                    vars.settings.atRiskTotalAbsence=Integer.parseInt(result2.toString());
                }
                if(dataSnapshot.hasChild("atRiskTardyEqualityInt")){
                    Object result2 = dataSnapshot.child("atRiskTardyEqualityInt").getValue();
                    vars.settings.atRiskTardyEquality=Integer.parseInt(result2.toString());
                }
                if(dataSnapshot.hasChild("atRiskMissingAssignmentInt")){
                    Object result2 = dataSnapshot.child("atRiskMissingAssignmentInt").getValue();
                    vars.settings.atRiskMissingAssignments=Integer.parseInt(result2.toString());

                }
                if(dataSnapshot.hasChild("atRiskMissingSymbol1")){
                    Object result2 = dataSnapshot.child("atRiskMissingSymbol1").getValue();
                    vars.settings.atRiskMissingSymbol1 = result2.toString();
                }
                if(dataSnapshot.hasChild("atRiskMissingSymbol2")){
                    Object result2 = dataSnapshot.child("atRiskMissingSymbol2").getValue();
                    vars.settings.atRiskMissingSymbol2 = result2.toString();
                }
                if(dataSnapshot.hasChild("atRiskGradePercentInt")){
                    Object result2 = dataSnapshot.child("atRiskGradePercentInt").getValue();
                    vars.settings.atRiskGradePercent=Integer.parseInt(result2.toString());

                }
                if(dataSnapshot.hasChild("atRiskImprovementNoteInt")){
                    Object result2 = dataSnapshot.child("atRiskImprovementNoteInt").getValue();
                    vars.settings.atRiskImprovementNotes=Integer.parseInt(result2.toString());
                }
                // Reset before the key check, so a missing template1 leaves an empty list rather
                // than the previous one.
                vars.settings.template1 = new ArrayList<>();
                if(dataSnapshot.hasChild("template1")){
                    Object result2 = dataSnapshot.child("template1").getValue();
                    String[] templateEBuilder = result2.toString().split(",");
                    // values after the first come in pairs
                    for(int i=0; i<(templateEBuilder.length-2)/2;++i){
                        List<String> changeValues = new ArrayList<>();
                        changeValues.add(templateEBuilder[2*i+1]);
                        changeValues.add(templateEBuilder[2*i+2]);
                        vars.settings.template1.add(changeValues);
                    }
                }

                vars.settings.template2 = new ArrayList<>();
                if(dataSnapshot.hasChild("template2")){
                    Object result2 = dataSnapshot.child("template2").getValue();
                    String[] templateEBuilder = result2.toString().split(",");
                    for(int i=0; i<(templateEBuilder.length-2)/2;++i){
                        List<String> changeValues = new ArrayList<>();
                        changeValues.add(templateEBuilder[2*i+1]);
                        changeValues.add(templateEBuilder[2*i+2]);
                        vars.settings.template2.add(changeValues);
                    }
                }

                // grade points beyond the first four are removed from the database
                List<String> toDelete = new ArrayList<>();
                // Children come back in key order. The first four by key are kept, whatever their
                // points, and the rest are removed from the database. That removal changes data
                // under the listened path, so this callback runs again with the trimmed set.
                if(dataSnapshot.hasChild("gradeSettingPoints")){
                    for(DataSnapshot ds: dataSnapshot.child(
                            "gradeSettingPoints").getChildren()
                            ){
                        String pointId = ds.getKey();

                        // points and color are read without a hasChild check, so every grade point
                        // must have both. points must also parse as a double.
                        String points = ds.child("points").getValue().toString();
                        String color = ds.child("color").getValue().toString();

                        Double doublePoints = Double.parseDouble(points);

                        // The size check runs against the list made fresh in this callback, so the
                        // limit of four applies to each snapshot on its own.
                        if(vars.gradePoints.size()<4){
                            GradePoint newPoint = new GradePoint(pointId, doublePoints,
                                    color);
                            vars.gradePoints.add(newPoint);
                        } else{
                            toDelete.add(ds.getKey());
                        }
                    }

                    if(toDelete.size()>0){

                        for(int i=0; i<toDelete.size();++i) {
                            database.getReference("users/" + TeacherAidePro.getFirebaseAuth(TeacherAidePro.this).getUid() + "/settings/" +
                                    "gradeSettingPoints/" + toDelete.get(i)).removeValue();
                        }
                    }
                    // The sort runs after the four are chosen, so the list holds the first four by
                    // key, ordered highest points first.
                    Collections.sort(vars.gradePoints, new Comparator<GradePoint>() {
                        @Override
                        public int compare(GradePoint o1, GradePoint o2) {
                            return Double.compare(o2.points, o1.points);
                        }

                    });
                }

                if(dataSnapshot.hasChild("attendanceSettings")){
                    for(DataSnapshot ds:dataSnapshot.child("attendanceSettings").getChildren()){
                        if(ds.hasChild("symbol")&&ds.hasChild("color")){
                            // Codes missing symbol or color are skipped without being deleted.
                            String key = ds.getKey();
                            String symbol= ds.child("symbol").getValue().toString();
                            // Defaults to the empty string so the code can be built without a
                            // details entry.
                            String details="";
                            // details may be missing; leave it as a blank string
                            if(ds.hasChild("details")) {
                                details = ds.child("details").getValue().toString();
                            }
                            String color = ds.child("color").getValue().toString();
                            // Unlike details and countAsAbsence, creationTime is read without a
                            // check. Every code that has symbol and color must also have
                            // creationTime.
                            Double creationTime = Double.valueOf(ds.child("creationTime").getValue().toString());


                            AttendanceCode newCode = new AttendanceCode(key, symbol, details,color);
                            newCode.creationTime = creationTime;

                            if(ds.hasChild("countAsAbsence")) {
                                newCode.countAsAbsence = Boolean.valueOf(ds.child("countAsAbsence").getValue().toString());
                            }


                            vars.attendanceCodes.add(newCode);

                        }

                    }
                    // Codes are ordered oldest creationTime first, so their display order follows
                    // the order they were made.
                    Collections.sort(vars.attendanceCodes,new Comparator<AttendanceCode>(){
                        @Override
                        public int compare(AttendanceCode a, AttendanceCode b){
                            return Double.compare(a.creationTime, b.creationTime);
                        }
                    });
                }

                if(dataSnapshot.hasChild("quickNotes")){
                    for(DataSnapshot ds:dataSnapshot.child("quickNotes").getChildren()){

                        if(ds.hasChild("note")&&ds.hasChild("type")){

                            String note = ds.child("note").getValue().toString();
                            String type = ds.child("type").getValue().toString();
                            QuickNote newNote =
                                    new QuickNote(ds.getKey(),note,type);

                            // The match is exact and case sensitive. Any other type, including
                            // "p", goes to otherNotes.
                            if(type.equals("P")){
                                vars.typePNotes.add(newNote);
                            }
                            else{
                                vars.otherNotes.add(newNote);
                            }
                        }

                    }
                }

                if(dataSnapshot.hasChild("advisors")){

                    for(DataSnapshot ds:dataSnapshot.child("advisors").getChildren()){

                            // name, phone and email are all read unchecked, so each advisor needs
                            // all three.
                            String name = ds.child("name").getValue().toString();
                            String phone = ds.child("phone").getValue().toString();
                            String email = ds.child("email").getValue().toString();

                            Advisor newAdvisor = new
                                    Advisor(ds.getKey(),name);
                            newAdvisor.phone = phone;
                            newAdvisor.email = email;

                            vars.advisors.add(newAdvisor);
                    }
                }

                if(dataSnapshot.hasChild("semesterList")){

                    for(DataSnapshot ds : dataSnapshot.child("semesterList").getChildren()){
                        String semesterId = ds.getKey();
                        String title = ds.child("title").getValue().toString();

                        Semester newSemester = new Semester(semesterId,title);

                        // creationTime is optional for semesters. Without it, the field keeps
                        // whatever Semester sets by default.
                        if(ds.hasChild("creationTime")) {
                            newSemester.creationTime=
                                    Double.valueOf(ds.child("creationTime").getValue().toString());
                        }

                        vars.semesterList.add(newSemester);
                    }
                }

                // with semesters present, make sure a valid semester is selected before loading its classes
                if(vars.semesterList.size()>0){
                    // The index is reset only when it is out of range. The loop has no break, so
                    // the last semester whose id equals currentClassId wins. With no match, the
                    // first semester is used.
                    if(vars.settings.semesterIndex<0||vars.settings.semesterIndex>=vars.semesterList.size()) {
                        vars.settings.semesterIndex = 0;
                        for (int i = 0; i < vars.semesterList.size(); ++i) {
                            // currentClassId is compared by equals on the semester id, so the
                            // comparison must not be made the other way round while currentClassId
                            // can be null.
                            if (vars.semesterList.get(i).id.equals(currentClassId)) {
                                vars.settings.semesterIndex = i;
                            }
                        }
                    }

                    // The saved id is written only the first time, so later semester changes here
                    // do not overwrite it. commit writes synchronously on the calling thread.
                    if(!preferences.contains("savedSemesterId")){
                        prefsEditor.putString("savedSemesterId", vars.semesterList.
                                get(vars.settings.semesterIndex).id);
                        prefsEditor.commit();
                    }
                    semesterButton.setText(vars.semesterList.get(vars.settings.semesterIndex).title);
                    // Runs on every settings change, not just the first load, so class loading is
                    // restarted each time any setting changes.
                    listenClasses();

                } else{
                    // there are no semesters: hide the semester and class buttons and clear the class list
                    semesterButton.setVisibility(View.INVISIBLE);

                    classButton.setVisibility(View.INVISIBLE);
                    // -1 in both indexes marks that no semester or class is selected.
                    vars.classList = new ArrayList<>();
                    vars.settings.semesterIndex = -1;
                    vars.settings.classIndex = -1;
                    // With no semesters there is no class to listen to, so the master list is
                    // loaded directly.
                    loadMasterList();
                }
            }



            // Errors are ignored. The lists and settings keep whatever the last successful
            // snapshot set.
            @Override // Method is executed if the call gets cancelled
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The listener fires once with the current data and then again after every change under
        // this user's settings.
        classInfoRef.addValueEventListener(attendanceListener);

    }
}
