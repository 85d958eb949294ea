package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Picture;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import app.model.ClassInfo;
import app.model.Student2;

public class PDFTextReports extends BaseActivity implements View.OnClickListener {
    public GlobalVar globals;

    public FirebaseAuth auth;
    public FirebaseDatabase database;
    public SharedPreferences.Editor prefsEditor;

    public LinearLayout dateSection;
    public TextView headerLabel;
    public TextView nameTypeView, dateRangeView, reportTypeView, classNameView;

    public String exportName, currentKey, displayMode;
    public boolean hasStudentNames, hasExtraData, hasCommentData, showSecondName, isTrial, useDocsApp, showDetails;
    public long lastSyncTime, lastExportTime, exportTime, rangeStart, endDate;

    public int logoHeight = 200;
    public int logoHeight2 = 200;

    public void showDateRangePicker() {
        // 1. Allowed range: from the start of 2023 to 180 days ahead
        long minAllowedDate = 1672615380000L;
        long maxAllowedDate = System.currentTimeMillis() + (180L * 24 * 60 * 60 * 1000);

        // 2. Use the last selection, or default to today through the next day
        long defaultStart, defaultEnd;
        long now = System.currentTimeMillis();
        // 86,400,000 still fits in an int. The 180-day bound above needs the long literal, because
        // 180 × 86,400,000 = 15,552,000,000 would overflow int.
        long day = 24 * 60 * 60 * 1000;

        // A zero rangeStart means nothing has been picked yet, so selection starts today.
        defaultStart = rangeStart != 0 ? rangeStart : now;
        // The end must lie after the start. With nothing picked, the range is now to now +
        // 86,400,000.
        defaultEnd = endDate > defaultStart ? endDate : defaultStart + day;

        // 3. Calendar constraints
        CalendarConstraints constraints = new CalendarConstraints.Builder()
                .setStart(minAllowedDate)
                .setEnd(maxAllowedDate)
                .build();

        // 4. Build the picker
        MaterialDatePicker<Pair<Long, Long>> picker =
                MaterialDatePicker.Builder.dateRangePicker()
                        .setSelection(new Pair<>(defaultStart, defaultEnd))
                        .setTitleText(getString(2131887245))
                        .setCalendarConstraints(constraints)
                        .build();

        picker.show(getSupportFragmentManager(), "date");

        // The listener runs only on confirm. Cancelling leaves the stored range and the label
        // unchanged.
        picker.addOnPositiveButtonClickListener(selection -> {
            TimeZone tz = TimeZone.getDefault();
            // MaterialDatePicker returns each selected day as UTC midnight, so the zone offset is
            // negated and added to land on local midnight. In a UTC+2 zone the offset is
            // 7,200,000, so 7,200,000 ms is subtracted.
            int offset = tz.getOffset(new Date().getTime()) * -1;

            DateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

            // rangeStart mirrors the confirmed start so the next opening of the picker preselects
            // it.
            exportTime = selection.first + offset;
            rangeStart = exportTime;
            prefsEditor.putLong("pdfReportStart", exportTime);
            // commit() writes synchronously, so the saved range survives even if the activity
            // closes right after confirming.
            prefsEditor.commit();

            // endDate mirrors the confirmed end for the next preselection.
            lastSyncTime = selection.second + offset;
            endDate = lastSyncTime;
            prefsEditor.putLong("pdfReportEnd", lastSyncTime);
            prefsEditor.commit();
            Date start = new Date(exportTime);
            Date end = new Date(lastSyncTime);



            dateRangeView.setText(formatter.format(start) + " - " + formatter.format(end));
        });
    }

    public void updateClassLabel() {
        // globals.settings.classIndex must be a valid index into globals.classList.
        classNameView.setText(globals.classList.get(globals.settings.classIndex).name);
    }

    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the title of the dialog
        builder.setTitle(title)

                // Set the message to be displayed in the dialog
                .setMessage(message)

                // Set whether the dialog is cancellable or not
                // If true, the dialog will be dismissed when the user touches outside the dialog
                .setCancelable(true)

