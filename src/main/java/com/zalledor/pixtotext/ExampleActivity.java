/*
 * Shows the example_activity layout and raises the view with id button to a z of 111, so it draws
 * above its siblings.
 */
package com.zalledor.pixtotext;

import android.app.Activity;
import android.os.Bundle;

import com.dimostudio.catchwords.R;

public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.example_activity);

        findViewById(R.id.button).setZ(111);
    }
}
