package com.arcsoft.photoshow.host;

import com.arcsoft.photoshow.R;
import com.arcsoft.photoshow.data.PrintServiceConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.robolectric.RuntimeEnvironment;

/**
 * Part of the app-core stand-in (see ShadowNativeBridge): the print service the app orders prints
 * from, with its product catalogue, prices, shipping and orders, and the app's client of it. The
 * server's catalogue, countries, fees and taxes are fixed; the client keeps what it last fetched.
 * A photo book has one page per photo. A paid order's album goes up through the social client's
 * upload queue.
 */
class PrintService {
	private static final int ERR_REFUSED = -1;
	private static final String THUMBNAIL_DIR = "/sdcard/photoshow/print";

	/** The catalogue: id, name, width and height in inches, min and max pages, material, minimum copies, unit price. */
	private static final Object[][] PRODUCTS = {
		{101, "Photo Book", "8", "8", 20, 60, "Linen", 1, "29.99"},
		{102, "Pocket Book", "6", "6", 4, 10, "", 2, "9.99"},
		{103, "Wall Calendar", "8", "11", 12, 12, "Gloss paper", 1, "19.99"},
		{104, "Large Photo Book", "8", "11", 20, 100, "Leather", 1, "49.99"},
	};
	/** Countries: name, code, states as name/code pairs (none: the state is typed). */
	private static final String[][][] COUNTRIES = {
		{{"United States", "US"}, {"California", "CA"}, {"New York", "NY"}, {"Texas", "TX"}},
		{{"Canada", "CA"}, {"Ontario", "ON"}, {"Quebec", "QC"}},
		{{"United Kingdom", "GB"}},
	};
	/** Shipping: country code ("" any other), name, type, days, fee for one copy, fee for each more copy. */
	private static final String[][] METHODS = {
		{"US", "Standard", "STANDARD", "5", "7", "4.99", "1.00"},
		{"US", "Express", "EXPRESS", "2", "3", "14.99", "2.00"},
		{"", "International", "INTERNATIONAL", "10", "20", "19.99", "5.00"},
	};
	/** Sales tax rate on the print price by country and state code. */
	private static final String[][] TAXES = {
		{"US", "CA", "0.0725"}, {"US", "NY", "0.04"}, {"US", "TX", "0.0625"}, {"CA", "ON", "0.13"},
	};

	private int miProductCount = 0;
	private PrintServiceConfig.PriceInfo mPrice = null;
	private final List<PrintServiceConfig.ShippingMethodInfo> mMethods = new ArrayList<PrintServiceConfig.ShippingMethodInfo>();
	private String mstrTax = null;
	/** The order the server last accepted, until its album is uploaded. */
	private PrintServiceConfig.OrderInfo mOrder = null;
	/** Where the order the server last accepted ships to. */
	private PrintServiceConfig.AddressInfo mShipTo = null;
	private static int sLastOrderId = 1000;
	private static final Random sRandom = new Random();

	/** A price takes the server this long to work out. */
	private static final long PRICE_MILLIS = 100;

	private static void answer(final int code, final int res) {
		answer(code, res, 0);
	}

	/** The server's answer comes after the given time and after what the app queued while the request was on its way. */
	private static void answer(final int code, final int res, long millis) {
		ShadowNativeBridge.later(new Runnable() {
			public void run() {
				ShadowNativeBridge.later(new Runnable() {
					public void run() {
						ShadowNativeBridge.bridge().NotifySocialMedia(code, 0, res, 0);
					}
				});
			}
		}, millis);
	}

	/** The catalogue comes with the products' thumbnails, kept as files. */
	int PJPS_SyncProduct() {
		new File(THUMBNAIL_DIR).mkdirs();
		int res = 0;
		for (Object[] product : PRODUCTS) {
			if (!saveThumbnail(thumbnailPath(product))) {
				res = ERR_REFUSED;
			}
		}
		miProductCount = 0 == res ? PRODUCTS.length : 0;
		answer(10, res);
		return 0;
	}

	private static String thumbnailPath(Object[] product) {
		return THUMBNAIL_DIR + "/" + product[0] + ".png";
	}

