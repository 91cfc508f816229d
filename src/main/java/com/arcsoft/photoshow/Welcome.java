/*
 * Shows a welcome screen with three buttons. Skip clears the show-welcome setting and opens the
 * main PhotoShow screen. Sign-up and sign-in both open SettingAccount for a result, each with its
 * own mode extra. When a result comes back with CLOSE_WELCOME set to 1004, this screen finishes.
 * Pressing Back stores that same code as this screen's own result for whoever started it.
 */
package com.arcsoft.photoshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.SettingConfig;

public class Welcome extends ExtendActivitys.ExtendActivity{
	  private final static String TAG = "Welcome";
	  private Button mbtnSkip = null;
	  private Button mbtnGotoReg = null;
	  private Button mbtnGotoSignin = null;
	  
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState, R.layout.welcome); 
		  
		  mbtnSkip = (Button) findViewById(R.id.btn_skip);
		  mbtnGotoReg = (Button)findViewById(R.id.btn_goto_reg);
		  mbtnGotoSignin = (Button)findViewById(R.id.btn_goto_signin);
		  		  
		  mbtnSkip.setOnClickListener(mSkipListener);
		  mbtnGotoReg.setOnClickListener(mGotoSignupListener);
		  mbtnGotoSignin.setOnClickListener(mGotoSigninListener);
		  
		 ArcLog.i(TAG,"onCreate");
	  }
	  
	  @Override
	  protected void onDestroy(){
		  super.onDestroy();
	  }
	  
	  private View.OnClickListener mGotoSigninListener = new View.OnClickListener(){
	   	  public void onClick(View v) {
	  		  Intent intent = new Intent(Welcome.this, SettingAccount.class);
			  Bundle bundle = new Bundle();		    		   
			  // Sign-in puts only the SEL_SIGNIN key, with value 1002; the sign-up listener puts
			  // SEL_SIGNUP with 1001 instead.
			  bundle.putInt("SEL_SIGNIN", 1002);
			  intent.putExtras(bundle);
			  startActivityForResult(intent, 0);	   	    	    	   
	   	  }
	   };
	   
	 private View.OnClickListener mSkipListener = new View.OnClickListener(){
	   	  public void onClick(View v) {
	         // The flag is changed on the shared account settings and then saved through Write
	         // before moving on.
	         SettingConfig.Instance().mAccount.mbShowWelcome = false;
	         SettingConfig.Instance().mAccount.Write();
	         // The toast's context is the one stored in PageConfig.mTopActivity, not Welcome.this.
	         Toast.makeText(PageConfig.Instance().mTopActivity, 
	        		 R.string.s_tips_skip, Toast.LENGTH_LONG).show();
	  		  Intent intent = new Intent(Welcome.this, PhotoShow.class);
			  startActivity(intent);
	   	  }
	   };
	   
  private View.OnClickListener mGotoSignupListener = new View.OnClickListener(){
  	  public void onClick(View v) {
   		  Intent intent = new Intent(Welcome.this, SettingAccount.class);
		  Bundle bundle = new Bundle();		    		   
		  bundle.putInt("SEL_SIGNUP", 1001);
		  intent.putExtras(bundle);
		  startActivityForResult(intent, 0);	   	    	    	   
  	  }
  };
  
 @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
     
	  ArcLog.i(TAG, "Welcome");
	  // Starts at 1, so this screen closes only when a returned bundle explicitly holds 1004.
	  int CLOSE_WELCOME = 1;
     switch(resultCode){
     case RESULT_OK:
    	 // Extras are read only for RESULT_OK. Bundle.getInt returns 0 for a missing key, so a
    	 // result without CLOSE_WELCOME leaves the screen open.
    	 Bundle bundle = data.getExtras();
   	     ArcLog.i(TAG, "bundle.getInt(EXIT_SIGNUP)=" + bundle.getInt("EXIT_SIGNUP"));
   	    
   	     CLOSE_WELCOME = bundle.getInt("CLOSE_WELCOME");
   	     if(CLOSE_WELCOME == 1004){
   	      finish();	 
   	     }
   	 
   	 break;   
   }
 }
 
 @Override
 public boolean onKeyDown( int keyCode, KeyEvent event) {
       switch(keyCode) {
           case KeyEvent.KEYCODE_BACK:
        	   // The launching intent is reused as the result data. setResult has to run before
        	   // super.onKeyDown lets Back finish the activity, or the caller would not receive
        	   // the code.
        	   Intent intent = getIntent();           	  
   			   Bundle bundleAccount = new Bundle();
   			   bundleAccount.putInt("CLOSE_WELCOME", 1004);
   			   intent.putExtras(bundleAccount);
   			   setResult(RESULT_OK,intent);
           	 break;
         
       }
       
       return super.onKeyDown(keyCode, event);
     }
}
