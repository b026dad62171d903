package com.telbetro.lyricalvideomaker.main_activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telbetro.lyricalvideomaker.R;

/**
 * Asks whether to leave the app. Yes closes every screen of the app; no returns to StartActivity,
 * which stays underneath.
 */
public class ExitActivity extends AppCompatActivity {
    TextView yesButton;
    TextView noButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.exit_activity);

        yesButton = findViewById(R.id.exit_yes);
        noButton = findViewById(R.id.exit_no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finishAffinity();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }
}
