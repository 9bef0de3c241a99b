/*
 * End-to-end tests of the arbitrage table, the anomaly screen and the pair configuration screen,
 * all fed the PRICES quotes. Each test starts the table, acts through clicks, onActivityResult,
 * menu items or back, and waits for the asynchronous reload before it checks rendered rows,
 * colours and saved preferences. The pair list is kept under the key "fromtos_Yahoo! Finance
 * Arbitrage", and the exchanges that were used are kept under "active_sources".
 */
package com.lanrevo.android.currencytable.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrevo.android.currencytable.crypto.arbitrage.AnomalyTable;
import com.lanrevo.android.currencytable.crypto.arbitrage.ArbitrageCurrencyTable;
import com.lanrevo.android.currencytable.crypto.arbitrage.PairConfigurationTogether;
import com.lanrevo.android.currencytable.crypto.arbitrage.under.Arbitrage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class TableTest extends RunningApp {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.lanrevo.android.currencytable.crypto", 0);
	}

	private static int color(View row, int id) {
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void startListsEveryPairAcrossAllExchanges() throws Exception {
		ArbitrageCurrencyTable table = startTable();

		// The sources are saved in alphabetical order, not in PRICES order, since OKX comes before
		// WEX here.
		assertEquals("ACX,Bit2C,BtcBox JP,FTX,FTX US,OKX,WEX,YoBit", prefs().getString("active_sources", null));
		View btcUsd = rowOf(table, "BTC/USD");
		// rate1 shows the lowest ask, 99 at WEX. rate2 compares it with the highest bid, 104 at
		// FTX US: (104 − 99) / 99 = 5.0505 %, shown as "+5.05 %" in green.
		assertEquals("99", text(btcUsd, R.id.text_rate1));
		assertEquals("+5.05 %", text(btcUsd, R.id.text_rate2));
		assertEquals(Color.rgb(0, 170, 0), color(btcUsd, R.id.text_rate2));
		assertEquals(R.drawable.logo_btc, shadowOf(btcUsd.findViewById(R.id.button_from).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.flag_usd, shadowOf(btcUsd.findViewById(R.id.button_to).getBackground()).getCreatedFromResId());
		View ethUsd = rowOf(table, "ETH/USD");
		assertEquals("2010", text(ethUsd, R.id.text_rate1));
		// For ETH/USD the lowest ask is 2010 (FTX) and the highest bid is 2001 (FTX US): (2001 −
		// 2010) / 2010 = −0.4478 %, shown as "-0.45 %" in red.
		assertEquals("-0.45 %", text(ethUsd, R.id.text_rate2));
		assertEquals(Color.RED, color(ethUsd, R.id.text_rate2));
		List<String> pairs = pairs(table);
		assertNull(pairs.get(pairs.size() - 1));
		// The expected format is yyyy-MM-dd HH:mm.
		assertTrue(text(table, R.id.update_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.GONE, table.findViewById(R.id.ad_view_container).getVisibility());
	}

	@Test
	public void noServerIsShownWhenEveryExchangeFails() throws Exception {
		// Prefixing "/down" makes every path unknown to ExchangeServer, which answers 404, so
		// every exchange load fails.
		System.setProperty("exchange.base", System.getProperty("exchange.base") + "/down");
		ArbitrageCurrencyTable table = startTable();

		assertEquals(table.getString(R.string.no_server), text(table, R.id.update_time));
	}

	@Test
	public void updateReloadsTheRates() throws Exception {
		ArbitrageCurrencyTable table = startTable();
		// With WEX's ask at 102, the lowest ask becomes 101 at FTX: (104 − 101) / 101 = 2.97 %.
		exchanges.setPrices(PRICES.replace("WEX,BTC/USD,98,99", "WEX,BTC/USD,98,102"));

		table.findViewById(R.id.button_update).performClick();

		// The reload runs in the background, so the test waits for the new rate instead of
		// checking right after the click.
		waitFor(() -> text(rowOf(table, "BTC/USD"), R.id.text_rate1).equals("101"));
		assertEquals("+2.97 %", text(rowOf(table, "BTC/USD"), R.id.text_rate2));
	}

	@Test
	public void minusOfARowDeletesItsPairAndSavesTheList() throws Exception {
		prefs().edit().putString("fromtos_Yahoo! Finance Arbitrage", "BTC/USD,BTC/EUR,ETH/USD,LTC/BTC").commit();
		ArbitrageCurrencyTable table = startTable();
		assertEquals(Arrays.asList("BTC/USD", "ETH/USD", "LTC/BTC", null), pairs(table));
		// The first row's minus button is hidden, so that pair cannot be removed from the table.
		assertEquals(View.INVISIBLE, row(table, 0).findViewById(R.id.button_plusminus).getVisibility());

		// Row 1 is ETH/USD, as listed just above.
		row(table, 1).findViewById(R.id.button_plusminus).performClick();

		waitFor(() -> pairs(table).size() == 3);
		assertEquals(Arrays.asList("BTC/USD", "LTC/BTC", null), pairs(table));
		assertEquals("BTC/USD,BTC/EUR,LTC/BTC", prefs().getString("fromtos_Yahoo! Finance Arbitrage", null));
	}

	@Test
	public void plusRowAddsThePairChosenAndCancelLeavesTheList() throws Exception {
		prefs().edit().putString("fromtos_Yahoo! Finance Arbitrage", "BTC/USD").commit();
		ArbitrageCurrencyTable table = startTable();

		// With a single saved pair, row 1 is the row that adds a pair, so its button opens the
		// configuration screen.
		row(table, 1).findViewById(R.id.button_plusminus).performClick();
		PairConfigurationTogether config = next(table, PairConfigurationTogether.class);
		Spinner spinner = config.findViewById(R.id.spinner_fromto);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals("ETH/USD")) spinner.setSelection(i);
		}
		View item = spinner.getAdapter().getView(spinner.getSelectedItemPosition(), null, spinner);
		assertEquals("Ethereum / US Dollar", text(item, R.id.text_full));
		config.findViewById(R.id.okbutton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// The configuration screen's result is not delivered back to the table here, so the test
		// calls onActivityResult itself with the request code the app uses.
		table.onActivityResult(About.PICK_PAIR_CONFIG, Activity.RESULT_OK, null);

		waitFor(() -> pairs(table).size() == 3);
		assertEquals(Arrays.asList("BTC/USD", "ETH/USD", null), pairs(table));

		// The from button of an existing row opens the configuration screen with that row's pair
		// already selected. Cancelling it leaves the list saved by the add.
		row(table, 0).findViewById(R.id.button_from).performClick();
		config = next(table, PairConfigurationTogether.class);
		assertEquals("BTC/USD", ((Spinner) config.findViewById(R.id.spinner_fromto)).getSelectedItem());
		config.findViewById(R.id.cancelbutton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		assertEquals("BTC/USD,ETH/USD", prefs().getString("fromtos_Yahoo! Finance Arbitrage", null));
	}

	@Test
	public void backSavesTheListAndYesClosesTheApp() throws Exception {
		ArbitrageCurrencyTable table = startTable();

		// Back saves the pair list at once, but the activity finishes only after the dialog's
		// positive button is pressed and the main looper has run.
		table.getOnBackPressedDispatcher().onBackPressed();

		assertTrue(prefs().getString("fromtos_Yahoo! Finance Arbitrage", "").contains("BTC/USD"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertFalse(table.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(table.isFinishing());
	}

	@Test
	public void anomaliesListThePairsAboveOnePercentBiggestFirst() throws Exception {
		ArbitrageCurrencyTable table = startTable();

		table.onOptionsItemSelected(new RoboMenuItem(R.id.menu_anomaly));
		AnomalyTable anomalies = next(table, AnomalyTable.class);
		waitFor(() -> text(anomalies, R.id.update_time).length() > 0);

		// LTC/BTC: the lowest ask is 0.00201 (FTX) and the highest bid is 0.00205 (YoBit), so
		// (0.00205 − 0.00201) / 0.00201 = 1.99 %. ETH/USD at −0.45 % and the pairs quoted by a
		// single exchange are not listed.
		assertEquals(Arrays.asList("BTC/USD", "LTC/BTC", null), pairs(anomalies));
		assertEquals("+5.05 %", text(row(anomalies, 0), R.id.text_rate1));
		// The route runs from the exchange with the lowest ask to the one with the highest bid.
		assertEquals("WEX → FTX US", text(row(anomalies, 0), R.id.text_rate2));
		assertEquals("+1.99 %", text(row(anomalies, 1), R.id.text_rate1));
		row(anomalies, 1).findViewById(R.id.button_undermenu).performClick();
		// The row's menu button opens Arbitrage and passes the row's pair in the "fromto" extra.
		assertEquals("LTC/BTC", next(anomalies, Arbitrage.class).getIntent().getStringExtra("fromto"));
	}
}
