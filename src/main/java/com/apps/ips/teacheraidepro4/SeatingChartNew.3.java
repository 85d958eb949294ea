package com.apps.ips.teacheraidepro4;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.io.BaseEncoding;

import base.BaseActivity;

import compat.ColorHelper;

import drawable.CircularDrawable;
import drawable.RoundedBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import app.model.ClassroomData;
import app.model.GradeCalculator;

/**
 * Seating chart screen: seats are views positioned by margins, with per-seat badges that change
 * with the selected mode (call, notes, attendance or scores), plus PDF export and grade entry.
 */
public class SeatingChartNew extends BaseActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {

    public GlobalVar globalVar;
    public int studentCount;
    public int chartNumber2;
    public String market, deviceType, mode;
    public float deviceScale, density;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public final int columnCount;
    public int[][] seatPositions, scaledPositions;
    public TextView[] badgeViews;
    public ImageView[] endIcons;
    public LinearLayout[] seatLayouts;
    public LinearLayout[] numberBadges;
    public boolean[] seatSelected;
    public boolean showFront, isLoaded, hasDocsApp, useLargeIcons, hasUnsavedChanges;
    public boolean layoutChanged, seatsLocked;
    public int currentIndex = 0;
    public int assignmentIndex;
    public int attendanceIndex;
    public int chartCount;
    public TypedValue outValue;
    public LinearLayout chartLayout2;
    public TextView footerView, assignmentLabel;
    public MaterialButtonToggleGroup modeToggle;
    public BottomNavigationView bottomNav;
    public String decimalSeparator;
    public int spacing, rowSpacing;
    public int screenWidthDp, screenHeightPx;


