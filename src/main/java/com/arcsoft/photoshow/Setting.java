/*
 * Shows a settings screen as a fixed list of five rows (account, friends, network, help, about)
 * and opens the matching activity when a row is tapped. The adapter labels rows by position and
 * the click handler routes by position, so both switches and the count of five must stay in the
 * same order.
 */
package com.arcsoft.photoshow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class Setting extends ExtendActivitys.ExtendListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.list_item_of_blank);
		TextView txtMainTitle = (TextView) findViewById(R.id.left_text);
		txtMainTitle.setText(R.string.s_setting);
		setListAdapter(new EfficientAdapter(this));
	}

	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		public int getCount() {
			// The fixed count of five matches cases 0 to 4 in getView and onListItemClick; adding
			// a row means extending both switches.
			return 5;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given and caches its text view in the
			// tag, so reused rows skip the findViewById lookup.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.setting, null);
				holder = new ViewHolder();
				holder.tvSettingDesc = (TextView) convertView
						.findViewById(R.id.setting_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A position outside 0 to 4 hits default and keeps whatever text the recycled view
			// already showed.
			switch (position) {
			case 0:
				holder.tvSettingDesc.setText(R.string.s_setting_account);
				break;
			case 1:
				holder.tvSettingDesc.setText(R.string.s_setting_friends);
				break;
			case 2:
				holder.tvSettingDesc.setText(R.string.s_setting_network);
				break;
			case 3:
				holder.tvSettingDesc.setText(R.string.s_help);
				break;
			case 4:
				holder.tvSettingDesc.setText(R.string.s_about);
				break;
			default:
				break;
			}
			return convertView;
		}

		static class ViewHolder {
			TextView tvSettingDesc;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the label order in getView; for example, tapping position 2, labelled
		// network, starts SettingNetwork.
		switch (position) {
		case 0: {
			ArcLog.i("info", "prepare enter SettingAccount");
			Intent i_it = new Intent(Setting.this, SettingAccount.class);
			startActivity(i_it);
			break;
		}
		case 1: {
			// Friend lists need a registered account; otherwise go to account setup
			Commandef.UserAccount user_act = new Commandef.UserAccount();
			// The freshly created UserAccount is not read afterwards; only the returned boolean
			// chooses between account setup and the friend list.
			boolean isReg = PhotoJournalNativeBridge.Instance().PJSM_IsRegistered(user_act);
			if (!isReg) {
				Intent i_it = new Intent(Setting.this, SettingAccount.class);
				startActivity(i_it);
			} else {
				ArcLog.i("info", "prepare enter blackwhitefriend");
				Intent i_it = new Intent(Setting.this, Blackwhitefriend.class);
				startActivity(i_it);
			}
			break;
		}
		case 2: {
			ArcLog.i("info", "prepare enter SettingNetwork");
			Intent i_it = new Intent(Setting.this, SettingNetwork.class);
			startActivity(i_it);
			break;
		}
		case 3: {
			ArcLog.i("info", "prepare enter Help");
			Intent i_it = new Intent(Setting.this, Help.class);
			startActivity(i_it);
			break;
		}
		case 4: {
			ArcLog.i("info", "prepare enter About");
			Intent i_it = new Intent(Setting.this, About.class);
			startActivity(i_it);
			break;
		}
		default:
			break;
		}
	}
}
