/*
 * Edits one name passed in the INTENT_NAME extra and returns it under the same key with RESULT_OK,
 * leaving only once the name is valid.
 */
package com.talveren.smarthome.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;

import java.io.UnsupportedEncodingException;

public class EditNameActivity extends TitleActivity {

    private EditText mNameView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_name_layout);
        setTitle(R.string.name);
        setBackVisible();
        findView();
        mNameView.setText(getIntent().getStringExtra("INTENT_NAME"));
        mNameView.setSelection(mNameView.getText().toString().length());
    }

    private void findView() {
        mNameView = (EditText) findViewById(R.id.name);
    }

    public void deleteContent(View v) {
        // This leaves the field empty, so back() refuses to leave until a name is typed.
        mNameView.setText("");
    }

    @Override
    public void back() {
        try {
            // The trimmed name must be non-empty and at most 20 bytes in UTF-8. Six Chinese
            // characters take 18 bytes and pass, while seven take 21 and are rejected. On
            // rejection only a toast is shown and the screen stays open.
            String name = mNameView.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                CommonUtil.toastShow(this, R.string.pls_input_timer_name);
            } else if (name.getBytes("utf-8").length > 20) {
                CommonUtil.toastShow(this, R.string.name_lenght_too_much);
            } else {
                Intent intent = new Intent();
                intent.putExtra("INTENT_NAME", name);
                setResult(RESULT_OK, intent);
                super.back();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
