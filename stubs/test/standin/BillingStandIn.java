/*
 * Stand-in for the store's billing service, which is not rebuilt here. It answers unpaid:
 * nothing is owned unless a test's own call to addPurchase adds it, and consumePurchase
 * removes it again. A buy intent is only an intent whose data names the product.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final ArrayList<String> ownedSkus = new ArrayList<>();
	private final ArrayList<String> purchaseData = new ArrayList<>();
	private final ArrayList<String> tokens = new ArrayList<>();
	private int bought = 0;

	public BillingStandIn(Context context) {
		this.context = context;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			details.add(json("productId", sku, "price", sku.replaceAll("\\D", "") + " EUR"));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent buy = new Intent("standin.BUY", Uri.parse("buy:" + sku));
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		int i = tokens.indexOf(purchaseToken);
		if (i < 0) {
			return 8; // item not owned
		}
		ownedSkus.remove(i);
		purchaseData.remove(i);
		tokens.remove(i);
		return 0;
	}

	/** For a test's own call only: makes the product owned, and gives its purchase data. */
	public String addPurchase(String sku) {
		String token = "token-" + sku + "-" + bought++;
		ownedSkus.add(sku);
		tokens.add(token);
		purchaseData.add(json("productId", sku, "purchaseToken", token));
		return purchaseData.get(purchaseData.size() - 1);
	}

	/** Binds this stand-in for dona's bind intent, Robolectric's way. */
	public static BillingStandIn bind(Application app) {
		BillingStandIn billing = new BillingStandIn(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingStandIn.class.getName()), billing);
		return billing;
	}

	public ArrayList<String> owned() {
		return new ArrayList<>(ownedSkus);
	}

	private static String json(String k1, String v1, String k2, String v2) {
		try {
			return new JSONObject().put(k1, v1).put(k2, v2).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
