package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.FirebaseAuth;

import g.b_2;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.model.Semester;

public class ManageStudentList extends b_2 {
    public LinearLayout bottomRow;
    public LinearLayout classLayout;
    public Animation fadeInAnim;
    public Animation fadeOutAnim;
    public FloatingActionButton addButton;
    public int screenWidth;
    public int columnCount, columnCount2, rowCount, gridRowCount, pageIndex, batchSize = 200;
    public LinearLayout[] rowLayouts = new LinearLayout[2500];
    public LinearLayout[] cellLayouts = new LinearLayout[2500];
    public TextView[] nameViews = new TextView[2500];
    public TextView[] gradeViews = new TextView[2500];
    public ImageView[] deleteIcons = new ImageView[2500];
    public MaterialButton[] actionButtons = new MaterialButton[2500];
    public LinearLayout[] cellLayouts2 = new LinearLayout[2500];
    public TextView[] nameViews2 = new TextView[200];
    public TextView[] detailViews = new TextView[2500];
    public ImageView[] avatarViews = new ImageView[200];
    public LinearLayout[] classRows = new LinearLayout[200];
    public ImageView classIcon;
    public ImageView avatarView;
    public int densityIndex;
    public Drive driveService;
    public float scale;
    public String deviceType;
    public SharedPreferences prefs;
    public String lastSelected;
    public TextView countView;
    public TypedValue typedValue;
    public LinearLayout headerLayout;
    public TextView semesterNameView;
    public SharedPreferences.Editor prefsEditor;
    public GoogleSignInAccount signedInAccount;
    public GoogleAccountCredential credential;
    public boolean isDirty = false;
    public GlobalVar globals = GlobalVar.getInstance();
    public FirebaseAuth auth;
    public List classStudentIds = new ArrayList<>();
    public String listMode = "students";

