/*
 * Shows the current class as a tappable grid of circular student photos with names, and exports
 * the same roster as a PDF. onCreate builds one set of unattached views per student (cell,
 * caption, name, label and photo), all indexed by the student's position in globals.studentList.
 * onStart then places those views into rows with arrangeGrid and fills them with loadPhotos, so
 * each time the screen becomes visible again the grid is rebuilt from the current list. onStart
 * also builds the Drive client when the last signed-in account already has the appdata scope.
 * Tapping a cell opens EditStudent for that student, and the export menu item renders an HTML
 * table in an off-screen WebView and hands it to PdfExporter.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.common.io.BaseEncoding;

import base.BaseActivity;
import compat.ColorHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

/**
 * Shows the current class as a grid of student photos with names. Each per-student view array
 * holds maxStudents (200) slots, indexed by the student's position in globals.studentList, so the
 * class must not have more than 200 students.
 */
public class StudentPhotos extends BaseActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int prefsMode = 0;
    public int sectionSpacing;
    public int padding;
    public int dpWidth;
    public int screenWidth, screenHeight;
    /**
     * Fixed capacity of every per-student view array below; the arrays are sized once, when the
     * activity object is created.
     */
    public int maxStudents = 200;
    /**
     * Number of cells per grid row, chosen in onCreate from the screen width in dp (2, 3, 4 or 6);
     * arrangeGrid and the row math depend on it.
     */
    public int columns;
    public int cellWidth, cellHeight;
    /**
     * Pixels per dp, read from the launching intent rather than from the display, and passed on to
     * EditStudent and NameQuiz.
     */
    public float scale;
    public String deviceType;
    public ImageView[] photoViews = new ImageView[maxStudents];
    public TextView titleView, nameViews[] = new TextView[maxStudents], noteViews[] = new TextView[maxStudents];
    public LinearLayout cellLayouts[] = new LinearLayout[maxStudents], rowLayouts[] = new LinearLayout[maxStudents];
    public LinearLayout captionLayouts[] = new LinearLayout[maxStudents], gridContainer, rootLayout;
    public Toolbar toolbar;
    public int selectedIndex;
    public ScrollView photoScroll;
    /**
     * hasSecondaryLabels is recomputed by every loadPhotos call; hasDocsApp is refreshed by
     * checkDocsInstalled just before the PDF viewer intent is built.
     */
    public boolean hasSecondaryLabels, docsChecked, hasDocsApp, hasFullAccess = false, isTeacherMode = false;
    public String className;
    public GlobalVar globals = GlobalVar.getInstance();
    public GoogleSignInAccount signedInAccount;
    public GoogleAccountCredential credential;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    /**
     * Stays null unless onStart finds a signed-in account that holds the Drive appdata permission.
     */
    public Drive driveService;

    public View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cell tags are set to index + 100 when the cells are built, so subtracting 100 gives
            // back the student's position in globals.studentList.
            selectedIndex = (int)view.getTag() - 100;
            Intent editstudentIntent = new Intent(StudentPhotos.this, EditStudent.class);
            editstudentIntent.putExtra("scale", scale);
            editstudentIntent.putExtra("deviceType", deviceType);
            editstudentIntent.putExtra("newStudent", false);
            editstudentIntent.putExtra("sKey", globals.studentList.get(selectedIndex).id);
            // Request code 1000. The student is identified to EditStudent by its id (sKey), not by
            // its list position.
            startActivityForResult(editstudentIntent, 1000);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        GlobalVar appContext = (GlobalVar)getApplicationContext();
        isTeacherMode = appContext.startupMode;
        hasFullAccess = appContext.hasFullAccess();
        // The credential is limited to the Drive appdata scope and retries with exponential
        // backoff; it gets no account until onStart selects the signed-in one.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(new String[]{DriveScopes.DRIVE_APPDATA})).setBackOff(new ExponentialBackOff());
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        // The class name is used in the exported PDF's file name. Backslash, slash, ?, :, ", *, <,
        // > and | are each turned into "-", so a name such as "Math 3/4" becomes "Math 3-4".
        className = globals.classList.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");
        prefs = getSharedPreferences("UserDB", prefsMode);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry "scale" and "deviceType" extras. deviceType is compared
        // with equals, so it must not be null.
        scale = extras.getFloat("scale");
        sectionSpacing = 16;
        deviceType = extras.getString("deviceType");
        // 5 dp converted to pixels. For example, scale 2.625 gives (int)13.125 = 13 px. It is
        // reused for cell padding, title padding and the bottom padding of the grid.
        padding = (int)(5 * scale);
        // Only the two tablet types may rotate; every other device type is locked to portrait.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Get the display size in pixels
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Convert the screen width to dp so we can set the number of
        // columns and the cell width based on the screen size.
        dpWidth = (int)(screenWidth/scale);
        // Each cell gets an equal share of the screen width minus padding on both sides. For
        // example, 1080 px at scale 2.625 is 411 dp, which is under 420, so there are 2 columns
        // and cellWidth = 1080/2 - 2*13 = 514 px.
        if(dpWidth<420) {columns = 2; cellWidth = (screenWidth/columns)-(padding*2);}
        else if(dpWidth<720) {cellWidth = (screenWidth/3)-(padding*2); columns = 3;}
        else if(dpWidth<1000) {cellWidth = (screenWidth/4)-(padding*2); columns = 4;}
        else {cellWidth = (screenWidth/6)-(padding*2); columns = 6;}
        // Cells are square, so the placeholder and the photo thumbnails in loadPhotos are square
        // too, which lets the rounding make true circles.
        cellHeight = cellWidth;
        // Create the root layout
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ColorHelper.getColor(this, R.color.colorPrimary));

        // Create the action bar
        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ColorHelper.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // With edge-to-edge enabled, the toolbar would otherwise sit under the status bar, so the
        // status-bar height is applied as its top margin. Returning CONSUMED stops these insets
        // from reaching other views.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4", ""+bars.top);
            Log.e("TAP4", ""+insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = bars.top;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });

        rootLayout.addView(toolbar);



        // Create the container for the grid of student squares
        gridContainer = new LinearLayout(this);
        gridContainer.setOrientation(LinearLayout.VERTICAL);
        // The grid is given the full screen width in pixels so that the rows of fixed-width cells
        // line up with the widths computed above.
        gridContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        gridContainer.setPadding(0, 0, 0, padding*3);
        gridContainer.setGravity(Gravity.TOP);
        // Create the title bar
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleView = new TextView(this);
        titleView.setTextColor(ColorHelper.getColor(this, R.color.colorAccent2));
        titleView.setTextSize(18);
        titleView.setPadding(padding, padding*2, padding, padding*2);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The title takes half the screen width.
        titleView.setWidth(screenWidth/2);
        titleView.setText(globals.classList.get(globals.settings.classIndex).name);
        titleView.setClickable(true);
        mainLayout.addView(titleView);
        rootLayout.addView(mainLayout);
        // Create scroll view so we can scroll if the list gets too long
        photoScroll = new ScrollView(this);
        photoScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Makes the grid container stretch to the scroll view's height even when a short class
        // does not fill the screen.
        photoScroll.setFillViewport(true);
        rootLayout.addView(photoScroll);
        getSupportActionBar().setTitle(getString(R.string.title_photosOnly));

        int VS = (int)(5*scale);

        // Views are only created here and left unattached; arrangeGrid places them into rows
        // later. Only the first ceil(size/columns) row layouts are ever filled with cells.
        for(int k=0; k<globals.studentList.size(); k++) {
            // For each row we are building a ViewGroup (or really a LinearLayout in this case)
            rowLayouts[k] = new LinearLayout(this);
            rowLayouts[k].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[k].setPadding(0, VS, 0, VS);
            rowLayouts[k].setGravity(Gravity.START);

            // For each cell we are building a ViewGroup (or really a LinearLayout in this case)
            cellLayouts[k] = new LinearLayout(this);
            cellLayouts[k].setOrientation(LinearLayout.VERTICAL);
            // The click listener recovers the student's position from this tag, so the tag must
            // stay in step with the index k.
            cellLayouts[k].setTag(k+100);
            cellLayouts[k].setOnClickListener(photoClickListener);

            captionLayouts[k] = new LinearLayout(this);
            captionLayouts[k].setOrientation(LinearLayout.VERTICAL);
            captionLayouts[k].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            captionLayouts[k].setOrientation(LinearLayout.VERTICAL);

            // Creating the view for the student name
            nameViews[k] = new TextView(this);
            nameViews[k].setTextColor(ColorHelper.getColor(this, R.color.colorAccent2));
            nameViews[k].setWidth(cellWidth);
            nameViews[k].setTextSize(17);
            nameViews[k].setGravity(Gravity.CENTER);
            // Creating the view for any secondary label
            noteViews[k] = new TextView(this);
            noteViews[k].setTextColor(ColorHelper.getColor(this, R.color.colorAccent2));
            noteViews[k].setWidth(cellWidth);
            noteViews[k].setTextSize(14);
            noteViews[k].setGravity(Gravity.CENTER);
            captionLayouts[k].addView(nameViews[k]);
            captionLayouts[k].addView(noteViews[k]);
            // Creating the view for the photo
            photoViews[k] = new ImageView(this);
            // The photo drawable is assigned later, in loadPhotos, and not here.
            photoViews[k].setPadding(padding, padding, padding, padding);
        }
        // Add the grid to the view.
        photoScroll.addView(gridContainer);
        setContentView(rootLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // The Drive client is built only when the signed-in account already has the appdata
        // permission. No sign-in or permission request is started here.
        if(signedInAccount!=null && GoogleSignIn.hasPermissions(signedInAccount, new Scope(DriveScopes.DRIVE_APPDATA))) {
            credential.setSelectedAccountName(signedInAccount.getEmail());
            driveService = new Drive.Builder(httpTransport, jsonFactory, credential).setApplicationName(getString(R.string.app_name)).setRootUrl(GlobalVar.googleRootUrl(Drive.DEFAULT_ROOT_URL)).build();
        }
        // arrangeGrid must run before loadPhotos only for display, but both rely on the views that
        // onCreate created for each current student index.
        arrangeGrid();
        loadPhotos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_addPhotos:
                blankAction();
                break;
            case R.id.action_namequiz:
                Intent nqintent = new Intent(this, NameQuiz.class);
                nqintent.putExtra("scale", scale);
                nqintent.putExtra("deviceType", deviceType);
                startActivity(nqintent);
                break;
            case R.id.action_photoExport:
                exportPdf();
                break;
        }
        // Every branch also falls through to the superclass handler, including the Home case after
        // finish().
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lays out the student cells into rows of the photo grid.
     */
    public void arrangeGrid() {
        // Clear the grid so we can re-arrange it.
        gridContainer.removeAllViews();
        for(int k=0; k<globals.studentList.size(); k++)
            rowLayouts[k].removeAllViews();
        for(int k=0; k<globals.studentList.size(); k++)
            cellLayouts[k].removeAllViews();
        int k;
        // Full rows are filled first. For example, 25 students in 3 columns give 25/3 = 8 full
        // rows holding indices 0 to 23.
        for(int row=0; row<globals.studentList.size()/columns; row++) {
            for(int col=0; col<columns; col++) {
                cellLayouts[row*columns + col].addView(photoViews[row*columns + col]);
                cellLayouts[row*columns + col].addView(captionLayouts[row*columns + col]);
                rowLayouts[row].addView(cellLayouts[row*columns + col]);
            }
            gridContainer.addView(rowLayouts[row]);
        }
        // After the full rows, k is the index of the partial row. In the 25/3 example, 25 % 3 = 1,
        // so row 8 holds only cell 24.
        k = globals.studentList.size()/columns;
        if(globals.studentList.size() % columns > 0) {
            // Partial last row
            for (int col = 0; col < globals.studentList.size() % columns; col++) {
                cellLayouts[k*columns + col].addView(photoViews[k*columns + col]);
                cellLayouts[k*columns + col].addView(captionLayouts[k*columns + col]);
                rowLayouts[k].addView(cellLayouts[k*columns + col]);
            }
            gridContainer.addView(rowLayouts[k]);
        }
    }

    public void blankAction() {

    }

    public void showClassList(View v) {

    }

    public void loadPhotos() {
        String fileName;
        Drawable drawable = getDrawable((R.drawable.empty_photo));
        // A single placeholder bitmap is shared by every student without a usable photo. It is the
        // photoBackground color with the empty_photo drawable inset by a tenth of the cell. For
        // cellWidth 514, the bounds are 51 to 462.
        Bitmap bm = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(ColorHelper.getColor(this, R.color.photoBackground));
        drawable.setBounds(cellWidth/10, cellWidth/10, cellWidth * 9/10, cellHeight * 9/10);
        drawable.draw(canvas);
        // The flag is true when at least one student has a non-empty studentId. In that case every
        // caption shows the label line, and students with no id show it blank.
        hasSecondaryLabels = false;
        for(int m=0; m<globals.studentList.size(); m++)
            if(!globals.studentList.get(m).studentId.equals(""))
                hasSecondaryLabels = true;
        for(int m=0; m<globals.studentList.size(); m++) {
            // Every student's studentId must be non-null; an empty string counts as no label.
            if(!globals.studentList.get(m).studentId.equals(""))
                hasSecondaryLabels = true;
            // Show the student's name
            nameViews[m].setText(globals.studentList.get(m).firstName + " " + globals.studentList.get(m).lastName);
            if(hasSecondaryLabels) {
                noteViews[m].setText(globals.studentList.get(m).studentId);
                noteViews[m].setVisibility(View.VISIBLE);
            } else {
                noteViews[m].setText("");
                noteViews[m].setVisibility(View.GONE);
            }
            // Photos are stored in the app's external files directory under Photos/, named by the
            // student's database id plus .jpg. buildPhotoTableHtml uses the same path.
            fileName = getExternalFilesDir(null)+"/Photos/" + globals.studentList.get(m).id + ".jpg";
            File file = new File(fileName);
            if(file.exists()) {
                try {
                    // extractThumbnail center-crops the image to the square cell size. If decoding
                    // or scaling throws, the catch below shows the placeholder instead.
                    Bitmap bt2 = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(), fileName).getBitmap(), cellWidth, cellHeight);
                    RoundedBitmapDrawable roundDr = RoundedBitmapDrawableFactory.create(this.getResources(), bt2);
                    roundDr.setCircular(true);
                    photoViews[m].setImageDrawable(roundDr);
                } catch (Exception e) {
                    RoundedBitmapDrawable roundDr = RoundedBitmapDrawableFactory.create(this.getResources(), bm);
                    roundDr.setCircular(true);
                    photoViews[m].setImageDrawable(roundDr);
                }
            } else {
                RoundedBitmapDrawable roundDr = RoundedBitmapDrawableFactory.create(this.getResources(), bm);
                // A corner radius of half the width on a square bitmap also draws a circle,
                // matching the circular photos.
                roundDr.setCornerRadius(cellWidth/2);
                photoViews[m].setImageDrawable(roundDr);
            }
        }
    }

    /**
     * Builds the HTML used for the PDF export: a heading, then a table with 8 students per row and
     * each photo embedded inline. Photos are looked up by student key, as in loadPhotos.
     */
    public String buildPhotoTableHtml() {
        // The whole document is built as one HTML string. Each photo is embedded as a base64 data
        // URI, so exportPdf can load it with a null base URL and no file access.
        String tableString = "<body style='margin:30;'>" + globals.classList.get(globals.settings.classIndex).name + " " + getString(R.string.message_schoolPhotos) + " <BR>";
        int i, j;
        tableString = tableString + "<BR>";
        tableString += "<style>";
        tableString += ".imageContainer {\n" +
                "height: 100px;\n" +
                "width: 100px;\n" +
                "background-position: center center;\n" +
                "background-repeat: no-repeat;\n" +
                "overflow: hidden" + ";background-size: cover;\n" +
                "border-radius: 50px;\n" +
                "}\n" +
                "</style>";
        tableString += "<TABLE BORDER=\"1\" cellpadding=\"3\" style=\"border-collapse:collapse;\">";
        // After this loop, i equals size/8, the number of full rows, which the partial-row loop
        // below uses as its starting row.
        for (i = 0; i < globals.studentList.size() / 8; i++) {
            tableString += "<TR>";
            for (j = 0; j < 8; j++) {
                tableString += "<TD align=\"center\"><FONT SIZE=2>";
                if (new File(getExternalFilesDir(null)+"/Photos/" + globals.studentList.get(i*8+j).id + ".jpg").exists()) {
                    String photoFile = getExternalFilesDir(null)+"/Photos/" + globals.studentList.get(i*8+j).id + ".jpg";
                    // Each photo is drawn through an off-screen FrameLayout with a white
                    // background and read back from its drawing cache. The circular crop is
                    // therefore flattened onto white in the PNG.
                    FrameLayout framelay = new FrameLayout(this);
                    framelay.setBackgroundColor(Color.WHITE);
                    ImageView photoImage = new ImageView(this);
                    Bitmap shrinkphoto = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(), photoFile).getBitmap(), 70, 70);
                    RoundedBitmapDrawable roundDr = RoundedBitmapDrawableFactory.create(this.getResources(), shrinkphoto);
                    roundDr.setCircular(true);
                    photoImage.setImageDrawable(roundDr);
                    framelay.addView(photoImage);
                    framelay.measure(70, 70);
                    framelay.layout(0, 0, framelay.getMeasuredWidth(), framelay.getMeasuredHeight());
                    framelay.setDrawingCacheEnabled(true);
                    Bitmap photoThumb = framelay.getDrawingCache();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG quality 100 is lossless. The bytes are base64 encoded and written inline
                    // as a 70x70 image.
                    photoThumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    // Now we need to convert this byteArray to a base64 encoded data
                    tableString += "<img src=\"data:image/png;base64,";
                    tableString += BaseEncoding.base64().encode(byteArray);
                    tableString += "\" width=\"70\" height=\"70\">";
                    tableString += "<br>";
                }
                tableString += globals.studentList.get(i*8+j).firstName + "<BR>" + globals.studentList.get(i*8+j).lastName;
                tableString += "</TD>";
            }
            tableString += "</TR>";
        }
        if ((globals.studentList.size() % 8) > 0) {
            tableString += "<TR>";
            // j runs over the leftover students directly. For example, with 19 students there are
            // 2 full rows (indices 0 to 15), and this row holds indices 16 to 18.
            for (j = i*8; j < (i*8 + globals.studentList.size() % 8); j++) {
                tableString += "<TD align=\"center\"><FONT SIZE=2>";
                if (new File(getExternalFilesDir(null)+"/Photos/" + globals.studentList.get(j).id + ".jpg").exists()) {
                    String photoFile = getExternalFilesDir(null)+"/Photos/" + globals.studentList.get(j).id + ".jpg";
                    FrameLayout framelay = new FrameLayout(this);
                    framelay.setBackgroundColor(Color.WHITE);
                    ImageView photoImage = new ImageView(this);
                    Bitmap shrinkphoto = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(), photoFile).getBitmap(), 70, 70);
                    RoundedBitmapDrawable roundDr = RoundedBitmapDrawableFactory.create(this.getResources(), shrinkphoto);
                    roundDr.setCircular(true);
                    photoImage.setImageDrawable(roundDr);
                    framelay.addView(photoImage);
                    framelay.measure(70, 70);
                    framelay.layout(0, 0, framelay.getMeasuredWidth(), framelay.getMeasuredHeight());
                    framelay.setDrawingCacheEnabled(true);
                    Bitmap photoThumb = framelay.getDrawingCache();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    photoThumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    // Now we need to convert this byteArray to a base64 encoded data
                    tableString += "<img src=\"data:image/png;base64,";
                    tableString += BaseEncoding.base64().encode(byteArray);
                    tableString += "\" width=\"70\" height=\"70\">";
                    tableString += "<br>";
                }
                tableString += globals.studentList.get(j).firstName + "<BR>" + globals.studentList.get(j).lastName;
                tableString += "</TD>";
            }
            tableString += "</TR>";
        }
        tableString += "</TABLE>";
        return tableString;
    }

    public void checkDocsInstalled() {
        docsChecked = false;
        hasDocsApp = false;
        PackageManager pm = getPackageManager();
        try {
            // Check if the google docs app is installed
            pm.getApplicationInfo("com.google.android.apps.docs", 0);
            hasDocsApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasDocsApp = false;
        }
    }

    public void exportPdf() {
        // Create the HTML that we need to display
        String tableString = buildPhotoTableHtml();
        LinearLayout printLayout = new LinearLayout(this);
        // The WebView is sized and laid out by hand at 1000 by 500 px and never attached to the
        // window; PdfExporter is given it in this state.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1000, 500);
        printLayout.setLayoutParams(layoutParams);
        WebView webview = new WebView(this);
        printLayout.addView(webview);
        webview.layout(0, 0, 1000, 500);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.setInitialScale(100);
        // The HTML loads asynchronously, so the PDF is written only from onPageFinished, after the
        // content has loaded.
        webview.loadDataWithBaseURL(null, tableString, "text/html", "utf-8", null);
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
                return false; // Let the WebView load the URL itself
            }
            public void onPageFinished(WebView view, String url) {
                // Generate a PDF
                PdfExporter.writeWebViewToPdf(StudentPhotos.this, webview, getExternalFilesDir(null), "/PDF/StudentPhotos_" + className + ".pdf", false, new PdfExporter.PdfExportCallback() {
                    @Override
                    public void onSuccess(String path) {
                        File photosFile = new File(getExternalFilesDir(null)+"/PDF/StudentPhotos_" + className + ".pdf");
                        // The file is shared through the app's FileProvider, whose authority is
                        // the package name plus ".provider". The read-permission flag below lets
                        // the viewer open the content URI.
                        Uri uri = FileProvider.getUriForFile(StudentPhotos.this, getApplicationContext().getPackageName() + ".provider", photosFile);
                        checkDocsInstalled();
                        Intent intentPdfViewer = new Intent(Intent.ACTION_VIEW);
                        intentPdfViewer.setDataAndType(uri, "application/pdf");
                        // The Google Docs app is targeted when it is installed; otherwise any app
                        // that handles application/pdf may open the file.
                        if(hasDocsApp)
                            intentPdfViewer.setPackage("com.google.android.apps.docs");
                        intentPdfViewer.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        PdfExporter.viewPdf(StudentPhotos.this, intentPdfViewer);
                    }
                    @Override
                    public void onFailure() { }
                });
            }
        });
    }
}
