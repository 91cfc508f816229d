/*
 * Lists the websites in DATA_WEBSITE and publishes one project, chosen by the "index" and
 * "property" extras, to the row the user taps. A tap checks the login state through the native
 * website list. If the site is logged in, the project is published and the activity finishes. If
 * not, EnterAccount is started for a result, and a successful result shows an indeterminate
 * progress dialog. notifyRegistServer, reached through the activity reference stored in PageConfig
 * between onCreate and onDestroy, later closes that dialog and either publishes or shows an error.
 * The adapter's edit icon uses the same stored reference to open EnterAccount for a row's website.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.SettingConfig;
import com.arcsoft.photoshow.data.SocialMediaConfig;

public class SelWebsite extends ExtendActivitys.ExtendListActivity
{
    private static final int SIGNUP = 1 ;
    private static final String TAG = "SelWebsite";
    /*
     * Dialogs
     */
    private static final int DIALOG_WAITING_SIGNUP   					= 1;
    /**
     * Static and shared: IsWebstieLogin writes it for a matching website that is logged in, and
     * getView reads it right after that call for the same row.
     */
    private static String mUserName = new String();
    /**
     * Row labels; their count sets the adapter's row count, and each position maps to a website id
     * through getWebsiteByIndex.
     */
    private static final String[] DATA_WEBSITE = new String[]
                                                            {
            "Facebook",
            "Flickr",
                                                            };
    private ProgressDialog mProgressDialog = null;

    /**
     * Read from the intent extras and passed unchanged to PJSM_Publish; Bundle.getInt gives 0 for
     * a missing key.
     */
    private int mProjectIndex     = 0 ;
    private int mProjectProperty  = 0;
    /**
     * Website id of the last tapped row; showLoginDialog passes it to EnterAccount.
     */
    private int miWebsiteId       = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState,R.layout.list_item_of_blank);
        ((TextView)findViewById(R.id.left_text)).setText(R.string.s_tit_publish_photoshow);
        setListAdapter(new EfficientAdapter(this));
        Bundle bundle = getIntent().getExtras() ;

        mProjectIndex = bundle.getInt("index");
        mProjectProperty = bundle.getInt("property");

        // The static reference lets notifyRegistServer be called on this activity, and lets the
        // adapter's listener show dialogs and start activities; onDestroy clears it together with
        // the progress dialog.
        PageConfig.Instance().mSelWebsite = this;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PageConfig.Instance().mSelWebsite = null;
        PageConfig.Instance().mProgressDialog = null;
    }

    /*
     * Publishes to the selected website if logged in, otherwise asks for the account.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {

        boolean isLogin = IsWebstieLogin(position) ;

        ArcLog.d("select website",String.format("Position = %d",position) );
        // Position 0 gives website id 2 and position 1 gives id 1.
        int nWebsitID = getWebsiteByIndex(position);
        miWebsiteId = nWebsitID;
        if(isLogin)
        {

            // PJSM_Publish is given the id from SocialMediaConfig, so the id is stored there
            // first.
            SocialMediaConfig.Instance().mWebsiteID = nWebsitID ;
            ArcLog.d("select website",String.format("login "));
            // The counter goes up before the publish call whatever its result, and iRes is only
            // logged.
            PhotoJournalNativeBridge.Instance().mCounter.increase(Counter.Type.PUBLISH_PHOTOSHOW) ;
            // The last argument is true only when the photo size setting miPhotoSize is 0.
            int iRes = PhotoJournalNativeBridge.Instance().PJSM_Publish(mProjectProperty,mProjectIndex,
                    SocialMediaConfig.Instance().mWebsiteID,
                    0 == SettingConfig.Instance().mNetWork.miPhotoSize) ;
            ArcLog.d("select websit", "iRes = " + iRes);
            // The activity closes as soon as the publish call returns.
            finish() ;

        }
        else
        {
            showLoginDialog();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {

        Dialog dialog = null;
        switch (id)
        {

            case DIALOG_WAITING_SIGNUP:
            {
                // Any earlier dialog is dismissed before it is replaced, and PageConfig then
                // points at the new one so notifyRegistServer and other code can reach it.
                if(null != mProgressDialog)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mProgressDialog = new ProgressDialog(this);
                PageConfig.Instance().mProgressDialog = mProgressDialog ;
                mProgressDialog.setMessage(getString(R.string.s_waiting_signup));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                dialog = mProgressDialog ;
                break;
            }
            default:
            {
                dialog = null;
            }

        }

        return dialog;

    }
    /**
     * Both the row tap and the edit icon start EnterAccount with SIGNUP, so both paths end here.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        /*
         * Show the sign-up waiting dialog once the account was entered.
         */
        if(requestCode==SIGNUP && resultCode == RESULT_OK)
        {
            // Only a SIGNUP request that returns RESULT_OK shows the waiting dialog; any other
            // result is ignored.
            showDialog(DIALOG_WAITING_SIGNUP) ;
        }
    }

    /*
     * Returns whether the website at the given list position is logged in,
     * and stores its user name if so.
     */
    private static boolean IsWebstieLogin(int position)
    {
        AlbumConfig.WebsiteInfo websiteInfo = new AlbumConfig.WebsiteInfo();
        ArcLog.d("login",  "enter is login? + position = " + position );
        ArcLog.d(TAG,  "getWebsiteByIndex(position) = "+getWebsiteByIndex(position)) ;
        // The native list is searched by website id, not by list position.
        int nCount = PhotoJournalNativeBridge.Instance().PJSM_GetWebsiteCount();
        ArcLog.d(TAG,  "nCount = "+nCount) ;

        for(int i = 0; i < nCount; i++)
        {
            ArcLog.d(TAG,  "i = "+i) ;


                // One WebsiteInfo is reused for every index, so after the loop it holds the last
                // entry fetched.
                PhotoJournalNativeBridge.Instance().PJSM_GetWebsiteInfo(i, websiteInfo);
                ArcLog.d(TAG,  "websiteInfo.mstrWebsiteName = "+ websiteInfo.mstrWebsiteName) ;

                ArcLog.d(TAG,  "websiteInfo.miId = "+ websiteInfo.miId) ;

                ArcLog.d(TAG,  "websiteInfo.mbIsLoginned = "+ websiteInfo.mbIsLoginned) ;



            // The first website whose id matches decides the answer, and its login flag is
            // returned whether true or false.
            if(getWebsiteByIndex(position) == websiteInfo.miId)
            {
                if(websiteInfo.mbIsLoginned)
                {
                    mUserName = websiteInfo.mstrUserName;
                    ArcLog.d(TAG, String.format("username = %s", websiteInfo.mstrUserName));
                }
                return websiteInfo.mbIsLoginned;
            }

        }

        ArcLog.d("login", String.format("login = %b", websiteInfo.mbIsLoginned));
        // No matching id, a native count of 0 included, counts as not logged in.
        return false;
    }

    /*
     * Maps a list position to a website id.
     */
    private static int getWebsiteByIndex(int nIndex)
    {
        // Position 0 maps to 2; any other value, negatives included, maps to 1.
        if(nIndex == 0)
        {
            return 2;
        }
        return 1;

    }

    private void showLoginDialog()
    {

        Intent intent = new Intent(this,EnterAccount.class);
        Bundle bundle = new Bundle();
        // EnterAccount gets operation type 2 and the website id; its result comes back to
        // onActivityResult under SIGNUP.
        bundle.putInt("operationtype", 2);
        bundle.putInt("websiteID", miWebsiteId);
        intent.putExtras(bundle);
        startActivityForResult(intent, SIGNUP);
    }



    /*
     * Called when the login finished; publishes on success, otherwise shows an error.
     */
    public void notifyRegistServer(int res)
    {
        ArcLog.d(TAG, "Register to login notification") ;
        // Dismissed if present, but the reference is kept, so a later showDialog path replaces it
        // in onCreateDialog.
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }

        // A result of 0 means success: the project is published with the same arguments as a
        // logged-in row tap, to the id held in SocialMediaConfig, and the activity closes.
        if(0 == res)
        {
            PhotoJournalNativeBridge.Instance().mCounter.increase(Counter.Type.PUBLISH_PHOTOSHOW) ;
            PhotoJournalNativeBridge.Instance().PJSM_Publish(mProjectProperty,mProjectIndex,
            		SocialMediaConfig.Instance().mWebsiteID,
                    0 == SettingConfig.Instance().mNetWork.miPhotoSize) ;
            finish() ;
        }
        else
        {
            // The OK button's listener does nothing, so the alert only closes and the user stays
            // on the list.
            MyAlertDialog dlg = new MyAlertDialog(this);
            dlg.setIcon(android.R.drawable.ic_dialog_alert);
            dlg.setTitle(R.string.s_err_checkaccount);
            dlg.setButton(getString(R.string.alert_dialog_ok),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {

                        }
                    });
            dlg.show();
        }
    }



    private void showWarningDialog()
    {
        MyAlertDialog dlg = new MyAlertDialog(this);
        dlg.setIcon(android.R.drawable.ic_dialog_alert);
        dlg.setTitle("Support soon!");
        dlg.setButton(getString(R.string.alert_dialog_ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                    }
                });
        dlg.show();
    }


    /**
     * One row per DATA_WEBSITE entry; getItem and getItemId both return the position itself.
     */
    static class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            return DATA_WEBSITE.length;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public  long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ArcLog.i("SelWebsite", "getView");
            ViewHolder holder;

            if (convertView == null)
            {
                // Holder and listener are built only for new row views; a reused view keeps the
                // listener it was created with.
                convertView = mInflater.inflate(R.layout.list_select_website, null);

                // Creates a ViewHolder and store references to the child
                // views we want to bind data to.
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.webname);
                holder.userName = (TextView)convertView.findViewById(R.id.username);
                holder.iconWebsite = (ImageView)convertView.findViewById(R.id.img_website);
                holder.iconEdit = (ImageView)convertView.findViewById(R.id.img_editaccount);

                holder.iconEdit.setClickable(true);
                // The edit icon's view id carries the website id, and the click listener reads it
                // back with v.getId().
                holder.iconEdit.setId(getWebsiteByIndex(position));
                ArcLog.d(TAG, "position = " + position+", set website id =" +getWebsiteByIndex(position));
                holder.iconEdit.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View v)
                    {
                        ArcLog.d("Select website","click, id = " + v.getId());
                        SocialMediaConfig.Instance().mWebsiteID = v.getId();
                        // While an upload to that website is running, the account cannot be edited
                        // and an alert is shown instead.
                        boolean bIsPublishing = PhotoJournalNativeBridge.Instance().PJSM_IsPublishing(SocialMediaConfig.Instance().mWebsiteID);
                        ArcLog.i("edit website", "bIsPublishing=" + bIsPublishing);
                        if(bIsPublishing)
                        {
                            MyAlertDialog dlg = new MyAlertDialog(PageConfig.Instance().mSelWebsite);
                            dlg.setIcon(android.R.drawable.ic_dialog_alert);
                            dlg.setTitle(R.string.s_err_file_uploading);
                            dlg.setButton(PageConfig.Instance().mSelWebsite.getString(R.string.alert_dialog_ok),
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {

                                        }
                                    });
                            dlg.show();
                        }
                        else
                        {
                            Intent intent = new Intent(PageConfig.Instance().mSelWebsite,EnterAccount.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("operationtype", 2);
                            bundle.putInt("websiteID", SocialMediaConfig.Instance().mWebsiteID);
                            intent.putExtras(bundle);
                            // Started from the activity held in PageConfig with SIGNUP, so the
                            // result reaches SelWebsite.onActivityResult like a row tap does.
                            PageConfig.Instance().mSelWebsite.startActivityForResult(intent, SIGNUP);
                        }
                    }
                });
                convertView.setTag(holder);
            } else
            {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.name.setText(String.format(mInflater.getContext().getString(R.string.s_format_publish_to), DATA_WEBSITE[position]));

            ArcLog.i(TAG, "position = " + position);
            // Only positions 0 and 1 get an icon; any other position keeps whatever image the view
            // already had.
            switch(position)
            {
                case 0:
                    holder.iconWebsite.setImageResource(R.drawable.facebook);
                    break;
                case 1:
                    holder.iconWebsite.setImageResource(R.drawable.flickr);
                    break;
                default: break;

            }
            // The login state is queried from the native side each time a row is bound, and this
            // call also sets mUserName for the row.
            boolean isLogin = IsWebstieLogin(position) ;
            if(isLogin)
            {
                holder.iconEdit.setImageResource(0);
                holder.iconEdit.setImageResource(R.drawable.change_user);
                // The id is set again because a reused view may have been bound to another
                // position.
                holder.iconEdit.setId(getWebsiteByIndex(position));
                holder.userName.setText(mUserName);
            }
            else
            {
                ArcLog.d(TAG, String.format("no login, position = %d", position));
                // When not logged in, the edit icon image is cleared and the user name is blank.
                holder.iconEdit.setImageResource(0);
                holder.userName.setText("");
            }
            return convertView;
        }

        static class ViewHolder
        {
            TextView   name;
            TextView   userName;

            ImageView  iconWebsite;
            ImageView  iconEdit;
        }

        protected void onChangeUserClick(ListView l, View v, int position, long id)
        {
        }
    }



}
