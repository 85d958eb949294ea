/*
 * Shows one student's contact record and lets the user call, text, message on WhatsApp, email or
 * map the student and up to two guardians. onCreate builds every view in code, and it also creates
 * the action buttons through buildActionRows. onResume then fills the fields from the shared
 * global lists through loadStudentData. rebuildCards attaches only the cards and rows that have
 * data, and updateButtonStates greys out actions that have nothing to act on. On screens wider
 * than 800 dp a side list of the class roster is shown, and tapping a row switches the student in
 * place. Picking a student, restoring state or returning from EditStudent all repeat the same
 * load, rebuild and button-update sequence, which reads the shared fields selectedIndex,
 * selectedStudentKey and mode.
 */
package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;

public class ViewStudentTablet extends AppCompatActivity {


    /**
     * Passed as the mode to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE.
     */
    public int prefsMode = 0;
    /**
     * The "UserDB" preference store. In this class it is only read, for the "whatsAppCode" prefix
     * used when building WhatsApp addresses.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public GlobalVar globals;


    /**
     * Index into GlobalVar.studentList in class view and into GlobalVar.allStudents
     * otherwise.
     */
    public int selectedIndex;                                              // index of selected student
    /**
     * The selected student's id. It names the photo file Photos/<key>.jpg and is passed to
     * EditStudent as "sKey". Every selection path sets it together with selectedIndex, so the two
     * describe the same student.
     */
    public String selectedStudentKey;                                     // key of selected student
    /**
     * Holds "classView" or some other value taken from the intent. It decides which global list
     * selectedIndex points into, whether tapping the name opens the student picker, and whether
     * the roster row is highlighted.
     */
    public String mode = "";                                              // class or search mode
    /**
     * Mid grey, applied with a MULTIPLY filter to the static row icons for email, phone and map.
     */
    public int iconTint = Color.rgb(120, 120, 120);
    /**
     * True while the help overlay is showing. onOptionsItemSelected checks it so that a second
     * overlay is not stacked on top of the first.
     */
    public boolean helpShown;

    /**
     * Pixels per dp, taken from the "scale" extra. Every dp size is multiplied by it; for example,
     * at 2.0 the 5 dp paddingUnit becomes 10 px.
     */
    public float displayScale;
    public int screenWidth;
    public int screenHeight;
    /**
     * Screen width in dp, computed once in onCreate. The layout compares it against 450, 500, 600,
     * 720, 800, 900 and 1150 to choose list visibility, panel widths, padding, photo size and
     * whether the parallax effect is used.
     */
    public int dpWidth;
    /**
     * Base text size, set to 13 in onCreate before any view is sized. Names use it plus 10, values
     * plus 2 or 4, and labels use it unchanged.
     */
    public int baseTextSize;

    /**
     * Only "ltablet" and "mtablet" are allowed to rotate; any other value locks the activity to
     * portrait.
     */
    public String deviceType;

    /**
     * Filled from the record's studentId field by loadStudentData.
     */
    public String classCode;
    public String firstName;
    public String lastName;
    public String nickname;
    public String altInfo;

    public String phone;
    public String email;
    public String address;
    public String notes;

    public String parent1Name;
    public String parent1Phone;
    public String parent1AltPhone;
    public String parent1Email;

    public String parent2Name;
    public String parent2Phone;
    public String parent2AltPhone;
    public String parent2Email;

    public String birthDate;

    public String extraNote;
    public String extraField;
    public String customValue1;
    public String customValue2;
    /**
     * Filled in onStart from the custom field titles in GlobalVar.settings.
     */
    public String[] customTitles = new String[2];
    /**
     * Copied from the record's iep, ell, gate and xtra flags. rebuildCards leaves out the whole
     * badge row when all four are false; otherwise it makes each unset badge INVISIBLE, so the
     * remaining badges keep their positions.
     */
    public boolean showBadge1;
    public boolean showBadge2;
    public boolean showBadge3;
    public boolean showBadge4;


    /**
     * Set by loadPhoto. It becomes true as soon as the photo file exists, even if decoding the
     * file fails afterwards.
     */
    public boolean hasPhoto;

    /**
     * Both flags are set once in onCreate by a package lookup. Click handlers branch on them to
     * offer WhatsApp options, and some handlers test only hasWhatsApp.
     */
    public boolean hasWhatsApp = false;
    public boolean hasWhatsAppBusiness = false;

    /**
     * Five dp in pixels, computed in onCreate. It is the base unit for most padding in the layout,
     * usually as a multiple.
     */
    public int paddingUnit;

    /**
     * Toolbar title. onCreate reads it from the intent only in class view.
     */
    public String className;

    public LinearLayout rootLayout;
    /**
     * Created again on each showHelpOverlay call and laid over the content with addContentView. A
     * tap sets it to GONE.
     */
    public LinearLayout helpOverlay;

// Right Panel

    public ScrollView scrollWrapper;
    /**
     * Column that rebuildCards empties and refills for each student. It holds the photo row, the
     * spacers and whichever cards have data, and it is then placed in contentColumn.
     */
    public LinearLayout detailColumn;
    public ScrollView mainScroll;
    public LinearLayout mainRow;
    public LinearLayout contentColumn;
    public FrameLayout photoFrame;

    public LinearLayout nameContainer;
    public TextView nameView;

    public LinearLayout photoRow;
    /**
     * Diameter of the round photo in pixels: 120 dp below 1150 dp of screen width, 150 dp
     * otherwise. loadPhoto draws the bitmap and the placeholder at this size.
     */
    public int photoSize;
    /**
     * Height of the photo frame, equal to photoSize. It is also the scroll distance over which the
     * parallax listener fades the photo out.
     */
    public int photoBoxSize;
    public ImageView photoView;
    public TextView photoInitials;

    public TextView nicknameValue;
    public LinearLayout actionRow;
    public LinearLayout callButton;
    public ImageView callIcon;
    public TextView callLabel;
    public LinearLayout smsButton;
    public ImageView smsIcon;
    public TextView smsLabel;
    public LinearLayout emailButton;
    public ImageView emailIcon;
    public TextView emailLabel;
    public LinearLayout mapButton;
    public ImageView mapIcon;
    public TextView mapLabel;
    public LinearLayout parent1Row;
    public LinearLayout parent1CallButton;
    public ImageView parent1CallIcon;
    public TextView parent1CallLabel;
    public LinearLayout parent1SmsButton;
    public ImageView parent1SmsIcon;
    public TextView parent1SmsLabel;
    public LinearLayout parent1EmailButton;
    public ImageView parent1EmailIcon;
    public TextView parent1EmailLabel;
    public LinearLayout parent2Row;
    public LinearLayout parent2CallButton;
    public ImageView parent2CallIcon;
    public TextView parent2CallLabel;
    public LinearLayout parent2SmsButton;
    public ImageView parent2SmsIcon;
    public TextView parent2SmsLabel;
    public LinearLayout parent2EmailButton;
    public ImageView parent2EmailIcon;
    public TextView parent2EmailLabel;


    /**
     * Row of the four coloured badges separated by thin spacers. It is built once in onCreate and
     * attached by rebuildCards only when at least one badge flag is set.
     */
    public LinearLayout badgeRow;
    public TextView badge1View, badge2View, badge3View, badge4View;
    public LinearLayout phoneRow;
    public TextView phoneValue;
    public LinearLayout emailRow;
    public TextView emailValue;
    public LinearLayout addressRow;
    public TextView addressValue;

    public LinearLayout parent1NameRow;
    public LinearLayout parent1PhoneRow;
    public LinearLayout parent1AltPhoneRow;
    public LinearLayout parent1EmailRow;
    public TextView parent1NameView;
    public TextView parent1PhoneView;
    public TextView parent1AltPhoneView;
    public TextView parent1EmailView;
    public LinearLayout parent2NameRow;
    public LinearLayout parent2PhoneRow;
    public LinearLayout parent2AltPhoneRow;
    public LinearLayout parent2EmailRow;
    public TextView parent2NameView;
    public TextView parent2PhoneView;
    public TextView parent2AltPhoneView;
    public TextView parent2EmailView;
    public TextView birthLabelView, birthValueView;
    public TextView customLabelView1, customLabelView2, notesLabelView;
    public TextView customValueView1;
    public TextView customValueView2;
    public TextView notesValueView;


    public LinearLayout listColumn;
    /**
     * One roster row per GlobalVar.studentList entry, indexed by list position. The array has 200
     * slots, and onCreate fills only the first studentList.size() of them.
     */
    public TextView[] studentItemViews = new TextView[200];


    /**
     * Card holding the action buttons, the badges and the student's phone, email and address rows.
     * rebuildCards attaches it only when at least one of those has content.
     */
    public LinearLayout cardColumn;
    public LinearLayout parent1Card;

    public LinearLayout parent2Card;
    public LinearLayout personalCard;

    // Spacers
    public TextView personalSpacer, photoSpacer, parent1Spacer, parent2Spacer, bottomSpacer;

    /**
     * Scroll listener on scrollWrapper that moves the photo down at half the scroll speed and
     * fades it out. It is installed only on screens narrower than 900 dp.
     */
    public class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener
    {
        /**
         * Scroll distance at which the photo is fully transparent. It is read from photoBoxSize
         * when the listener is created, so it must be constructed after onCreate has set the photo
         * size.
         */
        public int maxScroll;

        public ScrollParallaxListener()
        {
            // photoBoxSize is already set here because the listener is built at the very end of
            // onCreate.
            maxScroll = photoBoxSize;
        }

        @Override
        public void onScrollChanged() {
            int scrollY = scrollWrapper.getScrollY();
            scrollY = Math.max(scrollY, 0);
            // After clamping, scrollY lies in the range 0 to maxScroll, which keeps alpha between
            // 0 and 1. For example, with maxScroll 300 and scrollY 151, the photo moves down 75 px
            // (integer half) and its alpha is about 0.5. Any scroll beyond 300 leaves it fully
            // faded.
            scrollY = Math.min(scrollY, maxScroll);

            // Parallax: image moves at half speed
            photoView.setTranslationY(scrollY / 2);

            // fade image out as user scrolls
            float alpha = 1f - ((float) scrollY / maxScroll);
            // Alpha falls linearly from 1 at the top to 0 once the scroll reaches maxScroll.
            photoView.setAlpha(alpha);
        }
    }

