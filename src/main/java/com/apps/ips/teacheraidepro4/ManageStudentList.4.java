package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import util.ColorHelper;
import base.BaseActivity;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.ClassInfo;
import app.model.CustomGrade;
import app.model.ClassroomData;
import app.model.GradeScaleEntry;
import app.model.Semester;
import app.model.Category;

/**
 * Screen for managing the current class and its students. The classes, students and scores it
 * shows live in the shared GlobalVar instance, and data is read from and written to the user's
 * subtree in the Firebase database.
 */
public class ManageStudentList extends BaseActivity {

    public GlobalVar globals = GlobalVar.getInstance();

    public int currentIndex = 0;
    public int batchSize = 200;
    public int rowCount;
    public int columnCount2;
    public int maxRows = 2500;
    public int pageIndex;

    /**
     * These arrays are sized from maxRows when the object is built, so maxRows must be declared
     * above them. Changing maxRows afterwards does not resize them.
     */
    public LinearLayout[] rowLayouts = new LinearLayout[maxRows];
    public LinearLayout[] cellLayouts = new LinearLayout[maxRows];

    public TextView[] nameViews = new TextView[maxRows];
    public TextView[] gradeViews = new TextView[maxRows];

    public ImageView classIcon;

    public Animation expandAnim, collapseAnim;

    public TypedValue selectableBackground;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    // Firebase
    public FirebaseDatabase database;
    public FirebaseAuth auth;

    public LinearLayout classLayout;
    public LinearLayout listContainer;

    public TextView classNameView;

    public ExtendedFloatingActionButton extendedFab;
    public FloatingActionButton fab, addButton;

    public EditText searchBox;

    public boolean editMode = false;
    public String deviceType;
    public boolean isDirty = false;
    public AlertDialog dialog;

    public GoogleAccountCredential driveCredential;
    public int gridRowCount;

    public List classIds = new ArrayList<>();
    public List classStudentIds = new ArrayList<>();

    public final HttpTransport httpTransport = new NetHttpTransport();

