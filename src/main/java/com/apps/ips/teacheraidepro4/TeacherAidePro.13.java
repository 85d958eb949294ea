package com.apps.ips.teacheraidepro4;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.database.Query;

import base.BaseActivity;
import compat.ColorHelper;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.model.AppSettings;
import app.model.ClassInfo;
import app.model.DataLoadTask;
import app.model.GradeTable;
import app.model.ScrollViewListener;

/**
 * Main screen activity. It builds most of its view tree in code in onCreate on top of a layout
 * resource. It implements TextToSpeech.OnInitListener so it can serve as an engine's init
 * callback.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {
	public String decimalSeparator;
	public LinearLayout attendancePanel;
	public LinearLayout gradeLayout;
	public LinearLayout classPanel;
	public LinearLayout footerLayout3;
	public ImageView logoImage;
	public boolean assignmentMode;
	public Query assignmentQuery;
	public NestedScrollView scrollView;
	public boolean hasTelephony;
	public LinearLayout contentRow;
	public Query assignmentQuery2;
	public LinearLayout fixedColumn;
	public LinearLayout footerLayout2;
	public int screenWidth;
	public int cellWidth;
	public int screenWidth2;
	public LinearLayout assignmentLayout;
	public int currentIndex;
	public LinearLayout centerRow;
	public boolean attendanceMode;
	public Button actionButton;
	public LinearLayout fabContainer;
	public LinearLayout editRow;
	public MaterialButton semesterButton;
	public TextView classButton;
	public TextView classLabel;
	public Toolbar toolbar;
	public LinearLayout bottomBar;
	public Calendar calendar2;
	public int padding;
	public LinearLayout contentLayout;
	public LinearLayout mainPanel;
	public FloatingActionButton addButton;
	public LinearLayout headerColumn;
	public float scale;
	public Vibrator vibrator;
	public TypedValue backgroundValue;
	public SharedPreferences preferences;
	public SharedPreferences.Editor prefsEditor;
	public String emailSubject;
	public int columnWidth;
	public int pageCount;
	public ImageView assignmentIcon;
	public LinearLayout bottomLayout;
	public TextToSpeech tts;
	public ImageView avatarView;
	public BottomNavigationView bottomNav;
	public String deviceType;
	public LinearLayout headerRow;
	public int textSize2;
	public LinearLayout footerLayout;
	public MaterialButtonToggleGroup toggleGroup;
	public int firstRunCount;
	public LinearLayout contentLayout3;
	public boolean startupMode = false;
	public boolean isBusy = false;
	public int textSize = 16;
	public String market = "";
	/**
	 * Holds the scrollY at which the add button last changed visibility; see the scroll listener.
	 */
	public int selectedTab = 0;
	public boolean classesLoaded;
	public boolean dialogShown;
	public int preferencesMode;
	public int[] indexArray;
	public final TextView[] headerCells;
	public final TextView[] dayHeaders;
	public TextView[] detailViews;
	public LinearLayout[] rowLayouts2;
	public FrameLayout[] cellFrames;
	public ImageView[] photoViews;
	public TextView[] dateLabels;
	public ImageView[] checkViews;
	public ImageView[] checkIcons;
	public LinearLayout[] cardLayouts;
	public LinearLayout[] cardBodies;
	public TextView[][] gradeCells;
	public LinearLayout[][] cellBottomLayouts;
	public GradeTable cellGrid;
	public GradeTable bottomScrollView;
	public LinearLayout[] rowLayouts;
	public List assignments;
	public int cellWidth2;
	public int columnCount2;
	public int gradeTableHeight;
	public boolean biometricAuthenticated;
	public GlobalVar globals;
	public boolean attendanceSaved;
	public boolean boolUIStatus;
	public MaterialButtonToggleGroup.OnButtonCheckedListener toggleListener;
	public View.OnClickListener cardClickListener;
	public View.OnClickListener cellClickListener;
	public View.OnClickListener photoClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView so the window draws behind the system
		// bars. The toolbar insets listener further down adds the matching top margin back.
		EdgeToEdge.enable(this);

		super.onCreate(savedInstanceState);

		this.globals.setStartupMode(startupMode);
		market = globals.getMarket();
		// Initialize AppSettings for the current market
		GlobalVar.settings = new AppSettings(market);
		// A one-character string from the default locale, for example "," in a German locale.
		decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
		ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		actManager.getLargeMemoryClass();

		// An int field left unassigned is 0, which equals Context.MODE_PRIVATE.
		preferences = getSharedPreferences("UserDB", preferencesMode);
		prefsEditor = preferences.edit();

		// Only set when the activity is recreated. attendanceMode read here is replaced further
		// down by the "UIStatus" preference, which defaults to true.
		if (savedInstanceState != null) {
			// Restore biometric authentication state
			this.biometricAuthenticated = savedInstanceState.getBoolean("biometricIsAuthenticated");
			attendanceMode = savedInstanceState.getBoolean("UImode");
		}

		firstRunCount = preferences.getInt("firstRunDialog", 0);

		// Runs after preferences is set and before any view is built.
		loadData();

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			hasTelephony = true;
		} else {
			hasTelephony = false;
		}

		calendar2 = Calendar.getInstance();
		scale = getResources().getDisplayMetrics().density;
		// Five dp in pixels. Example: density 2.75 gives 13.
		padding = (int) (scale * 5);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		Log.e("TAP4,", "scale: " + scale);

		backgroundValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, backgroundValue, true);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Setup dimensions
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// cellWidth holds the display height in pixels, and currentIndex below holds that height
		// in dp. Example: 2340 px at 2.75 gives 850.
		screenWidth = dm.widthPixels;
		cellWidth = dm.heightPixels;

		screenWidth2 = (int) (screenWidth / scale);
		currentIndex = (int) (cellWidth / scale);

		// Device type is chosen from the smallest side of the real display, in dp
		DisplayMetrics dm2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(dm2);
		int indexWidth, heightOne;
		indexWidth = (int) (dm2.widthPixels / scale);
		heightOne = (int) (dm2.heightPixels / scale);
		if (indexWidth <= heightOne) {
			deviceType = indexWidth < 480 ? "phone" : indexWidth < 720 ? "mtablet" : "ltablet";
		} else {
			deviceType = heightOne < 480 ? "phone" : heightOne < 720 ? "mtablet" : "ltablet";
		}
		textSize2 = 15;
		toggleGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
		toggleGroup.setGravity(Gravity.CENTER);
		toggleGroup.setSingleSelection(true);
		toggleGroup.setSelectionRequired(true);

		MaterialButton button1 = new MaterialButton(this, null, 2130969320);
		button1.setText(getString(2131886214));
		// The ids, not the variable names, fix the order: the views are added so the ids read 1,
		// 2, 4, 3 left to right. Single selection with selection required means exactly one button
		// stays checked once one is checked.
		button1.setId(1);

		MaterialButton button3 = new MaterialButton(this, null, 2130969320);
		button3.setText(getString(2131886683));
		button3.setId(4);

		MaterialButton button4 = new MaterialButton(this, null, 2130969320);
		button4.setText(getString(2131887207));
		button4.setId(3);
		MaterialButton button2 = new MaterialButton(this, null, 2130969320);
		button2.setText(getString(2131886195));
		button2.setId(2);

		// Add the buttons to the toggle group
		toggleGroup.addView(button1);
		toggleGroup.addView(button2);
		toggleGroup.addView(button4);
		toggleGroup.addView(button3);

		// Set up the listener for changes
		toggleGroup.addOnButtonCheckedListener(toggleListener);

		setContentView(2131492926);
		headerRow = findViewById(R.id.calGroup);
		headerRow.setOrientation(LinearLayout.VERTICAL);
		headerRow.setBackgroundColor(ColorHelper.getColor(this, 2131099747));

		bottomNav = findViewById(R.id.materialBottomNav);
		bottomNav.setElevation(20);
		int defaultColor = ColorHelper.getColor(this, 2131099759);
		bottomNav.setBackgroundColor(defaultColor);
		bottomNav.inflateMenu(2131623946);
		// Returning false leaves the tapped item unselected in the bar, which fits items that open
		// another screen or only show an alert. Returning true marks the item as selected.
		bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {

				switch (item.getItemId()) {
					case R.id.navigation_current_class:
						vibrate();
						if (GlobalVar.settings.hasClass) {
							// An empty student list shows an alert instead of opening the screen.
							// Licence is checked first, and the full-version flag only picks the
							// subscription message.
							if (GlobalVar.studentList.size() > 0) {
								if (isLicensed()) {
									Intent intent = new Intent(TeacherAidePro.this, GroupUI.class);
									intent.putExtra("scale", scale);
									intent.putExtra("deviceType", deviceType);
									intent.putExtra("market", market);
									startActivity(intent);
								} else if (globals.isFullVersion()) {
									showSubscriptionDialog(getString(2131887493));
								} else {
									showSubscriptionDialog(getString(2131886614));
								}
							} else {
								showAlert(getString(2131886129), getString(2131886963));
							}
						} else {
							showAlert(getString(2131886129), getString(2131886974));
						}
						return false;
					case R.id.navigation_anecdotal_records:
						vibrate();
						attendanceSaved = true;
						openAnecdotalRecords();
						break;
					case R.id.class_settings_manager:
						vibrate();
						attendanceSaved = true;
						openClassSettings();
						break;
					case R.id.navigation_grade_book:
						vibrate();
						if (GlobalVar.settings.hasClass) {
							if (GlobalVar.classList.size() > 0) {
								Intent intent = new Intent(TeacherAidePro.this, SeatingChartNew.class);
								intent.putExtra("scale", scale);
								intent.putExtra("deviceType", deviceType);
								intent.putExtra("market", market);
								// The mode extra follows attendanceMode: "Attendance" when true,
								// "Grades" otherwise.
								if (attendanceMode) {
									intent.putExtra("mode", "Attendance");
								} else {
									intent.putExtra("mode", "Grades");
								}
								startActivity(intent);
							} else {
								if (GlobalVar.classList.size() == 0) {
									showStudentListDialog(getString(2131886599));
								} else {
									showStudentListDialog(getString(2131886601));
								}

							}
						} else {
							showAlert(getString(2131886129), getString(2131886974));
						}
						return false;
				}
				return true;
			}
		});

		LinearLayout toggleRow = (LinearLayout) findViewById(R.id.centerRow);
		toggleRow.setBackgroundColor(ColorHelper.getColor(this, 2131099747));
		toggleRow.setElevation(10);
		toggleRow.addView(toggleGroup);
		assignmentLayout = (LinearLayout) findViewById(R.id.assignmentRow);
		assignmentLayout.setOrientation(LinearLayout.HORIZONTAL);
		assignmentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		assignmentLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		assignmentLayout.setBackgroundColor(ColorHelper.getColor(this, 2131099740));
		assignmentLayout.setElevation(10);

		// 1. Set up the NestedScrollView
		int leftPadding = (int) (screenWidth * 0.15);
		scrollView = (NestedScrollView) findViewById(R.id.newNested);
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(ColorHelper.getColor(this, 2131099758));
		scrollView.setClipToPadding(false);
		if (screenWidth2 > 900) scrollView.setPadding(leftPadding, 0, 0, 0);

		// 2. Add the ScrollChangeListener
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Hide the button when scrolling down, show it when scrolling up.
				// The threshold of 40 avoids flickering on small touches.
				if (scrollY - selectedTab > 40) {
					addButton.hide();
					selectedTab = scrollY;
				} else if (scrollY - selectedTab < -40) {
					addButton.show();
					selectedTab = scrollY;
				}
			}
		});
		contentRow = new LinearLayout(this);
		contentRow.setOrientation(LinearLayout.HORIZONTAL);
		contentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentRow.setBackgroundColor(ColorHelper.getColor(this, 2131099758));

		// ========== FIXED COLUMN (Does NOT scroll) ==========
		fixedColumn = new LinearLayout(this);
		fixedColumn.setOrientation(LinearLayout.VERTICAL);
		fixedColumn.setBackgroundColor(ColorHelper.getColor(this, 2131099758));

		// ========== SCROLLABLE COLUMNS ==========
		// 1. Create the Horizontal Scroller
		cellGrid = new GradeTable(this);
		// On Android running on ChromeOS (this feature flag), horizontal scrollbars are hidden on
		// both scrollers.
		if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
			cellGrid.setHorizontalScrollBarEnabled(false);
		}

		// 2. Create the inner container and add it to the scroller
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setPadding(0, padding * 2, 0, padding * 2);

		cellGrid.addView(contentLayout);

		// 3. Create the second scroller
		bottomScrollView = new GradeTable(this);
		// Stretches footerLayout2 to at least the viewport width when its content is narrower.
		bottomScrollView.setFillViewport(true);
		if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
			bottomScrollView.setHorizontalScrollBarEnabled(false);
		}

		// 4. Create the second container
		footerLayout2 = new LinearLayout(this);
		footerLayout2.setOrientation(LinearLayout.VERTICAL);
		footerLayout2.setBackgroundColor(ColorHelper.getColor(this, 2131099758));

		// 5. Connect bottomScrollView to footerLayout2
		bottomScrollView.addView(footerLayout2);

		// ========== ADD SCROLLABLE ROWS TO CONTENT ROW ==========
		contentRow.addView(fixedColumn);
		contentRow.addView(bottomScrollView);

		// Add the whole row to the NestedScrollView
		scrollView.addView(contentRow);

		// Keep the two horizontal scrollers in sync
		cellGrid.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(GradeTable scrollView, int x, int y, int oldx, int oldy) {
				getGroupChart(TeacherAidePro.this).scrollTo(x, y);
			}
		});
		bottomScrollView.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(GradeTable scrollView, int x, int y, int oldx, int oldy) {
				getSeatingChart(TeacherAidePro.this).scrollTo(x, y);
			}
		});
		mainPanel = new LinearLayout(this);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (screenWidth2 > 900) {
			mainPanel.setElevation(5);
			mainPanel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - (leftPadding * 2), ViewGroup.LayoutParams.MATCH_PARENT));
		}

		Calendar.getInstance();
		// 70 dp serves as the width of containerTwo and as the unit for each fixed column in
		// colWidth.
		int headerHeight = (int) (scale * 70);
		LinearLayout.LayoutParams btnLayout;
		int colWidth;

		btnLayout = new LinearLayout.LayoutParams(headerHeight,
				ViewGroup.LayoutParams.MATCH_PARENT);
		btnLayout.gravity = Gravity.CENTER;
		LinearLayout containerTwo = new LinearLayout(this);
		containerTwo.setGravity(Gravity.CENTER);
		containerTwo.setLayoutParams(btnLayout);
		containerTwo.setPadding(0, 0, 0, 0);

		LinearLayout container = new LinearLayout(this);
		container.setGravity(Gravity.CENTER);
		container.setBackgroundResource(2131230850);

		Drawable background = container.getBackground();
		background.setColorFilter(ColorHelper.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
		container.setPadding(padding * 2, padding, padding * 2, padding);

		assignmentIcon = new ImageView(this);
		assignmentIcon.setPadding(0, padding / 2, 0, padding / 2);
		assignmentIcon.setImageResource(2131231057);
		// -1 is Color.WHITE, and multiplying by white leaves the icon's own colours as they are.
		assignmentIcon.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
		assignmentIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TeacherAidePro teacherAidePro = TeacherAidePro.this;
				// -1 means no class is selected.
				if (GlobalVar.settings.currentClassIndex == -1) {
					teacherAidePro.showAlert(teacherAidePro.getString(2131886129),
							getString(2131886599));
				} else if (assignmentMode) {
					DataLoadTask dataLoadTask = GlobalVar.loadTask;
					if (dataLoadTask == null) {
						teacherAidePro.loadRandomCalled(true);
					} else if (dataLoadTask.classId.equals(
							((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClassIndex)).classId)) {
						teacherAidePro.pickRandomStudent();
					} else {
						teacherAidePro.loadRandomCalled(true);
					}
				} else {
					teacherAidePro.pickRandomStudent();
				}
			}
		});

		avatarView = new ImageView(this);
		avatarView.setPadding(padding, padding / 2, 0, padding / 2);
		avatarView.setImageResource(2131231088);
		avatarView.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				randomOptions(view);
			}
		});

		container.addView(assignmentIcon);
		container.addView(avatarView);
		containerTwo.addView(container);
		ImageView notesIcon = new ImageView(this);
		notesIcon.setPadding(padding, padding, padding, padding);
		notesIcon.setImageResource(2131231058);
		notesIcon.setColorFilter(ColorHelper.getColor(this, 2131099760),
				PorterDuff.Mode.MULTIPLY);
		notesIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeacherAidePro.this, SettingsDisplayOptions.class);
				intent.putExtra("scale", scale);
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("market", market);
				startActivity(intent);
			}
		});
		ImageView sortAttendanceIcon = new ImageView(this);
		sortAttendanceIcon.setPadding(padding, padding, padding, padding);
		sortAttendanceIcon.setImageResource(2131231092);
		sortAttendanceIcon.setPadding(padding * 3, 0, padding, 0);

		sortAttendanceIcon.setColorFilter(ColorHelper.getColor(this, 2131099760),
				PorterDuff.Mode.MULTIPLY);
		sortAttendanceIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalVar.settings.useColor = !GlobalVar.settings.useColor;
				prefsEditor.putBoolean("useColor", GlobalVar.settings.useColor);
				// commit writes synchronously, so the flag is stored before the symbols are
				// reloaded.
				prefsEditor.commit();
				loadAttendanceSymbols();
			}
		});

		// Logic for dynamic width allocation based on screen tier
		int buttonWidth;
		int columnCount;
		if (screenWidth2 > 460) {
			buttonWidth = (int) (140 * scale);
			columnCount = 7;
		} else if (screenWidth2 > 400) {
			buttonWidth = (int) (120 * scale);
			columnCount = 6;
		} else if (screenWidth2 > 350) {
			buttonWidth = (int) (120 * scale);
			columnCount = 5;
		} else {
			buttonWidth = (int) (90 * scale);
			columnCount = 5;
		}
		// colWidth fills what remains after the fixed columns and the semester button. Example:
		// 1600 px at scale 2.0 is 800 dp, so 1600 - 140*7 - 280 = 340, and the tablet step makes
		// it 340 - 60 = 280.
		colWidth = screenWidth - (headerHeight * columnCount) - buttonWidth;

		// Compares raw pixels, unlike the dp tiers above.
		if (screenWidth > 450) colWidth -= (padding * 6); // Adjust for Tablet padding

		// Create the Spacer to push elements apart
		TextView editDetails = new TextView(this);
		editDetails.setText(" ");
		editDetails.setWidth(colWidth);

		LinearLayout containerThree = new LinearLayout(this);
		containerThree.setOrientation(LinearLayout.VERTICAL);
		containerThree.setClickable(true);
		containerThree.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams containerParamsThree = new LinearLayout.LayoutParams(
				buttonWidth,  // width (adjusted for columns)
				ViewGroup.LayoutParams.MATCH_PARENT  // height
		);

		containerThree.setLayoutParams(containerParamsThree);
		containerThree.setPadding(padding, 0, 0, 0);
		containerThree.setBackgroundResource(backgroundValue.resourceId);

		// Create the button
		int btnWidth = (int) (screenWidth2 > 460 ? (140 * scale) : (120 * scale));
		semesterButton = new MaterialButton(this, null, 2130969320);
		semesterButton.setBackgroundColor(Color.TRANSPARENT);
		semesterButton.setTextColor(ColorHelper.getColor(this, 2131099760));
		semesterButton.setPadding(padding, 0, padding, 0);
		// 0x0f is 15 dp, the same as textSize2.
		semesterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0x0f);
		semesterButton.setMaxLines(2);
		semesterButton.setEllipsize(TextUtils.TruncateAt.END);
		semesterButton.setMinWidth(btnWidth);

		semesterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				if (GlobalVar.settings.hasClass) {
					selectSemesterPopup(containerThree);
				} else {
					showAlert(getString(2131886129), getString(2131887006));
				}
			}
		});
		// Add button to container
		containerThree.addView(semesterButton);
		// Create sort icon
		ImageView sortIcon = new ImageView(this);
		sortIcon.setImageDrawable(this.getDrawable(2131231112));
		// Get color from resource
		sortIcon.setColorFilter(ColorHelper.getColor(this, 2131099763),
				PorterDuff.Mode.MULTIPLY);
		footerLayout = new LinearLayout(this);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout3 = new LinearLayout(this);
		contentLayout3.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout3.setGravity(android.view.Gravity.CENTER);
		contentLayout3.setClickable(true);
		contentLayout3.setBackgroundResource(backgroundValue.resourceId);

		contentLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				showSortMenu(contentLayout3);
			}
		});

		attendancePanel = new LinearLayout(this);
		attendancePanel.setOrientation(LinearLayout.VERTICAL);
		attendancePanel.setPadding(padding, 0, padding, 0);

		gradeLayout = new LinearLayout(this);
		gradeLayout.setOrientation(LinearLayout.HORIZONTAL);
		gradeLayout.setGravity(android.view.Gravity.CENTER);
		gradeLayout.setClickable(true);
		gradeLayout.setBackgroundResource(backgroundValue.resourceId);

		footerLayout3 = new LinearLayout(this);
		footerLayout3.setOrientation(LinearLayout.VERTICAL);
		footerLayout3.setGravity(android.view.Gravity.CENTER);

		classPanel = new LinearLayout(this);
		classPanel.setOrientation(LinearLayout.HORIZONTAL);
		classPanel.setGravity(android.view.Gravity.CENTER);
		classPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				showSortAssignmentMenu(classPanel);
			}
		});

		ImageView assignmentSortIcon = new ImageView(this);
		assignmentSortIcon.setImageDrawable(this.getDrawable(2131231059));
		// Get color from resource
		assignmentSortIcon.setColorFilter(ColorHelper.getColor(this, 2131099763),
				PorterDuff.Mode.MULTIPLY);
		classPanel.addView(assignmentSortIcon);

		footerLayout.addView(contentLayout3);
		contentLayout3.addView(sortIcon);
		actionButton = new Button(this);
		actionButton.setText(getString(2131886733).toUpperCase());
		actionButton.setTextSize(14.0F);
		actionButton.setTypeface(null, Typeface.BOLD);
		actionButton.setTextColor(ColorHelper.getColor(this, 2131099768));
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoDialog();
			}
		});

		logoImage = new ImageView(this);
		logoImage.setImageResource(2131231067);
		int colorWhite = ColorHelper.getColor(this, 2131099763);
		this.logoImage.setColorFilter(colorWhite, PorterDuff.Mode.MULTIPLY);
		gradeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				if (GlobalVar.classList.size() > 0) {
					Intent intent = new Intent(TeacherAidePro.this, StudentPhotos.class);
					intent.putExtra("scale", scale);
					intent.putExtra("deviceType", deviceType);
					startActivity(intent);
				} else {
					showStudentListDialog(getString(2131886599));
				}
			}
		});
		gradeLayout.addView(logoImage);
		attendancePanel.addView(gradeLayout);
		footerLayout3.addView(classPanel);

		headerColumn = new LinearLayout(this);
		headerColumn.setGravity(Gravity.BOTTOM);

		bottomLayout = new LinearLayout(this);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

		assignmentLayout.addView(headerColumn);
		assignmentLayout.addView(cellGrid);
		centerRow = new LinearLayout(this);
		centerRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		centerRow.setOrientation(LinearLayout.VERTICAL);
		centerRow.setGravity(Gravity.START);
		centerRow.setBackgroundColor(ColorHelper.getColor(this, 2131099755));
		centerRow.setElevation(10);

		attendanceMode = preferences.getBoolean("UIStatus", true);

		int gradeCellsSize2 = textSize2 - 1;
		// Builds views for 200 rows up front, so every per-row array must hold at least 200
		// entries. Tags keep the ranges apart: photo frames get 1000–1199, cards 2000–2199 and
		// both icon kinds 3000–3199. Icons tell themselves apart by listener, not by tag.
		for (int i37 = 0; i37 < 200; i37++) {
			rowLayouts[i37] = new LinearLayout(this);
			rowLayouts[i37].setOrientation(LinearLayout.HORIZONTAL);
			rowLayouts[i37].setGravity(android.view.Gravity.CENTER_VERTICAL);
			rowLayouts[i37].setBackgroundResource(2131230856);

			headerCells[i37] = new TextView(this);
			headerCells[i37].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			headerCells[i37].setPadding(4, padding * 2, padding, 0);
			headerCells[i37].setSingleLine(true);
			headerCells[i37].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			headerCells[i37].setTextColor(ColorHelper.getColor(this, 2131099767));
			headerCells[i37].setTextSize(TypedValue.COMPLEX_UNIT_DIP, gradeCellsSize2);
			headerCells[i37].setEllipsize(TextUtils.TruncateAt.END);

			detailViews[i37] = new TextView(this);
			detailViews[i37].setPadding(padding * 2, 0, 0, 0);
			detailViews[i37].setSingleLine(true);
			detailViews[i37].setGravity(Gravity.START);
			detailViews[i37].setTextColor(ColorHelper.getColor(this, 2131099768));
			// This fixed grey replaces the colour set on the line before.
			detailViews[i37].setTextColor(Color.rgb(70, 70, 70));
			detailViews[i37].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize2 - 4);
			detailViews[i37].setEllipsize(TextUtils.TruncateAt.END);

			// ========== Day Header ==========
			dayHeaders[i37] = new TextView(this);
			dayHeaders[i37].setPadding(padding, 0, 0, 0);
			dayHeaders[i37].setSingleLine(true);
			dayHeaders[i37].setGravity(Gravity.END);
			dayHeaders[i37].setTextColor(ColorHelper.getColor(this, 2131099768));
			dayHeaders[i37].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize2 - 4);
			dayHeaders[i37].setEllipsize(TextUtils.TruncateAt.END);
			checkIcons[i37] = new ImageView(this);
			checkIcons[i37].setPadding(padding, padding, padding, padding);
			checkIcons[i37].setTag(i37 + 3000); // for data
			checkIcons[i37].setClickable(true);
			checkIcons[i37].setBackgroundResource(backgroundValue.resourceId);
			checkIcons[i37].setImageDrawable(this.getDrawable(2131231070));
			checkIcons[i37].setColorFilter(
					ColorHelper.getColor(this, 2131099760),
					PorterDuff.Mode.MULTIPLY);
			// INVISIBLE keeps the icon's space, so rows keep the same width before it is shown.
			checkIcons[i37].setVisibility(View.INVISIBLE);
			checkIcons[i37].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handMenuPopup(v);
				}
			});
			LinearLayout rowLayout15 = new LinearLayout(this);
			rowLayout15.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout15.addView(checkIcons[i37]);
			rowLayout15.addView(dayHeaders[i37]);

			cardLayouts[i37] = new LinearLayout(this);
			cardLayouts[i37].setOrientation(LinearLayout.VERTICAL);
			cardLayouts[i37].setTag(i37 + 2000); //  for data
			// The listener fields are read by value here, so they must already be assigned when
			// this loop runs, or the cards keep null. The same holds for toggleListener when it is
			// added to the group.
			cardLayouts[i37].setOnClickListener(this.cardClickListener);
			cardLayouts[i37].setClickable(true);
			cardLayouts[i37].setBackgroundResource(backgroundValue.resourceId);
			cardLayouts[i37].addView(headerCells[i37]);

			LinearLayout rowLayout17 = new LinearLayout(this);
			rowLayout17.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout rowLayout18 = new LinearLayout(this);
			rowLayout18.setOrientation(LinearLayout.VERTICAL);
			rowLayout18.addView(detailViews[i37]);
			rowLayout18.addView(rowLayout15);

			rowLayouts2[i37] = new LinearLayout(this);
			rowLayouts2[i37].setOrientation(LinearLayout.VERTICAL);
			rowLayouts2[i37].setPadding(padding, 0, padding, 0);

			cellFrames[i37] = new FrameLayout(this);
			cellFrames[i37].setTag(i37 + 1000); // for data
			cellFrames[i37].setOnClickListener(this.photoClickListener);

			photoViews[i37] = new ImageView(this);

			dateLabels[i37] = new TextView(this);
			dateLabels[i37].setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize2 + 2);
			dateLabels[i37].setTextColor(-1);
			// 17 is Gravity.CENTER, and -1 in the params is MATCH_PARENT. The label covers the
			// photo frame.
			dateLabels[i37].setGravity(17);
			dateLabels[i37].setLayoutParams(
					new LinearLayout.LayoutParams(-1, -1));

			cellFrames[i37].addView(this.photoViews[i37]);
			cellFrames[i37].addView(this.dateLabels[i37]);

			rowLayouts2[i37].addView(this.cellFrames[i37]);

			checkViews[i37] = new ImageView(this);
			checkViews[i37].setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
			checkViews[i37].setTag(i37 + 3000); // for data
			checkViews[i37].setClickable(true);
			checkViews[i37].setBackgroundResource(this.backgroundValue.resourceId);
			checkViews[i37].setImageDrawable(
					this.getDrawable(2131231102));

			int colorGrayish = ColorHelper.getColor(this, 2131099760);
			checkViews[i37].setColorFilter(colorGrayish, PorterDuff.Mode.MULTIPLY);
			checkViews[i37].setOnClickListener(this.cellClickListener);

			rowLayout17.addView(rowLayout18);
			rowLayout17.addView(checkViews[i37]);

			cardLayouts[i37].addView(rowLayout17);

			cardBodies[i37] = new LinearLayout(this);
			cardBodies[i37].setGravity(Gravity.CENTER);
			// Cards lay out side by side above 500 dp and stacked below that.
			if (screenWidth2 > 500) {
				cardBodies[i37].setOrientation(LinearLayout.HORIZONTAL);
			} else {
				cardBodies[i37].setOrientation(LinearLayout.VERTICAL);
			}
		}

		// Runs only after all 200 row views exist.
		layoutGrid();
		createItemViews();
		classButton = new MaterialButton(this);
		classButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0x0f);
		classButton.setMaxLines(2);
		classButton.setTextColor(-1);
		classButton.setBackgroundResource(2131231034);
		Drawable backgroundDrawable2 = classButton.getBackground();
		backgroundDrawable2.setColorFilter(
				ColorHelper.getColor(this, 2131099760),
				PorterDuff.Mode.MULTIPLY);
		classButton.setGravity(Gravity.CENTER);

		classLabel = new TextView(this);
		classLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		classLabel.setTextColor(
				ColorHelper.getColor(this, 2131099766));
		classLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		// 2. Container Setup
		final LinearLayout container2 = new LinearLayout(this);
		container2.setOrientation(LinearLayout.VERTICAL);
		container2.setGravity(Gravity.CENTER); // Stacks button and label vertically centered
		container2.setPadding(padding, 0, padding, 0);
		container2.setClickable(true);
		container2.setBackgroundResource(backgroundValue.resourceId);

		deviceType.equals("phone");
		// Button Click Logic
		classButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalVar.settings.hasClass) {
					selectClassPopup(container2);
				} else {
					showAlert(getString(2131886129), getString(2131887006));
				}
			}
		});

		container2.addView(classButton);
		container2.addView(classLabel);
		//settings
		LinearLayout settingsContainer = new LinearLayout(this);
		settingsContainer.setOrientation(LinearLayout.HORIZONTAL);
		settingsContainer.setGravity(Gravity.CENTER);
		settingsContainer.addView(containerTwo);
		settingsContainer.addView(notesIcon);
		// Shown only above 700 dp. Its listener is still set on narrower screens.
		if (screenWidth2 > 700) {
			settingsContainer.addView(sortAttendanceIcon);
		}

		int paddingLeft = (int) (2.0f * scale);
		LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1.0f // weight
		);

		bottomBarParams.setMargins(paddingLeft, 0, paddingLeft, 0);
		LinearLayout.LayoutParams calendarLayout2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				2.0f // weight
		);
		LinearLayout.LayoutParams settingsLayout2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				3.0f // weight
		);

		bottomBar = (LinearLayout) findViewById(R.id.btnbar);
		// 2. Set Background Color
		bottomBar.setBackgroundColor(ColorHelper.getColor(this, 2131099747));

		// 3. Set Orientation
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setGravity(Gravity.CENTER_VERTICAL);

		// 4. Handle Tablet Padding Logic
		if (screenWidth2 > 900) {
			// Centres a 900 dp band. The dp difference is halved in integer maths before scaling.
			// Example: 1281 dp at scale 2.0 gives (381 / 2) * 2 = 380 px on each side.
			int diff = (int) ((screenWidth2 - 900) / 2 * scale);
			bottomBar.setPadding(diff, 0, diff, padding / 2);
		} else {
			bottomBar.setPadding(0, 0, 0, padding);
		}

		// 5. Add Views with specific Layout Params (Weights/Margins)

		// Container 3 (Semester) - Weight 3.0
		bottomBar.addView(containerThree, settingsLayout2);

		// Container 2 (Class) - Weight 2.0
		bottomBar.addView(container2, calendarLayout2);

		// Settings Container - Weight 3.0
		bottomBar.addView(settingsContainer, settingsLayout2);
		toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(ColorHelper.getColor(this, 2131099747));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Remove the title text
		getSupportActionBar().setTitle("");

		// Sets the toolbar's top margin from the inset value on every dispatch. Returning CONSUMED
		// stops the insets reaching the toolbar's children.
		ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
			F.e_2 insets = windowInsets.f(WindowInsetsCompat.Type.e());
			Log.e("TAP4",  "" + insets.b);
			Log.e("TAP4",  "" + windowInsets.f(WindowInsetsCompat.Type.d()).d);
			// Adjust the Toolbar's Top Margin
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

			// Move the toolbar below the top inset
			layoutParams.topMargin = insets.b;

			v.setLayoutParams(layoutParams);

			return WindowInsetsCompat.CONSUMED; // The insets are consumed here
		});

		LinearLayout disallowParentTouchHandling = (LinearLayout) findViewById(R.id.calHeaders);
		disallowParentTouchHandling.setBackgroundColor(ColorHelper.getColor(this, 2131099670));

		// The result comes back under request code 1200. When no text-to-speech engine handles the
		// check, the exception is ignored and the check is skipped.
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try {
			startActivityForResult(checkIntent, 1200);
		} catch (ActivityNotFoundException e) {
		}

		fabContainer = new LinearLayout(this);
		fabContainer.setOrientation(LinearLayout.HORIZONTAL);
		fabContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		if (screenWidth2 > 720) {
			fabContainer.setPadding(padding, padding, padding * 5, padding * 6);
		} else {
			fabContainer.setPadding(padding, padding, padding * 3, padding * 3);
		}
		// Clipping is off so the button's shadow can draw outside the container.
		fabContainer.setClipToPadding(false);
		fabContainer.setClipChildren(false);
		addButton = new FloatingActionButton(this);
		Drawable fabDrawable = this.getDrawable(2131231035);
		addButton.setBackgroundTintList(ColorStateList.valueOf(
				ColorHelper.getColor(this, 2131099744)));

		fabDrawable.setColorFilter(
				ColorHelper.getColor(this, 2131099762),
				PorterDuff.Mode.MULTIPLY
		);
		addButton.setImageDrawable(fabDrawable);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalVar.settings.hasClass) {
					if (attendanceMode) {
						// In attendance mode, classes of up to 5 students get the regular options
						// menu. Larger ones get the large-class menu.
						if (GlobalVar.studentList.size() <= 5) {
							showOptionsMenu();
						} else {
							showLargeClassOptions();
						}
					} else {
						showOptionsMenu();
					}
				} else {
					showAlert(getString(2131886129), getString(2131887006));
				}

			}
		});
		fabContainer.addView(addButton);

		this.editRow = (LinearLayout) findViewById(R.id.editRow);
		editRow.setOrientation(LinearLayout.VERTICAL);
		editRow.setGravity(Gravity.END | Gravity.BOTTOM);
		editRow.addView(fabContainer);
	}
}
