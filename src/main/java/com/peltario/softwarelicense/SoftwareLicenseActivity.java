/*
 * Shows the software agreement text from the app's assets in a WebView, rendered as HTML. The
 * toolbar's up arrow acts like the back button. If the asset cannot be read, the activity closes
 * itself.
 */
package com.peltario.softwarelicense;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bt.mnie.wispr.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SoftwareLicenseActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_software_license)
    protected Toolbar loginToolbar;

    @BindView(R.id.webView_software_license)
    WebView softwareLicenseWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_license);

        // bind must follow setContentView, because it looks up the toolbar and the WebView in the
        // inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(loginToolbar);
        loadDataToWebView();

        // Show the up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // user wants to up one level in the app's UI hierarchy
        // pressed the Up button in action bar, we press android back button by default
        loginToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadDataToWebView() {
        StringBuilder buf = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(getBaseContext().getAssets().open("SoftwareAgreement.txt")));
            String str;
            buf = new StringBuilder();

            // readLine strips line endings, so each line gets its newline back. A three-line file
            // yields three lines, each ending in a newline.
            while ((str = in.readLine()) != null) {
                buf.append(str);
                buf.append('\n');
            }

            in.close();
        } catch (IOException e) {
            // Returning here keeps loadData from running on partly read or missing text.
            finish();
            return;
        }

        softwareLicenseWebView.loadData(buf.toString(), "text/html", "UTF-8");
    }


}