    /**
     * Collects every class id and, per class, its student ids, before removeUnassignedStudents
     * runs.
     */
    public void loadClassIds() {

        classIds = new ArrayList<>();
        classStudentIds = new ArrayList<>();

        // Reads only the keys under classList, then walks the classes one request at a time
        // through loadStudentLists. A failed read returns without calling anything further, so
        // classIds and classStudentIds stay as the empty lists set just above.
        database.getReference("users/" + auth.getUid() + "/classList").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(Task<DataSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                DataSnapshot dataSnapshot = task.getResult();
                String classId;
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        classId = data.getKey();
                        classIds.add(classId);
                    }
                }
                if (classIds.size() > 0) {
                    loadStudentLists(0);
                } else {
                    removeUnassignedStudents();
                }
            }
        });
    }

    public void classMorePopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        String[] menuItems;

        if(globals.classList.size() > 0 && ((ClassInfo) globals.classList.get(globals.state.classIndex)).classroomId.equals("")){
            menuItems = new String[] {getString(R.string.rename), getString(R.string.set_class_order), getString(R.string.set_default_term), getString(R.string.clear_class_data), getString(R.string.reset_class), getString(R.string.delete_class)};
        }
        else{
            menuItems = new String[] {getString(R.string.rename), getString(R.string.set_class_order), getString(R.string.set_default_term), getString(R.string.clear_class_data), getString(R.string.reset_class), getString(R.string.delete_class), getString(R.string.disassociate_class)};
        }

        // Each item id equals its index in menuItems. The click handler below matches on those
        // ids, so reordering either array changes which action an item runs.
        for (int i = 0; i < menuItems.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        // Items 3 to 5 (clear data, reset, delete) are drawn in the secondary text colour. This
        // relies on both menuItems arrays sharing the same first six entries.
        MenuItem destructiveMenuItem = popup.getMenu().getItem(3);
        SpannableString spannableString = new SpannableString(menuItems[3]);
        spannableString.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, R.color.secondaryTextColor)), 0, spannableString.length(), 0);
        destructiveMenuItem.setTitle(spannableString);

        MenuItem destructiveMenuItem2 = popup.getMenu().getItem(4);
        SpannableString spannableString2 = new SpannableString(menuItems[4]);
        spannableString2.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, R.color.secondaryTextColor)), 0, spannableString2.length(), 0);
        destructiveMenuItem2.setTitle(spannableString2);

        MenuItem destructiveMenuItem3 = popup.getMenu().getItem(5);
        SpannableString spannableString3 = new SpannableString(menuItems[5]);
        spannableString3.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, R.color.secondaryTextColor)), 0, spannableString3.length(), 0);
        destructiveMenuItem3.setTitle(spannableString3);

        // Item 6 exists only when the class has a classroomId, which is the same condition that
        // chose the seven-entry array above.
        if(!((ClassInfo) globals.classList.get(globals.state.classIndex)).classroomId.equals("")){
            MenuItem destructiveMenuItem4 = popup.getMenu().getItem(6);
            SpannableString spannableString4 = new SpannableString(menuItems[6]);
            spannableString4.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, R.color.secondaryTextColor)), 0, spannableString4.length(), 0);
            destructiveMenuItem4.setTitle(spannableString4);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == 0){
                    showRenameClassDialog();
                }
                if(item.getItemId() == 1){
                    if(globals.classList.size() > 1) {
                        Intent classOrderIntent = new Intent(ManageStudentList.this, SettingsClassOrder.class);
                        startActivity(classOrderIntent);
                    } else {
                        showAlert(getString(R.string.action_needed), getString(R.string.no_class_order_text));
                    }
                }
                if(item.getItemId()==2){
                    if(globals.termList.size() > 1) {
                        showTermPicker();
                    } else {
                        showAlert(getString(R.string.action_needed), getString(R.string.no_default_term_text));
                    }
                }
                if(item.getItemId()==3){
                    showClearClassDataDialog();
                }
                if(item.getItemId()==4) {
                    showResetClassDialog();
                }
                if(item.getItemId()==5){
                    showDeleteClassDialog();
                }
                if(item.getItemId()==6){
                    ((ClassInfo) globals.classList.get(globals.state.classIndex)).classroomId = "";
                    database.getReference("users/" + auth.getUid() + "/classList/" + ((ClassInfo) globals.classList.get(globals.state.classIndex)).id + "/classroomId/").removeValue();

                    showAlert(getString(R.string.action_needed), getString(R.string.class_disassociated_text));

                }
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    /**
     * Fetches the student keys of classIds[i], then calls itself for i + 1 from inside the
     * completion callback, so only one request is in flight at a time. The last index hands over
     * to removeUnassignedStudents. A failed read stops the chain there.
     */
    public void loadStudentLists (int i) {

        database.getReference("users/" + auth.getUid() + "/classInfo/" + classIds.get(i) + "/studentList").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(Task<DataSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                DataSnapshot dataSnapshot = task.getResult();
                // A class with no students adds nothing to classStudentIds, so that list can end
                // up shorter than classIds.
                if (dataSnapshot.hasChildren()) {
                    List studentIds = new ArrayList<>();
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        studentIds.add(data.getKey());
                    }
                    classStudentIds.add(studentIds);
                }

                if(i < classIds.size() - 1) {
                    loadStudentLists(i + 1);
                } else {
                    removeUnassignedStudents();
                }
            }
        });

    }

    /**
     * Rebuilds globals.classList for the selected term from the stored class records, then selects
     * the first class and loads its students.
     */
    public void loadClasses(){

        database.getReference("users/" + auth.getUid() + "/classList").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(Task<DataSnapshot> task) {
                // A failed read is treated the same as having no classes for the term: the
                // selection is cleared and the list is emptied.
                if (!task.isSuccessful()) {
                    globals.state.classIndex = -1;
                    classNameView.setText(getString(R.string.add_a_class));
                    classNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.secondaryTextColor));
                    classIcon.setVisibility(View.INVISIBLE);

                    globals.classList = new ArrayList<>();
                    globals.studentList = new ArrayList<>();
                    globals.studentDataList = new ArrayList<>();
                    globals.studentScoreList = new ArrayList<>();

                    extendedFab.setVisibility(View.GONE);

                    // Rebuild, then filter with the current search text, then colour. This is the
                    // same order used after every load, so rows match the search box.
                    rebuildListViews();
                    filterStudents(searchBox.getText().toString());
                    updateStudentColors();
                    return;
                }
                globals.classList = new ArrayList<>();
                DataSnapshot dataSnapshot = task.getResult();
                String classId, className, term;
                if(dataSnapshot.hasChildren()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        term = data.child("term").getValue().toString();
                        // Only classes whose term matches the currently selected term are kept.
                        // Classes from other terms are left out of globals.classList entirely.
                        if(term.equals(((Semester) globals.termList.get(globals.state.termIndex)).id)) {
                            classId = data.getKey();
                            className = data.child("className").getValue().toString();
                            ClassInfo classInfo = new ClassInfo(classId, className);
                            if (data.hasChild("creationTime")) {
                                // Numbers may come back as whole or decimal values. Going through
                                // toString and Double.valueOf accepts both.
                                classInfo.creationTime = Double.valueOf(data.child("creationTime").getValue().toString());
                            }
                            if(data.hasChild("classroomId")){
                                classInfo.classroomId  = data.child("classroomId").getValue().toString();
                            }
                            if (data.hasChild("categoryEnabled")) {
                                // Boolean.parseBoolean gives false for any text other than "true"
                                // in any case. When the child is absent, the ClassInfo default is
                                // kept.
                                classInfo.categoryEnabled = Boolean.parseBoolean(data.child("categoryEnabled").getValue().toString());
                            }
                            if (data.hasChild("weightingEnabled")) {
                                classInfo.weightingEnabled = Boolean.parseBoolean(data.child("weightingEnabled").getValue().toString());
                            }
                            if (data.hasChild("pointsEnabled")) {
                                classInfo.pointsEnabled = Boolean.parseBoolean(data.child("pointsEnabled").getValue().toString());
                            }
                            if (data.hasChild("gradeScaleEnabled")) {
                                classInfo.gradeScaleEnabled = Boolean.parseBoolean(data.child("gradeScaleEnabled").getValue().toString());
                            }
                            if(data.hasChild("categories")){
                                for (DataSnapshot categoryData : data.child("categories").getChildren()) {
                                    String categoryId = categoryData.getKey();
                                    // Entries without a title are skipped, and a missing weighting
                                    // leaves the Category default.
                                    if(categoryData.hasChild("title")) {
                                        String categoryTitle = categoryData.child("title").getValue().toString();
                                        Category category = new Category(categoryId, categoryTitle);
                                        if (categoryData.hasChild("weighting")) {
                                            double weight = Double.valueOf(categoryData.child("weighting").getValue().toString());
                                            category.weighting = weight;
                                        }
                                        classInfo.categories.add(category);
                                    }
                                }
                            }
                            if(data.hasChild("customGrades")) {
                                for (DataSnapshot categoryData : data.child("customGrades").getChildren()) {
                                    String customGradeId = categoryData.getKey();
                                    if(categoryData.hasChild("title")) {
                                        String customGradeTitle = categoryData.child("title").getValue().toString();
                                        CustomGrade customGrade = new CustomGrade(customGradeId, customGradeTitle);
                                        if (categoryData.hasChild("percent")) {
                                            double percent = Double.valueOf(categoryData.child("percent").getValue().toString());
                                            customGrade.percent = percent;
                                        }
                                        classInfo.customGrades.add(customGrade);
                                    }
                                }

                                // Sorted from highest percent to lowest, so the first entry is the
                                // top threshold.
                                classInfo.customGrades.sort(new Comparator<CustomGrade>() {
                                    @Override
                                    public int compare(final CustomGrade lhs, CustomGrade rhs) {
                                        return Double.compare(rhs.percent, lhs.percent);
                                    }
                                });
                            }
                            if(data.hasChild("gradeScale")) {
                                for (DataSnapshot gradeData : data.child("gradeScale").getChildren()) {
                                    String gradeEntryId = gradeData.getKey();
                                    if(gradeData.hasChild("title")) {
                                        String gradeTitle = gradeData.child("title").getValue().toString();
                                        GradeScaleEntry gradeEntry = new GradeScaleEntry(gradeEntryId, gradeTitle);
                                        if (gradeData.hasChild("percent")) {
                                            double percent = Double.valueOf(gradeData.child("percent").getValue().toString());
                                            gradeEntry.percent = percent;
                                        }
                                        classInfo.gradeScale.add(gradeEntry);
                                    }
                                }

                                // Same descending order as customGrades. A grade lookup scanning
                                // from the start meets the highest cut-off first.
                                classInfo.gradeScale.sort(new Comparator<GradeScaleEntry>() {
                                    @Override
                                    public int compare(final GradeScaleEntry lhs, GradeScaleEntry rhs) {
                                        return Double.compare(rhs.percent, lhs.percent);
                                    }
                                });
                            }
                            globals.classList.add(classInfo);
                        }
                    }
                }

                // The first class in read order becomes current, and its id is saved with commit,
                // which writes synchronously before the student load starts.
                if(globals.classList.size()>0) {
                    globals.state.classIndex = 0;
                    prefsEditor.putString("savedClassId", ((ClassInfo) globals.classList.get(0)).id);
                    prefsEditor.commit();

                    classNameView.setText(((ClassInfo) globals.classList.get(0)).name);
                    classNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.primaryTextColor));
                    classIcon.setVisibility(View.VISIBLE);

                    extendedFab.setVisibility(View.VISIBLE);

                    loadStudents();
                }
                else{
                    globals.state.classIndex = -1;
                    classNameView.setText(getString(R.string.add_a_class));
                    classNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.secondaryTextColor));
                    classIcon.setVisibility(View.INVISIBLE);

                    globals.classList = new ArrayList<>();
                    globals.studentList = new ArrayList<>();
                    globals.studentDataList = new ArrayList<>();
                    globals.studentScoreList = new ArrayList<>();

                    extendedFab.setVisibility(View.GONE);

                    rebuildListViews();
                    filterStudents(searchBox.getText().toString());
                    updateStudentColors();
                }
            }
        });
    }

    public void loadStudents(){

        // Reads the student list once. Later changes in the database do not refresh the screen.
        database.getReference("users/" + auth.getUid()+ "/classInfo/" + ((ClassInfo) globals.classList.get(globals.state.classIndex)).id + "/studentList").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ClassroomData m = new ClassroomData();

                m.loadStudents(dataSnapshot);

                rebuildListViews();
                filterStudents(searchBox.getText().toString());
                updateStudentColors();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes a default grade scale for the class, chosen by device language, as title and percent
     * pairs under gradeScale.
     */
    public void addDefaultGradeScale(String classKey){
        String grades = " ,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";

        // The locale string begins with the language code, so "es_MX" gives "es". Any language
        // without its own string keeps the English letter scale.
        String currentLanguage = "" + getResources().getConfiguration().locale;
        currentLanguage = currentLanguage.substring(0,2);

        if(currentLanguage.equals("es")){
            grades = " ,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        }
        else if(currentLanguage.equals("pt")){
            grades = " ,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        }
        else if(currentLanguage.equals("fr")){
            grades = " ,Tr\u00e8s Bien,80,Bien,70,Assez Bien,60,Passable,50,Ajourn\u00e9,0, ";
        }

        String[] gradesList = grades.split(",");

        DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classList/" + classKey + "/gradeScale");

        Map<String, Object> entry = new HashMap<>();

        // The grade string is padded with a single-space element at each end. String.split drops
        // only trailing empty strings, and a space is not empty, so the last element is kept. The
        // length is then 2 + 2 * pairs. For the English scale that is 28 elements, (28 - 2) / 2 =
        // 13 pairs, with titles at 1, 3, 5 and percents at 2, 4, 6. Removing either pad shifts
        // every index.
        for(int i = 0; i < (gradesList.length-2)/2; i++){
            // push() makes a new unique child key for each entry. All titles and percents are
            // gathered into one map so a single updateChildren call writes the whole scale.
            String key = ref.push().getKey();
            entry.put(key + "/title", gradesList[1 + 2*i]);
            entry.put(key + "/percent", Double.parseDouble(gradesList[2 + 2*i]));
        }

        ref.updateChildren(entry);
    }
}
