package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import app.model.ClassroomData;
import app.model.Student2;
import base.BaseActivity;
import compat.ColorHelper;
import graphics.CircularBitmapDrawable;
import graphics.RoundedBitmapFactory;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public GlobalVar G;
    public NestedScrollView scrollView;
    public LinearLayout headerRow;
    public LinearLayout fixedColumn; // names list
    public LinearLayout contentLayout;
    public LinearLayout contentLayout2;
    public LinearLayout contentLayout3;
    public TextView[] nameCells;
    public boolean isBusy = false;
    public String deviceType;
    public LinearLayout[] cardLayouts;
    public TextView dateTextView;
    public TextView[] dateLabels;
    public TextView[] dateLabels2;
    public TextView[] initialsViews;

    public TextView[][] gradeCells; // grade cells
    public LinearLayout[][] cellGrid2;

    public TextView[][] cellBottomText;
    public LinearLayout[][] cellBottomLayout;

    public int cellWidth;
    public int columnCount;
    public int columnCount2;

    public int cellWidth2;
    public int selectedIndex;
    public boolean busy = false;
    public GoogleAccountCredential googleAccountCredential;
    public FirebaseDatabase database;
    public Query dataQuery;
    public ValueEventListener valueListener;
    public ImageView avatar;
    public Query listQuery;
    public int screenWidth;
    public int padding;
    public float scale;
    public int textSize = 16;
    public int firstRunCount;
    public int pageCount;
    public Toolbar toolbar;
    public boolean attendanceSaved;
    public boolean attendanceMode;
    public MaterialButtonToggleGroup toggleButton;
    public String market = "";
    public boolean classesLoaded;
    public boolean attendanceLoaded;
    public Vibrator vibrator;

    public int selectedLayoutIndex;
    public int cellIndex;

    public BottomNavigationView bottomNav;
    public boolean biometricAuthenticated;
    public View.OnClickListener clickListener;

    public class PhotoLoadTask extends AsyncTask<String, Void, String>
    {
        public int count;
        public CircularBitmapDrawable[] photoData;
        public boolean[] photoFound;

        /**
         * The arrays are sized once from the student count at construction. applyPhotos also
         * expects photoViews and initialsViews to have at least that many entries.
         */
        public PhotoLoadTask() {
            count = G.students.size();
            photoData = new CircularBitmapDrawable[count];
            photoFound = new boolean[count];
        }

        public String loadPhotos(String... params) {
            // Load all photos, falling back to a plain round placeholder

            int n=pageCount;
            // A light grey square, pageCount pixels a side, serves as the placeholder.
            // createBitmap throws IllegalArgumentException if pageCount is zero or less.
            Bitmap b = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(ColorHelper.getColor(TeacherAidePro.this, R.color.light_grey));
            c.drawBitmap(b, 0, 0, null);

            // One placeholder drawable instance is shared by every student without a photo.
            CircularBitmapDrawable round = RoundedBitmapFactory.create(getResources(), b);
            round.setCircular(true);

            for (int i = 0; i < count; i++) {
                String file = getExternalFilesDir(null) + "/Photos/" + G.students.get(i).id+".jpg";

                if (new File(file).exists()) {
                    try {
                        BitmapDrawable bd = new BitmapDrawable(getResources(), file);
                        Bitmap extractedBitmap = ThumbnailUtils.extractThumbnail(bd.getBitmap(), pageCount, pageCount);
                        CircularBitmapDrawable circularBitmapDrawable = RoundedBitmapFactory.create(getResources(), extractedBitmap);
                        circularBitmapDrawable.setCircular(true);

                        photoData[i]=circularBitmapDrawable;
                        photoFound[i] = true;
                    } catch (Exception e) {
                        photoData[i]=round;
                        photoFound[i] = false;
                    }
                } else {
                    photoData[i]=round;
                    photoFound[i] = false;
                }
            }
            return null;
        }

        public void applyPhotos(String result) {
            // Apply loaded photos on the main thread
            String s;
            for (int i = 0; i < count; i++) {
                if (photoFound[i]) {
                    photoViews[i].setImageDrawable(photoData[i]);
                    // Initials are cleared so they don't show over a real photo.
                    initialsViews[i].setText("");
                } else {
                    // Initials come from the first letter of each name. When both names are empty,
                    // the placeholder stays blank.
                    s="";
                    if (G.students.get(i).firstName.length()>0) {
                        s=G.students.get(i).firstName.substring(0,1);
                    }
                    if (G.students.get(i).lastName.length()>0) {
                        s+=G.students.get(i).lastName.substring(0,1);
                    }
                    photoViews[i].setImageDrawable(photoData[i]);
                    initialsViews[i].setText(s);
                }
            }
        }

        @Override
        public String doInBackground(String... params) {
            // This runs off the main thread, so only file and bitmap work happens here; views are
            // updated in onPostExecute.
            return loadPhotos(params);
        }

        @Override
        public void onPostExecute(String result) {
            applyPhotos(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    public ImageView [] checkViews;
    public ImageView [] checkIcons;
    public TextView [] detailViews;
    public LinearLayout [] rowLayouts2;

    public ImageView [] photoViews;
    public LinearLayout [] rowLayouts;


    public void updateGradeCells2() {
        for (int s = 0; s < G.students.size(); s++) {
            for (int i = 0; i < G.attendanceDates.size(); i++) {
                refreshGradeCell(s, i);

                // Example: columnCount 100 and scale 2 give 160, and each cell gets half of that,
                // 80 pixels.
                int cellHeight=(columnCount+(int) (30 * scale));

                if (G.settings.showDetails){
                    // This must match the widths in updateDateHeaders so headers line up with
                    // cells. Scale 2 gives 240 with details and 120 without.
                    cellWidth2=(int) (120*scale);

                    cellGrid2[s][i].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight/2));
                    cellBottomLayout[s][i].setVisibility(View.VISIBLE);

                } else{
                    cellBottomLayout[s][i].setVisibility(View.GONE);
                    cellWidth2=(int) (60*scale);
                    cellGrid2[s][i].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight/2));

                }

                final int student = s;
                String att;
                // Rows are matched on column 0 against the student id, and only the first match is
                // used; column 1 holds the shown value. A stream runs per cell, so the cost grows
                // with students × dates × entries.
                List<List<String>> filteredList = G.attendanceDates.get(i).entries.stream()
                        .filter(row -> row.get(0).equals(G.students.get(student).id))
                        .collect(Collectors.toList());

                // Empty when the student has no entry for this date
                att = (filteredList.size() > 0) ? filteredList.get(0).get(1) : "";

                // A missing entry shows the italic "mark" prompt instead of an empty cell.
                if (att.equals("")){
                    cellBottomText[s][i].setText(getString(R.string.mark));
                    cellBottomText[s][i].setTypeface(null, Typeface.ITALIC);

                    cellBottomText[s][i].setTextColor(ColorHelper.getColor(TeacherAidePro.this, R.color.purple_500));
                } else{
                    cellBottomText[s][i].setText(att);
                    cellBottomText[s][i].setTypeface(null, Typeface.NORMAL);
                    cellBottomText[s][i].setTextColor(ColorHelper.getColor(TeacherAidePro.this, R.color.black));

                }

            }
        }
    }

    public void showAlert(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog is not cancelable, so only the OK button closes it.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void updateDateHeaders()
    {
        ClassroomData c2=new ClassroomData();
        // These are the same widths updateGradeCells2 gives the cells, so each header stays
        // aligned with its column.
        if (G.settings.showDetails){
            cellWidth2=(int) (120*scale);
        } else{
            cellWidth2=(int) (60*scale);
        }

        // dateLabels, dateLabels2 and nameCells each need at least one entry per attendance date.
        for (int i = 0; i < G.attendanceDates.size(); i++) {
            dateLabels[i].setWidth(cellWidth2);
            dateLabels2[i].setWidth(cellWidth2);
            nameCells[i].setWidth(cellWidth2);

            dateLabels[i].setText(c2.getMonthName(this,G.attendanceDates.get(i).date));
            dateLabels2[i].setText(c2.getDayOfMonthText(this,G.attendanceDates.get(i).date));
            nameCells[i].setText(c2.getWeekdayName(this,G.attendanceDates.get(i).date));

            dateLabels2[i].setTextColor(ColorHelper.getColor(TeacherAidePro.this, R.color.black));
        }
    }

    public void showItemMenu(View anchor, int index)
    {
        PopupMenu popup = new PopupMenu(this, anchor);

        String[] menuItems={getString(R.string.view_roster),getString(R.string.calc_g),getString(2131886228),
                getString(R.string.import_assignment),getString(R.string.export_g),getString(R.string.delete_a)};
        // This is menuItems with the edit entry inserted before export. The handler matches by
        // title, so the order only affects display.
        String[] menuItems2={getString(R.string.view_roster),getString(R.string.calc_g),getString(2131886228),
                getString(R.string.import_assignment),getString(R.string.edit),getString(R.string.export_g),getString(R.string.delete_a)};

        // The edit item is only offered for a linked class with a signed-in account
        if (googleAccountCredential.getSelectedAccount()!=null &&
                !(G.classes.get(G.settings.selectedClass).courseId.equals("")))
        {
            menuItems=menuItems2;
        }

        for (int i=0;i<menuItems.length;i++)
        {
            popup.getMenu().add(Menu.NONE,i,Menu.NONE,menuItems[i]);
        }

        // Item ids are positions in the array chosen above, and the handler looks titles up
        // through this same array. Both must keep referring to one array.
        final String[] items = menuItems;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (items[item.getItemId()].equals(getString(R.string.view_roster))) {
                    openViewAssignment(index);
                }
                if (items[item.getItemId()].equals(getString(R.string.calc_g))) {
                    calculateGrades(index);
                }
                if (items[item.getItemId()].equals(getString(2131886228))) {
                    showAttendanceDialog(index);
                }
                if (items[item.getItemId()].equals(getString(R.string.import_assignment))) {
                    showImportDialog(index);
                }
                if (items[item.getItemId()].equals(getString(R.string.edit))) {
                    showAssignmentMenu(index, anchor);
                }
                if (items[item.getItemId()].equals(getString(R.string.export_g))) {
                    exportReportPdf(index);
                }
                if (items[item.getItemId()].equals(getString(R.string.delete_a))) {
                    confirmDeleteAssignment(index);
                }
                return true;
            }
        });

        popup.show();
    }

    public void showStudentDialog(String name, String item_text, String id)
    {
        int ts;
        // Larger devices get a larger title; anything other than the two tablet types uses 20.
        if (deviceType.equals("ltablet")) {
            ts=28;
        } else
        if (deviceType.equals("mtablet")) {
            ts=26;
        }  else{
            ts = 20;
        }


        // If the screen is narrower than one cell, the photo gets half the screen width; otherwise
        // it gets a fifth. Example: screenWidth 1080 gives 540 or 216.
        int imageWidth = screenWidth<cellWidth ? screenWidth/2 : screenWidth/5;

        int height=(int) (5*scale);
        LinearLayout master=new LinearLayout(this);
        master.setOrientation(LinearLayout.VERTICAL);
        master.setGravity(Gravity.CENTER);
        master.setPadding(0,height*2,0,height*2);

        LinearLayout imageLayout=new LinearLayout(this);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                imageWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        imageLayout.setLayoutParams(lparams);

        LinearLayout textLayout=new LinearLayout(this);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        TextView title=new TextView(this);
        title.setTextSize(ts);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        title.setTypeface(null, Typeface.BOLD);
        title.setSingleLine(true);
        title.setText(name+" "+item_text);
        title.setEllipsize(TextUtils.TruncateAt.END);

        title.setPadding(height*2,0,height*2,0);
        textLayout.addView(title);

        ImageView ii=new ImageView(this);

        String photoFileName=getExternalFilesDir(null)+"/Photos/"+id+".jpg";

        // The photo is added only if the file exists and decodes; otherwise the dialog shows just
        // the text.
        if (new File(photoFileName).exists()) {
            try {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), photoFileName);
                Bitmap extractedBitmap = ThumbnailUtils.extractThumbnail(bitmapDrawable.getBitmap(), imageWidth, imageWidth);

                CircularBitmapDrawable circularBitmapDrawable = RoundedBitmapFactory.create(getResources(), extractedBitmap);
                circularBitmapDrawable.setCircular(true);

                ii.setImageDrawable(circularBitmapDrawable);

                master.addView(ii);
            } catch (Exception e) {

            }
        }

        master.addView(textLayout);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(master);

        alertDialogBuilder.setCancelable(true).setPositiveButton(getString(R.string.next), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Next asks for another random pick.
                pickRandomStudent();
            }

        }).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void showDateMenu(View anchor, int index) {
        // This is formatted once, when the menu opens, with the device locale: abbreviated
        // weekday, month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("E, MMM d", Locale.getDefault());
        String dateString = sdf.format(new Date(G.attendanceDates.get(index).date));
        PopupMenu popup = new PopupMenu(this, anchor);

        // Records which date column the menu was opened for.
        selectedIndex = index;

        String[] menuItems= {
                getString(R.string.sort),getString(R.string.attendance_note),
                getString(2131886232),getString(R.string.export),getString(R.string.remove),
        };

        String[] menuItems2= {
                getString(R.string.sort),getString(R.string.attendance_note),
                getString(R.string.export),getString(R.string.remove),
        };

        // The first list has one extra entry and is shown only when Play Services is available.
        // Ids differ between the two lists, so the handler matches titles rather than ids.
        if (isPlayServicesAvailable())
        {
            for (int i = 0; i < menuItems.length; i++) {
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
            }
        }
        else{
            for (int i = 0; i < menuItems2.length; i++) {
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems2[i]);
            }

        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().toString().equals(getString(R.string.attendance_note))) {
                    editAttendanceNote(index);
                }
                if (item.getTitle().toString().equals(getString(R.string.sort))) {
                    // Sort students by their entry in this date column

                    for (int i=0;i<G.students.size();i++)
                    {
                        // Keys are read from the grid before sorting, while gradeCells rows still
                        // follow the current student order.
                        G.students.get(i).sortKey=gradeCells[i][index].getText().toString();
                    }

                    Collections.sort(G.students, new Comparator<Student2>() {
                        @Override
                        public int compare(Student2 obj1, Student2 obj2) {
                            // This is plain string order, not AlphanumericComparator, so "10"
                            // sorts before "9". Collections.sort is stable, so students with the
                            // same entry keep their previous order.
                            return obj1.sortKey.compareTo(obj2.sortKey);
                        }
                    });

                    refreshStudentList();
                    refreshLayout();
                }
                if (item.getTitle().toString().equals(getString(2131886232))) {
                    // The dialog opens only when either busy flag is set; otherwise the
                    // subscription dialog is shown.
                    if (busy || isBusy){
                        showAttendanceDialog2(index);

                    } else {
                        showSubscriptionDialog(getString(2131886235));
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.export))) {
                    exportAttendancePdf(index);
                }
                if (item.getTitle().toString().equals(getString(R.string.remove))) {
                    emailDateRecord(index,dateString);
                }
                return true;
            }
        });

        popup.show();
    }

    public String sort;


    public void refreshStudentList()
    {
        // Rows must be detached before they are re-added, because addView throws
        // IllegalStateException for a child that still has a parent. rowLayouts needs at least one
        // entry per student.
        fixedColumn.removeAllViews();

        Log.e("TAP4","displayStudents");
        for (int i = 0; i < G.students.size(); i++) {
            fixedColumn.addView(rowLayouts[i]);
        }

        refreshRosterView();
    }

    public void showAttendanceMenu2(View anchor, int studentIndex, int dateIndex)
    {
        PopupMenu popup = new PopupMenu(this, anchor);

        for (int i=0;i<G.attendanceCodes.size();i++)
            popup.getMenu().add(0,i,0,G.attendanceCodes.get(i).code+"  "+G.attendanceCodes.get(i).description);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is the index into attendanceCodes used to build this menu, so the
                // code list must not change while the menu is open. The code is written under the
                // student id in this date's data node and replaces any earlier value.
                database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/"
                        + G.classes.get(G.settings.selectedClass).classId + "/attendanceList/"
                        + G.attendanceDates.get(dateIndex).dateKey + "/data").
                        child(G.students.get(studentIndex).id).setValue(G.attendanceCodes.get(item.getItemId()).code);

                return true;
            }
        });

        popup.show();
    }
}
