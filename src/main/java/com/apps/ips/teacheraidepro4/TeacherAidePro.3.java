package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.common.io.BaseEncoding;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.model.Assignment;
import model.DateFormatter;
import util.ColorHelper;

public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public static final String[] gmailScopes = new String[]{"https://www.googleapis.com/auth/gmail.send"};

    public boolean isBusy = false;
    public boolean busy = false;
    public boolean attendanceMode;

    public LinearLayout footerLayout;
    public LinearLayout classPanel;

    public GlobalVar globals;

    public ImageView logoImage;
    public LinearLayout logoLayout;
    public TextView[][] gradeCells;
    public LinearLayout[][] cellLayouts;
    public TextView[][] cellBottomTexts;
    public TextView[] detailViews;
    public TextView classLabel;
    public final TextView[] headerCells;


    public FirebaseDatabase database;
    public DatabaseReference classReference;
    public Query assignmentsQuery;
    public Query assignmentQuery;
    public GoogleAccountCredential classroomCredential;
    public boolean classesLoaded;
    public GoogleSignInAccount signedInAccount;
    public FloatingActionButton addButton;
    public List assignments;
    public int assignmentSelected;
    public boolean dialogShown;
    public int selectedPosition;
    public int textSize = 16;

    public SharedPreferences preferences;

    public String market = "";

    public String assignmentKey;


    public void showOptionsMenu() {

        int cnt = 0;

        PopupMenu popup = new PopupMenu(TeacherAidePro.this, addButton);


        // Menu item ids come from cnt and only follow insertion order. The click handler goes by
        // title, so each title must stay unique.
        if (attendanceMode) {

            popup.getMenu().add(0,0, 0, getString(R.string.Students));

            popup.getMenu().add(0,1, 0, getString(R.string.Take_A_Picture));

        } else {


            // Outside attendance mode, the student list entry is offered only for rosters of five
            // or fewer students.
            if (GlobalVar.studentList.size() <= 5) {

                popup.getMenu().add(0, 0, 0, getString(R.string.Students));
                cnt++;
            }


            // Switching only makes sense with more than one class.
            if (GlobalVar.classList.size() > 1)
            {

                popup.getMenu().add(0, cnt, 0, getString(R.string.Switch_Class));
                cnt++;
            }

            // Sync needs a selected Google account and a current class that has a courseId.
            if (classroomCredential.getSelectedAccount() != null) {


                if (!GlobalVar.classList.get(GlobalVar.settings.currentClass).courseId.isEmpty() ) {
                    popup.getMenu().add(0, cnt, 0, getString(R.string.syncClass));
                    cnt++;
                }
            }


            // Settings is always the last item.
            popup.getMenu().add(0, cnt, 0, getString(R.string.Settings2));
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {

                // Every item except Students is gated by the license check. Unlicensed users see
                // one of two subscription messages, depending on whether purchasing is possible.
                if (item.getTitle().toString().equals(getString(R.string.Take_A_Picture)))
                {

                    if (TeacherAidePro.this.isLicensed())
                    {
                        openSettings();
                    }
                    else
                    {
                        if (globals.canPurchase()) {

                            showSubscriptionDialog((getString(R.string.locked)));

                        }
                        else
                        {
                            showSubscriptionDialog((getString(R.string.lockedNonPay)));

                        }
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.Students))) {


                        openStudentList();



                }

                if (item.getTitle().toString().equals(getString(R.string.syncClass)))
                {

                    if (TeacherAidePro.this.isLicensed())
                    {
                        syncFromServer();
                    }
                    else
                    {
                        if (globals.canPurchase()) {

                            showSubscriptionDialog((getString(R.string.locked)));

                        }
                        else
                        {
                            showSubscriptionDialog((getString(R.string.lockedNonPay)));

                        }
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.Settings2))) {

                    if (TeacherAidePro.this.isLicensed())
                    {
                        openSettings();
                    }
                    else
                    {
                        if (globals.canPurchase()) {

                            showSubscriptionDialog((getString(R.string.locked)));

                        }
                        else
                        {
                            showSubscriptionDialog((getString(R.string.lockedNonPay)));

                        }
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.Switch_Class)))
                {
                    if (TeacherAidePro.this.isLicensed())
                    {
                        showClassPicker();
                    }
                    else
                    {
                        if (globals.canPurchase()) {

                            showSubscriptionDialog((getString(R.string.locked)));

                        }
                        else
                        {
                            showSubscriptionDialog((getString(R.string.lockedNonPay)));

                        }
                    }
                }

                return true;
            }
        });

        popup.show();

    }


    /**
     * Builds the HTML attendance report for column x (the same index into attendanceList and the
     * gradeCells/cellBottomTexts columns) under the heading of class classNo. Every student in
     * studentList needs a cell at gradeCells[i][x].
     */
    public String buildReportHtml(int classNo, int x) {

        String sr = "";

        // The ID column appears if at least one student has a non-empty studentId. Students
        // without one get an empty cell.
        int hasID = 0;
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (!GlobalVar.studentList.get(i).studentId.equals("")) {
                hasID = 1;
            }
        }

        int hasComment = 0;


        // The comment column appears only if some entry of this attendance record has a non-empty
        // second field.
        for (int i = 0; i < GlobalVar.attendanceList.get(x).entries.size(); i++) {


            if (!GlobalVar.attendanceList.get(x).entries.get(i).get(1).equals("")) {
                hasComment = 1;

            }

        }


        int categoryCounts[] = new int[GlobalVar.attendanceCodes.size()];

        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            categoryCounts[i] = 0;
        }

        // Counts each code by exact text match against the grid cell. A cell matching no code is
        // counted nowhere. If two codes share the same text, both categories count it, while the
        // student row shows only the first label.
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {

                if (gradeCells[i][x].getText().toString().equals(GlobalVar.attendanceCodes.get(j).code))
                {
                    categoryCounts[j] += 1;
                }
            }
        }


        DateFormatter dateFormatter = new DateFormatter();

        String reportDateStr = dateFormatter.formatDay(TeacherAidePro.this, GlobalVar.attendanceList.get(x).date) + " " + dateFormatter.formatDate(TeacherAidePro.this, GlobalVar.attendanceList.get(x).date);

        sr += "<html><head>" + getReportStyle() + "</head>";

        // The watermark is emitted only when both isBusy and busy are false.
        if (!(isBusy || busy)) {

            sr += "<div class = \"watermark\">" + getString(R.string.demo) + "</div>";

        }

        File file = new File(getExternalFilesDir(null) + "/Logo.png");

        String header = "";
        header = preferences.getString("pdfHeaderText", "");

        if (file.exists())
        {

            Drawable d = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png");

            int imgw = 0;
            int ilgh = 0;
            Bitmap b;

            b = ((BitmapDrawable) d).getBitmap();

            // Scales the logo to a 50 px display height, keeping the aspect ratio with integer
            // division. For example, a 300x150 logo gives imgw = 100.
            imgw = (b.getWidth() * 50) / b.getHeight();
            ilgh = 50;

            // The bitmap is stored at four times the display size (400x200 in the example above)
            // and shown at imgw x 50, so it stays sharp when the page is rendered or printed.
            b = Bitmap.createScaledBitmap(b, imgw * 4, 200, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            b.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] bytes = stream.toByteArray();
            String base64String = BaseEncoding.base64().encode(bytes);

            sr += "<TABLE BORDER=\"0\">";

            sr += "<TR><TD>";

            sr += "<img src=\"data:image/png;base64," + base64String + "\" width=\"" + imgw + "\" height=\"" + ilgh + "\"></TD>";

            sr += "<TD><I>" + "<FONT SIZE=3>";

            // The stored header uses "#!" as a line separator and "*!" in place of commas. With a
            // logo, an empty header still yields one blank line beside the image.
            String[] ar = header.split("#!");

            for (int i = 0; i < ar.length; i++) {
                sr += ar[i].replace("*!", ",") + "<BR>";
            }
            sr += "</I></TD></TR>";
            sr += "</TABLE>";
            sr += "____________________________________________________________________________________________________________________________________________<BR><BR>";
        }
        else
        {
            // Without a logo, the header block and divider are written only when header text
            // exists.
            if (!header.equals(""))
            {
                String[] ar = header.split("#!");

                for (int i = 0; i < ar.length; i++) {
                    sr += ar[i].replace("*!", ",") + "<BR>";
                }
                sr += "____________________________________________________________________________________________________________________________________________<BR><BR>";
            }

        }

        // Class names store commas as "*!" too.
        sr += "<body style='margin:20;'>" + GlobalVar.classList.get(classNo).name.replace("*!", ",") + " " + getString(R.string.on) + ": " + reportDateStr + "<BR><BR>";
        sr += "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\"" + ">";
        sr += "<TR><th class=\"roundLeft\" " + "BGCOLOR=\"#0F73C6\"></th>";
        // Only codes used at least once get a summary column. The label row and the count row
        // apply the same test, so the columns stay aligned.
        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            if (categoryCounts[i] > 0) {

                sr += "<td style=\"width:50px" + "\" " + "BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + GlobalVar.attendanceCodes.get(i).label + "</TD>";
            }
        }
        sr += "<th class=\"roundRight\" " + "BGCOLOR=\"#0F73C6\"></th>";
        sr += "</TR><TR><td " + "BGCOLOR=\"#EBEBEB\"></td>";
        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            if (categoryCounts[i] > 0) {
                sr += "<TD" + " BGCOLOR=\"#EBEBEB\" align=\"center\">" + "<FONT SIZE=3>" + categoryCounts[i] + "</TD>";
            }
        }
        sr += "<td" + " BGCOLOR=\"#EBEBEB\"><td></TR></TABLE><BR>";

        sr += "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\"" + ">";
        sr += "<TR><th class=\"roundLeft\" " + "BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + "&nbsp" + getString(R.string.Last) + "&nbsp</B></Th>";
        sr += "<Th" + " BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.First) + "&nbsp</B></Th>";

        if (hasID == 1) {
            sr += "<Th" + " BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.ID) + "&nbsp</B></Th>";
        }

        if (hasComment == 1) {

            sr += "<Th" + " BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Score) + "&nbsp</B></Th>";
            sr += "<Th class=\"roundRight\" " + "BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Comment) + "&nbsp</B></Th>";
        }
        else
        {
            sr += "<Th class=\"roundRight\" " + "BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Score) + "&nbsp</B></Th>";
        }

        sr += "</TR>";

        for (int i = 0; i < GlobalVar.studentList.size(); i++) {


            // Rows alternate between two grays by index.
            sr += "<TR " + ((i % 2 == 0) ? "BGCOLOR=\"#EBEBEB\"" : "BGCOLOR=\"#F5F5F5\"")  + ">" + "<TD>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(i).firstName + "&nbsp</TD>";//alternate between light gray and very light gray
            sr += "<TD>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(i).lastName + "&nbsp</TD>";

            if (hasID == 1) {

                sr += "<TD>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(i).studentId + "&nbsp</TD>";
            }


            // found stops after the first matching code, so a duplicated code text cannot write
            // two score cells and shift the row.
            boolean found = false;
            for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {

                if (found == false)//So it doesn't print out if we have already found the proper category
                {
                    if (gradeCells[i][x].getText().toString().equals(GlobalVar.attendanceCodes.get(j).code)) {
                        sr += "<TD>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.attendanceCodes.get(j).label + "&nbsp</TD>";
                        found = true;
                    }
                }
            }

            // An unmatched or blank cell still gets an empty score cell, keeping the columns
            // aligned with the header.
            if (found == false)
            {
                sr += "<TD>" + "<FONT SIZE=3>" + "&nbsp</TD>";
            }


            if (hasComment == 1) {


                String comment = "";
                comment = cellBottomTexts[i][x].getText().toString().trim();


                // The placeholder prompt text counts as no comment. Real comments keep their line
                // breaks as <BR>.
                if (!comment.equals(getString(R.string.addComment))) {
                    sr += "<TD><I>" + "<FONT SIZE=3>" + "&nbsp" + comment.replace("\n", "<BR>") + "&nbsp</I></TD>";
                } else {

                    sr += "<TD>" + "<FONT SIZE=3>" + "&nbsp&nbsp</TD>";
                }
            }



            sr += "</TR>";
        }


        sr += "</TABLE>";

        return sr;
    }


    /**
     * Lets the user pick assignments from alist and copies them into the current class's
     * assignmentList in Firebase.
     */
    public void showAssignmentImportDialog(final List alist) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        String assList[] = new String[alist.size()];
        // The listener writes into this array, which is read later by the sync button. All entries
        // start unchecked.
        final boolean selected[] = new boolean[alist.size()];

        for (int i = 0; i < alist.size(); i++) {
            assList[i] = ((Assignment)alist.get(i)).title;

        }

        builder.setTitle(getString(R.string.selectAss));
        builder.setMultiChoiceItems(assList, selected, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {

                if (isChecked) {
                    selected[which] = true;
                } else {
                    selected[which] = false;
                }
            }
        });

        builder.setPositiveButton(getString(R.string.sync), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                String key;

                boolean added = false;

                // nAssigns starts at the existing count and grows with each copy, so the total
                // never passes 199. With 197 existing and 5 checked, only the first 2 checked are
                // added.
                int nAssigns = GlobalVar.assignmentList.size();

                Map<String, Object> emap = new HashMap<>();

                DatabaseReference tempReference = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.currentClass).key + "/assignmentList");


                for (int i = 0; i < alist.size(); i++) {

                    if (selected[i] == true && nAssigns < 199)
                    {

                        // push() creates the new child key on the device. That lets every field be
                        // collected into one map and sent together.
                        key = tempReference.push().getKey();
                        added = true;

                        emap.put( key + "/title", ((Assignment) alist.get(i)).title);
                        emap.put( key + "/details", ((Assignment) alist.get(i)).details);
                        // Stores the import time in seconds, not milliseconds.
                        emap.put( key + "/date", System.currentTimeMillis() / 1000);

                        // Category is written only for classes that use categories.
                        if (GlobalVar.classList.get(GlobalVar.settings.currentClass).useCategories == true)
                        {
                            emap.put( key + "/category", ((Assignment) alist.get(i)).category);
                        }
                        emap.put( key + "/maxPoints", ((Assignment) alist.get(i)).maxPoints);
                        nAssigns++;
                    }
                }


                // updateChildren writes all selected assignments in a single multi-path update.
                // Nothing is sent if none qualified.
                if (added == true) {
                    tempReference.updateChildren(emap);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }



    /**
     * CSS for the report. The round* classes give the first and last header cells rounded corners,
     * and watermark places the demo text over the page.
     */
    public String getReportStyle() {
        String sr = "";
        sr =        "<style>\n"
                  + "th.straight {color: #FFFFFF;}\n"
                  + "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n"
                  + "th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n"
                  + "th.roundLeft {border-radius: 10px 0 0 0;\n" + "color: #FFFFFF}\n"
                  + "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n"
                  + "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"
                  + ".watermark {\n"
                  + "    position: absolute;\n"
                  + "    color: #929292;\n"
                  + "    opacity: 0.25;\n"
                  + "    font-size: 130;\n"
                  + "    width: 100%;\n"
                  + "    top: 10%;    \n"
                  + "    text-align: center;\n"
                  + "    z-index: 0;\n"
                  + "}"
                  + "</style>\n\n";

        return sr;
    }


    /**
     * Refreshes each student's name line and detail line from the display settings, then shows the
     * count of active students. headerCells and detailViews must hold at least studentList.size()
     * entries, in the same order.
     */
    public void refreshRosterView() {

        String col3v = "";
        // number of active students
        int cnt = 0;

        for (int q = 0; q < GlobalVar.studentList.size(); q++) {
            if (!GlobalVar.settings.showNumbers) {
                col3v = "";
            } else
            {
                // Numbers are 1-based. Single digits get a leading space so " 9. " and "10. " line
                // up.
                int number = q + 1;
                if (number < 10) {
                    col3v = " " + number + ". ";
                } else {
                    col3v = number + ". ";
                }
            }

            // Inactive students always show the full name and a red "inactive" label, whatever
            // displayField says. They are left out of the count.
            if (GlobalVar.studentList.get(q).status.equals("inactive")) {
                if (GlobalVar.settings.firstNameFirst)
                {
                    headerCells[q].setText(col3v + GlobalVar.studentList.get(q).firstName + " " + GlobalVar.studentList.get(q).lastName);
                }
                else
                    {
                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).lastName + ", " + GlobalVar.studentList.get(q).firstName);
                    }
                detailViews[q].setText(getString(R.string.inactive));
                detailViews[q].setTextColor(ColorHelper.getColor(this, R.color.red));
            }

            else
            {

                // The color is reset here because a reused view may still be red from an earlier
                // inactive state.
                detailViews[q].setTextColor(ColorHelper.getColor(this, R.color.colorPrimary5));

                if (GlobalVar.settings.firstNameFirst) {

                    // If displayField matches none of these values, the texts keep whatever they
                    // held before. Only the color changes.
                    if (GlobalVar.settings.displayField.equals("id")) {

                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).firstName + " " + GlobalVar.studentList.get(q).lastName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).studentId);
                    }
                    else if (GlobalVar.settings.displayField.equals("name")) {
                        // In "name" mode the two names are split across the lines: the primary one
                        // in the header, the other in the detail view.
                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).firstName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).lastName);
                    }
                    else if (GlobalVar.settings.displayField.equals("advisor")) {

                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).firstName + " " + GlobalVar.studentList.get(q).lastName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).advisor);
                    }
                    else if (GlobalVar.settings.displayField.equals("custom1")) {

                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).firstName + " " + GlobalVar.studentList.get(q).lastName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).custom1);
                    } else if (GlobalVar.settings.displayField.equals("custom2")) {
                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).firstName + " " + GlobalVar.studentList.get(q).lastName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).custom2);
                    }

                } else {

                    if (GlobalVar.settings.displayField.equals("id")) {
                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).lastName + ", " + GlobalVar.studentList.get(q).firstName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).studentId);
                    } else if (GlobalVar.settings.displayField.equals("name")) {
                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).lastName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).firstName);
                    } else if (GlobalVar.settings.displayField.equals("advisor")) {
                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).lastName + ", " + GlobalVar.studentList.get(q).firstName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).advisor);
                    } else if (GlobalVar.settings.displayField.equals("custom1")) {
                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).lastName + ", " + GlobalVar.studentList.get(q).firstName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).custom1);
                    } else if (GlobalVar.settings.displayField.equals("custom2")) {


                        headerCells[q].setText(col3v + GlobalVar.studentList.get(q).lastName + ", " + GlobalVar.studentList.get(q).firstName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).custom2);
                    }
                }
                cnt = cnt + 1;
            }
        }

        // The singular label is used only for exactly one. Zero takes the plural.
        if (cnt == 1) {
            classLabel.setText("(" + cnt + " " + getString(R.string.student) + ")");
        } else {
            classLabel.setText("(" + cnt + " " + getString(R.string.students) + ")");
        }

    }


}
