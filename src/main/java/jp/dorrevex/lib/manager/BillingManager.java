/*
 * Runs in-app purchasing through IabHelper and records owned products as true flags in a private
 * SharedPreferences file keyed by product id. onCreate starts helper setup and, on success,
 * queries the inventory; that query builds billingItems from the ids registered with addItem, so
 * ids added after it are missing from the list. buyItem launches a subscription purchase flow; a
 * success is saved, reported to the listener, then consumed, and a successful consume is reported
 * as well. isBuy and BillingItem.isBuy both read the saved flags.
 */
package jp.dorrevex.lib.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import jp.dorrevex.lib.billing.IabHelper;
import jp.dorrevex.lib.billing.IabResult;
import jp.dorrevex.lib.billing.Inventory;
import jp.dorrevex.lib.billing.Purchase;
import jp.dorrevex.lib.billing.SkuDetails;

public class BillingManager extends Manager implements
		IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener,
		IabHelper.OnConsumeFinishedListener {

	private	final 	String	base64EncodedPublicKey;

	private	static	final 	int		REQUEST_CODE = 213058;
	private	static	final 	String	SP_NAME = "billing_data";

	private BillingListener listener;

	private IabHelper mHelper;
	private ArrayList<String> productIds = new ArrayList<String>();
	private HashMap<String, Boolean> isBuyOnes = new HashMap<String, Boolean>();
	private ArrayList<BillingItem> billingItems = new ArrayList<BillingItem>();
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public BillingManager(String base64EncodedPublicKey, BillingListener listener) {
		this.base64EncodedPublicKey = base64EncodedPublicKey;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sp and editor exist only after onCreate, so isBuy and the billing callbacks need
		// onCreate to have run first.
		sp = getMain().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
		mHelper = new IabHelper(getMain(), base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// A failed setup skips the inventory query, leaving billingItems empty.
				if (result.isSuccess() == false) {
					return;
				}
				if (mHelper != null) {
					mHelper.queryInventoryAsync(BillingManager.this);
				}
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the result first; only a result it does not handle is passed on to the
		// base Manager.
		return mHelper.handleActivityResult(requestCode, resultCode, data) == false ? super
				.onActivityResult(requestCode, resultCode, data) : true;
	}

	public ArrayList<BillingItem> getBillingItems() {
		return billingItems;
	}

	/**
	 * Linear search by id; returns null when nothing matches, including before the inventory query
	 * has filled the list.
	 */
	public BillingItem getBillingItem(String prodcutId) {
		BillingItem item = null;
		for (int i = 0; i < billingItems.size(); i++) {
			if (billingItems.get(i).getId().equals(prodcutId)) {
				item = billingItems.get(i);
				break;
			}
		}
		return item;
	}

	public boolean isBuy(String productId) {
		// False for any id never recorded as bought.
		return sp.getBoolean(productId, false);
	}

	public void addItem(String productId, boolean isBuyOnes) {
		productIds.add(productId);
		this.isBuyOnes.put(productId, isBuyOnes);
	}

	public void buyItem(String productId) throws NotSupportBillingException {
		// Only subscription support is checked, matching the "subs" type passed to the purchase
		// flow.
		if (!this.mHelper.subscriptionsSupported()) {
			throw new NotSupportBillingException();
		}
		mHelper.launchPurchaseFlow(getMain(), productId, "subs", REQUEST_CODE, this, null);
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		if(mHelper == null || result.isFailure()){
			return;
		}
		// Each registered id gets one BillingItem, in registration order; flags are only set here,
		// never cleared, so earlier saved purchases stay true.
		for (int i = 0; i < productIds.size(); i++) {
			String productId = productIds.get(i);
			billingItems.add(new BillingItem(inv.getSkuDetails(productId)));
			Purchase purchase = inv.getPurchase(productId);
			if (purchase != null) {
				editor.putBoolean(productId, true);
			}
		}
		// One commit writes every flag set in the loop.
		editor.commit();
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		if(mHelper == null){
			return;
		}
		if(result.isFailure()){
			listener.failedBuyBillingItem(info.getSku());
		}else{
			for (int i = 0; i < productIds.size(); i++) {
				String productId = productIds.get(i);
				// Only a sku registered through addItem is saved, reported and consumed; other
				// skus are ignored.
				if (info.getSku().equals(productId)) {
					// 購入時セーブファイルを更新する
					editor.putBoolean(productId, true);
					// Committed before the callback, so isBuy already returns true inside
					// successBuyBillingItem.
					editor.commit();

					// 購入成功時のコールバック
					listener.successBuyBillingItem(productId);

					// The flag was saved first, so the product still counts as bought after it is
					// consumed.
					mHelper.consumeAsync(info, this);
					break;
				}
			}
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		// A failed consume reports nothing to the listener.
		if(!result.isFailure()){
			listener.successUseBillingItem(purchase.getSku());
		}
	}

	/**
	 * Holds one product's store details as they were at inventory time, while isBuy reads the
	 * current saved flag through the outer manager's preferences.
	 */
	public class BillingItem {
		private String id, type, title, description, price;

		public BillingItem(SkuDetails skuDetails) {
			id = skuDetails.getSku();
			type = skuDetails.getType();
			title = skuDetails.getTitle();
			description = skuDetails.getDescription();
			price = skuDetails.getPrice();
		}

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getPrice() {
			return price;
		}

		public boolean isBuy() {
			return sp.getBoolean(getId(), false);
		}
	}

	public interface BillingListener {
		public void failedBuyBillingItem(String productId);
		public void successBuyBillingItem(String productId);
		public void successUseBillingItem(String productId);
	};

	public static class NotSupportBillingException extends Exception {
		private static final long serialVersionUID = 1L;
	}

}
