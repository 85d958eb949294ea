/*
 * Lets the user paste tab-separated rows from the clipboard, shows them in a scrollable grid with
 * one tappable header per column, and turns the labelled columns into student records.
 * pasteFromClipboard splits the text into cellData and sets rowCount and columnCount.
 * createCellViews, layoutGrid and syncColumnWidths then rebuild the grid, in that order. Tapping a
 * header opens showColumnPicker to assign a field title; the process button runs mapColumns, which
 * turns header titles into columnMapped and columnIndex, then showImportChoice calls
 * importStudents, which writes each non-empty row to the shared GlobalVar lists and to Firebase
 * Realtime Database. onSaveInstanceState and onCreate carry counts, cells and header titles across
 * activity recreation.
 */
package com.apps.ips.teacheraidepro4;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.ClassInfo;
import app.model.GradeTable;
import app.model.ScrollViewListener;
import app.model.StudentRecord;

/**
 * Activity that owns all import state in instance fields, including per-row values that
 * importStudents fills and then reads for each row in turn.
 */
public class ImportCSVView extends AppCompatActivity {

    public String market;
    public String deviceType;
    public float scale;
    public int screenHeight;
    public int screenWidth;
    public int screenWidthDp;
    public int paddingUnit;
    public TextView cornerView;
    public double zoom;
    /**
     * Per-row values: importStudents overwrites each of these parent fields for every imported row
     * before reading it, so nothing carries over from one row to the next.
     */
    public String parent1Name;
    public String parent1Phone1;
    public String parent1Phone2;
    public String parent1Email;
    public String parent2Name;
    public String parent2Phone1;
    public String parent2Phone2;
    public String parent2Email;
    public TextView hintView;
    public TextView helpLink;
    public LinearLayout step1Layout;
    public LinearLayout step2Layout;
    public TextView pasteButton;
    public TextView importedLabel;
    public TextView processButton;
    /**
     * Private mode for the "UserDB" preferences opened in onCreate.
     */
    public int mode = Context.MODE_PRIVATE;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public FirebaseDatabase database;
    public FirebaseAuth auth;

    /**
     * Array capacities: maxStudents sizes cellViews and rowNumberViews, maxColumns bounds the
     * columns kept per paste, and maxRows caps both the pasted row count and the class list size
     * checked in importStudents.
     */
    public int maxStudents = 2500;
    public int maxColumns = 40;
    public int maxRows = 400;

    /**
     * Per-row values, like the parent fields above, rewritten by importStudents before use.
     */
    public String advisor;
    public String custom1;
    public String custom2;
    public String gender;
    public String phone;
    public String email;
    public String address;
    /**
     * Titles of the two custom fields, read from the settings in onCreate.
     */
    public String[] customTitles = new String[2];

    /**
     * Set by showImportChoice when its first item is chosen; importStudents then still adds new
     * students to the master list but adds nobody to the current class.
     */
    public boolean importCancelled;
    /**
     * Indexed by field position 0–17, in the same order as the picker's title list.
     * columnMapped[k] says whether some header carries field k's title, and columnIndex[k] is that
     * header's column. mapColumns fills both and importStudents reads them.
     */
    public boolean[] columnMapped = new boolean[maxColumns];
    public int[] columnIndex = new int[maxColumns];
    /**
     * False after mapColumns when any shown column still has an empty header.
     */
    public boolean columnsValid = false;
    public int prevRowCount;
    public int prevColumnCount;
    public TableRow headerRow;
    public TableLayout rowNumberTable;
    public TableLayout dataTable;
    public LinearLayout headerContainer;
    /**
     * Views rebuilt by createCellViews; only the first rowCount by columnCount entries belong to
     * the current grid, and entries past those counts may still hold views from an earlier, larger
     * paste.
     */
    public TextView[][] cellViews = new TextView[maxStudents][maxColumns];
    public TextView[] rowNumberViews = new TextView[maxStudents];
    public TextView[] headerViews = new TextView[maxColumns];
    public int rowCount = 0;
    public int columnCount = 0;
    /**
     * Two scroll containers whose listeners in onCreate copy each other's offsets, keeping the
     * header row over the matching data columns.
     */
    public GradeTable headerScroll = null;
    public GradeTable dataScroll = null;
    public TableRow[] rowNumberRows = new TableRow[maxRows];
    public TableRow[] dataRows = new TableRow[maxRows];
    /**
     * Text of each pasted cell, reset to "" before every paste; layoutGrid, onSaveInstanceState
     * and importStudents all read it within rowCount and columnCount.
     */
    public String[][] cellData = new String[maxRows][maxColumns];
    /**
     * Read from the "fromAnotherApp" extra; when true, onCreate hides the paste step and shows
     * only the process step.
     */
    public boolean launchedFromOtherApp = false;
    public String otherAppData = "";

    /**
     * Shared singleton holding the class list, master student list, current class's student list
     * and settings that importStudents updates.
     */
    public GlobalVar g = GlobalVar.getInstance();

