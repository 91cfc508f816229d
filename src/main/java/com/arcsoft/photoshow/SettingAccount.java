/*
 * Runs the account screen: users sign in, sign out, or switch to a sign-up layout, and the screen
 * checks the typed email and password before handing them to the native bridge. The entered
 * credentials are stored in SettingConfig's account. The waiting dialog stays up until
 * notifyRegistServer reports a result by type and code. On success, the screen may open a
 * follow-up page chosen by the NextOperationID extra, tell a welcome caller to close, and then
 * finish. onCreate stores this activity in PageConfig and onDestroy clears it, so that reference
 * lasts only as long as the activity.
 */
package com.arcsoft.photoshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.SettingConfig;

public class SettingAccount  extends ExtendActivitys.ExtendActivity{

	private static final String TAG = "SettingAccount";
	/**
	 * Follow-up page after a successful sign-in or sign-up: 0 means none, and 1, 2, 3 and 9 each
	 * select a target in gotoNextPage.
	 */
	private int mNextOperationID = 0;			//下一根操作ID
	/**
	 * Starts as the layout onCreate shows; onKeyDown reads it to decide whether Back returns from
	 * sign-up to sign-in.
	 */
	private int mCurLayoutID = R.layout.setting_account;		//当前的布局ID
	/**
	 * Bound only when the sign-up layout is shown, so it is null before that; setTermChecked
	 * checks for this.
	 */
	CheckBox mCheckBox = null; 
	/**
	 * True when the native side reports an existing registration; the login button then acts as
	 * sign-out.
	 */
	boolean   mbRegister = false;

	/**
	 * These views are bound in onCreate and bound again in switchLoginPage(true), because
	 * setContentView replaces the whole view tree.
	 */
	Button mbtnLogin = null;
	EditText metLoginName = null;
	
	Button mbtnBeginSignup = null;
	TextView mtvSignUp = null;

	/**
	 * Ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_WAITING_REGISTSERVER = 1;
	private static final int DIALOG_WARNING_ISRUNNING = 2;

	/**
	 * The "fromPage" extra, read only for operation 9; values 4 and 5 also carry a
	 * currentTemplateId.
	 */
	private int mnFromPage =  0;
	/**
	 * Set from the SEL_SIGNUP 1001 and SEL_SIGNIN 1002 extras; they change how Back behaves and
	 * what result a success returns.
	 */
	private boolean  mbFromWelcomeToSignup = false;
	private boolean mbFromWelcomeToSignin = false;
	/**
	 * A value of 2 makes a successful sign-in also open DownloadTemplate with this activity's
	 * extras.
	 */
	private int miAcquireFromPage=0;
	/**
	 * Template data received for operation 9 and passed unchanged to DownloadTemplate; the current
	 * id stays -1 unless fromPage is 4 or 5.
	 */
	private int[] mExistTemplates;
	private int miExistCount = 0;
	private int miCurrentTemplateID = -1;
	
	/**
	 * Used in place of a URLSpan whose link starts with the callback prefix, so a click on the
	 * terms text opens TermOfUse inside the app.
	 */
	public final class CallbackSpan extends ClickableSpan {
		   
	    public static final String PREFIX = "callback:";
	   
	   
	    /**
	     * Keeps the part after the prefix, for example "callback:terms" becomes "terms"; a URL
	     * without the prefix is kept whole.
	     */
	    public CallbackSpan(String url) {
	       
	        m_data = url.substring(
	        url.startsWith(PREFIX) ? PREFIX.length() : 0);
	    }
	           
	    @Override
	    public void onClick(View widget) {
	       ArcLog.e(TAG, "HTML click");
	       // Opens the same screen whatever link text was given.
	       startActivity(new Intent(SettingAccount.this, TermOfUse.class));
	    }
	    
	    private String m_data;
	}  
    
	/* 注册登录 */
	private View.OnClickListener mBeginSignupListener = new Button.OnClickListener() {
		// Replaces the sign-in layout with the sign-up form.
		public void onClick(View view) {
			switchLoginPage(false);
		}
	};
	
