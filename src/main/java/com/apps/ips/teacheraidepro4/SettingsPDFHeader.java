package com.apps.ips.teacheraidepro4;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import base.BaseActivity;

/**
 * The header of the PDF reports: its lines and its logo. Readers: the twelve header blocks of
 * PDFTextReports (nine), ProgressReport and TeacherAidePro (two), which read preference
 * pdfHeaderText, split it at "#!" into lines and turn each "*!" back into a comma, and put
 * Logo.png of the external files folder beside the lines when that file exists. The lines are
 * written as they are typed; a logo picked with the photo picker is copied to Logo.png.
 */
public class SettingsPDFHeader extends BaseActivity {
    public SharedPreferences prefs;
    public EditText headerEdit;
    public ImageView logoView;
    public Button chooseLogoButton, removeLogoButton;
    public File logoFile;

    public ActivityResultLauncher<PickVisualMediaRequest> pickLogo = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), uri -> {
                // A null uri means the picker was closed without a choice
                if (uri != null) saveLogo(uri);
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        logoFile = new File(getExternalFilesDir(null), "Logo.png");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad * 2, pad, pad * 2, pad);

        headerEdit = new EditText(this);
        headerEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        headerEdit.setHint(R.string.pdf_header_lines);
        headerEdit.setText(prefs.getString("pdfHeaderText", "").replace("#!", "\n").replace("*!", ","));
        headerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                prefs.edit().putString("pdfHeaderText", s.toString().replace(",", "*!").replace("\n", "#!")).commit();
            }
        });
        body.addView(headerEdit);

        logoView = new ImageView(this);
        logoView.setAdjustViewBounds(true);
        logoView.setMaxHeight(pad * 10);
        logoView.setPadding(0, pad * 2, 0, pad);
        body.addView(logoView);

        chooseLogoButton = new Button(this);
        chooseLogoButton.setText(R.string.pdf_choose_logo);
        chooseLogoButton.setOnClickListener(view -> pickLogo.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build()));
        body.addView(chooseLogoButton);

        removeLogoButton = new Button(this);
        removeLogoButton.setText(R.string.pdf_remove_logo);
        removeLogoButton.setOnClickListener(view -> {
            logoFile.delete();
            showLogo();
        });
        body.addView(removeLogoButton);

        showLogo();

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        setContentView(scrollView);
    }

    /**
     * Copies the picked picture to Logo.png. The readers decode it and scale it by its height,
     * so a file that does not decode as a picture is refused and the old logo kept.
     */
    public void saveLogo(Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outHeight <= 0) {
                throw new IOException("not a picture: " + uri);
            }
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(logoFile)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.pdf_logo_unreadable))
                    .setPositiveButton(getString(R.string.okStr), null)
                    .show();
        }
        showLogo();
    }

    public void showLogo() {
        boolean hasLogo = logoFile.exists();
        logoView.setImageBitmap(hasLogo ? BitmapFactory.decodeFile(logoFile.getPath()) : null);
        logoView.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
        removeLogoButton.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