    public View.OnClickListener cellClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // createCellViews gives each header its column index as view id, so the id tells which
            // column was tapped.
            final int column = view.getId();
            showColumnPicker(column);
        }
    };

    public View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener()
    {

        @Override
        public boolean onLongClick(View view) {

            // A long-press gives the column the same title as the picker's first item and colours
            // it as assigned; mapColumns skips such columns, so they are neither imported nor
            // counted as empty.
            int column = view.getId();
            headerViews[column].setText(getString(R.string.sc42));
            headerViews[column].setBackgroundColor(Color.rgb(197,226,109));

            return true;
        }
    };

    /**
     * Static accessors used by the scroll listeners in onCreate to reach the other pane from
     * inside their anonymous classes.
     */
    public static GradeTable getHeaderScroll(ImportCSVView view) {
        return view.headerScroll;
    }

    public static GradeTable getDataScroll(ImportCSVView view) {
        return view.dataScroll;
    }

    /**
     * Rebuilds the field map from the header texts. An empty header clears columnsValid, a header
     * equal to columnTitles[0] is skipped, and any other header is matched against
     * columnTitles[1..18], so title i+1 marks field i. Example: headers showing the sc31 title,
     * the skip title and the sc34 title give columnMapped[0] with columnIndex[0]=0 and
     * columnMapped[1] with columnIndex[1]=2. If two headers hold the same title, the later column
     * wins.
     */
    public void mapColumns(){

        // Slot 0 holds the skip title; slots 1–18 repeat showColumnPicker's list in the same
        // order, so the offsets must stay in step with that list and with the field indices in
        // importStudents.
        String[] columnTitles = new String[19];
        columnTitles[0] = getString(R.string.sc42);
        columnTitles[1] = getString(R.string.sc31);
        columnTitles[2] = getString(R.string.sc34);
        columnTitles[3] = getString(R.string.sc33);
        columnTitles[4] = getString(R.string.sc32);
        columnTitles[5] = getString(R.string.im46);
        columnTitles[6] = getString(R.string.sc6);
        columnTitles[7] = getString(R.string.sc30);
        columnTitles[8] = getString(R.string.sc28);
        columnTitles[9] = customTitles[0];
        columnTitles[10] = customTitles[1];
        columnTitles[11] = getString(R.string.sc20);
        columnTitles[12] = getString(R.string.sc21);
        columnTitles[13] = getString(R.string.sc22);
        columnTitles[14] = getString(R.string.sc19);
        columnTitles[15] = getString(R.string.sc25);
        columnTitles[16] = getString(R.string.sc26);
        columnTitles[17] = getString(R.string.sc27);
        columnTitles[18] = getString(R.string.sc23);

        //Clear maps
        for (int i = 0; i < 29; i++){
            columnMapped[i] = false;
        }

        // Starts true; only an empty header can make it false.
        columnsValid = true;

        for (int j = 0; j < columnCount; j++) {

            // The placeholder is set as a hint, not as text, so an unassigned header reads as ""
            // here. Header text only becomes non-empty through the picker, the long-press or a
            // state restore.
            if (headerViews[j].getText().toString().equals("")) {

                columnsValid = false;

            } else if (!headerViews[j].getText().toString().equals(getString(R.string.sc42))) {

                for (int i = 0; i < 18; i++) {
                    if (headerViews[j].getText().toString().equals(columnTitles[i + 1])) {
                        columnMapped[i] = true;
                        columnIndex[i] = j;
                    }
                }
            }
        }
    }

    /**
     * Allocates fresh views for the current rowCount and columnCount without attaching them;
     * layoutGrid attaches them afterwards, so callers empty the containers first. Sizes convert
     * dp-like values to pixels: with scale 2.0 and zoom 1.2, height is (int)(45*2*1.2+0.5)=108,
     * the minimum cell width is 192 and the row label width is 48.
     */
    public void createCellViews() {

        int height = (int)(45.0f * scale * zoom + 0.5);
        int width = (int)(80.0f * scale * zoom + 0.5) ;
        int labelWidth = (int)(20.0f * scale * zoom + 0.5);

        for (int j = 0; j < columnCount; j++) {

            headerViews[j] = new TextView(this);
            headerViews[j].setBackgroundColor(Color.WHITE);
            headerViews[j].setTextColor(Color.BLACK);
            headerViews[j].setHeight(height);
            headerViews[j].setGravity(Gravity.CENTER);
            headerViews[j].setHint(getString(R.string.im149));
            headerViews[j].setTypeface(null, Typeface.BOLD);
            // This later call replaces the white background set above, so unassigned headers show
            // rgb(248,120,120) until a title is chosen.
            headerViews[j].setBackgroundColor(Color.rgb(248,120,120));
            headerViews[j].setTextColor(Color.BLACK);
            headerViews[j].setHintTextColor(Color.BLACK);
            // The id equals the column index; both header listeners and showColumnPicker rely on
            // it.
            headerViews[j].setId(j);
            headerViews[j].setOnClickListener(cellClickListener);
            headerViews[j].setOnLongClickListener(cellLongClickListener);
        }

        for (int i = 0; i < rowCount; i++) {

            rowNumberViews[i] = new TextView(this);
            rowNumberViews[i].setTextColor(Color.BLACK);
            rowNumberViews[i].setBackgroundColor(Color.WHITE);
            rowNumberViews[i].setWidth(labelWidth);
            // Row labels are 1-based: row index 0 shows "1".
            rowNumberViews[i].setText("" + (i+1));
            rowNumberViews[i].setTypeface(null, Typeface.BOLD);
            rowNumberViews[i].setGravity(Gravity.CENTER);

            // New TableRow objects on every build, so layoutGrid never adds a row that still
            // belongs to a previous table.
            rowNumberRows[i] = new TableRow(this);
            dataRows[i] = new TableRow(this);

            for (int j = 0; j < columnCount; j++) {

                // Cells get only a minimum width, so longer text can widen a column;
                // syncColumnWidths later copies that width to the header.
                cellViews[i][j] = new TextView(this);
                cellViews[i][j].setTextColor(Color.BLACK);
                cellViews[i][j].setBackgroundColor(Color.rgb(153,204,255));
                cellViews[i][j].setMinWidth(width);
                cellViews[i][j].setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Replaces the whole grid with the clipboard's first item, read as tab-separated lines. Rows
     * are split on newlines outside double quotes and blank lines are dropped. Rows are capped at
     * maxRows, and the column count comes from the first line only, capped at maxColumns. Example:
     * a<TAB>b, newline, "x<newline>y"<TAB>z gives two rows and two columns, with cells a, b, x y
     * and z.
     */
    public void pasteFromClipboard()
    {
        ClipboardManager cm = (ClipboardManager)getSystemService(this.CLIPBOARD_SERVICE);

        if (cm.hasPrimaryClip()){

            int originalRows;
            int originalColumns;
            int splitStart = 0;
            String lineFromClipboard;
            String[] lineArray;
            boolean insideQuotes = false;

            List<String> lines = new ArrayList<>();

            // Clears every cell so values from a longer earlier paste cannot show up in rows or
            // columns of this one.
            for (int i = 0; i < maxRows; i++) {
                for (int j = 0; j < maxColumns; j++) {

                    cellData[i][j] = "";
                }
            }

            //Put all clipboard contents in a single-index string
            lineFromClipboard = cm.getPrimaryClip().getItemAt(0).coerceToText(this).toString();

            //Split clipboard data up by row, ignoring line breaks inside quotes
            for(int i = 0; i < lineFromClipboard.length(); i++){

                // Each quote flips the in-quotes state. A doubled quote flips it twice and leaves
                // it unchanged, while an unmatched quote keeps all later newlines inside one row.
                if(lineFromClipboard.charAt(i) == '\"') {

                    insideQuotes = !insideQuotes;
                }else if (lineFromClipboard.charAt(i) == '\n' && !insideQuotes) {

                    // Consecutive newlines give empty substrings, which are skipped so blank lines
                    // never become rows. A carriage return before a newline stays at the end of
                    // the line, lands in that row's last cell, and is removed later only by trim
                    // in importStudents.
                    if (!lineFromClipboard.substring(splitStart, i).equals("")) {

                        lines.add(lineFromClipboard.substring(splitStart, i));
                    }

                    // The next row starts just after the newline.
                    splitStart = i + 1;
                }
            }

            // Adds the final line when the text does not end with a newline.
            if (!lineFromClipboard.substring(splitStart).equals("")) {

                lines.add(lineFromClipboard.substring(splitStart));
            }
            //End splitting data up by row

            originalRows = Math.min(lines.size(), maxRows);

            //Find and record number of columns from first row
            originalColumns = lines.isEmpty() ? 0 : Math.min(lines.get(0).split("\t").length, maxColumns);

            //Rows/columns before pasting new data
            prevRowCount = rowCount;
            prevColumnCount = columnCount;

            //Record number of rows and columns after pasting new data
            columnCount = originalColumns;
            // From here on, rowCount and columnCount describe the new data, which createCellViews
            // and layoutGrid read below.
            rowCount = originalRows;

            //Split data into columns, store in multi-index String
            for (int i = 0; i < originalRows; i++){

                lineFromClipboard = lines.get(i);

                if (!lineFromClipboard.equals("")) {

                    // String.split drops trailing empty strings, so a line ending in tabs gives
                    // fewer cells, and the missing ones stay "" from the clearing loop. A line
                    // with more cells than the first keeps them in cellData up to maxColumns, but
                    // only the first columnCount columns are shown or can be mapped.
                    lineArray = lineFromClipboard.split("\t");

                    for (int j = 0; j < lineArray.length && j < maxColumns; j++) {

                        // Every quote character is removed, not only enclosing ones, and embedded
                        // newlines become spaces so each cell shows as one line.
                        cellData[i][j] = lineArray[j].replace("\n", " ").replace("\"", "");
                    }
                }
            }

            // Switches the screen from the hint to step 2 once data has been read.
            hintView.setVisibility(View.GONE);
            importedLabel.setVisibility(View.VISIBLE);
            step2Layout.setVisibility(View.VISIBLE);

            // The containers are emptied before the new views are built. headerRow and the two
            // tables are reused, and adding a view that still has a parent throws
            // IllegalStateException.
            rowNumberTable.removeAllViews();
            headerRow.removeAllViews();
            dataTable.removeAllViews();
            headerContainer.removeAllViews();

            // Order matters: the views must exist before layoutGrid attaches them, and
            // syncColumnWidths measures them only after layout.
            createCellViews();
            layoutGrid();
            syncColumnWidths();

            //If on a Chromebook and only one row was pasted, show a notice
            if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management") && rowCount == 1){

                // Notice shown when the device reports the Chromebook management feature and the
                // paste produced exactly one row.
                showAlert(getString(R.string.sm99), getString(R.string.sc63));
            }

        } else {

            // With no clip at all, the grid and counts are left untouched.
            showNoClipboardDialog();
        }
    }

    /**
     * Attaches the views from createCellViews: row labels into rowNumberTable, headers into
     * headerRow inside headerContainer, and cells into dataRows inside dataTable, copying cellData
     * into each cell. The tables' black backgrounds show through the child margins as grid lines.
     */
    public void layoutGrid() {

        TableRow.LayoutParams l = new TableRow.LayoutParams();
        // Margins are raw pixels, not scaled by density, so grid lines stay thin on every screen.
        l.setMargins(2, 1, 2, 1);

        for (int i = 0; i < rowCount; i++) {

            rowNumberRows[i].addView(rowNumberViews[i], l);
            // Row labels sit in their own table beside the horizontal scroller, so they stay
            // visible while the data scrolls sideways.
            rowNumberTable.addView(rowNumberRows[i], new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

        for (int j = 0; j < columnCount; j++) {

            headerRow.addView(headerViews[j], l);
        }

        headerContainer.addView(headerRow);

        for (int i = 0; i < rowCount; i++){

            for (int j = 0; j < columnCount; j++){

                // A restored cell is null when its Bundle key is missing, so it is shown as empty
                // text instead of failing.
                if (cellData[i][j] == null) {
                    cellData[i][j] = "";
                }

                cellViews[i][j].setText(cellData[i][j]);
                dataRows[i].addView(cellViews[i][j], l);
            }

            dataTable.addView(dataRows[i], new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }



    /**
     * Offers the skip title plus every field title that no header currently shows, then writes the
     * chosen title into the tapped header and colours it as assigned. Titles already in use are
     * not offered, so the picker itself never puts one field on two columns. Choosing the skip
     * title gives the same result as a long-press.
     */
    public void showColumnPicker(final int column) {

        final String[] choices;
        // The skip title starts the comma-joined list, so it is always choice 0.
        String menuString = getString(R.string.sc42) + ",";

        boolean titleInUse;

        //List of potential column titles
        final String[] allColumnTitles = new String[18];
        allColumnTitles[0] = getString(R.string.sc31);
        allColumnTitles[1] = getString(R.string.sc34);
        allColumnTitles[2] = getString(R.string.sc33);
        allColumnTitles[3] = getString(R.string.sc32);
        allColumnTitles[4] = getString(R.string.im46);
        allColumnTitles[5] = getString(R.string.sc6);
        allColumnTitles[6] = getString(R.string.sc30);
        allColumnTitles[7] = getString(R.string.sc28);
        allColumnTitles[8] = customTitles[0];
        allColumnTitles[9] = customTitles[1];
        allColumnTitles[10] = getString(R.string.sc20);
        allColumnTitles[11] = getString(R.string.sc21);
        allColumnTitles[12] = getString(R.string.sc22);
        allColumnTitles[13] = getString(R.string.sc19);
        allColumnTitles[14] = getString(R.string.sc25);
        allColumnTitles[15] = getString(R.string.sc26);
        allColumnTitles[16] = getString(R.string.sc27);
        allColumnTitles[17] = getString(R.string.sc23);

        // Each title is checked against all headers, at most 18 × 40 = 720 comparisons with the
        // column cap.
        for (int index = 0; index < 18; index++) {

            titleInUse = false;

            for (int i = 0; i < columnCount; i++) {

                if (headerViews[i].getText().toString().equals(allColumnTitles[index])) {
                    titleInUse = true;
                }
            }

            if (!titleInUse) {
                menuString += allColumnTitles[index] + ",";
            }
        }

        // The list is joined with commas and split again, so a title containing a comma would
        // appear as separate items.
        choices = menuString.split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(ImportCSVView.this);

        builder.setTitle(getString(R.string.im47));

        builder.setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // choices[i] is the item text itself, so the header holds the exact title string
                // that mapColumns later compares.
                headerViews[column].setText(choices[i]);
                headerViews[column].setBackgroundColor(Color.rgb(197,226,109));
            }
        });

        builder.show();
    }

        /**
         * Asks where to import. The first item only sets importCancelled; the second shows the
         * current class's name. Either choice runs importStudents and then closes the activity, so
         * the master list is updated in both cases, while dismissing the dialog without a choice
         * imports nothing.
         */
        public void showImportChoice() {

            final String[] choices = {getString(R.string.er6), g.classList.get(g.settings.classIndex).name};
            // Reset on every call so an earlier choice does not carry over.
            importCancelled = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(ImportCSVView.this);

            builder.setTitle(getString(R.string.sc59));

            builder.setItems(choices, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only the flag differs between the two items; importStudents runs either way.
                    if (i == 0) {
                        importCancelled = true;
                    }



                    importStudents();

                    // Closes the screen right after the loop; the Firebase writes it started
                    // complete asynchronously.
                    finish();
                }
            });

            builder.show();
        }


    /**
     * Waits 250 ms so the cells have been laid out, then gives each header the width of its
     * column's first-row cell. Cells can grow past their minimum width with long text, and the
     * headers live in a separate scroller, so without this the header and data columns drift
     * apart.
     */
    public void syncColumnWidths(){

        // The no-argument Handler uses the calling thread's looper, here the main thread, so the
        // Runnable may change views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                for (int j = 0; j < columnCount; j++) {

                    headerViews[j].setWidth(cellViews[0][j].getWidth());
                }

            }

        }, 250);
    }

    /**
     * Message dialog whose single button only closes it; used for validation errors and the
     * single-row notice.
     */
    public void showAlert(String title, String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(ImportCSVView.this);
        builder.setTitle(title);

        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.im34),new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which){

            }
        });

        builder.show();
    }

    /**
     * Shown when the clipboard holds no clip. The positive button opens a help video through
     * ACTION_VIEW, and the negative one only closes the dialog.
     */
    public void showNoClipboardDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(ImportCSVView.this);
        builder.setTitle(getString(R.string.sm99));

        builder.setMessage(getString(R.string.im120))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.im98), new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which){

                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.youtube.com/watch?v=5hxUxRIqRrU")));
                    }

                })
                .setNegativeButton(getString(R.string.im34), new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which){

                    }

                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Turns each grid row into a student. A row whose fields 0–2 (first name, last name and ID)
     * are all empty is skipped. A row matching a master-list record on all three values exactly
     * (case-sensitive, after trim) is only linked to the current class. Any other row becomes a
     * new master-list record, and is also linked to the class unless importCancelled is set.
     */
    public void importStudents(){

        String sFirstName;
        String sLastName;
        String sID;
        boolean studentExistsAlready;
        // Index of the last master-list match; read only when studentExistsAlready was set for the
        // same row.
        int studentIndex = -1;

        for (int i = 0; i < rowCount; i++){

            // Each field is read from its mapped column and trimmed, or set to "" when no header
            // carries its title.
            if (columnMapped[0]) {
                sFirstName = cellData[i][columnIndex[0]].trim();
            } else {
                sFirstName = "";
            }

            if (columnMapped[1]) {
                sLastName = cellData[i][columnIndex[1]].trim();
            } else {
                sLastName = "";
            }

            if (columnMapped[2]) {
                sID = cellData[i][columnIndex[2]].trim();
            } else {
                sID = "";
            }

            //Do not import if name and ID fields are all empty
            if (!(sFirstName + sLastName + sID).equals("")) {

                if (columnMapped[3]) {
                    gender = cellData[i][columnIndex[3]].trim();
                    // Gender keeps only an exact "M" or "F" after trimming; lowercase or longer
                    // values become "" and are neither stored nor written.
                    if (!gender.equals("M") && !gender.equals("F") ){
                        gender = "";
                    }
                } else {
                    gender = "";
                }

                if (columnMapped[4]) {
                    phone = cellData[i][columnIndex[4]].trim();
                } else {
                    phone = "";
                }

                if (columnMapped[5]) {
                    address = cellData[i][columnIndex[5]].trim();
                } else {
                    address = "";
                }

                if (columnMapped[6]) {
                    email = cellData[i][columnIndex[6]].trim();
                } else {
                    email = "";
                }

                if (columnMapped[7]) {
                    advisor = cellData[i][columnIndex[7]].trim();
                } else {
                    advisor = "";
                }

                if (columnMapped[8]) {
                    custom1 = cellData[i][columnIndex[8]].trim();
                } else {
                    custom1 = "";
                }

                if (columnMapped[9]) {
                    custom2 = cellData[i][columnIndex[9]].trim();
                } else {
                    custom2 = "";
                }

                if (columnMapped[10]) {
                    parent1Name = cellData[i][columnIndex[10]].trim();
                } else {
                    parent1Name = "";
                }

                if (columnMapped[11]) {
                    parent1Phone1 = cellData[i][columnIndex[11]].trim();
                } else {
                    parent1Phone1 = "";
                }

                if (columnMapped[12]) {
                    parent1Phone2 = cellData[i][columnIndex[12]].trim();
                } else {
                    parent1Phone2 = "";
                }

                if (columnMapped[13]) {
                    parent1Email = cellData[i][columnIndex[13]].trim();
                } else {
                    parent1Email = "";
                }

                if (columnMapped[14]) {
                    Log.e("TAPro33", "" + columnIndex[14]);
                    parent2Name = cellData[i][columnIndex[14]].trim();
                } else {
                    parent2Name = "";
                }

                if (columnMapped[15]) {
                    parent2Phone1 = cellData[i][columnIndex[15]].trim();
                } else {
                    parent2Phone1 = "";
                }

                if (columnMapped[16]) {
                    parent2Phone2 = cellData[i][columnIndex[16]].trim();
                } else {
                    parent2Phone2 = "";
                }

                if (columnMapped[17]) {
                    parent2Email = cellData[i][columnIndex[17]].trim();
                } else {
                    parent2Email = "";
                }

                studentExistsAlready = false;

                //Check to see if student exists in master list already
                for (int j = 0; j < g.allStudents.size(); j++) {

                    // The scan does not stop at the first hit, so if the master list holds
                    // duplicates, the last match is used.
                    if (sFirstName.equals(g.allStudents.get(j).firstName) &&
                            sLastName.equals(g.allStudents.get(j).lastName) &&
                            sID.equals(g.allStudents.get(j).studentId)) {

                        studentIndex = j;
                        studentExistsAlready = true;

                    }
                }

                // Existing students are linked only while the class list has fewer than maxRows
                // (400) entries; later rows are skipped without notice.
                if (studentExistsAlready) {

                    //Only add to class if selected and class list isn't filled
                    if (!importCancelled && g.studentList.size() < maxRows) {

                        // Class membership is checked on the same three values, so re-importing a
                        // row already in the class adds nothing.
                        boolean studentExistsInClass = false;

                        //Make sure student isn't already in class list
                        for (int j = 0; j < g.studentList.size(); j++) {

                            if (sFirstName.equals(g.studentList.get(j).firstName) &&
                                    sLastName.equals(g.studentList.get(j).lastName) &&
                                    sID.equals(g.studentList.get(j).studentId)) {

                                studentExistsInClass = true;
                            }
                        }

                        if (!studentExistsInClass) {

                            // The class entry copies every value from the master record, so a
                            // pasted row's other fields are ignored for students who already
                            // exist.
                            StudentRecord newStudent = new StudentRecord(g.allStudents.get(studentIndex).id, g.allStudents.get(studentIndex).firstName, g.allStudents.get(studentIndex).lastName, g.allStudents.get(studentIndex).studentId);

                            newStudent.status = "active";
                            newStudent.displayName = g.allStudents.get(studentIndex).displayName;
                            newStudent.gender = g.allStudents.get(studentIndex).gender;
                            newStudent.phone = g.allStudents.get(studentIndex).phone;
                            newStudent.email = g.allStudents.get(studentIndex).email;
                            newStudent.address = g.allStudents.get(studentIndex).address;
                            newStudent.advisor = g.allStudents.get(studentIndex).advisor;
                            newStudent.customField1 = g.allStudents.get(studentIndex).customField1;
                            newStudent.customField2 = g.allStudents.get(studentIndex).customField2;
                            newStudent.parent1Name = g.allStudents.get(studentIndex).parent1Name;
                            newStudent.parent1Phone1 = g.allStudents.get(studentIndex).parent1Phone1;
                            newStudent.parent1Phone2 = g.allStudents.get(studentIndex).parent1Phone2;
                            newStudent.parent1Email = g.allStudents.get(studentIndex).parent1Email;
                            newStudent.parent2Name = g.allStudents.get(studentIndex).parent2Name;
                            newStudent.parent2Phone1 = g.allStudents.get(studentIndex).parent2Phone1;
                            newStudent.parent2Phone2 = g.allStudents.get(studentIndex).parent2Phone2;
                            newStudent.parent2Email = g.allStudents.get(studentIndex).parent2Email;

                            g.studentList.add(newStudent);

                            // The class node stores only the master key with the value "a"; the
                            // full record lives under masterList.
                            database.getReference("users/" + auth.getUid() + "/classInfo/" + g.classList.get(g.settings.classIndex).id + "/studentList").child(g.allStudents.get(studentIndex).id).setValue("a");

                        }
                    }

                } else {

                    //Add student to master list if space available
                    if (g.allStudents.size() < 1999) {

                        // New records are created only while the master list holds fewer than 1999
                        // students; past that, the row is dropped without notice. push().getKey()
                        // creates a new unique key on the device, with no server round trip.
                        DatabaseReference mDatabase = database.getReference("users/" + auth.getUid() + "/masterList");
                        String sKey = mDatabase.push().getKey();
                        StudentRecord newStudent = new StudentRecord(sKey, sFirstName, sLastName, sID);
                        // displayName starts out as the first name.
                        newStudent.displayName = sFirstName;

                        DatabaseReference studentRef = database.getReference("users/" + auth.getUid() + "/masterList/" + sKey);

                        // Only non-empty values go into the map, so updateChildren writes no empty
                        // children. First name, last name and ID are already on the record through
                        // its constructor, so they are only written to the map.
                        Map<String, Object> map = new HashMap<>();

                        //Write child data to Firebase, and set filled fields on the new record
                        if (!sFirstName.equals("")) {
                            map.put("fName", sFirstName);
                        }
                        if (!sLastName.equals("")) {
                            map.put("lName", sLastName);
                        }
                        if (!sID.equals("")) {
                            map.put("id", sID);
                        }
                        if (!phone.equals("")) {
                            newStudent.phone = phone;
                            map.put("sPhone", phone);
                        }
                        if (!email.equals("")) {
                            newStudent.email = email;
                            map.put("sEmail", email);
                        }
                        if (!address.equals("")) {
                            newStudent.address = address;
                            map.put("sAddress", address);
                        }
                        if (!gender.equals("")) {
                            newStudent.gender = gender;
                            map.put("sGender", gender);
                        }
                        if (!advisor.equals("")) {
                            newStudent.advisor = advisor;
                            map.put("sAdvisor", advisor);
                        }
                        if (!custom1.equals("")) {
                            newStudent.customField1 = custom1;
                            map.put("custom1", custom1);
                        }
                        if (!custom2.equals("")) {
                            newStudent.customField2 = custom2;
                            map.put("custom2", custom2);
                        }
                        if (!parent1Name.equals("")) {
                            newStudent.parent1Name = parent1Name;
                            map.put("p1Name", parent1Name);
                        }
                        if (!parent1Phone1.equals("")) {
                            newStudent.parent1Phone1 = parent1Phone1;
                            map.put("p1Phone1", parent1Phone1);
                        }
                        if (!parent1Phone2.equals("")) {
                            newStudent.parent1Phone2 = parent1Phone2;
                            map.put("p1Phone2", parent1Phone2);
                        }
                        if (!parent1Email.equals("")) {
                            newStudent.parent1Email = parent1Email;
                            map.put("p1Email", parent1Email);
                        }
                        if (!parent2Name.equals("")) {
                            newStudent.parent2Name = parent2Name;
                            map.put("p2Name", parent2Name);
                        }
                        if (!parent2Phone1.equals("")) {
                            newStudent.parent2Phone1 = parent2Phone1;
                            map.put("p2Phone1", parent2Phone1);
                        }
                        if (!parent2Phone2.equals("")) {
                            newStudent.parent2Phone2 = parent2Phone2;
                            map.put("p2Phone2", parent2Phone2);
                        }
                        if (!parent2Email.equals("")) {
                            newStudent.parent2Email = parent2Email;
                            map.put("p2Email", parent2Email);
                        }

                        // The write is not awaited; the local list is updated at once.
                        studentRef.updateChildren(map);
                        // Added before later rows are read, so the same name and ID further down
                        // this paste count as existing and, once in the class, are not added
                        // again.
                        g.allStudents.add(newStudent);

                        //Only import students if selected during import dialog
                        if (!importCancelled) {

                            //Make sure class list is not filled
                            if (g.studentList.size() < maxRows) {

                                // Separate record for the class list, with the same key and values
                                // as the master record built above.
                                StudentRecord temp = new StudentRecord(sKey, sFirstName, sLastName, sID);
                                temp.status = "active";
                                temp.displayName = sFirstName;
                                temp.gender = newStudent.gender;
                                temp.phone = newStudent.phone;
                                temp.email = newStudent.email;
                                temp.address = newStudent.address;
                                temp.advisor = newStudent.advisor;
                                temp.customField1 = newStudent.customField1;
                                temp.customField2 = newStudent.customField2;
                                temp.parent1Name = newStudent.parent1Name;
                                temp.parent1Phone1 = newStudent.parent1Phone1;
                                temp.parent1Phone2 = newStudent.parent1Phone2;
                                temp.parent1Email = newStudent.parent1Email;
                                temp.parent2Name = newStudent.parent2Name;
                                temp.parent2Phone1 = newStudent.parent2Phone1;
                                temp.parent2Phone2 = newStudent.parent2Phone2;
                                temp.parent2Email = newStudent.parent2Email;

                                // The class list grows by one per new student; the maxRows check
                                // above reads this size for each following row.
                                g.studentList.add(temp);

                                //Add student to class list on Firebase
                                database.getReference("users/" + auth.getUid() + "/classInfo/" + g.classList.get(g.settings.classIndex).id + "/studentList").child(sKey).setValue("a");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the whole screen in code. getExtras must be non-null and carry scale and deviceType,
     * since both are used without checks. Below 900 dp width everything stacks in one column; at
     * 900 dp and above, the help, hint and step controls go in a left column 2/5 of the screen
     * wide and the grid fills the rest. It then restores a saved grid or, when launched from
     * another app, shows only the process step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge drawing is turned on before super.onCreate; the toolbar's insets listener
        // below then moves the toolbar clear of the status bar.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // The editor is opened once here and kept for later use.
        prefs = getSharedPreferences("UserDB",mode);
        prefsEditor = prefs.edit();

        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        launchedFromOtherApp = extras.getBoolean("fromAnotherApp");
        otherAppData = extras.getString("otherAppData");


        // scale converts dp values to pixels: with scale 2.0, paddingUnit is 10 px.
        paddingUnit = (int)(5 * scale);

        // Enlarges every grid cell size by 20%.
        zoom = 1.2;

        // The two custom field titles, as the student editor names them in the settings
        customTitles[0] = GlobalVar.settings.custom1Title;
        customTitles[1] = GlobalVar.settings.custom2Title;

        //Get size of screen
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        // Example: a screen 2400 px wide at scale 2.0 is 1200 dp wide, which selects the
        // two-column layout below.
        screenWidthDp = (int) (screenWidth / scale);

        if (deviceType.equals("phone") || deviceType.equals("stablet")){

            // Phones and the "stablet" device type are locked to portrait.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }



        rowNumberTable = new TableLayout(this);
        rowNumberTable.setBackgroundColor(Color.BLACK);

        dataTable = new TableLayout(this);
        dataTable.setBackgroundColor(Color.BLACK);

        //Create full-page vertical layout
        LinearLayout v = new LinearLayout(this);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setGravity(Gravity.CENTER_HORIZONTAL);
        v.setBackgroundColor(ContextCompat.getColor(this,R.color.background_gray));

        Toolbar toolbar = new Toolbar(this);
        this.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.background_gray));

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (launchedFromOtherApp) {
            this.getSupportActionBar().setTitle(getString(R.string.dt48));
        } else {
            this.getSupportActionBar().setTitle(getString(R.string.sc24));
        }

        toolbar.setElevation(10f);

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (view, insets) -> {

            Insets b = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4", "" + b.top);
            Log.e("TAP4", "" + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            // The cast needs margin-capable layout params, which the toolbar has once it has been
            // added to the vertical layout v below.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin = b.top;
            view.setLayoutParams(lp);

            // CONSUMED stops the insets from passing down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });

        v.addView(toolbar);

        headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout headerPane = new LinearLayout(this);
        headerPane.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout rowPane = new LinearLayout(this);
        rowPane.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout dataPane = new LinearLayout(this);
        dataPane.setOrientation(LinearLayout.VERTICAL);

        ScrollView mainScroll = new ScrollView(this);
        mainScroll.setScrollbarFadingEnabled(false);
        mainScroll.setHorizontalFadingEdgeEnabled(false);


        headerScroll = new GradeTable(this);
        headerScroll.setScrollbarFadingEnabled(false);

        dataScroll = new GradeTable(this);
        dataScroll.setScrollbarFadingEnabled(false);

        // Each pane copies the other's offsets, so scrolling the header moves the data and the
        // reverse, and the header titles stay over their columns.
        headerScroll.setScrollViewListener(new ScrollViewListener() {

            @Override
            public void onScrollChanged(GradeTable view, int x, int y, int oldx, int oldy) {

                ImportCSVView.getDataScroll(ImportCSVView.this).scrollTo(x, y);

            }
        });

        dataScroll.setScrollViewListener(new ScrollViewListener() {

            @Override
            public void onScrollChanged(GradeTable view, int x, int y, int oldx, int oldy) {

                ImportCSVView.getHeaderScroll(ImportCSVView.this).scrollTo(x, y);

            }
        });

        cornerView = new TextView(this);
        // Corner cell above the row-number column, so the header row starts at the same x position
        // as the data columns.
        cornerView.setWidth((int)(21.0f * scale * zoom + 0.5));
        cornerView.setHeight((int)(30.0f * scale * zoom + 0.5));
        cornerView.setBackgroundColor(ContextCompat.getColor(this,R.color.background_gray));

        headerRow = new TableRow(this);
        headerPane.addView(cornerView);
        headerPane.addView(headerScroll);

        // headerScroll holds headerContainer, which layoutGrid refills with headerRow on every
        // rebuild.
        headerScroll.addView(headerContainer);

        dataScroll.addView(dataTable);
        dataPane.addView(dataScroll);

        rowPane.addView(rowNumberTable);
        rowPane.addView(dataPane);

        // The vertical mainScroll wraps both the row numbers and the horizontally scrolling data,
        // so they move up and down together while the header stays fixed above them.
        mainScroll.addView(rowPane);

        helpLink = new TextView(this);
        helpLink.setText(getString(R.string.sc38));
        helpLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        helpLink.setPadding(paddingUnit * 2, 0, paddingUnit * 2, 0);
        helpLink.setTextColor(ContextCompat.getColor(this,R.color.dark_glass_green));
        helpLink.setGravity(Gravity.CENTER_HORIZONTAL);
        // This second setPadding replaces the side padding set above, leaving only top padding.
        helpLink.setPadding(0,paddingUnit * 3,0,0);

        helpLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Chooses between two help videos by the same Chromebook feature check used for
                // the hint text.
                if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")){

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/watch?v=NP6-2XGdTqY")));

                } else {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/watch?v=DmYk9O-Eg9o")));
                }
            }
        });

        hintView = new TextView(this);
        hintView.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit);
        hintView.setTextColor(ContextCompat.getColor(this,R.color.Black));

        if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")){

            hintView.setText(getString(R.string.im39));

        } else {

            hintView.setText(getString(R.string.im40));

        }

        if (deviceType.equals("phone") || deviceType.equals("stablet")){
            hintView.setTextSize(15);
        } else {
            hintView.setTextSize(16);
        }

        int padding = (int)(5 * scale);

        //Create layout containing step 1 textviews (copy/paste)
        step1Layout = new LinearLayout(this);
        step1Layout.setOrientation(LinearLayout.HORIZONTAL);
        step1Layout.setPadding(padding, padding, padding, padding);

        TextView step1Label = new TextView(this);
        step1Label.setText(getString(R.string.ms54) + " 1: ");
        step1Label.setTextSize(15);

        pasteButton = new TextView(this);
        pasteButton.setTextSize(15);
        pasteButton.setTextColor(Color.WHITE);
        pasteButton.setTypeface(null, Typeface.BOLD);
        pasteButton.setText(" " + getString(R.string.ml76).toUpperCase() + " ");
        pasteButton.setBackgroundColor(Color.rgb(150,150,150));
        pasteButton.setPadding(padding, padding, padding, padding);

        pasteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pasteFromClipboard();
            }
        });

        importedLabel = new TextView(this);
        importedLabel.setText(getString(R.string.sc58));
        importedLabel.setTextColor(ContextCompat.getColor(this,R.color.dark_glass_blue));
        if (deviceType.equals("phone") || deviceType.equals("stablet")){
            importedLabel.setTextSize(15);
        } else {
            importedLabel.setTextSize(16);
        }

        step1Layout.addView(step1Label);
        step1Layout.addView(pasteButton);

        //Create layout containing step 2 textviews (process)
        step2Layout = new LinearLayout(this);
        step2Layout.setOrientation(LinearLayout.HORIZONTAL);
        step2Layout.setPadding(padding, padding, padding, padding);

        TextView step2Label = new TextView(this);
        step2Label.setText(getString(R.string.ms54) + " 2: ");
        step2Label.setTextSize(15);

        processButton = new TextView(this);
        processButton.setTextSize(15);
        processButton.setTextColor(Color.WHITE);
        processButton.setTypeface(null, Typeface.BOLD);
        processButton.setText(" " + getString(R.string.process).toUpperCase());
        processButton.setBackgroundColor(Color.rgb(150,150,150));
        processButton.setPadding(padding, padding, padding, padding);

        processButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // mapColumns must run first, because both checks below read its results: every
                // shown column needs a header, and at least one of fields 0–2, the values
                // importStudents matches students on, must be mapped before the import dialog
                // opens.
                mapColumns();

                if (columnsValid) {
                    if (columnMapped[0] || columnMapped[1] || columnMapped[2]) {
                        showImportChoice();
                    } else {
                        showAlert(getString(R.string.sm99), getString(R.string.er97));
                    }

                } else{

                    showAlert(getString(R.string.sm99), getString(R.string.im41));
                }
            }
        });

        step2Layout.addView(step2Label);
        step2Layout.addView(processButton);

        // Step 2 and the imported label stay hidden until a paste or a restore brings in data.
        step2Layout.setVisibility(View.GONE);
        importedLabel.setVisibility(View.GONE);

        int sidePadding = (int)(4 * scale);

        ScrollView fixedScroll = new ScrollView(this);
        fixedScroll.setScrollbarFadingEnabled(false);


        LinearLayout fixedWidthLayout = new LinearLayout(this);
        fixedWidthLayout.setOrientation(LinearLayout.VERTICAL);
        // The left column takes 2/5 of the screen width in pixels and is used only in the wide
        // layout.
        fixedWidthLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
        fixedWidthLayout.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);

        LinearLayout expandedWidthLayout = new LinearLayout(this);
        expandedWidthLayout.setOrientation(LinearLayout.VERTICAL);
        expandedWidthLayout.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);

        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);


        fixedScroll.addView(fixedWidthLayout);

        horizontalLayout.addView(fixedScroll);
        horizontalLayout.addView(expandedWidthLayout);

        // Picks the layout from screenWidthDp. Both branches add the same views, so the rest of
        // the code works the same way either way.
        if (screenWidthDp < 900){

            v.addView(helpLink);
            v.addView(hintView);
            v.addView(step1Layout);
            v.addView(importedLabel);
            v.addView(step2Layout);
            v.addView(headerPane);
            v.addView(mainScroll);

        } else {

            fixedWidthLayout.addView(helpLink);
            fixedWidthLayout.addView(hintView);
            fixedWidthLayout.addView(step1Layout);
            fixedWidthLayout.addView(importedLabel);
            fixedWidthLayout.addView(step2Layout);
            expandedWidthLayout.addView(headerPane);
            expandedWidthLayout.addView(mainScroll);
            v.addView(horizontalLayout);
        }

        //Restore state of screen
        if (savedInstanceState != null) {

            // Keys match those written in onSaveInstanceState; a missing key reads as 0, which
            // leaves the grid empty.
            rowCount = savedInstanceState.getInt("studentNumber");
            columnCount = savedInstanceState.getInt("columnNumber");

            // Step 2 is shown again only if the saved grid had data; the same check is repeated
            // below after the launchedFromOtherApp case.
            if (rowCount > 0 && columnCount > 0) {

                hintView.setVisibility(View.GONE);
                importedLabel.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < rowCount; i++){

                for (int j = 0; j < columnCount; j++){

                    // Reads the same flat keys that onSaveInstanceState wrote; row 0, column 12
                    // gives "data012".
                    cellData[i][j] = savedInstanceState.getString("data" + i * 1000 + j);
                }
            }

            if (launchedFromOtherApp) {
                helpLink.setVisibility(View.GONE);
                step1Layout.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
                importedLabel.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.VISIBLE);
            } else if (rowCount > 0 && columnCount > 0) {
                hintView.setVisibility(View.GONE);
                importedLabel.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.VISIBLE);
            }

            // Rebuilds from the restored cellData. The containers were just created in this
            // onCreate, so they need no removeAllViews first.
            createCellViews();
            layoutGrid();

            String title;

            for (int j = 0; j < columnCount; j++){

                title = savedInstanceState.getString("columnHeader" + j);
                headerViews[j].setText(title);

                //If title is an actual header change background color
                if (!title.equals("") && !title.equals(getString(R.string.im149))){
                    headerViews[j].setBackgroundColor(Color.rgb(197,226,109));
                }
            }

            // The rebuilt cells have no width yet, so the header widths are copied after the
            // delay.
            syncColumnWidths();

        } else {


            if (launchedFromOtherApp) {
                helpLink.setVisibility(View.GONE);
                step1Layout.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
                importedLabel.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.VISIBLE);

                // Clears and rebuilds the grid from rowCount, columnCount and cellData as they
                // stand when this runs.
                rowNumberTable.removeAllViews();
                headerRow.removeAllViews();
                dataTable.removeAllViews();
                headerContainer.removeAllViews();

                createCellViews();
                layoutGrid();
                syncColumnWidths();
            } else {
                // No paste yet, so with both counts still zero this creates no views;
                // pasteFromClipboard builds the grid later.
                createCellViews();
            }
        }

        setContentView(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_import_csv_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up button closes the screen without importing anything.
        if (id == android.R.id.home) {

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle b) {

        super.onSaveInstanceState(b);

        b.putInt("studentNumber", rowCount);
        b.putInt("columnNumber", columnCount);

        for (int j = 0; j < columnCount; j++) {

            b.putString("columnHeader" + j, headerViews[j].getText().toString());
        }

        for (int i = 0; i < rowCount; i++) {

            for (int j = 0; j < columnCount; j++) {

                b.putString("data" + i * 1000 + j, cellData[i][j]);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        //Sync width of header and data cells
        syncColumnWidths();
    }
}
