/*
 * Shows a single-choice list of two publish types with the first one checked, plus Done and Cancel
 * buttons that both close the screen.
 */
package com.arcsoft.photoshow;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class SelPublishType extends ExtendActivitys.ExtendActivity {

	private static final String[] GENRES = new String[] {"Publish as video", "Publish as photo"};
	
	private ListView mListview = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.list_publish_type);
		mListview = (ListView) findViewById(R.id.list_publishtype);
		mListview.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_single_choice,
				GENRES));
		// Rows must not give focus to their children, so that tapping a row toggles its
		// single-choice check.
		mListview.setItemsCanFocus(false);
		mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Position 0, "Publish as video", starts checked.
		mListview.setItemChecked(0, true);
		
		Button doneButton = (Button) findViewById(R.id.btn_done);
		doneButton.setOnClickListener(mDoneListener);
		
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(mCancelListener);
	}
	
	private View.OnClickListener mDoneListener = new View.OnClickListener() {
		public void onClick(View v) {
			mListview.getCheckedItemPosition();
			finish();
		}
	};
	
	private View.OnClickListener mCancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Finishes without setting a result, so the caller receives RESULT_CANCELED.
			finish();
		}
	};

}
