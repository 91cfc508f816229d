package com.arcsoft.photoshow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

public class CreatePhotoshow extends ExtendActivitys.ExtendActivity {

	/**
	 * Maps the chosen row to the result: 1 returns "one_day_evt", 7 returns "one_week_evt", and
	 * any other value cancels. The activity finishes in every case.
	 */
	private View.OnClickListener mDoneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (EfficientAdapter.GetCreateType()) {
			case 1:
				setResult(RESULT_OK, new Intent().setAction("one_day_evt"));
				break;
			case 7:
				setResult(RESULT_OK, new Intent().setAction("one_week_evt"));
				break;
			default:
				setResult(RESULT_CANCELED);
				break;

			}			
			CreatePhotoshow.this.finish();
		}
	};

	private View.OnClickListener mCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CreatePhotoshow.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.create_photoshow);
		ListView lvCreate = (ListView) findViewById(R.id.listview_of_createphotoshow);
		lvCreate.setAdapter(new EfficientAdapter(this));

		Button btDone = (Button) findViewById(R.id.done_of_createphotoshow);
		btDone.setOnClickListener(mDoneListener);
		Button btCancel = (Button) findViewById(R.id.cancel_of_createphotoshow);
		btCancel.setOnClickListener(mCancelListener);

	}

	static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * mCreateType is static and shared by every adapter, so each new adapter starts again at
		 * 1, the first option.
		 */
		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.

			mInflater = LayoutInflater.from(context);
			mCreateType = 1;
		}

		/**
		 * The list always holds a single row.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return 1;
		}

		/**
		 * Returns the position itself as the item.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the position as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls
			// to findViewById() on each row.
			final ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				// The holder is captured by the click listeners below, which is why it is declared
				// final.
				convertView = mInflater.inflate(
						R.layout.list_item_of_createphotoshow, null);

				// Creates a ViewHolder and store references to the two children
				// views
				holder = new ViewHolder();

				holder.rbtnOde = (RadioButton) convertView.findViewById(R.id.bode);

				RelativeLayout rlOde = (RelativeLayout) convertView
						.findViewById(R.id.rl_ode);

				// The row and its radio button get matching listeners so a tap anywhere on the row
				// selects it. Each listener sets both buttons explicitly so exactly one stays
				// checked.
				rlOde.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.rbtnOde.setChecked(true);
						holder.rbtnOwe.setChecked(false);
						mCreateType = 1;
					}
				});
				// holder.rbtnOwe is read only at click time, by which point it has been assigned
				// below.
				holder.rbtnOde.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.rbtnOde.setChecked(true);
						holder.rbtnOwe.setChecked(false);
						mCreateType = 1;
					}
				});

				holder.rbtnOwe = (RadioButton) convertView.findViewById(R.id.bowe);

				RelativeLayout rlOwe = (RelativeLayout) convertView
						.findViewById(R.id.rl_owe);

				rlOwe.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.rbtnOde.setChecked(false);
						holder.rbtnOwe.setChecked(true);
						mCreateType = 7;

					}
				});
				holder.rbtnOwe.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.rbtnOde.setChecked(false);
						holder.rbtnOwe.setChecked(true);
						mCreateType = 7;

					}
				});

				// Associate the holder with the view for later reuse
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the radio buttons.
				holder = (ViewHolder) convertView.getTag();
			}

			// Reapplies the stored choice on every call, so a recycled or re-created row shows the
			// current mCreateType. An unknown value leaves both buttons unchecked.
			switch (mCreateType) {
			case 1:
				holder.rbtnOde.setChecked(true);
				holder.rbtnOwe.setChecked(false);
				break;
			case 7:
				holder.rbtnOde.setChecked(false);
				holder.rbtnOwe.setChecked(true);
				break;
			default:
				holder.rbtnOde.setChecked(false);
				holder.rbtnOwe.setChecked(false);
				break;

			}
			return convertView;
		}

		/**
		 * Keeps references to the row's radio buttons to avoid unneccessary
		 * calls to findViewById() on each row.
		 * 
		 */
		class ViewHolder {
			RadioButton rbtnOde;
			RadioButton rbtnOwe;
		}

		/**
		 * Written by the row listeners and read by the Done button through GetCreateType.
		 */
		static int mCreateType;

		public static int GetCreateType() {
			return mCreateType;
		}

	}
}
