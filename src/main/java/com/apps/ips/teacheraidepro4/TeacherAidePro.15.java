package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import base.BaseActivity;
import app.model.Assignment;
import app.model.ClassInfo;
import app.model.ClassroomData;
import app.model.GradeCalculator;
import app.model.Semester;
import app.model.Student2;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Main activity. It shows either the attendance grid (visible3 true) or the assignment grade grid
 * (visible3 false) for the class and semester picked from GlobalVar, and it also receives
 * TextToSpeech init callbacks.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public LinearLayout bottomLayout;
    public LinearLayout classPanel;
    public boolean randomEnabled;
    public Query sectionQuery;
    public ValueEventListener assignmentListener;
    public ValueEventListener sectionListener;
    public ValueEventListener sectionListener2;
    public boolean visible3;
    public String mSemesterId;
    public String mClassId;
    public ArrayList records;
    public MaterialButton semesterButton;
    public TextView classButton;
    public Calendar calendar2;
    public int count;
    public GoogleAccountCredential classroomCredential;
    public String accountName;
    public int count2;
    public FloatingActionButton addButton;
    public LinearLayout headerRow;
    public float scale;
    public Vibrator vibrator;
    public TypedValue typedValue;
    public SharedPreferences pref;
    public String str1;
    public SharedPreferences.Editor prefsEditor;
    public String str2;
    public String s3;
    public int rowHeight;
    public ImageView assignmentIcon;
    public LinearLayout footerLayout3;
    public ImageView avatarView;
    public BottomNavigationView bottomNav;
    public String deviceType;
    public LinearLayout gradeLayout;
    public MaterialButtonToggleGroup toggleGroup;
    public LinearLayout contentLayout3;
    public boolean busy = false;
    public int textSize = 16;
    public String market = "";
    public final int columnCount;
    public boolean classLoaded;
    public boolean sectionLoaded;
    public boolean dialogShown;
    public int selectedPosition;
    public int[] counts;
    public LinearLayout[] rowLayouts;
    public LinearLayout[][] cellGrid2;
    public TextView[][] gradeCells;
    public LinearLayout[][] cellBottomLayouts;
    public TextView[][] cellBottomTexts;
    public TextView[] nameCells;
    public TextView[] assignmentCells;
    public TextView[] dateLabels2;
    public LinearLayout[] cardLayouts;
    public LinearLayout[] columnLayouts;
    public List entries;
    public int columnWidth;
    public int cellWidth2;
    public int count3;
    public GlobalVar globals;
    public boolean sectionSaved;
    public boolean isEditing;
    public View.OnClickListener photoClickListener;

    /**
     * visible3 true adds an attendance day, otherwise it opens EditAssignment for a new
     * assignment. Both need at least one student and allow at most 199 dates or assignments, since
     * the count must be below 199 before adding.
     */
    public void addItem() {

        if (this.visible3) {
            if (GlobalVar.attendanceDates.size() < 199) {
                if (GlobalVar.students.size() > 0) {
                    this.addAttendanceDay();
                } else {
                    this.showAlert(TeacherAidePro.this.getString(2131886129), TeacherAidePro.this.getString(2131886112));
                }
            } else {
                this.showAlert(TeacherAidePro.this.getString(2131886129), TeacherAidePro.this.getString(2131886828));
            }
        } else {
            if (GlobalVar.assignments.size() < 199) {
                if (GlobalVar.students.size() <= 0) {
                    this.showAlert(TeacherAidePro.this.getString(2131886129), TeacherAidePro.this.getString(2131886098));
                } else {
                    Intent intent;
                    intent = new Intent(TeacherAidePro.this, EditAssignment.class);

                    intent.putExtra("assignmentFirst", true);
                    // The new assignment's index equals the current count, so it goes at the end.
                    // For example, with 5 assignments it opens index 5.
                    int req = GlobalVar.assignments.size();
                    intent.putExtra("currentAssignment", (int) req);
                    intent.putExtra("scale", scale);

                    intent.putExtra("deviceType", this.deviceType);

                    // Request code 50 identifies this request when the result comes back.
                    TeacherAidePro.this.startActivityForResult(intent, 50);
                    this.sectionSaved = true;
                }
            } else {
                TeacherAidePro.this.showAlert(TeacherAidePro.this.getString(2131886129), TeacherAidePro.this.getString(2131886824));
            }


        }
    }

    /**
     * The positive button clears attendance at position. The negative button and cancelling leave
     * everything unchanged.
     */
    public void confirmClear(final int position, String label) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setMessage(TeacherAidePro.this.getString(2131886444) + " " + label + "?").setCancelable(true).setPositiveButton(TeacherAidePro.this.getString(2131886444), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TeacherAidePro.this.clearAttendance(position);
            }
        }).setNegativeButton(TeacherAidePro.this.getString(2131886293), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        localBuilder.create().show();
    }

    /**
     * GlobalVar.settings.classIndex must be a valid index into GlobalVar.classes, or get throws.
     * Classes without useGradeDialog get a popup menu anchored on the tapped cell.
     */
    public void onGradeCellClick(int row, int column) {
        int selectedClassIdx = GlobalVar.settings.classIndex;
        ClassInfo selectedClass = (ClassInfo) GlobalVar.classes.get(selectedClassIdx);

        if (!selectedClass.useGradeDialog) {
            this.showAttendanceMenu(gradeCells[row][column], row, column);
        } else {
            this.showGradeDialog(row, column, false);
        }


    }

    /**
     * The reset item (id 0) is offered only when randomEnabled is set and at least one class
     * exists. The options item (id 1) is always offered.
     */
    public void randomOptions(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        if (randomEnabled && GlobalVar.classes.size() > 0) {
            popup.getMenu().add(0, 0, 0, getString(2131887135));
        }
        popup.getMenu().add(0, 1, 0, getString(2131887105));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    resetRandomCalled();
                }

                if (item.getItemId() == 1) {
                    Intent intent;
                    intent = new Intent(TeacherAidePro.this, SettingsRandomOptions.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);
                    startActivity(intent);
                }


                return true;
            }
        });

        popup.show();
    }

    /**
     * Reloads photos and the student list, then restores the current mode. getCheckedButtonId
     * returns -1 when no button is checked. When none is checked or the id is above 2, button 1
     * (attendance) or 2 (grades) is checked to match visible3. Ids 1 and 2 keep their state and
     * only redraw the layout. With the toggle group hidden, the bottom navigation item is checked
     * instead and the mode is re-entered.
     */
    public void refreshAll() {
        if (toggleGroup.getVisibility() == View.VISIBLE) {
            if (toggleGroup.getCheckedButtonId() != -1) {
                if (toggleGroup.getCheckedButtonId() > 2) {
                    new PhotoLoadTask().execute(new String[]{"hi", null, null});
                    refreshStudentList();
                    if (visible3) {
                        toggleGroup.check(1);
                        isEditing = true;
                    } else {
                        toggleGroup.check(2);
                        isEditing = true;
                    }
                } else {
                    new PhotoLoadTask().execute(new String[]{"hi", null, null});
                    refreshStudentList();
                    refreshLayout();
                }
            } else {
                new PhotoLoadTask().execute(new String[]{"hi", null, null});
                refreshStudentList();
                if (visible3) {
                    toggleGroup.check(1);
                    isEditing = true;
                } else {
                    toggleGroup.check(2);
                    isEditing = true;
                }
            }
        } else {
            new PhotoLoadTask().execute(new String[]{"hi", null, null});
            refreshStudentList();
            if (visible3) {
                bottomNav.getMenu().findItem(2131296440).setChecked(true);
                enterAttendanceMode();
            } else {
                bottomNav.getMenu().findItem(2131296438).setChecked(true);
                enterGradeMode();
            }


        }
    }

    /**
     * visible3 must be set before refreshLayout so the layout is built for attendance. The class
     * panel is made INVISIBLE rather than GONE, so it keeps its space.
     */
    public void enterAttendanceMode() {
        this.visible3 = true;
        this.classPanel.setVisibility(View.INVISIBLE);
        this.refreshLayout();
        this.saveUiStatus();
        // Rebuilds the options menu, whose items depend on the mode.
        this.invalidateOptionsMenu();
    }

    /**
     * Each menu item id is the class's index in GlobalVar.classes, so the click handler maps the
     * id straight back to the class. The list must not change while the popup is open.
     */
    public void selectClassPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        int i = 0;
        while (i < GlobalVar.classes.size()) {
            ClassInfo aClass = (ClassInfo) GlobalVar.classes.get(i);

            String name = aClass.name;
            popup.getMenu().add(0, i, 0, name);
            ++i;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                addButton.show();

                GlobalVar.settings.classIndex = item.getItemId();
                ClassInfo selectedClass = (ClassInfo) GlobalVar.classes.get(item.getItemId());
                mClassId = selectedClass.id;
                // commit writes synchronously, so the saved id is on disk before students are
                // reloaded.
                prefsEditor.putString("savedClassId", mClassId);
                prefsEditor.commit();

                invalidateOptionsMenu();
                ClassInfo selectedClass2 = (ClassInfo) GlobalVar.classes.get(item.getItemId());
                classButton.setText(selectedClass2.name);
                sectionSaved = true;
                // Students are reloaded only after mClassId is updated, so they are fetched for
                // the newly chosen class.
                listenStudents();


                return true;
            }
        });

        popup.show();
    }

    /**
     * Item ids are semester indexes, as in selectClassPopup. After saving the id, classes are
     * reloaded for the new semester.
     */
    public void selectSemesterPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        int i = 0;
        while (i < GlobalVar.semesters.size()) {
            Semester aSemester = (Semester) GlobalVar.semesters.get(i);
            String name = aSemester.name;
            popup.getMenu().add(0, i, 0, name);
            ++i;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                addButton.show();
                GlobalVar.settings.semesterIndex = item.getItemId();
                Semester aSemester = (Semester) GlobalVar.semesters.get(item.getItemId());
                mSemesterId = aSemester.id;
                prefsEditor.putString("savedSemesterId", mSemesterId);
                prefsEditor.commit();

                Semester aSemester2 = (Semester) GlobalVar.semesters.get(item.getItemId());
                semesterButton.setText(aSemester2.name);
                invalidateOptionsMenu();
                sectionSaved = true;
                listenClasses();

                return true;
            }
        });


        popup.show();

    }

    /**
     * Item 0 sorts assignments by date and any other item sorts them by category.
     * setGroupEnabled(-1, false) only touches group -1, and these items are in group 0.
     */
    public void showSortAssignmentMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        CharSequence[] sortOptions = new CharSequence[]{getString(2131886421), getString(2131886303)};

        int i = 0;
        while (i < sortOptions.length) {
            popup.getMenu().add(0, i, 0, sortOptions[i]);
            ++i;
        }

        popup.getMenu().setGroupEnabled(-1, false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    GlobalVar.settings.sortAssignmentOption = "date";
                } else {
                    GlobalVar.settings.sortAssignmentOption = "category";
                }

                prefsEditor.putString("sortAssignmentOption", GlobalVar.settings.sortAssignmentOption);
                prefsEditor.commit();

                if (GlobalVar.settings.sortAssignmentOption.equals("date")) {

                    // Collections.sort is stable, so assignments with equal dates keep their
                    // previous relative order. A null date throws.
                    Collections.sort(GlobalVar.assignments, new Comparator<Assignment>() {
                        @Override
                        public int compare(Assignment first, Assignment second) {
                            return first.date.compareTo(second.date);
                        }


                    });
                } else {

                    // String.compareTo is case-sensitive, so uppercase categories sort before
                    // lowercase ones.
                    Collections.sort(GlobalVar.assignments, new Comparator<Assignment>() {
                        @Override
                        public int compare(Assignment first, Assignment second) {
                            return first.category.compareTo(second.category);
                        }

                    });
                }

                refreshDisplay();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Items 0 to 3 are matched by id. Items 4 to 6 are matched by title first, so the custom
     * column names decide the key. If custom1Name equals custom2Name, custom1 wins. If either name
     * equals item 6's title, that custom sort is chosen instead of grade.
     */
    public void showSortMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        CharSequence[] sortOptions = new CharSequence[]{this.getString(2131887356), this.getString(2131887357), this.getString(2131887355), this.getString(2131887351), GlobalVar.settings.custom1Name, GlobalVar.settings.custom2Name, this.getString(2131887350)};

        int i = 0;
        while (i < 7) {
            popup.getMenu().add(0, i, 0, sortOptions[i]);
            ++i;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    GlobalVar.settings.sortOption = "first";
                } else if (item.getItemId() == 1) {
                    GlobalVar.settings.sortOption = "last";
                } else if (item.getItemId() == 2) {
                    GlobalVar.settings.sortOption = "id";
                } else if (item.getItemId() == 3) {
                    GlobalVar.settings.sortOption = "advisor";
                } else {
                    String title = item.getTitle().toString();

                    if (title.equals(GlobalVar.settings.custom1Name)) {
                        GlobalVar.settings.sortOption = "custom1";
                    } else {
                        title = item.getTitle().toString();
                        if (title.equals(GlobalVar.settings.custom2Name)) {
                            GlobalVar.settings.sortOption = "custom2";
                        } else if (item.getItemId() == 6) {
                            GlobalVar.settings.sortOption = "grade";
                        }


                    }


                }

                // The chosen key is persisted under "sortOptions" with a synchronous commit.
                prefsEditor.putString("sortOptions", GlobalVar.settings.sortOption);
                prefsEditor.commit();


                // Students are sorted before the list and grid are rebuilt, so the rows come out
                // in the new order.
                sortStudents();
                refreshStudentList();
                refreshDisplay();
                updateCheckIcons();


                return true;
            }
        });
        popup.show();
    }

    /**
     * Refreshes only the grid that matches the current mode.
     */
    public void refreshDisplay() {
        if (this.visible3) {
            updateTermCounts();
            updateDateHeaders();
            updateGradeCells();
        } else {
            this.updateRowTotals();
            this.updateAssignmentHeaders();
            this.displayAssignments();
        }

    }

    /**
     * Same steps as enterAttendanceMode, except the class panel visibility is left unchanged.
     */
    public void enterGradeMode() {
        this.visible3 = false;

        this.refreshLayout();
        this.saveUiStatus();
        this.invalidateOptionsMenu();
    }

    /**
     * Fills the grade grid with one row per student and one column per assignment. The cell arrays
     * must be at least students.size() by assignments.size(), or indexing throws. Each cell's
     * height is rowHeight plus 30 * scale, split in half between the grade part and the comment
     * part. For example, rowHeight 100 and scale 2 give 160, so each half is 80 and the width is
     * 120 * 2 = 240.
     */
    public void displayAssignments() {
        Log.e("TAP4", "display assignment data");
        int i1 = 0;

        GradeCalculator vgd = new GradeCalculator();
        int padding = 30;
        int i = rowHeight + ((int) (((float) padding) * scale));
        cellWidth2 = ((int) (120.0f * scale));

        while (i1 < GlobalVar.students.size()) {
            int i3 = 0;

            while (i3 < GlobalVar.assignments.size()) {
                if (GlobalVar.settings.showComments) {
                    cellBottomLayouts[i1][i3].setVisibility(View.VISIBLE);
                } else {
                    cellBottomLayouts[i1][i3].setVisibility(View.GONE);
                }

                cellGrid2[i1][i3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, i / 2));
                cellBottomLayouts[i1][i3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, i / 2));


                // The lambda can only capture an effectively final copy of the loop index.
                final int i4 = i1;

                // Entries are [studentId, value] pairs; keep the one for this student
                List list = (List) ((Assignment) GlobalVar.assignments.get(i3)).grades.stream().filter(list2 -> ((String) ((List) list2).get(0)).equals(((Student2) GlobalVar.students.get(i4)).id)).collect(Collectors.toList());

                // An empty string stands for "no grade recorded". If several entries match the
                // student, only the first one is used.
                String grade = "";

                if (list.size() > 0) {
                    List list2 = (List) list.get(0);
                    grade = (String) list2.get(1);
                }

                // Only numeric grades get " / points" appended, with points truncated to int. For
                // example, "8.5" out of 10.0 shows the display score plus " / 10". An empty grade
                // also fails parseDouble, so it takes the plain branch.
                try {
                    Double.parseDouble(grade);
                    this.gradeCells[i1][i3].setText(vgd.getDisplayScore(this, grade) + " / " + (int) ((Assignment) GlobalVar.assignments.get(i3)).points);
                } catch (NumberFormatException e) {
                    this.gradeCells[i1][i3].setText(vgd.getDisplayScore(this, grade));
                }

                this.styleCell(i1, i3, grade);


                final int i5 = i1;
                list = (List) ((Assignment) GlobalVar.assignments.get(i3)).comments.stream().filter(list2 -> ((String) ((List) list2).get(0)).equals(((Student2) GlobalVar.students.get(i5)).id)).collect(Collectors.toList());

                String comment = "";

                if (list.size() > 0) {
                    List list2 = (List) list.get(0);

                    comment = (String) list2.get(1);
                }


                // A missing comment shows placeholder text in italics with a different colour, so
                // it can't be mistaken for a real comment.
                if (comment.equals("")) {

                    this.cellBottomTexts[i1][i3].setText(this.getString(2131886100));
                    this.cellBottomTexts[i1][i3].setTypeface(null, Typeface.ITALIC);
                    this.cellBottomTexts[i1][i3].setTextColor(D.a_2.getColor(this, 2131099738));

                } else {

                    this.cellBottomTexts[i1][i3].setText(comment);
                    this.cellBottomTexts[i1][i3].setTypeface(null, Typeface.NORMAL);
                    this.cellBottomTexts[i1][i3].setTextColor(D.a_2.getColor(this, 2131099768));
                }
                ++i3;
            }

            ++i1;
        }

    }

    /**
     * Creates the app's export and backup folders under the app-specific external files directory.
     * mkdirs creates missing parents, so the PDF subfolders don't depend on the order of these
     * checks. The return values are not checked.
     */
    public void createDirectories() {
        File unique_pref_dir;
        File unique_dir2;
        File settingsFolder;
        File folder;
        File folder2;
        File folder3;
        File folder4;
        File folder5;
        File folder6;
        File folder7;
        File folder8;
        unique_pref_dir = new File(this.getExternalFilesDir(null) + "/UserBackup");
        unique_dir2 = new File(this.getExternalFilesDir(null) + "/AutoBackup");
        settingsFolder = new File(this.getExternalFilesDir(null) + "/SettingsBackup");
        folder = new File(this.getExternalFilesDir(null) + "/PDF");
        folder2 = new File(this.getExternalFilesDir(null) + "/PDF/ProgressReports");
        folder3 = new File(this.getExternalFilesDir(null) + "/PDF/SeatingCharts");
        folder4 = new File(this.getExternalFilesDir(null) + "/PDF/Groups");
        folder5 = new File(this.getExternalFilesDir(null) + "/PDF/AtRisk");
        folder6 = new File(this.getExternalFilesDir(null) + "/Photos");
        folder7 = new File(this.getExternalFilesDir(null) + "/CSVExport");
        folder8 = new File(this.getExternalFilesDir(null) + "/CloudBackup");
        if (!unique_pref_dir.exists()) {
            unique_pref_dir.mkdirs();
        }

        if (!unique_dir2.exists()) {
            unique_dir2.mkdirs();
        }

        if (!settingsFolder.exists()) {
            settingsFolder.mkdirs();
        }

        if (!folder.exists()) {
            folder.mkdirs();
        }

        if (!folder2.exists()) {
            folder2.mkdirs();
        }

        if (!folder3.exists()) {
            folder3.mkdirs();
        }

        if (!folder4.exists()) {
            folder4.mkdirs();
        }

        if (!folder5.exists()) {
            folder5.mkdirs();
        }


        if (!folder7.exists()) {
            folder7.mkdirs();
        }

        if (!folder6.exists()) {
            folder6.mkdirs();
        }

        if (!folder8.exists()) {
            folder8.mkdirs();
        }


        // The share image is built only when the file is missing. An existing file is never
        // regenerated.
        File file = new File(this.getExternalFilesDir(null) + "/sharegraphic.jpg");

        if (!file.exists()) {


            Bitmap scaledBitmap, originalBitmap;

            Drawable drawable = D.a_2.getDrawable(this, 2131231023);

            // The cast requires this drawable to be a BitmapDrawable, or it throws
            // ClassCastException.
            originalBitmap = ((BitmapDrawable) drawable).getBitmap();

            // The image is scaled to exactly 1024 x 500, which may change the aspect ratio, and
            // saved as JPEG at quality 90.
            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 1024, 500, true);

            OutputStream out;

            try {
                out = new FileOutputStream(file);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * Header arrays must hold at least assignments.size() entries. The width 120 * scale matches
     * displayAssignments, so headers line up with the grade columns.
     */
    public void updateAssignmentHeaders() {
        ClassroomData dateFormatter = new ClassroomData();
        this.cellWidth2 = ((int) (120.0f * this.scale));

        int i = 0;
        while (i < GlobalVar.assignments.size()) {
            this.nameCells[i].setWidth(this.cellWidth2);
            this.assignmentCells[i].setWidth(this.cellWidth2);
            this.dateLabels2[i].setWidth(this.cellWidth2);

            this.nameCells[i].setText(((Assignment) GlobalVar.assignments.get(i)).name);

            ClassInfo selectedClass = (ClassInfo) GlobalVar.classes.get(GlobalVar.settings.classIndex);

            // With categories on, an empty category shows placeholder text in a different colour.
            // Without categories, the points value is shown truncated to int.
            if (selectedClass.useCategories) {
                if (((Assignment) GlobalVar.assignments.get(i)).category.equals("")) {
                    this.assignmentCells[i].setText(this.getString(2131886300));
                    this.assignmentCells[i].setTextColor(D.a_2.getColor(this, 2131099761));
                } else {
                    {
                        this.assignmentCells[i].setText(((Assignment) GlobalVar.assignments.get(i)).category);

                        this.assignmentCells[i].setTextColor(D.a_2.getColor(this, 2131099768));
                    }
                }
            } else {
                {
                    this.assignmentCells[i].setText((int) ((Assignment) GlobalVar.assignments.get(i)).points + " " + getString(2131887078));
                    this.assignmentCells[i].setTextColor(D.a_2.getColor(this, 2131099768));
                }
            }


            // date is read as epoch milliseconds and shown as month name plus day of month.
            this.dateLabels2[i].setText(dateFormatter.getMonthName(this, ((Assignment) GlobalVar.assignments.get(i)).date.longValue()) + " " + dateFormatter.getDayOfMonthText(this, ((Assignment) GlobalVar.assignments.get(i)).date.longValue()));


            ++i;
        }

    }

    /**
     * Shares text plus the image written by createDirectories. The FileProvider authority (package
     * name + ".provider") must match the provider declared for the app, or getUriForFile throws.
     */
    public final void shareApp() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getString(2131887322);
        File file;
        Uri bmpUri;

        file = new File(this.getExternalFilesDir(null), "sharegraphic.jpg");

        // Get a Uri for the file.
        bmpUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);


        // An unrecognised market value keeps the default share text set above.
        if (market.equals("Google")) {
            shareBody = getString(2131887322);
        } else if (market.equals("Amazon")) {
            shareBody = getString(2131887323);
        } else if (market.equals("SS")) {
            shareBody = getString(2131887324) + "http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=000000500994";
        }

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(2131887325));

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        Uri.fromFile(file);
        // The content Uri, not a file Uri, is attached so the receiving app can read the image
        // through the provider.
        sharingIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        startActivity(Intent.createChooser(sharingIntent, getString(2131887327)));
    }


}
