/*
 * Shows an editable name, prefilled from the "INTENT_NAME" extra with the cursor at the end.
 * Leaving the screen hands the name back under "INTENT_NAME" with RESULT_OK, but only when the
 * name is valid.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;

import java.io.UnsupportedEncodingException;

public class EditNameActivity extends TitleActivity {
	
	private EditText mNameView;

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
		mNameView = (EditText)findViewById(R.id.name);
	}
	
	/**
	 * Clears the field; the View argument is not used.
	 */
	public void deleteContent(View view) {
		mNameView.setText("");
	}
	
	@Override
	public void back() {
		try {
			String name = mNameView.getText().toString();
			if(TextUtils.isEmpty(name)) {
				CommonUnit.toastShow(this, R.string.input_name);
			} else if(name.getBytes("utf-8").length > CommonUnit.getAcTimerNameLen(name)) {
				CommonUnit.toastShow(this, R.string.name_lenght_too_much);
			} else {
				Intent mIntent = new Intent();
				mIntent.putExtra("INTENT_NAME", name);
				setResult(RESULT_OK,mIntent);
				super.back();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
