/*
 * Renders a class's seating chart off-screen into a bitmap, turns a timestamp into day, weekday,
 * month and year text in the western, Persian, Islamic or Hebrew calendar named by the "UserDB"
 * preference "dateDisplayFormat", maps a percentage to a grade index, and loads one class's
 * students, attendance, assignments and student notes from a Firebase DataSnapshot. Loaded data
 * goes into the static GlobalVar lists rather than being returned, and loadClassData fills
 * studentList first through loadStudentList. createSeatingChartBitmap reads that studentList
 * together with GlobalVar.classList and GlobalVar.settings, so studentList must hold students of
 * the class at classIndex; a student whose id has no saved position in the chart falls back to a
 * default spot. The date methods reread the preference on each call and leave the
 * SharedPreferences in the public prefs field.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.HebrewCalendar;
import android.icu.util.ULocale;
import android.media.ThumbnailUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.apps.ips.teacheraidepro4.GlobalVar;
import com.google.firebase.database.DataSnapshot;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import persian.PersianDate;
import sorting.AlphanumComparator;

public class ClassroomData {
    /**
     * Overwritten by every date method with the "UserDB" preferences, so it holds whatever was
     * read last.
     */
    public SharedPreferences prefs;
    /**
     * Mode passed to getSharedPreferences; 0 is Context.MODE_PRIVATE.
     */
    public int prefsMode = 0;
    public GlobalVar globalVar = GlobalVar.getInstance();

    /**
     * Builds chart 1, or chart 2 for any other chartNumber, of the class at classIndex as an
     * off-screen RelativeLayout and draws it into an ARGB_8888 bitmap. Desks come from the
     * settings layout the chart names, student cards from GlobalVar.studentList placed by the
     * chart's saved positions, and the canvas is cropped to the box around the placed items.
     * showDesks decides whether desks are drawn and counted in that box, showStudents only whether
     * cards are drawn, flipView mirrors every position, and showDeskNumbers puts a 1-based number
     * on each desk.
     */
    public Bitmap createSeatingChartBitmap(Context context, int classIndex, int chartNumber, boolean showStudents,
                                           boolean showDesks, boolean flipView, boolean showDeskNumbers) {
        // Density turns the dp sizes below into pixels; at density 2.0 a card is 150 by 180 px and
        // the padding 10 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (density * 5.0F);
        RelativeLayout chartLayout = new RelativeLayout(context);
        chartLayout.setBackgroundColor(Color.rgb(250, 250, 250));
        int cardWidth = (int) (75.0F * density);
        int cardHeight = (int) (90.0F * density);
        // The photo is 70% of the card width, truncated by the int cast: a 75 px card at density 1
        // gives 52, not 52.5.
        int photoSize = (int) (cardWidth * 0.7);
        // Desks are 6 px smaller than a card in each direction whatever the density.
        int deskWidth = cardWidth - 6;
        int deskHeight = cardHeight - 6;
        int deskLayout;
        // chartNumber 1 selects the class's chart1 fields; every other number falls through to
        // chart2, here and in the position lookup below.
        if (chartNumber == 1) {
            deskLayout = GlobalVar.classList.get(classIndex).chart1DeskLayout;
        } else {
            deskLayout = GlobalVar.classList.get(classIndex).chart2DeskLayout;
        }
        // Both arrays hold at most 200 desks, so deskCount must not exceed 200.
        LinearLayout[] deskViews = new LinearLayout[200];
        int[][] deskPositions = new int[200][2];
        // One GradientDrawable instance is the background of every desk, so a change to it shows
        // on all of them.
        GradientDrawable deskBackground = new GradientDrawable();
        deskBackground.setCornerRadius(10.0F);
        deskBackground.setColor(Color.rgb(200, 200, 200));
        int deskCount;
        // Layout 0 means the chart has no desks; 1 reads settings.deskLayout1 and any other value
        // reads deskLayout2.
        if (deskLayout != 0) {
            if (deskLayout == 1) {
                deskCount = GlobalVar.settings.deskLayout1.size();
            } else {
                deskCount = GlobalVar.settings.deskLayout2.size();
            }
            // Each desk entry is a list whose first two strings are x and y, parsed as doubles and
            // truncated to int, so "120.7" becomes 120.
            for (int desk = 0; desk < deskCount; desk++) {
                deskViews[desk] = new LinearLayout(context);
                deskViews[desk].setOrientation(LinearLayout.VERTICAL);
                deskViews[desk].setGravity(Gravity.CENTER_HORIZONTAL);
                deskViews[desk].setBackground(deskBackground);
                if (showDeskNumbers) {
                    TextView deskNumber = new TextView(context);
                    deskNumber.setText("" + (desk + 1));
                    deskNumber.setGravity(Gravity.CENTER_HORIZONTAL);
                    deskNumber.setTextSize(16.0F);
                    deskNumber.setTextColor(Color.DKGRAY);
                    deskViews[desk].addView(deskNumber);
                }
                // The flipped view mirrors positions across the 1366 wide chart
                if (deskLayout == 1) {
                    // Worked example: with cardWidth 150 and a stored x of 100 the desk moves to
                    // 1366 - 150 - 100 = 1116; y is mirrored the same way using cardHeight.
                    if (flipView) {
                        deskPositions[desk][0] = 1366 - cardWidth
                                - (int) Double.parseDouble(GlobalVar.settings.deskLayout1.get(desk).get(0));
                        deskPositions[desk][1] = 1366 - cardHeight
                                - (int) Double.parseDouble(GlobalVar.settings.deskLayout1.get(desk).get(1));
                    } else {
                        deskPositions[desk][0] = (int) Double.parseDouble(GlobalVar.settings.deskLayout1.get(desk).get(0));
                        deskPositions[desk][1] = (int) Double.parseDouble(GlobalVar.settings.deskLayout1.get(desk).get(1));
                    }
                } else if (flipView) {
                    deskPositions[desk][0] = 1366 - cardWidth - (int) Double.parseDouble(GlobalVar.settings.deskLayout2.get(desk).get(0));
                    deskPositions[desk][1] = 1366 - cardHeight - (int) Double.parseDouble(GlobalVar.settings.deskLayout2.get(desk).get(1));
                } else {
                    deskPositions[desk][0] = (int) Double.parseDouble(GlobalVar.settings.deskLayout2.get(desk).get(0));
                    deskPositions[desk][1] = (int) Double.parseDouble(GlobalVar.settings.deskLayout2.get(desk).get(1));
                }
            }
        } else {
            // With no desk layout the desk loops below run zero times.
            deskCount = 0;
        }
        // Views and positions are built for every student, inactive ones included, and share the
        // list's indexes; only active students are later added to the chart.
        LinearLayout[] studentCards = new LinearLayout[GlobalVar.studentList.size()];
        ImageView[] photoViews = new ImageView[GlobalVar.studentList.size()];
        LinearLayout[] photoRows = new LinearLayout[GlobalVar.studentList.size()];
        TextView[] firstNameViews = new TextView[GlobalVar.studentList.size()];
        TextView[] lastNameViews = new TextView[GlobalVar.studentList.size()];
        FrameLayout[] photoFrames = new FrameLayout[GlobalVar.studentList.size()];
        int[][] studentPositions = new int[GlobalVar.studentList.size()][2];
        int verticalPadding = (int) (density * 2.0F);
        Bitmap placeholder = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);
        Canvas placeholderCanvas = new Canvas(placeholder);
        placeholderCanvas.drawColor(ContextCompat.getColor(context, 2131099679));
        placeholderCanvas.drawBitmap(placeholder, 0.0F, 0.0F, null);
        RoundedBitmapDrawable placeholderDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), placeholder);
        placeholderDrawable.setCircular(true);
        placeholderDrawable.getPaint().setColor(Color.GRAY);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setCornerRadius(10.0F);
        cardBackground.setColor(Color.rgb(235, 235, 235));
        for (int index = 0; index < GlobalVar.studentList.size(); index++) {
            // The filter lambdas below need an effectively final copy of the loop index.
            final int studentIndex = index;
            List<List<String>> savedPosition;
            if (chartNumber == 1) {
                // Saved positions are string entries of [student id, x, y]; only the first entry
                // whose id matches is used.
                savedPosition = GlobalVar.classList.get(classIndex).chart1Positions.stream()
                        .filter(entry -> entry.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                        .collect(Collectors.toList());
            } else {
                savedPosition = GlobalVar.classList.get(classIndex).chart2Positions.stream()
                        .filter(entry -> entry.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                        .collect(Collectors.toList());
            }
            if (savedPosition.size() > 0) {
                double x = Double.parseDouble(savedPosition.get(0).get(1));
                double y = Double.parseDouble(savedPosition.get(0).get(2));
                if (flipView) {
                    studentPositions[index][0] = 1366 - cardWidth - (int) x;
                    studentPositions[index][1] = 1366 - cardHeight - (int) y;
                } else {
                    studentPositions[index][0] = (int) x;
                    studentPositions[index][1] = (int) y;
                }
            } else {
                // A student with no saved position in this chart sits at (30, 10) without
                // flipping, so several such students land on the same spot.
                studentPositions[index][0] = 30;
                studentPositions[index][1] = 10;
            }
            studentCards[index] = new LinearLayout(context);
            studentCards[index].setOrientation(LinearLayout.VERTICAL);
            studentCards[index].setGravity(Gravity.CENTER_HORIZONTAL);
            // cardBackground is one shared drawable for every card, as with the desks.
            studentCards[index].setBackground(cardBackground);
            studentCards[index].setElevation(5.0F);
            studentCards[index].setPadding(padding, verticalPadding, padding, verticalPadding);
            photoViews[index] = new ImageView(context);
            photoFrames[index] = new FrameLayout(context);
            photoFrames[index].setBackgroundColor(Color.WHITE);
            photoRows[index] = new LinearLayout(context);
            photoRows[index].setGravity(Gravity.CENTER_HORIZONTAL);
            photoFrames[index].addView(photoViews[index]);
            photoRows[index].addView(photoFrames[index]);
            firstNameViews[index] = new TextView(context);
            // Names are 12 dp text in boxes cardWidth wide and three paddings tall, 30 px at
            // density 2.
            float textSize = 12;
            firstNameViews[index].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            firstNameViews[index].setPadding(padding, -2, padding, -2);
            int nameHeight = padding * 3;
            firstNameViews[index].setLayoutParams(new LinearLayout.LayoutParams(cardWidth, nameHeight));
            firstNameViews[index].setTextColor(Color.rgb(30, 30, 30));
            firstNameViews[index].setText(GlobalVar.studentList.get(index).firstName);
            firstNameViews[index].setGravity(Gravity.CENTER_HORIZONTAL);
            lastNameViews[index] = new TextView(context);
            lastNameViews[index].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            lastNameViews[index].setPadding(padding, -2, padding, -2);
            lastNameViews[index].setLayoutParams(new LinearLayout.LayoutParams(cardWidth, nameHeight));
            lastNameViews[index].setTextColor(Color.rgb(30, 30, 30));
            lastNameViews[index].setText(GlobalVar.studentList.get(index).lastName);
            lastNameViews[index].setGravity(Gravity.CENTER_HORIZONTAL);
            String photoPath = context.getExternalFilesDir(null) + "/Photos/" + GlobalVar.studentList.get(index).id + ".jpg";
            // A photo is shown only when a .jpg named by the student's id exists in the Photos
            // folder of the app's external files directory.
            if (new File(photoPath).exists()) {
                lastNameViews[index].setPadding(padding, -2, padding, -2);
                lastNameViews[index].setLayoutParams(new LinearLayout.LayoutParams(cardWidth, nameHeight));
                photoRows[index].setBackgroundColor(Color.rgb(235, 235, 235));
                photoFrames[index].setBackgroundColor(Color.rgb(235, 235, 235));
                // extractThumbnail scales and center-crops the decoded photo to a photoSize
                // square, which the rounded drawable then clips to a circle.
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(new BitmapDrawable(context.getResources(), photoPath)
                        .getBitmap(), photoSize, photoSize);
                RoundedBitmapDrawable photoDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), thumbnail);
                photoDrawable.setCircular(true);
                photoViews[index].setImageDrawable(photoDrawable);
            } else {
                // Without a photo the photo row is removed from layout, and the first name gets
                // top padding of one name height and a box twice as tall, so the names sit lower
                // in the card.
                photoRows[index].setVisibility(View.GONE);
                firstNameViews[index].setPadding(padding, nameHeight, padding, -2);
                firstNameViews[index].setLayoutParams(new LinearLayout.LayoutParams(cardWidth, padding * 6));
            }
            studentCards[index].addView(photoRows[index]);
            studentCards[index].addView(firstNameViews[index]);
            studentCards[index].addView(lastNameViews[index]);
        }
        // The box starts inverted, min at 1366 and max at 0, so the first counted point sets both
        // ends; active students are counted even when showStudents is false.
        int minX = 1366;
        int minY = 1366;
        int maxX = 0;
        int maxY = 0;
        for (int index = 0; index < GlobalVar.studentList.size(); index++) {
            if (GlobalVar.studentList.get(index).status.equals("active")) {
                int x = studentPositions[index][0];
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }
                int y = studentPositions[index][1];
                if (y < minY) {
                    minY = y;
                }
                if (y > maxY) {
                    maxY = y;
                }
            }
        }
        // Desk corners widen the box only when desks are drawn, so hidden desks never enlarge the
        // bitmap.
        if (showDesks && deskLayout != 0) {
            for (int desk = 0; desk < deskCount; desk++) {
                int x = deskPositions[desk][0];
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }
                int y = deskPositions[desk][1];
                if (y < minY) {
                    minY = y;
                }
                if (y > maxY) {
                    maxY = y;
                }
            }
        }
        // The extra 100 and 130 extend the size past the last item's top-left corner. Example:
        // active x from 40 to 600 gives width 660; if nothing is counted, 0 - 1366 + 100 is
        // negative and the 500 minimum takes over.
        int chartWidth = maxX - minX + 100;
        int chartHeight = maxY - minY + 130;
        if (chartWidth < 500) {
            chartWidth = 500;
        }
        if (chartHeight < 500) {
            chartHeight = 500;
        }
        // A 20-unit margin comes off the minimum before scaling, and every item's margin is its
        // scaled position minus this offset. Example at density 2: minX 40 becomes 20, offsetX is
        // 40, and a card at x 40 gets leftMargin 80 - 40 = 40 px.
        minX -= 20;
        int offsetX = (int) (minX * density);
        minY -= 20;
        int offsetY = (int) (minY * density);
        // chartWidth and chartHeight are used as pixel sizes without density scaling.
        chartLayout.setLayoutParams(new LinearLayout.LayoutParams(chartWidth, chartHeight));
        // Desks are added before cards because RelativeLayout draws children in the order added,
        // so cards end up on top.
        if (showDesks && deskLayout != 0) {
            for (int desk = 0; desk < deskCount; desk++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(deskWidth, deskHeight);
                params.leftMargin = (int) (deskPositions[desk][0] * density) - offsetX;
                params.topMargin = (int) (deskPositions[desk][1] * density) - offsetY;
                chartLayout.addView(deskViews[desk], params);
            }
        }
        // Status is set to "active" or "inactive" by loadStudentList; only active students get a
        // card on the chart.
        if (showStudents) {
            for (int index = 0; index < GlobalVar.studentList.size(); index++) {
                if (GlobalVar.studentList.get(index).status.equals("active")) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
                    params.leftMargin = (int) (studentPositions[index][0] * density) - offsetX;
                    params.topMargin = (int) (studentPositions[index][1] * density) - offsetY;
                    chartLayout.addView(studentCards[index], params);
                }
            }
        }
        // The title joins the class name, a string resource and the chart number, and is added
        // last so it draws above desks and cards.
        TextView titleView = new TextView(context);
        titleView.setTextSize(15.0F);
        titleView.setTextColor(Color.rgb(30, 30, 30));
        titleView.setText(GlobalVar.classList.get(classIndex).name + " " + context.getString(2131887204) + " " + chartNumber);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Example: chartWidth 500 at density 2 gives a left margin of (500 - 200) * 2 / 2 = 300
        // px.
        titleParams.leftMargin = (int) ((chartWidth - 200) * density / 2.0F);
        titleParams.topMargin = 0;
        chartLayout.addView(titleView, titleParams);
        // The layout is never attached to a window, so it is measured and laid out by hand;
        // otherwise getWidth and getHeight stay 0 and Bitmap.createBitmap throws on a zero size.
        chartLayout.measure(chartWidth, chartHeight);
        chartLayout.layout(0, 0, chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight());
        chartLayout.setDrawingCacheEnabled(true);
        int height = chartLayout.getHeight();
        int width = chartLayout.getWidth();
        // The bitmap takes the laid-out size, and draw renders the whole view tree into it through
        // the canvas.
        Bitmap chartBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas chartCanvas = new Canvas(chartBitmap);
        chartLayout.layout(0, 0, width, height);
        chartLayout.draw(chartCanvas);
        chartLayout.setDrawingCacheEnabled(false);
        chartLayout.destroyDrawingCache();
        return chartBitmap;
    }

    /**
     * Returns the day of the month in the calendar named by "dateDisplayFormat", default
     * "western". western formats pattern "d" in the default locale, persian and islamic convert
     * from the local Gregorian day fields, hebrew returns at once from HebrewCalendar, and any
     * other value gives an empty string.
     */
    public String getDayOfMonthText(Context context, long millis) {
        // Reading the preference on every call makes a changed setting apply at the next call.
        prefs = context.getSharedPreferences("UserDB", prefsMode);
        String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        DateFormat format = new SimpleDateFormat("d", Locale.getDefault());
        Date date = new Date(millis);
        String result = dateDisplayFormat.equals("western") ? format.format(date) : "";
        if (dateDisplayFormat.equals("persian")) {
            // Calendar.MONTH is 0-based, which is what the GregorianCalendar constructor takes, so
            // the Persian conversion needs no adjustment.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            result = Integer.toString(new PersianDate(new GregorianCalendar(year, month, day)).getDay());
        }
        if (dateDisplayFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // LocalDate.of takes months 1 to 12, hence the +1: March is 2 in Calendar and 3 here.
            int month = calendar.get(Calendar.MONTH) + 1;
            result = Integer.toString(HijrahDate.from(LocalDate.of(calendar.get(Calendar.YEAR), month, day)).get(ChronoField.DAY_OF_MONTH));
        }
        if (dateDisplayFormat.equals("hebrew")) {
            // HebrewCalendar converts the same instant directly, without going through local day
            // fields.
            return Integer.toString(new HebrewCalendar(date).get(HebrewCalendar.DAY_OF_MONTH));
        }
        return result;
    }

    /**
     * Returns the weekday name in the chosen calendar: western uses the short "EEE" pattern,
     * persian asks PersianDate for its name, and islamic and hebrew pick from comma-separated
     * string resources; an unknown format gives an empty string.
     */
    public String getDayOfWeekText(Context context, long millis) {
        prefs = context.getSharedPreferences("UserDB", prefsMode);
        String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        DateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
        Date date = new Date(millis);
        String result = dateDisplayFormat.equals("western") ? format.format(date) : "";
        if (dateDisplayFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            result = new PersianDate(new GregorianCalendar(year, month, day)).getDayName();
        }
        if (dateDisplayFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            HijrahDate hijrahDate = HijrahDate.from(LocalDate.of(calendar.get(Calendar.YEAR), month, day));
            // ChronoField.DAY_OF_WEEK runs from 1 for Monday to 7 for Sunday, so this list must
            // start with Monday at index 0.
            result = context.getResources().getString(2131886761).split(",")[hijrahDate.get(ChronoField.DAY_OF_WEEK) - 1];
        }
        if (dateDisplayFormat.equals("hebrew")) {
            // HebrewCalendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this list
            // starts with Sunday, unlike the islamic one.
            return context.getResources().getString(2131886687).split(",")[new HebrewCalendar(date).get(HebrewCalendar.DAY_OF_WEEK) - 1];
        }
        return result;
    }

    /**
     * Returns the index of the first gradePoints entry whose points value percent reaches, or
     * gradePoints.size() when none does. Example with points 90, 80, 70: 85 gives 1, 90 gives 0
     * and 50 gives 3. The first match wins, so the result depends on list order; percent is
     * unboxed and must not be null.
     */
    public int getGradeIndex(Double percent) {
        for (int index = 0; index < GlobalVar.gradePoints.size(); index++) {
            if (percent >= GlobalVar.gradePoints.get(index).points) {
                return index;
            }
        }
        return GlobalVar.gradePoints.size();
    }

    /**
     * Returns a month number whose range depends on the calendar: western gives Calendar.MONTH
     * from 0 to 11, islamic MONTH_OF_YEAR from 1 to 12, hebrew HebrewCalendar.MONTH from 0 to 12,
     * and persian PersianDate.getMonth, which getMonthText treats as starting at 1. An unknown
     * format gives 0.
     */
    public int getMonth(Context context, long millis) {
        prefs = context.getSharedPreferences("UserDB", prefsMode);
        String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        Date date = new Date(millis);
        int month;
        if (dateDisplayFormat.equals("western")) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(millis);
            month = calendar.get(Calendar.MONTH);
        } else {
            month = 0;
        }
        if (dateDisplayFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int gregorianMonth = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            month = new PersianDate(new GregorianCalendar(year, gregorianMonth, day)).getMonth();
        }
        if (dateDisplayFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int gregorianMonth = calendar.get(Calendar.MONTH) + 1;
            month = HijrahDate.from(LocalDate.of(calendar.get(Calendar.YEAR), gregorianMonth, day)).get(ChronoField.MONTH_OF_YEAR);
        }
        if (dateDisplayFormat.equals("hebrew")) {
            return new HebrewCalendar(date).get(HebrewCalendar.MONTH);
        }
        return month;
    }

    /**
     * Returns the month name: western uses the short "MMM" pattern, the other calendars an entry
     * of a comma-separated string resource, and an unknown format gives an empty string.
     */
    public String getMonthText(Context context, long millis) {
        prefs = context.getSharedPreferences("UserDB", prefsMode);
        String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        Date date = new Date(millis);
        String result = dateDisplayFormat.equals("western") ? new SimpleDateFormat("MMM", Locale.getDefault()).format(date) : "";
        if (dateDisplayFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            int persianMonth = new PersianDate(new GregorianCalendar(year, month, day)).getMonth();
            // The Persian month is treated as 1-based here: month 1 reads entry 0.
            result = context.getResources().getString(2131887062).split(",")[persianMonth - 1];
        }
        if (dateDisplayFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            HijrahDate hijrahDate = HijrahDate.from(LocalDate.of(calendar.get(Calendar.YEAR), month, day));
            // MONTH_OF_YEAR is 1 to 12, so this list needs 12 entries, month 1 at index 0.
            result = context.getResources().getString(2131886762).split(",")[hijrahDate.get(ChronoField.MONTH_OF_YEAR) - 1];
        }
        if (dateDisplayFormat.equals("hebrew")) {
            // HebrewCalendar.MONTH starts at 0 and is used without subtracting 1; it spans 0 to 12
            // with ADAR_1 at 5, so this list needs 13 entries in that order.
            return context.getResources().getString(2131886688).split(",")[new HebrewCalendar(date).get(HebrewCalendar.MONTH)];
        }
        return result;
    }

    /**
     * Returns the year as text: western formats "yyyy", persian reads an ICU calendar rather than
     * PersianDate, islamic uses HijrahDate and hebrew HebrewCalendar; an unknown format gives an
     * empty string.
     */
    public String getYearText(Context context, long millis) {
        prefs = context.getSharedPreferences("UserDB", prefsMode);
        String dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        Date date = new Date(millis);
        String result = dateDisplayFormat.equals("western") ? new SimpleDateFormat("yyyy", Locale.getDefault()).format(date) : "";
        if (dateDisplayFormat.equals("persian")) {
            // The locale keyword calendar=persian makes ICU compute fields in the Persian
            // calendar, so YEAR is the Persian year of this instant.
            android.icu.util.Calendar calendar = android.icu.util.Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
            calendar.setTimeInMillis(millis);
            result = Integer.toString(calendar.get(android.icu.util.Calendar.YEAR));
        }
        if (dateDisplayFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            result = Integer.toString(HijrahDate.from(LocalDate.of(calendar.get(Calendar.YEAR), month, day)).get(ChronoField.YEAR));
        }
        if (dateDisplayFormat.equals("hebrew")) {
            return Integer.toString(new HebrewCalendar(date).get(HebrewCalendar.YEAR));
        }
        return result;
    }

    // The time of day in the device's 12 or 24 hour style
    public String getTimeText(Context context, long millis) {
        return android.text.format.DateFormat.getTimeFormat(context).format(new Date(millis));
    }

    /**
     * Replaces GlobalVar's studentList, attendanceList, assignmentList and studentNotesList, in
     * that order, with the contents of one class snapshot. A missing node leaves its list empty
     * instead of keeping the previous class's data.
     */
    public void loadClassData(DataSnapshot snapshot) {
        GlobalVar.getInstance();
        // With students present, loadStudentList needs GlobalVar.allStudents and
        // GlobalVar.settings already filled.
        if (snapshot.hasChild("studentList")) {
            loadStudentList(snapshot.child("studentList"));
        } else {
            GlobalVar.studentList = new ArrayList<>();
        }
        GlobalVar.attendanceList = new ArrayList<>();
        if (snapshot.hasChild("attendanceList")) {
            DataSnapshot attendanceSnapshot = snapshot.child("attendanceList");
            if (attendanceSnapshot.hasChildren()) {
                for (DataSnapshot recordSnapshot : attendanceSnapshot.getChildren()) {
                    // Attendance records without a date child are skipped entirely.
                    if (recordSnapshot.hasChild("date")) {
                        String key = recordSnapshot.getKey();
                        // Dates are stored in seconds
                        double date = Double.valueOf(recordSnapshot.child("date").getValue().toString()) * 1000.0;
                        // The record keeps milliseconds: a stored 60 becomes 60000.
                        AttendanceRecord record = new AttendanceRecord(key, date);
                        if (recordSnapshot.hasChild("notes")) {
                            record.notes = recordSnapshot.child("notes").getValue().toString();
                        }
                        // Each data and comments child becomes a two-string entry of [child key,
                        // value as text].
                        if (recordSnapshot.hasChild("data")) {
                            for (DataSnapshot entrySnapshot : recordSnapshot.child("data").getChildren()) {
                                String entryKey = entrySnapshot.getKey();
                                String value = entrySnapshot.getValue().toString();
                                List<String> entry = new ArrayList<>();
                                entry.add(entryKey);
                                entry.add(value);
                                record.data.add(entry);
                            }
                        }
                        if (recordSnapshot.hasChild("comments")) {
                            for (DataSnapshot entrySnapshot : recordSnapshot.child("comments").getChildren()) {
                                String entryKey = entrySnapshot.getKey();
                                String value = entrySnapshot.getValue().toString();
                                List<String> entry = new ArrayList<>();
                                entry.add(entryKey);
                                entry.add(value);
                                record.comments.add(entry);
                            }
                        }
                        GlobalVar.attendanceList.add(record);
                    }
                }
            }
        }
        // List.sort is stable, so records with the same date keep their snapshot order.
        GlobalVar.attendanceList.sort((first, second) -> Double.compare(first.date, second.date));
        GlobalVar.assignmentList = loadAssignments(snapshot);
        GlobalVar.studentNotesList = new ArrayList<>();
        if (snapshot.hasChild("studentNotes")) {
            DataSnapshot notesSnapshot = snapshot.child("studentNotes");
            if (notesSnapshot.hasChildren()) {
                for (DataSnapshot studentSnapshot : notesSnapshot.getChildren()) {
                    // Each child of studentNotes holds one group of notes, identified by the
                    // child's key.
                    StudentNotes studentNotes = new StudentNotes(studentSnapshot.getKey());
                    for (DataSnapshot noteSnapshot : studentSnapshot.getChildren()) {
                        // Only children with a note are kept, and such a child must also have a
                        // date, because that value is read with toString.
                        if (noteSnapshot.hasChild("note")) {
                            String key = noteSnapshot.getKey();
                            List<String> note = new ArrayList<>();
                            Object dateValue = noteSnapshot.child("date").getValue();
                            Object noteValue = noteSnapshot.child("note").getValue();
                            Object typeValue = noteSnapshot.child("type").getValue();
                            note.add(key);
                            note.add(dateValue.toString());
                            note.add(noteValue.toString());
                            // Each note becomes [key, date, note, type], with type "" when absent,
                            // so every note has four strings.
                            if (typeValue != null) {
                                note.add(typeValue.toString());
                            } else {
                                note.add("");
                            }
                            studentNotes.notes.add(note);
                        }
                    }
                    // Dates are compared by their numeric value.
                    studentNotes.notes.sort(Comparator.comparingDouble(note -> Double.parseDouble(note.get(1))));
                    GlobalVar.studentNotesList.add(studentNotes);
                }
            }
        }
    }

    /**
     * The class's assignments, oldest first, from its classInfo node.
     */
    public List<Assignment> loadAssignments(DataSnapshot snapshot) {
        // Each child needs a title to be kept; date, details, category, maxPoints, classroomId and
        // classroomByApp are set only when present and otherwise keep the values the Assignment
        // constructor gives.
        List<Assignment> assignments = new ArrayList<>();
        if (snapshot.hasChild("assignmentList")) {
            DataSnapshot assignmentsSnapshot = snapshot.child("assignmentList");
            if (assignmentsSnapshot.hasChildren()) {
                for (DataSnapshot assignmentSnapshot : assignmentsSnapshot.getChildren()) {
                    if (assignmentSnapshot.hasChild("title")) {
                        String key = assignmentSnapshot.getKey();
                        String title = assignmentSnapshot.child("title").getValue().toString();
                        Assignment assignment = new Assignment(key, title);
                        if (assignmentSnapshot.hasChild("date")) {
                            // Dates are stored in seconds and kept in milliseconds, as for
                            // attendance.
                            assignment.date = Double.valueOf(assignmentSnapshot.child("date").getValue().toString()) * 1000.0;
                        }
                        if (assignmentSnapshot.hasChild("details")) {
                            assignment.details = assignmentSnapshot.child("details").getValue().toString();
                        }
                        if (assignmentSnapshot.hasChild("category")) {
                            assignment.category = assignmentSnapshot.child("category").getValue().toString();
                        }
                        if (assignmentSnapshot.hasChild("maxPoints")) {
                            assignment.maxPoints = Double.valueOf(assignmentSnapshot.child("maxPoints").getValue().toString());
                        }
                        if (assignmentSnapshot.hasChild("classroomId")) {
                            assignment.classroomId = assignmentSnapshot.child("classroomId").getValue().toString();
                        }
                        if (assignmentSnapshot.hasChild("classroomByApp")) {
                            // Boolean.valueOf is true only for the text "true", ignoring case; any
                            // other text gives false.
                            assignment.classroomByApp = Boolean.valueOf(assignmentSnapshot.child("classroomByApp").getValue().toString());
                        }
                        // Scores and comments become [child key, value] pairs in snapshot order.
                        if (assignmentSnapshot.hasChild("data")) {
                            for (DataSnapshot entrySnapshot : assignmentSnapshot.child("data").getChildren()) {
                                String entryKey = entrySnapshot.getKey();
                                String value = entrySnapshot.getValue().toString();
                                List<String> entry = new ArrayList<>();
                                entry.add(entryKey);
                                entry.add(value);
                                assignment.scores.add(entry);
                            }
                        }
                        if (assignmentSnapshot.hasChild("comments")) {
                            for (DataSnapshot entrySnapshot : assignmentSnapshot.child("comments").getChildren()) {
                                String entryKey = entrySnapshot.getKey();
                                String value = entrySnapshot.getValue().toString();
                                List<String> entry = new ArrayList<>();
                                entry.add(entryKey);
                                entry.add(value);
                                assignment.comments.add(entry);
                            }
                        }
                        assignments.add(assignment);
                    }
                }
            }
        }
        // The sort is stable, so assignments with equal dates, including any left at the
        // constructor's date, keep snapshot order.
        assignments.sort((first, second) -> Double.compare(first.date, second.date));
        return assignments;
    }

    /**
     * Rebuilds GlobalVar.studentList from a class's student node, whose child keys are matched to
     * student ids and whose values are status flags. Details are copied from the matching record
     * in GlobalVar.allStudents, and a key with zero or several matches is skipped. With no
     * children the list stays empty and no sort runs; otherwise it is ordered by
     * settings.sortOrder.
     */
    public void loadStudentList(DataSnapshot snapshot) {
        GlobalVar.studentList = new ArrayList<>();
        if (snapshot.hasChildren()) {
            for (DataSnapshot studentSnapshot : snapshot.getChildren()) {
                String key = studentSnapshot.getKey();
                String value = studentSnapshot.getValue().toString();
                // Each key is found by a linear scan of allStudents, so loading n students costs n
                // full scans.
                List<StudentRecord> matches = GlobalVar.allStudents.stream()
                        .filter(record -> record.id.equals(key)).collect(Collectors.toList());
                if (matches.size() == 1) {
                    StudentRecord student = new StudentRecord(key, matches.get(0).firstName, matches.get(0).lastName, matches.get(0).studentId);
                    student.nickname = matches.get(0).nickname;
                    // displayName is the nickname unless that is the empty string; nickname must
                    // not be null here.
                    if (!student.nickname.equals("")) {
                        student.displayName = student.nickname;
                    } else {
                        student.displayName = student.firstName;
                    }
                    student.email = matches.get(0).email;
                    student.phone = matches.get(0).phone;
                    student.address = matches.get(0).address;
                    student.parent1Name = matches.get(0).parent1Name;
                    student.parent2Email = matches.get(0).parent2Email;
                    student.parent1Email = matches.get(0).parent1Email;
                    student.parent1Phone1 = matches.get(0).parent1Phone1;
                    student.parent1Phone2 = matches.get(0).parent1Phone2;
                    student.parent2Name = matches.get(0).parent2Name;
                    student.parent2Phone1 = matches.get(0).parent2Phone1;
                    student.parent2Phone2 = matches.get(0).parent2Phone2;
                    student.parent1Messaging = matches.get(0).parent1Messaging;
                    student.parent2Messaging = matches.get(0).parent2Messaging;
                    student.birthday = matches.get(0).birthday;
                    student.gender = matches.get(0).gender;
                    student.grade = matches.get(0).grade;
                    student.notes = matches.get(0).notes;
                    student.medicalInfo = matches.get(0).medicalInfo;
                    student.groupName = matches.get(0).groupName;
                    student.customField1 = matches.get(0).customField1;
                    student.customField2 = matches.get(0).customField2;
                    student.iep = matches.get(0).iep;
                    student.ell = matches.get(0).ell;
                    student.gate = matches.get(0).gate;
                    student.xtra = matches.get(0).xtra;
                    student.customField3 = matches.get(0).customField3;
                    student.customField4 = matches.get(0).customField4;
                    student.customField5 = matches.get(0).customField5;
                    student.customField6 = matches.get(0).customField6;
                    student.customField7 = matches.get(0).customField7;
                    student.customField8 = matches.get(0).customField8;
                    student.customField9 = matches.get(0).customField9;
                    student.customField10 = matches.get(0).customField10;
                    student.advisor = matches.get(0).advisor;
                    student.classroomId = matches.get(0).classroomId;
                    // Only the value "a" marks a student active; any other value marks the student
                    // inactive.
                    if (value.equals("a")) {
                        student.status = "active";
                    } else {
                        student.status = "inactive";
                    }
                    GlobalVar.studentList.add(student);
                }
            }
            // "first" and "last" use String.compareTo, which is case-sensitive: "Zoe" sorts before
            // "adam" because capitals come first.
            if (GlobalVar.settings.sortOrder.equals("first")) {
                Collections.sort(GlobalVar.studentList, (first, second) -> first.firstName.compareTo(second.firstName));
                return;
            }
            if (GlobalVar.settings.sortOrder.equals("last")) {
                Collections.sort(GlobalVar.studentList, (first, second) -> first.lastName.compareTo(second.lastName));
                return;
            }
            // The "id" order compares studentId with AlphanumComparator; any other sortOrder falls
            // back to last name below.
            if (GlobalVar.settings.sortOrder.equals("id")) {
                AlphanumComparator comparator = new AlphanumComparator();
                boolean swapped;
                // Bubble sort by student id
                do {
                    // Each pass swaps adjacent pairs the comparator puts out of order and the loop
                    // ends after a pass with no swap. Example with order A < B < C on [C, A, B]:
                    // pass one gives [A, C, B] then [A, B, C], and pass two swaps nothing.
                    // Swapping only on a result above 0 keeps equal ids in their order.
                    swapped = false;
                    int next;
                    // With fewer than two students the bound is 0 or -1, so the pass does nothing
                    // and the loop ends.
                    for (int index = 0; index < GlobalVar.studentList.size() - 1; index = next) {
                        String studentId = GlobalVar.studentList.get(index).studentId;
                        next = index + 1;
                        if (comparator.compare(studentId, GlobalVar.studentList.get(next).studentId) > 0) {
                            Collections.swap(GlobalVar.studentList, index, next);
                            swapped = true;
                        }
                    }
                } while (swapped);
            } else {
                Collections.sort(GlobalVar.studentList, (first, second) -> first.lastName.compareTo(second.lastName));
            }
        }
    }
}