	private static boolean saveThumbnail(String strPath) {
		InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.photo_book);
		try {
			OutputStream out = new FileOutputStream(strPath);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	int PJPS_GetProductCount() {
		return miProductCount;
	}

	int PJPS_GetProductInfo(int index, Object info) {
		if (index < 0 || index >= miProductCount) {
			return ERR_REFUSED;
		}
		Object[] product = PRODUCTS[index];
		PrintServiceConfig.ProductInfo out = (PrintServiceConfig.ProductInfo) info;
		out.miProductID = (Integer) product[0];
		out.miPageProductID = out.miProductID + 100;
		out.mstrName = (String) product[1];
		out.mstrWidth = (String) product[2];
		out.mstrHeight = (String) product[3];
		out.miMinPages = (Integer) product[4];
		out.miMaxPages = (Integer) product[5];
		out.mstrMaterial = (String) product[6];
		out.miMinQuantity = (Integer) product[7];
		out.mstrPrice = (String) product[8];
		out.mstrColor = "";
		out.mstrResourcePath = thumbnailPath(product);
		return 0;
	}

	private static Object[] product(int iProductID) {
		for (Object[] product : PRODUCTS) {
			if (product[0].equals(iProductID)) {
				return product;
			}
		}
		return null;
	}

	/** The price of the copies of the album, one page a photo. */
	int PJPS_CalculatePrice(AppCore core, int iPrjType, int iPrjIndex, int iQuantity, int iProductID, int iPageProductID) {
		Object[] product = product(iProductID);
		AppCore.Album album = core.album(iPrjType, iPrjIndex);
		mPrice = null;
		if (null == product || iQuantity < (Integer) product[7] || null == album) {
			answer(12, ERR_REFUSED, PRICE_MILLIS);
			return 0;
		}
		mPrice = new PrintServiceConfig.PriceInfo();
		mPrice.miProductID = iProductID;
		mPrice.miPageProductID = iPageProductID;
		mPrice.miPageNumber = album.mPhotos.size();
		mPrice.miQuantity = iQuantity;
		mPrice.mstrPrice = money(iQuantity * Double.parseDouble((String) product[8]));
		answer(12, 0, PRICE_MILLIS);
		return 0;
	}

	int PJPS_GetPriceInfo(Object info) {
		if (null == mPrice) {
			return ERR_REFUSED;
		}
		PrintServiceConfig.PriceInfo out = (PrintServiceConfig.PriceInfo) info;
		out.mstrPrice = mPrice.mstrPrice;
		out.miProductID = mPrice.miProductID;
		out.miPageProductID = mPrice.miPageProductID;
		out.miPageNumber = mPrice.miPageNumber;
		out.miQuantity = mPrice.miQuantity;
		return 0;
	}

	int PJPS_GetCountryCount() {
		return 0 == miProductCount ? 0 : COUNTRIES.length;
	}

	/** A country's region id is its place in the list, counted from 1. */
	int PJPS_GetCountryInfo(int index, Object info) {
		if (index < 0 || index >= PJPS_GetCountryCount()) {
			return ERR_REFUSED;
		}
		PrintServiceConfig.CountryInfo out = (PrintServiceConfig.CountryInfo) info;
		out.mstrName = COUNTRIES[index][0][0];
		out.mstrcode = COUNTRIES[index][0][1];
		out.miRegionID = index + 1;
		out.miStateCount = COUNTRIES[index].length - 1;
		return 0;
	}

	int PJPS_GetStateInfo(int iRegionID, int index, Object info) {
		if (iRegionID < 1 || iRegionID > PJPS_GetCountryCount() || index < 0
				|| index >= COUNTRIES[iRegionID - 1].length - 1) {
			return ERR_REFUSED;
		}
		PrintServiceConfig.StateInfo out = (PrintServiceConfig.StateInfo) info;
		out.mstrName = COUNTRIES[iRegionID - 1][index + 1][0];
		out.mstrCode = COUNTRIES[iRegionID - 1][index + 1][1];
		out.miCountryID = iRegionID;
		return 0;
	}

	/** The methods that ship the copies to the address, and the tax on the print price there. */
	int PJPS_ShippingAndTax(Object addressInfo, Object priceInfo) {
		PrintServiceConfig.AddressInfo address = (PrintServiceConfig.AddressInfo) addressInfo;
		PrintServiceConfig.PriceInfo price = (PrintServiceConfig.PriceInfo) priceInfo;
		mMethods.clear();
		mstrTax = null;
		if (!isComplete(address) || null == price || isEmpty(price.mstrPrice) || price.miQuantity <= 0) {
			answer(13, ERR_REFUSED);
			return 0;
		}
		boolean bOwn = false;
		for (String[] method : METHODS) {
			bOwn |= method[0].equals(address.mstrCountryCode);
		}
		for (String[] method : METHODS) {
			if (method[0].equals(bOwn ? address.mstrCountryCode : "")) {
				PrintServiceConfig.ShippingMethodInfo info = new PrintServiceConfig.ShippingMethodInfo();
				info.mstrName = method[1];
				info.mstrType = method[2];
				info.miMinDays = Integer.parseInt(method[3]);
				info.miMaxDays = Integer.parseInt(method[4]);
				info.mstrDesc = method[3] + "-" + method[4] + " days";
				info.mstrPrice = money(Double.parseDouble(method[5]) + (price.miQuantity - 1) * Double.parseDouble(method[6]));
				mMethods.add(info);
			}
		}
		double fRate = 0;
		for (String[] tax : TAXES) {
			if (tax[0].equals(address.mstrCountryCode) && tax[1].equals(address.mstrStateCode)) {
				fRate = Double.parseDouble(tax[2]);
			}
		}
		mstrTax = money(fRate * Double.parseDouble(price.mstrPrice));
		answer(13, 0);
		return 0;
	}

	private static boolean isComplete(PrintServiceConfig.AddressInfo address) {
		return null != address && !isEmpty(address.mstrFirstName) && !isEmpty(address.mstrLastName)
				&& !isEmpty(address.mstrAddress) && !isEmpty(address.mstrCity) && !isEmpty(address.mstrPostalCode)
				&& !isEmpty(address.mstrCountryCode);
	}

	private static boolean isEmpty(String str) {
		return null == str || 0 == str.length();
	}

	int PJPS_GetShippingMethodCount() {
		return mMethods.size();
	}

	int PJPS_GetShippingMethodInfo(int index, Object info) {
		if (index < 0 || index >= mMethods.size()) {
			return ERR_REFUSED;
		}
		PrintServiceConfig.ShippingMethodInfo method = mMethods.get(index);
		PrintServiceConfig.ShippingMethodInfo out = (PrintServiceConfig.ShippingMethodInfo) info;
		out.mstrName = method.mstrName;
		out.mstrDesc = method.mstrDesc;
		out.mstrPrice = method.mstrPrice;
		out.mstrType = method.mstrType;
		out.miMinDays = method.miMinDays;
		out.miMaxDays = method.miMaxDays;
		return 0;
	}

	int PJPS_GetTax(Object info) {
		((PrintServiceConfig.TaxInfo) info).mstrTax = mstrTax;
		return null == mstrTax ? ERR_REFUSED : 0;
	}

	/** The server takes an order only once it is paid and has somewhere to go. */
	int PJPS_SubmitOrder(int iPrjType, int iPrjIndex, Object priceInfo, Object paypalInfo, Object shipAddr,
			Object shipMethod, Object billAddr, String strTax) {
		PrintServiceConfig.PaypalInfo paypal = (PrintServiceConfig.PaypalInfo) paypalInfo;
		PrintServiceConfig.ShippingMethodInfo method = (PrintServiceConfig.ShippingMethodInfo) shipMethod;
		if (1 != paypal.miStatus || isEmpty(paypal.mstrTransactionID) || !isComplete((PrintServiceConfig.AddressInfo) shipAddr)
				|| null == method || isEmpty(method.mstrType)) {
			answer(14, ERR_REFUSED);
			return 0;
		}
		mOrder = new PrintServiceConfig.OrderInfo();
		mShipTo = (PrintServiceConfig.AddressInfo) shipAddr;
		mOrder.mstrOrderID = String.valueOf(++sLastOrderId);
		mOrder.mstrRandomNum = String.format(Locale.US, "%06d", sRandom.nextInt(1000000));
		answer(14, 0);
		return 0;
	}

	int PJPS_GetOrderInfo(Object info) {
		if (null == mOrder) {
			return ERR_REFUSED;
		}
		PrintServiceConfig.OrderInfo out = (PrintServiceConfig.OrderInfo) info;
		out.mstrOrderID = mOrder.mstrOrderID;
		out.mstrRandomNum = mOrder.mstrRandomNum;
		return 0;
	}

	/** Queues the album's upload for the accepted order, shown as a print in the upload list. */
	int PJPS_UploadProject(SocialService social, int iPrjType, int iPrjIndex, Object orderInfo) {
		PrintServiceConfig.OrderInfo order = (PrintServiceConfig.OrderInfo) orderInfo;
		if (null == mOrder || !mOrder.mstrOrderID.equals(order.mstrOrderID)
				|| !mOrder.mstrRandomNum.equals(order.mstrRandomNum)) {
			return ERR_REFUSED;
		}
		mOrder = null;
		return social.upload(SocialService.UPLOAD_PRINT, iPrjType, iPrjIndex, "", 0, false);
	}

	private static String money(double fAmount) {
		return String.format(Locale.US, "%.2f", fAmount);
	}
}
