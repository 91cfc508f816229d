/*
 * Robolectric tests drive sign-up, the terms of use, sign-in and sign-out by typing into the
 * screens' fields and clicking their buttons. Each test sets up state in a fixed order: a new
 * device, a reset SocialService server with any registered accounts, then a new process and the
 * launch, so the app starts against that server state. The static helpers move between screens
 * with AppRun.next and read the outcome from the main screen's title or from the dialog on top.
 */
package com.arcsoft.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.photoshow.host.SocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sign up, terms, sign in and sign out, through Welcome and Setting > Account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * The main screen's right_text shows the signed-in e-mail address, or "No account" when nobody
	 * is signed in.
	 */
	static String title(Activity main) {
		return ((TextView) main.findViewById(R.id.right_text)).getText().toString();
	}

	/** The message of the dialog on top, which is then closed. */
	static String message() {
		// Throws NullPointerException when no dialog is showing, because AppRun.dialog() then
		// returns null.
		String text = ((TextView) AppRun.dialog().findViewById(android.R.id.message)).getText().toString();
		// Dismissing the dialog lets the next message() call read a newer dialog instead of this
		// one.
		AppRun.dialog().dismiss();
		return text;
	}

	static void clickRow(ListView list, int position) {
		// getChildAt counts only visible children, so the position must also be the child index;
		// this holds while the list is not scrolled.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		AppRun.idle();
	}

	/** Setting > Account from the main screen. */
	static SettingAccount openAccount(PhotoShow main) {
		// Setting is reached through the main screen's options menu, and row 0 of its list opens
		// the account screen.
		shadowOf((Activity) main).clickMenuItem(R.id.setting);
		Setting setting = AppRun.next(main, Setting.class).get();
		clickRow(setting.getListView(), 0);
		return AppRun.next(setting, SettingAccount.class).get();
	}

	/** Signs a registered account in through Setting > Account. */
	static void signIn(PhotoShow main, String email, String password) {
		signIn(openAccount(main), email, password);
	}

	/** Signs in on the account screen. */
	static void signIn(SettingAccount account, String email, String password) {
		type(account, R.id.et_login_usrname, email);
		type(account, R.id.et_login_usrpwd, password);
		account.findViewById(R.id.btn_login).performClick();
		// The extra second gives the sign-in reply and any delayed work time to reach the screen.
		AppRun.idle(1000);
	}

	static void clickTermsLink(SettingAccount account) {
		TextView terms = (TextView) account.findViewById(R.id.termofuse);
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
	}

	@Test
	public void signUpFromWelcome() {
		AppRun.newDevice();
		SocialService.resetServer();
		AppRun.newProcess();
		PhotoShow main = AppRun.launch().get();
		// With no account the main screen starts Welcome on its own, and that screen is taken
		// next.
		assertEquals("No account", title(main));
		Welcome welcome = AppRun.next(main, Welcome.class).get();
		welcome.findViewById(R.id.btn_goto_reg).performClick();
		ActivityController<SettingAccount> accountScreen = AppRun.next(welcome, SettingAccount.class);
		SettingAccount account = accountScreen.get();
		type(account, R.id.et_usrname, "ann@mail.example");
		type(account, R.id.et_usrpwd, "secret1");
		type(account, R.id.et_usrpwd_confirm, "secret1");
		clickTermsLink(account);
		AppRun.next(account, TermOfUse.class).get().findViewById(R.id.btn_agree).performClick();
		// The box is checked once Agree is clicked, with no result delivered back through
		// AppRun.finished.
		assertTrue(((CheckBox) account.findViewById(R.id.checkitem)).isChecked());

		account.findViewById(R.id.btn_sign_up).performClick();
		// Until the looper runs, the wait dialog is up; the server reply is handled during the
		// following idle.
		assertEquals("Please wait…", ((TextView) AppRun.dialog().findViewById(android.R.id.message)).getText().toString());
		AppRun.idle();
		assertNull(AppRun.dialog());
		assertTrue(account.isFinishing());
		// The account screen's result reaches Welcome, which then finishes as well.
		AppRun.finished(accountScreen, welcome);
		assertTrue(welcome.isFinishing());
		AppRun.idle(1000);
		assertEquals("ann@mail.example", title(main));
	}

	@Test
	public void signUpRefusals() {
		AppRun.newDevice();
		SocialService.resetServer();
		// Ann is registered before the process starts so that the last sign-up attempt finds the
		// name taken.
		SocialService.register("ann@mail.example", "secret1", true);
		AppRun.newProcess();
		SettingAccount account = openAccount(AppRun.launch().get());
		account.findViewById(R.id.btn_begin_signup).performClick();
		CheckBox terms = (CheckBox) account.findViewById(R.id.checkitem);
		clickTermsLink(account);
		// Rejecting the terms leaves the box unchecked, which the fourth case depends on.
		AppRun.next(account, TermOfUse.class).get().findViewById(R.id.btn_reject).performClick();
		assertFalse(terms.isChecked());

		// Each row breaks exactly one rule, and each later row corrects the earlier faults:
		// "ann@mail" has no valid domain, "short" has 5 characters against the minimum of 6,
		// "secret2" does not match, and the last row fails only on the unchecked terms.
		String[][] cases = {
				{"ann@mail", "secret1", "secret1", "The e-mail address is not valid."},
				{"bob@mail.example", "short", "short", "The password must have 6 to 26 characters."},
				{"bob@mail.example", "secret1", "secret2", "The passwords do not match."},
				{"bob@mail.example", "secret1", "secret1", "Please accept the terms of use."},
		};
		for (String[] c : cases) {
			type(account, R.id.et_usrname, c[0]);
			type(account, R.id.et_usrpwd, c[1]);
			type(account, R.id.et_usrpwd_confirm, c[2]);
			account.findViewById(R.id.btn_sign_up).performClick();
			// The address is passed as the assertion message, so a failure names the case.
			assertEquals(c[0], c[3], message());
		}
		terms.setChecked(true);
		// The password fields still hold "secret1" from the last case, so only the taken name
		// stands in the way.
		type(account, R.id.et_usrname, "ann@mail.example");
		account.findViewById(R.id.btn_sign_up).performClick();
		AppRun.idle();
		assertEquals("This user name already exists.", message());
		// A refused sign-up keeps the account screen open.
		assertFalse(account.isFinishing());
	}

	@Test
	public void signInStaysOverRestartThenSignOut() {
		AppRun.newDevice();
		SocialService.resetServer();
		SocialService.register("bob@mail.example", "secret12", true);
		AppRun.newProcess();
		PhotoShow main = AppRun.launch().get();
		signIn(main, "bob@mail.example", "secret12");
		assertEquals("bob@mail.example", title(main));

		// The sign-in must survive a new process, so it is restored from what the app keeps on the
		// device.
		AppRun.newProcess();
		ActivityController<PhotoShow> controller = AppRun.launch();
		main = controller.get();
		assertEquals("bob@mail.example", title(main));
		SettingAccount account = openAccount(main);
		TextView button = (TextView) account.findViewById(R.id.btn_login);
		assertEquals("Sign out", button.getText().toString());
		button.performClick();
		assertEquals("Sign in", button.getText().toString());
		// The main title changes only after the screen pauses and resumes, so it refreshes its
		// account state on resume.
		controller.pause().resume();
		assertEquals("No account", title(main));
	}

	@Test
	public void signInRefused() {
		AppRun.newDevice();
		SocialService.resetServer();
		SocialService.register("bob@mail.example", "secret12", true);
		SocialService.register("cy@mail.example", "secret12", false);
		AppRun.newProcess();
		PhotoShow main = AppRun.launch().get();
		// A wrong password and an unknown address give the same message, while an account
		// registered as not activated gets its own message.
		signIn(main, "bob@mail.example", "wrong-one");
		assertEquals("The user name or password is wrong.", message());
		signIn(main, "dan@mail.example", "secret12");
		assertEquals("The user name or password is wrong.", message());
		signIn(main, "cy@mail.example", "secret12");
		assertEquals("Your account is not activated.", message());
		assertEquals("No account", title(main));
	}
}
