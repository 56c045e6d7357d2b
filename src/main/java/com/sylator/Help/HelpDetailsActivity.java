package com.sylator.Help;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.sylator.Adaptors.HelpDetailsAdaptor;
import com.sylator.R;

import java.util.Locale;

/**
 * Pages through the images of the help topic given by the "index" extra, in the device's
 * language ("tr" or the English set).
 */
public class HelpDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_details);

        ViewPager viewPager = findViewById(R.id.viewPagerHelp);
        // A missing "index" extra opens topic 0. The language is read only when the screen is
        // created, so a locale change shows after the screen is opened again.
        viewPager.setAdapter(new HelpDetailsAdaptor(this, getIntent().getIntExtra("index", 0),
                Locale.getDefault().getLanguage()));
    }
}
