/*
 * Matches only the folder's direct entries, by extension regardless of case, and shows them in a
 * multiple-choice list under an OK button; a folder that can't be listed gives an empty list,
 * while a missing "PATH" extra throws from the File constructor.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the app's customised image picker library, which no registry serves. It lists the
 * image files in the folder named by the "PATH" extra, lets the user tick some and returns
 * RESULT_OK with their paths under EXTRA_RESULT_PATHS.
 */
public class ImageGridActivity extends Activity {
    public static final String EXTRA_RESULT_PATHS = "extra_result_paths";

    final ArrayList<String> mPaths = new ArrayList<>();
    ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] files = new File(getIntent().getStringExtra("PATH")).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    mPaths.add(file.getAbsolutePath());
                }
            }
        }
        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mPaths));

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            ArrayList<String> picked = new ArrayList<>();
            SparseBooleanArray checked = mList.getCheckedItemPositions();
            for (int i = 0; i < mPaths.size(); i++) {
                if (checked.get(i)) {
                    picked.add(mPaths.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT_PATHS, picked));
            finish();
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