    public void showNewClassPopup(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenu().add(0, 0, 0, getString(R.string.add_semester_popup_title));
        popupMenu.getMenu().add(0, 1, 0, getString(R.string.add_manual_class_popup_title));
        popupMenu.getMenu().add(0, 2, 0, getString(R.string.add_google_class_popup_title));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // Without unlimited access or a basic subscription, only the first semester
                    // can be added. Others may add semesters while fewer than 6 exist.
                    if(!globals.hasUnlimitedAccess() && !globals.hasBasicSubscription() && GlobalVar.semesters.size() != 0) {
                        showSubscriptionPrompt(getString(R.string.upgrade_for_more_semesters));
                    }
                    else if(GlobalVar.semesters.size() < 6) {
                        showAddSemesterDialog();
                    }
                    else {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.msg_you_have_reached_maximum_semesters));
                    }
                }
                if(item.getItemId() == 1) {
                    if (GlobalVar.semesters.size() == 0) {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.prompt_msg_no_semesters));
                    }
                    else if(globals.hasUnlimitedAccess() || (GlobalVar.classes.size() == 0 && GlobalVar.selectedIndex >= 0)) {
                        showAddClassDialog();
                    }
                    else if(globals.hasBasicSubscription() && (GlobalVar.classes.size() < 10)) {
                        showAddClassDialog();
                    }
                    else if(globals.hasExtendedSubscription() && (GlobalVar.classes.size() < 20)) {
                        showAddClassDialog();
                    }
                    else if(globals.hasExtendedSubscription()) {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.msg_you_have_reached_maximum_classes));
                    }
                    else if(globals.hasBasicSubscription()) {
                        showSubscriptionPrompt(getString(R.string.msg_you_have_reached_maximum_classes_premium));
                    }
                    else {
                        showSubscriptionPrompt(getString(R.string.upgrade_to_unlimited));
                    }
                }
                // Import goes through the same tiers as item 1, with each limit one class lower.
                // It starts only when the credential has an account selected; otherwise the Google
                // services settings screen opens.
                if(item.getItemId() == 2) {
                    if (GlobalVar.semesters.size() == 0) {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.prompt_msg_no_semesters));
                    }
                    else if(globals.hasUnlimitedAccess() || (GlobalVar.classes.size() == 0 && GlobalVar.selectedIndex >= 0)) {
                        if (credential.getSelectedAccountName() != null) {
                            // Switches the list to class mode before the load task starts.
                            listMode = "class";
                            new LoadStudentsTask().execute("hi", null, null);
                        }
                        else {
                            Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                            intent.putExtra("scale", scale);
                            intent.putExtra("deviceType", deviceType);
                            startActivity(intent);
                        }
                    }
                    else if(globals.hasBasicSubscription() && (GlobalVar.classes.size() < 9)) {
                        if (credential.getSelectedAccountName() != null) {
                            listMode = "class";
                            new LoadStudentsTask().execute("hi", null, null);
                        }
                        else {
                            Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                            intent.putExtra("scale", scale);
                            intent.putExtra("deviceType", deviceType);
                            startActivity(intent);
                        }
                    }
                    else if(globals.hasExtendedSubscription() && (GlobalVar.classes.size() < 19)) {
                        if (credential.getSelectedAccountName() != null) {
                            listMode = "class";
                            new LoadStudentsTask().execute("hi", null, null);
                        }
                        else {
                            Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                            intent.putExtra("scale", scale);
                            intent.putExtra("deviceType", deviceType);
                            startActivity(intent);
                        }
                    }
                    else if(globals.hasExtendedSubscription()) {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.msg_you_have_reached_maximum_classes));
                    }
                    else if(globals.hasBasicSubscription()) {
                        showSubscriptionPrompt(getString(R.string.msg_you_have_reached_maximum_classes_premium));
                    }
                    else {
                        showSubscriptionPrompt(getString(R.string.upgrade_to_unlimited));
                    }
                }

                return true;
            }
        });
        popupMenu.show();
    }

    public void showSemesterList(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        for(int index = 0; index < GlobalVar.semesters.size(); index++) {
            popupMenu.getMenu().add(0, index, 0, ((Semester) GlobalVar.semesters.get(index)).name);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Menu item ids are the semester list indexes, so the id is used directly as the
                // index.
                GlobalVar.selection.semesterPosition = item.getItemId();
                // commit() writes the chosen semester id synchronously before the classes are
                // reloaded.
                prefsEditor.putString("savedSemesterId", ((Semester) GlobalVar.semesters.get(item.getItemId())).id);
                prefsEditor.commit();
                semesterNameView.setText(((Semester) GlobalVar.semesters.get(item.getItemId())).name);
                loadClasses();
                return true;
            }
        });
        popupMenu.show();
    }

    public void showHelpOverlay() {
        // isDirty stays true while the overlay is shown; a tap anywhere on it hides it and clears
        // the flag.
        isDirty = true;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        classLayout = new LinearLayout(this);
        classLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in multiples of columnCount, with a top gap ten times that value.
        classLayout.setPadding(columnCount, columnCount * 10, columnCount, columnCount);
        classLayout.setBackgroundColor(D.a_2.getColor(this, R.color.helpOverlay));
        classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classLayout.setVisibility(View.GONE);
                isDirty = false;
            }
        });

        int padding = (int) (10*scale);
        TextView text_v = new TextView(this);
        text_v.setTextColor(0xFFFFFFFF);
        if(lastSelected.equals("Amazon")) {
            text_v.setText(getString(R.string.prompt_msg_amazon_version));
        }
        else {
            text_v.setText(getString(R.string.prompt_msg_phone_version));
        }

        // When screenWidth is below rowCount, small fixed side padding is used. Otherwise each
        // side gets a fifth of the width, e.g. 1080 px leaves about 648 px for the text.
        if(screenWidth < rowCount) {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                text_v.setTextSize(16);
            }
            else {
                text_v.setTextSize(18);
            }
            text_v.setPadding(padding*2, padding*6, padding*2, padding*2);
        }
        else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                text_v.setTextSize(16);
            }
            else {
                text_v.setTextSize(18);
            }
            text_v.setPadding(screenWidth/5, padding*2, screenWidth/5, padding*2);
        }
        LinearLayout helpItemsLayout = new LinearLayout(this);
        TextView helpItemsView = new TextView(this);
        helpItemsView.setText(getString(R.string.msg_advanced_help_items));
        helpItemsView.setTextSize(22);
        helpItemsView.setTextColor(0xFFFFFFFF);
        helpItemsView.setTypeface(null, Typeface.BOLD);
        helpItemsView.setPadding(columnCount*4, columnCount*3, columnCount, columnCount);

        helpItemsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the help heading opens the video in a browser or viewer.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=e9Y1UZSdI9A"));
                startActivity(browserIntent);
            }
        });
        helpItemsLayout.addView(helpItemsView);

        classLayout.addView(text_v);
        classLayout.addView(helpItemsLayout);
        // Each call adds a new full-screen layer over the content. Hiding it leaves it in the view
        // tree.
        addContentView(classLayout, params);
    }

    /**
     * Cancel only dismisses the dialog. Next hands the store link to whatever app handles it.
     */
    public void showAmazonDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(getString(R.string.prompt_title_warning))
                .setMessage(getString(R.string.prompt_msg_for_amazon_version))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.alert_btn_next), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri marketUri = Uri.parse("amzn://apps/android?p=com.zoho.sheet.android");
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                        startActivity(marketIntent);

                    }
                })
                .setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builderSingle.create();
        alert.show();
    }

    // Creates the row views for list entries that do not have views yet.
    public void rebuildListViews() {
        // Views are built only for entries past pageIndex and gridRowCount, so rows built earlier
        // are reused. The new rows are not attached to any parent here. With columnCount2 below
        // 650, each text cell is half the screen minus 70 dp. For example, screenWidth 1080 at
        // scale 3 gives 540 - 210 = 330 px; otherwise the cell is a fixed 250 dp, or 750 px at
        // scale 3.
        int spaceWidth = (int) (columnCount2 < 650 ? screenWidth/2 - 70*scale : 250*scale);
        int rowHeight = (int) (45*scale);
        if(GlobalVar.activeStudents.size() > pageIndex) {
            // These arrays hold 200 slots, matching batchSize, so activeStudents must stay within
            // 200 entries.
            for (int l1 = pageIndex; l1 < GlobalVar.activeStudents.size(); l1++) {
                cellLayouts2[l1] = new LinearLayout(this);
                cellLayouts2[l1].setOrientation(LinearLayout.VERTICAL);
                cellLayouts2[l1].setGravity(Gravity.CENTER_VERTICAL);
                cellLayouts2[l1].setLayoutParams(new LinearLayout.LayoutParams(spaceWidth, rowHeight));

                nameViews2[l1] = new TextView(this);
                nameViews2[l1].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                nameViews2[l1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, densityIndex);
                nameViews2[l1].setPadding(columnCount * 2, 0, columnCount, 0);
                nameViews2[l1].setSingleLine(true);
                detailViews[l1] = new TextView(this);
                detailViews[l1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, densityIndex - 4);
                detailViews[l1].setPadding(columnCount * 4, 0, columnCount, columnCount);
                detailViews[l1].setSingleLine(true);

                cellLayouts2[l1].addView(nameViews2[l1]);
                cellLayouts2[l1].addView(detailViews[l1]);

                avatarViews[l1] = new ImageView(this);
                avatarViews[l1].setImageResource(R.drawable.avatar_blank);
                avatarViews[l1].setPadding(columnCount, columnCount, columnCount, columnCount);
                avatarViews[l1].setBackgroundResource(typedValue.resourceId);
                avatarViews[l1].setColorFilter(D.a_2.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

                // Each listener captures its own slot index, not the loop variable.
                final int index = l1;
                avatarViews[l1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStudentMenu(avatarViews[index], index);
                    }
                });

                classRows[l1] = new LinearLayout(this);
                classRows[l1].setOrientation(LinearLayout.HORIZONTAL);
                classRows[l1].setGravity(Gravity.CENTER_VERTICAL);
                classRows[l1].setPadding(0, 0, 0, columnCount);

                classRows[l1].addView(cellLayouts2[l1]);
                classRows[l1].addView(avatarViews[l1]);
            }
            // Marks every active entry as built, so the next call only adds rows for new entries.
            pageIndex = GlobalVar.activeStudents.size();
        }

        // With the same 1080 px width at scale 3, this gives 540 - 270 = 270 px when columnCount2
        // is below 600, and otherwise 220 dp, or 660 px.
        spaceWidth = columnCount2 < 600 ? screenWidth / 2 - (int)(90*scale) : (int) (220*scale);
        rowHeight = (int) (45*scale);
        if(GlobalVar.allStudents.size() > gridRowCount) {
            // These arrays hold 2500 slots, which bounds allStudents.
            for (int l1 = gridRowCount; l1 < GlobalVar.allStudents.size(); l1++) {
                cellLayouts[l1] = new LinearLayout(this);
                cellLayouts[l1].setOrientation(LinearLayout.VERTICAL);
                cellLayouts[l1].setGravity(Gravity.CENTER_VERTICAL);
                cellLayouts[l1].setLayoutParams(new LinearLayout.LayoutParams(spaceWidth, rowHeight));

                nameViews[l1] = new TextView(this);
                nameViews[l1].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                nameViews[l1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, densityIndex);
                nameViews[l1].setPadding(columnCount * 4, 0, columnCount, 0);
                gradeViews[l1] = new TextView(this);
                gradeViews[l1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, densityIndex - 4);
                gradeViews[l1].setPadding(columnCount * 4, 0, columnCount, columnCount);
                gradeViews[l1].setSingleLine(true);

                cellLayouts[l1].addView(nameViews[l1]);
                cellLayouts[l1].addView(gradeViews[l1]);

                rowLayouts[l1] = new LinearLayout(this);
                rowLayouts[l1].setOrientation(LinearLayout.HORIZONTAL);
                rowLayouts[l1].setGravity(Gravity.CENTER_VERTICAL);
                rowLayouts[l1].setPadding(0, 0, 0, columnCount);

                deleteIcons[l1] = new ImageView(this);
                deleteIcons[l1].setImageResource(R.drawable.trash_new);
                deleteIcons[l1].setBackgroundResource(typedValue.resourceId);
                deleteIcons[l1].setPadding(columnCount, columnCount, columnCount, columnCount);
                deleteIcons[l1].setColorFilter(D.a_2.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

                final int index = l1;
                deleteIcons[l1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    showStudentOptions(index);
                    }
                });

                actionButtons[l1] = new MaterialButton(this, null, R.attr.borderlessButtonStyle);
                actionButtons[l1].setIcon(getDrawable(R.drawable.circle_check));
                actionButtons[l1].setOnClickListener(view -> {
                    // Activation is refused once batchSize (200) students are active, which keeps
                    // the active list within its view arrays.
                    if (GlobalVar.activeStudents.size() < batchSize) {
                        activateStudent(index);
                    } else {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.msg_you_have_reached_maximum_students));
                    }
                });

                rowLayouts[l1].addView(deleteIcons[l1]);
                rowLayouts[l1].addView(cellLayouts[l1]);
                rowLayouts[l1].addView(actionButtons[l1]);
            }
            gridRowCount = GlobalVar.allStudents.size();
        }
    }

    /**
     * Uploads one student photo. params[0] is the photo name without the ".jpg" extension.
     */
    public class PhotoUploadTask extends AsyncTask<String, Void, String> {
        public String photoName;
        public boolean folderFound = false;
        public String errorMessage = "";
        public String folderId = "";

        /**
         * Runs off the main thread and needs driveService to be set. It finds or creates the
         * "Student Photos" folder in the app data space, deletes any earlier copy of the photo
         * there and uploads the local file. Any IOException ends the work early; its text is kept
         * in errorMessage and the task always returns null.
         */
        public String doInBackground(String... params) {
            this.photoName = params[0];
            try {
                String pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Student Photos' and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("appDataFolder")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    // If several folders match, the last one listed wins, so every upload goes to
                    // that one folder.
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        this.folderId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // The folder is created only after every result page has been checked, so an
                // existing folder is never duplicated by this run.
                if(!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("appDataFolder"));
                    fileMetadata.setName("Student Photos");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    folderId = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }
                pageToken = null;
                String fileId = "";
                boolean nameMatch = false;
                // Quotes and backslashes in the name are escaped for the Drive query
                String queryName = String.valueOf(photoName).replace("\\", "\\\\").replace("'", "\\'");
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + queryName + ".jpg" + "' and '" + folderId + "' in parents")
                            .setSpaces("appDataFolder")
                            .setFields("nextPageToken, files(id, name, size)")
                            .setPageToken(pageToken)
                            .execute();
                    // Only the last matching file id is kept, so only that copy is deleted below.
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileId = file.getId();
                        nameMatch = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // The old copy is deleted first, so the folder holds one file under this name
                // after the upload.
                if(nameMatch) {
                    driveService.files().delete(fileId).execute();
                    Log.e("TAP4", "nameMatch: true");
                }
                // The local path uses the raw name; only the Drive query text is escaped.
                File photo = new File(getExternalFilesDir(null) + "/Photos" + "/" + photoName + ".jpg");
                FileContent mediaContent = new FileContent("image/jpeg", photo);
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(photoName + ".jpg");
                fileMetadata.setParents(Collections.singletonList(folderId));
                driveService.files().create(fileMetadata, mediaContent)
                        .setFields("id")
                        .execute();
                Log.e("TAP4", "photo saved");

            }
            catch (IOException e) {
                // The error text is kept in errorMessage for later reading.
                Log.e("TAP4", this.errorMessage = e.toString());
                boolean recoverable = e instanceof UserRecoverableAuthIOException;
            }
            return null;
        }

        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread and passes the result to onResult, which does nothing here.
         */
        public void onPostExecute(String result) {
            this.onResult(result);
        }

        public void onResult(String result) {

        }
    }

    /**
     * May be called from a background thread; the status update is posted to the UI thread.
     */
    public void postStatus(String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                ManageStudentList.updateStatus(ManageStudentList.this, message);
            }
        });
    }
}
