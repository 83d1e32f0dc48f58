/*
 * Shows the fragment_feedback layout as a plain screen with no logic of its own; launchActivity
 * starts it from any Context.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telsario.groundnut.wheatreader.R;

public class FreeBackActivity extends BaseActivity {

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, FreeBackActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes true as the second argument, as FansActivity does.
        setContentView(R.layout.fragment_feedback, true);
    }
}