                // Set the negative button text and its click listener
                .setNegativeButton(getString(2131886489), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Create the AlertDialog object and show it
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showClassList(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        ArrayList<String> className2 = new ArrayList<>();

        for (int i = 0; i < globals.classList.size(); i++) {
            className2.add(globals.classList.get(i).name);
            // Adding each class name to the ArrayList
        }

        for (int i = 0; i < className2.size(); i++) {
            // The item id is the index into globals.classList that the click handler uses.
            popup.getMenu().add(0, i, 0, className2.get(i));
            // Adding each class name to the menu
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the label changes. globals.settings.classIndex, which the exports read, is
                // left as is.
                classNameView.setText(globals.classList.get(item.getItemId()).name);
                return true;
            }
        });
        popup.show();
    }

    public void showNameOptions(View view) {
        String[] labels = {getString(2131887505) , getString(2131887501), getString(2131887506)};

        // Create a PopupMenu and set its anchor view
        PopupMenu popupMenu = new PopupMenu(this, view);
        // Add the menu items
        for (int i = 0; i < 3; i++) {
            // Ids 0 to 2 map to the name, id and both display modes below.
            popupMenu.getMenu().add(0, i, 0, labels[i]);
        }

        // Set the menu item click listener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Handle the selected menu item
                int itemId = item.getItemId();
                if(itemId == 0)
                {displayMode="name";
                    nameTypeView.setText(getString(2131887505));}
                if(itemId == 1)
                {displayMode="id";
                    nameTypeView.setText(getString(2131887501));}
                if(itemId == 2)
                {
                    displayMode="both";
                    nameTypeView.setText(getString(2131887506));
                }
                // Save the chosen name type
                prefsEditor.putString("nameType", displayMode);
                prefsEditor.commit();

                return true;
            }
        });

        // Show the popup menu
        popupMenu.show();
    }

    public void showReportList(View view) {
        String[] reportNames = {getString(2131887372), getString(2131886333), getString(2131887017),
                getString(2131886217),  getString(2131887015), getString(2131886870), getString(2131887384), getString(2131887024), getString(2131887018)};

        PopupMenu popop = new PopupMenu(this, view);

        for (int i = 0; i < 9; i++) {
            // The item id is the index into reportNames used by the click handler.
            popop.getMenu().add(0, i, 0, reportNames[i]);
            // Adding each report name to the menu
        }

        popop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                reportTypeView.setText(reportNames[itemId]);
                exportName = reportNames[item.getItemId()];

                // The first and eighth reports do not use a date range
                if(itemId==0 || itemId==7){
                    dateSection.setVisibility(View.GONE);
                }
                else
                {
                    dateSection.setVisibility(View.VISIBLE);
                }
                reportTypeView.setTextColor(ContextCompat.getColor(PDFTextReports.this, 2131099760));
                return true;
            }
        });
        popop.show();
    }

    public void exportCsv4() {
        StringBuilder builder1 = new StringBuilder();

        // Add headers
        builder1.append(getString(2131887379) + "\n");
        builder1.append(globals.classList.get(globals.settings.classIndex).name + "\n\n");
        builder1.append(getString(2131886604));
        builder1.append("," + getString(2131886774));
        builder1.append("," + getString(2131886525));
        builder1.append("," + getString(2131887064));
        if (hasStudentNames == true) {
            builder1.append("," + getString(2131886120));
        }
        if (hasCommentData == true) {
            builder1.append("," + getString(2131887042));
            builder1.append("," + getString(2131887064));
            builder1.append("," + getString(2131887064));
            builder1.append("," + getString(2131886525));
        }

        if (hasExtraData == true) {
            builder1.append("," + getString(2131887043));
            builder1.append("," + getString(2131887064));
            builder1.append("," + getString(2131887064));
            builder1.append("," + getString(2131886525));
        }
        builder1.append("\n");

        // Insert data into CSV

        for (int i = 0; i < globals.studentList.size(); i++) {
            // Each row starts with last name, then first name, then percentage and grade.
            builder1.append(globals.studentList.get(i).lastName + "," + globals.studentList.get(i).firstName);
            builder1.append("," + globals.studentList.get(i).percentage);
            builder1.append("," + globals.studentList.get(i).grade);

            if (hasStudentNames == true) {
                // The comment is quoted and its newlines become spaces, so commas inside it stay
                // in one cell and the row stays on one line.
                builder1.append(",\"" + globals.studentList.get(i).comment.replace("\n", " ") + "\"");
            }
            if (hasCommentData == true) {
                builder1.append("," + globals.studentList.get(i).score1);
                builder1.append("," + globals.studentList.get(i).score2 + "," + globals.studentList.get(i).score3);
                builder1.append("," + globals.studentList.get(i).score4);
            }
            if (hasExtraData == true) {
                builder1.append("," + globals.studentList.get(i).extra1);
                builder1.append("," + globals.studentList.get(i).extra2 + "," + globals.studentList.get(i).score3);
                builder1.append("," + globals.studentList.get(i).extra4 + ",");
            }
            builder1.append(("\n"));
        }

        //Generate CSV file
        String cName = globals.classList.get(globals.settings.classIndex).name;
        // Characters not allowed in file names become spaces here. The PDF export uses "-"
        // instead.
        cName = cName.replaceAll("[\\\\/?:\"*><|]", " ");
        // FileWriter does not create folders, so the CSVExport folder must already exist.
        File csvFile = new File(getExternalFilesDir(null) + "/CSVExport/" + cName + "_" + getString(2131887379) + ".csv");
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(csvFile));
            bw.write(builder1.toString());
            bw.flush();
            bw.close();
        } catch (IOException e) {
            // A write failure is only logged, and the share intent below is still sent.
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));


        // The authority must match the provider declared for this package, which is the package
        // name plus ".provider".
        Uri shareUri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider", csvFile);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, globals.classList.get(globals.settings.classIndex).name + " " + getString(2131887379));
        intent.putExtra(Intent.EXTRA_TEXT, getString(2131886693) +  "\n\n" + currentDateandTime);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        intent.setType("text/csv");
        // This grants the receiving app read access to the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(2131887247)));

    }

    public void exportPdf() {
        String cName = globals.classList.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");

        String path = getExternalFilesDir(null) + "/PDF/" + cName + "_Student_Info.pdf";
        File file = new File(path);
        // An earlier file with the same name is removed before the new one is written.
        if (file.exists()) {
            file.delete();
        }

        WebView webView = new WebView(this);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, buildReportHtml(), "text/html", "utf-8", null);
        // The WebView is never attached to a window, so it is laid out by hand to one 1000 × 1400
        // page.
        webView.layout(0, 0, 1000, 1400);


        // Wait for the page to render; rescale once if it is taller than one page, then write the PDF
        webView.setPictureListener(new WebView.PictureListener() {
            boolean rescaled = false;
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Picture callbacks arrive repeatedly while loading. Only a fully loaded page with
                // a nonzero height is handled.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Content taller than the 1400-pixel page is scaled down once and re-rendered,
                    // and this callback fires again. The flag makes the second pass write the PDF
                    // even if the content is still taller.
                    if (view.getContentHeight() > 1400 && rescaled == false) {
                        rescaled = true; // rescale only once
                        webView.invalidate();
                        // Integer division then minus one: content 2000 tall gives 1400*100/2000 =
                        // 70, so the initial scale is 69 percent.
                        webView.setInitialScale(
                                (int) ((1400 * 100 / view.getContentHeight()) - 1));

                        webView.getSettings().setLoadWithOverviewMode(false);
                        webView.getSettings().setUseWideViewPort(false);
                    } else {
                        // The listener is detached first so later pictures cannot write the PDF a
                        // second time.
                        view.setPictureListener(null);

                        PdfExporter.writeWebViewToPdf(PDFTextReports.this, webView, getExternalFilesDir(null),
                                "/PDF/" + cName + "_Student_Info.pdf", false,
                                new PdfExporter.PdfExportCallback() {
                                    @Override public void onSaved(String absolutePath) {
                                        // The URI is built from the path computed above, which
                                        // names the same file PdfExporter was given.
                                        Uri shareUri = FileProvider.getUriForFile(PDFTextReports.this,
                                                getApplicationContext().getPackageName() + ".provider",
                                                file);

                                        checkDocsApp();

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(shareUri, "application/pdf");
                                        // useDocsApp is read right after checkDocsApp() has run.
                                        // When it is false, the system picks the viewer.
                                        if (useDocsApp) {
                                            intent.setPackage("com.google.android.apps.docs");
                                        }
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }
                                    @Override public void onFailed() { }
                                });

                    }
                }
            }

        });
    }
}
