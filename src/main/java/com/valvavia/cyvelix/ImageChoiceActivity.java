/*
 * Scans the public DCIM and Pictures folders recursively for image files and shows their paths in
 * a multiple-choice list, with a confirm button above it. The whole view is built in code, without
 * a layout resource. The item listener unchecks any tap that goes over the "max_count" extra,
 * which defaults to 1. Confirm returns the checked paths in list order under "select_result" with
 * RESULT_OK and closes the page.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvelix.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册：列出设备图片目录中的图片，最多勾选 MAX_COUNT 张，确定后以 "select_result" 返回路径
 */
public class ImageChoiceActivity extends BaseActivity {
    /**
     * This is the name of the int extra that carries the limit, not the limit itself.
     */
    public static final String MAX_COUNT = "max_count";
    /**
     * Filled once in onCreate before the adapter is created, so list positions match indices here.
     */
    private final ArrayList<String> paths = new ArrayList<String>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra(MAX_COUNT, 1);
        // DCIM files come first, then Pictures, each in listFiles order, which is not sorted.
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button btnConfirm = new Button(activity);
        btnConfirm.setText("确定");
        layout.addView(btnConfirm);
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped row is already toggled when this runs, so with max 3 a fourth check makes
            // the count 4 and is undone.
            if (listView.getCheckedItemCount() > max) {
                listView.setItemChecked(position, false);
                Utils.showMessageToast(activity, "最多选择" + max + "张图片");
            }
        });
        layout.addView(listView);
        setContentView(layout);

        btnConfirm.setOnClickListener(v -> {
            ArrayList<String> result = new ArrayList<String>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < paths.size(); i++) {
                // SparseBooleanArray.get returns false for positions that were never checked.
                if (checked.get(i)) {
                    result.add(paths.get(i));
                }
            }
            // When nothing is checked, an empty list is still returned with RESULT_OK.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
            finish();
        });
    }

    private void addImages(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder, which is then skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The name is lowercased so that extensions match regardless of case, e.g. IMG.JPG is
            // included.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".webp")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }
}