	/**
	 * Checks run in this order: empty fields, email format, saving the credentials, password
	 * confirmation, password length, accepted terms, and then the native register call. Each
	 * failed check shows a message and stops.
	 */
	private View.OnClickListener mSignupListener = new Button.OnClickListener() {
		public void onClick(View view) {
			EditText etName = (EditText)findViewById(R.id.et_usrname);
			EditText etPwd = (EditText)findViewById(R.id.et_usrpwd);
			EditText etPwdConfirm = (EditText)findViewById(R.id.et_usrpwd_confirm);
			String strName = "";
			String strPwd = "";
			String strPwdConfirm = "";
			strName = etName.getText().toString();
			strPwd = etPwd.getText().toString();
			strPwdConfirm = etPwdConfirm.getText().toString();
			
			//用户名与密码合法验证
			//用户名与密码不能为空
			if(strName.length() <= 0 || strPwd.length() <= 0){
				MyAlertDialog dlg = new MyAlertDialog(SettingAccount.this);
				dlg.setIcon(android.R.drawable.ic_dialog_alert);
				dlg.setTitle(R.string.s_signup);
				if(strName.length() <= 0){
			    dlg.setMessage(getString(R.string.s_tips_email_null));
				}
				else if(strPwd.length() <= 0){
					dlg.setMessage(getString(R.string.s_tips_password_null));
				}
				
				dlg.setButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				        
				    }
				});
				dlg.show();
			    return;
			}
			
			//如果邮箱格式不正确
			if(0 != Commandef.ValidEmail(strName)){
				MyAlertDialog dlg = new MyAlertDialog(SettingAccount.this);
				dlg.setIcon(android.R.drawable.ic_dialog_alert);
				dlg.setTitle(R.string.s_signup);
			    dlg.setMessage(getString(R.string.s_tips_email_invalid));
				dlg.setButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				        
				    }
				});
				dlg.show();
			    return;
			}
			// The credentials are saved before the remaining checks, so they stay stored even if a
			// later check fails.
			SettingConfig.Instance().mAccount.mstrUsrName = strName;
			SettingConfig.Instance().mAccount.mstrUsrPwd = strPwd;
			SettingConfig.Instance().mAccount.Write();
			
			//密码必须相同
			if(!strPwdConfirm.contentEquals(strPwd)){
				Commandef.showErrorInfo(SettingAccount.this, R.string.s_signup, R.string.s_err_pwd_inconsistent);
				return;
			}

			//密码范围合法验证
			if(strPwd.length() < 6 || strPwd.length() > 26){
				Commandef.showErrorInfo(SettingAccount.this, R.string.s_signup, R.string.s_err_pwd_range);
				return;
			}
			
			//是否已经接受条款
			if(!mCheckBox.isChecked()){
				Commandef.showErrorInfo(SettingAccount.this, R.string.s_signup, R.string.s_tips_accept_terms_of_use);
				return;
			}
			ArcLog.d("account setting", "before call PJSM_RegisterToServer");

			AlbumConfig.LoginParam userInfo = new AlbumConfig.LoginParam();
			userInfo.mstrUserName = strName;
			userInfo.mstrPassword = strPwd;
			userInfo.mstrVersion = getString(R.string.s_photoshow_version);
			userInfo.mstrDeviceModel = Build.MODEL;
			userInfo.mstrScreenSize = Commandef.getDeviceResolution(SettingAccount.this);

	        // If the immediate return is 67108871, the same-user error is shown and no waiting
	        // dialog appears. Any other value waits for the type-0 sign-up branch of
	        // notifyRegistServer.
	        int ret = PhotoJournalNativeBridge.Instance().PJSM_RegisterToServer(userInfo);
	        if(67108871 == ret){
	        	Commandef.showErrorInfo(SettingAccount.this, R.string.s_signup, R.string.s_err_sameuser);
	        	return;
	        }
	        
	        //隐藏软键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);

			ArcLog.d("account setting", "after call PJSM_RegisterToServer");
			// The dialog stays up until setWaitingRegisterProgressDlg(false), which
			// notifyRegistServer calls before anything else.
			showDialog(DIALOG_WAITING_REGISTSERVER); 
			ArcLog.d("account setting", "after show dialog");
		}
	};
	
	/**
	 * One button serves two roles: while mbRegister is true it signs out, otherwise it validates
	 * input and signs in.
	 */
	private View.OnClickListener mLoginListener = new Button.OnClickListener() {
		@SuppressWarnings("deprecation")
		public void onClick(View view) {			
			EditText etName = (EditText)findViewById(R.id.et_login_usrname);
			EditText etPwd = (EditText)findViewById(R.id.et_login_usrpwd);
			
			//如果已经登录，退出
			if(mbRegister){
				boolean bIsRunning;
			    bIsRunning = PhotoJournalNativeBridge.Instance().PJSM_IsRunning();
			    ArcLog.i("OnClickListener", "bIsRunning="+bIsRunning);
			    if(bIsRunning)
			    {
			    	ArcLog.i("OnClickListener", "bIsRunning=false");
			    	showDialog(DIALOG_WARNING_ISRUNNING);
			    }
			    else
			    {
			    	ArcLog.i("OnClickListener", "bIsRunning=mfalse");
			    	// The counter totals are sent before the reset, so they are not lost when the
			    	// counter is cleared.
			    	PhotoJournalNativeBridge.Instance().PJSM_FunctionStatistic(PhotoJournalNativeBridge.Instance().mCounter.count(),PhotoJournalNativeBridge.Instance().mCounter.countPlay());
			    	PhotoJournalNativeBridge.Instance().mCounter.reset();
			    	PhotoJournalNativeBridge.Instance().PJSM_LogoutServer();
			    	mbtnLogin.setText(R.string.s_sign_in);
			    	mbtnBeginSignup.setVisibility(View.VISIBLE);
			    	mtvSignUp.setVisibility(View.VISIBLE);
			    	// Clearing the name and the flag makes the next click go through the sign-in
			    	// path.
			    	metLoginName.setText("");
			    	mbRegister = false;
			    }
				return;
			}
			
			String strName = "";
			String strPwd = "";
			strName = etName.getText().toString();
			strPwd = etPwd.getText().toString();

			//判断是否为空
			if(strName.length() <= 0 || strPwd.length() <= 0){
				MyAlertDialog dlg = new MyAlertDialog(SettingAccount.this);
				dlg.setIcon(android.R.drawable.ic_dialog_alert);
				dlg.setTitle(R.string.s_sign_in);
				if(strName.length() <= 0){
					dlg.setMessage(getString(R.string.s_tips_email_null));					
				}
				else if(strPwd.length() <= 0){
					dlg.setMessage(getString(R.string.s_tips_password_null));
				}					
				dlg.setButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				        
				    }
				});
				dlg.show();
			    return;
			}
			
			//验证合法性
			if(0 != Commandef.ValidEmail(strName)){
				MyAlertDialog dlg = new MyAlertDialog(SettingAccount.this);
				dlg.setIcon(android.R.drawable.ic_dialog_alert);
				dlg.setTitle(R.string.s_sign_in);
			    dlg.setMessage(getString(R.string.s_tips_email_invalid));
				dlg.setButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				        
				    }
				});
				dlg.show();
			    return;
			}

			// The credentials are stored before the call, whatever the server later answers.
			SettingConfig.Instance().mAccount.mstrUsrName = strName;
			SettingConfig.Instance().mAccount.mstrUsrPwd = strPwd;
			SettingConfig.Instance().mAccount.Write();
				
			ArcLog.d("account setting", "before call PJSM_LoginToServer");
			AlbumConfig.LoginParam userInfo = new AlbumConfig.LoginParam();
			userInfo.mstrUserName = strName;
			userInfo.mstrPassword = strPwd;
			userInfo.mstrVersion = getString(R.string.s_photoshow_version);
			userInfo.mstrDeviceModel = Build.MODEL;
			userInfo.mstrScreenSize = Commandef.getDeviceResolution(SettingAccount.this);

			// The return value is not read here; the outcome arrives through the type-1 branch of
			// notifyRegistServer.
			PhotoJournalNativeBridge.Instance().PJSM_LoginToServer(userInfo);
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);

			showDialog(DIALOG_WAITING_REGISTSERVER);	
			
		}
	};

	/**
	 * Created in onCreateDialog and also stored in PageConfig.
	 */
	private ProgressDialog mdlgWaitingRegistServer = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_account);

        //获得按键的动作
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
        	mNextOperationID = bundle.getInt("NextOperationID");
        	miAcquireFromPage = bundle.getInt("AcquireFromPage");
        }

        miCurrentTemplateID = -1;
        // Operation 9 reads the template extras from the same bundle.
        if(9==mNextOperationID)
        {
        	mExistTemplates = this.getIntent().getExtras().getIntArray("arrTempalte");
        	miExistCount = this.getIntent().getExtras().getInt("templateCount");
        	mnFromPage = this.getIntent().getExtras().getInt("fromPage");
        	if(4 == mnFromPage || 5 == mnFromPage)
        	{
        		miCurrentTemplateID = this.getIntent().getExtras().getInt("currentTemplateId");
        	}
        }

        mbtnBeginSignup = (Button)findViewById(R.id.btn_begin_signup);
        mbtnBeginSignup.setOnClickListener(mBeginSignupListener);
        
        mtvSignUp = (TextView)findViewById(R.id.tv_signup);

        mbtnLogin = (Button)findViewById(R.id.btn_login);
        mbtnLogin.setOnClickListener(mLoginListener);
        
        metLoginName = (EditText)findViewById(R.id.et_login_usrname);
	    EditText etLoginPwd = (EditText)findViewById(R.id.et_login_usrpwd);

        //检测是否已经注册
	    Commandef.UserAccount user = new Commandef.UserAccount();
	    mbRegister = PhotoJournalNativeBridge.Instance().PJSM_IsRegistered(user);
	    if(mbRegister)
	    {
	    	SettingConfig.Instance().mAccount.mstrUsrName = user.szUsername;
	    	metLoginName.setText(user.szUsername);
	        mbtnLogin.setText(R.string.s_sign_out);
	        mbtnBeginSignup.setVisibility(View.INVISIBLE);
	        mtvSignUp.setVisibility(View.INVISIBLE);
			ArcLog.d(TAG, String.format("username = %s", user.szUsername));

	    }else{
			ArcLog.d(TAG, "not register");
	    	mbtnLogin.setText(R.string.s_sign_in);
	        mbtnBeginSignup.setVisibility(View.VISIBLE);
	        mtvSignUp.setVisibility(View.VISIBLE);
	    }

	    PageConfig.Instance().mSettingAccount = this;
	    
	    //获取从欢迎页面过来的请求 
	    if(bundle != null){
	        int SEL_SIGNUP = bundle.getInt("SEL_SIGNUP");
	        if(SEL_SIGNUP == 1001)
	        {
	        	ArcLog.i(TAG, "SEL_SIGNUP");
	        	mbFromWelcomeToSignup = true;
	        	switchLoginPage(false);
	        }
	        else
	        {
	        	int SEL_SIGNIN = bundle.getInt("SEL_SIGNIN");
	        	if(SEL_SIGNIN == 1002){
		        	ArcLog.i(TAG, "SEL_SIGNIN");
	        		mbFromWelcomeToSignin = true;
	        	}
	        }
	    	
	    }
    }  
    
    /**
     * Drops the shared reference so PageConfig does not keep a destroyed activity.
     */
    protected void onDestroy(){
    	super.onDestroy();
    	PageConfig.Instance().mSettingAccount = null;
    }

  
	/**
	 * From a welcome sign-up, Back returns EXIT_SIGNUP 1003 and finishes from either layout. From
	 * a welcome sign-in, it does the same only on the sign-in layout. Otherwise Back on the
	 * sign-up form returns to sign-in and consumes the key, and Back on sign-in keeps the default
	 * behaviour.
	 */
	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		  switch(keyCode){  
		  case KeyEvent.KEYCODE_BACK:
			  ArcLog.i(TAG, "back key down");
			  if(mbFromWelcomeToSignup){

				  // The launching intent is reused as the result carrier, so its original extras
				  // go back with the new key.
				  Intent intent = this.getIntent();
				  Bundle bundle = new Bundle();
				  bundle.putInt("EXIT_SIGNUP", 1003);
				  intent.putExtras(bundle);
				  setResult(Activity.RESULT_OK, intent);

					finish();
					break;
			  }else if(mbFromWelcomeToSignin){

				  // On the sign-up form this falls through to the layout check below, which brings
				  // back the sign-in page.
				  if(mCurLayoutID != R.layout.setting_signup){
					  Intent intent = this.getIntent();
						Bundle bundle = new Bundle();
						bundle.putInt("EXIT_SIGNUP", 1003);
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						
						finish();
						break;
				  }
			  	
			  }
			  if(mCurLayoutID == R.layout.setting_signup){
				  switchLoginPage(true);
				  return true;
			  }

			  ArcLog.i(TAG, "finish by key down");
			  break;  
		  default:  
		   break;
		  }  
		  return super.onKeyDown(keyCode, event);  
		 }  


	/**
	 * The activity caches the dialog returned for each id, so later showDialog calls reuse it
	 * rather than calling this again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){ 
		    default:
		    	dialog = null;
		        break;
		    case DIALOG_WAITING_REGISTSERVER:
		    	// Dismisses any earlier instance before replacing it and the PageConfig copy.
		    	if(mdlgWaitingRegistServer != null){
		    		mdlgWaitingRegistServer.dismiss();
		    		mdlgWaitingRegistServer = null;
		    	}
		    	
			    mdlgWaitingRegistServer = new ProgressDialog(this);
			    PageConfig.Instance().mdlgWaitingRegistServer = mdlgWaitingRegistServer;
			    mdlgWaitingRegistServer.setMessage(getString(R.string.s_wait_register));
			    mdlgWaitingRegistServer.setIndeterminate(true);
			    mdlgWaitingRegistServer.setCancelable(true);
		        dialog = mdlgWaitingRegistServer;
		        break;
		    case DIALOG_WARNING_ISRUNNING:
		    	ArcLog.i("Dialog onCreateDialog","DIALOG_WARNING_ISRUNNING");
		    	// Shown when sign-out is pressed while the native side is running; OK does the
		    	// same sign-out steps as the login listener, and Cancel does nothing.
		    	dialog = new AlertDialog.Builder(SettingAccount.this)
		        .setMessage(R.string.s_tips_sign_out)
		        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			PhotoJournalNativeBridge.Instance().PJSM_FunctionStatistic(PhotoJournalNativeBridge.Instance().mCounter.count(),PhotoJournalNativeBridge.Instance().mCounter.countPlay());
		    			PhotoJournalNativeBridge.Instance().mCounter.reset();
		    			PhotoJournalNativeBridge.Instance().PJSM_LogoutServer();
			    	    mbtnLogin.setText(R.string.s_sign_in);
				    	mbtnBeginSignup.setVisibility(View.VISIBLE);
				    	mtvSignUp.setVisibility(View.VISIBLE);
				    	metLoginName.setText("");
			    	    mbRegister = false;
		    		}
		        })
		        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	
		            }
		        })
		        .create();
		    	break;
		}
		return dialog;
	}
	
	/**
	 * Hiding only dismisses the dialog, so the cached instance is shown again on the next request.
	 */
	public void setWaitingRegisterProgressDlg(boolean bShow){
		if(bShow){
			showDialog(DIALOG_WAITING_REGISTSERVER);
		}
		else{
			if(mdlgWaitingRegistServer != null){
				mdlgWaitingRegistServer.dismiss();
			}
		}
	}
	
	/**
	 * Operation ids 1, 2, 3 and 9 map to target activities. Operation 9 also forwards the template
	 * array and count, plus fromPage and currentTemplateId when fromPage is 4 or 5.
	 */
	private void gotoNextPage(){
        Intent intentPhotoJournal = null;
        Bundle bundle = new Bundle();
        ArcLog.d(TAG, "Next id =" + mNextOperationID);
        //选择要下一个对象
        if(1 == mNextOperationID){
        	intentPhotoJournal = new Intent(SettingAccount.this, SharePhotoShow.class);
        }else if(2 == mNextOperationID){
        	intentPhotoJournal = new Intent(SettingAccount.this, SelWebsite.class);
        }else if(3 == mNextOperationID){
        	intentPhotoJournal = new Intent(SettingAccount.this, SelPrintTemplate.class);
        }else if(9 == mNextOperationID){
        	intentPhotoJournal = new Intent(SettingAccount.this, DownloadTemplate.class);
        	bundle.putIntArray("arrTempalte", mExistTemplates);
        	bundle.putInt("templateCount", miExistCount);
        	if(4 == mnFromPage || 5 == mnFromPage )
        	{
        		bundle.putInt("fromPage", mnFromPage);
            	bundle.putInt("currentTemplateId", miCurrentTemplateID);
        	}

        }
        
        //设置按键的动作
        bundle.putInt("index", AlbumConfig.Instance().miShowPrjIndex);
        bundle.putInt("property", AlbumConfig.Instance().miShowCategory);
        intentPhotoJournal.putExtras(bundle);
        // Only DownloadTemplate is started for a result (request 1), so that onActivityResult can
        // close this screen when it returns OK.
        if(9 == mNextOperationID)
        {
        	startActivityForResult(intentPhotoJournal, 1);
        }
        else
        {
            startActivity(intentPhotoJournal);
        }
	}
	
	/**
	 * Type 1 reports a sign-in and type 0 a sign-up; res 0 means success. The waiting dialog is
	 * hidden first for every type, and other types do nothing more.
	 */
	public void notifyRegistServer(int type, int res){
		ArcLog.d(TAG, String.format("Register to server notification, type = %d, res = %d", type, res));
		setWaitingRegisterProgressDlg(false);
		if(1 == type){
			if(0 == res){
				if(mNextOperationID != 0)
					gotoNextPage();
				
				// After a welcome request, success stores mbShowWelcome as false and returns
				// CLOSE_WELCOME 1004 in the result.
				if(mbFromWelcomeToSignup || mbFromWelcomeToSignin){
					SettingConfig.Instance().mAccount.mbShowWelcome = false;
					SettingConfig.Instance().mAccount.Write();
					Intent intent = this.getIntent();
					Bundle bundle = new Bundle();
					bundle.putInt("CLOSE_WELCOME", 1004);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
				}

				// Only the sign-in branch checks this; it opens DownloadTemplate with the extras
				// this activity received.
				if(2==miAcquireFromPage)
				{
					Intent intent = new Intent(SettingAccount.this, DownloadTemplate.class);
					Bundle bundle = this.getIntent().getExtras();
			        intent.putExtras(bundle);
			        startActivity(intent);
				}
				finish();
			}
			else if (67108870 == res){
				Commandef.showErrorInfo(SettingAccount.this, R.string.s_sign_in, R.string.s_err_password_error);
			}
			else if(67108865 == res){
				Commandef.showErrorInfo(SettingAccount.this, R.string.s_sign_in, R.string.s_err_checknetwork);
	        }else{
				Commandef.showErrorInfo(SettingAccount.this, R.string.s_sign_in, R.string.s_err_checkaccount);
	        }
		}else if(0 == type){
			if(0 == res){
				if(mNextOperationID != 0)
					gotoNextPage();
				if(mbFromWelcomeToSignup || mbFromWelcomeToSignin){
					SettingConfig.Instance().mAccount.mbShowWelcome = false;
					SettingConfig.Instance().mAccount.Write();
					Intent intent = this.getIntent();
					Bundle bundle = new Bundle();
					bundle.putInt("CLOSE_WELCOME", 1004);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
			else if(67108869 == res){
				Commandef.showErrorInfo(SettingAccount.this, R.string.s_signup, R.string.s_err_username_exist);
			}
			else if(67108865 == res){
			
				Commandef.showErrorInfo(SettingAccount.this, R.string.s_signup, R.string.s_err_checknetwork);
				
	        }else{
				Commandef.showErrorInfo(SettingAccount.this, R.string.s_signup, R.string.s_err_checkaccount);
	        }
		}

	}
	/**
	 * 切换登录页面
	 * @param bLogin
	 * true-切换到登录页面
	 * false-切换到注册页面
	 */
	private void switchLoginPage(boolean bLogin){
		
		if(!bLogin){
			setContentView(R.layout.setting_signup);
			mCurLayoutID = R.layout.setting_signup;
	        Button btSignup = (Button)findViewById(R.id.btn_sign_up);
	        btSignup.setOnClickListener(mSignupListener);	
	
	        mCheckBox = (CheckBox) findViewById(R.id.checkitem);
	        TextView term_of_use = (TextView) findViewById(R.id.termofuse);
	        // The text is rebuilt from plain HTML text, and only URLSpans are copied; links with
	        // the callback prefix become CallbackSpan. Non-link styling from the HTML is dropped.
	        Spanned  richtext = Html.fromHtml(getString(R.string.s_terms_of_use_choice));
	        SpannableString text = new SpannableString(richtext.toString());
		    for(Object span : richtext.getSpans(0, richtext.length(), Object.class))  {
		        ArcLog.e(TAG, "ddd");
		        int start = richtext.getSpanStart(span);
		        int end = richtext.getSpanEnd(span);
		        int flags = richtext.getSpanFlags(span);
		        if(span instanceof URLSpan)  {
		        	URLSpan urlSpan = (URLSpan) span;
		        	ArcLog.e(TAG, "span");
		            if(urlSpan.getURL().startsWith(CallbackSpan.PREFIX))  {
		              // set ClickableSpan if URL is "callback"
		              span = new CallbackSpan(urlSpan.getURL());
		            }
		            text.setSpan(span, start, end, flags);
		          }
		      }
		    
		        term_of_use.setText(text);
		    	term_of_use.setTextColor(Color.WHITE);
		    	term_of_use.setLinkTextColor(Color.WHITE);
		    	term_of_use.setHighlightColor(Color.WHITE);
		        // Without LinkMovementMethod, the TextView would not pass clicks to the spans.
		        term_of_use.setMovementMethod(LinkMovementMethod.getInstance());
	        return;
		}
		
		setContentView(R.layout.setting_account);
		mCurLayoutID = R.layout.setting_account;

        mbtnBeginSignup = (Button)findViewById(R.id.btn_begin_signup);
        mbtnBeginSignup.setOnClickListener(mBeginSignupListener);
        mtvSignUp = (TextView)findViewById(R.id.tv_signup);

	    
        mbtnLogin = (Button)findViewById(R.id.btn_login);
        mbtnLogin.setOnClickListener(mLoginListener);
        
	    // The registration is checked again; when it is false, the button keeps the label from the
	    // layout.
	    Commandef.UserAccount user = new Commandef.UserAccount();
	    boolean b_isregister = PhotoJournalNativeBridge.Instance().PJSM_IsRegistered(user);
	    if(b_isregister)
	    {
	    	metLoginName = (EditText)findViewById(R.id.et_login_usrname);
	    	SettingConfig.Instance().mAccount.mstrUsrName = user.szUsername;
	    	metLoginName.setText(user.szUsername);
	    	
	    	ArcLog.d(TAG, String.format("username = %s", user.szUsername));
	        mbtnLogin.setText(R.string.s_sign_out);
	        mbtnBeginSignup.setVisibility(View.INVISIBLE);
	        mtvSignUp.setVisibility(View.INVISIBLE);

	    }else{
			ArcLog.d(TAG, "not register");
	    }
	}
	@SuppressWarnings("deprecation")
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArcLog.e(TAG, "onActivityResult, code =" + resultCode);
		if(Activity.RESULT_OK == resultCode)
		{
			setResult(Activity.RESULT_OK);
	        finish(); 
	
		}
	}
	/**
	 * Calls made before the sign-up form is shown are ignored, because no checkbox is bound yet.
	 */
	public void setTermChecked(boolean isTrue)
	{
		if(mCheckBox != null)
		{
			mCheckBox.setChecked(isTrue);
		}
	}
}
