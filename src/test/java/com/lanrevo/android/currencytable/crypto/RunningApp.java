/*
 * Base for tests that run the app under Robolectric against a local exchange server. Before each
 * test a fresh server is started on PRICES, and after it the server is stopped. Static helpers
 * start the main table, pump the main looper until a condition holds, follow the activity that a
 * screen started, and read list rows and their text views. Every helper reads the views as the
 * adapters render them, so a test checks what the user would see.
 */
package com.lanrevo.android.currencytable.crypto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevo.android.currencytable.crypto.arbitrage.ArbitrageCurrencyTable;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ExchangeServer;

/**
 * The app against the exchanges' replacement, started as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
	/** Best BTC/USD deal: buy at WEX 99, sell at FTX US 104, +5.05 %. */
	static final String PRICES = "ACX,BTC/AUD,50000,50100\n"
			+ "Bit2C,BTC/ILS,150000.1,150500.2\n"
			+ "BtcBox JP,BTC/JPY,7000000.5,7010000.5\n"
			+ "FTX,BTC/USD,100,101\n"
			+ "FTX US,BTC/USD,104,105\n"
			+ "WEX,BTC/USD,98,99\n"
			+ "FTX,ETH/USD,2000,2010\n"
			+ "FTX US,ETH/USD,2001,2012\n"
			+ "FTX,LTC/BTC,0.002,0.00201\n"
			+ "YoBit,LTC/BTC,0.00205,0.00206\n"
			+ "OKX,BTC/USDT,100.5,100.7\n"
			+ "WEX,DSH/BTC,0.01,0.011\n";

	/**
	 * A new server per test, so a test that calls setPrices to change quotes mid-run does not
	 * affect the next test.
	 */
	protected ExchangeServer exchanges;

	@Before
	public void startExchanges() throws Exception {
		// start also sets the system property exchange.base to the server's port. JUnit runs this
		// before the test body, so the address is already set when startTable builds the activity.
		exchanges = ExchangeServer.start(PRICES);
	}

	@After
	public void stopExchanges() {
		exchanges.stop();
	}

	/** Runs the main looper until the condition holds, while the app's tasks work. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The loop allows at most 400 rounds of 25 ms, about 10 s. idle runs the tasks posted to
		// the main thread, so results from the app's background loads reach the views between
		// checks.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		// Checking once more after the loop makes a timeout a failed assertion instead of a silent
		// pass.
		assertTrue(condition.getAsBoolean());
	}

	static ArbitrageCurrencyTable startTable() throws InterruptedException {
		ArbitrageCurrencyTable table = Robolectric.buildActivity(ArbitrageCurrencyTable.class).setup().get();
		// A non-empty update time marks the end of the first load, whether it succeeded or failed,
		// since the failure path also writes its no_server text there.
		waitFor(() -> text(table, R.id.update_time).length() > 0);
		return table;
	}

	/** The screen that the activity started last, started in its turn. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The target is rebuilt from the very intent that was started, so its extras arrive as the
		// app sent them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Row i of the screen's list, as its adapter renders it. */
	static View row(Activity activity, int i) {
		ListView list = activity.findViewById(R.id.list);
		// A null convertView makes the adapter inflate a fresh row on each call, so the row
		// returned is not the one on screen.
		return list.getAdapter().getView(i, null, list);
	}

	static List<String> pairs(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
		List<String> pairs = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			RateElement element = (RateElement) adapter.getItem(i);
			// An item that is not a rate element maps to null. The table lists end with such an
			// item, the row that adds a pair.
			pairs.add(element == null ? null : element.currency);
		}
		return pairs;
	}

	static View rowOf(Activity activity, String pair) {
		// This uses the first row whose pair matches.
		return row(activity, pairs(activity).indexOf(pair));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