    /**
     * Builds the whole view tree once: the toolbar, the optional roster list, the photo and name
     * block, the badge, phone, email and address rows, the custom and notes fields, both
     * guardians' rows and the action rows. No student data is loaded here; onResume loads it and
     * attaches rows through rebuildCards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // Mode 0 opens the private "UserDB" store. It is kept in prefs for the WhatsApp prefix
        // lookup.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        globals = GlobalVar.getInstance();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // check if WhatsApp is installed
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so
            // reaching the next line means WhatsApp is installed.
            getPackageManager().getApplicationInfo("com.whatsapp", 0);
            hasWhatsApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasWhatsApp = false;
        }

        // check if WhatsApp Business is installed
        try {
            // The same lookup, for the WhatsApp Business package.
            getPackageManager().getApplicationInfo("com.whatsapp.w4b", 0);
            hasWhatsAppBusiness = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasWhatsAppBusiness = false;
        }


        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable-item background. Its resourceId is then set as the
        // background of the tappable rows and text, so they show touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);



        //extras
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; "i" is the position of the student in the list
        // that mode selects.
        selectedIndex = extras.getInt("i");
        displayScale = extras.getFloat("scale");
        baseTextSize = 13;
        deviceType = extras.getString("deviceType");


        // mode must be present in the extras; the equals call on the next line needs it to be
        // non-null.
        mode = extras.getString("mode");                                                          // Class or Search Mode


        // In class view, "i" indexes GlobalVar.studentList; otherwise it indexes
        // GlobalVar.allStudents. The key is read from that list so that later calls can find the
        // same student again.
        if (mode.equals("classView")) {
            className = extras.getString("className");
            selectedStudentKey = GlobalVar.studentList.get(selectedIndex).id;
        }
        else {
            selectedStudentKey = GlobalVar.allStudents.get(selectedIndex).id;
        }




        // If no tablet allow only Portrait view
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            // Phones are held in portrait, while the two tablet types may rotate and rebuild the
            // layout at the new width.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // grab display info
        paddingUnit = (int) (5 * displayScale);
        // The display's current size in pixels. Every proportional width below is derived from
        // screenWidth.
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // For example, a screen 1600 px wide at scale 2.0 gives dpWidth 800. That is not above
        // 800, so the roster list is left out.
        dpWidth = (int) (screenWidth / displayScale);


        // The outer scroller holding contentColumn. The parallax listener reads its scroll
        // position.
        scrollWrapper = new ScrollView(this);

        mainScroll = new ScrollView(this);
        mainScroll.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        mainScroll.setFillViewport(true);
        mainScroll.setScrollbarFadingEnabled(true);


        mainRow = new LinearLayout(this);
        mainRow.setOrientation(HORIZONTAL);
        mainRow.setLayoutParams(new LayoutParams(MATCH_PARENT, MATCH_PARENT));


        // Vertical root: the toolbar on top, with mainRow below it holding the optional list and
        // the detail side. It becomes the content view after all children are built.
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));

        Toolbar toolbar = new Toolbar(this);
        // The toolbar is set as the support action bar so that the options menu and the up arrow
        // appear on it.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(className);

        rootLayout.addView(toolbar);
        rootLayout.addView(mainRow);


        LinearLayout left = new LinearLayout(this);
        left.setOrientation(LinearLayout.VERTICAL);
        left.setGravity(Gravity.CENTER_HORIZONTAL);
        left.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // With edge-to-edge enabled, the toolbar would sit under the status bar. Its top margin is
        // set to the system-bar top inset, and CONSUMED stops the insets from being passed on to
        // other views.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4",statusBarInsets.top + "");


            Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Log.e("TAP4",navBarInsets.bottom + "");


            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.topMargin = statusBarInsets.top;  // push below status bar
            v.setLayoutParams(params);

            return WindowInsetsCompat.CONSUMED;
        });






//                                ##############################   LIST COLUMN
        listColumn = new LinearLayout(this);
        // Vertical list of roster rows, placed inside a scrolling card. It is only shown when
        // listWrapper is added on screens wider than 800 dp.
        listColumn.setOrientation(LinearLayout.VERTICAL);
        listColumn.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit);


        LinearLayout listWrapper = new LinearLayout(this);
        listWrapper.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
        listWrapper.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        listWrapper.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit);
        listWrapper.setClipToPadding(false);


        // Create the scroll view
        ScrollView scrollView = new ScrollView(this);
        // The rounded card drawable is tinted with the input background colour using MULTIPLY, the
        // same styling used for the other cards.
        scrollView.setBackgroundResource(R.drawable.cardview_style_small);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        scrollView.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorInputBackground), PorterDuff.Mode.MULTIPLY);

        // Add the list to the scroll view
        scrollView.addView(listColumn);
        scrollView.setElevation(5);
        listWrapper.addView(scrollView);


        // Each roster row is 60 dp by 250 dp; at scale 2.0 that is 120 px by 500 px.
        int height = (int) (60*displayScale);
        int width = (int) (250*displayScale);

        // Set up student item views with appropriate properties
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            // Row i matches GlobalVar.studentList position i. The roster is built from the class
            // list even in search mode.
            studentItemViews[i] = new TextView(this);
            // Ids start at 1000 and tags at 2000. studentClickListener subtracts 2000 from the tag
            // to recover the list position, so tag 2003 means position 3.
            studentItemViews[i].setId(1000 + i);
            studentItemViews[i].setWidth(width);
            studentItemViews[i].setHeight(height);
            studentItemViews[i].setTextSize(15);
            studentItemViews[i].setBackgroundResource(R.drawable.cardview_style_small);
            studentItemViews[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            // Name order follows the showFirstNameFirst setting, and the shown number is 1-based.
            if (GlobalVar.settings.showFirstNameFirst)
                studentItemViews[i].setText((i+1) + ".  " + GlobalVar.studentList.get(i).firstName + " " + GlobalVar.studentList.get(i).lastName);
            else
                studentItemViews[i].setText((i+1) + ".  " + GlobalVar.studentList.get(i).lastName + ", " + GlobalVar.studentList.get(i).firstName);

            studentItemViews[i].setSingleLine(false);
            studentItemViews[i].setMaxLines(2);
            studentItemViews[i].setTag(2000 + i);
            studentItemViews[i].setPadding(paddingUnit, 0, paddingUnit, 0);
            studentItemViews[i].setEllipsize(TextUtils.TruncateAt.END);
            studentItemViews[i].setOnClickListener(studentClickListener);

            // Each row sits in its own holder so that a one-pixel divider can follow it in the
            // vertical list.
            LinearLayout nameHolder = new LinearLayout(this);
            nameHolder.addView(studentItemViews[i]);

            listColumn.addView(nameHolder);

            // --- Divider line ---
            LinearLayout divider = new LinearLayout(this);
            divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(ContextCompat.getColor(this, R.color.colorDivider));

            listColumn.addView(divider);

        }





        contentColumn = new LinearLayout(this);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentColumn.setLayoutParams(new LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // Gives the detail column a shadow only on very wide screens, above 900 dp.
        if (dpWidth > 900) {
            contentColumn.setElevation(8f);

        }

        int panelWidth = 0;
        // Above 800 dp the roster is added to the left of the details and each card takes half the
        // screen width; for example, 2560 px gives 1280 px cards. From 451 to 800 dp cards take 90
        // percent, and at 450 dp or less they take 95 percent.
        if (dpWidth > 800) {
            mainRow.addView(listWrapper);
            panelWidth = (int) (screenWidth * 0.5);
        }
        else if (dpWidth > 450) {
            panelWidth = (int) (screenWidth * 0.9);
        }
        else {
            panelWidth = (int) (screenWidth * 0.95);
        }





        // left fills the rest of mainRow. scrollWrapper inside it carries contentColumn, which
        // rebuildCards later fills with detailColumn.
        mainRow.addView(left);
        left.addView(scrollWrapper);


        scrollWrapper.addView(contentColumn);







//                                ##############################   RIGHT COLUMN
        personalCard = new LinearLayout(this);
        personalCard.setOrientation(LinearLayout.VERTICAL);
        personalCard.setBackgroundResource(R.drawable.cardview_style_2b);
        personalCard.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorInputBackground), PorterDuff.Mode.MULTIPLY);

        personalCard.setLayoutParams(new LayoutParams(panelWidth, WRAP_CONTENT));
        personalCard.setElevation(5);
        personalCard.setClipToPadding(false);
        personalCard.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit*2);


        cardColumn = new LinearLayout(this);
        cardColumn.setOrientation(LinearLayout.VERTICAL);
        cardColumn.setBackgroundResource(R.drawable.cardview_style_2b);
        cardColumn.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorInputBackground), PorterDuff.Mode.MULTIPLY);

        cardColumn.setLayoutParams(new LayoutParams(panelWidth, WRAP_CONTENT));
        cardColumn.setElevation(5);
        cardColumn.setClipToPadding(false);
        cardColumn.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit*2);

        parent1Card = new LinearLayout(this);
        parent1Card.setOrientation(LinearLayout.VERTICAL);
        parent1Card.setBackgroundResource(R.drawable.cardview_style_2b);
        parent1Card.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorInputBackground), PorterDuff.Mode.MULTIPLY);
        parent1Card.setLayoutParams(new LayoutParams(panelWidth, WRAP_CONTENT));
        parent1Card.setElevation(5);
        parent1Card.setClipToPadding(false);
        parent1Card.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit*2);

        parent2Card = new LinearLayout(this);
        parent2Card.setOrientation(LinearLayout.VERTICAL);
        parent2Card.setBackgroundResource(R.drawable.cardview_style_2b);
        parent2Card.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorInputBackground), PorterDuff.Mode.MULTIPLY);

        parent2Card.setLayoutParams(new LayoutParams(panelWidth, WRAP_CONTENT));
        parent2Card.setElevation(5);
        parent2Card.setClipToPadding(false);
        parent2Card.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit*2);

        // Above 600 dp, the four cards switch to 10 dp side padding and 20 dp top and bottom
        // padding, replacing the uniform 10 dp set just above.
        int div = (int) (10*displayScale);
        if (dpWidth > 600) {
            personalCard.setPadding(div, 2 * div, div, 2 * div);
            cardColumn.setPadding(div, 2 * div, div, 2 * div);
            parent1Card.setPadding(div, 2 * div, div, 2 * div);
            parent2Card.setPadding(div, 2 * div, div, 2 * div);
        }


        detailColumn = new LinearLayout(this);
        detailColumn.setOrientation(LinearLayout.VERTICAL);
        detailColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        detailColumn.setLayoutParams(new LayoutParams(WRAP_CONTENT, MATCH_PARENT));

        int rWidth = 0;
        int fWidth = 0;
        int fWidthHalf = 0;
        int fWidthThird = 0;
        int phoneWidth = 0;
        int fWidthTenth = 0;
        int fWidthFifth = 0;

        // Text widths for narrower screens are fractions of 90 percent of the width. For example,
        // with screenWidth 1000 and scale 2.0: fWidth = 900 - 100 = 800, fWidthFifth = 900,
        // fWidthThird = 450, phoneWidth = 400, fWidthTenth = 200, fWidthHalf = 700 and rWidth =
        // 600.
        if (dpWidth < 1150) {
            fWidth = (int)((float) screenWidth * 0.9 - 50*displayScale + 0.5);
            fWidthFifth = (int)(((float) screenWidth * 0.9));
            fWidthThird = (int)(((float) screenWidth * 0.9/2));
            phoneWidth = (int)(((float) screenWidth * 0.9*4/9 + 0.5));
            fWidthTenth = (int)(((float) screenWidth * 0.9*2/9 + 0.5));
            fWidthHalf = (int)(((float) screenWidth * 0.9*2/3 + 50*displayScale + 0.5));
            rWidth = (int)(((float) screenWidth * 0.9*2/3 + 0.5));
        }
        else {
            // At 1150 dp and above, widths come from halves, thirds and sixths of the screen. For
            // example, with 2400 px at scale 2.0: fWidth = 1100, fWidthFifth = 1600, fWidthThird =
            // 800, phoneWidth = 500, fWidthTenth = 400, rWidth = 800 and fWidthHalf = 900.
            fWidth = (int) ((float) (screenWidth / 2) - 50 * displayScale + 0.5f);
            fWidthFifth = (int) (((float) (screenWidth * 2 / 3)));
            fWidthThird = screenWidth / 3;
            phoneWidth = (int) (((float) (screenWidth  / 6 + 50 * displayScale)  + 0.5f));
            fWidthTenth = (int) (((float) (screenWidth  / 6)  + 0.5f));
            rWidth = (int) (((float) (screenWidth / 3) + 0.5f));
            fWidthHalf = (int) (((float) (screenWidth / 3 + 50 * displayScale) + 0.5f));
        }
        // Row heights of 30 dp and 40 dp and a 2 dp icon padding, rounded to the nearest pixel; at
        // scale 2.0 these are 60, 80 and 4 px.
        int rHeight = (int) (30 * displayScale + 0.5f);
        int rHeight2 = (int) (40 * displayScale + 0.5f);
        int paddingUnitUnder = (int)(2 * displayScale + 0.5f);




        // The larger screen class gets a bigger photo and smaller initials text: 120 dp photo with
        // 40 dp text below 1150 dp, and 150 dp photo with 25 dp text otherwise.
        int textRatio = 0;
        if (dpWidth < 1150) {
            photoSize = (int)(120*displayScale);
            textRatio = 40;
        }
        else {
            photoSize = (int)(150*displayScale);
            textRatio = 25;
        }
        photoBoxSize = photoSize;

        // The frame stacks photoView and photoInitials at the same size. The initials text is
        // centred over the grey placeholder when there is no photo.
        photoFrame = new FrameLayout(this);
        photoFrame.setLayoutParams(new LayoutParams(photoSize, photoBoxSize));
        int photoRowSize = 2 * photoSize;

        // The photo and name block is twice the photo size in height, centred on a coloured band.
        // rebuildCards always adds it first in detailColumn.
        photoRow = new LinearLayout(this);
        photoRow.setOrientation(VERTICAL);
        photoRow.setLayoutParams(new LayoutParams(MATCH_PARENT, photoRowSize));
        photoRow.setGravity(Gravity.CENTER);
        photoRow.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPhotoBackground));


        photoView = new ImageView(this);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        photoInitials = new TextView(this);
        photoInitials.setTextColor(Color.WHITE);
        // textRatio is in dp, not sp, so it does not follow the user's font scale.
        photoInitials.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textRatio);
        photoInitials.setGravity(Gravity.CENTER);
        photoInitials.setLayoutParams(new LayoutParams(MATCH_PARENT, MATCH_PARENT));

        photoFrame.addView(photoView);
        photoFrame.addView(photoInitials);

        // Message icon at the end of the student's phone row. It reads the phone field when
        // tapped, so it always acts on the currently loaded student.
        ImageView phoneImage = new ImageView(this);
        phoneImage.setImageResource(R.drawable.ic_action_text);
        phoneImage.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        phoneImage.setPadding(paddingUnitUnder, paddingUnitUnder, paddingUnitUnder, paddingUnitUnder);

        // With either WhatsApp app installed, the user picks SMS or WhatsApp from a menu.
        // Otherwise the default SMS app is opened straight away.
        phoneImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // check if WhatsApp or WhatsApp Business is installed

                if (hasWhatsApp || hasWhatsAppBusiness) {
                    showSmsWhatsAppMenu(phoneImage, phone);
                }
                else {
                    // getDefaultSmsPackage can return null; the package is then left unset and the
                    // system resolves the intent to any app that accepts it.
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.putExtra("address", phone);
                    // The smsto URI keeps only the digits; for example, "(555) 010-9" becomes
                    // "smsto:5550109".
                    sendIntent.setData(Uri.parse("smsto:" + phone.replaceAll("[\\D]", "")));
                    if (myPackage != null) {
                        sendIntent.setPackage(myPackage);
                    }
                    startActivity(sendIntent);
                }

            }
        });


        ImageView emailImage = new ImageView(this);
        emailImage.setImageResource(R.drawable.ic_action_email);
        emailImage.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        emailImage.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);

        // Static phone icon that heads the phone row; only the number text next to it is
        // clickable.
        ImageView imageView2 = new ImageView(this);
        imageView2.setImageResource(R.drawable.ic_action_contact_phone);
        imageView2.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        imageView2.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);




        // Holds the name and nickname under the photo, with 15 dp of top padding to separate them
        // from the photo.
        LinearLayout nameRowPhoto = new LinearLayout(this);
        nameRowPhoto.setOrientation(VERTICAL);
        nameRowPhoto.setGravity(Gravity.CENTER);
        nameRowPhoto.setPadding(0, 3*paddingUnit, 0, 0);
        int textPadding = (int) (5 * displayScale);
        nameRowPhoto.setLayoutParams(new LayoutParams(MATCH_PARENT, MATCH_PARENT));

        nameContainer = new LinearLayout(this);
        nameContainer.setOrientation(VERTICAL);
        nameContainer.setGravity(Gravity.CENTER);
        // A fixed 280 dp width keeps long names wrapping inside the photo band instead of
        // stretching it.
        nameContainer.setLayoutParams(new LayoutParams((int)(280*displayScale), WRAP_CONTENT));
        nameContainer.setBackgroundResource(outValue.resourceId);          // selectable background


        // Only class view lets the name open the student picker, which selects by position in
        // GlobalVar.studentList.
        if (mode.equals("classView")) {
            // Tapping the name opens the class picker. onStart disables this on screens above 800
            // dp, where the roster list does the same job.
            nameContainer.setClickable(true);
            nameContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectStudentPopup(nameView);
                }
            });
        }
        else {
            nameContainer.setClickable(false);
        }

        nameRowPhoto.addView(nameContainer);


        // Accent colour in class view hints that the name can be tapped; search mode uses the
        // plain display colour.
        nameView = new TextView(this);
        nameView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+10);
        if (mode.equals("classView")) {
            nameView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else {
            nameView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        }
        nameView.setPadding(textPadding, 0, textPadding, 0);
        nameView.setSingleLine(false);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);


        // Nickname line under the name. Its text is set again each time a student is loaded.
        nicknameValue = new TextView(this);
        nicknameValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+4);
        nicknameValue.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayTextAlt));
        nicknameValue.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        nicknameValue.setPadding(textPadding, 0, textPadding, textPadding*3);



        nameContainer.addView(nameView);
        nameContainer.addView(nicknameValue);

        LinearLayout photoNameLayout = new LinearLayout(this);
        photoNameLayout.setOrientation(VERTICAL);
        photoNameLayout.setGravity(Gravity.CENTER);

        photoNameLayout.addView(photoFrame);                                    // Add photo frame to own container
        photoNameLayout.addView(nameRowPhoto);                                  // Add names to own container
        photoRow.addView(photoNameLayout);



        // The badge texts and colours come from GlobalVar.settings and are set once here; only
        // their visibility changes per student.
        badgeRow = new LinearLayout(this);                                      // Badge row for the student card
        badgeRow.setOrientation(HORIZONTAL);
        badgeRow.setPadding(paddingUnit, paddingUnit*2, paddingUnit, paddingUnit*3);
        badgeRow.setGravity(Gravity.CENTER);

        badge1View = new TextView(this);
        badge1View.setText(GlobalVar.settings.iepText);
        badge1View.setTextSize(18);
        badge1View.setTextColor(Color.WHITE);
        badge1View.setGravity(Gravity.CENTER);
        badge1View.setBackgroundResource(R.drawable.cardview_style_small);
        badge1View.setPadding(paddingUnit*2, 0, paddingUnit*2, 0);
        // The setting is stored without the leading '#'. parseColor needs a valid hex string such
        // as "#3366CC" and throws IllegalArgumentException otherwise.
        badge1View.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.iepColor), PorterDuff.Mode.MULTIPLY);

        badge2View = new TextView(this);
        badge2View.setText(GlobalVar.settings.ellText);
        badge2View.setGravity(Gravity.CENTER );
        badge2View.setTextSize(18);
        badge2View.setTextColor(Color.WHITE);
        badge2View.setPadding(paddingUnit*2, 0, paddingUnit*2, 0);
        badge2View.setBackgroundResource(R.drawable.cardview_style_small);
        badge2View.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.ellColor), PorterDuff.Mode.MULTIPLY);

        badge3View = new TextView(this);
        badge3View.setText(GlobalVar.settings.gateText);
        badge3View.setGravity(Gravity.CENTER);
        badge3View.setTextSize(18);
        badge3View.setTextColor(Color.WHITE);
        badge3View.setPadding(paddingUnit*2, 0, paddingUnit*2, 0);
        badge3View.setBackgroundResource(R.drawable.cardview_style_small);
        badge3View.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.gateColor), PorterDuff.Mode.MULTIPLY);

        badge4View = new TextView(this);
        badge4View.setText(GlobalVar.settings.xtraText);
        badge4View.setGravity(Gravity.CENTER);
        badge4View.setTextSize(18);
        badge4View.setTextColor(Color.WHITE);
        badge4View.setPadding(paddingUnit*2, 0, paddingUnit*2, 0);
        badge4View.setBackgroundResource(R.drawable.cardview_style_small);
        badge4View.getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.xtraColor), PorterDuff.Mode.MULTIPLY);


        // Spacers of half a padding unit keep adjacent badges apart.
        TextView badgeSpacer1 = new TextView(this);
        badgeSpacer1.setWidth(paddingUnit/2);

        TextView badgeSpacer2 = new TextView(this);
        badgeSpacer2.setWidth(paddingUnit/2);

        TextView badgeSpacer3 = new TextView(this);
        badgeSpacer3.setWidth(paddingUnit/2);

        badgeRow.addView(badge1View);
        badgeRow.addView(badgeSpacer1);
        badgeRow.addView(badge2View);
        badgeRow.addView(badgeSpacer2);
        badgeRow.addView(badge3View);
        badgeRow.addView(badgeSpacer3);
        badgeRow.addView(badge4View);



        // Birthday label, sized to fWidth and 40 dp tall with bottom-aligned text so it sits just
        // above its value.
        birthLabelView = new TextView(this);
        birthLabelView.setWidth(fWidth);
        birthLabelView.setText(getString(R.string.label_birthday));
        birthLabelView.setTextSize(baseTextSize);
        birthLabelView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        birthLabelView.setHeight(rHeight2);
        birthLabelView.setPadding(textPadding, 0, 0, 0);
        birthLabelView.setGravity(Gravity.BOTTOM);

        birthValueView = new TextView(this);
        birthValueView.setTextSize(baseTextSize+4);
        birthValueView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        birthValueView.setWidth(rWidth);
        birthValueView.setPadding(textPadding+paddingUnit, 0, 0, paddingUnit*2);


        //phoneRow builds
        phoneRow = new LinearLayout(this);
        phoneRow.setOrientation(HORIZONTAL);
        phoneRow.setLayoutParams(new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        phoneRow.setPadding(0, paddingUnit, 0, paddingUnit);
        phoneRow.setGravity(Gravity.CENTER_VERTICAL);


        // Student phone number text. loadStudentData fills it with the formatted number, while the
        // click handlers work on the raw field.
        phoneValue = new TextView(this);
        phoneValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+2);
        phoneValue.setWidth(rWidth);
        phoneValue.setHeight(rHeight);
        phoneValue.setGravity(Gravity.CENTER_VERTICAL);
        phoneValue.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        phoneValue.setPadding(textPadding, 0, 0, 0);
        phoneValue.setClickable(true);
        phoneValue.setBackgroundResource(outValue.resourceId);          // selectable background


        // Both branches strip every non-digit first. With WhatsApp present, the user chooses call
        // or message; otherwise a confirm dialog leads to the dialer.
        phoneValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // check if WhatsApp or WhatsApp Business is installed

                if (hasWhatsApp || hasWhatsAppBusiness) {
                    showContactPopup(v, phone.replaceAll("[\\D]", ""));
                }
                else {
                    showCallConfirm(firstName + " " + lastName, phone.replaceAll("[\\D]", ""), phoneValue);
                }

            }
        });


        phoneRow.addView(imageView2);
        phoneRow.addView(phoneValue);
        phoneRow.addView(phoneImage);

        // The whole row is the tap target, so the icon and the address text both start an email to
        // the student.
        emailRow = new LinearLayout(this);
        emailRow.setOrientation(HORIZONTAL);
        emailRow.setLayoutParams(new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        emailRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        emailRow.setBackgroundResource(outValue.resourceId);
        emailRow.setPadding(0, paddingUnit, 0, paddingUnit);



        emailRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(firstName + " " + lastName, email);
            }
        });


        emailValue = new TextView(this);
        emailValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+2);
        emailValue.setHeight(rHeight);
        emailValue.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        emailValue.setSingleLine(true);
        emailValue.setPadding(textPadding, 0, 0, 0);
        emailValue.setGravity(Gravity.START);
        // Not clickable, so taps on the text fall through to emailRow's listener.
        emailValue.setClickable(false);


        emailRow.addView(emailImage);
        emailRow.addView(emailValue);



        // The whole address row is tappable and opens a map search for the address.
        addressRow = new LinearLayout(this);
        addressRow.setOrientation(HORIZONTAL);
        addressRow.setGravity(Gravity.CENTER_VERTICAL);
        addressRow.setClickable(true);
        addressRow.setBackgroundResource(outValue.resourceId);          // selectable background

        addressValue = new TextView(this);
        addressValue.setMaxLines(2);                    // Allow wrapping up to 2 lines
        addressValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+2);
        addressValue.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        addressValue.setWidth(rWidth);
        addressValue.setHeight(2 * rHeight);
        addressValue.setGravity(Gravity.CENTER_VERTICAL);
        addressValue.setPadding(textPadding, 0, 0, 0);

        ImageView imageView3 = new ImageView(this);
        imageView3.setImageResource(R.drawable.ic_action_map);
        imageView3.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        imageView3.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);


        addressRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A geo URI with 0,0 and a q parameter asks a maps app to search for the
                    // URL-encoded address. Any exception, such as having no maps app, is
                    // swallowed, so the tap does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
                    startActivity(intent);
                }
                catch (Exception ex) {}
            }
        });

        addressRow.addView(imageView3);
        addressRow.addView(addressValue);



        // The custom field labels get their text in onStart from the settings titles, not here.
        customLabelView1 = new TextView(this);
        customLabelView1.setWidth(fWidth);
        customLabelView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        customLabelView1.setPadding(textPadding, 0, 0, 0);
        customLabelView1.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        customLabelView1.setGravity(Gravity.BOTTOM);

        customValueView1 = new TextView(this);
        customValueView1.setSingleLine(true);
        customValueView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+4);
        customValueView1.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayTextAlt));
        customValueView1.setGravity(Gravity.CENTER_VERTICAL);
        customValueView1.setPadding(textPadding+paddingUnit, 0, 0, paddingUnit*2);

        customLabelView2 = new TextView(this);
        customLabelView2.setWidth(fWidth);
        customLabelView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        customLabelView2.setPadding(textPadding, 0, 0, 0);
        customLabelView2.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        customLabelView2.setGravity(Gravity.BOTTOM);

        customValueView2 = new TextView(this);
        customValueView2.setSingleLine(true);
        customValueView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+4);
        customValueView2.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayTextAlt));
        customValueView2.setGravity(Gravity.CENTER_VERTICAL);
        customValueView2.setPadding(textPadding+paddingUnit, 0, 0, paddingUnit*2);



        notesLabelView = new TextView(this);
        notesLabelView.setWidth(fWidth);
        notesLabelView.setText(getString(R.string.label_notes));
        notesLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        notesLabelView.setPadding(textPadding, 0, 0, 0);
        notesLabelView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        notesLabelView.setGravity(Gravity.BOTTOM);

        // Multi-line notes value, a third of the width on wide screens or 45 percent of the
        // narrow-screen base width.
        notesValueView = new TextView(this);
        notesValueView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayTextAlt));
        notesValueView.setWidth(fWidthThird);
        notesValueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+4);

        notesValueView.setPadding(paddingUnit+textPadding, 0, 0, 0);


        // Blank 10 dp lines placed between cards by rebuildCards. Each spacer is a separate view
        // because a view can only have one parent.
        photoSpacer = new TextView(this);
        photoSpacer.setText(" ");
        photoSpacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        photoSpacer.setWidth(fWidth);

        personalSpacer = new TextView(this);
        personalSpacer.setText(" ");
        personalSpacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        personalSpacer.setWidth(fWidth);


        parent1Spacer = new TextView(this);
        parent1Spacer.setText(" ");
        parent1Spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        parent1Spacer.setWidth(fWidth);

        parent2Spacer = new TextView(this);
        parent2Spacer.setText(" ");
        parent2Spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        parent2Spacer.setWidth(fWidth);

        bottomSpacer = new TextView(this);
        bottomSpacer.setText(" ");
        bottomSpacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        bottomSpacer.setWidth(fWidth);


        // parent 1 Assignments
        ImageView phoneImage1 = new ImageView(this);
        phoneImage1.setImageResource(R.drawable.ic_action_text);
        phoneImage1.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        phoneImage1.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);

        // Same SMS-or-WhatsApp choice as the student's icon, for guardian 1's first number.
        // Without WhatsApp it sends a plain-text share intent with the number in the "address"
        // extra.
        phoneImage1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // check if WhatsApp or WhatsApp Business is installed

                if (hasWhatsApp || hasWhatsAppBusiness) {
                    showSmsWhatsAppMenu(phoneImage1, parent1Phone);
                }
                else {
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent1Phone);
                    sendIntent.setType("text/plain");

                    if (myPackage != null) {
                        sendIntent.setPackage(myPackage);
                    }

                    startActivity(sendIntent);
                }

            }
        });

        ImageView phoneIcon1 = new ImageView(this);
        phoneIcon1.setImageResource(R.drawable.ic_action_contact_phone);
        phoneIcon1.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        phoneIcon1.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);

        ImageView altPhoneIcon1 = new ImageView(this);
        altPhoneIcon1.setImageResource(2131230855);
        altPhoneIcon1.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);

        ImageView phoneImage2 = new ImageView(this);
        phoneImage2.setImageResource(R.drawable.ic_action_text);
        phoneImage2.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        phoneImage2.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);

        // Message icon on guardian 1's second (home) number row, acting on parent1AltPhone.
        phoneImage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hasWhatsApp || hasWhatsAppBusiness) {
                    showSmsWhatsAppMenu(phoneImage2, parent1AltPhone);
                }
                else {
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent1AltPhone);
                    sendIntent.setType("text/plain");

                    if (myPackage != null) {
                        sendIntent.setPackage(myPackage);
                    }

                    startActivity(sendIntent);
                }

            }
        });

        ImageView emailImage1 = new ImageView(this);
        emailImage1.setImageResource(R.drawable.ic_action_email);
        emailImage1.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        emailImage1.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);



        // Header row showing "Guardian 1 - name", filled by loadStudentData.
        parent1NameRow = new LinearLayout(this);
        parent1NameRow.setOrientation(HORIZONTAL);
        parent1NameRow.setLayoutParams(new LayoutParams(MATCH_PARENT, rHeight2));

        parent1NameView = new TextView(this);
        parent1NameView.setWidth(fWidthHalf);
        parent1NameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+4);
        parent1NameView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayTextAlt));
        parent1NameView.setTypeface(null, Typeface.BOLD);
        parent1NameView.setGravity(Gravity.CENTER);
        parent1NameView.setHeight(2*rHeight2);
        parent1NameView.setGravity(Gravity.START);
        parent1NameRow.addView(parent1NameView);

        parent1PhoneRow = new LinearLayout(this);
        parent1PhoneRow.setOrientation(HORIZONTAL);
        parent1PhoneRow.setLayoutParams(new LayoutParams(MATCH_PARENT, rHeight));

        parent1PhoneView = new TextView(this);
        parent1PhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+2);
        parent1PhoneView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        parent1PhoneView.setWidth(phoneWidth);
        parent1PhoneView.setHeight(rHeight);
        parent1PhoneView.setPadding(textPadding, 0, 0, 0);
        parent1PhoneView.setClickable(true);
        parent1PhoneView.setBackgroundResource(outValue.resourceId);          // selectable background

        // Guardian 1's first number, reduced to digits before it goes to either the contact menu
        // or the call confirm dialog.
        parent1PhoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            // check if WhatsApp or WhatsApp Business is installed

            if (hasWhatsApp || hasWhatsAppBusiness) {
                showContactPopup(v, parent1Phone.replaceAll("[\\D]", ""));
            }
            else {
                showCallConfirm(parent1Name, parent1Phone.replaceAll("[\\D]", ""), parent1AltPhoneView);
            }

            }
        });

        // Short "cell" label between the number and the message icon; the two leading spaces act
        // as its left margin.
        TextView parent1PhoneLabel = new TextView(this);
        parent1PhoneLabel.setWidth(fWidthTenth);
        parent1PhoneLabel.setText("  " + getString(R.string.label_SS_cell));
        parent1PhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent1PhoneLabel.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayTextAlt));

        parent1PhoneRow.addView(phoneIcon1);
        parent1PhoneRow.addView(parent1PhoneView);
        parent1PhoneRow.addView(parent1PhoneLabel);
        parent1PhoneRow.addView(phoneImage1);


        // Row for guardian 1's second number with the "home" label. rebuildCards adds it only when
        // parent1AltPhone is non-empty.
        parent1AltPhoneRow = new LinearLayout(this);
        parent1AltPhoneRow.setOrientation(HORIZONTAL);
        parent1AltPhoneRow.setLayoutParams(new LayoutParams(MATCH_PARENT, rHeight));

        parent1AltPhoneView = new TextView(this);
        parent1AltPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+2);
        parent1AltPhoneView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        parent1AltPhoneView.setWidth(phoneWidth);
        parent1AltPhoneView.setHeight(rHeight);
        parent1AltPhoneView.setPadding(textPadding, 0, 0, 0);
        parent1AltPhoneView.setClickable(true);
        parent1AltPhoneView.setBackgroundResource(outValue.resourceId);          // selectable background


        parent1AltPhoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hasWhatsApp || hasWhatsAppBusiness) {
                    showContactPopup(v, parent1AltPhone.replaceAll("[\\D]", ""));
                }
                else {
                    showCallConfirm(parent1Name, parent1AltPhone.replaceAll("[\\D]", ""), parent1AltPhoneView);
                }

            }
        });

        TextView parent1AltPhoneLabel = new TextView(this);
        parent1AltPhoneLabel.setWidth(fWidthTenth);
        parent1AltPhoneLabel.setText("  " + getString(R.string.label_SS_home));
        parent1AltPhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent1AltPhoneLabel.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayTextAlt));

        parent1AltPhoneRow.addView(altPhoneIcon1);
        parent1AltPhoneRow.addView(parent1AltPhoneView);
        parent1AltPhoneRow.addView(parent1AltPhoneLabel);
        parent1AltPhoneRow.addView(phoneImage2);




        // Email row for guardian 1. Like the student's row, the whole row is the tap target, and
        // the text view is not clickable.
        parent1EmailRow = new LinearLayout(this);

        parent1EmailView = new TextView(this);
        parent1EmailView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));

        parent1EmailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+2);
        parent1EmailView.setWidth(fWidthFifth);
        parent1EmailView.setHeight(rHeight);
        parent1EmailView.setPadding(textPadding, 0, 0, 0);
        parent1EmailView.setGravity(Gravity.CENTER_VERTICAL);
        parent1EmailView.setClickable(false);
        parent1EmailView.setBackgroundResource(outValue.resourceId);          // selectable background

        // The chooser title names the guardian, not the student.
        parent1EmailRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(parent1Name, parent1Email);                 // parent name, not student's
            }
        });

        parent1EmailRow.addView(emailImage1);
        parent1EmailRow.addView(parent1EmailView);






//                                ##############################   PARENT 2

        parent2NameRow = new LinearLayout(this);
        parent2NameRow.setOrientation(HORIZONTAL);
        parent2NameRow.setLayoutParams(new LayoutParams(MATCH_PARENT, rHeight2));

        parent2NameView = new TextView(this);
        parent2NameView.setWidth(fWidthHalf);
        parent2NameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+4);
        parent2NameView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayTextAlt));
        parent2NameView.setTypeface(null, Typeface.BOLD);
        parent2NameView.setHeight(2 * rHeight2);
        parent2NameView.setGravity(Gravity.START);
        parent2NameRow.addView(parent2NameView);


        // Message icons for guardian 2's first and second numbers, with the same SMS-or-WhatsApp
        // branching as the other icons.
        ImageView phoneImage3 = new ImageView(this);
        phoneImage3.setImageResource(R.drawable.ic_action_text);
        phoneImage3.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        phoneImage3.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);

        phoneImage3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hasWhatsApp || hasWhatsAppBusiness) {
                    showSmsWhatsAppMenu(phoneImage3, parent2Phone);
                }
                else {
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent2Phone);
                    sendIntent.setType("text/plain");

                    if (myPackage != null) {
                        sendIntent.setPackage(myPackage);
                    }

                    startActivity(sendIntent);
                }

            }
        });

        ImageView phoneImage4 = new ImageView(this);
        phoneImage4.setImageResource(R.drawable.ic_action_text);
        phoneImage4.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        phoneImage4.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);

        phoneImage4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hasWhatsApp || hasWhatsAppBusiness) {
                    showSmsWhatsAppMenu(phoneImage4, parent2AltPhone);
                }
                else {
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent2AltPhone);
                    sendIntent.setType("text/plain");

                    if (myPackage != null) {
                        sendIntent.setPackage(myPackage);
                    }

                    startActivity(sendIntent);
                }

            }
        });


        // Guardian 2's cell row: icon, number, label and message icon, in that order.
        parent2PhoneRow = new LinearLayout(this);
        parent2PhoneRow.setOrientation(HORIZONTAL);
        parent2PhoneRow.setLayoutParams(new LayoutParams(MATCH_PARENT, rHeight));

        ImageView phoneIcon2 = new ImageView(this);
        phoneIcon2.setImageResource(R.drawable.ic_action_contact_phone);
        phoneIcon2.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        phoneIcon2.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);


        parent2PhoneView = new TextView(this);                  //cell
        parent2PhoneView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        parent2PhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+2);
        parent2PhoneView.setWidth(phoneWidth);
        parent2PhoneView.setHeight(rHeight);
        parent2PhoneView.setPadding(textPadding, 0, 0, 0);
        parent2PhoneView.setClickable(true);
        parent2PhoneView.setBackgroundResource(outValue.resourceId);          // selectable background


        // Strips non-digits and offers call or message when WhatsApp is present; otherwise it asks
        // for confirmation before dialling.
        parent2PhoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hasWhatsApp || hasWhatsAppBusiness) {
                    showContactPopup(v, parent2Phone.replaceAll("[\\D]", ""));
                }
                else {
                    showCallConfirm(parent2Name, parent2Phone.replaceAll("[\\D]", ""), parent1AltPhoneView);
                }
            }
        });


        TextView parent2PhoneLabel = new TextView(this);
        parent2PhoneLabel.setWidth(fWidthTenth);
        parent2PhoneLabel.setText("  " + getString(R.string.label_SS_cell));
        parent2PhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);               // slightly smaller
        parent2PhoneLabel.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayTextAlt));

        parent2PhoneRow.addView(phoneIcon2);
        parent2PhoneRow.addView(parent2PhoneView);
        parent2PhoneRow.addView(parent2PhoneLabel);
        parent2PhoneRow.addView(phoneImage3);



        // Guardian 2's home row, added by rebuildCards only when parent2AltPhone is non-empty.
        parent2AltPhoneRow = new LinearLayout(this);
        parent2AltPhoneRow.setOrientation(HORIZONTAL);
        parent2AltPhoneRow.setLayoutParams(new LayoutParams(MATCH_PARENT, rHeight));

        ImageView altPhoneIcon2 = new ImageView(this);
        altPhoneIcon2.setImageResource(2131230855);
        altPhoneIcon2.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);

        parent2AltPhoneView = new TextView(this);
        parent2AltPhoneView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
        parent2AltPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+2);
        parent2AltPhoneView.setWidth(phoneWidth);
        parent2AltPhoneView.setHeight(rHeight);
        parent2AltPhoneView.setPadding(textPadding, 0, 0, 0);
        parent2AltPhoneView.setClickable(true);
        parent2AltPhoneView.setBackgroundResource(outValue.resourceId);          // selectable background


        parent2AltPhoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hasWhatsApp || hasWhatsAppBusiness) {
                    showContactPopup(v, parent2AltPhone.replaceAll("[\\D]", ""));
                }
                else {
                    showCallConfirm(parent2Name, parent2AltPhone.replaceAll("[\\D]", ""), parent1AltPhoneView);
                }


            }
        });


        TextView parent2AltPhoneLabel = new TextView(this);
        parent2AltPhoneLabel.setWidth(fWidthTenth);
        parent2AltPhoneLabel.setText("  " + getString(R.string.label_SS_home));
        parent2AltPhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);               // slightly smaller
        parent2AltPhoneLabel.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayTextAlt));

        parent2AltPhoneRow.addView(altPhoneIcon2);
        parent2AltPhoneRow.addView(parent2AltPhoneView);
        parent2AltPhoneRow.addView(parent2AltPhoneLabel);
        parent2AltPhoneRow.addView(phoneImage4);


        // Guardian 2's email row, tapped as a whole to email parent2Email.
        parent2EmailRow = new LinearLayout(this);

        ImageView emailImage2 = new ImageView(this);
        emailImage2.setImageResource(R.drawable.ic_action_email);
        emailImage2.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        emailImage2.setPadding(paddingUnit, paddingUnit, paddingUnit*4, paddingUnit);



        parent2EmailView = new TextView(this);
        parent2EmailView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));

        parent2EmailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize+2);
        parent2EmailView.setWidth(fWidthFifth);
        parent2EmailView.setHeight(rHeight);
        parent2EmailView.setPadding(textPadding, 0, 0, 0);
        parent2EmailView.setGravity(Gravity.CENTER_VERTICAL);
        parent2EmailView.setClickable(false);
        parent2EmailView.setBackgroundResource(outValue.resourceId);          // selectable background


        parent2EmailRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(parent2Name, parent2Email);
            }
        });

        parent2EmailRow.addView(emailImage2);
        parent2EmailRow.addView(parent2EmailView);


        LinearLayout parent1NameLayout = new LinearLayout(this);
        parent1NameLayout.setOrientation(HORIZONTAL);
        parent1NameLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (dpWidth > 720) {
            parent1NameLayout.setPadding(paddingUnit, paddingUnit, paddingUnit*5, paddingUnit*6);
        }
        else {
            parent1NameLayout.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit);
        }
        parent1NameLayout.setClipChildren(false);  // Allows the content to be drawn outside bounds
        parent1NameLayout.setClipToPadding(false);


        LinearLayout entriesWrap = new LinearLayout(this);
        entriesWrap.setOrientation(VERTICAL);
        entriesWrap.setGravity(Gravity.END | Gravity.BOTTOM);
        entriesWrap.setClipToPadding(false);
        entriesWrap.setClipChildren(false);


        // Must run before the first rebuildCards and updateButtonStates, which attach and tint
        // actionRow, parent1Row and parent2Row.
        buildActionRows();


        // The root is attached only after the whole tree is built; later changes happen through
        // rebuildCards on views that already exist.
        setContentView(rootLayout);

        // Keeps the soft keyboard hidden; the screen has no text input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);



        // The name fields are not loaded yet at this point. onResume sets this text again after
        // loadStudentData has filled them.
        nameView.setText(firstName + " " + lastName);

        // Only narrower screens get the fade-and-slide photo effect; wider layouts keep the photo
        // still.
        if (dpWidth < 900)
            scrollWrapper.getViewTreeObserver().addOnScrollChangedListener(new ScrollParallaxListener());

    }


    /**
     * Copies one student record into the fields at selectedIndex: from GlobalVar.studentList in
     * class view, from GlobalVar.allStudents otherwise. The fields are later compared with
     * equals(""), so records must use "" for missing values.
     */
    public void loadStudentData() {
        // Both branches copy the same set of fields and differ only in the source list.
        // selectedIndex must be a valid position in whichever list mode selects.
        if (mode.equals("classView")) {

            classCode = GlobalVar.studentList.get(selectedIndex).studentId;
            firstName = GlobalVar.studentList.get(selectedIndex).firstName;
            lastName = GlobalVar.studentList.get(selectedIndex).lastName;
            nickname = GlobalVar.studentList.get(selectedIndex).nickname;
            altInfo = GlobalVar.studentList.get(selectedIndex).altName;

            phone = GlobalVar.studentList.get(selectedIndex).phone;
            email = GlobalVar.studentList.get(selectedIndex).email;
            address = GlobalVar.studentList.get(selectedIndex).address;
            notes = GlobalVar.studentList.get(selectedIndex).notes;

            parent1Name = GlobalVar.studentList.get(selectedIndex).parent1Name;
            parent1Phone = GlobalVar.studentList.get(selectedIndex).parent1Phone1;
            parent1AltPhone = GlobalVar.studentList.get(selectedIndex).parent1Phone2;
            parent1Email = GlobalVar.studentList.get(selectedIndex).parent1Email;
            extraNote = GlobalVar.studentList.get(selectedIndex).parent1Messaging;


            parent2Name = GlobalVar.studentList.get(selectedIndex).parent2Name;
            parent2Phone = GlobalVar.studentList.get(selectedIndex).parent2Phone1;
            parent2AltPhone = GlobalVar.studentList.get(selectedIndex).parent2Phone2;
            parent2Email = GlobalVar.studentList.get(selectedIndex).parent2Email;
            extraField = GlobalVar.studentList.get(selectedIndex).parent2Messaging;

            customValue1 = GlobalVar.studentList.get(selectedIndex).customField1;
            customValue2 = GlobalVar.studentList.get(selectedIndex).customField2;
            birthDate = GlobalVar.studentList.get(selectedIndex).birthday;
            showBadge1 = GlobalVar.studentList.get(selectedIndex).iep;


            showBadge2 = GlobalVar.studentList.get(selectedIndex).ell;
            showBadge3 = GlobalVar.studentList.get(selectedIndex).gate;
            showBadge4 = GlobalVar.studentList.get(selectedIndex).xtra;
        }
        else {
            classCode = GlobalVar.allStudents.get(selectedIndex).studentId;
            firstName = GlobalVar.allStudents.get(selectedIndex).firstName;
            lastName = GlobalVar.allStudents.get(selectedIndex).lastName;
            nickname = GlobalVar.allStudents.get(selectedIndex).nickname;
            altInfo = GlobalVar.allStudents.get(selectedIndex).altName;

            phone = GlobalVar.allStudents.get(selectedIndex).phone;
            email = GlobalVar.allStudents.get(selectedIndex).email;
            address = GlobalVar.allStudents.get(selectedIndex).address;
            notes = GlobalVar.allStudents.get(selectedIndex).notes;

            parent1Name = GlobalVar.allStudents.get(selectedIndex).parent1Name;
            parent1Phone = GlobalVar.allStudents.get(selectedIndex).parent1Phone1;
            parent1AltPhone = GlobalVar.allStudents.get(selectedIndex).parent1Phone2;
            parent1Email = GlobalVar.allStudents.get(selectedIndex).parent1Email;
            extraNote = GlobalVar.allStudents.get(selectedIndex).parent1Messaging;

            parent2Name = GlobalVar.allStudents.get(selectedIndex).parent2Name;
            parent2Phone = GlobalVar.allStudents.get(selectedIndex).parent2Phone1;
            parent2AltPhone = GlobalVar.allStudents.get(selectedIndex).parent2Phone2;
            parent2Email = GlobalVar.allStudents.get(selectedIndex).parent2Email;
            extraField = GlobalVar.allStudents.get(selectedIndex).parent2Messaging;

            customValue1 = GlobalVar.allStudents.get(selectedIndex).customField1;
            customValue2 = GlobalVar.allStudents.get(selectedIndex).customField2;
            birthDate = GlobalVar.allStudents.get(selectedIndex).birthday;

            showBadge1 = GlobalVar.allStudents.get(selectedIndex).iep;
            showBadge2 = GlobalVar.allStudents.get(selectedIndex).ell;
            showBadge3 = GlobalVar.allStudents.get(selectedIndex).gate;
            showBadge4 = GlobalVar.allStudents.get(selectedIndex).xtra;
        }

            // Display text is set here; which rows are actually shown is decided later by
            // rebuildCards from the same fields.
            nicknameValue.setText(nickname);
            phoneValue.setText(PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry()));
            emailValue.setText(email);
            notesValueView.setText(notes);
            addressValue.setText(address);