    /**
     * Only the first studentCount entries of seatSelected are counted.
     */
    public void countChecked() {
        chartCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (seatSelected[i]) {
                chartCount++;
            }
        }
    }

    /**
     * seatLayouts and seatPositions are indexed in parallel with studentList. Only active students
     * with a laid-out view are read, and all others keep their stored positions.
     */
    public void saveSeatPositions() {

        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (GlobalVar.studentList.get(i).status.equals("active")) {
                if (seatLayouts[i] != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatLayouts[i].getLayoutParams();
                    if (layoutParams != null) {
                        // Seat positions are the views' left and top margins inside the
                        // RelativeLayout, in pixels.
                        seatPositions[i][0] = layoutParams.leftMargin;
                        seatPositions[i][1] = layoutParams.topMargin;
                    }
                }
            }
        }
    }

    public String formatNumber(float inputNumber) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        // At most one fraction digit, rounded half up. 1234.56 gives "1,234.6" with '.' and
        // "1.234,6" otherwise. Any separator other than "." is treated as ','.
        DecimalFormat formatter = new DecimalFormat("###,###.###", symbols);

        formatter.setRoundingMode(RoundingMode.HALF_UP);
        formatter.setMinimumFractionDigits(0);
        // Whole values print without a fraction, so 7.0 gives "7".
        formatter.setMaximumFractionDigits(1);

        return formatter.format(inputNumber);
    }

    public void refreshSeatLabels() {

        TextView label;

        // Mode is "Call", "Notes" or "Attendance", and any other value shows scores. Each branch
        // resets the badges for its mode.
        if (mode.equals("Call")) {
            assignmentLabel.setText("");
            assignmentLabel.setEnabled(false);
            for (int i = 0; i < studentCount; i++) {

                label = badgeViews[i];
                label.setVisibility(View.VISIBLE);
                label.setText("\u270B");
            }
            refreshHandIndicators();

        } else if (mode.equals("Notes")) {
            assignmentLabel.setText("");
            assignmentLabel.setEnabled(false);
            for (int i = 0; i < studentCount; i++) {

                label = badgeViews[i];
                label.setVisibility(View.VISIBLE);
                label.setText("+");
                label.setTextColor(ColorHelper.getColor(this,R.color.slate));
                label.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (mode.equals("Attendance")) {
            // With no attendance taken, badges are hidden and the label shows the generic
            // attendance title.
            if (GlobalVar.attendanceList.size() > 0) {
                assignmentLabel.setEnabled(true);
                DateFormat formatter = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
                // attendanceIndex must be a valid index here. This branch runs only when the list
                // is non-empty.
                assignmentLabel.setText(formatter.format(new Date(GlobalVar.attendanceList.get(attendanceIndex).date)));

                // This loop runs over studentList.size() rather than studentCount, so badgeViews
                // must hold an entry for every student in the list.
                for (int i = 0; i < GlobalVar.studentList.size(); i++) {

                    label = badgeViews[i];
                    label.setVisibility(View.VISIBLE);
                    showSeatResponse(i);
                }
            } else {
                assignmentLabel.setEnabled(true);
                assignmentLabel.setText(getString(R.string.attendance));

                for (int i = 0; i < studentCount; i++) {
                    label = badgeViews[i];
                    label.setText("");
                    label.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // assignmentIndex 0 shows the total, and n >= 1 maps to assignmentList[n-1].
            if (assignmentIndex==0) {
                assignmentLabel.setText("** " + getString(R.string.total) + " **");
                assignmentLabel.setEnabled(true);
            } else {
                assignmentLabel.setText(GlobalVar.assignmentList.get(assignmentIndex-1).name);
                assignmentLabel.setEnabled(true);
            }

            for (int i = 0; i < GlobalVar.studentList.size(); i++) {

                label = badgeViews[i];
                label.setVisibility(View.VISIBLE);
                showSeatScore(i);
            }
        }
    }

    public void showStudentDialog(String name1, String name2, String picId) {
        int nameFontSize, imageSize;
        nameFontSize = 20;

        if (deviceType.equals("ltablet")) {
            nameFontSize = 28;
        } else if (deviceType.equals("mtablet")) {
            nameFontSize = 26;
        }

        // When the row spacing is at least the screen height, a fifth of it is used, so the photo
        // does not exceed the dialog.
        if (rowSpacing < screenHeightPx) {
            imageSize = rowSpacing / 2;
        } else {
            imageSize = rowSpacing / 5;
        }
        int padding = (int) (density * 5);

        // Create layout for image and name
        LinearLayout studentLayout = new LinearLayout(this);
        studentLayout.setOrientation(LinearLayout.VERTICAL);
        studentLayout.setGravity(Gravity.CENTER);
        studentLayout.setPadding(0, padding * 2, 0, padding * 2);

        LinearLayout imageLayout = new LinearLayout(this);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayout.setLayoutParams(imageParams);

        // Student name
        LinearLayout nameLayout = new LinearLayout(this);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nameLayout.setLayoutParams(nameParams);
        nameLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        TextView nameView = new TextView(SeatingChartNew.this);
        nameView.setTextSize(nameFontSize);
        nameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setSingleLine(true);
        nameView.setText(name1 + " " + name2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setPadding(padding * 2, 0, padding * 2, 0);
        nameLayout.addView(nameView);

        ImageView imageView = new ImageView(SeatingChartNew.this);
        String imagePath = getExternalFilesDir(null) + "/" + "Photos" + "/" + picId + ".jpg";
        File file = new File(imagePath);
        if (file.exists()) {
            // If the photo cannot be decoded, the dialog shows only the name.
            try {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), imagePath);
                Bitmap bitmap = bitmapDrawable.getBitmap();
                Bitmap bmap = ThumbnailUtils.extractThumbnail(bitmap, imageSize, imageSize);

                CircularDrawable rbi = RoundedBitmapFactory.create(getResources(), bmap);
                rbi.setCircular(true);
                imageView.setImageDrawable(rbi);
                studentLayout.addView(imageView);
            } catch (Exception e) {
            }
        }

        studentLayout.addView(nameLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
        builder.setView(studentLayout);

        builder.setCancelable(true)
                .setPositiveButton(getString(R.string.call_another), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Picks another student after this dialog closes, so each call opens a
                        // fresh dialog.
                        callRandomStudent();
                    }
                });

        builder.setNeutralButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void vibrate2() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        final int duration = 50; // milliseconds
        vibrator.vibrate(duration);
    }

    public void exportPdf(boolean markers, boolean names, boolean serialNumbers, boolean scores) {

        File file;
        String htmlToUse;
        float width, height;
        boolean landscape;
        String classTitle = GlobalVar.classList.get(GlobalVar.session.classIndex).name;
        int maxWidth = 1000;
        int maxHeight = 1400;
        // Characters not allowed in file names become '-', so "Math 7/8" is written as "Math
        // 7-8_SeatingChart.pdf".
        String fileName = classTitle.replaceAll("[\\\\/?:\"*><|]", "-");
        file = new File(getExternalFilesDir(null) + "/" + "PDF/SeatingCharts/" + fileName + "_SeatingChart.pdf");
        // Any earlier export with the same cleaned title is removed first. Two classes whose
        // titles clean to the same name share one file.
        if (file.exists()) {
            file.delete();
        }

        // Chart data and seat margins are stored before the bitmap is built, so the export uses
        // the layout currently on screen.
        saveChart();
        saveSeatPositions();

        ClassroomData routines = new ClassroomData();
        Bitmap bitmap = routines.createSeatingChart(SeatingChartNew.this, GlobalVar.session.classIndex, chartNumber2, markers, names,serialNumbers, scores);

        if (bitmap.getWidth() > bitmap.getHeight()) {

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // A long side more than 1.35 times the short side is scaled to 950 px wide. Otherwise
            // the short side is pinned to 650, so the long side stays at most about 650*1.35 ≈
            // 877.
            if (((double) width / height) > 1.35) {
                width = 950;
                // Integer math runs before the float assignment. A 2000x1000 bitmap (ratio 2.0 >
                // 1.35) becomes 950 wide and 950*1000/2000 = 475 high.
                height = 950 * bitmap.getHeight() / bitmap.getWidth();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                String encodedBytes = BaseEncoding.base64().encode(bytes);
                String query = "src=\"data:image/png;base64," + encodedBytes +
                        "\" height=\"" + (int) height + "\" width=\"" + (int) width + "\"";
                query = "<img " + query + ">";
                htmlToUse = query;
            } else {
                // A 1200x1000 bitmap (ratio 1.2, not above 1.35) is pinned to 650 high and
                // 650*1200/1000 = 780 wide, so near-square charts get a smaller long side than
                // elongated ones.
                width = 650 * bitmap.getWidth() / bitmap.getHeight();
                height = 650;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();

                String encodedBytes = BaseEncoding.base64().encode(bytes);
                String query = "src=\"data:image/png;base64," + encodedBytes +
                        " \" height=\"" + (int) height + "\" width=\"" + (int) width + "\"";
                query = "<img " + query + ">";
                htmlToUse = query;
            }
            landscape = true;

        } else {

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // Portrait mirror of the landscape branch. A ratio above 1.35 pins the height to 950,
            // otherwise the width is pinned to 650, with the other side scaled by integer math.
            if (((double) height / width) > 1.35) {
                width = 950 * bitmap.getWidth() / bitmap.getHeight();
                height = 950;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                String encodedBytes = BaseEncoding.base64().encode(bytes);
                String query = "src=\"data:image/png;base64," + encodedBytes +
                        "\" height=\"" + (int) height + "\" width=\"" + (int) width + "\"";
                query = "<img " + query + ">";
                htmlToUse = query;
            } else {
                height = 650 * bitmap.getHeight() / bitmap.getWidth();
                width = 650;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();

                String encodedBytes = BaseEncoding.base64().encode(bytes);
                String query = "src=\"data:image/png;base64," + encodedBytes +
                        "\" height=\"" + (int) height + "\" width=\"" + (int) width + "\"";
                query = "<img " + query + ">";
                htmlToUse = query;
            }
            landscape = false;
        }
        WebView myWebView = new WebView(SeatingChartNew.this);
        // The WebView is never attached to a window, so it gets an explicit 1000x1400 frame here;
        // without one it has no size to render into.
        myWebView.layout(0, 0, maxWidth, maxHeight);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        final File finalFile = file;
        final boolean finalLandscape = landscape;
        myWebView.setPadding(2 * spacing, 2 * spacing, 2 * spacing, 2 * spacing);

        final WebView webView =  myWebView;

        webView.loadDataWithBaseURL(null, htmlToUse, "text/html", "utf-8", null);
        // The PDF is written by this listener once the WebView has drawn the HTML. This method
        // returns before the file exists.
        webView.setPictureListener(new PdfPictureListener(SeatingChartNew.this, webView, finalLandscape, finalFile));
    }

    public void showGradeEntryDialog(int index) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The dialog can only be closed with Save or Cancel, so the keyboard hiding in those
        // handlers always runs.
        dialogBuilder.setCancelable(false);

        int padding;
        int paddingSmall, paddingLarge;

        if (screenWidthDp < 350) {
            padding = (int) (density * 20);
        } else {
            padding = (int) (density * 50);
        }

        paddingSmall = 2 * spacing;
        paddingLarge = 4 * spacing;

        LinearLayout topContainer = new LinearLayout(this);
        topContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);
        headerContainer.setGravity(Gravity.START);
        headerContainer.setPadding(paddingSmall, paddingLarge, paddingSmall, paddingLarge - spacing);

        LinearLayout nameContainer = new LinearLayout(this);
        nameContainer.setOrientation(LinearLayout.VERTICAL);
        nameContainer.setGravity(Gravity.CENTER);

        TextView firstNameText = new TextView(this);
        firstNameText.setPadding(paddingSmall, 0, 0, 0);
        firstNameText.setTextSize(18);
        firstNameText.setTextColor(ColorHelper.getColor(this,R.color.prime));
        firstNameText.setText(GlobalVar.studentList.get(index).firstName + " " + GlobalVar.studentList.get(index).lastName);

        TextView lastNameText = new TextView(this);
        lastNameText.setPadding(paddingSmall, 0, 0, 0);
        lastNameText.setTextSize(15);
        lastNameText.setTextColor(ColorHelper.getColor(this,R.color.dim));
        lastNameText.setText(GlobalVar.studentList.get(index).details);

        nameContainer.addView(firstNameText);
        nameContainer.addView(lastNameText);

        String picId = GlobalVar.studentList.get(index).id;
        String imagePath = getExternalFilesDir(null) + "/" + "Photos" + "/" + picId + ".jpg";
        File file = new File(imagePath);
        if (file.exists()) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), imagePath);
            Bitmap bitmap = bitmapDrawable.getBitmap();
            Bitmap bmap = ThumbnailUtils.extractThumbnail(bitmap, 10 * spacing, 10 * spacing);

            CircularDrawable rbi = RoundedBitmapFactory.create(getResources(), bmap);
            rbi.setCircular(true);
            ImageView studentImage = new ImageView(this);
            studentImage.setImageDrawable(rbi);
            headerContainer.addView(studentImage);
        }

        headerContainer.addView(nameContainer);
        topContainer.addView(headerContainer);
        LinearLayout lineContainer2 = new LinearLayout(this);

        lineContainer2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        lineContainer2.setBackgroundColor(ColorHelper.getColor(this,R.color.lightline));
        topContainer.addView(lineContainer2);

        LinearLayout assignmentContainer = new LinearLayout(this);
        assignmentContainer.setOrientation(LinearLayout.HORIZONTAL);
        assignmentContainer.setGravity(Gravity.CENTER);
        assignmentContainer.setPadding(paddingSmall, paddingSmall, paddingSmall, spacing);

        TextView assignmentNameText = new TextView(this);
        assignmentNameText.setPadding(paddingSmall, 0, 0, 0);
        assignmentNameText.setTextSize(16);
        assignmentNameText.setTextColor(ColorHelper.getColor(this,R.color.prime));
        // This dialog requires assignmentIndex >= 1, because index 0 is the "Total" view and the
        // assignment list is offset by one.
        assignmentNameText.setText(GlobalVar.assignmentList.get(assignmentIndex -1).name);

        assignmentContainer.addView(assignmentNameText);
        topContainer.addView(assignmentContainer);

        LinearLayout scoreContainer = new LinearLayout(this);
        scoreContainer.setOrientation(LinearLayout.HORIZONTAL);
        scoreContainer.setGravity(Gravity.CENTER);
        scoreContainer.setPadding(padding, 0, padding, paddingSmall);

        int fieldWidth = (int) (density * 140);
        final EditText scoreEditText = new EditText(this);
        scoreEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        scoreEditText.setWidth(fieldWidth);
        scoreEditText.setHint(getString(R.string.score));

        scoreEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextView maxGradeText = new TextView(this);
        // The cast truncates the maximum, so 9.5 points shows as "/ 9".
        maxGradeText.setText(" / " + (int) GlobalVar.assignmentList.get(assignmentIndex - 1).maxPoints);
        maxGradeText.setPadding(0, 0, paddingSmall + spacing, 0);
        maxGradeText.setTextSize(16);

        String studentId = GlobalVar.studentList.get(index).id;

        // Each score entry is a list whose item 0 is the student id and item 1 the stored score.
        // Only the first match is used, and no match leaves "" for getDisplayScore.
        List<List<String>> studentScores = GlobalVar.assignmentList.get(assignmentIndex -1).scores
                .stream().filter(list -> list.get(0).equals(studentId)).collect(Collectors.toList());
        String existingScore = "";
        if (!(studentScores.size() == 0)) {
            existingScore = studentScores.get(0).get(1);
        }
        GradeCalculator gcalc = new GradeCalculator();
        String displayScore = gcalc.getDisplayScore(this,existingScore);
        scoreEditText.setText(displayScore);

        String enteredText = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        final EditText editText1 = scoreEditText;

        // The value is the default input method's id. Keyboards without that prefix are limited to
        // minus, digits and the locale's decimal separator. Keyboards with it keep free input, and
        // '.' is rewritten only when the separator is ','.
        if (!enteredText.contains("com.sec.android.inputmethod")) {
            scoreEditText.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + String.valueOf(decimalFormatSymbols.getDecimalSeparator())));
        } else {
            if (String.valueOf(decimalFormatSymbols.getDecimalSeparator()).equals(",")) {
                // Samsung keyboard: turn a typed '.' into the locale's ',' separator
                scoreEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String enteredText = editText1.getText().toString();
                        // A '.' typed after a ',' already present is a second separator and is
                        // dropped: "12,5." becomes "12,5". Otherwise every '.' becomes ',': "12."
                        // becomes "12,". The setText call re-enters this method, but no '.'
                        // remains, so it stops there.
                        if (enteredText.endsWith(".") && enteredText.contains(",")) {
                            String fixedText = enteredText.replace(".", "");
                            editText1.setText(fixedText.replace(".", ","));
                            editText1.setSelection(fixedText.length());
                        } else if (enteredText.contains(".")) {
                            editText1.setText(enteredText.replace(".", ","));
                            editText1.setSelection(enteredText.length());
                        }
                    }
                });
            }
        }

        final EditText finalScoreEditText = scoreEditText;
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(outValue.resourceId);
        imageView.setImageResource(R.drawable.outline_person_search_24);
        imageView.setPadding(spacing, spacing, spacing, spacing);
        imageView.setColorFilter(ColorHelper.getColor(this,R.color.slate), PorterDuff.Mode.MULTIPLY);
        final ImageView finalImageView = imageView;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStudentNameMenu(finalImageView, finalScoreEditText);
            }
        });

        scoreContainer.addView(scoreEditText);
        scoreContainer.addView(maxGradeText);
        scoreContainer.addView(imageView);

        topContainer.addView(scoreContainer);

        LinearLayout commentContainer = new LinearLayout(this);
        commentContainer.setOrientation(LinearLayout.VERTICAL);
        commentContainer.setPadding(paddingLarge, spacing, paddingLarge, spacing);
        commentContainer.setBackgroundResource(R.drawable.border);

        // Same id/value layout as scores. A missing comment leaves the field empty.
        List<List<String>> studentComments = GlobalVar.assignmentList.get(assignmentIndex -1).comments
                .stream().filter(list -> list.get(0).equals(studentId)).collect(Collectors.toList());
        String existingComment = "";
        if (studentComments.size() > 0) {
            List<String> scoreInfo = studentComments.get(0);
            existingComment = scoreInfo.get(1);
        }

        EditText commentEditText = new EditText(this);

        commentEditText.setHint(getString(R.string.comment));
        commentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        commentEditText.setSingleLine(true);
        commentEditText.setText(existingComment);
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Strip any line breaks from the comment
            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                // Walks from the end so each removal shifts only characters already checked. This
                // also strips every break from pasted multi-line text.
                for (int i = len; i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n")) {
                        s.replace(i - 1, i, "");
                    }
                }
            }
        });

        commentContainer.addView(commentEditText);
        topContainer.addView(commentContainer);

        final EditText finalScoreField = scoreEditText;
        final EditText finalCommentField = commentEditText;
        final int finalIndex = index;

        scoreEditText.setSelectAllOnFocus(true);
        // Focus is requested before the dialog exists, so the keyboard is forced open rather than
        // waiting for a tap. setSelectAllOnFocus lets a new score replace the old one in one go.
        scoreEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

        dialogBuilder.setView(topContainer);

        dialogBuilder.setPositiveButton(getString(R.string.save), new SaveClickListener(this,finalScoreField,finalCommentField,finalIndex));

        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(finalScoreField.getWindowToken(), 0);
            }
        });

        Dialog dialog = dialogBuilder.create();
        // Resize mode keeps the score and comment fields above the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        // Called after show(), once the window exists. On screens 600dp wide and up the dialog is
        // fixed at 500dp instead of stretching across the screen.
        if (screenWidthDp >= 600) {
            dialog.getWindow().setLayout((int) (500 * density), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showExportOptionsDialog() {
        final String[] items = new String[]{ getString(R.string.markers), getString(R.string.names),
                getString(R.string.serial_numbers), getString(R.string.scores)};
        // Order matches items and the exportPdf parameters: markers, names, serial numbers,
        // scores. Only markers start checked. The listener updates this array in place, so the
        // export button reads the final choices.
        final boolean[] checked = {true, false, false, false};

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.export_options));
        builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int n, boolean isChecked) {
                if (isChecked) {
                    checked[n] = true;
                } else {
                    checked[n] = false;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.export), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                exportPdf(checked[0], checked[1], checked[2], checked[3]);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();
    }
}
