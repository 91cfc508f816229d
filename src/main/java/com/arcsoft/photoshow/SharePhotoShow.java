/*
 * Lets the user pick recipients for sharing a photo show, then passes a comma-separated address
 * list to the native bridge. onCreate loads friend records from the native bridge into
 * mMapFriends. updateRecipients turns them into the name array marrStrFriends, which both adapters
 * read. Text typed in mtvEmail is completed from device contact emails merged with matching friend
 * names. The expandable recipient list adds friend names to that same text field or removes them.
 * On Send the text is checked, then sendTo splits and deduplicates it before PJSM_Share receives
 * the project property and index taken from the launching intent.
 */
package com.arcsoft.photoshow;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.SettingConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class SharePhotoShow extends ExtendActivitys.ExtendActivity {

    /**
     * EMAIL_COLUMN and NAME_COLUMN index into PROJECTION_EMAIL, where 3 is "data" and 4 is "name";
     * reordering the projection requires changing these.
     */
    public static final int EMAIL_COLUMN = 3;
    public static final int NAME_COLUMN = 4;
    private static final String RECIPIENTS = "Recipients";
    private static final String TAG = "SharePhotoShow";
    /**
     * The contacts queries and the friend rows built in runQueryOnBackgroundThread share this
     * column order, so each friend row must supply exactly one value per column, in this order.
     */
    public static final String[] PROJECTION_EMAIL = {"_id", "person", "type", "data", "name", "kind"};
    ListView mlvRecipients;
    MultiAutoCompleteTextView mtvEmail;
    /**
     * Friend names by position; list row p (p >= 1) maps to index p-1 here. The array stays null
     * when no friends were loaded.
     */
    String[] marrStrFriends;
    /**
     * Size of mMapFriends at load time; it sets the expanded row count and the loop bounds in
     * updateRecipients and sendTo.
     */
    int miFriendCount;
    /**
     * Keys run densely from 0 in load order, so lookups by position in updateRecipients and sendTo
     * line up with native indices.
     */
    public HashMap<Integer, AlbumConfig.FriendInfo> mMapFriends;
    EfficientAdapter mFriendAdapter = null;
    /**
     * Passed unchanged as the first argument of PJSM_Share; Bundle.getInt yields 0 when the
     * "property" extra is absent.
     */
    private int mPrjProperty = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.share_photoshow);

        TextView mtvTitle = (TextView) findViewById(R.id.left_text);
        mtvTitle.setText(R.string.s_share_photoshow);

        // The extras bundle must be present; a missing "index" or "property" key reads as 0.
        Bundle bundle = getIntent().getExtras();
        
		mIndex = bundle.getInt("index");
		mPrjProperty = bundle.getInt("property");
		
		ArcLog.d("Share", "Index = " + mIndex);
		
        // The same argument 3 is passed here and to PJSM_GetFriendInfo, so the count and the
        // per-index reads refer to one friend set; each i in [0, iCount) fills one FriendInfo.
        int iCount = PhotoJournalNativeBridge.Instance().PJSM_GetFriendCount(3);
        mMapFriends = new HashMap<Integer, AlbumConfig.FriendInfo>();
        int iIndex = 0;
        for (int i = 0; i < iCount; i++) {
            AlbumConfig.FriendInfo info = new AlbumConfig.FriendInfo();
            PhotoJournalNativeBridge.Instance().PJSM_GetFriendInfo(3, i, info);
            mMapFriends.put(iIndex++, info);
        }
        miFriendCount = mMapFriends.size();

        Button btnSendButton = (Button)findViewById(R.id.send);
        btnSendButton.setOnClickListener(mBtnSendListener);

        Button btnRevertButton = (Button)findViewById(R.id.revert);
        btnRevertButton.setOnClickListener(mBtnRevertListener);

        mtvEmail = (MultiAutoCompleteTextView) findViewById(R.id.mactv_email);

        ContentResolver content = getContentResolver();
        // The unfiltered cursor of all contact methods, sorted by name, is the adapter's initial
        // data; typed text later swaps in the result of runQueryOnBackgroundThread.
        Cursor cursor = content.query(Contacts.ContactMethods.CONTENT_URI, PROJECTION_EMAIL, null, null, "name ASC");
        ContactListAdapter adapter = new ContactListAdapter(this, cursor);
        mtvEmail.setAdapter(adapter);

        mlvRecipients = (ListView) findViewById(R.id.lv_recipients);

        // Must run before the list adapter is attached, because getView reads marrStrFriends. It
        // also installs the comma tokenizer that lets mtvEmail complete more than one address.
        updateRecipients();

        mlvRecipients.setAdapter(mFriendAdapter = new EfficientAdapter(this));
        mlvRecipients.setOnItemClickListener(mOnItemClickListener);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the suggestions' cursor also drops the adapter's observer on it.
        ((CursorAdapter) mtvEmail.getAdapter()).changeCursor(null);
        // The map is emptied and dropped after the base teardown; the adapters read
        // marrStrFriends, which is not touched here.
        mMapFriends.clear();
        mMapFriends = null;
    }


    /**
     * Suggestion adapter for mtvEmail. Each row shows a name and an email taken from a cursor laid
     * out like PROJECTION_EMAIL.
     */
    public class ContactListAdapter extends CursorAdapter implements Filterable {

        private ContentResolver mContent;

        public ContactListAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            mContent = context.getContentResolver();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final LinearLayout view = (LinearLayout) inflater.inflate(
                    R.layout.list_item_email, parent, false);
            return view;
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView nameView = (TextView) view.findViewById(R.id.name);
            // Reads by fixed column index, so a friend row shows an empty name with the friend
            // string in the email slot.
            nameView.setText(cursor.getString(NAME_COLUMN));

            TextView emailView = (TextView) view.findViewById(R.id.email);
            emailView.setText(cursor.getString(EMAIL_COLUMN));
        }

        @Override
        public String convertToString(Cursor cursor) {
            String name = cursor.getString(NAME_COLUMN);
            if (name != null && name.length() > 0) {
                return (cursor.getString(NAME_COLUMN) + "<" + cursor.getString(EMAIL_COLUMN) + ">");
            } else return cursor.getString(EMAIL_COLUMN);

        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor checkCursor = null;
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }
            if (constraint != null) {
                // The % is appended before escaping, which makes this a prefix match: typing an
                // gives the quoted literal 'an%'. sqlEscapeString doubles any single quote in the
                // typed text.
                String email = DatabaseUtils.sqlEscapeString(constraint.toString() + '%');
                StringBuilder strBuild = new StringBuilder();
                strBuild.append("((");
                strBuild.append("name");
                strBuild.append(" LIKE ");
                strBuild.append(email);
                strBuild.append(") OR (");
                strBuild.append("data");
                strBuild.append(" LIKE ");
                strBuild.append(email);
                strBuild.append(")) AND ");
                strBuild.append("kind");
                strBuild.append(" = ");
                // Restricts matches to email entries, unlike the initial query in onCreate, which
                // has no selection.
                strBuild.append(Contacts.KIND_EMAIL);
                String strSelection = strBuild.toString();
                ArcLog.d(TAG, "sql email =" + strSelection);
                try {
                    checkCursor = mContent.query(
                            Contacts.ContactMethods.CONTENT_URI, PROJECTION_EMAIL, strSelection, null, "name ASC"
                    );
                }
                catch (SQLiteException e) {
                    ArcLog.e(TAG, "Catch a SQLiteException when query: ");
                }
                ArcLog.d(TAG, "email column count =" + checkCursor.getColumnCount());
                int nColumnCount = checkCursor.getColumnCount();
                int nValueCount = checkCursor.getCount();
                ArcLog.d(TAG, "row count =" + nValueCount);
                // Logs the columns of the first matching row only. It moves the cursor to the
                // first row but does not change which rows are returned.
                if (nValueCount > 0) {
                    for (int i = 0; i < nColumnCount; i++) {
                        checkCursor.moveToFirst();
                        ArcLog.d(TAG, checkCursor.getColumnName(i));
                        String value = checkCursor.getString(i);
                        if (value != null) {
                            ArcLog.d(TAG, value);
                        } else {
                            ArcLog.d(TAG, "NULL string");
                        }
                    }

                }
            }

            Cursor cursor = null;
            ArrayListCursor customCrusor = null;
            if (checkCursor != null) {
                int nCount = checkCursor.getCount();
                ArcLog.d(TAG,String.format("email count = %d",nCount));
                int iFriend = 0;
                // Friend rows are built only when a contact cursor exists. marrStrFriends is null
                // when there are no friends, which leaves zero friend rows.
                if(marrStrFriends!= null)
                iFriend = marrStrFriends.length;

                ArrayList setEmails = new ArrayList();
                for (int i = 0; i < iFriend; i++) {
                    // Case-sensitive prefix test against the typed text as entered.
                    if(marrStrFriends[i].startsWith(constraint.toString()))
                    {
                        // Synthetic row in PROJECTION_EMAIL order: id and person are -1, type is
                        // other, data holds the friend name, name is empty, and kind is email.
                        ArrayList friendRow = new ArrayList();
                        friendRow.add(-1);
                        friendRow.add(-1);
                        friendRow.add(Contacts.ContactMethods.TYPE_OTHER);
                        friendRow.add(marrStrFriends[i]);
                        friendRow.add("");
                        friendRow.add(Contacts.KIND_EMAIL);
                        setEmails.add(friendRow);
                    }
                }
                customCrusor = new ArrayListCursor(PROJECTION_EMAIL,setEmails);
            }
            if (customCrusor != null) {
                // Friend matches come first, then contact matches. With no matching friend the
                // first cursor is empty, and the result equals the contact rows.
                Cursor[] src = {customCrusor, checkCursor};
                cursor = new MergeCursor(src);
            } else cursor = checkCursor;

            return cursor;
        }
    }


    /**
     * Backs the recipient list. Row 0 is a header that toggles expansion. Rows 1..miFriendCount
     * show friends, each with a checkbox that reflects whether the name is already in mtvEmail.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Bitmap mIconMax;
        Bitmap mIconMin;
        Bitmap mIconUser;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);

            // Icons bound to the rows.
            mIconMax = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.expander_ic_maximized);

            mIconMin = BitmapFactory.decodeResource(context.getResources(),
                                                    R.drawable.expander_ic_minimized);

            mIconUser = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.recipients);
        }

        /**
         * One header row, plus one row per friend when the list is expanded.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return mbExpand?miFriendCount + 1:1;
        }

        /**
         * Returns the position itself as the item.
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * Use the position for the item id.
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
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_recipient_item, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.frname = (TextView) convertView.findViewById(R.id.tv_recipient);
                holder.cbBox = (CheckBox) convertView.findViewById(R.id.cb_recipient);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the child views.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            if(position == 0)
            {
                // The header icon follows mbExpand. The checkbox is made INVISIBLE rather than
                // GONE, so it still takes its space in the row.
                holder.icon.setImageBitmap((mbExpand)?mIconMax:mIconMin);
                holder.icon.setVisibility(View.VISIBLE);
                holder.frname.setText(RECIPIENTS);
                holder.cbBox.setVisibility(View.INVISIBLE);
            }
            else
            {
                // Shifts past the header so position indexes marrStrFriends.
                position = position - 1;
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageBitmap(mIconUser);
                holder.frname.setText(marrStrFriends[position]);
                // Both strings get a trailing comma, so a name matches only when followed by a
                // comma: text "Ann,Bob" becomes "Ann,Bob,", which contains "Bob," but not "Bo,".
                String content = new StringBuilder(mtvEmail.getText().toString().trim()).append(",").toString();
                String matchStr = new StringBuilder(String.valueOf(marrStrFriends[position])).append(",").toString();
                boolean bcheck = content.contains(matchStr) ;
                holder.cbBox.setChecked(bcheck);
                holder.cbBox.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView frname;
            CheckBox cbBox;
        }
    }

    /**
     * Expansion state of the recipient list. getCount and getView read it, and a click on row 0
     * flips it.
     */
    boolean mbExpand = false;
    private AdapterView.OnItemClickListener mOnItemClickListener
    = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // A header click only flips expansion; the notifyDataSetChanged below then changes the
            // row count.
            if(position == 0)
                mbExpand = !mbExpand;
            else {
                position = position - 1;

                // Uses the same membership test as getView, so a click flips exactly what the
                // row's checkbox shows.
                String content = new StringBuilder(mtvEmail.getText().toString().trim()).append(",").toString();
                String matchStr = new StringBuilder(String.valueOf(marrStrFriends[position])).append(",").toString();
                boolean bcheck = content.contains(matchStr) ;

                if(!bcheck)
                {
                    String str = mtvEmail.getText().toString().trim();
                    
                    // Adds a separating comma only when the trimmed text is non-empty and does not
                    // already end in a comma. "Ann" plus Bob gives "Ann,Bob,", and an empty field
                    // plus Bob gives "Bob,".
                    if(str.endsWith(",") || str.length() <= 0)
                    {}
                    else mtvEmail.append(",");
                    mtvEmail.append(marrStrFriends[position]);
                    mtvEmail.append(",");
                } else {
                    // Removes every occurrence of "name," from the untrimmed text; for example
                    // "Ann,Bob," minus Bob gives "Ann,".
                    String str = mtvEmail.getText().toString().replace(new StringBuilder(String.valueOf(marrStrFriends[position])).append(",").toString(), "");
                    mtvEmail.setText(str);
                }
            }

            // Redraws after every click: the row count after a header toggle, and the checkbox
            // states after the text changes.
            mFriendAdapter.notifyDataSetChanged();

         }
    };

    /**
     * Rebuilds marrStrFriends by index from mMapFriends; a missing entry leaves a null slot. With
     * no friends marrStrFriends is left as it is. The comma tokenizer is set either way.
     */
    public void updateRecipients(){
    	ArcLog.i(TAG,"updateRecipients miFriendCount is " + miFriendCount);
    	if (miFriendCount > 0) {
            marrStrFriends = null;
            marrStrFriends = new String[miFriendCount];
            for (int i=0;i<miFriendCount;i++) {
                AlbumConfig.FriendInfo info = mMapFriends.get(i);
                if (info != null)
                    marrStrFriends[i] = info.mstrName;
            }
        }
        mToker = null;
        // CommaTokenizer makes completion act on the text after the last comma and appends ", "
        // after a chosen suggestion; sendTo trims the pieces, which removes the extra space.
        mtvEmail.setTokenizer(mToker = new MultiAutoCompleteTextView.CommaTokenizer());
    }

    /**
     * Validates in order. Empty text shows an error dialog. A nonzero result from
     * Commandef.ValidEmailChain shows an invalid-address dialog. Otherwise sendTo runs and the
     * activity closes. Both dialogs have empty OK handlers.
     */
    private View.OnClickListener mBtnSendListener = new View.OnClickListener() {
        public void onClick(View v) {
            String strText = mtvEmail.getText().toString();
            if (strText.length() == 0) {
                MyAlertDialog dlg = new MyAlertDialog(SharePhotoShow.this);
                dlg.setIcon(android.R.drawable.ic_dialog_alert);
                dlg.setTitle(R.string.s_err_email_empty);
                dlg.setButton(SharePhotoShow.this.getString(R.string.alert_dialog_ok),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {

                    }
                });
                dlg.show();
            } else if ( Commandef.ValidEmailChain(strText) != 0 ) {
                MyAlertDialog dlg = new MyAlertDialog(SharePhotoShow.this);
                dlg.setIcon(android.R.drawable.ic_dialog_alert);
                dlg.setTitle(R.string.s_err_photoshow);
                dlg.setMessage(SharePhotoShow.this.getString(R.string.s_tips_email_invalid));
                dlg.setButton(SharePhotoShow.this.getString(R.string.alert_dialog_ok),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {

                    }
                });
                dlg.show();
            }
            else {
            	sendTo();
                finish();
            }
        }
    };

    private View.OnClickListener mBtnRevertListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Turns the text field into a deduplicated, comma-joined address string and passes it to
     * PJSM_Share. Entries are split on commas and trimmed, and "Name<addr>" is reduced to addr.
     * Entries that fail Commandef.ValidEmail are logged and dropped. Nothing is shared, and the
     * counter is left unchanged, when no entry survives.
     */
    public void sendTo() {
        ArrayList<String> toSend = new ArrayList<String>();
        ArrayList<String> newNames = new ArrayList<String>();
        ArrayList<String> existNames = new ArrayList<String>();
        AlbumConfig.FriendInfo info;

        for (int i=0;i<miFriendCount;i++) {
            info = mMapFriends.get(i);
            if (info != null)
                existNames.add(info.mstrName);
        }

        String strTmp;
        String strEmail;
        String strText = mtvEmail.getText().toString();
        // split drops trailing empty strings. The length check below skips empty inner pieces,
        // such as the one between the commas in ",,".
        String[] arrStr = strText.split(",");

        for (int i=0;i<arrStr.length;i++) {

            strTmp = arrStr[i].trim();
            ArcLog.d(TAG,"email =" + strTmp);
            if ((strTmp == null) || (strTmp.length() == 0)) {
               continue;
            }
            String[] arrayNameEmail = strTmp.split("<");
            if ((arrayNameEmail != null) && (1 < arrayNameEmail.length)) {
                if (arrayNameEmail[1] != null) {
                    strEmail = (arrayNameEmail[1]).substring(0, (arrayNameEmail[1]).length() - 1);
                    strTmp = strEmail;
                }
            }
            if ( !existNames.contains(strTmp)   &&
                 !newNames.contains(strTmp)     &&
                 (strTmp.length() > 0)) {
                newNames.add(strTmp);
            }
            if ( !toSend.contains(strTmp) && (strTmp.length() > 0)) {
                toSend.add(strTmp);
            }
        }

        arrStr = null;
        
        String strShareAddr = "";
        int i=0;
        for(;i<toSend.size();++i)
        {
        	if(0 == Commandef.ValidEmail(toSend.get(i)))
        	{
        		if(strShareAddr.length() > 0)
        			strShareAddr += ",";
        		strShareAddr += toSend.get(i);
        	} else {
        		ArcLog.i(TAG, toSend.get(i) + "toSend.get(i) is not a validate email address");
        	}
        }
        
        
        if(strShareAddr != null && strShareAddr.length() > 0)
        {
        	ArcLog.i(TAG, "share to " + strShareAddr);
            // The share counter is increased once per call, and only when at least one address is
            // sent.
            PhotoJournalNativeBridge.Instance().mCounter.increase(Counter.Type.SHARE_PHOTOSHOW);

            // The last argument is true exactly when the network setting's photo size is 0.
            PhotoJournalNativeBridge.Instance().PJSM_Share(
            		mPrjProperty,
            		mIndex,
            		strShareAddr,
            		(SettingConfig.Instance().mNetWork.miPhotoSize==0));
        }




    }

    /**
     * Holds the tokenizer installed by updateRecipients.
     */
    MultiAutoCompleteTextView.CommaTokenizer mToker;

    /**
     * Read from the "index" extra in onCreate; passed as the second argument of PJSM_Share.
     */
    private int mIndex = 0;
}
