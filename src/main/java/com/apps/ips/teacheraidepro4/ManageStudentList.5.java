package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.classroom.Classroom;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.base.BaseActivity;
import app.util.ColorHelper;
import java.util.ArrayList;
import java.util.List;

import app.model.ClassInfo;
import app.model.Semester;

/**
 * Row view arrays have a fixed capacity of maxRows, so indexes from 0 to maxRows-1 are the only
 * valid row slots.
 */
public class ManageStudentList extends BaseActivity {
    public EditText searchBox;
    public int columnCount;
    public float scale;
    public LinearLayout listContainer;
    public Classroom classroomService;
    public GoogleAccountCredential driveCredential;
    public TextView classNameView;
    public ExtendedFloatingActionButton extendedFab;
    public int rowCount;
    public int gridRowCount;
    public Animation fadeInAnim;
    public Animation fadeOutAnim;
    public Animation expandAnim;
    public SharedPreferences.Editor prefsEditor;
    public Animation collapseAnim;
    public String deviceType;
    public String lastSelected;
    public int densityIndex;
    public LinearLayout emptyStateLayout;
    public int pageIndex;
    public TypedValue selectableBackground;
    public int maxClassNameLength;
    public int selectedRow;
    public AlertDialog dialog;
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public TextView semesterNameView;
    public ImageView classIcon;
    public ImageView avatarView;
    public LinearLayout classListContainer;
    public int maxRows = 2500;
    public int batchSize = 200;
    /**
     * Field initializers run in textual order, so maxRows is already 2500 here; moving its
     * declaration below these arrays would size them to 0.
     */
    public LinearLayout [] rowLayouts = new LinearLayout[maxRows];
    public TextView [] nameViews = new TextView[maxRows];
    public TextView [] gradeViews = new TextView[maxRows];
    public MaterialButton [] actionButtons = new MaterialButton[maxRows];
    public boolean editMode = false;
    public List studentItems = new ArrayList<>();
    public GlobalVar globalVar = GlobalVar.getInstance();
    public List classStudentIds = new ArrayList<>();

