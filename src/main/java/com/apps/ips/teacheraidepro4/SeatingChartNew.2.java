package com.apps.ips.teacheraidepro4;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import compat.ColorHelper;
import graphics.CircularDrawable;
import graphics.RoundedBitmapFactory;
import ui.BaseActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.stream.Collectors;

import app.model.AttendanceCode;
import app.model.DataLoadTask;
import app.model.GradeCalculator;

public class SeatingChartNew extends BaseActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {

	// UI variables, controls
	public MaterialButtonToggleGroup modeToggle;
	public BottomNavigationView bottomNav;
	public MaterialButtonToggleGroup actionToggle;
	public LinearLayout chartLayout2;

	public TextView chartLabel;

	// Global variables
	public SharedPreferences prefs;
	public int screenWidthDp;
	public int chartNumber2;
	public boolean pendingFlag;
	public FirebaseDatabase database;
	public FirebaseAuth auth;
	public GlobalVar globalVar;
	public String mode;
	public TextToSpeech tts;
	public boolean callOneTime;
	public boolean randomVoiceEnabled;
	public boolean colorCoded;
	public int assignmentIndex;
	public String dateDisplayFormat;
	public int attendanceIndex;
	public String chartTitle;

	// Layout variables
	public int studentCount;
	public RelativeLayout seatingArea;
	public int seatWidth;
	public int seatHeight;
	public int chartOffset;
	public final int gridSpacing;
	public final int columnCount;
	public int altSeatCount;
	public int seatMargin;
	public boolean showPhotos;
	public int spacing;

	public LinearLayout[] avatarContainers;
	public ImageView[] avatarImages;
	public LinearLayout[] iconRows;
	public ImageView[] leftIcons;
	public ImageView[] bottomBadges;
	public ImageView[] leftBadges;
	public ImageView[] endIcons;

	// Student data variables
	public int[][] seatPositions;
	public int[][] scaledPositions;
	public boolean showFront;
	public TextView[] nameViews;
	public TextView[] seatNumberViews;
	public TextView[] badgeViews;
	public float scale;

	public int chartTemplate;
	public boolean seatsLocked;
	public boolean useLargeIcons;

	// Other variables
	public int currentIndex = 0;
	public long lastTapTime;
	public boolean isLoaded;
	public boolean docsChecked;
	public boolean hasDocsApp;
	public SharedPreferences.Editor prefsEditor;
	public boolean hasAccess;
	public boolean hasAccount;
	public String decimalSeparator;


