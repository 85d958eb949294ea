package com.apps.ips.teacheraidepro4;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Not yet done: a bare screen that shows its title (its manifest label) until its own issue.
 */
public class NameQuiz extends AppCompatActivity {
}
