/*
 * Walks the print flow from an album's long-press menu through each screen in turn. It covers
 * product size and type, quantity and page limits, shipping address and method, order review, the
 * checkout redirect, and the return to a confirmation screen. device builds the album and account
 * every test needs, and longPressPrint and toAddress reach the later screens. The tests then read
 * prices, toasts and dialogs. The payment caller keeps a static paid flag:
 * returnFromCheckoutConfirmsOrder sets it, the @After method clears it, and an unpaid order is
 * never taken.
 */
package com.arcsoft.photoshow;

import static com.arcsoft.photoshow.AccountTest.message;
import static com.arcsoft.photoshow.AppRun.finished;
import static com.arcsoft.photoshow.AppRun.idle;
import static com.arcsoft.photoshow.AppRun.next;
import static com.arcsoft.photoshow.AppRun.texts;
import static com.arcsoft.photoshow.CreateAlbumTest.choose;
import static com.arcsoft.photoshow.CreateAlbumTest.row;
import static com.arcsoft.photoshow.CreateAlbumTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.PrintServiceConfig;
import com.arcsoft.photoshow.host.SocialService;
import com.paypal.sdk.core.nvp.NVPAPICaller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** Printing an album: product and price, shipping address and method, order review, checkout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTest {
	@After
	public void unpaid() {
		// The paid flag is static, so clearing it after every test keeps one test's payment out of
		// the next.
		NVPAPICaller.setPaid(false);
	}

	@Test
	public void productsBySizeAndPrice() throws Exception {
		ActivityController<SelPrintTemplate> sel = next(longPressPrint(device(true)), SelPrintTemplate.class);
		// On entry a toast warns that the album has 12 photos, fewer than 20.
		assertEquals(String.format(sel.get().getString(R.string.s_tips_less_than_20), 12), ShadowToast.getTextOfLatestToast());
		Spinner sizes = (Spinner) sel.get().findViewById(R.id.sp_size);
		// Three sizes are offered, and each choice refills the product list.
		assertEquals(3, sizes.getCount());
		choose(sizes, "6\"x6\"");
		// Each row shows the product's name, two numbers and any material. For Pocket Book the
		// numbers are 4 and 10, and the refusals below hold it to at most 10 pages.
		assertEquals(Arrays.asList("Pocket Book", "4", "10"), texts(sel.get().getListView()));
		choose(sizes, "8\"x11\"");
		assertEquals(Arrays.asList("Wall Calendar", "12", "12", "Material:", "Gloss paper",
				"Large Photo Book", "20", "100", "Material:", "Leather"), texts(sel.get().getListView()));

		CardInfo card = product(sel.get(), "Large Photo Book").get();
		assertEquals("$49.99", text(card, R.id.tv_price));
		// The page count shown is the album's 12.
		assertEquals("12", text(card, R.id.tv_page));
		assertEquals("1", text(card, R.id.et_quantity));
	}

	@Test
	public void quantityAndPageRefusals() throws Exception {
		ActivityController<SelPrintTemplate> sel = next(longPressPrint(device(true)), SelPrintTemplate.class);
		choose((Spinner) sel.get().findViewById(R.id.sp_size), "6\"x6\"");
		tap(sel.get().getListView(), row(sel.get().getListView(), "Pocket Book"));
		ActivityController<CardInfo> card = next(sel.get(), CardInfo.class);
		// Back closes the wait for the first price; Next does nothing until that price has come.
		AppRun.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A raw touch, rather than performClick, lands before the first price has come.
		touch(card.get().findViewById(R.id.btn_next));
		idle();
		// No screen starts, because Next is ignored until the price arrives.
		assertNull(shadowOf(card.get()).getNextStartedActivity());
		idle(100);
		// $19.98 here and $29.97 for quantity 3 below both work out to $9.99 each.
		assertEquals("$19.98", text(card.get(), R.id.tv_price));
		EditText quantity = (EditText) card.get().findViewById(R.id.et_quantity);
		quantity.setText("1");
		card.get().findViewById(R.id.btn_next).performClick();
		assertEquals("The number must be at least 2.", message());
		// An empty quantity is refused by a toast rather than a dialog.
		quantity.setText("");
		card.get().findViewById(R.id.btn_next).performClick();
		assertEquals(card.get().getString(R.string.s_err_print_quantity), ShadowToast.getTextOfLatestToast());

		// A typed key recalculates the price for the new quantity.
		quantity.requestFocus();
		quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
		quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3));
		idle(100);
		// No wait dialog is left open after the recalculation.
		assertNull(AppRun.dialog());
		assertEquals("$29.97", text(card.get(), R.id.tv_price));
		card.get().findViewById(R.id.btn_next).performClick();
		// Quantity 3 passes, but the album's 12 pages go past Pocket Book's limit of 10.
		assertEquals("The album can have at most 10 pages.", message());

		// Back closes the price screen, and its result reaches the product list.
		card.get().findViewById(R.id.btn_back).performClick();
		finished(card, sel.get());
		choose((Spinner) sel.get().findViewById(R.id.sp_size), "8\"x8\"");
		card = product(sel.get(), "Photo Book");
		card.get().findViewById(R.id.btn_next).performClick();
		// Photo Book needs 20 pages, more than the album's 12, so no screen starts.
		assertEquals("The album must have at least 20 pages.", message());
		assertNull(shadowOf(card.get()).getNextStartedActivity());
	}

	@Test
	public void signedOutSignsInFirst() throws Exception {
		Activity list = longPressPrint(device(false));
		SettingAccount account = next(list, SettingAccount.class).get();
		// The account screen is started with an operation id to carry on with. After sign-in it
		// opens the product list itself.
		assertEquals(3, account.getIntent().getIntExtra("NextOperationID", 0));
		AccountTest.signIn(account, "ann@mail.example", "secret1");
		SelPrintTemplate sel = next(account, SelPrintTemplate.class).get();
		assertEquals(3, ((Spinner) sel.findViewById(R.id.sp_size)).getCount());
	}

	@Test
	public void addressMethodReviewAndCheckout() throws Exception {
		ActivityController<?>[] screens = toAddress(device(true));
		PrintPageShipAddr addr = (PrintPageShipAddr) screens[2].get();
		Spinner countries = (Spinner) addr.findViewById(R.id.sp_shipto);
		Spinner states = (Spinner) addr.findViewById(R.id.sp_state_province);
		assertEquals(Arrays.asList("United States", "Canada", "United Kingdom"), items(countries));
		assertEquals(Arrays.asList("California", "New York", "Texas"), items(states));
		addr.findViewById(R.id.btn_next).performClick();
		// The fields are checked in order, so an empty form fails on the first name.
		assertEquals(addr.getString(R.string.s_tips_enter_first_name), ShadowToast.getTextOfLatestToast());
		// The e-mail given here is refused as invalid.
		fillAddress(addr, "ann@mail");
		addr.findViewById(R.id.btn_next).performClick();
		assertEquals(addr.getString(R.string.s_tips_enter_valid_email), ShadowToast.getTextOfLatestToast());
		// A country without states takes the state as typed.
		choose(countries, "United Kingdom");
		// For a country without states the state spinner is hidden and a typed state is needed
		// instead; that field is still empty here.
		assertEquals(View.GONE, states.getVisibility());
		((EditText) addr.findViewById(R.id.et_email)).setText("ann@mail.example");
		addr.findViewById(R.id.btn_next).performClick();
		assertEquals(addr.getString(R.string.s_enter_state), ShadowToast.getTextOfLatestToast());
		choose(countries, "United States");
		// Back in the United States with a state picked from the spinner, the form passes.
		choose(states, "Texas");
		addr.findViewById(R.id.btn_next).performClick();

		ActivityController<PrintPageShipMethod> method = next(addr, PrintPageShipMethod.class);
		ListView methods = method.get().getListView();
		// The methods are loaded after the screen opens, so idling comes before reading them.
		idle(100);
		assertEquals(Arrays.asList("Standard($4.99)-5-7 days", "Express($14.99)-2-3 days",
				method.get().getString(R.string.s_gernal_ship_method_desc)), texts(methods));
		method.get().findViewById(R.id.btn_next).performClick();
		assertEquals(method.get().getString(R.string.s_tips_select_shipmethod), ShadowToast.getTextOfLatestToast());
		// Row 1 is Express at $14.99.
		tap(methods, 1);
		method.get().findViewById(R.id.btn_next).performClick();

		PrintPageOderreview review = next(method.get(), PrintPageOderreview.class).get();
		// Print fee, actual price, shipping, tax (6.25% in Texas), total, then the address.
		assertEquals(Arrays.asList(review.getString(R.string.s_tit_order_info), "$19.99", "$19.99", "$14.99", "$1.25",
				"$36.23", "Ann Lee", "ann@mail.example", "1 Main St", "United States",
				review.getString(R.string.s_back), review.getString(R.string.s_submit)),
				texts(review.getWindow().getDecorView()));
		review.findViewById(R.id.btn_submit).performClick();
		// Submitting gets a token from the payment service, then opens the checkout page in the
		// browser.
		idle();
		Intent browser = shadowOf(review).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("www.paypal.com", browser.getData().getHost());
		assertTrue(browser.getData().getQueryParameter("token").startsWith("EC-"));
		// With FLAG_ACTIVITY_NO_HISTORY the browser's screen is not kept on the back stack once
		// left.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, browser.getFlags());
	}

	@Test
	public void returnFromCheckoutConfirmsOrder() throws Exception {
		PhotoShow main = device(true);
		ActivityController<?>[] screens = toAddress(main);
		fillAddress(screens[2].get(), "ann@mail.example");
		AccountTest.type(screens[2].get(), R.id.et_addr_line2, "Apt 4");
		screens[2].get().findViewById(R.id.btn_next).performClick();
		ActivityController<PrintPageShipMethod> method = next(screens[2].get(), PrintPageShipMethod.class);
		idle(100);
		tap(method.get().getListView(), 0);
		method.get().findViewById(R.id.btn_next).performClick();
		ActivityController<PrintPageOderreview> review = next(method.get(), PrintPageOderreview.class);
		review.get().findViewById(R.id.btn_submit).performClick();
		idle();
		// The checkout link's token is reused in the return address built below.
		String token = shadowOf(review.get()).getNextStartedActivity().getData().getQueryParameter("token");

		// The checkout page sends the browser to its return address, which opens PrintConfirm.
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(PaypalAction.RETURN_URL + "?token=" + token));
		back.addCategory(Intent.CATEGORY_BROWSABLE);
		// The manifest routes the browsable return address to PrintConfirm.
		assertEquals(PrintConfirm.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0).activityInfo.name);
		ActivityController<PrintConfirm> confirm = Robolectric.buildActivity(PrintConfirm.class, back).setup();
		idle();
		// The confirmation shows the print fee, Standard shipping at $4.99, and its tax.
		assertTrue(texts(confirm.get().getWindow().getDecorView()).containsAll(Arrays.asList("$19.99", "$4.99", "$1.45")));
		// The confirmation closes the whole print chain. Each screen finishes and hands its result
		// to the one below: review to method, then method to address form.
		assertTrue(review.get().isFinishing());
		finished(review, method.get());
		assertTrue(method.get().isFinishing());
		finished(method, screens[2].get());
		// i = 2 hands the address form's result to the product screen, and i = 1 hands the product
		// screen's result to the product list.
		for (int i = 2; i > 0; i--) {
			assertTrue(screens[i].get().isFinishing());
			finished(screens[i], screens[i - 1].get());
		}
		assertTrue(screens[0].get().isFinishing());

		// Not paid: the print service takes no order and the confirmation stays.
		confirm.get().findViewById(R.id.btn_ok).performClick();
		idle();
		assertNull(shadowOf(confirm.get()).getNextStartedActivity());
		assertFalse(confirm.get().isFinishing());

		// Once payment is marked as done, OK brings the main screen forward and closes the
		// confirmation.
		NVPAPICaller.setPaid(true);
		confirm.get().findViewById(R.id.btn_ok).performClick();
		idle();
		Intent front = shadowOf(confirm.get()).getNextStartedActivity();
		assertEquals(PhotoShow.class.getName(), front.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front.getFlags());
		assertTrue(confirm.get().isFinishing());
		// The native bridge's shadow holds the print order. Its ship-to address joins the two
		// address lines with ", ".
		Object print = SettingsTest.coreMember(Shadow.extract(PhotoJournalNativeBridge.Instance()), "mPrint");
		assertEquals("1 Main St, Apt 4", ((PrintServiceConfig.AddressInfo) SettingsTest.coreMember(print, "mShipTo")).mstrAddress);

		// A print started anew clears the order: the checkout page's return then finds no tax info, and
		// the print service takes no order.
		next(longPressPrint(main), SelPrintTemplate.class);
		// The same return address now meets a cleared order.
		ActivityController<PrintConfirm> again = Robolectric.buildActivity(PrintConfirm.class, back).setup();
		again.get().findViewById(R.id.btn_ok).performClick();
		idle();
		assertNull(shadowOf(again.get()).getNextStartedActivity());
		assertFalse(again.get().isFinishing());

		// The paid order's album goes to the print service.
		PublishStatus status = ShareTest.status(main);
		assertEquals(Arrays.asList(Arrays.asList("March", "Print", "Waiting")), ShareTest.rows(status));
		// After a long idle, the print job moves from Waiting to Succeeded.
		idle(12000);
		assertEquals(Arrays.asList(Arrays.asList("March", "Print", "Succeeded")), ShareTest.rows(status));
	}

	/**
	 * A device with 12 photos of March 2011 made into an album through Add > Auto create, and a
	 * registered account, signed in or not; the app started on it.
	 */
	static PhotoShow device(boolean signedIn) throws Exception {
		AppRun.newDevice();
		SocialService.resetServer();
		SocialService.register("ann@mail.example", "secret1", true);
		AppRun.photoStore();
		for (int day = 1; day <= 12; day++) {
			AppRun.photo("p" + day, 2011, 3, day, 0);
		}
		// A second year: the year list keeps the place chosen last in this process (a static).
		AppRun.photo("old", 2010, 12, 24, 0);
		// The album is made through Auto create before any sign-in.
		PhotoShow main = CreateAlbumTest.restart();
		// The 12 photos form one 2011 month group, which becomes the album March.
		ActivityController<CreatePhotoshow1> groups = CreateAlbumTest.auto(main, "2011", "Month");
		tap(groups.get().getListView(), 0);
		CreateAlbumTest.finishFlow(main, groups, CreateAlbumTest.templateAndName(groups.get(), "Photo Effects", "March", ""));
		if (signedIn) {
			AccountTest.signIn(main, "ann@mail.example", "secret1");
		}
		return main;
	}

	/** Long-press the album > Print; returns the album list, which starts the next screen. */
	static Activity longPressPrint(PhotoShow main) {
		ListView albums = CreateAlbumTest.list();
		// The long-press opens a menu dialog whose rows are found by their text.
		albums.getChildAt(0).performLongClick();
		idle();
		ListView menu = ((AlertDialog) AppRun.dialog()).getListView();
		tap(menu, row(menu, main.getString(R.string.s_print)));
		return PageConfig.Instance().mMyList;
	}

	static ActivityController<CardInfo> product(SelPrintTemplate sel, String name) {
		tap(sel.getListView(), row(sel.getListView(), name));
		ActivityController<CardInfo> card = next(sel, CardInfo.class);
		// Idling lets the first price arrive before the screen is returned.
		idle(100);
		return card;
	}

	/** Print > 8"x11" > Wall Calendar > Next: the product list, the product and the address form. */
	static ActivityController<?>[] toAddress(PhotoShow main) {
		ActivityController<SelPrintTemplate> sel = next(longPressPrint(main), SelPrintTemplate.class);
		choose((Spinner) sel.get().findViewById(R.id.sp_size), "8\"x11\"");
		ActivityController<CardInfo> card = product(sel.get(), "Wall Calendar");
		card.get().findViewById(R.id.btn_next).performClick();
		// The three controllers come back in flow order, with the address form at index 2.
		return new ActivityController<?>[] { sel, card, next(card.get(), PrintPageShipAddr.class) };
	}

	/** Types an address in the United States (first state) with the e-mail given. */
	static void fillAddress(Activity addr, String email) {
		AccountTest.type(addr, R.id.et_first_name, "Ann");
		AccountTest.type(addr, R.id.et_last_name, "Lee");
		AccountTest.type(addr, R.id.et_addr_line1, "1 Main St");
		AccountTest.type(addr, R.id.et_city, "Springfield");
		// No state is typed, because the United States' first state stays selected in the spinner.
		AccountTest.type(addr, R.id.et_zipcode, "73301");
		AccountTest.type(addr, R.id.et_email, email);
	}

	/** A finger's tap on the view. */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point and time, dispatched as raw touch events rather than a
		// click call.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static List<Object> items(Spinner spinner) {
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < spinner.getCount(); i++) {
			// Items are collected as the adapter gives them, so the comparison uses the adapter's
			// own objects.
			out.add(spinner.getItemAtPosition(i));
		}
		return out;
	}
}