	public void refreshHandIndicators() {
		// Determines if student is still active then displays hand indicators
		if (callOneTime) {
			// When callOneTime is on and randomCallList is null, no badge is touched, so the
			// previous badges stay.
			if (GlobalVar.randomCallList != null) {
				for (int i = 0; i < GlobalVar.studentList.size(); i++) {
					if (GlobalVar.studentList.get(i).status.equals("active")) {
						boolean showNameTag = false;
						if (GlobalVar.attendanceList.size() > 0) {
							// Look up the student's code in the latest attendance record
							int attendanceResponseIndex = GlobalVar.attendanceList.size() - 1;
							int effectiveIndex = attendanceResponseIndex;
							final int finalI = i;
							// Only the latest attendance record is checked, and only the first row
							// whose column 0 matches the student id. A student with no row counts
							// as present.
							List<List<String>> attendanceResponse = GlobalVar.attendanceList.get(effectiveIndex).responses.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
							String attendanceCodeName = "";
							if (attendanceResponse.size() > 0) {
								attendanceCodeName = attendanceResponse.get(0).get(1);
							}
							for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {
								if (GlobalVar.attendanceCodes.get(j).absent && attendanceCodeName.equals(GlobalVar.attendanceCodes.get(j).label)) {
									showNameTag = true;
								}
							}
						}
						if (showNameTag) {
							badgeViews[i].setText("");
							badgeViews[i].setBackgroundColor(0);
						} else {
							// Green marks not yet called and orange marks already called. Absent
							// and inactive students get a blank, transparent badge.
							badgeViews[i].setText("✋");
							if (GlobalVar.randomCallList.calledIds.contains(GlobalVar.studentList.get(i).id)) {
								badgeViews[i].setBackgroundColor(ColorHelper.getColor(this, R.color.random_attention_orange)); // Already called
							} else {
								badgeViews[i].setBackgroundColor(Color.rgb(24, 128, 17)); // Not yet called
							}
						}

					} else {
						badgeViews[i].setText("");
						badgeViews[i].setBackgroundColor(0);
					}
				}
			}
		} else {
			// Without callOneTime there is no called state, so every present active student shows
			// green.
			if (GlobalVar.attendanceList.size() > 0) {
				for (int i = 0; i < GlobalVar.studentList.size(); i++) {
					if (GlobalVar.studentList.get(i).status.equals("active")) {
						boolean showNameTag = false;
						if (GlobalVar.attendanceList.size() > 0) {
							int attendanceResponseIndex = GlobalVar.attendanceList.size() - 1;
							int effectiveIndex = attendanceResponseIndex;
							final int finalI = i;
							List<List<String>> attendanceResponse = GlobalVar.attendanceList.get(effectiveIndex).responses.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
							String attendanceCodeName = "";
							if (attendanceResponse.size() > 0) {
								attendanceCodeName = attendanceResponse.get(0).get(1);
							}
							for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {
								if (GlobalVar.attendanceCodes.get(j).absent && attendanceCodeName.equals(GlobalVar.attendanceCodes.get(j).label)) {
									showNameTag = true;
								}
							}
						}
						if (showNameTag) {
							badgeViews[i].setText("");
							badgeViews[i].setBackgroundColor(0);
						} else {
							badgeViews[i].setText("✋");
							badgeViews[i].setBackgroundColor(Color.rgb(24, 128, 17));
						}

					} else {
						badgeViews[i].setText("");
						badgeViews[i].setBackgroundColor(0);
					}
				}
			} else {
				for (int i = 0; i < GlobalVar.studentList.size(); i++) {
					if (GlobalVar.studentList.get(i).status.equals("active")) {
						badgeViews[i].setText("✋");
						badgeViews[i].setBackgroundColor(Color.rgb(24, 128, 17));
					} else {
						badgeViews[i].setText("");
						badgeViews[i].setBackgroundColor(0);
					}
				}
			}
		}
	}

	public void showSeatResponse(int i) {
		// Display student's response for Attendance
		final int finalI = i;
		String studentResponse;
		// Uses the selected record (attendanceIndex), not the latest one as the hand indicators
		// do. Rows are [studentId, code label].
		List<List<String>> attendanceResponse = GlobalVar.attendanceList.get(attendanceIndex).responses.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
		if (attendanceResponse.size() > 0) {
			studentResponse = attendanceResponse.get(0).get(1);
		} else {
			studentResponse = "";
		}
		if (studentResponse.equals("")) {
			badgeViews[i].setText("");
			badgeViews[i].setBackgroundColor(ColorHelper.getColor(this, R.color.assignment_desc_outline));
		} else {
			badgeViews[i].setText(studentResponse);
			badgeViews[i].setBackgroundResource(R.drawable.draw_badge_bkgd);
			badgeViews[i].setTextColor(Color.WHITE);
			if (colorCoded) {
				final String finalResponse = studentResponse;
				List<AttendanceCode> attendanceCodeArray = GlobalVar.attendanceCodes.stream().filter(code -> code.label.equals(finalResponse)).collect(Collectors.toList());
				if (attendanceCodeArray.size() > 0) {
					// Code colors are stored as hex without '#'. If no code matches the label, the
					// badge keeps draw_badge_bkgd.
					badgeViews[i].setBackgroundColor(Color.parseColor("#" + attendanceCodeArray.get(0).color));
				}
			} else {
				// Masking drops the alpha byte before formatting. For example, 0xFF1A2B3C gives
				// "#1A2B3C", which parses back as an opaque color.
				String colorHexCode = String.format("#%06X", (0xFFFFFF & ColorHelper.getColor(this, R.color.assignment_desc_outline)));
				badgeViews[i].setBackgroundColor(Color.parseColor(colorHexCode));
			}
		}
	}

