/*
 * Builds in code a form for adding a new student or editing an existing one. It fills the form
 * from the shared GlobalVar lists, and on save writes the record to the Firebase Realtime Database
 * and back into GlobalVar.allStudents and GlobalVar.studentList. onCreate creates every view, then
 * loadStudent copies the stored values into the string fields and the views; saveStudent reads the
 * views back, builds one update map and finishes the activity. Gender, pronunciation, advisor,
 * date of birth and the parent contact methods live in activity fields set by menus and pickers,
 * while typed values live only in the EditTexts until saving. The photo is a JPEG in the app's
 * external Photos folder, named TempPhoto.jpg for a new student until saving renames it to the key
 * plus .jpg (the name existing students use), and two AsyncTask classes mirror it into a Student
 * Photos folder in the Drive app-data space once onStart has found a signed-in account.
 */
package com.apps.ips.teacheraidepro4;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.icu.util.TimeZone;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import yuku.ambilwarna.AmbilWarnaDialog;

import app.model.StudentRecord;

/**
 * Implements the speech engine's init callback so the TextToSpeech object built in
 * onActivityResult reports back to onInit.
 */
public class EditStudent extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Request codes for startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult branch on them, so each must differ from the others and from the
     * literal 1200 used for the speech data check.
     */
    public final int REQUEST_CAMERA = 1;
    public final int REQUEST_GALLERY = 2;
    public final int REQUEST_CROP = 3;
    public final int REQUEST_CONTACT = 10;
    public final int REQUEST_STORAGE_PERMISSION = 100;
    public final int REQUEST_CONTACTS_PERMISSION = 101;

    /**
     * Typed values live only in these EditTexts between loadStudent, which fills them, and
     * saveStudent, which reads them back into the string fields; onSaveInstanceState and
     * onRestoreInstanceState carry their text across recreation by hand.
     */
    public EditText firstNameEdit, preferredNameEdit, lastNameEdit, phoneEdit, studentIdEdit, emailEdit, phoneticEdit, addressEdit, custom1Edit, custom2Edit;
    public EditText parent1NameEdit, parent1Phone1Edit, parent1Phone2Edit, parent1EmailEdit, parent2NameEdit, parent2Phone1Edit, parent2Phone2Edit, parent2EmailEdit;
    /**
     * Only indexes 0 and 1 are created, as the labels over the two custom fields; tapping either
     * opens showCustomTitlesDialog, which rewrites both.
     */
    public TextView[] customTitleViews = new TextView[4];
    public TextView spacerOne, spacerTwo;
    /**
     * hiddenPanel is blank space toggled by the keyboard listener; parentSection and
     * learnerSection hold the first and second contact's rows and are shown or hidden together by
     * hasStudentData and the expand row.
     */
    public LinearLayout hiddenPanel, contentColumn, parentSection, learnerSection, addressContainer, innerScrollViewLayout;
    public ScrollView innerScrollView;
    /**
     * Each of these must be non-null after loadStudent because later code calls equals on them;
     * gender, pronunciation, advisor and dateOfBirth are changed only by menus, the toggle and the
     * date dialogs, so saveStudent takes them from here rather than from a view.
     */
    public String deviceType, firstName, preferredName, lastName, studentId, phonetic, pronunciation, phone, email, address, gender, dateOfBirth, advisor, custom1, custom2;
    /**
     * The two messaging fields hold Email, SMS, Both or None; updateContactMethodLabels turns any
     * other value into None, and saveStudent writes them to p1Messaging and p2Messaging as they
     * are.
     */
    public String parent1Name, parent1Phone1, parent1Phone2, parent1Email, parent1Messaging, parent2Name, parent2Phone1, parent2Phone2, parent2Email, parent2Messaging;
    public String parent1MessagingDefault, parent2MessagingDefault;
    public double tabletSpacing;
    public TextView genderView, expandLabel, parent1MessagingView, parent2MessagingView, advisorView, dateOfBirthView;
    /**
     * iep, ell, gate and xtra only carry loaded values into the switches; saveStudent reads the
     * switches instead. newStudent comes from the intent and decides the blank defaults, the temp
     * photo name and whether saving pushes a new key.
     */
    public boolean newStudent, iep, ell, gate, xtra, hasCamera, hasTelephony;
    public SwitchCompat iepSwitch, ellSwitch, gateSwitch, xtraSwitch;
    public TextView iepLabel, ellLabel, gateChip, xtraChip;
    /**
     * Key of the student under the master list; it also names the local and Drive photo file. For
     * a new student saveStudent replaces it with a fresh push key before anything is written.
     */
    public String studentKey;
    public ImageView photoView;
    /**
     * Transport and JSON factory handed to the Drive client built in onStart.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public FirebaseDatabase mDatabase;
    public FirebaseAuth mAuth;
    public Calendar dateOfBirthCalendar;
    /**
     * studentIndex and mPosition are the positions of studentKey in GlobalVar.allStudents and
     * GlobalVar.studentList, found by loadStudent and used by saveStudent to update both cached
     * records; screen sizes are in pixels, dpWidth in density independent units.
     */
    public int studentIndex, mPosition, screenWidth, screenHeight, dpWidth, photoSize, avatarSize;
    /**
     * Pixels per dp, taken from the intent; sizes below are written in dp and multiplied by this,
     * so at scale 2.625 a 40 dp size becomes 105 px after the int cast.
     */
    public float scale;
    public int paddingUnit;
    public GlobalVar globalVar = GlobalVar.getInstance();
    public MaterialButtonToggleGroup languageToggle;
    /**
     * Drive client, built in onStart only when a signed-in account holds the app-data scope; the
     * upload and delete tasks call it, and they are started only when mCredential has an account,
     * which onStart sets in the same branch.
     */
    public Drive mService;
    public GoogleSignInAccount googleSignInAccount;
    /**
     * Created in onCreate with the app-data scope and exponential back off; whether it has a
     * selected account is what the photo code checks before starting a Drive task.
     */
    public GoogleAccountCredential mCredential;
    public TextToSpeech tts;
    public SharedPreferences.Editor mPrefsEditor;
    public SharedPreferences mPrefs;
    /**
     * fontSize is fixed at 14 in onCreate; most text uses fontSize plus 2 and the phone labels
     * fontSize minus 2.
     */
    public int fontSize, mPreferenceMode = MODE_PRIVATE;

    // Photo picker launcher; processes the chosen image
    public ActivityResultLauncher<PickVisualMediaRequest> pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        // The launcher is registered as a field initializer because registerForActivityResult must
        // be called before the activity reaches the started state; the picker hands back null when
        // the user leaves without choosing, and then only a log line is written.
        if (uri != null) {
            Log.d("PhotoPicker", "Selected URI: " + uri);
            processPickedPhoto(uri);
            return;
        }
        Log.d("PhotoPicker", "No media selected");
    });

    /**
     * Builds the whole view tree in code, then loads data into it; loadStudent,
     * updateContactMethodLabels, refreshPhotoView and hasStudentData run last because they write
     * into views created here and read fields loadStudent sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so the window draws behind the system bars; the insets
        // listener on the toolbar then pushes the toolbar below the status bar.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // On Android 13 and later back gestures go through OnBackInvokedDispatcher, on earlier
        // versions through the AndroidX dispatcher; both routes end in handleBack, so back never
        // leaves without the discard dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            // Confirm discarding changes on back
                            handleBack();
                        }
                    });
        } else {

            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Confirm discarding changes on back
                    handleBack();
                }
            });
        }

        //get prefs
        mPrefs = getSharedPreferences("UserDB", mPreferenceMode);
        mPrefsEditor = mPrefs.edit();

        //get firebase instances
        mDatabase = FirebaseDatabase.getInstance();
        mAuth = FirebaseAuth.getInstance();

        // Initialize credentials and service object.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive.appdata"}))
                .setBackOff(new ExponentialBackOff());

        // Used to gain color for transparent effect when pressed
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background; its resourceId becomes the background of the
        // clickable rows below so they show the pressed ripple.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // For volume controls
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starts at the current time; the date view's click handler moves it to the stored birth
        // date before opening the picker.
        dateOfBirthCalendar = Calendar.getInstance();

        // If the launching intent carries no extras, getExtras returns null and the first read
        // below throws; deviceType must also be present because equals is called on it.
        Bundle extras = getIntent().getExtras();

        tabletSpacing = extras.getDouble("tabletSpacing");
        scale = extras.getFloat("scale");
        fontSize = 14;
        deviceType = extras.getString("deviceType");
        // Decides blank defaults in loadStudent, the toolbar and save item titles, and whether
        // photos use TempPhoto.jpg.
        newStudent = extras.getBoolean("newStudent");
        studentKey = extras.getString("sKey");

        //lock orientation on small devices
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            //set orientation lock
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // checks if device has telephony
        if (this.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY))
            hasTelephony = true;
        else hasTelephony = false;

        // hasCamera records whether any camera id exists, and a CameraAccessException counts as no
        // camera; the photo menu itself checks FEATURE_CAMERA_ANY instead.
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            if (manager.getCameraIdList().length > 0) hasCamera = true;
            else hasCamera = false;
        } catch (CameraAccessException e) {
            hasCamera = false;
        }

        // get screen parameters
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Worked example: a 1080 px wide display at scale 2.625 gives 411 dp, which picks the
        // narrow layout, the 120 dp avatar and the smallest field width formula below.
        dpWidth = (int) (screenWidth / scale);

        // Horizontal row used only when dpWidth exceeds 650, holding the photo column beside the
        // scroll view.
        LinearLayout screenLayout = new LinearLayout(this);
        screenLayout.setOrientation(LinearLayout.HORIZONTAL);
        screenLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout screenBackgroundLayout = new LinearLayout(this);
        screenBackgroundLayout.setOrientation(LinearLayout.VERTICAL);
        screenBackgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackground));
        screenBackgroundLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        Toolbar toolbar = new Toolbar(this);
        // The toolbar becomes the support action bar, so onCreateOptionsMenu fills it and the up
        // arrow arrives in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getDrawable(R.drawable.arrow_left);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackground));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (newStudent) getSupportActionBar().setTitle(getString(R.string.newStudent));
        else getSupportActionBar().setTitle(getString(R.string.editStudent));
        toolbar.setElevation(10);

        // Because the window is edge to edge, the toolbar's top margin is set to the status bar
        // inset each time insets arrive; returning CONSUMED stops the insets from reaching the
        // toolbar's children.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4", insets.top + "");
            Log.e("TAP4", "" + windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);

            // Offset the toolbar by the top inset
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // The cast holds because the toolbar sits inside screenBackgroundLayout, a
            // LinearLayout, whose layout params extend MarginLayoutParams.
            params.topMargin = insets.top;
            v.setLayoutParams(params);

            return WindowInsetsCompat.CONSUMED;
        });

        screenBackgroundLayout.addView(toolbar);

        // Layout for hidden panel that comes on when keyboard is visible
        LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (scale * 350));
        // Blank 350 dp block at the end of the scroll content, visible only while the keyboard is
        // open, so the lowest fields can scroll up above the keyboard.
        hiddenPanel = new LinearLayout(this);
        hiddenPanel.setLayoutParams(hiddenParams);
        hiddenPanel.setVisibility(View.GONE);

        //layout for scrollview
        ScrollView masterScrollView = new ScrollView(this);
        masterScrollView.setScrollbarFadingEnabled(false);
        masterScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // fillViewport stretches the content to at least the visible height, so short content
        // still fills the screen.
        masterScrollView.setFillViewport(true);
        masterScrollView.setElevation(8);

        // layout for name fields outer
        LinearLayout outerNameLayout = new LinearLayout(this);
        outerNameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        innerScrollViewLayout = new LinearLayout(this);
        innerScrollViewLayout.setOrientation(LinearLayout.VERTICAL);

        innerScrollView = new ScrollView(this);
        innerScrollView.addView(innerScrollViewLayout);

        outerNameLayout.addView(innerScrollView);

        contentColumn = new LinearLayout(this);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        // Base spacing of 5 dp; most paddings below are multiples of it.
        paddingUnit = (int) (scale * 5);
        contentColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentColumn.setGravity(Gravity.CENTER_HORIZONTAL);

        // Screens 900 dp or wider get a 150 dp avatar, others 120 dp; photoSize copies it and
        // sizes every thumbnail and placeholder bitmap.
        if (dpWidth < 900)
            avatarSize = (int) (scale * 120);
        else avatarSize = (int) (scale * 150);

        photoSize = avatarSize;

        LinearLayout photoSection = new LinearLayout(this);
        photoSection.setOrientation(LinearLayout.VERTICAL);
        // The photo band is twice the photo height, leaving room around the centred avatar.
        photoSection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, photoSize * 2));
        photoSection.setGravity(Gravity.CENTER);
        photoSection.setBackgroundColor(ContextCompat.getColor(this, R.color.editSectionBackground));
        photoSection.setFocusableInTouchMode(true);

        // Padding that shrinks the overlay to a small square in the middle of the avatar: at scale
        // 2 the avatar is 240 px, the pad is 120 minus 30, so 90 px on each side, leaving 60 px
        // for the overlay image.
        int avatarPad = (avatarSize / 2) - (int) (scale * 15);

        LinearLayout avatarLayout = new LinearLayout(this);
        avatarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, photoSize));
        avatarLayout.setPadding(avatarPad, avatarPad, avatarPad, avatarPad);
        avatarLayout.setGravity(Gravity.CENTER);

        ImageView avatarOverlay = new ImageView(this);
        avatarOverlay.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        avatarOverlay.setImageResource(2131231050);
        avatarLayout.addView(avatarOverlay);

        photoView = new ImageView(this);

        // Tapping the photo opens the photo menu anchored to it.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoMenu(photoView);
            }
        });

        // The frame stacks photoView under avatarLayout; added second, the overlay draws on top,
        // and since neither overlay view has a click listener, taps reach photoView beneath.
        FrameLayout photoFrameLayout = new FrameLayout(this);
        photoFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
        photoFrameLayout.addView(photoView);
        photoFrameLayout.addView(avatarLayout);

        photoSection.addView(photoFrameLayout);

        LinearLayout pickerSection = new LinearLayout(this);
        pickerSection.setOrientation(LinearLayout.VERTICAL);
        pickerSection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        pickerSection.setGravity(Gravity.START);

        int topSpace = (int) (scale * 5);
        TextView space = new TextView(this);
        space.setHeight(topSpace);
        space.setText(" ");

        // parentSection holds the first contact's rows; learnerSection receives the second
        // contact's rows further down.
        parentSection = new LinearLayout(this);
        parentSection.setOrientation(LinearLayout.VERTICAL);
        parentSection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        learnerSection = new LinearLayout(this);
        learnerSection.setOrientation(LinearLayout.VERTICAL);
        learnerSection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout contactRow = new LinearLayout(this);
        contactRow.setOrientation(LinearLayout.HORIZONTAL);
        contactRow.setGravity(Gravity.START);

        int iconPad = (int) (5 * scale);
        // newUnit is 30 dp and appears only in the field width formulas below.
        int newUnit = (int) (scale * 30);
        ImageView contactIcon = new ImageView(this);
        contactIcon.setImageResource(R.drawable.book24);
        contactIcon.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);
        contactIcon.setPadding(iconPad, iconPad, iconPad, iconPad);
        // Opens the confirmation dialog that leads to the contact picker.
        contactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        // Field width follows the dp width: above 650 dp it is 60 percent of the screen minus 80
        // dp, above 450 dp 80 percent minus 120 dp, otherwise the full width minus 120 dp. At 1080
        // px and scale 2.625 newUnit is 78 px, so the width is 1080 minus 312, 768 px.
        int adjust = (int) (scale * 40);
        int fieldWidth;
        if (dpWidth > 650)
            fieldWidth = (int) (screenWidth * 0.6 - (adjust * 2));
        else if (dpWidth > 450)
            fieldWidth = (int) (screenWidth * 0.8 - (newUnit * 4));
        else fieldWidth = screenWidth - (newUnit * 4);

        // name fields leave room for the icon beside them
        int nameFieldWidth = (int) (fieldWidth - (scale * 40));

        // active entry fields
        LinearLayout fNameRow = new LinearLayout(this);
        // Each name row is horizontal so an icon can sit to the right of its field; in the 768 px
        // example the name fields are 768 minus 105, 663 px wide, leaving that room.
        fNameRow.setOrientation(LinearLayout.HORIZONTAL);
        fNameRow.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        firstNameEdit = new EditText(this);
        firstNameEdit.setWidth(nameFieldWidth);
        firstNameEdit.setTextSize(fontSize + 2);
        firstNameEdit.setHint(getString(R.string.first_name));
        // Words are capitalised and suggestions are off for the first name; the last name field
        // keeps suggestions.
        firstNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        fNameRow.addView(firstNameEdit);
        fNameRow.addView(contactIcon);

        LinearLayout preferredNameRow = new LinearLayout(this);
        preferredNameRow.setOrientation(LinearLayout.HORIZONTAL);
        // The preferred name row is indented five padding units, and its field is shortened by
        // seven units to make up for that indent and its two unit right padding.
        preferredNameRow.setPadding(paddingUnit * 5, paddingUnit, paddingUnit * 2, paddingUnit);
        preferredNameEdit = new EditText(this);
        preferredNameEdit.setWidth(nameFieldWidth - (paddingUnit * 7));
        preferredNameEdit.setTextSize(fontSize + 2);
        preferredNameEdit.setHint(getString(R.string.preferredFirst));
        preferredNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        preferredNameRow.addView(preferredNameEdit);

        LinearLayout phoneticRow = new LinearLayout(this);
        phoneticRow.setOrientation(LinearLayout.HORIZONTAL);
        phoneticRow.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        phoneticEdit = new EditText(this);
        phoneticEdit.setWidth(nameFieldWidth);
        phoneticEdit.setTextSize(fontSize + 2);
        phoneticEdit.setHint(getString(R.string.phoneticSpelling));
        phoneticEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        ImageView spellIcon = new ImageView(this);
        spellIcon.setPadding(iconPad, iconPad, iconPad, iconPad);
        spellIcon.setImageResource(R.drawable.speaker);
        spellIcon.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);
        // Speaks the first non-empty of phonetic spelling, preferred name and first name.
        // Pronunciation 0 uses the device locale; any other value asks for Mexican Spanish when
        // isLanguageAvailable returns zero or more, meaning it is available, and otherwise uses
        // the device locale. QUEUE_ADD makes repeated taps queue behind speech already playing.
        spellIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Make sure TTS was initiated
                if (tts != null) {
                    // Make sure phonetic field is not empty
                    if (!phoneticEdit.getText().toString().equals("")) {
                        // pronunciation is set by loadStudent before the user can tap, and by the
                        // toggle listener afterwards.
                        if (pronunciation.equals("0")) {
                            tts.setLanguage(Locale.getDefault());
                            tts.speak(phoneticEdit.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        } else {
                            if (tts.isLanguageAvailable(new Locale("es", "MX")) >= 0)
                                tts.setLanguage(new Locale("es", "MX"));
                            else tts.setLanguage(Locale.getDefault());
                            tts.speak(phoneticEdit.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        }
                    }
                    // If phonetic field is empty, speak preferred name
                    else if (!preferredNameEdit.getText().toString().equals("")) {
                        if (pronunciation.equals("0")) {
                            tts.setLanguage(Locale.getDefault());
                            tts.speak(preferredNameEdit.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        } else {
                            if (tts.isLanguageAvailable(new Locale("es", "MX")) >= 0)
                                tts.setLanguage(new Locale("es", "MX"));
                            else {
                                tts.setLanguage(Locale.getDefault());
                                // Only the preferred-name path tells the user when the Spanish
                                // voice is missing; the other two fall back without a message.
                                toast("Spanish voice not available");
                            }
                            tts.speak(preferredNameEdit.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        }
                        // If preferred name is empty, speak first Name
                    } else if (!firstNameEdit.getText().toString().equals("")) {
                        if (pronunciation.equals("0")) {
                            tts.setLanguage(Locale.getDefault());
                            tts.speak(firstNameEdit.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        } else {
                            if (tts.isLanguageAvailable(new Locale("es", "MX")) >= 0)
                                tts.setLanguage(new Locale("es", "MX"));
                            else tts.setLanguage(Locale.getDefault());
                            tts.speak(firstNameEdit.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        }
                    } else toast(getString(R.string.please_enter_first_name));
                }
            }
        });

        phoneticRow.addView(phoneticEdit);
        phoneticRow.addView(spellIcon);

        LinearLayout lNameRow = new LinearLayout(this);
        lNameRow.setOrientation(LinearLayout.HORIZONTAL);
        lNameRow.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        lastNameEdit = new EditText(this);
        lastNameEdit.setWidth(nameFieldWidth);
        lastNameEdit.setTextSize(fontSize + 2);
        lastNameEdit.setHint(getString(R.string.last_name));
        lastNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lNameRow.addView(lastNameEdit);

        // pronunciation toggle
        LinearLayout langLayout = new LinearLayout(this);
        langLayout.setOrientation(LinearLayout.HORIZONTAL);
        langLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        // Single selection plus selection required keeps exactly one of the two buttons checked,
        // so pronunciation always maps to one of them.
        languageToggle = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonOutlinedStyle);
        languageToggle.setGravity(Gravity.CENTER);

        languageToggle.setSingleSelection(true);
        languageToggle.setSelectionRequired(true);
        MaterialButton button1 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        button1.setText(getString(R.string.english));
        // Ids 1 and 2 are set by hand and are what the listener and every check call compare
        // against.
        button1.setId(1);
        MaterialButton button2 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        button2.setText(getString(R.string.spanish));
        button2.setId(2);

        languageToggle.addView(button1);
        languageToggle.addView(button2);

        // Checked before the listener is attached, so this first check does not set pronunciation;
        // loadStudent checks the right button later, and that call does reach the listener.
        languageToggle.check(1);
        languageToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

                // The group also reports the button that becomes unchecked, with isChecked false;
                // only the newly checked one changes pronunciation, to 0 for button 1 and 1 for
                // button 2.
                if (isChecked) {

                    // If english is selected
                    if (checkedId == 1) {
                        pronunciation = "0";
                    }

                    // if spanish is selected
                    if (checkedId == 2) {
                        pronunciation = "1";
                    }
                }
            }
        });
        langLayout.addView(languageToggle);

        // The five name-area rows stack vertically beside a single person icon.
        LinearLayout fieldsLayout = new LinearLayout(this);
        fieldsLayout.setOrientation(LinearLayout.VERTICAL);
        fieldsLayout.addView(fNameRow);
        fieldsLayout.addView(preferredNameRow);
        fieldsLayout.addView(lNameRow);
        fieldsLayout.addView(phoneticRow);
        fieldsLayout.addView(langLayout);

        // rowPadding is 3 dp; most rows use it at the sides and three times it above and below.
        int rowPadding = (int) (scale * 3);
        LinearLayout nLayout = new LinearLayout(this);
        nLayout.setOrientation(LinearLayout.HORIZONTAL);
        nLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView nIcon = new ImageView(this);
        nIcon.setPadding(iconPad * 3, iconPad * 3, iconPad * 3, iconPad);
        nIcon.setImageResource(R.drawable.user3);
        nIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        nLayout.addView(nIcon);
        nLayout.addView(fieldsLayout);
        pickerSection.addView(nLayout);

        LinearLayout idRowLayout = new LinearLayout(this);
        idRowLayout.setOrientation(LinearLayout.VERTICAL);
        idRowLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);

        studentIdEdit = new EditText(this);
        studentIdEdit.setWidth(fieldWidth);
        studentIdEdit.setTextSize(fontSize + 2);
        studentIdEdit.setHint(getString(R.string.student_id));
        studentIdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        idRowLayout.addView(studentIdEdit);

        LinearLayout idIconLayout = new LinearLayout(this);
        idIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        idIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView idIcon = new ImageView(this);
        idIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        idIcon.setImageResource(R.drawable.id_card);
        idIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        idIconLayout.addView(idIcon);
        idIconLayout.addView(idRowLayout);
        pickerSection.addView(idIconLayout);

        // Gender Layout
        int rowHeight = (int) (scale * 40);
        // rowHeight gives 40 dp tall rows for the menu-driven views; studentRowWidth is the gender
        // label's width.
        int studentRowWidth = (int) (scale * 130);
        LinearLayout gLayout = new LinearLayout(this);
        gLayout.setOrientation(LinearLayout.HORIZONTAL);
        gLayout.setGravity(Gravity.CENTER_VERTICAL);
        gLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        gLayout.setClipToPadding(false);
        gLayout.setClickable(true);
        gLayout.setBackgroundResource(outValue.resourceId);
        // The whole gender row is clickable with the ripple background, and the menu anchors to
        // genderView.
        gLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGenderMenu(genderView);
            }
        });
        ImageView gIcon = new ImageView(this);
        gIcon.setImageResource(R.drawable.carrot_left);
        gIcon.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);
        genderView = new TextView(this);
        genderView.setPadding(paddingUnit, 0, 0, 0);
        genderView.setTextColor(ContextCompat.getColor(this, R.color.midGray));
        genderView.setWidth(studentRowWidth);
        genderView.setHeight(rowHeight);
        genderView.setTextSize(fontSize + 2);
        genderView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        gLayout.addView(genderView);
        gLayout.addView(gIcon);

        // gender icon
        LinearLayout genderIconLayout = new LinearLayout(this);
        genderIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        genderIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView genderIcon = new ImageView(this);
        genderIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        genderIcon.setImageResource(R.drawable.male_female);
        genderIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        genderIconLayout.addView(genderIcon);
        genderIconLayout.addView(gLayout);
        pickerSection.addView(genderIconLayout);

        //birthday
        LinearLayout birthdayRowLayout = new LinearLayout(this);
        birthdayRowLayout.setOrientation(LinearLayout.VERTICAL);
        birthdayRowLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        dateOfBirthView = new TextView(this);
        dateOfBirthView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
        dateOfBirthView.setWidth(fieldWidth);
        dateOfBirthView.setHeight(rowHeight);
        dateOfBirthView.setTextSize(fontSize + 2);
        dateOfBirthView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Before opening the picker, a stored yyyy-MM-dd birth date is parsed into
        // dateOfBirthCalendar so the picker starts on it; a parse failure is ignored and the
        // calendar keeps its current value. dateOfBirth must be non-null, which loadStudent
        // ensures.
        dateOfBirthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dateOfBirth.equals("")) {
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date dateOB = formatter.parse(dateOfBirth);
                        dateOfBirthCalendar.setTimeInMillis(dateOB.getTime());
                    } catch (Exception e) {
                    }
                }
                showDatePicker();
            }
        });
        // A long press offers to clear the birth date instead of picking one.
        dateOfBirthView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                handleDateClearDialog();
                return true;
            }
        });
        birthdayRowLayout.addView(dateOfBirthView);
        // student birthday icon
        LinearLayout birthdayIconLayout = new LinearLayout(this);
        birthdayIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        birthdayIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView birthdayIcon = new ImageView(this);
        birthdayIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        birthdayIcon.setImageResource(R.drawable.balloons2);
        birthdayIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        birthdayIconLayout.addView(birthdayIcon);
        birthdayIconLayout.addView(birthdayRowLayout);
        pickerSection.addView(birthdayIconLayout);

        LinearLayout studentPhoneLayout = new LinearLayout(this);
        studentPhoneLayout.setOrientation(LinearLayout.VERTICAL);

        studentPhoneLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        phoneEdit = new EditText(this);
        phoneEdit.setTextSize(fontSize + 2);
        phoneEdit.setHint(getString(R.string.student_phone_number));
        phoneEdit.setWidth(fieldWidth);
        // Phone fields use the phone keypad; saveStudent strips line breaks from them but does not
        // trim.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        studentPhoneLayout.addView(phoneEdit);

        // student phone icon
        LinearLayout studentPhoneIconLayout = new LinearLayout(this);
        studentPhoneIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentPhoneIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        studentPhoneIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView studentPhoneIcon = new ImageView(this);
        studentPhoneIcon.setPadding(iconPad * 3, iconPad, iconPad * 3, iconPad);
        studentPhoneIcon.setImageResource(R.drawable.phone_reciever);
        studentPhoneIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        studentPhoneIconLayout.addView(studentPhoneIcon);
        studentPhoneIconLayout.addView(studentPhoneLayout);
        pickerSection.addView(studentPhoneIconLayout);

        LinearLayout studentEmailLayout = new LinearLayout(this);
        studentEmailLayout.setOrientation(LinearLayout.VERTICAL);
        studentEmailLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        emailEdit = new EditText(this);
        emailEdit.setTextSize(fontSize + 2);
        emailEdit.setHint(getString(R.string.student_email_address));
        emailEdit.setWidth(fieldWidth);
        // Email fields use the email variation of text input, which changes the keyboard but does
        // not validate the value.
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        studentEmailLayout.addView(emailEdit);

        // student email icon
        LinearLayout studentEmailIconLayout = new LinearLayout(this);
        studentEmailIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentEmailIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        studentEmailIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView studentEmailIcon = new ImageView(this);
        studentEmailIcon.setPadding(iconPad * 3, iconPad, iconPad * 3, iconPad);
        studentEmailIcon.setImageResource(R.drawable.send_to_inbox);
        studentEmailIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        studentEmailIconLayout.addView(studentEmailIcon);
        studentEmailIconLayout.addView(studentEmailLayout);
        pickerSection.addView(studentEmailIconLayout);

        LinearLayout addressLayout = new LinearLayout(this);
        addressLayout.setOrientation(LinearLayout.VERTICAL);
        addressLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        addressEdit = new EditText(this);
        addressEdit.setTextSize(fontSize + 2);
        addressEdit.setHint(getString(R.string.student_home_address));
        addressEdit.setWidth(fieldWidth);
        addressEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        addressContainer = new LinearLayout(this);
        addressContainer.setOrientation(LinearLayout.VERTICAL);
        addressContainer.addView(addressEdit);

        addressLayout.addView(addressContainer);

        // student address icon
        LinearLayout addressIconLayout = new LinearLayout(this);
        addressIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        addressIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView addressIcon = new ImageView(this);
        addressIcon.setPadding(iconPad * 3, iconPad * 3, iconPad * 3, iconPad);
        addressIcon.setImageResource(R.drawable.home);
        addressIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        addressIconLayout.addView(addressIcon);
        addressIconLayout.addView(addressLayout);
        pickerSection.addView(addressIconLayout);

        // Student advisor row
        LinearLayout advisorRowLayout = new LinearLayout(this);
        advisorRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        advisorRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        advisorRowLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        // The advisor label is two thirds of the field width minus 40 dp, leaving space for the
        // arrow and settings icons: 768 px gives 512 minus 105, 407 px.
        int smallField = (int) ((fieldWidth) * 2 / 3 - (scale * 40));
        ImageView advisorPicker = new ImageView(this);
        advisorPicker.setImageResource(R.drawable.carrot_left);
        advisorPicker.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);
        // Both the arrow and the label open the advisor menu, or the no-advisors dialog when the
        // list is empty.
        advisorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdvisorMenu();
            }
        });
        advisorView = new TextView(this);
        advisorView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
        advisorView.setWidth(smallField);
        advisorView.setHeight(rowHeight);
        advisorView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        advisorView.setTextSize(fontSize + 2);
        advisorView.setClickable(true);
        advisorView.setBackgroundResource(outValue.resourceId);
        advisorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAdvisorMenu();
            }
        });
        ImageView setAdvisorIcon = new ImageView(this);
        setAdvisorIcon.setImageResource(R.drawable.settings3);
        setAdvisorIcon.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);
        setAdvisorIcon.setPadding(iconPad, iconPad * 2, iconPad, iconPad);
        // Opens the advisor settings screen with the same display extras; openAdvisorMenu reads
        // GlobalVar.advisorList on every tap, so advisors added there appear when the user
        // returns.
        setAdvisorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent advisorIntent = new Intent(EditStudent.this, SettingsAdvisors.class);
                advisorIntent.putExtra("scale", scale);
                advisorIntent.putExtra("tabletSpacing", tabletSpacing);
                advisorIntent.putExtra("fontSize", fontSize);
                advisorIntent.putExtra("deviceType", deviceType);
                startActivity(advisorIntent);
            }
        });

        advisorRowLayout.addView(advisorView);
        advisorRowLayout.addView(advisorPicker);
        advisorRowLayout.addView(setAdvisorIcon);

        // Advisor icon
        LinearLayout advisorIconLayout = new LinearLayout(this);
        advisorIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        advisorIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        advisorIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView advisorIcon = new ImageView(this);
        advisorIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        advisorIcon.setImageResource(R.drawable.apple32);
        advisorIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        advisorIconLayout.addView(advisorIcon);
        advisorIconLayout.addView(advisorRowLayout);
        pickerSection.addView(advisorIconLayout);

        // Custom fields
        customTitleViews[0] = new TextView(this);
        customTitleViews[0].setGravity(Gravity.BOTTOM);
        customTitleViews[0].setWidth(fieldWidth);
        // The leading space sets the title slightly in from the field edge; showCustomTitlesDialog
        // relabels it the same way.
        customTitleViews[0].setText(" " + GlobalVar.settings.custom1Title);
        customTitleViews[0].setTextSize(fontSize);
        customTitleViews[0].setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
        customTitleViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomTitlesDialog();
            }
        });

        // Custom field text is saved exactly as typed, because saveStudent copies the custom
        // fields without removing line breaks or trimming.
        custom1Edit = new EditText(this);
        custom1Edit.setTextSize(fontSize + 2);
        custom1Edit.setWidth(fieldWidth);
        custom1Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        custom1Edit.setHint(getString(R.string.enterInformation));

        customTitleViews[1] = new TextView(this);
        customTitleViews[1].setGravity(Gravity.BOTTOM);
        customTitleViews[1].setWidth(fieldWidth);
        customTitleViews[1].setText(" " + GlobalVar.settings.custom2Title);
        customTitleViews[1].setTextSize(fontSize);
        customTitleViews[1].setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
        customTitleViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomTitlesDialog();
            }
        });

        custom2Edit = new EditText(this);
        custom2Edit.setTextSize(fontSize + 2);
        custom2Edit.setWidth(fieldWidth);
        custom2Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        custom2Edit.setHint(getString(R.string.enterInformation));

        LinearLayout customSectionLayout = new LinearLayout(this);
        customSectionLayout.setOrientation(LinearLayout.VERTICAL);
        customSectionLayout.setPadding(paddingUnit * 10, 0, 0, 0);

        customSectionLayout.addView(customTitleViews[0]);
        customSectionLayout.addView(custom1Edit);
        customSectionLayout.addView(customTitleViews[1]);
        customSectionLayout.addView(custom2Edit);

        LinearLayout customSectionOuter = new LinearLayout(this);
        customSectionOuter.setOrientation(LinearLayout.HORIZONTAL);
        customSectionOuter.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        customSectionOuter.addView(customSectionLayout);

        LinearLayout customOuterLayout = new LinearLayout(this);
        customOuterLayout.setOrientation(LinearLayout.HORIZONTAL);
        customOuterLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        customOuterLayout.addView(customSectionOuter);

        pickerSection.addView(customOuterLayout);

        LinearLayout learnerSwitchLayout = new LinearLayout(this);
        learnerSwitchLayout.setOrientation(LinearLayout.HORIZONTAL);
        learnerSwitchLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        learnerSwitchLayout.setGravity(Gravity.CENTER);

        ImageView youTubePic = new ImageView(this);
        youTubePic.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);
        youTubePic.setBackgroundResource(R.drawable.play_circle2);
        youTubePic.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.editPortrait)));
        // Opens a fixed web address with ACTION_VIEW; with no app to handle it startActivity
        // throws.
        youTubePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.youtube.com/watch?v=CF4ickZwr58");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        learnerSwitchLayout.addView(youTubePic);

        TextView youTubeLabel = new TextView(this);
        youTubeLabel.setText(getString(R.string.learner_characteristics));
        youTubeLabel.setTextSize(18);
        youTubeLabel.setPadding(paddingUnit, 0, paddingUnit * 3, 0);
        learnerSwitchLayout.addView(youTubeLabel);

        ImageView learnerPic = new ImageView(this);
        learnerPic.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);
        learnerPic.setBackgroundResource(R.drawable.settings3);
        learnerPic.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.editPortrait)));
        // Opens the dialog that renames and recolours all four characteristic labels.
        learnerPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLearnerDialog();
            }
        });
        learnerSwitchLayout.addView(learnerPic);

        // Learner switch section layout
        LinearLayout lSwitchLayout = new LinearLayout(this);
        lSwitchLayout.setOrientation(LinearLayout.HORIZONTAL);
        lSwitchLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        lSwitchLayout.setGravity(Gravity.CENTER);

        // iep switch layout
        LinearLayout iepLayout = new LinearLayout(this);
        iepLayout.setOrientation(LinearLayout.VERTICAL);
        iepLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (scale * 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        iepLayout.setGravity(Gravity.CENTER);
        iepLayout.setPadding(paddingUnit, 0, paddingUnit, 0);
        // Each characteristic is a switch over a coloured label, and saveStudent reads these
        // switches directly. The colour comes from settings hex text without a leading hash, which
        // Color.parseColor rejects with IllegalArgumentException unless it is six or eight hex
        // digits.
        iepSwitch = new SwitchCompat(this);
        iepSwitch.setGravity(Gravity.CENTER);
        iepSwitch.setPadding(0, 0, paddingUnit * 4, 0);
        iepLabel = new TextView(this);
        iepLabel.setText(GlobalVar.settings.iepText);
        iepLabel.setTextSize(18);
        iepLabel.setTextColor(Color.WHITE);
        iepLabel.setGravity(Gravity.CENTER);
        iepLabel.setBackgroundResource(R.drawable.rounded_box);
        // The MULTIPLY filter tints the rounded box drawable with the chosen colour;
        // showLearnerDialog applies it again after edits.
        iepLabel.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.iepColor), PorterDuff.Mode.MULTIPLY);
        iepLayout.addView(iepSwitch);
        iepLayout.addView(iepLabel);

        // ELL
        LinearLayout ellLayout = new LinearLayout(this);
        ellLayout.setOrientation(LinearLayout.VERTICAL);
        ellLayout.setGravity(Gravity.CENTER);
        ellLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (scale * 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        ellLayout.setPadding(paddingUnit, 0, paddingUnit, 0);
        ellSwitch = new SwitchCompat(this);
        ellSwitch.setGravity(Gravity.CENTER);
        ellSwitch.setPadding(0, 0, paddingUnit * 4, 0);
        ellLabel = new TextView(this);
        ellLabel.setText(GlobalVar.settings.ellText);
        ellLabel.setGravity(Gravity.CENTER);
        ellLabel.setTextSize(18);
        ellLabel.setTextColor(Color.WHITE);
        ellLabel.setBackgroundResource(R.drawable.rounded_box);
        ellLabel.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.ellColor), PorterDuff.Mode.MULTIPLY);
        ellLayout.addView(ellSwitch);
        ellLayout.addView(ellLabel);

        LinearLayout gateLayout = new LinearLayout(this);
        gateLayout.setOrientation(LinearLayout.VERTICAL);
        gateLayout.setGravity(Gravity.CENTER);
        gateLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (scale * 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        gateLayout.setPadding(paddingUnit, 0, paddingUnit, 0);
        gateSwitch = new SwitchCompat(this);
        gateSwitch.setPadding(0, 0, paddingUnit * 4, 0);
        gateChip = new TextView(this);
        gateChip.setText(GlobalVar.settings.gateText);
        gateChip.setGravity(Gravity.CENTER);
        gateChip.setTextSize(18);
        gateChip.setTextColor(Color.WHITE);
        gateChip.setBackgroundResource(R.drawable.rounded_box);
        gateChip.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.gateColor), PorterDuff.Mode.MULTIPLY);
        gateLayout.addView(gateSwitch);
        gateLayout.addView(gateChip);

        // EXTRA
        LinearLayout xtraLayout = new LinearLayout(this);
        xtraLayout.setOrientation(LinearLayout.VERTICAL);
        xtraLayout.setGravity(Gravity.CENTER);
        xtraLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (scale * 80), LinearLayout.LayoutParams.WRAP_CONTENT));
        xtraLayout.setPadding(paddingUnit, 0, paddingUnit, 0);
        xtraSwitch = new SwitchCompat(this);
        xtraSwitch.setPadding(0, 0, paddingUnit * 4, 0);
        xtraChip = new TextView(this);
        xtraChip.setText(GlobalVar.settings.xtraText);
        xtraChip.setGravity(Gravity.CENTER);
        xtraChip.setTextSize(18);
        xtraChip.setTextColor(Color.WHITE);
        xtraChip.setBackgroundResource(R.drawable.rounded_box);
        xtraChip.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.xtraColor), PorterDuff.Mode.MULTIPLY);
        xtraLayout.addView(xtraSwitch);
        xtraLayout.addView(xtraChip);

        lSwitchLayout.addView(iepLayout);
        lSwitchLayout.addView(ellLayout);
        lSwitchLayout.addView(gateLayout);
        lSwitchLayout.addView(xtraLayout);

        pickerSection.addView(learnerSwitchLayout);
        pickerSection.addView(lSwitchLayout);

        // expand icon
        LinearLayout expandRelative = new LinearLayout(this);
        expandRelative.setGravity(Gravity.CENTER);
        expandRelative.setClickable(true);
        expandRelative.setBackgroundResource(outValue.resourceId);
        // Tapping the prompt reveals both contact sections and hides the prompt; no control
        // collapses them again.
        expandRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandLabel.setVisibility(View.GONE);
                parentSection.setVisibility(View.VISIBLE);
                learnerSection.setVisibility(View.VISIBLE);
            }
        });

        expandLabel = new TextView(this);
        expandLabel.setText(getString(R.string.more_student_information_choices_));
        expandLabel.setTextSize(18);
        expandLabel.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
        expandLabel.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);
        expandRelative.addView(expandLabel);

        ImageView expandIcon = new ImageView(this);
        expandIcon.setImageResource(R.drawable.book24);
        expandIcon.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);
        expandIcon.setPadding(iconPad, iconPad * 2, iconPad, iconPad);
        // Keeps an empty listener; onCreate hides this icon after loading.
        expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Parent 1 Info
        LinearLayout p1Layout = new LinearLayout(this);
        p1Layout.setOrientation(LinearLayout.HORIZONTAL);
        p1Layout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        parent1NameEdit = new EditText(this);

        parent1NameEdit.setTextSize(fontSize + 2);
        parent1NameEdit.setWidth(fieldWidth);
        parent1NameEdit.setHint(getString(R.string.contact_name));
        parent1NameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // parent1Name has not been loaded yet here; loadStudent sets this field's text again once
        // the record is read.
        parent1NameEdit.setText(parent1Name);
        parent1NameEdit.setWidth(fieldWidth);
        p1Layout.addView(parent1NameEdit);

        p1Layout.addView(expandIcon);

        LinearLayout p1IconLayout = new LinearLayout(this);
        p1IconLayout.setOrientation(LinearLayout.HORIZONTAL);
        p1IconLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView parentIcon = new ImageView(this);
        parentIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        parentIcon.setImageResource(R.drawable.people20);
        parentIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p1IconLayout.addView(parentIcon);
        p1IconLayout.addView(p1Layout);
        parentSection.addView(p1IconLayout);

        // Parent 1 phones
        LinearLayout p1PhoneLayout = new LinearLayout(this);
        p1PhoneLayout.setOrientation(LinearLayout.VERTICAL);
        p1PhoneLayout.setPadding(rowPadding, 0, rowPadding, rowPadding * 3);

        // Set p1 phones
        LinearLayout p1Phone1Fields = new LinearLayout(this);
        p1Phone1Fields.setOrientation(LinearLayout.VERTICAL);
        parent1Phone1Edit = new EditText(this);
        parent1Phone1Edit.setTextSize(fontSize + 2);
        parent1Phone1Edit.setWidth(fieldWidth);
        parent1Phone1Edit.setHint(getString(R.string.enterNumberHere));
        parent1Phone1Edit.setInputType(InputType.TYPE_CLASS_PHONE);
        parent1Phone2Edit = new EditText(this);
        parent1Phone2Edit.setTextSize(fontSize + 2);
        parent1Phone2Edit.setWidth(fieldWidth);
        parent1Phone2Edit.setHint(getString(R.string.enterNumberHere));
        parent1Phone2Edit.setInputType(InputType.TYPE_CLASS_PHONE);
        parent1Phone2Edit.setWidth(fieldWidth);

        LinearLayout p1Phone2Fields = new LinearLayout(this);
        p1Phone2Fields.setOrientation(LinearLayout.VERTICAL);
        TextView p1Phone1Label = new TextView(this);
        p1Phone1Label.setWidth(fieldWidth);
        // Labels under the two phone fields, the cell phone first and the home phone second,
        // upper-cased in the device locale.
        p1Phone1Label.setText("   " + getString(R.string.Cell_Phone).toUpperCase(Locale.getDefault()));
        p1Phone1Label.setTextSize(fontSize - 2);
        p1Phone1Label.setTextColor(ContextCompat.getColor(this, R.color.midGray));
        TextView p1Phone2Label = new TextView(this);
        p1Phone2Label.setWidth(fieldWidth);
        p1Phone2Label.setText("   " + getString(R.string.Home_Phone).toUpperCase(Locale.getDefault()));
        p1Phone2Label.setTextSize(fontSize - 2);
        p1Phone2Label.setTextColor(ContextCompat.getColor(this, R.color.midGray));
        p1Phone1Fields.addView(parent1Phone1Edit);
        p1Phone1Fields.addView(p1Phone1Label);
        p1Phone2Fields.addView(parent1Phone2Edit);
        p1Phone2Fields.addView(p1Phone2Label);
        p1PhoneLayout.addView(p1Phone1Fields);
        p1PhoneLayout.addView(p1Phone2Fields);

        // parent 1 phone icon
        LinearLayout p1PhoneFieldsLayout = new LinearLayout(this);
        p1PhoneFieldsLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView parentPhoneIcon = new ImageView(this);
        parentPhoneIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        parentPhoneIcon.setImageResource(R.drawable.phone_reciever);
        parentPhoneIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p1PhoneFieldsLayout.addView(parentPhoneIcon);
        p1PhoneFieldsLayout.addView(p1PhoneLayout);
        parentSection.addView(p1PhoneFieldsLayout);

        // parent 1 email
        LinearLayout p1EmailLayout = new LinearLayout(this);
        p1EmailLayout.setOrientation(LinearLayout.HORIZONTAL);
        p1EmailLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);

        parent1EmailEdit = new EditText(this);
        parent1EmailEdit.setTextSize(fontSize + 2);
        parent1EmailEdit.setWidth(fieldWidth);
        parent1EmailEdit.setHint(getString(R.string.student_email_address));
        parent1EmailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        p1EmailLayout.addView(parent1EmailEdit);

        // email icon
        LinearLayout p1EmailIconLayout = new LinearLayout(this);
        p1EmailIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        p1EmailIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView parentEmailIcon = new ImageView(this);
        parentEmailIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        parentEmailIcon.setImageResource(R.drawable.send_to_inbox);
        parentEmailIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p1EmailIconLayout.addView(parentEmailIcon);
        p1EmailIconLayout.addView(p1EmailLayout);
        parentSection.addView(p1EmailIconLayout);

        // Parent 1 Contact Method
        int smallWidth = (int) (scale * 120);
        final LinearLayout p1ContactMethodRelative = new LinearLayout(this);
        p1ContactMethodRelative.setOrientation(LinearLayout.HORIZONTAL);
        p1ContactMethodRelative.setGravity(Gravity.CENTER_VERTICAL);
        p1ContactMethodRelative.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        p1ContactMethodRelative.setClickable(true);
        p1ContactMethodRelative.setBackgroundResource(outValue.resourceId);
        // Opens the contact method menu for parent 1; the number passed tells the menu which label
        // and field to change.
        p1ContactMethodRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactMethodMenu(parent1MessagingView, 1);
            }
        });

        ImageView p1ArrowIcon = new ImageView(this);

        p1ArrowIcon.setImageResource(R.drawable.carrot_left);
        p1ArrowIcon.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);

        parent1MessagingView = new TextView(this);
        parent1MessagingView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        parent1MessagingView.setTextSize(fontSize + 2);
        parent1MessagingView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
        parent1MessagingView.setHeight(rowHeight);
        parent1MessagingView.setPadding(paddingUnit, 0, 0, 0);
        // Both contact method labels share a fixed 120 dp width.
        parent1MessagingView.setWidth(smallWidth);

        p1ContactMethodRelative.addView(parent1MessagingView);
        p1ContactMethodRelative.addView(p1ArrowIcon);

        // messaging icon
        LinearLayout p1MethodIconLayout = new LinearLayout(this);
        p1MethodIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        p1MethodIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView parentMessageIcon = new ImageView(this);
        parentMessageIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        parentMessageIcon.setImageResource(R.drawable.contact_message);
        parentMessageIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p1MethodIconLayout.addView(parentMessageIcon);
        p1MethodIconLayout.addView(p1ContactMethodRelative);
        parentSection.addView(p1MethodIconLayout);

        spacerOne = new TextView(this);
        spacerOne.setText("");
        // Each spacer is 15 dp, with 0.5 added so the int cast rounds to the nearest pixel.
        spacerOne.setHeight((int) (scale * 15 + 0.5f));
        spacerTwo = new TextView(this);
        spacerTwo.setText("");
        spacerTwo.setHeight((int) (scale * 15 + 0.5f));
        TextView spacerThree = new TextView(this);
        spacerThree.setText("");
        spacerThree.setHeight((int) (scale * 15 + 0.5f));

        // Parent 2
        ImageView parentBookIcon2 = new ImageView(this);
        parentBookIcon2.setImageResource(R.drawable.book24);
        parentBookIcon2.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);
        parentBookIcon2.setPadding(iconPad, iconPad * 2, iconPad, iconPad);
        parentBookIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Parent 2 fields mirror parent 1's; their values are saved under the p2 keys.
        parent2NameEdit = new EditText(this);
        parent2NameEdit.setTextSize(fontSize + 2);
        parent2NameEdit.setWidth(fieldWidth);
        parent2NameEdit.setHint(getString(R.string.parent2_name));
        parent2NameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        LinearLayout p2Layout = new LinearLayout(this);
        p2Layout.setOrientation(LinearLayout.HORIZONTAL);
        p2Layout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        p2Layout.addView(parent2NameEdit);
        p2Layout.addView(parentBookIcon2);

        LinearLayout p2IconLayout = new LinearLayout(this);
        p2IconLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView parent2Icon = new ImageView(this);
        parent2Icon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        parent2Icon.setImageResource(R.drawable.people20);
        parent2Icon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p2IconLayout.addView(parent2Icon);
        p2IconLayout.addView(p2Layout);
        // The second contact's name row goes into learnerSection, so hasStudentData shows or hides
        // it together with the first contact's rows.
        learnerSection.addView(p2IconLayout);

        LinearLayout p2PhoneLayout = new LinearLayout(this);
        p2PhoneLayout.setOrientation(LinearLayout.VERTICAL);
        p2PhoneLayout.setPadding(rowPadding, 0, rowPadding, rowPadding * 3);

        // Set p2 phones
        LinearLayout p2Phone1buttonLayout = new LinearLayout(this);
        p2Phone1buttonLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout p2Fields = new LinearLayout(this);
        p2Fields.setOrientation(LinearLayout.VERTICAL);

        parent2Phone1Edit = new EditText(this);
        parent2Phone1Edit.setTextSize(fontSize + 2);
        parent2Phone1Edit.setWidth(fieldWidth);
        parent2Phone1Edit.setHint(getString(R.string.enterNumberHere));
        parent2Phone1Edit.setInputType(InputType.TYPE_CLASS_PHONE);
        parent2Phone1Edit.setWidth(fieldWidth);
        parent2Phone2Edit = new EditText(this);
        parent2Phone2Edit.setTextSize(fontSize + 2);
        parent2Phone2Edit.setWidth(fieldWidth);
        parent2Phone2Edit.setHint(getString(R.string.enterNumberHere));
        parent2Phone2Edit.setInputType(InputType.TYPE_CLASS_PHONE);

        TextView p2Phone1Label = new TextView(this);
        p2Phone1Label.setWidth(fieldWidth);
        p2Phone1Label.setText("   " + getString(R.string.Cell_Phone).toUpperCase(Locale.getDefault()));
        p2Phone1Label.setTextSize(fontSize - 2);
        p2Phone1Label.setTextColor(ContextCompat.getColor(this, R.color.midGray));

        TextView p2Phone2Label = new TextView(this);
        p2Phone2Label.setWidth(fieldWidth);
        p2Phone2Label.setText("   " + getString(R.string.Home_Phone).toUpperCase(Locale.getDefault()));
        p2Phone2Label.setTextSize(fontSize - 2);
        p2Phone2Label.setTextColor(ContextCompat.getColor(this, R.color.midGray));

        p2Phone1buttonLayout.addView(parent2Phone1Edit);
        p2Phone1buttonLayout.addView(p2Phone1Label);
        p2Fields.addView(parent2Phone2Edit);
        p2Fields.addView(p2Phone2Label);
        p2PhoneLayout.addView(p2Phone1buttonLayout);
        p2PhoneLayout.addView(p2Fields);

        LinearLayout p2PhoneFields = new LinearLayout(this);
        p2PhoneFields.setOrientation(LinearLayout.HORIZONTAL);
        ImageView parent2PhoneIcon = new ImageView(this);
        parent2PhoneIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        parent2PhoneIcon.setImageResource(R.drawable.phone_reciever);
        parent2PhoneIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p2PhoneFields.addView(parent2PhoneIcon);
        p2PhoneFields.addView(p2PhoneLayout);
        learnerSection.addView(p2PhoneFields);

        LinearLayout p2EmailLayout = new LinearLayout(this);
        p2EmailLayout.setOrientation(LinearLayout.HORIZONTAL);
        p2EmailLayout.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        parent2EmailEdit = new EditText(this);
        parent2EmailEdit.setTextSize(fontSize + 2);
        parent2EmailEdit.setWidth(fieldWidth);
        parent2EmailEdit.setHint(getString(R.string.student_email_address));
        parent2EmailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        p2EmailLayout.addView(parent2EmailEdit);

        LinearLayout p2EmailIconLayout = new LinearLayout(this);
        p2EmailIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        p2EmailIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView parent2EmailIcon = new ImageView(this);
        parent2EmailIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        parent2EmailIcon.setImageResource(R.drawable.send_to_inbox);
        parent2EmailIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p2EmailIconLayout.addView(parent2EmailIcon);
        p2EmailIconLayout.addView(p2EmailLayout);
        learnerSection.addView(p2EmailIconLayout);

        // Parent 2 Contact Method
        LinearLayout p2ContactMethodRelative = new LinearLayout(this);
        p2ContactMethodRelative.setGravity(Gravity.CENTER_VERTICAL);
        p2ContactMethodRelative.setOrientation(LinearLayout.HORIZONTAL);
        p2ContactMethodRelative.setPadding(rowPadding, rowPadding * 3, rowPadding, rowPadding * 3);
        p2ContactMethodRelative.setClickable(true);
        p2ContactMethodRelative.setBackgroundResource(outValue.resourceId);
        p2ContactMethodRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactMethodMenu(parent2MessagingView, 2);
            }
        });

        ImageView p2ArrowIcon = new ImageView(this);

        p2ArrowIcon.setImageResource(R.drawable.carrot_left);
        p2ArrowIcon.setColorFilter(ContextCompat.getColor(this, R.color.editPortrait), PorterDuff.Mode.MULTIPLY);

        parent2MessagingView = new TextView(this);
        parent2MessagingView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        parent2MessagingView.setTextSize(fontSize + 2);
        parent2MessagingView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
        parent2MessagingView.setPadding(paddingUnit, 0, 0, 0);
        parent2MessagingView.setWidth(smallWidth);
        parent2MessagingView.setHeight(rowHeight);

        p2ContactMethodRelative.addView(parent2MessagingView);
        p2ContactMethodRelative.addView(p2ArrowIcon);

        // messaging icon
        LinearLayout p2RowLayout = new LinearLayout(this);
        p2RowLayout.setOrientation(LinearLayout.HORIZONTAL);
        p2RowLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView parent2messageIcon = new ImageView(this);
        parent2messageIcon.setPadding(iconPad * 3, iconPad * 2, iconPad * 3, iconPad);
        parent2messageIcon.setImageResource(R.drawable.contact_message);
        parent2messageIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p2RowLayout.addView(parent2messageIcon);
        p2RowLayout.addView(p2ContactMethodRelative);
        learnerSection.addView(p2RowLayout);

        // Marked not important for autofill, so the framework's autofill service is not asked to
        // fill any typed field of this form.
        firstNameEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        preferredNameEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        phoneticEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        lastNameEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        studentIdEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        phoneEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        emailEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        addressEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        parent1NameEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        parent1Phone1Edit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        parent1Phone2Edit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        parent1EmailEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        parent2NameEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        parent2Phone1Edit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        parent2Phone2Edit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        parent2EmailEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

        // Screens wider than 650 dp put the photo column, a third of the screen, beside the scroll
        // view; narrower ones put the photo at the top inside the scroll view. The child order in
        // the content column is the same in both.
        if (dpWidth > 650) {
            screenLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            photoSection.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
            screenLayout.addView(photoSection);
            screenLayout.addView(masterScrollView);
            masterScrollView.addView(contentColumn);
            contentColumn.addView(pickerSection);
            contentColumn.addView(expandRelative);
            contentColumn.addView(spacerOne);
            contentColumn.addView(parentSection);
            contentColumn.addView(spacerTwo);
            contentColumn.addView(learnerSection);
            contentColumn.addView(spacerThree);
            contentColumn.addView(hiddenPanel);
            screenBackgroundLayout.addView(screenLayout);
        } else {
            contentColumn.addView(photoSection);
            contentColumn.addView(pickerSection);
            contentColumn.addView(expandRelative);
            contentColumn.addView(spacerOne);
            contentColumn.addView(parentSection);
            contentColumn.addView(spacerTwo);
            contentColumn.addView(learnerSection);
            contentColumn.addView(spacerThree);
            contentColumn.addView(hiddenPanel);
            masterScrollView.addView(contentColumn);
            screenBackgroundLayout.addView(masterScrollView);
        }

        // Every view must exist before this call; the keyboard listener and loadStudent below rely
        // on it.
        setContentView(screenBackgroundLayout);

        // Keyboard detection
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // Shows hiddenPanel while the soft keyboard is open and hides it again when the
                // keyboard closes.
                if (isOpen) {
                    // Keyboard is open
                    hiddenPanel.setVisibility(View.VISIBLE);
                    return;
                }
                // Keyboard is closed
                hiddenPanel.setVisibility(View.GONE);
            }
        });

        // setup text to speech for phonetic pronunciation
        if (!Build.BRAND.equals("chromium")) {
            // Asks the speech engine whether voice data is installed; the answer comes back to
            // onActivityResult under 1200, which creates tts. The check is skipped for one device
            // brand, and then tts stays null.
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            try {
                // If no app handles the check, the exception is ignored and speech stays off.
                startActivityForResult(checkIntent, 1200);
            } catch (ActivityNotFoundException ignored) {
            }
        }

        // loadStudent must run first: the next two calls read the parent messaging fields,
        // newStudent and studentKey, and hasStudentData reads the parent fields it sets.
        loadStudent();
        updateContactMethodLabels();
        refreshPhotoView();

        // With no contact data both sections start collapsed behind the expand prompt; with any,
        // they start open.
        if (!hasStudentData()) {
            expandLabel.setVisibility(View.VISIBLE);
            parentSection.setVisibility(View.GONE);
            learnerSection.setVisibility(View.GONE);
        } else {
            expandLabel.setVisibility(View.GONE);
            parentSection.setVisibility(View.VISIBLE);
            learnerSection.setVisibility(View.VISIBLE);
        }

        // These two icons keep empty listeners and stay hidden.
        expandIcon.setVisibility(View.GONE);
        parentBookIcon2.setVisibility(View.GONE);

        // A new student starts with focus in the first name and the keyboard forced open.
        if (newStudent) {
            firstNameEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Returns a new bitmap rotated by degrees around its centre and leaves original as it was; for
     * 90 or 270 the sides swap, so 500 by 375 becomes 375 by 500. The filter flag smooths the
     * resampled pixels.
     */
    public static Bitmap rotateBitmap(Bitmap original, int degrees) {
        int width = original.getWidth();
        int height = original.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
    }

    /**
     * Long toast for short notices on this screen.
     */
    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    //------------------------------Progress Class---------------------------------------------------

    public class PhotoUploadTask extends AsyncTask {

        /**
         * The dialog is built with the activity when the task is created, shown non-cancelable in
         * onPreExecute and dismissed in finishUpload, so the user waits for the whole Drive
         * exchange.
         */
        public ProgressDialog progressDialog = new ProgressDialog(EditStudent.this);
        /**
         * Search results of this task only; every upload creates a fresh task, so these start as
         * not found.
         */
        public boolean folderFound = false;
        public String errorText = "";
        public String folderId = "";

        // save file to drive
        public String uploadPhoto(String... params) {
            // Four Drive steps run in order on the background thread: find or create the Student
            // Photos folder, find an earlier file named after the key, delete it, then upload the
            // local file under that name.
            try {
                // Listing is paged; the loop follows nextPageToken until it is null, and if
                // several folders match, the one listed last supplies folderId.
                String pageToken = null;

                // Search for Student Photo folder in app data folder and return folderId
                do {
                    // Searches only the app-data space for folders with that name; setFields
                    // limits the reply to the page token and each file's id and name.
                    FileList result = mService.files().list()
                            .setQ("name='Student Photos' and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("appDataFolder")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {

                        // Get folderId of Student Photos directory in AppData
                        folderId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // if Student Photos folder could not be found in AppData, create it
                if (!folderFound) {

                    // File's metadata.
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    // A missing folder is created directly under appDataFolder, and only its id is
                    // asked back.
                    fileMetadata.setParents(Collections.singletonList("appDataFolder"));
                    fileMetadata.setName("Student Photos");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    folderId = mService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                // Search for existing student photo
                String fileId = "";
                // Looks for an earlier upload for this student; a file found on any page sets
                // nameMatch, and the last one listed gives fileId.
                boolean nameMatch = false;
                pageToken = null;

                // Search for file with the name we are going to use
                do {
                    FileList result = mService.files().list()
                            .setQ("name='" + studentKey + ".jpg' and '" + folderId + "' in parents")
                            .setSpaces("appDataFolder")
                            .setFields("nextPageToken, files(id, name, size)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileId = file.getId();
                        nameMatch = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // if photo exists, delete it
                if (nameMatch) {
                    // Drive allows several files with the same name in one folder, so the old copy
                    // is deleted before the new one is created to keep one photo per key; with
                    // several matches only the last listed is deleted.
                    mService.files().delete(fileId).execute();
                    Log.e("TAP4", "nameMatch: true");
                }

                // File's content.
                File filePath = new File(getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg");
                // Uploads the local file the caller has already written, the key plus .jpg in the
                // Photos folder, as image/jpeg.
                FileContent mediaContent = new FileContent("image/jpeg", filePath);

                // File's metadata.
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(studentKey + ".jpg");
                fileMetadata.setParents(Collections.singletonList(folderId));

                // Creates the file in the found folder with its content in one request and asks
                // back only for the id.
                mService.files().create(fileMetadata, mediaContent)
                        .setFields("id")
                        .execute();
                Log.e("TAP4", "photo saved");

            } catch (IOException e) {
                // Any I/O failure, including an authorisation one, is only logged; the method
                // still returns and onPostExecute still dismisses the dialog.
                errorText = e.toString();
                Log.e("TAP4", errorText);

                if (e instanceof UserRecoverableAuthIOException) {

                }
            }
            // The result is always null, so finishUpload never gets a value to read.
            return null;
        }

        public void finishUpload(String result) {

            if (progressDialog != null) progressDialog.dismiss();

            // For a new student renamePhotoAndFinish leaves finishing to this task, so the
            // activity closes only after the upload attempt, whether it succeeded or not.
            if (newStudent) finish();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The cast succeeds because every caller passes a String array as the varargs array;
            // uploadPhoto does not read its contents.
            return uploadPhoto((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread after doInBackground returns.
            finishUpload((String) result);
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the background work, so the spinner is up before any
            // network call.
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.uploading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public class PhotoDeleteTask extends AsyncTask {

        /**
         * Same dialog lifecycle as the upload task, with the delete message.
         */
        public ProgressDialog progressDialog = new ProgressDialog(EditStudent.this);
        public boolean folderFound = false;
        public String errorText = "";
        public String folderId = "";

        // delete the student's photo from drive
        public String deletePhotoFromDrive(String... params) {
            String pageToken = null;

            // Follows the upload search: find or create the folder, find a file named after the
            // key, delete it. A missing folder is created even though nothing is uploaded.
            try {
                // Search for Student Photo folder in app data folder and return folderId
                do {
                    FileList result = mService.files().list()
                            .setQ("name='Student Photos' and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("appDataFolder")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {

                        // Get folderId of Student Photos directory in AppData
                        folderId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // if Student Photos folder could not be found in AppData, create it
                if (!folderFound) {

                    // File's metadata.
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("appDataFolder"));
                    fileMetadata.setName("Student Photos");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    folderId = mService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                // Search for existing student photo
                String fileId = "";
                boolean nameMatch = false;
                // The file search pages with its own token, separate from the folder search above.
                String photoPageToken = null;

                do {
                    FileList result = mService.files().list()
                            .setQ("name='" + studentKey + ".jpg' and '" + folderId + "' in parents")
                            .setSpaces("appDataFolder")
                            .setFields("nextPageToken, files(id, name, size)")
                            .setPageToken(photoPageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileId = file.getId();
                        Log.e("TAP4", "match");
                        nameMatch = true;
                    }
                    photoPageToken = result.getNextPageToken();
                } while (photoPageToken != null);

                // if the photo exists, delete it
                if (nameMatch) {
                    // Only the last match is deleted, and this task uploads nothing afterwards.
                    mService.files().delete(fileId).execute();
                    Log.e("TAP4", "nameMatch: true");
                }

            } catch (IOException e) {
                // Failures are only logged, and the dialog still closes in onPostExecute.
                errorText = e.toString();
                Log.e("TAP4", errorText);

                if (e instanceof UserRecoverableAuthIOException) {

                }
            }
            return null;
        }

        public void finishDelete(String result) {

            // Unlike the upload task, this never finishes the activity.
            if (progressDialog != null) progressDialog.dismiss();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Same cast as in the upload task; the parameters are not read.
            return deletePhotoFromDrive((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            finishDelete((String) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.delete_photo));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    //--------------------------Other Methods---------------------------------------------------------
    // dialog to edit learner characteristic titles and colors
    public void showLearnerDialog() {

        // One length filter array is shared by all four title fields, capping each at six
        // characters.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(6);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Width of each colour swatch, 20 dp rounded to the nearest pixel.
        int adjust = (int) (scale * 20 + 0.5f);

        // create layout for dialog
        LinearLayout cFieldsLayout = new LinearLayout(this);
        cFieldsLayout.setOrientation(LinearLayout.VERTICAL);
        cFieldsLayout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        TextView topLabel = new TextView(this);
        topLabel.setTextSize(18);
        topLabel.setText(getString(2131886677));
        topLabel.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        cFieldsLayout.addView(topLabel);

        // Final so the button listeners below can read them.
        final EditText cTitleIEP, cTitleELL, cTitleGATE, cTitleXTRA;
        final TextView colorCodeIEP, colorCodeELL, colorCodeGATE, colorCodeXTRA;

        // Layout for IEP row
        LinearLayout cHoursLayout = new LinearLayout(this);
        cHoursLayout.setOrientation(LinearLayout.HORIZONTAL);
        cHoursLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        colorCodeIEP = new TextView(this);
        colorCodeIEP.setText("   ");
        colorCodeIEP.setTextSize(fontSize);
        colorCodeIEP.setWidth(adjust);
        colorCodeIEP.setBackgroundColor(Color.parseColor("#" + GlobalVar.settings.iepColor));
        // A colour chosen from a swatch is written into GlobalVar.settings as soon as the picker's
        // OK is pressed, so cancelling this dialog afterwards leaves it in memory; only this
        // dialog's OK saves colours to Firebase and retints the labels.
        colorCodeIEP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(colorCodeIEP, "IEP");
            }
        });

        // field title edit view
        cTitleIEP = new EditText(this);
        cTitleIEP.setWidth((int) (scale * 200));
        cTitleIEP.setText(GlobalVar.settings.iepText);
        cTitleIEP.setFilters(filterArray);
        cTitleIEP.setHint(R.string.six_letters_or_less);

        cHoursLayout.addView(colorCodeIEP);
        cHoursLayout.addView(cTitleIEP);
        cFieldsLayout.addView(cHoursLayout);

        // Layout for ELL row
        LinearLayout custom1Layout = new LinearLayout(this);
        custom1Layout.setOrientation(LinearLayout.HORIZONTAL);
        custom1Layout.setGravity(Gravity.CENTER_HORIZONTAL);

        colorCodeELL = new TextView(this);
        colorCodeELL.setText("   ");
        colorCodeELL.setTextSize(fontSize);
        colorCodeELL.setWidth(adjust);
        colorCodeELL.setBackgroundColor(Color.parseColor("#" + GlobalVar.settings.ellColor));
        colorCodeELL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(colorCodeELL, "ELL");
            }
        });

        // field title edit view
        cTitleELL = new EditText(this);
        cTitleELL.setWidth((int) (scale * 200));
        cTitleELL.setText(GlobalVar.settings.ellText);
        cTitleELL.setFilters(filterArray);
        cTitleELL.setHint(R.string.six_letters_or_less);

        custom1Layout.addView(colorCodeELL);
        custom1Layout.addView(cTitleELL);
        cFieldsLayout.addView(custom1Layout);

        // Layout for GATE row
        LinearLayout custom2Layout = new LinearLayout(this);
        custom2Layout.setOrientation(LinearLayout.HORIZONTAL);
        custom2Layout.setGravity(Gravity.CENTER_HORIZONTAL);

        colorCodeGATE = new TextView(this);
        colorCodeGATE.setText("   ");
        colorCodeGATE.setTextSize(fontSize);
        colorCodeGATE.setWidth(adjust);
        colorCodeGATE.setBackgroundColor(Color.parseColor("#" + GlobalVar.settings.gateColor));
        colorCodeGATE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(colorCodeGATE, "GATE");
            }
        });

        // field title edit view
        cTitleGATE = new EditText(this);
        cTitleGATE.setWidth((int) (scale * 200));
        cTitleGATE.setText(GlobalVar.settings.gateText);
        cTitleGATE.setFilters(filterArray);
        cTitleGATE.setHint(R.string.six_letters_or_less);

        custom2Layout.addView(colorCodeGATE);
        custom2Layout.addView(cTitleGATE);
        cFieldsLayout.addView(custom2Layout);

        // Layout for XTRA row
        LinearLayout custom3Layout = new LinearLayout(this);
        custom3Layout.setOrientation(LinearLayout.HORIZONTAL);
        custom3Layout.setGravity(Gravity.CENTER_HORIZONTAL);

        colorCodeXTRA = new TextView(this);
        colorCodeXTRA.setText("   ");
        colorCodeXTRA.setTextSize(fontSize);
        colorCodeXTRA.setWidth(adjust);
        colorCodeXTRA.setBackgroundColor(Color.parseColor("#" + GlobalVar.settings.xtraColor));
        colorCodeXTRA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(colorCodeXTRA, "XTRA");
            }
        });

        // field title edit view
        cTitleXTRA = new EditText(this);
        cTitleXTRA.setWidth((int) (scale * 200));
        cTitleXTRA.setText(GlobalVar.settings.xtraText);
        cTitleXTRA.setFilters(filterArray);
        cTitleXTRA.setHint(R.string.six_letters_or_less);

        custom3Layout.addView(colorCodeXTRA);
        custom3Layout.addView(cTitleXTRA);
        cFieldsLayout.addView(custom3Layout);

        builder.setView(cFieldsLayout);

        // save data listener
        builder.setPositiveButton(getString(R.string.adminEntryOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // get text from  edittexts and put in string
                GlobalVar.settings.iepText = cTitleIEP.getText().toString();
                GlobalVar.settings.ellText = cTitleELL.getText().toString();
                GlobalVar.settings.gateText = cTitleGATE.getText().toString();
                GlobalVar.settings.xtraText = cTitleXTRA.getText().toString();

                // Titles are stored as typed, up to six characters, and each label is retinted
                // with its current colour.
                iepLabel.setText(GlobalVar.settings.iepText);
                iepLabel.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.iepColor), PorterDuff.Mode.MULTIPLY);

                ellLabel.setText(GlobalVar.settings.ellText);
                ellLabel.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.ellColor), PorterDuff.Mode.MULTIPLY);

                gateChip.setText(GlobalVar.settings.gateText);
                gateChip.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.gateColor), PorterDuff.Mode.MULTIPLY);

                xtraChip.setText(GlobalVar.settings.xtraText);
                xtraChip.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.xtraColor), PorterDuff.Mode.MULTIPLY);

                // An empty title hides that label and its switch; hiding does not change the
                // switch state, and saveStudent still writes whatever it holds.
                if (GlobalVar.settings.iepText.equals("")) {
                    iepLabel.setVisibility(View.GONE);
                    iepSwitch.setVisibility(View.GONE);
                } else {
                    iepLabel.setVisibility(View.VISIBLE);
                    iepSwitch.setVisibility(View.VISIBLE);
                }

                if (GlobalVar.settings.ellText.equals("")) {
                    ellLabel.setVisibility(View.GONE);
                    ellSwitch.setVisibility(View.GONE);
                } else {
                    ellLabel.setVisibility(View.VISIBLE);
                    ellSwitch.setVisibility(View.VISIBLE);
                }

                if (GlobalVar.settings.gateText.equals("")) {
                    gateChip.setVisibility(View.GONE);
                    gateSwitch.setVisibility(View.GONE);
                } else {
                    gateChip.setVisibility(View.VISIBLE);
                    gateSwitch.setVisibility(View.VISIBLE);
                }

                if (GlobalVar.settings.xtraText.equals("")) {
                    xtraChip.setVisibility(View.GONE);
                    xtraSwitch.setVisibility(View.GONE);
                } else {
                    xtraChip.setVisibility(View.VISIBLE);
                    xtraSwitch.setVisibility(View.VISIBLE);
                }

                // Texts and colours go to users/<uid>/settings/learnerCharacteristics/<name>/text
                // and /color; the writes are not awaited.
                DatabaseReference userPrefs = mDatabase.getReference("users/" + mAuth.getUid() + "/settings");
                userPrefs.child("learnerCharacteristics/IEP/text").setValue(GlobalVar.settings.iepText);
                userPrefs.child("learnerCharacteristics/ELL/text").setValue(GlobalVar.settings.ellText);
                userPrefs.child("learnerCharacteristics/GATE/text").setValue(GlobalVar.settings.gateText);
                userPrefs.child("learnerCharacteristics/XTRA/text").setValue(GlobalVar.settings.xtraText);

                userPrefs.child("learnerCharacteristics/IEP/color").setValue(GlobalVar.settings.iepColor);
                userPrefs.child("learnerCharacteristics/ELL/color").setValue(GlobalVar.settings.ellColor);
                userPrefs.child("learnerCharacteristics/GATE/color").setValue(GlobalVar.settings.gateColor);
                userPrefs.child("learnerCharacteristics/XTRA/color").setValue(GlobalVar.settings.xtraColor);
            }
        });

        // cancel / no change on button listener
        builder.setNegativeButton(getString(R.string.adminCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * cFname chooses whose colour to edit: IEP, ELL or GATE, and any other name falls through to
     * XTRA in both branches.
     */
    public void showColorPicker(final TextView colorView, final String cFname) {

        int color;

        // get color integer
        if (cFname.equals("IEP"))
            color = Color.parseColor("#" + GlobalVar.settings.iepColor);

        else if (cFname.equals("ELL"))
            color = Color.parseColor("#" + GlobalVar.settings.ellColor);

        else if (cFname.equals("GATE"))
            color = Color.parseColor("#" + GlobalVar.settings.gateColor);

        else color = Color.parseColor("#" + GlobalVar.settings.xtraColor);

        // Create pop up picker
        AmbilWarnaDialog cP = new AmbilWarnaDialog(this, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            // If "OK" pressed, return color
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // The mask drops the alpha byte before formatting, so 0xFF3366CC becomes #3366CC
                // and is stored as 3366CC, the hash-less form the rest of the code prepends a hash
                // to.
                String hexColorNoAlpha = String.format("#%06X", Integer.valueOf(0xFFFFFF & color));
                // The swatch changes at once; the characteristic labels change only when the
                // learner dialog's OK is pressed.
                colorView.setBackgroundColor(color);

                if (cFname.equals("IEP"))
                    GlobalVar.settings.iepColor = hexColorNoAlpha.replace("#", "");

                else if (cFname.equals("ELL"))
                    GlobalVar.settings.ellColor = hexColorNoAlpha.replace("#", "");

                else if (cFname.equals("GATE"))
                    GlobalVar.settings.gateColor = hexColorNoAlpha.replace("#", "");

                else GlobalVar.settings.xtraColor = hexColorNoAlpha.replace("#", "");
            }

            // If canceled, close
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        cP.show();
    }

    // dialog to import student info from contacts
    public void pickContact() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.callSaveContact)).setMessage(getString(R.string.contactMessage))
                .setCancelable(true).setPositiveButton(getString(R.string.adminChoose), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Three paths: with READ_CONTACTS granted the picker opens at once; when
                        // the system says a rationale should be shown, showPermissionRationale
                        // explains and asks; otherwise the permission is requested directly and
                        // onRequestPermissionsResult opens the picker on success.
                        if (ContextCompat.checkSelfPermission(EditStudent.this, Manifest.permission.READ_CONTACTS)
                                == PackageManager.PERMISSION_GRANTED) {

                            Intent importIntent = new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);
                            // The picked contact is read in onActivityResult under
                            // REQUEST_CONTACT.
                            startActivityForResult(importIntent, REQUEST_CONTACT);
                            return;
                        }

                        if (ActivityCompat.shouldShowRequestPermissionRationale(EditStudent.this, Manifest.permission.READ_CONTACTS)) {

                            // Explain why the permission is needed before asking again
                            showPermissionRationale("contacts");
                            return;
                        }

                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(EditStudent.this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                REQUEST_CONTACTS_PERMISSION);
                    }
                })
                .setNegativeButton(getString(R.string.adminCancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }

                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back always asks before leaving, whether or not anything was changed.
     */
    public void handleBack() {

        confirmDiscard();
    }

    // Brings up picker for a parent's preferred contact method
    public void showContactMethodMenu(View v, final int mName) {

        // mName 1 edits parent 1 and any other number parent 2. Each choice stores the English
        // token Both, Email, None or SMS in the field and a translated label in the view.
        PopupMenu contactMethodPopup = new PopupMenu(this, v);
        contactMethodPopup.inflate(R.menu.menu_message_method);

        contactMethodPopup.getMenu();

        contactMethodPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_email_and_sms: {

                        if (mName == 1) {
                            parent1MessagingView.setText(getString(R.string.contactboth));
                            parent1Messaging = "Both";
                        } else {
                            parent2MessagingView.setText(getString(R.string.contactboth));
                            parent2Messaging = "Both";
                        }
                    }
                    return true;
                    case R.id.menu_email: {

                        if (mName == 1) {
                            parent1MessagingView.setText(getString(R.string.contactemail));
                            parent1Messaging = "Email";
                        } else {
                            parent2MessagingView.setText(getString(R.string.contactemail));
                            parent2Messaging = "Email";
                        }
                    }
                    return true;
                    case R.id.menu_none: {

                        if (mName == 1) {
                            parent1MessagingView.setText(getString(R.string.contactnone));
                            parent1Messaging = "None";
                        } else {
                            parent2MessagingView.setText(getString(R.string.contactnone));
                            parent2Messaging = "None";
                        }
                    }
                    return true;
                    case R.id.menu_sms_text: {

                        if (mName == 1) {
                            parent1MessagingView.setText(getString(R.string.contactsms));
                            parent1Messaging = "SMS";
                        } else {
                            parent2MessagingView.setText(getString(R.string.contactsms));
                            parent2Messaging = "SMS";
                        }
                    }
                    return true;
                    // Returning false leaves unknown items to default handling.
                    default:
                        return false;
                }
            }
        });
        contactMethodPopup.show();
    }

    // Shows date picker
    public void showDatePicker() {

        // offset between local time and UTC
        int currentOffset = TimeZone.getDefault().getOffset(dateOfBirthCalendar.getTimeInMillis()) * -1;

        // Date range constraints: no dates after today
        CalendarConstraints marketCalendarConstraints = new CalendarConstraints.Builder()
                .setEnd(System.currentTimeMillis())
                .build();

        // Date picker
        MaterialDatePicker.Builder<Long> datePickerBuilder = MaterialDatePicker.Builder.datePicker();
        // currentOffset is the time zone offset with its sign flipped, taken for the day it
        // converts. Subtracting it maps local wall time to UTC wall time, and adding it maps back.
        datePickerBuilder.setTitleText(getString(R.string.select_date));
        // Days after the current moment cannot be selected.
        datePickerBuilder.setCalendarConstraints(marketCalendarConstraints);
        // The picker works in UTC; currentOffset is the local offset with its sign flipped, so
        // subtracting it moves the calendar's local moment to the same wall time in UTC.
        datePickerBuilder.setSelection(dateOfBirthCalendar.getTimeInMillis() - currentOffset);
        MaterialDatePicker datePicker = datePickerBuilder.build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                // The picker returns 00:00 UTC of the chosen day; the offset is taken for that
                // moment, so daylight saving on that date is respected.
                int currentOffset = TimeZone.getDefault().getOffset((Long) selection) * -1;

                // Set UTC time to date value
                long timeVal = ((Long) selection) + currentOffset;
                // Worked example: at UTC minus 5 the offset is minus 18,000,000 ms, currentOffset
                // is plus 18,000,000, and 00:00 UTC plus five hours is 05:00 UTC, local midnight
                // of the same day, so formatting keeps the chosen date.
                dateOfBirthCalendar.setTimeInMillis(timeVal);

                Format formatter = new SimpleDateFormat("yyyy-MM-dd");
                // Stored as yyyy-MM-dd in the default zone, the form that loadStudent and the date
                // view's click handler parse.
                dateOfBirth = formatter.format(Long.valueOf(dateOfBirthCalendar.getTimeInMillis()));

                // Update date view for day month year format
                DateFormat displayFormatter = new SimpleDateFormat("d MMM yyyy");
                // Shown as day, short month and year, and recoloured because a cleared date is
                // shown in red.
                dateOfBirthView.setText(displayFormatter.format(dateOfBirthCalendar.getTime()));
                dateOfBirthView.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.editPortrait));
            }
        });
        datePicker.show(getSupportFragmentManager(), "date");
    }

    // Shows the advisor menu if any advisors exist
    public void openAdvisorMenu() {
        // With no advisors a dialog points the user to the settings icon instead of showing an
        // empty menu.
        if (GlobalVar.advisorList.size() > 0) {
            showAdvisorMenu(advisorView);
            return;
        }
        showInfoDialog(getString(R.string.no_advisors_found), getString(R.string.add_advisors_click));
    }

    /**
     * Title and message dialog whose one button only closes it.
     */
    public void showInfoDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.adminOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    public void showAdvisorMenu(View v) {

        // Each item's id is its index in GlobalVar.advisorList, so the click handler looks the
        // advisor up by id; this holds while the list stays unchanged between showing the menu and
        // the click.
        PopupMenu mAdvisorPopup = new PopupMenu(this, v);

        // add advisors
        for (int i = 0; i < GlobalVar.advisorList.size(); i++)
            mAdvisorPopup.getMenu().add(0, i, 0, GlobalVar.advisorList.get(i).name);

        // set actions
        mAdvisorPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Set advisor as chosen item
                advisorView.setText(GlobalVar.advisorList.get(item.getItemId()).name);
                // The advisor is kept by name, not index, and saveStudent writes that name to
                // sAdvisor.
                advisor = GlobalVar.advisorList.get(item.getItemId()).name;
                return true;
            }
        });
        mAdvisorPopup.show();
    }

    // dialog for clearing date of birth
    public void handleDateClearDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.selectOption)).setCancelable(true).setNeutralButton(getString(R.string.clearDate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // An empty dateOfBirth makes saveStudent write null for sDOB; the calendar
                        // keeps its last value, so the next picker still opens there.
                        dateOfBirth = "";
                        dateOfBirthView.setText(getString(R.string.not_set));
                        dateOfBirthView.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.redAlert));
                    }
                })
                .setNegativeButton(getString(R.string.adminCancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    // confirm finish
    public void confirmDiscard() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so the user must choose Cancel or Discard; Discard finishes without
        // saving.
        builder.setTitle(getString(R.string.adminDiscard))
                .setCancelable(false).setNegativeButton(getString(R.string.adminCancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })

                .setPositiveButton(getString(R.string.adminDiscardbutton), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // confirm exit new student profile
    public void confirmExitNew() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Reached from the save item when both names are empty for a new student; Exit leaves
        // without writing anything.
        builder.setTitle(getString(R.string.exitConfirm)).setMessage(getString(R.string.newStudentBackAlertMessage))
                .setCancelable(true).setPositiveButton(getString(R.string.adminExit), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.adminCancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // confirm exit edit profile
    public void confirmExitEdit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Same as confirmExitNew with the edit message; the stored record is left unchanged.
        builder.setTitle(getString(R.string.exitConfirm)).setMessage(getString(R.string.editStudentBackAlertMessage))
                .setCancelable(true).setPositiveButton(getString(R.string.adminExit), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.adminCancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showGenderMenu(View v) {

        // The device language picks which of two menu resources to inflate; both must define the
        // three item ids handled below.
        String languageTag = Locale.getDefault().getLanguage();

        PopupMenu genderPopup = new PopupMenu(this, v);
        // fetch local language and inflate appropriate menu items
        if (languageTag.contains("en"))
            genderPopup.inflate(R.menu.menu_gender_en);

        else genderPopup.inflate(R.menu.menu_gender);

        genderPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Stores F, M or NB; loadStudent and onRestoreInstanceState map those same
                    // codes back to labels.
                    case R.id.genderMenuFemaleItem: {

                        // save gender as female
                        genderView.setText(getString(R.string.female_le));
                        gender = "F";
                        genderView.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.editPortrait));
                    }
                    return true;
                    case R.id.genderMenuMaleItem: {

                        // save gender as male
                        genderView.setText(getString(R.string.male_le));
                        gender = "M";
                        genderView.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.editPortrait));
                    }
                    return true;
                    case R.id.genderMenuNonBinaryItem: {

                        // save gender as non-binary
                        genderView.setText(getString(R.string.nonbinary));
                        gender = "NB";
                        genderView.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.editPortrait));
                    }
                    return true;

                    default:
                        return false;
                }
            }
        });
        genderPopup.show();
    }

    public void updateContactMethodLabels() {

        // Anything other than Email, SMS or Both, including an empty value, becomes None with the
        // none label; the field must not be null because equals is called on it.
        if (parent1Messaging.equals("Email"))
            parent1MessagingView.setText(getString(R.string.contactemail));
        else if (parent1Messaging.equals("SMS"))
            parent1MessagingView.setText(getString(R.string.contactsms));
        else if (parent1Messaging.equals("Both"))
            parent1MessagingView.setText(getString(R.string.contactboth));
        else {
            parent1Messaging = "None";
            // parent1MessagingDefault and its parent 2 counterpart are set only here.
            parent1MessagingDefault = "0";
            parent1MessagingView.setText(getString(R.string.contactnone));
        }

        if (parent2Messaging.equals("Email"))
            parent2MessagingView.setText(getString(R.string.contactemail));
        else if (parent2Messaging.equals("SMS"))
            parent2MessagingView.setText(getString(R.string.contactsms));
        else if (parent2Messaging.equals("Both"))
            parent2MessagingView.setText(getString(R.string.contactboth));
        else {
            parent2Messaging = "None";
            parent2MessagingDefault = "0";
            parent2MessagingView.setText(getString(R.string.contactnone));
        }
    }

    // Pop up menu with photo options
    public void showPhotoMenu(View view) {

        // establish photo names and locations
        String photoName;
        // A new student has no saved key yet, so its photo lives in TempPhoto.jpg until
        // renamePhotoAndFinish renames it; existing students use the key plus .jpg.
        if (newStudent) photoName = "TempPhoto.jpg";
        else photoName = studentKey + ".jpg";

        String imageSavePath = getExternalFilesDir(null) + "/Photos/" + photoName;
        File photoFile = new File(imageSavePath);

        PopupMenu mPhotoPopup = new PopupMenu(this, view);
        mPhotoPopup.inflate(R.menu.photo_menu);
        Menu pMenu = mPhotoPopup.getMenu();

        // The camera item is hidden on devices without any camera.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            pMenu.findItem(R.id.menuCamera).setVisible(false);

        // Crop and delete are hidden when there is no local photo file to act on.
        if (!photoFile.exists()) {
            pMenu.findItem(R.id.menuCrop).setVisible(false);
            pMenu.findItem(R.id.menuDelete).setVisible(false);
        }

        mPhotoPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    // take photo with camera
                    case R.id.menuCamera: {

                        // The camera writes to TempPhoto.jpg, and the result is handled in
                        // onActivityResult under REQUEST_CAMERA.
                        takePhoto();
                    }
                    return true;

                    // crop it
                    case R.id.menuCrop: {

                        cropPhoto();
                    }
                    return true;

                    // delete photo
                    case R.id.menuDelete: {

                        deletePhoto();
                    }
                    return true;

                    // gallery
                    case R.id.menuGallery: {
                        // Launch the photo picker and let the user choose only images.
                        pickMedia.launch(new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build());
                    }
                    return true;

                    default:
                        return false;
                }
            }
        });
        mPhotoPopup.show();
    }

    /**
     * Shows the local photo as a circle of photoSize, or a solid circle in the portrait colour
     * when there is no file or it cannot be decoded.
     */
    public void refreshPhotoView() {

        String photoName;
        if (newStudent) photoName = "TempPhoto.jpg";
        else photoName = studentKey + ".jpg";

        String imageSavePath = getExternalFilesDir(null) + "/Photos/" + photoName;

        Bitmap placeHoldPhotoB = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);

        // placeholder photo on a solid background
        Drawable photoD = new ColorDrawable(Color.TRANSPARENT);
        Canvas canvas = new Canvas(placeHoldPhotoB);
        canvas.drawColor(ContextCompat.getColor(this, R.color.editPortrait));
        photoD.setBounds(0, 0, photoSize, photoSize);
        // The transparent drawable draws nothing, so the placeholder is just the solid colour.
        photoD.draw(canvas);

        RoundedBitmapDrawable selectedImage = RoundedBitmapDrawableFactory.create(getResources(), placeHoldPhotoB);
        selectedImage.setCircular(true);

        File test = new File(imageSavePath);
        if (test.exists()) {

            try {

                // Decodes the whole file, then extractThumbnail centre-crops and scales it to a
                // photoSize square, so a 500 by 375 photo loses its left and right edges.
                Bitmap photoB = new BitmapDrawable(getResources(), imageSavePath).getBitmap();
                Bitmap thumbImage = ThumbnailUtils.extractThumbnail(photoB, photoSize, photoSize);

                RoundedBitmapDrawable thumbDrawable = RoundedBitmapDrawableFactory.create(getResources(), thumbImage);
                thumbDrawable.setCircular(true);
                photoView.setImageDrawable(thumbDrawable);
                return;

            } catch (Exception e) {

                // Any failure while decoding falls back to the placeholder.
                photoView.setImageDrawable(selectedImage);
                return;
            }

        }
        photoView.setImageDrawable(selectedImage);
    }

    /**
     * Launches a camera app with a content URI for TempPhoto.jpg as its output file.
     */
    public void takePhoto() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture goes to TempPhoto.jpg, even when editing; onActivityResult copies it to
        // the key's file for existing students.
        String imageSavePath = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
        File imageFile = new File(imageSavePath);

        // The authority, package name plus .provider, must match the app's FileProvider, and the
        // file must lie in a path that provider shares, or getUriForFile throws.
        Uri pictureUri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider", imageFile);

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Each activity that can take the capture intent is granted read and write access to the
        // URI explicitly, in addition to the flag on the intent.
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.grantUriPermission(packageName, pictureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            // Any failure to start the camera is ignored, so nothing happens when no app can take
            // the photo.
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);

        } catch (Exception e) {
        }
    }

    /**
     * Sends the current photo file to a crop activity, which writes the result back over the same
     * file.
     */
    public void cropPhoto() {

        String photoName;
        if (newStudent) photoName = "TempPhoto.jpg";
        else photoName = studentKey + ".jpg";

        String imageSavePath = getExternalFilesDir(null) + "/Photos/" + photoName;
        File imageFile = new File(imageSavePath);
        // Asks for a 1:1 crop of 256 by 256 written back through EXTRA_OUTPUT; the result is
        // handled under REQUEST_CROP.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        Uri pictureUri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider", imageFile);

        cropIntent.setDataAndType(pictureUri, "image/*");
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);
        cropIntent.putExtra("return-data", true);

        try {
            // When no app handles the action, the exception is caught and nothing happens.
            startActivityForResult(cropIntent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Removes the current photo locally and, for an existing student with a Drive account, from
     * Drive as well.
     */
    public void deletePhoto() {

        //Delete local file copy and update photoview
        String photoName;

        if (newStudent) photoName = "TempPhoto.jpg";
        else photoName = studentKey + ".jpg";

        String imageSavePath = getExternalFilesDir(null) + "/Photos/" + photoName;
        File file = new File(imageSavePath);

        // The local file is removed first and the view falls back to the placeholder.
        if (file.exists()) {

            file.delete();
            refreshPhotoView();
        }

        // Only an existing student's photo is also removed from Drive, since a new student's temp
        // photo is never uploaded before saving.
        if (!newStudent && mCredential.getSelectedAccount() != null) {

            PhotoDeleteTask photoDeleteTask = new PhotoDeleteTask();
            photoDeleteTask.execute(new String[]{"hi", null, null});
        }
    }

    /**
     * Bitmap decoder to avoid memory overuse; halves the sample size until either side would drop below 300 px.
     */
    public final Bitmap decodeSampledBitmap(Uri selectedImage) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two passes over the image: the first reads only the size, the second decodes with the
        // chosen power-of-two sample size.
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        // The bounds pass consumes the stream, so it is closed here and a new one is opened for
        // the real decode.
        try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(in, null, options);
        }

        // Calculate inSampleSize
        int width = options.outWidth;
        int height = options.outHeight;

        // sampleSize doubles only while both halved sides stay at least 300 px. A 4000 by 3000
        // image goes 2000 by 1500 (2), 1000 by 750 (4), 500 by 375 (8), then width 250 stops the
        // loop, so it decodes at about 500 by 375. An unreadable image reports -1, which halves to
        // 0 and leaves sampleSize at 1.
        while (true) {
            width /= 2;
            if (width < 300)
                break;
            height /= 2;
            if (height < 300)
                break;
            sampleSize *= 2;
        }

        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = sampleSize;
        try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
            // Returns null if the stream cannot be decoded.
            return BitmapFactory.decodeStream(in, null, sampleOptions);
        }
    }

    /**
     * Saves a picked image as the student's photo: scaled to 500 px tall and written as JPEG
     * quality 90, and for an existing student also rotated by its EXIF orientation and uploaded.
     */
    public void processPickedPhoto(Uri uri) {

        try {

            Bitmap mBitmap = decodeSampledBitmap(uri);
            // Scales to a height of 500 keeping the aspect ratio: a 500 by 375 decode becomes 666
            // by 500 after integer division. A null decode or zero height throws, and the outer
            // catch drops the pick without a message.
            Bitmap colorBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() * 500 / mBitmap.getHeight(), 500, true);

            Bitmap placeHoldPhotoB = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);

            // placeholder photo: user icon on gray background
            Drawable photoD = getDrawable(R.drawable.user3);

            Canvas canvas = new Canvas(placeHoldPhotoB);
            canvas.drawColor(Color.rgb(80, 80, 80));

            photoD.setBounds(0, 0, photoSize, photoSize);
            photoD.draw(canvas);

            RoundedBitmapDrawableFactory.create(getResources(), placeHoldPhotoB).setCircular(true);

            // A new student writes TempPhoto.jpg and shows it directly; an existing student writes
            // the key's file, rotates it and may upload it.
            if (newStudent) {

                // Save picked photo to the temp file
                String imageSavePath = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                File file = new File(imageSavePath);

                //write the bytes in file
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    colorBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // show thumbnail
                try {

                    Bitmap photoB = new BitmapDrawable(getResources(), imageSavePath).getBitmap();
                    Bitmap thumbImage = ThumbnailUtils.extractThumbnail(photoB, photoSize, photoSize);

                    RoundedBitmapDrawable selectedImage = RoundedBitmapDrawableFactory.create(getResources(), thumbImage);
                    selectedImage.setCircular(true);
                    photoView.setImageDrawable(selectedImage);

                } catch (Exception e) {

                    // If the thumbnail fails, the user icon drawable is shown instead of the
                    // circular placeholder.
                    photoView.setImageDrawable(photoD);
                }

            } else {

                // save file in external storage
                File file = new File(getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg");
                //write the bytes in file
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    colorBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Bitmap.compress writes no EXIF data, so the orientation is read from the
                // original picked image, and the saved file is reloaded, rotated and rewritten.
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    // read orientation from the original image and rotate the saved copy
                    ExifInterface ei = new ExifInterface(in);
                    Bitmap rotateBitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg").getBitmap();
                    // EXIF orientation values 6, 8 and 3 mean the image must be turned 90, 270 and
                    // 180 degrees clockwise; any other value leaves it as it is.
                    if ("6".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        // rotate it 90 degrees
                        rotateBitmap = rotateBitmap(rotateBitmap, 90);
                    } else if ("8".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        // rotate it 270 degrees
                        rotateBitmap = rotateBitmap(rotateBitmap, 270);
                    } else if ("3".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        // rotate it 180 degrees
                        rotateBitmap = rotateBitmap(rotateBitmap, 180);
                    }

                    //write the bytes in file
                    try {
                        // Overwrites the same file with the rotated pixels, again at quality 90.
                        FileOutputStream fos = new FileOutputStream(file);
                        rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                //Upload photo to drive if connected
                if (mCredential.getSelectedAccount() != null) {

                    // The upload starts after the rotated file is written, so Drive receives the
                    // final image.
                    PhotoUploadTask photoUploadTask = new PhotoUploadTask();
                    photoUploadTask.execute(new String[]{"hi", null, null});
                }

                // refreshPhotoView reads the file just written.
                refreshPhotoView();
            }

        } catch (Exception e) {
        }
    }

    // Explains why a permission is needed, then requests it
    public void showPermissionRationale(final String pType) {

        // Defaults are the storage permission and its request code; only the contacts case
        // switches both, while the photos case keeps the storage defaults with its own message.
        String message;
        String mPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int mRequest = REQUEST_STORAGE_PERMISSION;

        if (pType.equals("photos")) {
            message = getString(R.string.allowAccessPhotos) + "\n\n" + getString(R.string.pressOK);

        } else if (pType.equals("contacts")) {
            message = getString(R.string.allowAccessContacts) + "\n\n" + getString(R.string.pressOK);
            mRequest = REQUEST_CONTACTS_PERMISSION;
            mPermission = Manifest.permission.READ_CONTACTS;

        } else {
            message = getString(2131886174) + "\n\n" + getString(R.string.pressOK);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.attention));
        final String permission = mPermission;
        final int request = mRequest;
        builder.setMessage(message)
                .setCancelable(true).setPositiveButton(getString(2131887150), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The answer goes to onRequestPermissionsResult, which acts only on the
                        // contacts request code.
                        ActivityCompat.requestPermissions(EditStudent.this,
                                new String[]{permission},
                                request);

                    }
                })
                .setNegativeButton(getString(2131886706), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    // Steers the user to the app settings to grant a permission
    public void showSettingsDialog(String pType) {

        String message;

        if (pType.equals("photos"))
            message = getString(R.string.allowAccessPhotos2) + getString(R.string.appSettingsMessage2);
        else if (pType.equals("contacts"))
            message = getString(2131886175) + getString(R.string.appSettingsMessage2);
        else message = getString(2131886175) + getString(R.string.appSettingsMessage2);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.system_settings), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Opens this app's details page in system settings; after granting, the
                        // user has to come back and tap the contact icon again.
                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingsIntent);
                        toast(getString(R.string.wait_for_permission));

                    }
                })
                .setNegativeButton(2131886566, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }

                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Handles the toolbar items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // confirm discarding changes
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like back.
            confirmDiscard();
            return true;
        }

        // save student
        if (id == R.id.menu_save) {
            // A student needs at least a first or last name to be saved; with both empty the exit
            // dialogs offer to leave without saving.
            if (firstNameEdit.getText().toString().equals("") && lastNameEdit.getText().toString().equals("")) {
                if (newStudent) confirmExitNew();
                else confirmExitEdit();
            } else saveStudent();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the form into the string fields, writes them under users/<uid>/masterList/<key>,
     * mirrors them into the cached StudentRecords and finishes; a new student gets its key from
     * push and is also added to the current class.
     */
    public void saveStudent() {

        // advisor must be non-null; if it equals the add-advisor label text it is cleared, so the
        // label is never saved as a name.
        if (advisor.equals(getString(R.string.addAdvisor))) advisor = "";

        // Names and the id lose line breaks and are trimmed; the other typed fields only lose line
        // breaks, and the two custom fields are kept exactly as typed.
        firstName = firstNameEdit.getText().toString().replace("\n", "").replace("\r", "").trim();
        preferredName = preferredNameEdit.getText().toString().replace("\n", "").replace("\r", "").trim();
        lastName = lastNameEdit.getText().toString().replace("\n", "").replace("\r", "").trim();
        phone = phoneEdit.getText().toString().replace("\n", "").replace("\r", "");
        email = emailEdit.getText().toString().replace("\n", "").replace("\r", "");
        studentId = studentIdEdit.getText().toString().replace("\n", "").replace("\r", "").trim();
        phonetic = phoneticEdit.getText().toString().replace("\n", "").replace("\r", "");
        address = addressEdit.getText().toString().replace("\n", "").replace("\r", "");
        custom1 = custom1Edit.getText().toString();
        custom2 = custom2Edit.getText().toString();

        parent1Name = parent1NameEdit.getText().toString().replace("\n", "").replace("\r", "");
        parent1Phone1 = parent1Phone1Edit.getText().toString().replace("\n", "").replace("\r", "");
        parent1Email = parent1EmailEdit.getText().toString().replace("\n", "").replace("\r", "");
        parent1Phone2 = parent1Phone2Edit.getText().toString().replace("\n", "").replace("\r", "");

        parent2Name = parent2NameEdit.getText().toString().replace("\n", "").replace("\r", "");
        parent2Phone1 = parent2Phone1Edit.getText().toString().replace("\n", "").replace("\r", "");
        parent2Email = parent2EmailEdit.getText().toString().replace("\n", "").replace("\r", "");
        parent2Phone2 = parent2Phone2Edit.getText().toString().replace("\n", "").replace("\r", "");

        // New students get a new key in the master list
        if (newStudent)
            studentKey = mDatabase.getReference("users/" + mAuth.getUid() + "/masterList").push().getKey();

        // Updates Firebase with all student data
        DatabaseReference mRosterRef = mDatabase.getReference("users/" + mAuth.getUid() + "/masterList/" + studentKey);

        // Each empty value maps to null, which makes updateChildren delete that child, so clearing
        // a field removes it from the record; keys left out of the map are untouched.
        // pronunciation is always written, and the four flags are either true or removed.
        Map<String, Object> updates = new HashMap<>();
        if (firstName.equals("")) updates.put("fName", null);
        else updates.put("fName", firstName);

        // preferred name
        if (preferredName.equals("")) updates.put("pFirst", null);
        else updates.put("pFirst", preferredName);

        if (lastName.equals("")) updates.put("lName", null);
        else updates.put("lName", lastName);

        if (studentId.equals("")) updates.put("id", null);
        else updates.put("id", studentId);

        if (phonetic.equals("")) updates.put("phonetic", null);
        else updates.put("phonetic", phonetic);

        if (phone.equals("")) updates.put("sPhone", null);
        else updates.put("sPhone", phone);

        if (email.equals("")) updates.put("sEmail", null);
        else updates.put("sEmail", email);

        if (address.equals("")) updates.put("sAddress", null);
        else updates.put("sAddress", address);

        if (gender.equals("")) updates.put("sGender", null);
        else updates.put("sGender", gender);

        updates.put("pronunciation", pronunciation);

        if (advisor.equals("")) updates.put("sAdvisor", null);
        else updates.put("sAdvisor", advisor);

        if (dateOfBirth.equals("")) updates.put("sDOB", null);
        else updates.put("sDOB", dateOfBirth);

        if (custom1.equals("")) updates.put("custom1", null);
        else updates.put("custom1", custom1);

        if (custom2.equals("")) updates.put("custom2", null);
        else updates.put("custom2", custom2);

        if (!iepSwitch.isChecked()) updates.put("IEP", null);
        else updates.put("IEP", Boolean.TRUE);

        if (!ellSwitch.isChecked()) updates.put("ELL", null);
        else updates.put("ELL", Boolean.TRUE);

        if (!gateSwitch.isChecked()) updates.put("GATE", null);
        else updates.put("GATE", Boolean.TRUE);

        if (!xtraSwitch.isChecked()) updates.put("XTRA", null);
        else updates.put("XTRA", Boolean.TRUE);

        if (parent1Name.equals("")) updates.put("p1Name", null);
        else updates.put("p1Name", parent1Name);

        if (parent1Phone1.equals("")) updates.put("p1Phone1", null);
        else updates.put("p1Phone1", parent1Phone1);

        if (parent1Phone2.equals("")) updates.put("p1Phone2", null);
        else updates.put("p1Phone2", parent1Phone2);

        if (parent1Email.equals("")) updates.put("p1Email", null);
        else updates.put("p1Email", parent1Email);

        // contact method
        if (parent1Messaging.equals("")) updates.put("p1Messaging", null);
        else updates.put("p1Messaging", parent1Messaging);

        // Parent 2 data manipulations
        if (parent2Name.equals("")) updates.put("p2Name", null);
        else updates.put("p2Name", parent2Name);

        if (parent2Phone1.equals("")) updates.put("p2Phone1", null);
        else updates.put("p2Phone1", parent2Phone1);

        if (parent2Phone2.equals("")) updates.put("p2Phone2", null);
        else updates.put("p2Phone2", parent2Phone2);

        if (parent2Email.equals("")) updates.put("p2Email", null);
        else updates.put("p2Email", parent2Email);

        // contact method
        if (parent2Messaging.equals("")) updates.put("p2Messaging", null);
        else updates.put("p2Messaging", parent2Messaging);

        // The write is not awaited; the local caches below are updated at once and the activity
        // finishes whatever the write's outcome.
        mRosterRef.updateChildren(updates);

        // A new student is also listed in the current class, classList at settings.classIndex,
        // with the placeholder value "a". studentKey is already the push() key here.
        if (newStudent) {

            // add the new student to the current class's student list
            mDatabase.getReference("users/" + mAuth.getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/studentList").child(studentKey).setValue("a");

            // Update student list and classlist in GlobalVar
            StudentRecord nStudentA = new StudentRecord(studentKey, firstName, lastName, studentId);
            // displayName is the preferred name when there is one, otherwise the first name.
            nStudentA.nickname = preferredName;
            if (!nStudentA.nickname.equals("")) nStudentA.displayName = preferredName;
            else nStudentA.displayName = firstName;

            nStudentA.phonetic = phonetic;
            nStudentA.pronunciation = pronunciation;
            nStudentA.phone = phone;
            nStudentA.email = email;
            nStudentA.address = address;
            nStudentA.gender = gender;
            nStudentA.birthday = dateOfBirth;
            nStudentA.advisor = advisor;
            nStudentA.customField1 = custom1;
            nStudentA.customField2 = custom2;
            nStudentA.iep = iepSwitch.isChecked();
            nStudentA.ell = ellSwitch.isChecked();
            nStudentA.gate = gateSwitch.isChecked();
            nStudentA.xtra = xtraSwitch.isChecked();
            nStudentA.parent1Name = parent1Name;
            nStudentA.parent1Phone1 = parent1Phone1;
            nStudentA.parent1Phone2 = parent1Phone2;
            nStudentA.parent1Email = parent1Email;
            nStudentA.parent1Messaging = parent1Messaging;
            nStudentA.parent2Name = parent2Name;
            nStudentA.parent2Phone1 = parent2Phone1;
            nStudentA.parent2Phone2 = parent2Phone2;
            nStudentA.parent2Email = parent2Email;
            nStudentA.parent2Messaging = parent2Messaging;

            // Both local caches receive the record: allStudents holds one StudentRecord, and
            // studentList holds another marked "active".
            GlobalVar.allStudents.add(nStudentA);

            // A second, separate StudentRecord goes into studentList, so later edits to one list's
            // entry do not change the other.
            StudentRecord nStudent = new StudentRecord(studentKey, firstName, lastName, studentId);
            nStudent.nickname = preferredName;
            nStudent.displayName = nStudentA.displayName;
            nStudent.status = "active";

            nStudent.phonetic = phonetic;
            nStudent.pronunciation = pronunciation;
            nStudent.phone = phone;
            nStudent.email = email;
            nStudent.address = address;
            nStudent.gender = gender;
            nStudent.birthday = dateOfBirth;
            nStudent.advisor = advisor;
            nStudent.customField1 = custom1;
            nStudent.customField2 = custom2;
            nStudent.iep = iepSwitch.isChecked();
            nStudent.ell = ellSwitch.isChecked();
            nStudent.gate = gateSwitch.isChecked();
            nStudent.xtra = xtraSwitch.isChecked();
            nStudent.parent1Name = parent1Name;
            nStudent.parent1Phone1 = parent1Phone1;
            nStudent.parent1Phone2 = parent1Phone2;
            nStudent.parent1Email = parent1Email;
            nStudent.parent1Messaging = parent1Messaging;
            nStudent.parent2Name = parent2Name;
            nStudent.parent2Phone1 = parent2Phone1;
            nStudent.parent2Phone2 = parent2Phone2;
            nStudent.parent2Email = parent2Email;
            nStudent.parent2Messaging = parent2Messaging;

            GlobalVar.studentList.add(nStudent);

        } else {

            // Update student list and classlist in GlobalVar
            GlobalVar.allStudents.get(studentIndex).firstName = firstName;
            GlobalVar.allStudents.get(studentIndex).nickname = preferredName;
            if (!GlobalVar.allStudents.get(studentIndex).nickname.equals("")) GlobalVar.allStudents.get(studentIndex).displayName = preferredName;
            else GlobalVar.allStudents.get(studentIndex).displayName = firstName;

            GlobalVar.allStudents.get(studentIndex).lastName = lastName;
            GlobalVar.allStudents.get(studentIndex).studentId = studentId;
            GlobalVar.allStudents.get(studentIndex).phonetic = phonetic;
            GlobalVar.allStudents.get(studentIndex).pronunciation = pronunciation;
            GlobalVar.allStudents.get(studentIndex).gender = gender;
            GlobalVar.allStudents.get(studentIndex).phone = phone;
            GlobalVar.allStudents.get(studentIndex).email = email;
            GlobalVar.allStudents.get(studentIndex).address = address;
            GlobalVar.allStudents.get(studentIndex).birthday = dateOfBirth;
            GlobalVar.allStudents.get(studentIndex).advisor = advisor;
            GlobalVar.allStudents.get(studentIndex).customField1 = custom1;
            GlobalVar.allStudents.get(studentIndex).customField2 = custom2;
            GlobalVar.allStudents.get(studentIndex).iep = iepSwitch.isChecked();
            GlobalVar.allStudents.get(studentIndex).ell = ellSwitch.isChecked();
            GlobalVar.allStudents.get(studentIndex).gate = gateSwitch.isChecked();
            GlobalVar.allStudents.get(studentIndex).xtra = xtraSwitch.isChecked();
            GlobalVar.allStudents.get(studentIndex).parent1Name = parent1Name;
            GlobalVar.allStudents.get(studentIndex).parent1Phone1 = parent1Phone1;
            GlobalVar.allStudents.get(studentIndex).parent1Phone2 = parent1Phone2;
            GlobalVar.allStudents.get(studentIndex).parent1Email = parent1Email;
            GlobalVar.allStudents.get(studentIndex).parent1Messaging = parent1Messaging;
            GlobalVar.allStudents.get(studentIndex).parent2Name = parent2Name;
            GlobalVar.allStudents.get(studentIndex).parent2Phone1 = parent2Phone1;
            GlobalVar.allStudents.get(studentIndex).parent2Phone2 = parent2Phone2;
            GlobalVar.allStudents.get(studentIndex).parent2Email = parent2Email;
            GlobalVar.allStudents.get(studentIndex).parent2Messaging = parent2Messaging;

            // Both cached records are updated through the indexes loadStudent found, without
            // checking the keys again, so neither list may have changed order since the activity
            // loaded.
            GlobalVar.studentList.get(mPosition).firstName = firstName;
            GlobalVar.studentList.get(mPosition).nickname = preferredName;
            if (!GlobalVar.studentList.get(mPosition).nickname.equals("")) GlobalVar.studentList.get(mPosition).displayName = preferredName;
            else GlobalVar.studentList.get(mPosition).displayName = firstName;
            GlobalVar.studentList.get(mPosition).lastName = lastName;
            GlobalVar.studentList.get(mPosition).studentId = studentId;
            GlobalVar.studentList.get(mPosition).phonetic = phonetic;
            GlobalVar.studentList.get(mPosition).pronunciation = pronunciation;
            GlobalVar.studentList.get(mPosition).gender = gender;
            GlobalVar.studentList.get(mPosition).phone = phone;
            GlobalVar.studentList.get(mPosition).email = email;
            GlobalVar.studentList.get(mPosition).address = address;
            GlobalVar.studentList.get(mPosition).birthday = dateOfBirth;
            GlobalVar.studentList.get(mPosition).advisor = advisor;
            GlobalVar.studentList.get(mPosition).customField1 = custom1;
            GlobalVar.studentList.get(mPosition).customField2 = custom2;
            GlobalVar.studentList.get(mPosition).iep = iepSwitch.isChecked();
            GlobalVar.studentList.get(mPosition).ell = ellSwitch.isChecked();
            GlobalVar.studentList.get(mPosition).gate = gateSwitch.isChecked();
            GlobalVar.studentList.get(mPosition).xtra = xtraSwitch.isChecked();
            GlobalVar.studentList.get(mPosition).parent1Name = parent1Name;
            GlobalVar.studentList.get(mPosition).parent1Phone1 = parent1Phone1;
            GlobalVar.studentList.get(mPosition).parent1Phone2 = parent1Phone2;
            GlobalVar.studentList.get(mPosition).parent1Email = parent1Email;
            GlobalVar.studentList.get(mPosition).parent1Messaging = parent1Messaging;
            GlobalVar.studentList.get(mPosition).parent2Name = parent2Name;
            GlobalVar.studentList.get(mPosition).parent2Phone1 = parent2Phone1;
            GlobalVar.studentList.get(mPosition).parent2Phone2 = parent2Phone2;
            GlobalVar.studentList.get(mPosition).parent2Email = parent2Email;
            GlobalVar.studentList.get(mPosition).parent2Messaging = parent2Messaging;
        }

        // New students: move the temp photo to the student's key before finishing
        if (newStudent) {
            // New students finish through renamePhotoAndFinish, which may leave finishing to the
            // upload task.
            renamePhotoAndFinish(studentKey);
            return;
        }
        finish();
    }

    public void renamePhotoAndFinish(String studentKey) {

        //  Rename temp photo file to studentUID
        File photoFileRef = new File(getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg");
        // Moves TempPhoto.jpg to the new key's name; the studentKey parameter is the key
        // saveStudent just pushed.
        File tempPhotoFileRef = new File(getExternalFilesDir(null) + "/Photos/TempPhoto.jpg");

        // Without a temp photo there is nothing to move or upload, and the activity finishes at
        // once.
        if (tempPhotoFileRef.exists()) {

            tempPhotoFileRef.renameTo(photoFileRef);

            //Upload photo to drive if connected; the upload task finishes the activity
            if (mCredential.getSelectedAccountName() != null) {
                // With an account, the upload task's finishUpload calls finish because newStudent
                // is true; without one the activity finishes here.
                PhotoUploadTask photoUploadTask = new PhotoUploadTask();
                photoUploadTask.execute(new String[]{"hi", null, null});
            } else finish();
            return;
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate menu... add items to the action bar
        getMenuInflater().inflate(R.menu.menu_edit_student, menu);
        // For a new student the save item's title changes to the add prompt.
        MenuItem item = menu.findItem(R.id.menu_save);

        // if a new student, show "add student" menu prompt on toolbar
        if (newStudent)
            item.setTitle(getString(R.string.addStudent2));
        return true;
    }

    // If rotating device or computer backs up, this preserves the field values
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Runs after onCreate and onStart, so the values below replace what loadStudent put in the
        // views; every key must match one written in onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            firstNameEdit.setText(savedInstanceState.getString("firstName"));
            preferredNameEdit.setText(savedInstanceState.getString("preferredName"));
            lastNameEdit.setText(savedInstanceState.getString("lastName"));
            phoneEdit.setText(savedInstanceState.getString("sPhone"));
            emailEdit.setText(savedInstanceState.getString("sEmail"));
            phoneticEdit.setText(savedInstanceState.getString("sPhoneticName"));
            studentIdEdit.setText(savedInstanceState.getString("sId"));
            addressEdit.setText(savedInstanceState.getString("sAddress"));
            custom1Edit.setText(savedInstanceState.getString("custom1"));
            custom2Edit.setText(savedInstanceState.getString("custom2"));

            parent1NameEdit.setText(savedInstanceState.getString("p1Name"));
            parent1Phone1Edit.setText(savedInstanceState.getString("p1Phone1"));
            parent1Phone2Edit.setText(savedInstanceState.getString("p1Phone2"));
            parent1EmailEdit.setText(savedInstanceState.getString("p1Email"));
            parent1Messaging = savedInstanceState.getString("p1Messages");

            parent2NameEdit.setText(savedInstanceState.getString("p2Name"));
            parent2Phone1Edit.setText(savedInstanceState.getString("p2Phone1"));
            parent2Phone2Edit.setText(savedInstanceState.getString("p2Phone2"));
            parent2EmailEdit.setText(savedInstanceState.getString("p2Email"));
            parent2Messaging = savedInstanceState.getString("p2Messages");

            // show gender
            gender = savedInstanceState.getString("sGender");
            // gender was saved from a field that is never null, so it is non-null here; unknown
            // codes show the not-set text in red.
            if (gender.equals("M")) {
                genderView.setText(getString(R.string.male_le));
                genderView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
            } else if (gender.equals("F")) {
                genderView.setText(getString(R.string.female_le));
                genderView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
            } else if (gender.equals("NB")) {
                genderView.setText(getString(R.string.nonbinary));
                genderView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
            } else {
                genderView.setText(getString(2131886977));
                genderView.setTextColor(ContextCompat.getColor(this, R.color.redAlert));
            }

            pronunciation = savedInstanceState.getString("sLanguage");

            // Checking a button reaches the toggle listener, which sets pronunciation to the same
            // value read here.
            if (pronunciation.equals("0")) languageToggle.check(1);
            else languageToggle.check(2);

            advisor = savedInstanceState.getString("sAdvisor");
            if (advisor.equals("")) advisorView.setText(getString(R.string.addAdvisor));
            else advisorView.setText(advisor);

            // Relabels both contact method views from the restored fields.
            updateContactMethodLabels();

            // hide/show parent sections if student has parent data
            if (!hasStudentData()) {

                // Visibility follows the parent fields as loaded by loadStudent, not the restored
                // text in the views.
                expandLabel.setVisibility(View.VISIBLE);
                parentSection.setVisibility(View.GONE);
                learnerSection.setVisibility(View.GONE);
                return;
            }

            expandLabel.setVisibility(View.GONE);
            parentSection.setVisibility(View.VISIBLE);
            learnerSection.setVisibility(View.VISIBLE);
        }
    }

    // Required if rotating device or computer backs up, this preserves the field values
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Text and custom values come from the views. Gender, language, advisor and contact
        // methods come from the activity fields.
        super.onSaveInstanceState(outState);
        // Each key here is read back under the same name in onRestoreInstanceState.
        outState.putString("firstName", firstNameEdit.getText().toString());
        outState.putString("preferredName", preferredNameEdit.getText().toString());
        outState.putString("lastName", lastNameEdit.getText().toString());
        outState.putString("sPhone", phoneEdit.getText().toString());
        outState.putString("sEmail", emailEdit.getText().toString());
        outState.putString("sPhoneticName", phoneticEdit.getText().toString());
        outState.putString("sId", studentIdEdit.getText().toString());
        outState.putString("sAddress", addressEdit.getText().toString());
        outState.putString("sGender", gender);
        outState.putString("sLanguage", pronunciation);
        outState.putString("sAdvisor", advisor);
        outState.putString("custom1", custom1Edit.getText().toString());
        outState.putString("custom2", custom2Edit.getText().toString());
        outState.putString("p1Name", parent1NameEdit.getText().toString());
        outState.putString("p1Phone1", parent1Phone1Edit.getText().toString());
        outState.putString("p1Phone2", parent1Phone2Edit.getText().toString());
        outState.putString("p1Email", parent1EmailEdit.getText().toString());
        outState.putString("p1Messages", parent1Messaging);

        outState.putString("p2Name", parent2NameEdit.getText().toString());
        outState.putString("p2Phone1", parent2Phone1Edit.getText().toString());
        outState.putString("p2Phone2", parent2Phone2Edit.getText().toString());
        outState.putString("p2Email", parent2EmailEdit.getText().toString());
        outState.putString("p2Messages", parent2Messaging);

    }

    // Loads student info locally via GlobalVar
    public void loadStudent() {

        // Existing students are read from the cache; new students get blanks and fixed defaults.
        if (!newStudent) {

            // get student data from the master list
            for (int i = 0; i < GlobalVar.allStudents.size(); i++) {
                // A linear scan by key: with more than one match the last wins, and with none the
                // index keeps its earlier value, 0 on a fresh activity, so the first cached
                // student would be shown.
                if (studentKey.equals(GlobalVar.allStudents.get(i).id))
                    studentIndex = i; //positions in master list are key linked
            }

            for (int i = 0; i < GlobalVar.studentList.size(); i++) {
                if (studentKey.equals(GlobalVar.studentList.get(i).id))
                    mPosition = i; //position in roster list linked by key
            }

            // Field values are read from allStudents only. The studentList position is kept for
            // saveStudent.
            firstName = GlobalVar.allStudents.get(studentIndex).firstName;
            preferredName = GlobalVar.allStudents.get(studentIndex).nickname;
            lastName = GlobalVar.allStudents.get(studentIndex).lastName;
            studentId = GlobalVar.allStudents.get(studentIndex).studentId;
            phonetic = GlobalVar.allStudents.get(studentIndex).phonetic;
            pronunciation = GlobalVar.allStudents.get(studentIndex).pronunciation;
            gender = GlobalVar.allStudents.get(studentIndex).gender;
            phone = GlobalVar.allStudents.get(studentIndex).phone;
            email = GlobalVar.allStudents.get(studentIndex).email;
            address = GlobalVar.allStudents.get(studentIndex).address;
            advisor = GlobalVar.allStudents.get(studentIndex).advisor;
            iep = GlobalVar.allStudents.get(studentIndex).iep;
            ell = GlobalVar.allStudents.get(studentIndex).ell;
            gate = GlobalVar.allStudents.get(studentIndex).gate;
            xtra = GlobalVar.allStudents.get(studentIndex).xtra;
            parent1Name = GlobalVar.allStudents.get(studentIndex).parent1Name;
            parent1Phone1 = GlobalVar.allStudents.get(studentIndex).parent1Phone1;
            parent1Phone2 = GlobalVar.allStudents.get(studentIndex).parent1Phone2;
            parent1Email = GlobalVar.allStudents.get(studentIndex).parent1Email;
            parent1Messaging = GlobalVar.allStudents.get(studentIndex).parent1Messaging;
            parent2Name = GlobalVar.allStudents.get(studentIndex).parent2Name;
            parent2Phone1 = GlobalVar.allStudents.get(studentIndex).parent2Phone1;
            parent2Phone2 = GlobalVar.allStudents.get(studentIndex).parent2Phone2;
            parent2Email = GlobalVar.allStudents.get(studentIndex).parent2Email;
            parent2Messaging = GlobalVar.allStudents.get(studentIndex).parent2Messaging;
            custom1 = GlobalVar.allStudents.get(studentIndex).customField1;
            custom2 = GlobalVar.allStudents.get(studentIndex).customField2;
            dateOfBirth = GlobalVar.allStudents.get(studentIndex).birthday;

            //reset to blank if selecting new
        } else {

            // New students default to pronunciation 0 and Email as both contact methods, so they
            // start with email contact rather than None.
            firstName = "";
            preferredName = "";
            lastName = "";
            studentId = "";
            phonetic = "";
            pronunciation = "0";
            gender = "";
            phone = "";
            email = "";
            address = "";
            advisor = "";

            iep = false;
            ell = false;
            gate = false;
            xtra = false;

            parent1Name = "";
            parent1Phone1 = "";
            parent1Phone2 = "";
            parent1Email = "";
            parent1Messaging = "Email";

            parent2Name = "";
            parent2Phone1 = "";
            parent2Phone2 = "";
            parent2Email = "";
            parent2Messaging = "Email";

            custom1 = "";
            custom2 = "";
            dateOfBirth = "";
        }

        // From here on the same code fills the views for both cases.
        firstNameEdit.setText(firstName);
        preferredNameEdit.setText(preferredName);
        lastNameEdit.setText(lastName);
        studentIdEdit.setText(studentId);
        phoneEdit.setText(phone);
        emailEdit.setText(email);
        phoneticEdit.setText(phonetic);

        if (pronunciation.equals("0")) languageToggle.check(1);
        else languageToggle.check(2);

        addressEdit.setText(address);

        custom1Edit.setText(custom1);
        custom2Edit.setText(custom2);

        // show gender
        if (gender.equals("M")) {
            genderView.setText(getString(R.string.male_le));
            genderView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
        } else if (gender.equals("F")) {
            genderView.setText(getString(R.string.female_le));
            genderView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
        } else if (gender.equals("NB")) {
            genderView.setText(getString(R.string.nonbinary));
            genderView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
        } else {
            genderView.setText(getString(R.string.not_set));
            genderView.setTextColor(ContextCompat.getColor(this, R.color.redAlert));
        }

        // An empty advisor shows the add-advisor text, which saveStudent turns back into an empty
        // value.
        if (advisor.equals("")) advisorView.setText(getString(R.string.addAdvisor));
        else advisorView.setText(advisor);

        //show date of birth as day month year
        if (dateOfBirth.equals("")) {
            dateOfBirthView.setText(getString(R.string.not_set));
            dateOfBirthView.setTextColor(ContextCompat.getColor(this, R.color.redAlert));
        } else {
            // The stored form is yyyy-MM-dd; anything that does not parse shows not set in red,
            // but dateOfBirth keeps its text and saving writes it back unchanged.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = formatter.parse(dateOfBirth);
                DateFormat displayFormatter = new SimpleDateFormat("d MMM yyyy");
                dateOfBirthView.setText(displayFormatter.format(date));
                dateOfBirthView.setTextColor(ContextCompat.getColor(this, R.color.editPortrait));
            } catch (Exception e) {
                dateOfBirthView.setText(getString(R.string.not_set));
                dateOfBirthView.setTextColor(ContextCompat.getColor(this, R.color.redAlert));
            }
        }

        // The switches, not these booleans, are what saveStudent reads.
        iepSwitch.setChecked(iep);
        ellSwitch.setChecked(ell);
        gateSwitch.setChecked(gate);
        xtraSwitch.setChecked(xtra);

        parent1NameEdit.setText(parent1Name);
        parent1Phone1Edit.setText(parent1Phone1);
        parent1Phone2Edit.setText(parent1Phone2);
        parent1EmailEdit.setText(parent1Email);

        parent2NameEdit.setText(parent2Name);
        parent2Phone1Edit.setText(parent2Phone1);
        parent2Phone2Edit.setText(parent2Phone2);
        parent2EmailEdit.setText(parent2Email);
    }

    // return true if any parent contact info is provided
    public boolean hasStudentData() {
        // True when any of the eight parent fields is non-empty; for example, a second contact
        // email alone makes it true. All eight must be non-null.
        return !parent1Name.equals("") || !parent1Phone1.equals("") || !parent1Phone2.equals("") || !parent1Email.equals("")
                || !parent2Name.equals("") || !parent2Phone1.equals("") || !parent2Phone2.equals("") || !parent2Email.equals("");
    }

    /**
     * Edits the two custom field titles in one scrolling dialog; OK stores them in
     * GlobalVar.settings, writes them to Firebase and relabels both title views, while Cancel
     * changes nothing.
     */
    public void showCustomTitlesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout customLayoutOuter = new LinearLayout(this);
        customLayoutOuter.setOrientation(LinearLayout.VERTICAL);
        customLayoutOuter.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        int adjust = (int) (scale * 2000);

        final EditText[] cTitleEdits = new EditText[2];
        LinearLayout[] customRowLayouts = new LinearLayout[2];

        // Two identical single-line rows, filled with the current titles after the loop.
        for (int i = 0; i < 2; i++) {

            customRowLayouts[i] = new LinearLayout(this);
            customRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);

            //field title edit view
            cTitleEdits[i] = new EditText(this);
            cTitleEdits[i].setMinimumWidth(adjust);
            cTitleEdits[i].setSingleLine(true);

            customRowLayouts[i].addView(cTitleEdits[i]);

            customLayoutOuter.addView(customRowLayouts[i]);
        }

        cTitleEdits[0].setText(GlobalVar.settings.custom1Title);
        cTitleEdits[1].setText(GlobalVar.settings.custom2Title);

        scrollView.addView(customLayoutOuter);

        builder.setTitle(getString(R.string.customFieldTitles));
        builder.setView(scrollView);

        // save data listener
        builder.setPositiveButton(getString(R.string.adminEntryOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // get text from  edittexts and put in string
                String custom1Title = cTitleEdits[0].getText().toString();
                String custom2Title = cTitleEdits[1].getText().toString();

                // update global variables and firebase
                GlobalVar.settings.custom1Title = custom1Title;
                GlobalVar.settings.custom2Title = custom2Title;

                // Saved under users/<uid>/settings/custom1Title and custom2Title without waiting
                // for the writes.
                DatabaseReference userPrefs = mDatabase.getReference("users/" + mAuth.getUid() + "/settings");
                userPrefs.child("custom1Title").setValue(GlobalVar.settings.custom1Title);
                userPrefs.child("custom2Title").setValue(GlobalVar.settings.custom2Title);
                customTitleViews[0].setText(" " + GlobalVar.settings.custom1Title);
                customTitleViews[1].setText(" " + GlobalVar.settings.custom2Title);
            }
        });

        // cancel / no change on button listener
        builder.setNegativeButton(getString(R.string.adminCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get access to Google drive and appdata folder
        googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);

        // Drive is set up only when a signed-in account already holds the app-data scope;
        // otherwise mCredential keeps no account and no photo task is started.
        if (googleSignInAccount != null && GoogleSignIn.hasPermissions(
                googleSignInAccount,
                new Scope("https://www.googleapis.com/auth/drive.appdata"))) {

            mCredential.setSelectedAccountName(googleSignInAccount.getEmail());

            // The root URL comes from GlobalVar.googleRootUrl given the library default, and the
            // app name is set as the client's application name.
            mService = new Drive.Builder(
                    httpTransport, jsonFactory, mCredential)
                    .setRootUrl(GlobalVar.googleRootUrl(Drive.DEFAULT_ROOT_URL))
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }
    }

    /**
     * Handles every result started from this activity; each branch checks its own request code,
     * and most also require RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Result of the voice data check started in onCreate.
        if (requestCode == 1200 && !Build.BRAND.equals("chromium")) {

            // On one manufacturer's devices the engine is created without looking at the check
            // result; elsewhere it is created only when the check passed.
            if (Build.MANUFACTURER.equals("Amazon")) {

                tts = new TextToSpeech(this, this);

            } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

                // The engine calls onInit later, which chooses its language.
                tts = new TextToSpeech(this, this);

            } else {

                // Missing data, install it
                AlertDialog.Builder localTextBuilder = new AlertDialog.Builder(this);

                // When voice data is missing, a non-cancelable dialog offers to open the store
                // page of a speech engine, and tts stays null.
                localTextBuilder.setTitle(getString(R.string.text_to_speech_voice_not_found)).setMessage(getString(R.string.open_app_store))
                        .setCancelable(false).setPositiveButton(getString(R.string.go1), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Uri mURI = Uri.parse("market://details?id=com.google.android.tts");
                                startActivity(new Intent(Intent.ACTION_VIEW, mURI));

                            }
                        })
                        .setNegativeButton(getString(R.string.adminOK), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alert = localTextBuilder.create();
                alert.show();
            }
        }

        //if user took a photo with camera, save and rotate it
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {

            // The camera always wrote to TempPhoto.jpg, whichever student is being edited.
            String imageSavePath = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";

            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            // Decodes at an eighth of each side to bound memory: a 4000 by 3000 capture becomes
            // 500 by 375.
            bfOptions.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(imageSavePath, bfOptions);

            Bitmap placeHoldPhotoB = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);

            // placeholder photo: user icon on gray background
            Drawable photoD = getDrawable(R.drawable.user3);

            Canvas canvas = new Canvas(placeHoldPhotoB);
            canvas.drawColor(Color.rgb(80, 80, 80));

            photoD.setBounds(0, 0, photoSize, photoSize);
            photoD.draw(canvas);

            RoundedBitmapDrawable selectedImage = RoundedBitmapDrawableFactory.create(getResources(), placeHoldPhotoB);
            selectedImage.setCircular(true);

            try {

                // A new student's temp file is shown as it is; an existing student's photo is
                // re-encoded into its key file, rotated and uploaded.
                if (newStudent) {

                    // show thumbnail of the temp photo
                    try {

                        Bitmap photoB = new BitmapDrawable(getResources(), imageSavePath).getBitmap();
                        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(photoB, photoSize, photoSize);

                        RoundedBitmapDrawable thumbDrawable = RoundedBitmapDrawableFactory.create(getResources(), thumbImage);
                        thumbDrawable.setCircular(true);
                        photoView.setImageDrawable(thumbDrawable);

                    } catch (Exception e) {

                        photoView.setImageDrawable(selectedImage);
                    }

                } else {

                    //write the bytes in file
                    File file = new File(getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg");
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        // If decoding failed, bitmap is null and this throws; the outer catch ends
                        // the whole branch without a message.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    Bitmap rotateBitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg").getBitmap();

                    // Orientation comes from the camera's own TempPhoto.jpg, because the copy
                    // written above carries no EXIF data.
                    int orientation = new ExifInterface(imageSavePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    // Only the three rotation values are handled; normal and mirrored orientations
                    // leave the image as it is.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateBitmap = rotateBitmap(rotateBitmap, 180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateBitmap = rotateBitmap(rotateBitmap, 90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateBitmap = rotateBitmap(rotateBitmap, 270);
                            break;
                    }

                    //write the bytes in file
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The view is refreshed only after the rotated file is rewritten.
                    refreshPhotoView();

                    //Upload photo to drive if connected
                    if (!newStudent && mCredential.getSelectedAccount() != null) {

                        PhotoUploadTask photoUploadTask = new PhotoUploadTask();
                        photoUploadTask.execute(new String[]{"hi", null, null});
                    }

                }
            } catch (Exception e) {
            }
        }

        //if the user chose a photo from gallery
        if (requestCode == REQUEST_GALLERY) {
            try {
                // Gallery results are handled without checking resultCode; when data is null the
                // exception is swallowed by the catch below.
                Uri selectedImage = data.getData();

                Bitmap mBitmap = decodeSampledBitmap(selectedImage);
                // Same scaling and storage steps as processPickedPhoto.
                Bitmap colorBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() * 500 / mBitmap.getHeight(), 500, true);

                Bitmap placeHoldPhotoB = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);

                // placeholder photo: user icon on gray background
                Drawable photoD = getDrawable(R.drawable.user3);

                Canvas canvas = new Canvas(placeHoldPhotoB);
                canvas.drawColor(Color.rgb(80, 80, 80));

                photoD.setBounds(0, 0, photoSize, photoSize);
                photoD.draw(canvas);

                RoundedBitmapDrawableFactory.create(getResources(), placeHoldPhotoB).setCircular(true);

                if (newStudent) {

                    // Save picked photo to the temp file
                    String imageSavePath = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                    File file = new File(imageSavePath);

                    //write the bytes in file
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        colorBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // show thumbnail
                    try {

                        Bitmap photoB = new BitmapDrawable(getResources(), imageSavePath).getBitmap();
                        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(photoB, photoSize, photoSize);

                        RoundedBitmapDrawable selectedImage2 = RoundedBitmapDrawableFactory.create(getResources(), thumbImage);
                        selectedImage2.setCircular(true);
                        photoView.setImageDrawable(selectedImage2);

                    } catch (Exception e) {

                        photoView.setImageDrawable(photoD);
                    }

                    // if user is updating photo, refresh view immediately
                } else {

                    // save file in external storage
                    File file = new File(getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg");
                    //write the bytes in file
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        colorBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                        // read orientation from the original image and rotate the saved copy
                        ExifInterface ei = new ExifInterface(in);
                        Bitmap rotateBitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg").getBitmap();
                        if ("6".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                            // rotate it 90 degrees
                            rotateBitmap = rotateBitmap(rotateBitmap, 90);
                        } else if ("8".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                            // rotate it 270 degrees
                            rotateBitmap = rotateBitmap(rotateBitmap, 270);
                        } else if ("3".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                            // rotate it 180 degrees
                            rotateBitmap = rotateBitmap(rotateBitmap, 180);
                        }

                        //write the bytes in file
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    //Upload photo to drive if connected
                    if (mCredential.getSelectedAccount() != null) {

                        PhotoUploadTask photoUploadTask = new PhotoUploadTask();
                        photoUploadTask.execute(new String[]{"hi", null, null});

                    }

                    refreshPhotoView();

                } // if editing student
            } catch (Exception e) {
            }
        }

        //if user cropped the photo, refresh and upload it
        if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
            // The crop app has rewritten the photo file in place; only an existing student's photo
            // is uploaded now, while a new student's waits for saving.
            refreshPhotoView();
            // Upload photo to drive if connected
            if (!newStudent && mCredential.getSelectedAccount() != null) {
                PhotoUploadTask photoUploadTask = new PhotoUploadTask();
                photoUploadTask.execute(new String[]{"hi", null, null});
            }
        }

        if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK) {

            Cursor cursor = null;
            try {

                Uri contactData = data.getData();
                // The picked contact's URI gives one row with its id, display name and phone flag.
                cursor = getContentResolver().query(contactData, null, null, null, null);
                String contactEmail = "";

                String id;
                String first;
                String last;

                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    first = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // first word is the first name, the remaining words the last name
                    String[] nameParts = first.split(" ");
                    // With the display name words A B C, the first name is A and the last name BC:
                    // words after the second are appended with no space between them. A single
                    // word leaves the last name empty.
                    if (nameParts.length > 1) {
                        first = nameParts[0];
                        last = "" + nameParts[1];
                        for (int i = 2; i < nameParts.length; i++) {
                            last = last + nameParts[i];
                        }
                    } else {
                        last = "";
                    }
                } else {
                    id = "";
                    first = "";
                    last = "";
                }

                String contactPhone;
                // The phone table is queried only when the contact row says it has a number.
                if (Integer.parseInt(cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor phones = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    contactPhone = "";
                    // When a contact has several numbers or emails, the last one returned wins.
                    while (phones.moveToNext()) {
                        contactPhone = phones.getString(phones.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phones.close();
                } else {
                    contactPhone = "";
                }

                // Read Contact Email Address
                Cursor emails = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (emails.moveToNext()) {
                    contactEmail = emails.getString(emails.getColumnIndex(
                            ContactsContract.CommonDataKinds.Email.DATA));
                }
                emails.close();

                // Fills only the student's name, phone and email; the parent fields are left as
                // they are.
                firstNameEdit.setText(first);
                lastNameEdit.setText(last);
                phoneEdit.setText(contactPhone);
                emailEdit.setText(contactEmail);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The main contact cursor is closed even when reading fails.
                if (cursor != null) cursor.close();
            }
        }
    }

    /**
     * Called by the speech engine once it has been created in onActivityResult.
     */
    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            try {
                // try to set appropriate language
                int result = tts.setLanguage(Locale.getDefault());
                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(tts.getDefaultVoice().getLocale());
                    return;
                }
                tts.setLanguage(Locale.US);
            } catch (Exception e) {
                // In case locale is not available, just use to US english
                try {
                    tts.setLanguage(Locale.US);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any speech and releases the engine when the activity is destroyed.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    // Handle the result of the contacts permission request
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the contacts request is handled here.
        if (requestCode == REQUEST_CONTACTS_PERMISSION) {

            // On a grant the picker opens at once, so the user does not have to tap again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission granted, open contact picker
                Intent importIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(importIntent, REQUEST_CONTACT);
                return;
            }

            // User has selected "Don't ask again"; direct them to the app settings
            if (!ActivityCompat.shouldShowRequestPermissionRationale(EditStudent.this, Manifest.permission.READ_CONTACTS)) {
                showSettingsDialog("contacts");
            }
        }
    }
}