        // An empty birthday clears the value; rebuildCards then leaves the birthday label and
        // value out of the personal card.
        if (birthDate.equals(""))
            birthValueView.setText("");
        else {

            // The stored text must be in yyyy-MM-dd form. It is shown as day, short month name and
            // four-digit year in the default locale. Text that does not parse leaves the value
            // empty instead of failing.
            DateFormat fromDB = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date sqlBirthDate = fromDB.parse(birthDate);
                DateFormat displayDate = new SimpleDateFormat("d MMM yyyy");
                birthValueView.setText(displayDate.format(sqlBirthDate));
            }
            catch (Exception ex) {
                birthValueView.setText("");
            }
        }

            customValueView1.setText(customValue1);
            customValueView2.setText(customValue2);

            // parent 1 assignments
            parent1NameView.setText("  " + getString(R.string.label_guardian1) +  " - " + parent1Name);
            // Each guardian number is formatted for the device's country; the raw number is kept
            // in its own field for dialling and messaging.
            parent1PhoneView.setText(PhoneNumberUtils.formatNumber(parent1Phone, Locale.getDefault().getCountry()));
            parent1AltPhoneView.setText(PhoneNumberUtils.formatNumber(parent1AltPhone, Locale.getDefault().getCountry()));
            parent1EmailView.setText(parent1Email);

            // parent 2 assignments
            parent2NameView.setText("  " + getString(R.string.label_guardian2) + " - " + parent2Name);
            parent2PhoneView.setText(PhoneNumberUtils.formatNumber(parent2Phone, Locale.getDefault().getCountry()));
            parent2AltPhoneView.setText(PhoneNumberUtils.formatNumber(parent2AltPhone, Locale.getDefault().getCountry()));
            parent2EmailView.setText(parent2Email);
        }

    /**
     * Lays out the detail column for the currently loaded fields. It is called after
     * loadStudentData and before updateButtonStates. Each call first detaches every reusable row
     * from its old parent, then attaches only the parts that have data: photo, actions and contact
     * rows, personal details, and each guardian card.
     */
    public void rebuildCards() {

        // Loads the photo first so the photo row already shows the new student's picture or
        // initials when it is reattached.
        loadPhoto();

        // Clear containers
        contentColumn.removeAllViews();
        // Every card is emptied because the same row views are added again below. Adding a view
        // that still has a parent throws IllegalStateException.
        personalCard.removeAllViews();
        cardColumn.removeAllViews();
        parent1Card.removeAllViews();
        parent2Card.removeAllViews();

        // Clear main wrappers
        detailColumn.removeAllViews();
        mainScroll.removeAllViews();


        // The column takes the full screen width in pixels; the cards inside keep their own
        // panelWidth.
        detailColumn.setLayoutParams(new LayoutParams(screenWidth, MATCH_PARENT));

        // The photo row and a spacer always come first, whatever data the student has.
        detailColumn.addView(photoRow);


        detailColumn.addView(photoSpacer);

        // The action buttons are always placed in cardColumn, but the card itself is shown only
        // when the condition further down holds.
        cardColumn.addView(actionRow);

        // Hidden badges use INVISIBLE rather than GONE, so each set badge keeps the same position
        // in the row.
        if (showBadge1 || showBadge2 || showBadge3 || showBadge4) {
            cardColumn.addView(badgeRow);

            // Each badge's visibility mirrors its flag.
            if (showBadge1)
                badge1View.setVisibility(View.VISIBLE);
            else
                badge1View.setVisibility(View.INVISIBLE);

            if (showBadge2)
                badge2View.setVisibility(View.VISIBLE);
            else
                badge2View.setVisibility(View.INVISIBLE);

            if (showBadge3)
                badge3View.setVisibility(View.VISIBLE);
            else
                badge3View.setVisibility(View.INVISIBLE);

            if (showBadge4)
                badge4View.setVisibility(View.VISIBLE);
            else
                badge4View.setVisibility(View.INVISIBLE);

        }


        // Each contact row is added only for a non-empty field; loadStudentData must have set
        // these fields to "" rather than null.
        if (!phone.equals(""))
            cardColumn.addView(phoneRow);

        if (!email.equals(""))
            cardColumn.addView(emailRow);

        if (!address.equals(""))
            cardColumn.addView(addressRow);

        // personalCard only holds the additional items that exist
        if (!birthDate.equals("")) {
            // Label and value are added as a pair, so an empty field leaves no orphan label.
            personalCard.addView(birthLabelView);
            personalCard.addView(birthValueView);
        }

        if (!customValue1.equals("")) {
            personalCard.addView(customLabelView1);
            personalCard.addView(customValueView1);
        }

        if (!customValue2.equals("")) {
            personalCard.addView(customLabelView2);
            personalCard.addView(customValueView2);
        }

        if (!notes.equals("")) {
            personalCard.addView(notesLabelView);
            personalCard.addView(notesValueView);
        }

        //adds cardColumn if one of the named conditions exist
        if (showBadge1 || showBadge2 || showBadge3 || showBadge4 || !phone.equals("") || !email.equals("") || !address.equals("")) {
            // Without a badge, phone, email or address, the card with the action buttons is left
            // out entirely.
            detailColumn.addView(cardColumn);
        }

        // Adds a card to detailColumn and a spacer if one of the conditions exist
        if (!notes.equals("") || !customValue1.equals("") || !customValue2.equals("") || !birthDate.equals("")) {
            // The spacer comes before its card, so no gap appears when the card is missing.
            detailColumn.addView(personalSpacer);
            detailColumn.addView(personalCard);
        }

//                                ##############################   PARENT 1
        // Adds a card to detailColumn and a spacer if one of the conditions exist
        if (!parent1Name.equals("") || !parent1Phone.equals("") || !parent1AltPhone.equals("") || !parent1Email.equals("")) {
            // Guardian 1's card, its action buttons and its name row are shown if any one of the
            // four guardian fields is set. Individual number and email rows are then added only
            // for their non-empty fields.
            detailColumn.addView(parent1Spacer);
            detailColumn.addView(parent1Card);
            parent1Card.addView(parent1Row);
            parent1Card.addView(parent1NameRow);
        }

        // These rows go into parent1Card even when the card itself was not attached. That happens
        // only when all four fields are empty, in which case none of these conditions hold.
        if (!parent1Phone.equals(""))
            parent1Card.addView(parent1PhoneRow);

        if (!parent1AltPhone.equals(""))
            parent1Card.addView(parent1AltPhoneRow);

        if (!parent1Email.equals(""))
            parent1Card.addView(parent1EmailRow);



//                                ##############################   PARENT 2
        // Adds a card to detailColumn and a spacer if one of the conditions exist
        if (!parent2Name.equals("") || !parent2Phone.equals("") || !parent2AltPhone.equals("") || !parent2Email.equals("")) {
            // Guardian 2 follows the same rule as guardian 1: the card appears when any of its
            // four fields is set.
            detailColumn.addView(parent2Spacer);
            detailColumn.addView(parent2Card);
            parent2Card.addView(parent2Row);
            parent2Card.addView(parent2NameRow);
        }

        if (!parent2Phone.equals(""))
            parent2Card.addView(parent2PhoneRow);

        if (!parent2AltPhone.equals(""))
            parent2Card.addView(parent2AltPhoneRow);

        if (!parent2Email.equals(""))
            parent2Card.addView(parent2EmailRow);


        // add spacer at bottom
        detailColumn.addView(bottomSpacer);

        // contentColumn was emptied at the top, so detailColumn is its only child after each
        // rebuild.
        contentColumn.addView(detailColumn);
    }

    /**
     * Shows the student's photo cropped to a photoSize square, or a grey square with initials when
     * there is no file or loading it throws. The file is Photos/<key>.jpg under the external files
     * directory, keyed by GlobalVar.studentList at selectedIndex.
     */
    public void loadPhoto () {

        // Reset on every call so that a student without a photo does not inherit the previous
        // student's flag.
        hasPhoto = false;
        Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        // Placeholder: a photoSize square filled with mid grey, which setCircular later turns into
        // a grey disc.
        Bitmap emptyBitmap = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(emptyBitmap);
        canvas.drawColor(Color.rgb(150, 150, 150));
        transparentDrawable.setBounds(0, 0, photoSize, photoSize);
        transparentDrawable.draw(canvas);


        // Initials take the first character of each non-empty name; for example, first name "Ana"
        // and last name "Ruiz" give "AR", and an empty last name gives just "A".
        String studentInitials = "";

        if (firstName.length() > 0)
            studentInitials = firstName.substring(0, 1);

        if (lastName.length() > 0)
            studentInitials += lastName.substring(0,1);


        String photoFileName = "";
        // The path is built from selectedStudentKey, so every selection path must update the key
        // before calling this.
        photoFileName = getExternalFilesDir(null) + "/Photos/" + selectedStudentKey + ".jpg";


        File file = new File(photoFileName);
        // A photo file exists; any exception while decoding or cropping it falls back to the
        // placeholder below.
        if (file.exists()) {
            hasPhoto = true;

            try {

                // Decodes the JPEG at full size, then reduces and centre-crops it to a photoSize
                // square.
                BitmapDrawable drawable = new BitmapDrawable(getResources(), photoFileName);
                Bitmap originalBitmap = drawable.getBitmap();

                // Scale down (center crop)
                Bitmap croppedBitmap = ThumbnailUtils.extractThumbnail(originalBitmap, photoSize, photoSize);

                // setCircular clips the square bitmap into a circle, matching the placeholder
                // shape.
                RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                circularDrawable.setCircular(true);

                photoView.setImageDrawable(circularDrawable);
                photoInitials.setText("");
            } catch (Exception e) {
                // Show placeholder
                RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), emptyBitmap);
                // Placeholder after a failed decode: the grey disc with the initials drawn over it
                // by photoInitials.
                circularDrawable.setCircular(true);

                photoView.setImageDrawable(circularDrawable);
                photoInitials.setText(studentInitials);
            }
        } else {
            // Show placeholder
            RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), emptyBitmap);
            circularDrawable.setCircular(true);

            photoView.setImageDrawable(circularDrawable);
            photoInitials.setText(studentInitials);
        }


        }

     /**
      * onResume runs after onCreate, after a restore and on every return to this screen. Each time
      * it reloads the record from the global lists, so changes made elsewhere are shown.
      */
     @Override
    public void onResume() {
        super.onResume();

         loadStudentData();
         rebuildCards();
         updateButtonStates();

         nameView.setText(firstName + " " + lastName);

         nicknameValue.setText(nickname);


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index and key are saved. On restore the record is read again from the global lists, so
        // the index must still point at the same student.
        outState.putInt("selectedStudent", selectedIndex);
        // The key is saved alongside the index; onRestoreInstanceState falls back to the current
        // key if the saved one is missing.
        outState.putString("selectedStudentKey", selectedStudentKey);
    }

    /**
     * Restores the selection and redraws. onResume then runs and repeats the load and rebuild with
     * the same index. mode was already read from the intent in onCreate.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {

            selectedIndex = savedInstanceState.getInt("selectedStudent");
            selectedStudentKey = savedInstanceState.getString("selectedStudentKey", selectedStudentKey);

            loadStudentData();
            rebuildCards();
            updateButtonStates();

            if (mode.equals("classView"))
                highlightSelectedItem();
            invalidateOptionsMenu();

            nameView.setText(firstName + " " + lastName);
        }
    }

    /**
     * Resets every roster row to normal text, then marks the selected row with the accent colour
     * and bold white text. selectedIndex must be a studentList position here, so callers use it
     * only in class view or before remapping the index.
     */
    public void highlightSelectedItem() {

        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            studentItemViews[i].getBackground().setColorFilter(0, PorterDuff.Mode.MULTIPLY);            // clear out
            studentItemViews[i].setTypeface(null, Typeface.NORMAL);
            studentItemViews[i].setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));

        }
        // Only the selected row gets the accent tint, so at most one row stands out.
        studentItemViews[selectedIndex].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        studentItemViews[selectedIndex].setTextColor(Color.WHITE);
        studentItemViews[selectedIndex].setTypeface(null, Typeface.BOLD);
    }


    /**
     * Builds the three rows of action buttons: call, text, email and map for the student, and
     * call, text and email for each guardian. Each button reads the current fields when tapped, so
     * the rows are built once and reused for every student; updateButtonStates enables or greys
     * them.
     */
    public void buildActionRows() {
        // === BUTTON SIZE ===
        int buttonWidth = (int)(80 * displayScale);
        // Every action button is 80 dp by 40 dp, with its icon stacked over a label.
        int buttonHeight = (int)(40 * displayScale);

        // === CONTACT ACTIONS ===
        actionRow = new LinearLayout(this);
        // The student's four actions share one centred horizontal row, which rebuildCards places
        // at the top of cardColumn.
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        actionRow.setGravity(Gravity.CENTER);

        // --- Call Button ---
        callButton = new LinearLayout(this);
        callButton.setOrientation(LinearLayout.VERTICAL);
        callButton.setGravity(Gravity.CENTER);
        callButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
        callButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // This button checks only hasWhatsApp. With only WhatsApp Business installed it
                // goes straight to the call confirm dialog.
                if (hasWhatsApp) {
                    showContactPopup(v, phone.replaceAll("[\\D]", ""));
                }
                else {
                    showCallConfirm(firstName + " " + lastName, phone.replaceAll("[\\D]", ""), callButton);
                }
            }

        });

        callIcon = new ImageView(this);
        callIcon.setImageResource(R.drawable.ic_action_contact_phone);


        callLabel = new TextView(this);
        callLabel.setText(getString(R.string.label_iphone));
        callLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        callLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        callLabel.setGravity(Gravity.CENTER);

        callButton.addView(callIcon);
        callButton.addView(callLabel);

        // --- SMS Button ---
        smsButton = new LinearLayout(this);
        smsButton.setOrientation(LinearLayout.VERTICAL);
        smsButton.setGravity(Gravity.CENTER);
        smsButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
        smsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With WhatsApp, the user chooses SMS or WhatsApp from a menu. Otherwise a
                // plain-text share goes to the default SMS app when one is set.
                if (hasWhatsApp) {
                    showSmsWhatsAppMenu(smsButton, phone);
                }
                else {
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", phone);
                    sendIntent.setType("text/plain");

                    if (myPackage != null) {
                        sendIntent.setPackage(myPackage);
                    }
                    startActivity(sendIntent);
                }
            }
        });

        smsIcon = new ImageView(this);
        smsIcon.setImageResource(2131231085);

        smsLabel = new TextView(this);
        smsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        smsLabel.setText(getString(R.string.button_sentText));
        smsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        smsLabel.setGravity(Gravity.CENTER);

        smsButton.addView(smsIcon);
        smsButton.addView(smsLabel);

        // --- Email Button ---
        emailButton = new LinearLayout(this);
        emailButton.setOrientation(LinearLayout.VERTICAL);
        emailButton.setGravity(Gravity.CENTER);
        emailButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
        emailButton.setOnClickListener(new OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               sendEmail(firstName + " " + lastName, email);
                                           }
                                       }
        );

        emailIcon = new ImageView(this);
        emailIcon.setImageResource(R.drawable.ic_action_email);

        emailLabel = new TextView(this);
        emailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        emailLabel.setText(getString(R.string.label_email));
        emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        emailLabel.setGravity(Gravity.CENTER);

        emailButton.addView(emailIcon);
        emailButton.addView(emailLabel);

        // --- Map Button ---
        mapButton = new LinearLayout(this);
        mapButton.setOrientation(LinearLayout.VERTICAL);
        mapButton.setGravity(Gravity.CENTER);
        mapButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
        mapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same map search as the address row; failures are ignored.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });

        mapIcon = new ImageView(this);
        mapIcon.setImageResource(R.drawable.ic_action_map);

        mapLabel = new TextView(this);
        mapLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        mapLabel.setText(getString(R.string.button_map));
        mapLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        mapLabel.setGravity(Gravity.CENTER);

        mapButton.addView(mapIcon);
        mapButton.addView(mapLabel);


        actionRow.addView(callButton);
        actionRow.addView(smsButton);
        actionRow.addView(emailButton);
        actionRow.addView(mapButton);



        // === CONTACT 1 ACTIONS ===
        parent1Row = new LinearLayout(this);
        parent1Row.setOrientation(LinearLayout.HORIZONTAL);
        parent1Row.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        parent1Row.setGravity(Gravity.CENTER);

        // --- Contact 1 Call Button ---
        parent1CallButton = new LinearLayout(this);
        parent1CallButton.setOrientation(LinearLayout.VERTICAL);
        parent1CallButton.setGravity(Gravity.CENTER);
        parent1CallButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
        parent1CallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // If both numbers are set, the chooser asks which one to call. Otherwise the one
                // non-empty number is used. When both are empty, updateButtonStates has disabled
                // this button.
                if (!parent1Phone.equals("") && !parent1AltPhone.equals(""))                                // both numbers exist
                    showPhoneChooser(0);                                                           // 0 is first contact, 1 is 2nd contact
                else if (!parent1Phone.equals("")) {
                    if (hasWhatsApp) {
                        showContactPopup(v, parent1Phone.replaceAll("[\\D]", ""));
                    }
                    else {
                        showCallConfirm(parent1Name, parent1Phone.replaceAll("[\\D]", ""), parent1CallButton);
                    }
                }
                else {
                    if (hasWhatsApp) {
                        showContactPopup(v, parent1AltPhone.replaceAll("[\\D]", ""));
                    }
                    else {
                        showCallConfirm(parent1Name, parent1AltPhone.replaceAll("[\\D]", ""), parent1CallButton);
                    }
                }
            }
        });

        parent1CallIcon = new ImageView(this);
        parent1CallIcon.setImageResource(R.drawable.ic_action_contact_phone);

        parent1CallLabel = new TextView(this);
        parent1CallLabel.setText(getString(R.string.label_iphone));              // same as student
        parent1CallLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent1CallLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent1CallLabel.setGravity(Gravity.CENTER);

        parent1CallButton.addView(parent1CallIcon);
        parent1CallButton.addView(parent1CallLabel);

        // --- Contact 1 SMS Button ---
        parent1SmsButton = new LinearLayout(this);
        parent1SmsButton.setOrientation(LinearLayout.VERTICAL);
        parent1SmsButton.setGravity(Gravity.CENTER);
        parent1SmsButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
        parent1SmsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Texts guardian 1's first number only, even when just the alternate number is
                // set.
                if (hasWhatsApp) {
                    showSmsWhatsAppMenu(parent1SmsButton, parent1Phone);
                }
                else {
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent1Phone);
                    sendIntent.setType("text/plain");

                    if (myPackage != null) {
                        sendIntent.setPackage(myPackage);
                    }
                    startActivity(sendIntent);
                }
            }
        });

        parent1SmsIcon = new ImageView(this);
        parent1SmsIcon.setImageResource(2131231085);

        parent1SmsLabel = new TextView(this);
        parent1SmsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent1SmsLabel.setText(getString(R.string.button_sentText));
        parent1SmsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent1SmsLabel.setGravity(Gravity.CENTER);

        parent1SmsButton.addView(parent1SmsIcon);
        parent1SmsButton.addView(parent1SmsLabel);

        // --- Contact 1 Email Button ---
        parent1EmailButton = new LinearLayout(this);
        parent1EmailButton.setOrientation(LinearLayout.VERTICAL);
        parent1EmailButton.setGravity(Gravity.CENTER);
        parent1EmailButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
        parent1EmailButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                sendEmail(parent1Name, parent1Email);
                                            }
                                        }
        );

        parent1EmailIcon = new ImageView(this);
        parent1EmailIcon.setImageResource(R.drawable.ic_action_email);

        parent1EmailLabel = new TextView(this);
        parent1EmailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent1EmailLabel.setText(getString(R.string.label_email));
        parent1EmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent1EmailLabel.setGravity(Gravity.CENTER);

        parent1EmailButton.addView(parent1EmailIcon);
        parent1EmailButton.addView(parent1EmailLabel);


        parent1Row.addView(parent1CallButton);
        parent1Row.addView(parent1SmsButton);
        parent1Row.addView(parent1EmailButton);



        // === CONTACT 2 ACTIONS ===
        parent2Row = new LinearLayout(this);
        parent2Row.setOrientation(LinearLayout.HORIZONTAL);
        parent2Row.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        parent2Row.setGravity(Gravity.CENTER);


        // --- Contact 2 Call Button ---
        parent2CallButton = new LinearLayout(this);
        parent2CallButton.setOrientation(LinearLayout.VERTICAL);
        parent2CallButton.setGravity(Gravity.CENTER);
        parent2CallButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
        // Same logic as guardian 1's call button, with 1 passed to showPhoneChooser to pick
        // guardian 2's numbers.
        parent2CallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!parent2Phone.equals("") && !parent2AltPhone.equals(""))                                // both numbers exist
                    showPhoneChooser(1);                                                           // 0 is first contact, 1 is 2nd contact
                else if (!parent2Phone.equals("")) {
                    if (hasWhatsApp) {
                        showContactPopup(v, parent2Phone.replaceAll("[\\D]", ""));
                    }
                    else {
                        showCallConfirm(parent2Name, parent2Phone.replaceAll("[\\D]", ""), parent2CallButton);
                    }
                }
                else {
                    if (hasWhatsApp) {
                        showContactPopup(v, parent2AltPhone.replaceAll("[\\D]", ""));
                    }
                    else {
                        showCallConfirm(parent2Name, parent2AltPhone.replaceAll("[\\D]", ""), parent2CallButton);
                    }
                }
            }
        });

        parent2CallIcon = new ImageView(this);
        parent2CallIcon.setImageResource(R.drawable.ic_action_contact_phone);

        parent2CallLabel = new TextView(this);
        parent2CallLabel.setText(getString(R.string.label_iphone));              // same as student
        parent2CallLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent2CallLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent2CallLabel.setGravity(Gravity.CENTER);

        parent2CallButton.addView(parent2CallIcon);
        parent2CallButton.addView(parent2CallLabel);

        // --- Contact 2 SMS Button ---
        parent2SmsButton = new LinearLayout(this);
        parent2SmsButton.setOrientation(LinearLayout.VERTICAL);
        parent2SmsButton.setGravity(Gravity.CENTER);
        parent2SmsButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
        parent2SmsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hasWhatsApp) {
                    showSmsWhatsAppMenu(parent2SmsButton, parent2Phone);
                }
                else {
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent2Phone);
                    sendIntent.setType("text/plain");

                    if (myPackage != null) {
                        sendIntent.setPackage(myPackage);
                    }
                    startActivity(sendIntent);
                }
            }
        });

        parent2SmsIcon = new ImageView(this);
        parent2SmsIcon.setImageResource(2131231085);

        parent2SmsLabel = new TextView(this);
        parent2SmsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent2SmsLabel.setText(getString(R.string.button_sentText));
        parent2SmsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent2SmsLabel.setGravity(Gravity.CENTER);

        parent2SmsButton.addView(parent2SmsIcon);
        parent2SmsButton.addView(parent2SmsLabel);

        // --- Contact 2 Email Button ---
        parent2EmailButton = new LinearLayout(this);
        parent2EmailButton.setOrientation(LinearLayout.VERTICAL);
        parent2EmailButton.setGravity(Gravity.CENTER);
        parent2EmailButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
        parent2EmailButton.setOnClickListener(new OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      sendEmail(parent2Name, parent2Email);
                                                  }
                                              }
        );

        parent2EmailIcon = new ImageView(this);
        parent2EmailIcon.setImageResource(R.drawable.ic_action_email);

        parent2EmailLabel = new TextView(this);
        parent2EmailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent2EmailLabel.setText(getString(R.string.label_email));
        parent2EmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent2EmailLabel.setGravity(Gravity.CENTER);

        parent2EmailButton.addView(parent2EmailIcon);
        parent2EmailButton.addView(parent2EmailLabel);


        parent2Row.addView(parent2CallButton);
        parent2Row.addView(parent2SmsButton);
        parent2Row.addView(parent2EmailButton);


    }

    /**
     * Above 800 dp the side list is visible, so the name stops opening the picker, loses its
     * accent colour and, in class view, the list row is highlighted.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (dpWidth > 800) {
            nameContainer.setEnabled(false);
            nameView.setTextColor(ContextCompat.getColor(this, R.color.colorDisplayText));
            if (mode.equals("classView"))
                highlightSelectedItem();
        }

        // The two custom labels are the titles that EditStudent gives the custom fields
        // (settings/custom1Title and custom2Title).
        customTitles[0] = GlobalVar.settings.custom1Title;
        customTitles[1] = GlobalVar.settings.custom2Title;

        // Set on every start, so custom field titles changed elsewhere appear when the user
        // returns to this screen.
        customLabelView1.setText(customTitles[0]);
        customLabelView2.setText(customTitles[1]);


    }

    /**
     * Popup under the tapped view with two items: id 0 calls the number, and id 1 opens a WhatsApp
     * chat. The number passed in is usually already reduced to digits.
     */
    public void showContactPopup(View view, String phoneNum) {

        PopupMenu popup = new PopupMenu(this, view);
        // Item ids equal their array positions; the click handler tests those ids.
        String[] texts = {getString(R.string.button_callNum), getString(R.string.button_messageNum)};

        for (int i = 0; i < 2; i++)
            popup.getMenu().add( Menu.NONE, i, Menu.NONE, texts[i]);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Goes through callNumber, which opens the dialer with the number filled in.
                if (item.getItemId() == 0) {
                    callNumber(phoneNum);
                }


                if (item.getItemId() == 1) {

                    // The configuration locale's country code, such as "GB", is the fallback for
                    // the dialling prefix.
                    String countryCode = getResources().getConfiguration().locale.getCountry();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);

                    // Consumer WhatsApp wins when both apps are installed.
                    if (hasWhatsApp) {
                        sendIntent.setPackage("com.whatsapp");
                    }
                    else if (hasWhatsAppBusiness) {
                        sendIntent.setPackage("com.whatsapp.w4b");
                    }

                    sendIntent.setType("text/plain");

                    // Non-digits are stripped again so that the address contains digits only.
                    String digits = phoneNum.replaceAll("[\\D]", "");

                    // A national trunk zero is dropped before the country code is prefixed; for
                    // example, "0123456" becomes "123456".
                    if (digits.startsWith("0")) {                              // drop leading "0" before the country code is added
                        digits = digits.substring(1);
                    }
                    // A prefix saved under "whatsAppCode" overrides the locale lookup. If neither
                    // gives a value, the number is used without a prefix.
                    String whatsAppPrefix = prefs.getString("whatsAppCode", "");
                    if (whatsAppPrefix.equals(""))
                       whatsAppPrefix = getCountryCode(countryCode);
                    if (whatsAppPrefix == null)
                        whatsAppPrefix = "";

                    String whatsAppMsg = whatsAppPrefix + digits + "@s.whatsapp.net";
                    sendIntent.putExtra("jid", whatsAppMsg);
                    // The message text is a single invisible left-to-right mark, so the chat opens
                    // with nothing visible typed.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "\u200e");
                    startActivity(sendIntent);

                }
                return true;
            }
        });
        popup.show();

    }

    /**
     * Shows both numbers of one guardian, 0 for guardian 1 and any other value for guardian 2, and
     * dials the chosen one. The parameter shadows the mode field inside this method.
     */
    public void showPhoneChooser(int mode) {

        String[] phones = new String[2];
        if (mode == 0) {
            phones[0] = parent1Phone;
            phones[1] = parent1AltPhone;
        }
        else {
            phones[0] = parent2Phone;
            phones[1] = parent2AltPhone;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.label_selectPhone));
        // Items show the raw stored numbers; which is 0 for the first number and 1 for the
        // alternate number, and callNumber receives the raw string.
        builder.setItems(phones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    if (mode == 0)
                        callNumber(parent1Phone);
                    else
                        callNumber(parent2Phone);
                }

                if (which == 1) {
                    if (mode == 0)
                        callNumber(parent1AltPhone);
                    else
                        callNumber(parent2AltPhone);
                }
            }
        });
        builder.create().show();

    }

    /**
     * Popup offering SMS (id 0) and WhatsApp (id 1) for the given number. The WhatsApp item is
     * removed when consumer WhatsApp is absent, so with only WhatsApp Business installed just SMS
     * is offered.
     */
    public void showSmsWhatsAppMenu(View view, String phoneNum) {

        PopupMenu popup = new PopupMenu(this, view);
        String[] texts = {getString(R.string.SMS), getString(R.string.button_messageNum)};

        for (int i = 0; i < 2; i++)
            popup.getMenu().add( Menu.NONE, i, Menu.NONE, texts[i]);

        // removeItem takes the item id, and 1 is the WhatsApp entry added above.
        if (!hasWhatsApp)                       // remove the "WhatsApp" option
            popup.getMenu().removeItem(1);


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Sends a plain-text share aimed at the default SMS app when one exists, with the
                // number in the "address" extra.
                if (item.getItemId() == 0) {
                    String myPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", phoneNum);
                    sendIntent.setData(Uri.parse("smsto:" + phoneNum));
                    sendIntent.setType("text/plain");

                    if (myPackage != null) {
                        sendIntent.setPackage(myPackage);
                    }
                    startActivity(sendIntent);
                }
                // Builds the same digits and prefix address as showContactPopup, including
                // dropping a leading zero and falling back to no prefix.
                if (item.getItemId() == 1) {

                    String countryCode = getResources().getConfiguration().locale.getCountry();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);

                    if (hasWhatsApp) {
                        sendIntent.setPackage("com.whatsapp");
                    }
                    else if (hasWhatsAppBusiness) {
                        sendIntent.setPackage("com.whatsapp.w4b");
                    }
                    String digits = phoneNum.replaceAll("[\\D]", "");
                    if (digits.startsWith("0")) {                              // drop leading "0" before the country code is added
                        digits = digits.substring(1);
                    }

                    String whatsAppPrefix = prefs.getString("whatsAppCode", "");
                    if (whatsAppPrefix.equals(""))
                        whatsAppPrefix = getCountryCode(countryCode);
                    if (whatsAppPrefix == null)
                        whatsAppPrefix = "";
                    String whatsAppMsg = whatsAppPrefix + digits + "@s.whatsapp.net";
                    sendIntent.putExtra("jid", whatsAppMsg);

                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "\u200e");
                    startActivity(sendIntent);
                }



                return true;
            }
        });
        popup.show();

    }


    /**
     * Confirm dialog titled with the call label and the given name. OK dials sNumber through
     * callNumber, while cancel or a tap outside does nothing.
     */
    public void showCallConfirm(String studentName, String sNumber, View studentButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.label_iphone) + " " + studentName)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callNumber(sNumber);
                    }
                })


                .setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create().show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     * If no app handles it, an alert is shown instead.
     */
    public final void callNumber(String sNumber) {

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + sNumber));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            showMessageDialog(getString(R.string.label_alert), getString(R.string.toast_callFail));

        }
    }


    /**
     * Opens a chooser of mail apps with the address filled in as the single recipient. The title
     * reads as the send-to text, the name and the "using" text joined by spaces.
     */
    public final void sendEmail(String studentName, String emailTo) {
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        mail.setType("text/html");
        startActivity(Intent.createChooser(mail, getString(R.string.title_sendMailTo) + " " + studentName + " " + getString(R.string.label_using) ));
    }

    /**
     * Maps a two-letter region code to its dialling code. The table is a flat array of pairs: even
     * positions hold codes and odd positions hold numbers. An unknown or null region returns null,
     * which both WhatsApp paths turn into an empty prefix.
     */
    public String getCountryCode (String country) {

        String[] rawCodes = {"AF", "93",				// Afghanistan
                "AE", "971",			// United Arab Emirates
                "AL", "355",			// Albania
                "AN", "599",			// Antilles
                "AS", "1",			    // American Samoa
                "AD", "376",			// Andorra
                "AO", "244",			// Angola
                "AI", "1",			    // Anguilla
                "AG", "1",			    // Antigua
                "AR", "54",			    // Argentina
                "AM", "374",			// Armenia
                "AW", "297",			// Aruba
                "AU", "61",			    // Australia
                "AT", "43",			    // Austria
                "AZ", "994",			// Azerbaijan
                "BS","1",			    // Bahamas
                "BH","973",			    // Bahrain
                "BF","226",			    // Burkina Faso
                "BI","257",			    // Burundi
                "BD","880",			    // Bangladesh
                "BB","1",			    // Barbados
                "BY","375",			    // Belarus
                "BE","32",			    // Belgium
                "BZ","501",			    // Belize
                "BJ","229",			    // Benin
                "BM","1",			    // Bermuda
                "BT","975",			    // Bhutan
                "BA","387",			    // Bosnia & Herzegovina
                "BW","267",			    // Botswana
                "BR","55",			    // Brazil
                "BG","359",		        // Bulgaria
                "BO","591",			    // Bolivia
                "BL","590",			    // Saint Barthelemy
                "BN","673",			    // Brunei
                "CC","61",			    // Cocos Islands
                "CD","243",			    // Congo
                "CI","225",			    // Ivory Coast
                "KH","855",			    // Cambodia
                "CM","237",			    // Cameroon
                "CA","1",			    // Canada
                "CV","238",			    // Cape Verde
                "KY","345",			    // Cayman Islands
                "CF","236",			    // Central Africa Republic
                "CH","41",			    // Switzerland
                "CL","56",			    // Chile
                "CN","86",			    // China
                "CX","61",			    // Christmas Island
                "CO","57",			    // Colombia
                "KM","269",			    // Comoro Islands
                "CG","242",			    // Congo
                "CK","682",			    // Cook Island
                "CR","506",			    // Costa Rica
                "CU","53",			    // Cuba
                "CY","357",			    // Cyprus
                "CZ","420",			    // Czech
                "DE","49",			    // Germany
                "DK","45",			    // Denmark
                "DJ","253",			    // Djibouti
                "DM","1",			    // Dominica Island
                "DO","1",			    // Dominican Republic
                "DZ","213",			    // Algeria
                "EC","593",			    // Ecuador
                "EG","20",			    // Egypt
                "ER","291",			    // Eritrea
                "EE","372",			    // Estonia
                "ES","34",			    // Spain
                "ET","251",			    // Ethiopia
                "FM","691",			    // Micronesia
                "FK","500",			    // Falkland Islands
                "FO","298",			    // Faroe Islands
                "FJ","679",			    // Fiji Islands
                "FI","358",			    // Finland
                "FR","33",			    // France
                "GB","44",			    // Great Britain
                "GF","594",			    // French Guiana
                "GA","241",			    // Gabon Republic
                "GS","500",			    // South Georgia
                "GM","220",			    // Gambia
                "GE","995",			    // Georgia
                "GH","233",			    // Ghana
                "GI","350",			    // Gibraltar
                "GQ","240",			    // Equatorial Guinea
                "GR","30",			    // Greece
                "GG","44",			    // Guernsey
                "GL","299",			    // Greenland
                "GD","1",			    // Grenada
                "GP","590",			    // Guadeloupe
                "GU","1",			    // Guam
                "GT","502",			    // Guatemala
                "GN","224",			    // Guinea
                "GW","245",			    // Guinea - Bissau
                "GY","595",			    // Guyana
                "HT","509",			    // Haiti
                "HR","385",			    // Croatia
                "HN","504",			    // Honduras
                "HU","36",			    // Hungary
                "HK","852",			    // Hong Kong
                "IR","98",			    // Iran
                "IM","44",			    // Isle of Man
                "IL","972",			    // Israel
                "IO","246",			    // Indian Ocean Territory
                "IS","354",			    // Iceland
                "IN","91",			    // India
                "ID","62",			    // Indonesia
                "IQ","964",			    // Iraq
                "IE","353",			    // Ireland
                "IT","39",			    // Italy
                "JM","1",			    // Jamaica
                "JP","81",			    // Japan
                "JO","962",			    // Jordan
                "JE","44",			    // Jersey
                "KP","850",			    // Korea North
                "KR","82",			    // Korea South
                "KZ","77",			    // Kazakhstan
                "KE","254",			    // Kenya
                "KI","686",			    // Kiribati
                "KW","965",			    // Kuwait
                "KG","996",			    // Kyrgyzstan
                "KN","1",			    // Saint Kitts & Nevis
                "LC","1",			    // Saint Lucia
                "LV","371",			    // Latvia
                "LB","961",			    // Lebanon
                "LK","94",			    // Sri Lanka
                "LS","266",			    // Lesotho
                "LR","231",			    // Liberia
                "LI","423",			    // Liechtenstein
                "LT","370",			    // Lithuania
                "LU","352",			    // Luxembourg
                "LA","856",			    // Laos
                "LY","218",			    // Libya
                "MO","853",			    // Macao
                "MK","389",			    // Macedonia
                "MG","261",			    // Madagascar
                "MW","265",			    // Malawi
                "MY","60",			    // Malaysia
                "MV","960",			    // Maldives
                "ML","223",			    // Mali Republic
                "MT","356",			    // Malta
                "MH","692",			    // Marshall Islands
                "MQ","596",			    // Martinique
                "MR","222",			    // Mauritania
                "MU","230",			    // Mauritius
                "MX","52",			    // Mexico
                "MC","377",		        // Monaco
                "MN","976",			    // Mongolia
                "ME","382",			    // Montenegro
                "MP","1",			    // Saipan
                "MS","1",			    // Montserrat
                "MA","212",			    // Morocco
                "MM","95",			    // Myanmar
                "MF","590",			    // Saint Martin
                "MD","373",			    // Moldova
                "MZ","258",			    // Mozambique
                "NA","264",			    // Namibia
                "NR","674",			    // Nauru
                "NP","977",			    // Nepal
                "NL","31",			    // Netherlands
                "NC","687",			    // New Caledonia
                "NZ","64",			    // New Zealand
                "NI","505",			    // Nicaragua
                "NE","227",			    // Niger
                "NG","234",			    // Nigeria
                "NU","683",			    // Niue Island
                "NF","672",			    // Norfolk Island
                "NO","47",			    // Norway
                "OM","968",		        // Oman
                "PK","92",			    // Pakistan
                "PM","508",			    // Miquelon
                "PW","680",			    // Palau
                "PF","689",			    // French Polynesia
                "PA","507",			    // Panama
                "PG","675",			    // Papua New Guinea
                "PY","595",			    // Paraguay
                "PE","51",			    // Peru
                "PH","63",			    // Philippines
                "PL","48",			    // Poland
                "PN","872",			    // Pitcairn Island
                "PT","351",			    // Portugal
                "PR","1",			    // Puerto Rico
                "PS","970",			    // Palestine
                "QA","974",			    // Qatar
                "RO","40",			    // Romania
                "RE","262",			    // Reunion
                "RS","381",			    // Serbia
                "RU","7",			    // Russia
                "RW","250",			    // Rwanda
                "SM","378",			    // San Marino
                "SA","966",			    // Saudi Arabia
                "SN","221",			    // Senegal
                "SC","248",			    // Seychelles
                "SL","232",			    // Sierra Leone
                "SG","65",			    // Singapore
                "SK","421",			    // Slovak Republic
                "SI","386",			    // Slovenia
                "SB","677",			    // Solomon Islands
                "SH","290",			    // St Helena
                "SD","249",			    // Sudan
                "SR","597",			    // Suriname
                "SZ","268",			    // Swaziland
                "SE","46",			    // Sweden
                "SV","503",		        // El Salvador
                "ST","239",			    // Sao Tome & Principe
                "SO","252",			    // Somalia
                "SJ","47",			    // Svalbard
                "SY","963",			    // Syria
                "TW","886",			    // Taiwan
                "TZ","255",			    // Tanzania
                "TL","670",			    // Timor-Leste
                "TD","235",			    // Chad Republic
                "TJ","992",			    // Tajikistan
                "TH","66",			    // Thailand
                "TG","228",			    // Togo
                "TK","690",			    // Tokelau
                "TO","676",			    // Tonga
                "TT","1",			    // Trinidad & Tobago
                "TN","216",			    // Tunisia
                "TR","90",			    // Turkey
                "TM","993",			    // Turkmenistan
                "TC","1",			    // Turks & Caicos Islands
                "TV","688",			    // Tuvalu
                "UG","256",			    // Uganda
                "UA","380",			    // Ukraine
                "US","1",			    // USA
                "UY","598",			    // Uruguay
                "UZ","998",			    // Uzbekistan
                "VA","379",		        // Vatican
                "VE","58",		        // Venezuela
                "VN","84",			    // Vietnam
                "VG","1",			    // Virgin Islands
                "VI","1",			    // Virgin Islands
                "VC","1",			    // Saint Vincent
                "VU","678",			    // Vanuatu
                "WS","685",			    // Samoa
                "WF","681",			    // Wallis & Futuna
                "YE","967",			    // Yemen
                "YT","262",		        // Mayotte
                "ZA","27",			    // South Africa
                "ZM","260",			    // Zambia
                "ZW","263",			    // Zimbabwe
        };

        // Pair i is at positions i*2 and i*2+1; for example, i = 0 maps "AF" to "93". The map is
        // rebuilt on every call.
        Map < String, String > codeMap = new HashMap<>();
        for (int i = 0; i < rawCodes.length/2; i++) {
            codeMap.put(rawCodes[i*2], rawCodes[i*2+1]);
        }


        // For example, "GB" returns "44", and a region missing from the table returns null.
        return codeMap.get(country);

    }

    /**
     * Shares the loaded student's and guardians' names, numbers and emails as plain text through a
     * chooser. Empty fields are skipped, and each email is followed by a blank line that separates
     * the sections.
     */
    public void shareContactInfo () {

        String combinedParentText = "";
        combinedParentText = firstName + " " + lastName + "\n";
        // The nickname line is labelled with the firstname string resource.
        if (!nickname.equals(""))
            combinedParentText += getString(R.string.firstname) + ": " + nickname + "\n";

        if (!phone.equals(""))
            combinedParentText += phone + "\n";
        if (!email.equals(""))
            combinedParentText += email + "\n\n";

        if (!parent1Name.equals("")) {
            combinedParentText += getString(R.string.label_guardian1) + ": ";
            combinedParentText += parent1Name + "\n";
        }
        if (!parent1Phone.equals(""))
            combinedParentText += parent1Phone + "\n";
        if (!parent1AltPhone.equals(""))
            combinedParentText += parent1AltPhone + "\n";
        if (!parent1Email.equals(""))
            combinedParentText += parent1Email + "\n\n";

        if (!parent2Name.equals("")) {
            combinedParentText += getString(R.string.label_guardian2) + ": ";
            combinedParentText += parent2Name + "\n";
        }
        if (!parent2Phone.equals(""))
            combinedParentText += parent2Phone + "\n";
        if (!parent2AltPhone.equals(""))
            combinedParentText += parent2AltPhone + "\n";
        if (!parent2Email.equals(""))
            combinedParentText += parent2Email + "\n\n";


        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject line uses a fixed English phrase followed by the student's name.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Contact Data for " + firstName + " " + lastName);
        intent.putExtra(Intent.EXTRA_TEXT, combinedParentText);
        startActivity(Intent.createChooser(intent, getString(R.string.label_shareTitle)));
    }

    /**
     * A simple alert with a title, a message and a dismiss button that only closes it.
     */
    public void showMessageDialog(String pageTitle, String pageText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(pageTitle);
        builder.setMessage(pageText);
        builder.setPositiveButton(getString(R.string.label_dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }


    /**
     * Lays a tinted full-screen overlay with help text over the content. Each call creates a new
     * overlay; a tap hides it and clears helpShown so that it can be shown again.
     */
    public void showHelpOverlay() {

        helpShown = true;

        LayoutParams params = new LayoutParams(MATCH_PARENT, MATCH_PARENT);

        // Create the overlay view
        helpOverlay = new LinearLayout(this);
        helpOverlay.setOrientation(LinearLayout.VERTICAL);
        helpOverlay.setBackgroundColor(getResources().getColor(R.color.transparentColor));
        // Hiding uses GONE instead of removing the overlay, so it stays attached but takes no
        // space and gets no taps.
        helpOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide the overlay when the user taps on it
                helpOverlay.setVisibility(View.GONE);
                helpShown = false;
            }
        });

        int overlayPadding = (int)(10 * displayScale);

        TextView overlayText = new TextView(this);
        overlayText.setText(getString(R.string.help_setInitial));
        overlayText.setTextColor(Color.WHITE);
        // Narrow screens use 20 dp side padding, while wider screens indent the text by a fifth of
        // the screen width on each side; the text size is 16 dp in both cases.
        if (dpWidth < 500) {
            overlayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            overlayText.setPadding(overlayPadding*2, paddingUnit*10, overlayPadding*2, overlayPadding);
        }
        else {
            overlayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            overlayText.setPadding(screenWidth/5, paddingUnit*16, screenWidth/5, overlayPadding);
        }

        helpOverlay.addView(overlayText);
        // addContentView places the overlay on top of the existing root without replacing it.
        addContentView(helpOverlay, params);
    }


    /**
     * Enables or greys each action button according to the loaded fields, and must run after
     * loadStudentData and buildActionRows. Enabled buttons get the accent colour, and disabled
     * ones get grey on both icon and label.
     */
    public void updateButtonStates() {

        // The disabled grey is slightly lighter than iconTint.
        int colorDisabled = Color.rgb(160, 160, 160);

        // === STUDENT ACTION BUTTONS ===
        if (phone.equals("")) {
            // Call and text share one condition, the student's phone, since both need a number.
            callButton.setEnabled(false);
            callIcon.setColorFilter(colorDisabled, PorterDuff.Mode.MULTIPLY);
            callLabel.setTextColor(colorDisabled);

            smsButton.setEnabled(false);
            smsIcon.setColorFilter(colorDisabled, PorterDuff.Mode.MULTIPLY);
            smsLabel.setTextColor(colorDisabled);
        } else {
            callButton.setEnabled(true);
            smsButton.setEnabled(true);

            callIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            callLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

            smsIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            smsLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        if (email.equals("")) {
            emailButton.setEnabled(false);
            emailIcon.setColorFilter(colorDisabled, PorterDuff.Mode.MULTIPLY);
            emailLabel.setTextColor(colorDisabled);
        } else {
            emailButton.setEnabled(true);
            emailIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            emailLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        if (address.equals("")) {
            mapButton.setEnabled(false);
            mapIcon.setColorFilter(colorDisabled, PorterDuff.Mode.MULTIPLY);
            mapLabel.setTextColor(colorDisabled);
        } else {
            mapButton.setEnabled(true);
            mapIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            mapLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }


        // === PARENT 1 BUTTONS ===
        if (parent1Phone.equals("") && parent1AltPhone.equals("")) {
            // Guardian call and text stay enabled while either number is set; both are greyed only
            // when both numbers are empty.
            parent1CallButton.setEnabled(false);
            parent1CallIcon.setColorFilter(colorDisabled, PorterDuff.Mode.MULTIPLY);
            parent1CallLabel.setTextColor(colorDisabled);

            parent1SmsButton.setEnabled(false);
            parent1SmsIcon.setColorFilter(colorDisabled, PorterDuff.Mode.MULTIPLY);
            parent1SmsLabel.setTextColor(colorDisabled);
        } else {
            parent1CallButton.setEnabled(true);
            parent1SmsButton.setEnabled(true);

            parent1CallIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            parent1CallLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

            parent1SmsIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            parent1SmsLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        if (parent1Email.equals("")) {
            parent1EmailButton.setEnabled(false);
            parent1EmailIcon.setColorFilter(colorDisabled, PorterDuff.Mode.MULTIPLY);
            parent1EmailLabel.setTextColor(colorDisabled);
        } else {
            parent1EmailButton.setEnabled(true);
            parent1EmailIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            parent1EmailLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }


        // === PARENT 2 BUTTONS ===
        if (parent2Phone.equals("") && parent2AltPhone.equals("")) {
            parent2CallButton.setEnabled(false);
            parent2CallIcon.setColorFilter(colorDisabled, PorterDuff.Mode.MULTIPLY);
            parent2CallLabel.setTextColor(colorDisabled);

            parent2SmsButton.setEnabled(false);
            parent2SmsIcon.setColorFilter(colorDisabled, PorterDuff.Mode.MULTIPLY);
            parent2SmsLabel.setTextColor(colorDisabled);
        } else {
            parent2CallButton.setEnabled(true);
            parent2SmsButton.setEnabled(true);

            parent2CallIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            parent2CallLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

            parent2SmsIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            parent2SmsLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        if (parent2Email.equals("")) {
            parent2EmailButton.setEnabled(false);
            parent2EmailIcon.setColorFilter(colorDisabled, PorterDuff.Mode.MULTIPLY);
            parent2EmailLabel.setTextColor(colorDisabled);
        } else {
            parent2EmailButton.setEnabled(true);
            parent2EmailIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            parent2EmailLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

    }

    /**
     * Class view only: lists every student in GlobalVar.studentList and switches to the chosen one
     * without leaving the screen.
     */
    public void selectStudentPopup(View view) {

        PopupMenu popup = new PopupMenu(this, view);

        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            // Item id i is the student's position in studentList, which the click handler uses
            // directly as selectedIndex.
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, GlobalVar.studentList.get(i).firstName + " " + GlobalVar.studentList.get(i).lastName);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The index and key are set before loading, because loadStudentData and loadPhoto
                // read them.
                selectedIndex = item.getItemId();
                selectedStudentKey = GlobalVar.studentList.get(selectedIndex).id;

                // Handle selection
                loadStudentData();
                rebuildCards();
                updateButtonStates();
                invalidateOptionsMenu();

                nameView.setText(GlobalVar.studentList.get(selectedIndex).firstName + " " + GlobalVar.studentList.get(selectedIndex).lastName);
                nicknameValue.setText(GlobalVar.studentList.get(selectedIndex).nickname);


                return true;
            }
        });

        popup.show();
    }



    /**
     * Click handler shared by all roster rows. It turns the row's tag into a studentList position,
     * highlights that row, then loads the student. In search mode it first maps the position to
     * the matching allStudents index.
     */
    public OnClickListener studentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Tag 2000 + i from onCreate gives back position i.
            int clickedId = (int)(v.getTag())-2000;
            selectedIndex = clickedId;

            // Runs while selectedIndex is still a studentList position, before any remapping, so
            // the right row is highlighted.
            highlightSelectedItem();

            selectedStudentKey = GlobalVar.studentList.get(selectedIndex).id;
            // In search mode selectedIndex must index GlobalVar.allStudents.
            if (!mode.equals("classView")) {
                // Linear search by id. If no entry matches, selectedIndex keeps the studentList
                // position.
                for (int i = 0; i < GlobalVar.allStudents.size(); i++) {
                    if (GlobalVar.allStudents.get(i).id.equals(selectedStudentKey))
                        selectedIndex = i;
                }
            }


            // The same reload sequence as the other selection paths, followed by a menu refresh.
            loadStudentData();
            rebuildCards();
            updateButtonStates();
            invalidateOptionsMenu();

            nameView.setText(firstName + " " + lastName);
            nicknameValue.setText(nickname);

        }
    };


    /**
     * Tints the help and share icons to the display text colour. Both items must exist in
     * menu_view_student and have icons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem itemA1 = menu.findItem(R.id.action_help);
        MenuItem itemA2 = menu.findItem(R.id.shareContact);

        itemA1.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorDisplayText), PorterDuff.Mode.MULTIPLY);
        itemA2.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorDisplayText), PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the help, share and edit actions shown on the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_student, menu);
        return true;
    }

    /**
     * The home arrow closes the screen, share sends the contact text, and edit opens EditStudent
     * for the current key with request code 1000.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.shareContact:
                shareContactInfo();
                break;
            case R.id.action_edit:
                // EditStudent receives the key instead of an index, so it edits the same student
                // whichever list is in use.
                Intent intent = new Intent(ViewStudentTablet.this, EditStudent.class);
                intent.putExtra("scale", displayScale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("newStudent", false);
                intent.putExtra("sKey", selectedStudentKey);
                startActivityForResult(intent, 1000);
                break;
            case R.id.action_help:
                // The flag prevents stacking overlays while one is still visible.
                if (!helpShown)
                    showHelpOverlay();
                break;
        }
        // Each case breaks to here, so the superclass still sees every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * After a successful edit, reloads the record and rebuilds so the edits appear. onResume then
     * runs and repeats the same reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

        super.onActivityResult(requestCode, resultCode, returnIntent);

        if (requestCode == 1000) {

            // Cancelled or failed edits leave the display unchanged until onResume reloads it.
            if (resultCode == Activity.RESULT_OK) {

                // Required to redraw and read edits
                loadStudentData();
                rebuildCards();
                updateButtonStates();

                nameView.setText(firstName + " " + lastName);
                nicknameValue.setText(nickname);

            }
        }


    }
}
