/*
 * Runs a photo-to-name quiz over the students whose photo file exists. onCreate builds the views
 * in code, keeps only those students, shuffles them, and then either shows the empty-state text or
 * calls showStudent. The position field is shared by the photo's tap listener, the Next listener
 * and showStudent, so all three act on the same current student. Next moves position forward and
 * reshuffles at the end of the list before showStudent redraws.
 */
package com.apps.ips.teacheraidepro4;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.StudentRecord;
import base.BaseActivity;
import compat.ColorHelper;

/**
 * The class's students who have a photo (Photos/<record id>.jpg in the app's external files folder,
 * where StudentPhotos finds them), one at a time in random order: a tap on the photo shows the
 * name, Next shows the next student. After the last one a new round starts in a new order.
 */
public class NameQuiz extends BaseActivity {
    public float scale;
    public String deviceType;
    public int spacing;
    public int photoSize;
    public List<StudentRecord> quizStudents = new ArrayList<>();
    public int position;
    public ImageView photoView;
    public TextView nameView;
    public Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        // Phones are locked to portrait, while the "ltablet" and "mtablet" device types may
        // rotate.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Spacing is 5 units times the caller's scale; for example, a scale of 2.0 gives 10 px, so
        // the paddings below become 10, 20 and 40 px.
        spacing = (int) (5 * scale);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The square photo is two thirds of the shorter screen side; for example, a 1080x1920
        // screen gives 720 px, which fits in either orientation.
        photoSize = Math.min(size.x, size.y) * 2 / 3;

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(ColorHelper.getColor(this, R.color.colorPrimary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoView = new ImageView(this);
        photoView.setPadding(spacing, spacing * 4, spacing, spacing * 2);
        // The tap reveals the current student's name; the photo is hidden when the list is empty,
        // so this listener never indexes an empty list.
        photoView.setOnClickListener(v -> nameView.setText(quizStudents.get(position).firstName + " "
                + quizStudents.get(position).lastName));
        rootLayout.addView(photoView);
        nameView = new TextView(this);
        nameView.setTextSize(22);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(ColorHelper.getColor(this, R.color.colorAccent2));
        nameView.setPadding(spacing, spacing * 2, spacing, spacing * 4);
        rootLayout.addView(nameView);
        nextButton = new Button(this);
        nextButton.setText(getString(R.string.next));
        nextButton.setOnClickListener(v -> {
            position++;
            // With 3 students, position runs 0, 1, 2; the next tap makes it 3, which equals the
            // size, so the list is reshuffled and position is reset to 0.
            if (position == quizStudents.size()) {
                Collections.shuffle(quizStudents);
                position = 0;
            }
            showStudent();
        });
        rootLayout.addView(nextButton);
        setContentView(rootLayout);

        // Only students whose file exists at photoFile's path take part.
        for (StudentRecord student : GlobalVar.studentList) {
            if (photoFile(student).exists()) {
                quizStudents.add(student);
            }
        }
        Collections.shuffle(quizStudents);
        // Next is hidden along with the photo, so neither listener can read from an empty list.
        if (quizStudents.isEmpty()) {
            nameView.setText(getString(R.string.name_quiz_no_photos));
            photoView.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            showStudent();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public File photoFile(StudentRecord student) {
        return new File(getExternalFilesDir(null) + "/Photos/" + student.id + ".jpg");
    }

    // The photo of the student at position, centre-cropped to a square; the name stays hidden
    public void showStudent() {
        // decodeFile returns null for a file it cannot decode, which shows the placeholder;
        // extractThumbnail centre-crops and scales the photo to photoSize by photoSize.
        Bitmap photo = BitmapFactory.decodeFile(photoFile(quizStudents.get(position)).getPath());
        if (photo != null) {
            photoView.setImageBitmap(ThumbnailUtils.extractThumbnail(photo, photoSize, photoSize));
        } else {
            photoView.setImageResource(R.drawable.empty_photo);
        }
        nameView.setText(getString(R.string.name_quiz_tap));
    }
}
