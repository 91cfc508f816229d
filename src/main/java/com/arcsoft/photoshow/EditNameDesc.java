/*
 * Collects a name and description for a photoshow and applies them according to the operation type
 * passed in the intent extras. In edit mode, onCreate loads the existing album info through the
 * native bridge, using the project type and id held in SelPhotosConfig. The done handler then
 * writes the edited text back into that same object, saves it and resets two transaction ids. In
 * auto-create mode the done handler makes a new album from the passed photo indexes and then
 * writes the description. In manual-create mode it only stores the trimmed text in
 * SelPhotosConfig.
 */
package com.arcsoft.photoshow;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.SelPhotosConfig;

public class EditNameDesc extends ExtendActivitys.ExtendActivity {

	// 记录日志用的 TAG
	private static final String TAG = "EditNameDesc";
	private int miPhotosCount = 0;
	private int miTemplateID = 0;
	/**
	 * Holds one of the CreatePhotoshowConfig.CREATETYPE values; onCreate and the done handler both
	 * branch on it, so it must not change between them.
	 */
	private int mOperationType = 0;
	private String mPhotoshowName = null;
	private String mPhotoshowDesc = null;
	/**
	 * Photo indexes from the "indexs" extra; only the auto-create branch reads them.
	 */
	private int[] miPhotosindexs;
	private EditText mEtPhotoshowName = null;
	private EditText mEtDescription = null;
	/**
	 * Filled only in edit mode; the done handler's edit branch uses it safely because it tests the
	 * same mOperationType as onCreate.
	 */
	private AlbumConfig.AlbumInfo mAif = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.editname_desc);
		TextView tvTitle = (TextView) findViewById(R.id.left_text);
		// getExtras() is used without a null check, so the activity needs these extras; the "name"
		// extra is later replaced by the stored name in edit mode.
		miPhotosindexs = getIntent().getExtras().getIntArray("indexs");
		miPhotosCount = getIntent().getExtras().getInt("size");
		mPhotoshowName = getIntent().getExtras().getString("name");
		miTemplateID = getIntent().getExtras().getInt("template_id");
		mOperationType = getIntent().getExtras().getInt("operation_type");

		Button btnCancelButton = (Button) findViewById(R.id.btn_cancel);
		btnCancelButton.setOnClickListener(mBtnCancelListener);

		Button btnDoneButton = (Button) findViewById(R.id.btn_done);
		btnDoneButton.setOnClickListener(mBtnDoneListener);

		mEtPhotoshowName = (EditText) findViewById(R.id.et_name);
		mEtDescription = (EditText) findViewById(R.id.et_description);

		// set maxlength input
		mEtPhotoshowName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				64) });
		// The description is capped at 80 characters, and the name above at 64.
		mEtDescription.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				80) });

		// Edit mode shows the stored name and description instead of the extras.
		if (CreatePhotoshowConfig.CREATETYPE.EDIT_PHOTOSHOW == mOperationType) {
			mAif = new AlbumConfig.AlbumInfo();
			PhotoJournalNativeBridge
					.Instance()
					.GetAlbumInfo(
							SelPhotosConfig.Instance().miEditPjType,
							SelPhotosConfig.Instance().miEditPjId, mAif);
			mPhotoshowName = mAif.mName;
			mPhotoshowDesc = mAif.mDesc;
			tvTitle.setText(R.string.s_edit_photoshow);
		} else {
			tvTitle.setText(R.string.s_tit_creat_photoshow);
			// In create modes the description starts empty, while the name keeps the value of the
			// "name" extra.
			mPhotoshowDesc = "";
		}

		mEtPhotoshowName.setText(mPhotoshowName);
		// Selecting the whole prefilled name lets the first keystroke replace it.
		mEtPhotoshowName.selectAll();
		mEtDescription.setText(mPhotoshowDesc);
	}

	private View.OnClickListener mBtnDoneListener = new View.OnClickListener() {
		public void onClick(View v) {
			int nTitleID = R.string.s_create_photoshow;

			if (CreatePhotoshowConfig.CREATETYPE.EDIT_PHOTOSHOW == mOperationType) {
				nTitleID = R.string.s_edit_photoshow;
			}

			ArcLog.i("mBtnDoneListener", "mEtPhotoshowName.length"
					+ mEtPhotoshowName.length());
			// A name of only spaces, such as "   ", trims to length 0 and is rejected like an
			// empty one; the activity stays open for another try.
			if (mEtPhotoshowName.length() == 0
					|| mEtPhotoshowName.getText().toString().trim().length() == 0) {
				Commandef.showErrorInfo(EditNameDesc.this, nTitleID,
						R.string.s_tips_name_is_null);
				return;
			}

			if (CreatePhotoshowConfig.CREATETYPE.CREATE_AUTO == mOperationType) {
				PhotoJournalNativeBridge.Instance().mCounter.increase(Counter.Type.AUTO_CREATE);
				PhotoJournalNativeBridge bridge = PhotoJournalNativeBridge
						.Instance();
				// With zero indexes no album is made, and the list update below is skipped too.
				if (miPhotosindexs.length > 0) {
					bridge.NewAlbum(
							0,
							mEtPhotoshowName.getText().toString().trim(),
							miTemplateID,
							miPhotosindexs,
							miPhotosindexs.length);
				} else {
					ArcLog.i("info",
							"refuse to new album for size is 0");
				}

				// The list is touched only when an album was made and the my-list page and its
				// adapter exist. The description is written to album 0 by EditAlbum between adding
				// and updating that list item.
				if (miPhotosindexs.length > 0 && null != PageConfig.Instance().mMyList
						&& null != PageConfig.Instance().mMyList.mAdapter) {
					// update myphoto list; refresh new albums item
					PageConfig.Instance().mMyList.addAlbum(0);
					PhotoJournalNativeBridge
							.Instance()
							.EditAlbum(
									0,
									0,
									miTemplateID,
									mEtDescription.getText().toString().trim(),
									miPhotosindexs, miPhotosindexs.length);
					PageConfig.Instance().mMyList.updateAlbum(0);
					PageConfig.Instance().mMyList.RefreshList();
					PageConfig.Instance().mMyList.RefreshList();
				} else if (miPhotosindexs.length > 0) {
					// Without the list page the description is still written to the new album.
					PhotoJournalNativeBridge.Instance().EditAlbum(0, 0, miTemplateID,
							mEtDescription.getText().toString().trim(),
							miPhotosindexs, miPhotosindexs.length);
				}
			} else if (CreatePhotoshowConfig.CREATETYPE.EDIT_PHOTOSHOW == mOperationType) {
				// Trimmed values go into the album info loaded in onCreate, which is then saved
				// whole. The description typed here also replaces ReDescPrj's for EditAlbum.
				mAif.mName = mEtPhotoshowName.getText().toString().trim();
				mAif.mDesc = mEtDescription.getText().toString().trim();
				SelPhotosConfig.Instance().mstrDesc = mAif.mDesc;
				ArcLog.d(TAG, "Operation is edit photoshow, name ="
						+ mAif.mName + ",desc = " + mAif.mDesc);
				PhotoJournalNativeBridge.Instance().SetProjectInfo(
						SelPhotosConfig.Instance().miEditPjId,
						SelPhotosConfig.Instance().miEditPjType, mAif);
				// After saving, the project's full-size and optimal-size transaction ids are both
				// set to 0; the first argument is true when the project type is 0.
				PhotoJournalNativeBridge
						.Instance()
						.mDBAdapter
						.SetProjectTransactionIDByIndex(
								SelPhotosConfig.Instance().miEditPjType == 0,
								SelPhotosConfig.Instance().miEditPjId,
								DBAdapter.TRANSACTIONID_FULLSIZE,
								0);
				PhotoJournalNativeBridge
						.Instance()
						.mDBAdapter
						.SetProjectTransactionIDByIndex(
								SelPhotosConfig.Instance().miEditPjType == 0,
								SelPhotosConfig.Instance().miEditPjId,
								DBAdapter.TRANSACTIONID_OPTIMALSIZE,
								0);
			} else if (CreatePhotoshowConfig.CREATETYPE.CREATE_MANUAL == mOperationType) {
				// Manual create makes no album here; it only leaves the trimmed name and
				// description in SelPhotosConfig.
				PhotoJournalNativeBridge.Instance().mCounter.increase(Counter.Type.MUNUAL_CREATE);
				SelPhotosConfig.Instance().mstrPhotoshowName = mEtPhotoshowName
						.getText().toString().trim();
				SelPhotosConfig.Instance().mstrDesc = mEtDescription.getText()
						.toString().trim();
			}

			// Reached in every mode once the name check passes, including when auto-create made no
			// album.
			EditNameDesc.this.setResult(RESULT_OK);
			EditNameDesc.this.finish();
		}
	};
	private View.OnClickListener mBtnCancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cancel leaves all albums and SelPhotosConfig untouched.
			EditNameDesc.this.setResult(RESULT_CANCELED);
			EditNameDesc.this.finish();
		}
	};
}
