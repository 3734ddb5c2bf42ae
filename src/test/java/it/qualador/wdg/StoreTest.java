/*
 * Robolectric tests that drive the store and purchase screens through their real views and
 * dialogs, then check the coin balance kept in WdgApplication.settings. Each test builds an
 * activity, clicks a row or button, and confirms the dialog that opens through its sd_ok button.
 * It then lets main-looper time or a pause/resume pass so deferred work runs, and reads the
 * "coins" preference. The billing helper is a static field on WdgApplication that a test may
 * replace with a stub; the @After hook resets it to null so a stub never reaches the next test.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import it.qualador.wdg.engine.helpers.EarnCoinsListActivity;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@After
	public void billingAsBefore() {
		WdgApplication.mHelper = null;
	}

	/**
	 * Reads the balance with a default of 10, so an untouched install counts as 10 coins; every
	 * expected value below is that start plus a grant, e.g. 40 = 10 + 30 for rating and 20 = 10 +
	 * 10 for a like or a suggestion.
	 */
	private static int coins() {
		return WdgApplication.settings.getInt("coins", 10);
	}

	@Test
	public void theRateRowGrants30CoinsOnce() {
		ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
		StoreActivity store = controller.get();
		store.findViewById(R.id.as_honest_rate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		// The rate row starts a market screen for a result; answering it with RESULT_CANCELED
		// shows the 30 coins do not depend on a successful return.
		Intent market = shadowOf(store).getNextStartedActivityForResult().intent;
		shadowOf(store).receiveResult(market, Activity.RESULT_CANCELED, null);
		// Pausing and resuming brings the screen back to the front before the checks: the row has
		// lost its click listener and shows its check mark, so it cannot be granted twice.
		controller.pause().resume();
		assertEquals(40, coins());
		assertFalse(store.findViewById(R.id.as_honest_rate).hasOnClickListeners());
		assertEquals(View.VISIBLE, store.findViewById(R.id.as_honest_rate_check).getVisibility());
	}

	@Test
	public void theLikeRowSaysAndGrantsItsTenCoins() {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		store.findViewById(R.id.as_like).performClick();
		Dialog like = ShadowDialog.getLatestDialog();
		// The dialog's message is the likefbdialog string formatted with 10, the same amount the
		// balance gains below.
		assertEquals(store.getString(R.string.likefbdialog, 10), ((TextView) like.findViewById(R.id.sd_messaggio)).getText().toString());
		like.findViewById(R.id.sd_ok).performClick();
		// Idling ten seconds of main-looper time runs anything posted with a delay up to then, so
		// a credit scheduled rather than applied at once is counted.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(20, coins());
	}

	@Test
	public void aSuggestionGrantsItsTenCoinsAndLeavesTheLikeRowOpen() {
		ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
		StoreActivity store = controller.get();
		store.findViewById(R.id.as_suggest_level).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		// A longer idle of 121 seconds covers the suggestion's delayed work before the screen is
		// brought back.
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		controller.pause().resume();
		assertEquals(20, coins());
		// Suggesting credits coins but does not mark the like row as done.
		assertEquals(View.GONE, store.findViewById(R.id.as_like_check).getVisibility());
	}

	@Test
	public void moreAppsOpensTheEarnCoinsList() {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		store.findViewById(R.id.as_more_apps).performClick();
		Intent lista = shadowOf(store).getNextStartedActivity();
		EarnCoinsListActivity earn = Robolectric.buildActivity(EarnCoinsListActivity.class, lista).setup().get();
		// With nothing to list, the earn-coins list shows its empty view.
		assertEquals(View.VISIBLE, earn.getListView().getEmptyView().getVisibility());
	}

	@Test
	public void aPurchaseThroughTheStandInGrantsNothing() {
		((WdgApplication) RuntimeEnvironment.getApplication()).setupInappPurchase();
		AcquistiActivity acquisti = Robolectric.buildActivity(AcquistiActivity.class).setup().get();
		acquisti.findViewById(R.id.aa_uno).performClick();
		assertEquals(10, coins());
		assertEquals("User canceled.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPaidAnswerCreditsItsPackAndNoAdsHidesTheButton() {
		// Stub helper whose purchase flow answers at once with an OK result and a purchase whose
		// JSON names the requested sku, so no billing screen or activity result is involved.
		WdgApplication.mHelper = new IabHelper(RuntimeEnvironment.getApplication(), "") {
			@Override
			public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
				try {
					// The Purchase constructor parses the JSON and declares JSONException; it is
					// rethrown unchecked so a parse failure fails the test.
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "paid"),
							new Purchase(ITEM_TYPE_INAPP, "{\"productId\":\"" + sku + "\"}", ""));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		};
		AcquistiActivity acquisti = Robolectric.buildActivity(AcquistiActivity.class).setup().get();
		acquisti.findViewById(R.id.aa_due).performClick();
		// 510 = the default 10 plus 500 credited for the aa_due pack.
		assertEquals(510, coins());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clicking no_ads under the stub helper completes the purchase at once, and the button is
		// hidden.
		main.findViewById(R.id.no_ads).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.no_ads).getVisibility());
	}
}