	public void showSeatScore(int i) {
		// assignmentIndex 0 means the overall average. Other values are offset by one, so
		// assignmentIndex 3 reads assignmentList.get(2).
		if (assignmentIndex == 0) {
			// Display student's calculated grade for Grades
			GradeCalculator gradeCalculator = new GradeCalculator();
			double grade = gradeCalculator.studentAverage(i);
			// A grade of -1 means there is no average. The text is blanked, but the badge is still
			// colored below.
			if (grade == -1) {
				badgeViews[i].setText("");
			} else {
				if (GlobalVar.classList.get(GlobalVar.settings.classIndex).showLetterGrade) {
					badgeViews[i].setText(formatNumber((float) grade) + "%  " + gradeCalculator.letterGrade(grade) + " ");
				} else {
					badgeViews[i].setText(formatNumber((float) grade) + "% ");
				}
			}
			if (colorCoded) {
				// The grade is passed as text out of 100, for example "87.5" with 100.
				int color = gradeCalculator.scoreColor(this, grade + "", 100);
				badgeViews[i].setTextColor(Color.WHITE);
				badgeViews[i].setBackgroundColor(color);
			} else {
				badgeViews[i].setTextColor(ColorHelper.getColor(this, R.color.text_display_attendance_s));
				badgeViews[i].setBackgroundColor(ColorHelper.getColor(this, R.color.assignment_desc_outline));
			}
		} else {
			// Display student's score for selected assignment
			final int finalI = i;
			List<List<String>> scoreReport = GlobalVar.assignmentList.get(assignmentIndex - 1).scores.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
			String score;
			if (scoreReport.size() > 0) {
				score = scoreReport.get(0).get(1);
			} else {
				score = "";
			}
			GradeCalculator gradeCalculator = new GradeCalculator();
			String scoreTemp = gradeCalculator.formatScore(SeatingChartNew.this, score);
			int color = gradeCalculator.scoreColor(this, score, (int) GlobalVar.assignmentList.get(assignmentIndex - 1).maxPoints);
			try {
				// A numeric score gets the maximum appended, for example "8 / 10". maxPoints is
				// truncated to int. Non-numeric scores such as codes are shown unchanged.
				Double.parseDouble(scoreTemp);
				badgeViews[i].setText(scoreTemp + " / " + (int) GlobalVar.assignmentList.get(assignmentIndex - 1).maxPoints);
			} catch (NumberFormatException e) {
				// show score as entered
				badgeViews[i].setText(scoreTemp);
			}
			if (colorCoded) {
				badgeViews[i].setTextColor(Color.WHITE);
				badgeViews[i].setBackgroundColor(color);
			} else {
				badgeViews[i].setTextColor(ColorHelper.getColor(this, R.color.text_display_attendance_s));
				badgeViews[i].setBackgroundColor(ColorHelper.getColor(this, R.color.assignment_desc_outline));
			}
		}
	}

