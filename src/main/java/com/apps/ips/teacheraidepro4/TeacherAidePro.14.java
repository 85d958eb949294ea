package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import base.BaseActivity;
import app.model.AttendanceRecord;
import app.model.ClassInfo;
import util.ColorHelper;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * Main activity. It implements OnInitListener so the text-to-speech engine reports its startup
 * status to onInit.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    /**
     * OAuth scope requested by cRedCredential.
     */
    public static final String[] SCOPES = {"https://www.googleapis.com/auth/gmail.send"};

    public String decimalSeparator;
    public FirebaseAuth auth;
    public FirebaseDatabase database;
    public DatabaseReference classInfoRef;
    public DatabaseReference citiesRef;
    public Query assignmentsQuery;
    public Query syncQuery2;
    public Query syncQuery3;
    public Query assignmentsQuery2;
    public DatabaseReference attendanceRef;
    public ValueEventListener syncListener;
    public ValueEventListener assignmentsListener;
    public ValueEventListener syncListener2;
    public ValueEventListener classListener;
    public ValueEventListener syncListener3;
    public int screenWidth;
    public ValueEventListener assignmentsListener2;
    public ValueEventListener attendListener;
    public boolean attendanceMode;
    public String currentClassId;
    public String classId;
    public GoogleAccountCredential cRedCredential;
    public Classroom classroomService;
    public GoogleAccountCredential cRedCredential2;
    public LinearLayout mainLayout;
    public String accountName;
    public LinearLayout listLayout;
    public LinearLayout detailLayout;
    public float scale;
    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;
    public LinearLayout navLayout;
    public TextToSpeech tts;
    public BottomNavigationView nabVwNavigationBar;
    public String deviceType;
    public MaterialButtonToggleGroup mtbToggle;
    public boolean isBusy = false;
    public boolean busy = false;
    public int firstRunNumber = 16;
    public String market = "";
    public int permissionFailCount = 0;
    public boolean classroomLoading = false;
    public LinearLayout[][] cellLayouts;
    public TextView[][] cellTextViews;
    public boolean biometricIsAuthenticated;
    public boolean dataLoaded;
    public View.OnClickListener cellClickListener;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623936, menu);
        return true;
    }

    @Override
    public void onDestroy() {

        // tts may never have been created. stop ends any speech in progress before shutdown
        // releases the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();

    }

    @Override
    public void onInit(int i) {
        // called when we've initialized text to speech

        if (i == TextToSpeech.SUCCESS) {

            try {
                // If the device locale has no data or is unsupported, US English is used.
                // Otherwise the language is set to the default voice's locale.
                int result = tts.setLanguage(Locale.getDefault());

                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(Locale.US);

                } else {
                    tts.setLanguage(tts.getDefaultVoice().getLocale());

                }
            } catch (Exception e) {
                try {
                    tts.setLanguage(Locale.US);
                } catch (Exception e2) {
                    //something is wrong with text to speech
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Uri uri;
        Intent intent;

        switch (item.getItemId()) {
            case 2131296261:
                intent = new Intent(TeacherAidePro.this, AtRiskStudents.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);

                if (this.attendanceMode)
                    intent.putExtra("mode", "Attendance");
                else
                    intent.putExtra("mode", "Grades");

                startActivity(intent);
                break;
            case 2131296270:

                // Class-dependent screens open only when at least one class exists; otherwise a
                // dialog is shown instead.
                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, CategoriesAndWeightingNew.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));

                break;
            case 2131296271:
                vibrate();

                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, Charts.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);

                    if (this.attendanceMode) {
                        intent.putExtra("mode", "Attendance");
                        // The chart mode is written to the preferences editor as well as passed in
                        // the intent.
                        prefsEditor.putString("chartsMode", "Attendance");
                    } else {
                        intent.putExtra("mode", "Assignments");
                        prefsEditor.putString("chartsMode", "Assignments");
                    }

                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));
                break;
            case 2131296272:
                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, BulkMessaging.class);
                    intent.putExtra("periodNum", 20);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));

                break;
            case 2131296274:
                intent = new Intent(TeacherAidePro.this,
                        ClassNotes.class);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("scale", scale);
                intent.putExtra("market", market);
                startActivity(intent);

                break;
            case 2131296276:
                // Check if classplanner is installed, if not take them to the store

                try {
                    PackageManager pkm = getPackageManager();
                    // getApplicationInfo throws NameNotFoundException when the package is absent,
                    // which sends the user to the store page instead.
                    pkm.getApplicationInfo("com.apps.ips.classplanner2", 0);

                    // if we got here then it exists
                    Intent myIntent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.classplanner2");
                    if (myIntent != null) {
                        // Brings an already running instance forward rather than stacking a new
                        // copy.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(myIntent);
                    }

                } catch (PackageManager.NameNotFoundException e) {

                    String thisMarket = "";
                    // Only the two named markets get a store address.
                    switch (market) {
                        case "Google":
                            thisMarket = "market://details?id=com.apps.ips.classplanner2";
                            break;
                        case "Amazon":
                            thisMarket = "amzn://apps/android?p=com.apps.ips.classplanner2";
                            break;
                    }

                    uri = Uri.parse(thisMarket);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }

                break;
            case 2131296277:
                // Check if classplanner is installed, if not take them to the store

                try {
                    PackageManager pkm = getPackageManager();
                    pkm.getApplicationInfo("com.apps.ips.classplanner3", 0);

                    // if we got here then it exists
                    Intent myIntent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.classplanner3");
                    if (myIntent != null) {
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(myIntent);
                    }

                } catch (PackageManager.NameNotFoundException e) {

                    String thisMarket = "";
                    switch (market) {
                        case "Google":
                            thisMarket = "market://details?id=com.apps.ips.classplanner3";
                            break;
                        case "Amazon":
                            thisMarket = "amzn://apps/android?p=com.apps.ips.classplanner3";
                            break;
                    }

                    uri = Uri.parse(thisMarket);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }

                break;
            case 2131296279:
                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, CombineTermGrades.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showAlert(getString(2131886129), getString(2131886108));

                break;
            case 2131296290:

                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(2131887600));
                intent.setType("plain/text");
                startActivity(Intent.createChooser(intent, getString(2131887247)));
                break;
            case 2131296291:
                // A daysLeft of 0 or more picks one message and a negative count the other, both
                // after the same first line.
                if (GlobalVar.daysLeft >= 0) {
                    showSubscriptionDialog(getString(2131887459) + "\n" + getString(2131886615));
                } else
                    showSubscriptionDialog(getString(2131887459) + "\n" + getString(2131886614));
                break;
            case 2131296295:
                intent = new Intent(TeacherAidePro.this, Settings2.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                startActivity(intent);
                break;
            case 2131296298:

                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, GradeScale.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));

                break;
            case 2131296309:
                intent = new Intent(TeacherAidePro.this, ManageStudentList.class);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                startActivity(intent);
                break;
            case 2131296320:
                intent = new Intent(TeacherAidePro.this, OtherApps.class);
                intent.putExtra("market", market);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
                break;
            case 2131296322:
                vibrate();

                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, PDFTextReports.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));
                break;
            case 2131296325:

                // Every market other than "Google" gets the second store scheme.
                if (market.equals("Google"))
                    uri = Uri.parse("market://details?id=com.apps.ips.teacheraidepro4");
                else
                    uri = Uri.parse("amzn://apps/android?p=com.apps.ips.teacheraidepro4");

                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case 2131296326:
                uri = Uri.parse("https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/viewform");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case 2131296340:
                showHelpOverlay();
                break;
            case 2131296343:
                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, PDFSubstituteReports.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));
                break;
            case 2131296348:
                // Skipped while a load is already running, so two loads never overlap.
                if (!classroomLoading)
                    loadProFeatures();
                break;
            case 2131296349:
                uri = Uri.parse("https://www.developer.example/apps");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case 2131296351:
                intent = new Intent(TeacherAidePro.this,
                        WhatsNew.class);
                intent.putExtra("firstRunNumber", firstRunNumber);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("scale", scale);
                intent.putExtra("market", market);
                startActivity(intent);
                break;
            default:
                break;

        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // update total days left in subscription dynamically

        MenuItem connectionMenuItem = menu.findItem(2131296319);
        MenuItem menuLoadProFeatures = menu.findItem(2131296348);
        MenuItem subscriptionMenu = menu.findItem(2131296291);
        MenuItem menuHelpVideos = menu.findItem(2131296275);
        MenuItem scheduleMenuItem = menu.findItem(2131296309);
        MenuItem settingsMenuItem = menu.findItem(2131296295);

        if (GlobalVar.state.isConnected) {
            // connected to the Internet

            connectionMenuItem.setVisible(false);

            subscriptionMenu.setVisible(false);

            // busy is set by the customer-info callback when a plan is active. While it or isBusy
            // is true, the subscription item stays hidden whatever daysLeft is.
            if (!busy && !isBusy) {
                // With 16 or more days left the item stays hidden. With 0 to 15 it shows the
                // count, e.g. "7 days". A negative count shows a different colored title instead.
                if (GlobalVar.daysLeft >= 0) {
                    if (GlobalVar.daysLeft > 15) {
                        subscriptionMenu.setVisible(false);
                    } else {
                        // prompt user that they are almost out of days - 15 days or less left in their subscription
                        subscriptionMenu.setVisible(true);
                        SpannableString s = new SpannableString(GlobalVar.daysLeft + " days");
                        s.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, 2131099760)), 0, s.length(), 0);
                        subscriptionMenu.setTitle(s);
                    }
                } else {
                    subscriptionMenu.setVisible(true);
                    // set the subscription menu item to colored text

                    SpannableString s;
                    s = new SpannableString(getString(2131886568));
                    s.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, 2131099682)), 0, s.length(), 0);
                    subscriptionMenu.setTitle(s);

                }
            }

            // MULTIPLY tints each icon by blending it with the given color.
            menuHelpVideos.getIcon().setColorFilter(ColorHelper.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);
            scheduleMenuItem.getIcon().setColorFilter(ColorHelper.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);
            menuLoadProFeatures.getIcon().setColorFilter(ColorHelper.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);

        } else {
            // no internet, remove most menu items

            connectionMenuItem.setVisible(true);
            SpannableString s;
            s = new SpannableString(getString(2131887005));
            s.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, 2131099761)), 0, s.length(), 0);
            connectionMenuItem.setTitle(s);
            // Offline, settings, subscription, pro features, help videos and the student list are
            // hidden, and only the connection item shows.
            settingsMenuItem.setVisible(false);
            subscriptionMenu.setVisible(false);
            menuLoadProFeatures.setVisible(false);
            menuHelpVideos.setVisible(false);
            scheduleMenuItem.setVisible(false);

        }

        // set the Classplanner menu titles depending on which apps are installed

        MenuItem classplanner2 = menu.findItem(2131296276);

        boolean classplanner2Installed = false;
        boolean classplanner3Installed = false;
        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
            classplanner2Installed = true;
            classplanner2.setTitle(getString(2131886330));
        } catch (PackageManager.NameNotFoundException e) {
            classplanner2.setTitle(getString(2131887477));
        }

        MenuItem classplanner3 = menu.findItem(2131296277);

        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classplanner3", 0);
            classplanner3Installed = true;
            classplanner3.setTitle(getString(2131886331));
        } catch (PackageManager.NameNotFoundException e) {
            classplanner3.setTitle(getString(2131887478));
        }

        // The first planner item is hidden only when neither planner is installed; the second item
        // stays visible either way.
        if (!classplanner2Installed && !classplanner3Installed)
            classplanner2.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The expiry date is fetched here only for a signed-in user while offline.
        if (auth.getCurrentUser() != null) {

            if (!GlobalVar.state.isConnected) {
                // not connected
                fetchExpireDate();
            }
        }

        // At a screenWidth of 600 or more the toggle group replaces the bottom navigation; below
        // that the bottom navigation is shown instead. onStart applies the same rule.
        if (screenWidth >= 600) {
            nabVwNavigationBar.setVisibility(View.GONE);
            mtbToggle.setVisibility(View.VISIBLE);
        } else {
            nabVwNavigationBar.setVisibility(View.VISIBLE);
            mtbToggle.setVisibility(View.GONE);
        }

        // The flag is set before the authentication screen is launched. That way resuming after it
        // returns does not launch it again. The flag is also kept in the saved state, so a
        // recreated activity does not prompt again.
        if (!biometricIsAuthenticated && preferences.getBoolean("useFingerPrint", false) && BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {

            biometricIsAuthenticated = true;

            Intent intent = new Intent(TeacherAidePro.this,
                    BiometricAuthentication.class);
            intent.putExtra("scale", scale);
            startActivity(intent);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the biometric flag and the attendance or grades mode across recreation under these
        // keys.
        outState.putBoolean("biometricIsAuthenticated", biometricIsAuthenticated);
        outState.putBoolean("UImode", attendanceMode);
    }

    @Override
    public void onStart() {
        super.onStart();

        // check if logged into Firebase. If not, prompt
        GlobalVar globalApplication = ((GlobalVar) getApplicationContext());

        if (screenWidth >= 600) {
            nabVwNavigationBar.setVisibility(View.GONE);
            mtbToggle.setVisibility(View.VISIBLE);
        } else {
            nabVwNavigationBar.setVisibility(View.VISIBLE);
            mtbToggle.setVisibility(View.GONE);
        }

        auth = FirebaseAuth.getInstance();

        // With no signed-in user, the sign-in screen is opened and setup stops here. No database
        // listener, credentials or purchase checks are set up on this path.
        if (auth.getCurrentUser() == null) {

            Intent intent = new Intent(TeacherAidePro.this, SignIn.class);
            intent.putExtra("market", market);
            startActivity(intent);
            return;
        }


        // log in to RevenueCat with the Firebase account id
        if (!Purchases.getSharedInstance().getAppUserID().equals(auth.getUid())) {
            String uid = auth.getUid();
            // getCurrentUser was checked above, so uid is expected to be present; this throws
            // NullPointerException if it is not.
            Objects.requireNonNull(uid);
            Purchases.getSharedInstance().logIn(uid, new LogInCallback() {
                @Override
                public void onReceived(@NonNull CustomerInfo customerInfo, boolean created) {

                }

                @Override
                public void onError(@NonNull PurchasesError error) {

                }
            });
        }

        // now check for an internet connection
        database = FirebaseDatabase.getInstance();

        // ".info/connected" is the Realtime Database's built-in path for the client's own
        // connection state. The listener fires on every change, not just once.
        DatabaseReference connectedRef = database.getReference(".info/connected");
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A null snapshot value counts as not connected.
                boolean connected = Boolean.TRUE.equals(snapshot.getValue(Boolean.class));
                if (connected) {
                    Log.d("TAP4", "connected");
                    GlobalVar.state.isConnected = true;
                } else {
                    Log.d("TAP4", "not connected");
                    GlobalVar.state.isConnected = false;
                }

                // update menu options depending on internet connection
                TeacherAidePro.this.invalidateOptionsMenu();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.w("TAP4", "Listener was cancelled");
            }
        });

        currentClassId = preferences.getString("savedSemesterId", "");

        classId = preferences.getString("savedClassId", "");

        // Entitlement rules: an active "Premium 20" sets both premium flags; without a "Premium
        // 20" entry, an active "Premium" sets premium only; no active entitlements clear both. If
        // "Premium 20" exists but is inactive, the flags and busy are left as they were. busy is
        // true only for an active plan.
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {

                if (!customerInfo.getEntitlements().getActive().isEmpty()) {

                    if (null != customerInfo.getEntitlements().get("Premium 20")) {
                        if (customerInfo.getEntitlements().get("Premium 20").isActive()) {
                            globalApplication.setPremium20(true);
                            globalApplication.setPremium(true);
                            busy = true;
                            return;
                        }
                    } else {
                        if (null == customerInfo.getEntitlements().get("Premium")) {
                            // no premium plan found, remove premium levels
                            globalApplication.setPremium20(false);
                            globalApplication.setPremium(false);
                            busy = false;
                            return;
                        }

                        if (customerInfo.getEntitlements().get("Premium").isActive()) {
                            globalApplication.setPremium(true);
                            globalApplication.setPremium20(false);
                            busy = true;
                        }
                    }


                } else {
                    globalApplication.setPremium(false);
                    globalApplication.setPremium20(false);
                    busy = false;
                }

            }

            @Override
            public void onError(@NonNull PurchasesError error) {
            }
        });

        // if subscription is active, ask for review after 60 days
        if (busy) {

            // A stored value of -100 means no prompt time has been saved yet. Any real timestamp
            // comes from System.currentTimeMillis, so it cannot collide with this marker.
            long lastPromptMS = preferences.getLong("lastReviewPromptMS", -100);
            long thisTimeMS = System.currentTimeMillis();

            if (lastPromptMS != -100) {

                // 86400000 is the number of milliseconds in a day, and the long division drops the
                // remainder. For example, 61.9 days since the last prompt counts as 61, so the
                // review request starts only once more than 60 whole days have passed.
                long daysDifference = (thisTimeMS - lastPromptMS) / 86400000; //days since last prompt

                if (daysDifference > 60 && market.equals("Google")) {
                    requestAppReview();
                }

            } else {

                // set initial time to now so we don't prompt them this session
                prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
                prefsEditor.commit();
            }

        }

        // Two credentials are built: one for SCOPES and one for classroomScopes. Each retries
        // failed requests with exponential backoff.
        cRedCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        cRedCredential2 = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(classroomScopes))
                .setBackOff(new ExponentialBackOff());

        setUpGoogleServices();

        TeacherAidePro.this.invalidateOptionsMenu();

        loadExpireDate();

    }

    @Override
    public void onStop() {

        super.onStop();

        // Each listener is detached only when both its reference and its listener were created.
        // The connection listener added in onStart is not among them.
        if (classInfoRef != null && syncListener != null)
            classInfoRef.removeEventListener(syncListener);
        if (assignmentsQuery != null && assignmentsListener != null)
            assignmentsQuery.removeEventListener(assignmentsListener);
        if (syncQuery2 != null && syncListener2 != null)
            syncQuery2.removeEventListener(syncListener2);
        if (citiesRef != null && classListener != null)
            citiesRef.removeEventListener(classListener);
        if (syncQuery3 != null && syncListener3 != null)
            syncQuery3.removeEventListener(syncListener3);
        if (assignmentsQuery2 != null && assignmentsListener2 != null)
            assignmentsQuery2.removeEventListener(assignmentsListener2);
        if (attendanceRef != null && attendListener != null)
            attendanceRef.removeEventListener(attendListener);

    }

    public String formatNumber(float num) {

        DecimalFormat df;

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        // decimalSeparator must be set before this is called, since equals on a null reference
        // throws. Any value other than "." selects the comma style.
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        // Rounds half up to at most one decimal and adds thousands grouping. With "." as
        // separator, 1234.56f gives "1,234.6" and 2.25f gives "2.3". With any other separator the
        // same values give "1.234,6" and "2,3". A whole value such as 2.0f gives "2".
        df = new DecimalFormat("###,###.###", symbols);

        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);

        return (df.format(num));
    }

    public void clearAttendance(int pos) {
        // clear this attendance entry from the database

        String userId = auth.getUid();
        // Path layout: users/{uid}/classInfo/{class id}/attendanceList/{record id}.
        // GlobalVar.state.currentClass must be a valid index into classList, and pos a valid index
        // into attendanceList. Their elements must be ClassInfo and AttendanceRecord, or the casts
        // throw.
        DatabaseReference databaseReference = database.getReference("users/" + userId + "/classInfo/"
                + ((ClassInfo) GlobalVar.classList.get(GlobalVar.state.currentClass)).id + "/attendanceList/"
                + ((AttendanceRecord) GlobalVar.attendanceList.get(pos)).id);

        // Writing null removes the node and everything under it in the Realtime Database.
        databaseReference.setValue(null);

    }

}