    /**
     * Position indexes globalVar.masterList, not studentList, so callers must pass a master-list
     * index.
     */
    public void showStudentOptions(int position) {
        View sheetView;
        LayoutInflater layoutInflater = getLayoutInflater();
        sheetView = layoutInflater.inflate(R.layout.bottom_sheet_alert_dialog, null);
        LinearLayout sheetLayout2 = sheetView.findViewById(R.id.sheetLayout2);
        sheetLayout2.setBackgroundColor(ColorHelper.getColor(ManageStudentList.this, R.color.core_background_0));
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(this);
        sheetDialog.setContentView(sheetView);
        sheetDialog.setCanceledOnTouchOutside(true);
        sheetDialog.setCancelable(true);

        TextView sheetTitle = sheetDialog.findViewById(R.id.sheetTitle);
        sheetTitle.setText(getString(R.string.menuOptions));
        sheetTitle.setGravity(Gravity.CENTER);
        sheetTitle.setTextSize(17);

        TextView sheetMessage = sheetDialog.findViewById(R.id.sheetMessage);
        sheetMessage.setVisibility(View.VISIBLE);
        sheetMessage.setGravity(Gravity.CENTER);
        sheetMessage.setText(getString(R.string.selectAanOption));

        LinearLayout sheetLayout11 = sheetDialog.findViewById(R.id.sheetLayout1);
        sheetLayout11.setVisibility(View.VISIBLE);

        TextView sheetBtn1 = sheetDialog.findViewById(R.id.sheetBtn1);
        sheetBtn1.setBackgroundResource(selectableBackground.resourceId);
        // Removal runs before the sheet is dismissed, and the position captured here is used even
        // if the list changed while the sheet was open.
        sheetBtn1.setText(getString(R.string.removeStudent)+ " " + globalVar.masterList.get(position).name);
        sheetBtn1.setGravity(Gravity.CENTER);
        sheetBtn1.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.red_1));
        sheetBtn1.setOnClickListener(v -> {
            removeStudent(position);
            sheetDialog.dismiss();});

        TextView noOption = sheetDialog.findViewById(R.id.noOption);
        noOption.setText(getString(R.string.Cancel));
        noOption.setVisibility(View.VISIBLE);
        noOption.setBackgroundResource(selectableBackground.resourceId);
        noOption.setGravity(Gravity.CENTER);
        noOption.setTypeface(null, Typeface.BOLD);
        noOption.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.orange_1));
        noOption.setOnClickListener(v -> sheetDialog.dismiss());

        sheetDialog.show();
    }

    /**
     * Creates a class in the current semester, writes it to Firebase, and makes it the selected
     * class.
     */
    public void showAddClassDialog() {
        final EditText editText;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding is derived from columnCount, so dialog margins scale with it.
        verticalLayout.setPadding(2 * columnCount, columnCount, 2 * columnCount, columnCount);
        final LinearLayout horizontalFieldLayout = new LinearLayout(this);
        editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The cast truncates, e.g. a scale of 2.5 gives a width of 750.
        editText.setWidth((int) (scale * 300));
        editText.setHint(getString(R.string.enterClassName));
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
        horizontalFieldLayout.addView(editText);
        verticalLayout.addView(horizontalFieldLayout);
        builder.setTitle(getString(R.string.newClass));
        builder.setView(verticalLayout);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String editTextStr = editText.getText().toString();
                // Line breaks are stripped only from the name shown in classNameView.
                editTextStr = editTextStr.replace("\n", "").replace("\r", "");
                classNameView.setText(editTextStr);
                classNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.orange_1));
                classIcon.setVisibility(View.VISIBLE);
                extendedFab.setVisibility(View.VISIBLE);

                //SAVE TO FIREBASE
                DatabaseReference classlistRef = database.getReference("users/" +auth.getUid() + "/classList");
                // push() generates a unique key on the client, so the id is known before any
                // network write completes.
                String uniqueID = classlistRef.push().getKey();
                classlistRef.child(uniqueID+"/className").setValue(editText.getText().toString());
                // The creation time is stored in whole seconds, e.g. 1700000000123 ms becomes
                // 1700000000.
                classlistRef.child(uniqueID+"/creationTime").setValue(System.currentTimeMillis()/1000);
                // Precondition: settings.semesterIndex must point into semesterList, or this
                // throws before the grade scale and local list are updated.
                classlistRef.child(uniqueID+"/term").setValue(globalVar.semesterList.get(globalVar.settings.semesterIndex).id);

                //ADD DEFAULT GRADE SCALE
                addDefaultGradeScale(uniqueID);

                //UPDATE GLOBAL CLASS LIST
                ClassInfo cinfo = new ClassInfo(uniqueID,editText.getText().toString());
                cinfo.creationTime = System.currentTimeMillis()/1000;
                globalVar.classList.add(cinfo);
                // The new class is appended, so its index is size-1 and it becomes the selected
                // class.
                globalVar.settings.classIndex = globalVar.classList.size()-1;

                //save the selected class id to shared preferences
                prefsEditor.putString("savedClassId",uniqueID);
                // commit() writes synchronously, so the saved id is on disk before loadStudents
                // runs.
                prefsEditor.commit();
                classListContainer.setVisibility(View.VISIBLE);
                loadStudents();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        Dialog mDialog = builder.create();
        Window dialogWindow = mDialog.getWindow();
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the field and
        // buttons stay reachable.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialog.show();
    }

    /**
     * Creates a semester and switches to it, leaving it with no classes selected.
     */
    public void showAddSemesterDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setPadding(2 * columnCount, columnCount, 2 * columnCount, columnCount);
        final LinearLayout horizontalFieldLayout = new LinearLayout(this);
        final EditText editText;
        editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setWidth((int) (scale * 300));
        editText.setHint(getString(2131887289));
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
        horizontalFieldLayout.addView(editText);
        verticalLayout.addView(horizontalFieldLayout);
        builder.setTitle(getString(R.string.newSemester));
        builder.setView(verticalLayout);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String editTextStr = editText.getText().toString();
                editTextStr = editTextStr.replace("\n", "").replace("\r", "");
                semesterNameView.setText(editTextStr);
             //SAVE TO FIREBASE
                DatabaseReference semesterRef = database.getReference("users/" +auth.getUid() + "/settings/semesterList");
                String uniqueID = semesterRef.push().getKey();
                semesterRef.child(uniqueID+"/title").setValue(editTextStr);
                semesterRef.child(uniqueID+"/creationTime").setValue(System.currentTimeMillis()/1000);
                Semester sinfo = new Semester(uniqueID,editText.getText().toString());
                sinfo.creationTime = System.currentTimeMillis()/1000;
                globalVar.semesterList.add(sinfo);
                // The new semester is appended, so size-1 selects it.
                globalVar.settings.semesterIndex = globalVar.semesterList.size()-1;
                prefsEditor.putString("savedSemesterId",uniqueID);
                prefsEditor.commit();
                // Student, attendance and class lists are replaced before the views rebuild, so
                // the screen shows an empty semester rather than the previous one's data.
                globalVar.studentList = new ArrayList<>();
                globalVar.attendanceList = new ArrayList<>();
                globalVar.classList = new ArrayList<>();
                semesterNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.orange_1));
                avatarView.setVisibility(View.VISIBLE);
                // With the class list empty, the class label becomes a prompt and the class icon
                // and FAB are hidden until a class is added.
                classNameView.setText(getString(R.string.pressOptionIcon));
                classNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.red_1));
                classIcon.setVisibility(View.INVISIBLE);
                extendedFab.setVisibility(View.GONE);
                rebuildListViews();
                filterStudents(searchBox.getText().toString());
                updateStudentColors();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        Dialog mDialog = builder.create();
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialog.show();
    }

    /**
     * Position indexes globalVar.studentList for the selected class, unlike showStudentOptions.
     */
    public void showDeleteStudentDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.moveStudent) + " "+globalVar.studentList.get(position).firstName+" "+globalVar.studentList.get(position).lastName)
                .setMessage(getString(R.string.unassignStudentMsg))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.moveStudent),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DatabaseReference ref = database.getReference(
                                        "users/" +auth.getUid() + "/classInfo/"+globalVar.classList.get(globalVar.settings.classIndex).id+"/studentList");
                                // The id must be read before remove(position), otherwise it would
                                // come from the student that shifts into this slot. Setting a
                                // Firebase value to null deletes the node.
                                ref.child(globalVar.studentList.get(position).id).setValue(null);
                                globalVar.studentList.remove(position);
                                rebuildListViews();
                                filterStudents(searchBox.getText().toString());
                                updateStudentColors();
                            }
                        })
                .setNegativeButton(getString(2131886489),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Deletes every masterList student whose id is in none of the per-class id lists in
     * classStudentIds, both in Firebase and locally. If classStudentIds is empty, every master
     * student is deleted.
     */
    public void removeUnassignedStudents() {
        List<Integer> unassignedStudentIds = new ArrayList<>();
        //for each student in the master list
        for(int i=0; i<globalVar.masterList.size();i++) {
            boolean foundFlag = false;
            //is student id found in any class list
            for(int j=0;j<classStudentIds.size();j++) {
                if (((List) classStudentIds.get(j)).contains(globalVar.masterList.get(i).id)) {
                    foundFlag = true;
                }
            }
            // Indexes are collected in ascending order, which the removal loop below depends on.
            if (!foundFlag) unassignedStudentIds.add(i);
        }

        //remove from master list
        for(int i=0;i<unassignedStudentIds.size();i++) {
            DatabaseReference ref = database.getReference(
                    "users/" + auth.getUid() + "/masterList/" +
                            globalVar.masterList.get(unassignedStudentIds.get(i)-i).id);
            ref.removeValue();
            //Delete from global master list
            globalVar.masterList.remove(unassignedStudentIds.get(i)-i);
        }

        rebuildListViews();
        filterStudents(searchBox.getText().toString());
        showAlert(getString(R.string.msgTitle), getString(R.string.studentsDeleted));
    }

    /**
     * Bottom sheet offering to rebuild the list from Classroom; reached from
     * masterListOptionsPopup only when classroomConnected is true.
     */
    public void showClassOptionsSheet() {
        //Generate bottom sheet options dialog
        View sheetView;
        LayoutInflater layoutInflater = this.getLayoutInflater();
        sheetView = layoutInflater.inflate(R.layout.bottom_sheet_alert_dialog, null);
        LinearLayout sheetLayout2 = sheetView.findViewById(R.id.sheetLayout2);
        sheetLayout2.setBackgroundColor(ColorHelper.getColor(ManageStudentList.this, R.color.core_background_0));
        BottomSheetDialog sheetDialog = new BottomSheetDialog(this);
        sheetDialog.setContentView(sheetView);
        sheetDialog.setCanceledOnTouchOutside(true);
        sheetDialog.setCancelable(true);

        TextView sheetTitle = sheetDialog.findViewById(R.id.sheetTitle);
        sheetTitle.setText(getString(R.string.reloadFromClassroom));
        sheetTitle.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.aqua_1));
        TextView sheetMessage = sheetDialog.findViewById(R.id.sheetMessage);
        sheetMessage.setVisibility(View.VISIBLE);
        sheetMessage.setText(getString(R.string.recreateListInfo));
        sheetMessage.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.black_1));
        LinearLayout layout1 = sheetDialog.findViewById(R.id.sheetLayout1);
        layout1.setVisibility(View.VISIBLE);

        TextView sheetBtn1 = sheetDialog.findViewById(R.id.sheetBtn1);
        sheetBtn1.setText(getString(R.string.reloadClassroom));
        sheetBtn1.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.red_1));
        sheetBtn1.setOnClickListener(v -> {
            loadClassIds();
            sheetDialog.dismiss();});

        TextView noOption = sheetDialog.findViewById(R.id.noOption);
        noOption.setText(getString(R.string.Cancel));
        noOption.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.orange_1));
        noOption.setVisibility(View.VISIBLE);
        noOption.setTypeface(null, Typeface.BOLD);
        noOption.setOnClickListener(v -> sheetDialog.dismiss());
        sheetDialog.show();
    }

    public void masterListOptionsPopup(View view) {
        PopupMenu masterListPopup = new PopupMenu(this, view);
        String[] options = new String[]{getString(2131887117)};
        // The single menu item uses id 0, which the click handler below checks.
        masterListPopup.getMenu().add(0, 0, 0, options[0]);
        masterListPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    if (globalVar.settings.classroomConnected) showClassOptionsSheet();
                    else showAlert(getString(R.string.msgTitle), getString(R.string.notConnected));
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        masterListPopup.show();
    }

    public void showResetClassDialog() {
        AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through Clear or Cancel.
        alert1.setCancelable(false);
        alert1.setTitle(getString(R.string.clearClass));
        alert1.setMessage(getString(R.string.clearClassDataMessage));
        alert1.setPositiveButton(getString(R.string.Clear), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only these five child nodes are removed; the class node, its name and classIndex
                // stay, so the name used in the confirmation message is still valid.
                DatabaseReference dref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globalVar.classList.get(globalVar.settings.classIndex).id);
                dref.child("studentList").removeValue();
                dref.child("attendanceList").removeValue();
                dref.child("assignmentList").removeValue();
                dref.child("seating").removeValue();
                dref.child("studentNotes").removeValue();
                // Local lists are replaced to match the cleared Firebase data before the views
                // rebuild.
                globalVar.studentList = new ArrayList<>();
                globalVar.attendanceList = new ArrayList<>();
                globalVar.assignmentList = new ArrayList<>();
                globalVar.notesList = new ArrayList<>();
                showAlert(getString(R.string.msgTitle), String.format(getResources().getString(R.string.classDataCleared), globalVar.classList.get(globalVar.settings.classIndex).name));
                rebuildListViews();
                filterStudents(searchBox.getText().toString());
            }});

        alert1.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        } );
        AlertDialog alert11 = alert1.create();
        alert11.show();
    }

    /**
     * Leaves selection mode: the container stops taking clicks and the rows are redrawn in their
     * normal state.
     */
    public void exitSelectionMode() {
        editMode = false;
        listContainer.setClickable(false);
        listContainer.setBackgroundColor(Color.TRANSPARENT);
        refreshStudentRows();
    }

}
