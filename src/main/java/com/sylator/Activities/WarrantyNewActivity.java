/*
 * Shows the warranty terms PDF in a JavaScript-enabled WebView on the activity_warranty_new
 * layout, fetched through an embedded online document viewer from modStatic.server. The document
 * name depends on the device language, and the up button finishes the activity.
 */
package com.sylator.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.Locale;

public class WarrantyNewActivity extends AppCompatActivity {
    String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_new);
        WebView web=findViewById(R.id.warrantynew);
        web.getSettings().setJavaScriptEnabled(true);

        language=Locale.getDefault().getLanguage().toString();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A language code of tr gets the base document name; any other language gets the -en
        // variant.
        if (language.equals("tr"))
            web.loadUrl("https://docs.google.com/gview?embedded=true&url=" + modStatic.server + "pdf?name=sylator-garanti-sartlari");
        else
            web.loadUrl("https://docs.google.com/gview?embedded=true&url=" + modStatic.server + "pdf?name=sylator-garanti-sartlari-en");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
             // Closes this screen and reports the up press as handled.
             finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