	public void callRandomStudent() {
		// Initialize list for call random students
		List<List<String>> availableStudentTemp = new ArrayList<>();
		int activeCount = 0;
		// Without any attendance record, no student is excluded as absent.
		if (GlobalVar.attendanceList.size() > 0) {
			// Take active students without an absent code in the latest attendance record
			int attendanceResponseIndex = GlobalVar.attendanceList.size() - 1;
			int effectiveIndex = attendanceResponseIndex;
			for (int i = 0; i < GlobalVar.studentList.size(); i++) {
				if (GlobalVar.studentList.get(i).status.equals("active")) {
					final int finalI4 = i;
					List<List<String>> attendanceResponse = GlobalVar.attendanceList.get(effectiveIndex).responses.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI4).id)).collect(Collectors.toList());
					String attendanceCodeName = "";
					if (attendanceResponse.size() > 0) {
						attendanceCodeName = attendanceResponse.get(0).get(1);
					}
					boolean showNameTag = false;
					for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {
						if (GlobalVar.attendanceCodes.get(j).absent && attendanceCodeName.equals(GlobalVar.attendanceCodes.get(j).label)) {
							showNameTag = true;
						}
					}
					if (!showNameTag) {
						activeCount++;
						// When callOneTime is set, GlobalVar.randomCallList must be non-null here.
						// It is dereferenced without the null check that refreshHandIndicators
						// makes.
						if (callOneTime) {
							if (!GlobalVar.randomCallList.calledIds.contains(GlobalVar.studentList.get(i).id)) {
								// Candidate rows are [id, firstName, nickname, lastName,
								// languageCode]. The TTS and dialog code below reads them by these
								// positions.
								List<String> studentInfo = new ArrayList<>();
								studentInfo.add(GlobalVar.studentList.get(i).id);
								studentInfo.add(GlobalVar.studentList.get(i).firstName);
								studentInfo.add(GlobalVar.studentList.get(i).nickname);
								studentInfo.add(GlobalVar.studentList.get(i).lastName);
								studentInfo.add(GlobalVar.studentList.get(i).languageCode + "");
								availableStudentTemp.add(studentInfo);
							}
						} else {
							List<String> studentInfo = new ArrayList<>();
							studentInfo.add(GlobalVar.studentList.get(i).id);
							studentInfo.add(GlobalVar.studentList.get(i).firstName);
							studentInfo.add(GlobalVar.studentList.get(i).nickname);
							studentInfo.add(GlobalVar.studentList.get(i).lastName);
							studentInfo.add(GlobalVar.studentList.get(i).languageCode + "");
							availableStudentTemp.add(studentInfo);
						}
					}

				}
			}
		} else {
			// Take active students
			for (int i = 0; i < GlobalVar.studentList.size(); i++) {
				if (GlobalVar.studentList.get(i).status.equals("active")) {
					activeCount++;
					if (callOneTime) {
						if (!GlobalVar.randomCallList.calledIds.contains(GlobalVar.studentList.get(i).id)) {
							List<String> studentInfo = new ArrayList<>();
							studentInfo.add(GlobalVar.studentList.get(i).id);
							studentInfo.add(GlobalVar.studentList.get(i).firstName);
							studentInfo.add(GlobalVar.studentList.get(i).nickname);
							studentInfo.add(GlobalVar.studentList.get(i).lastName);
							studentInfo.add(GlobalVar.studentList.get(i).languageCode + "");
							availableStudentTemp.add(studentInfo);
						}
					} else {
						List<String> studentInfo = new ArrayList<>();
						studentInfo.add(GlobalVar.studentList.get(i).id);
						studentInfo.add(GlobalVar.studentList.get(i).firstName);
						studentInfo.add(GlobalVar.studentList.get(i).nickname);
						studentInfo.add(GlobalVar.studentList.get(i).lastName);
						studentInfo.add(GlobalVar.studentList.get(i).languageCode + "");
						availableStudentTemp.add(studentInfo);
					}
				}
			}
		}
		if (availableStudentTemp.size() > 0) {
			// Call random student
			Random random = new Random();
			// nextInt(n) returns 0..n-1 and throws for n == 0, which the size check above rules
			// out. For example, 4 candidates give an index of 0 to 3.
			int index = random.nextInt(availableStudentTemp.size());
			if (callOneTime) {
				GlobalVar.randomCallList.calledIds.add(availableStudentTemp.get(index).get(0));
				// Mirrors the local called set under
				// users/<uid>/randomCalled/<classId>/<studentId> with the marker "c". The reset
				// below removes the whole class node.
				database.getReference("users/" + auth.getUid() + "/randomCalled/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/" + availableStudentTemp.get(index).get(0)).setValue("c");
			}
			if (randomVoiceEnabled && tts != null) {
				// A languageCode of "1" selects Spanish (Mexico). Any other value uses the
				// device's default locale.
				if (!availableStudentTemp.get(index).get(4).equals("1")) {
					tts.setLanguage(Locale.getDefault());
				} else {
					tts.setLanguage(new Locale("es", "MX"));
				}
				// Speak the nickname if set, otherwise the first name; add the last name unless pendingFlag is set
				if (pendingFlag) {
					if (!availableStudentTemp.get(index).get(2).equals("")) {
						tts.speak(availableStudentTemp.get(index).get(2), TextToSpeech.QUEUE_ADD, null);
					} else {
						tts.speak(availableStudentTemp.get(index).get(1), TextToSpeech.QUEUE_ADD, null);
					}
				} else {
					if (!availableStudentTemp.get(index).get(2).equals("")) {
						tts.speak(availableStudentTemp.get(index).get(2) + " " + availableStudentTemp.get(index).get(3), TextToSpeech.QUEUE_ADD, null);
					} else {
						tts.speak(availableStudentTemp.get(index).get(1) + " " + availableStudentTemp.get(index).get(3), TextToSpeech.QUEUE_ADD, null);
					}
				}
			}

			// Show which student was called
			showStudentDialog(availableStudentTemp.get(index).get(1), availableStudentTemp.get(index).get(3), availableStudentTemp.get(index).get(0));
			if (mode.equals("Call")) {
				// Show hand indicators
				refreshHandIndicators();
			}
		} else {
			// Check for usable students
			if (activeCount > 0 && callOneTime) {
				// Everyone has been called: reset the list and call again
				GlobalVar.randomCallList = new DataLoadTask(GlobalVar.classList.get(GlobalVar.settings.classIndex).id);
				database.getReference("users/" + auth.getUid() + "/randomCalled/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id).removeValue();
				// Everyone eligible has been called, so the list is reset locally and in the
				// database, then the call is retried. The retry ends only if the new list starts
				// with no called ids. activeCount > 0 guarantees at least one student can then be
				// picked.
				callRandomStudent();
			} else {
				// Reached when no active student is free of an absent code. With callOneTime off,
				// an empty list already means activeCount is 0.
				showAlert(getString(R.string.end_reached_title), getString(R.string.end_reached_message));
			}
		}
	}

	public void updateNavigationSelection() {
		// Widths of 600dp and up show the toggle group, and narrower screens show the bottom
		// navigation. The branch sets one of each pair visible and hides the other.
		if (screenWidthDp >= 600) {
			// Show MaterialButtonToggleGroup and hide BottomNavigationView
			modeToggle.setVisibility(View.VISIBLE);
			bottomNav.setVisibility(View.GONE);
			
			// Update toggle button state
			if (mode.equals("Call")) {
				modeToggle.check(1);
			} else if (mode.equals("Attendance")) {
				modeToggle.check(2);
			} else if (mode.equals("Grades")) {
				modeToggle.check(3);
			} else {
				modeToggle.check(4);
			}
		} else {
			// Show BottomNavigationView and hide MaterialButtonToggleGroup
			modeToggle.setVisibility(View.GONE);
			bottomNav.setVisibility(View.VISIBLE);
			
			// Update navigation selection based on mode
			if (mode.equals("Call")) {
				bottomNav.setSelectedItemId(R.id.nav_call);
			} else if (mode.equals("Attendance")) {
				bottomNav.setSelectedItemId(R.id.nav_attendance);
			} else if (mode.equals("Grades")) {
				bottomNav.setSelectedItemId(R.id.nav_grades);
			} else {
				bottomNav.setSelectedItemId(R.id.nav_seating);
			}
		}
	}

	public boolean hasFullAccess() {
		// Full access comes from a premium plan, a basic plan on the first ten classes (indices
		// 0-9), an active trial on class 0 only, or an unlock.
		return globalVar.isPremium() || (globalVar.isBasicPlan() && GlobalVar.settings.classIndex < 10)
				|| (GlobalVar.trialState >= 0 && GlobalVar.settings.classIndex == 0) || globalVar.isUnlocked();
	}

	public void positionSeats() {
		// seatPositions and the view arrays must hold at least studentList.size() entries.
		for (int i = 0; i < GlobalVar.studentList.size(); i++) {
			// Set student view to specific position
			final int finalI = i;
			List<List<String>> seatingLocation;
			// A chartNumber2 of 1 selects seatingChart1, and any other value selects
			// seatingChart2.
			if (chartNumber2 == 1) {
				seatingLocation = GlobalVar.classList.get(GlobalVar.settings.classIndex).seatingChart1.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
			} else {
				seatingLocation = GlobalVar.classList.get(GlobalVar.settings.classIndex).seatingChart2.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
			}

			if (seatingLocation.size() > 0) {
				double x1 = Double.parseDouble(seatingLocation.get(0).get(1));
				double y1 = Double.parseDouble(seatingLocation.get(0).get(2));
				// Stored coordinates are multiplied by scale, and divided by 1.5 more for small
				// icons. For example, x1 = 300 with scale 2 gives 600 for large icons and 400 for
				// small ones.
				if (showFront) {
					if (useLargeIcons) {
						seatPositions[i][0] = (int) (x1 * scale);
						seatPositions[i][1] = (int) (y1 * scale);
					} else {
						seatPositions[i][0] = (int) (x1 * scale / 1.5);
						seatPositions[i][1] = (int) (y1 * scale / 1.5);
					}
				} else {
					// The back view mirrors the chart through the area's center. Subtracting the
					// seat size keeps the seat inside. For example, width 1000, x 600 and
					// seatWidth 100 give 300. This needs seatingArea to be laid out, since
					// getWidth() is 0 before layout.
					if (useLargeIcons) {
						seatPositions[i][0] = seatingArea.getWidth() - (int) (x1 * scale) - seatWidth;
						seatPositions[i][1] = seatingArea.getHeight() - (int) (y1 * scale) - seatHeight;
					} else {
						seatPositions[i][0] = seatingArea.getWidth() - (int) (x1 * scale / 1.5) - seatWidth;
						seatPositions[i][1] = seatingArea.getHeight() - (int) (y1 * scale / 1.5) - seatHeight;
					}
				}
			} else {
				// Students with no saved location are stacked near the top-left corner.
				seatPositions[i][0] = 5;
				seatPositions[i][1] = 5;
			}
		}
		// These run only after every position in seatPositions has been set.
		layoutSeats();
		showActiveSeats();
		refreshSeatLabels();
		scrollToSeats();
	}

	public void detectDocsApp() {
		docsChecked = false;
		hasDocsApp = false;
		PackageManager packageManager = getPackageManager();
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, so
			// reaching the next line means Google Docs is installed.
			packageManager.getApplicationInfo("com.google.android.apps.docs", 0);
			hasDocsApp = true;
		} catch (PackageManager.NameNotFoundException e) {
			// Google Docs is not installed
		}
	}

	public void updateSeatViews() {
		if (showPhotos) {
			// The avatar is 75% of the seat width with 5% padding. For example, a seatWidth of 120
			// gives a 90px avatar and 6px padding.
			int size = (int) (seatWidth * 0.75);
			int padding = (int) (seatWidth * 0.05);
			// set blank avatar drawable
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.rgb(230, 230, 230));
			canvas.drawBitmap(bitmap, 0, 0, null);
			CircularDrawable circularBitmapDrawable = RoundedBitmapFactory.create(this.getResources(), bitmap);
			circularBitmapDrawable.setCircular(true);
			for (int i = 0; i < GlobalVar.studentList.size(); i++) {
				// check if photo exists
				if (useLargeIcons) {
					// Badge height is spacing × 5 for large icons and × 4 for small ones, the same
					// in both branches.
					badgeViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacing * 5));
				} else {
					badgeViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacing * 4));
				}
				// A photo is looked up as <external files dir>/Photos/<student id>.jpg. Without
				// one, the name and icons are shown instead.
				String photoPath = getExternalFilesDir(null) + "/Photos/" + GlobalVar.studentList.get(i).id + ".jpg";
				if (new File(photoPath).exists()) {
					avatarContainers[i].setVisibility(View.VISIBLE);
					iconRows[i].setVisibility(View.GONE);
					if (useLargeIcons) {
						avatarContainers[i].setPadding(0, padding, 0, padding);
					} else {
						avatarContainers[i].setPadding(0, 0, 0, padding / 2);
					}
					// use existing photo
					nameViews[i].setVisibility(View.GONE);
					seatNumberViews[i].setVisibility(View.GONE);
					BitmapDrawable photoDrawable = new BitmapDrawable(getResources(), photoPath);
					Bitmap basePhoto = photoDrawable.getBitmap();
					// extractThumbnail center-crops the photo to a size × size square before it is
					// made circular.
					Bitmap photoBitmap = ThumbnailUtils.extractThumbnail(basePhoto, size, size);
					CircularDrawable photoAvatar = RoundedBitmapFactory.create(this.getResources(), photoBitmap);
					photoAvatar.setCircular(true);
					avatarImages[i].setImageDrawable(photoAvatar);
				} else {
					// use student name and icons
					avatarContainers[i].setVisibility(View.GONE);
					iconRows[i].setVisibility(View.VISIBLE);
					if (GlobalVar.studentList.get(i).showLeftIcon) {
						leftIcons[i].setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE rather than GONE keeps each icon's space, so rows line up
						// across seats whatever icons are set.
						leftIcons[i].setVisibility(View.INVISIBLE);
					}
					if (GlobalVar.studentList.get(i).showBottomBadge) {
						bottomBadges[i].setVisibility(View.VISIBLE);
					} else {
						bottomBadges[i].setVisibility(View.INVISIBLE);
					}
					if (GlobalVar.studentList.get(i).showLeftBadge) {
						leftBadges[i].setVisibility(View.VISIBLE);
					} else {
						leftBadges[i].setVisibility(View.INVISIBLE);
					}
					if (GlobalVar.studentList.get(i).showEndIcon) {
						endIcons[i].setVisibility(View.VISIBLE);
					} else {
						endIcons[i].setVisibility(View.INVISIBLE);
					}
					nameViews[i].setVisibility(View.VISIBLE);
					seatNumberViews[i].setVisibility(View.VISIBLE);
					seatNumberViews[i].setPadding(spacing, -2, spacing, spacing * 2);
					nameViews[i].setText(GlobalVar.studentList.get(i).firstName);
					seatNumberViews[i].setText(GlobalVar.studentList.get(i).lastName);
				}
			}
		} else {
			for (int i = 0; i < GlobalVar.studentList.size(); i++) {
				avatarContainers[i].setVisibility(View.GONE);
				iconRows[i].setVisibility(View.VISIBLE);
				if (GlobalVar.studentList.get(i).showLeftIcon) {
					leftIcons[i].setVisibility(View.VISIBLE);
				} else {
					leftIcons[i].setVisibility(View.INVISIBLE);
				}
				if (GlobalVar.studentList.get(i).showBottomBadge) {
					bottomBadges[i].setVisibility(View.VISIBLE);
				} else {
					bottomBadges[i].setVisibility(View.INVISIBLE);
				}
				if (GlobalVar.studentList.get(i).showLeftBadge) {
					leftBadges[i].setVisibility(View.VISIBLE);
				} else {
					leftBadges[i].setVisibility(View.INVISIBLE);
				}
				if (GlobalVar.studentList.get(i).showEndIcon) {
					endIcons[i].setVisibility(View.VISIBLE);
				} else {
					endIcons[i].setVisibility(View.INVISIBLE);
				}
				nameViews[i].setVisibility(View.VISIBLE);
				seatNumberViews[i].setVisibility(View.VISIBLE);
				if (useLargeIcons) {
					badgeViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacing * 5));
				} else {
					badgeViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacing * 4));
				}
				seatNumberViews[i].setPadding(spacing, -2, spacing, spacing * 2);
				nameViews[i].setText(GlobalVar.studentList.get(i).firstName);
				seatNumberViews[i].setText(GlobalVar.studentList.get(i).lastName);
			}
		}
	}

}
