/*
 * Tests the per-pair screens. The arbitrage screen lists every exchange's quote for a pair along
 * with the best deal, hides the deal when there is no profit and closes when fewer than two
 * exchanges quote the pair. The test also covers the arbitrage calculator's sums and the chain
 * from an exchange row to its own calculator and back to arbitrage, with the source key carried at
 * each step.
 */
package com.lanrevo.android.currencytable.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrevo.android.currencytable.crypto.arbitrage.ArbitrageCurrencyTable;
import com.lanrevo.android.currencytable.crypto.arbitrage.under.Arbitrage;
import com.lanrevo.android.currencytable.crypto.arbitrage.under.CalculatorArbitrage;
import com.lanrevo.android.currencytable.crypto.under.Calculator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class PairScreensTest extends RunningApp {

	/** The pair arbitrage screen of the table's row for that pair. */
	private static Arbitrage openArbitrage(String pair) throws Exception {
		// The table is started first, and its context serves as the intent's package context.
		ArbitrageCurrencyTable table = startTable();
		Intent intent = new Intent(table, Arbitrage.class).putExtra("fromto", pair);
		Arbitrage arbitrage = Robolectric.buildActivity(Arbitrage.class, intent).setup().get();
		// Waiting ends either when the screen finishes or when its list gets an adapter. Without
		// the finishing test, a pair quoted by fewer than two exchanges would never satisfy the
		// wait.
		waitFor(() -> arbitrage.isFinishing() || ((ListView) arbitrage.findViewById(R.id.list)).getAdapter() != null);
		return arbitrage;
	}

	private static void type(Activity activity, int id, String amount) {
		EditText edit = activity.findViewById(id);
		edit.setText(amount);
		// A key-up is sent after setText, just as typing would send one.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
	}

	@Test
	public void pairArbitrageShowsEveryExchangeAndTheBestDeal() throws Exception {
		ArbitrageCurrencyTable table = startTable();
		rowOf(table, "BTC/USD").findViewById(R.id.button_undermenu).performClick();
		Arbitrage arbitrage = next(table, Arbitrage.class);
		waitFor(() -> ((ListView) arbitrage.findViewById(R.id.list)).getAdapter() != null);

		// Four exchanges quote BTC/USD.
		assertEquals(4, ((ListView) arbitrage.findViewById(R.id.list)).getAdapter().getCount());
		// Rows follow RateElement's order, which is by bid, lowest first, so row 1 bids 98 and row
		// 3 bids 104.
		assertEquals("98", text(row(arbitrage, 1), R.id.text_rate1));
		assertEquals("104", text(row(arbitrage, 3), R.id.text_rate1));
		assertEquals(View.VISIBLE, arbitrage.findViewById(R.id.rowDeal).getVisibility());
		assertEquals(View.GONE, arbitrage.findViewById(R.id.text_no_arbitrage).getVisibility());
		assertEquals("WEX", text(arbitrage, R.id.text_sourceBuy));
		assertEquals("99", text(arbitrage, R.id.text_priceBuy));
		assertEquals("FTX US", text(arbitrage, R.id.text_sourceSell));
		assertEquals("104", text(arbitrage, R.id.text_priceSell));
		// The deal is to buy at WEX's ask of 99 and sell at FTX US's bid of 104. That gives (104 −
		// 99) × 100 / 99 = 5.0505…, shown as "+5.05 %".
		assertEquals("+5.05 %", text(arbitrage, R.id.text_percent));

		row(arbitrage, 0).findViewById(R.id.button_source).performClick();
		row(arbitrage, 1).findViewById(R.id.button_source).performClick();
		Intent site = shadowOf(arbitrage).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The site intent checked is WEX's link.
		assertEquals("https://wex.nz/", site.getDataString());
	}

	@Test
	public void pairArbitrageWithoutProfitSaysNoArbitrage() throws Exception {
		Arbitrage arbitrage = openArbitrage("ETH/USD");

		// ETH/USD has no profitable pair of exchanges, so the deal row is hidden and the
		// no-arbitrage text is shown.
		assertEquals(View.GONE, arbitrage.findViewById(R.id.rowDeal).getVisibility());
		assertEquals(View.VISIBLE, arbitrage.findViewById(R.id.text_no_arbitrage).getVisibility());
	}

	@Test
	public void pairArbitrageClosesWithFewerThanTwoExchanges() throws Exception {
		// BTC/JPY is quoted by fewer than two exchanges, so the screen finishes itself.
		assertTrue(openArbitrage("BTC/JPY").isFinishing());
	}

	@Test
	public void arbitrageCalculatorComputesTheDeal() throws Exception {
		Arbitrage arbitrage = openArbitrage("BTC/USD");
		arbitrage.onOptionsItemSelected(new RoboMenuItem(R.id.menu_calculator));
		CalculatorArbitrage calculator = next(arbitrage, CalculatorArbitrage.class);

		type(calculator, R.id.edit_number, "2");
		// For 2 units the buy is 2 × 99 = 198.00 and the sell is 2 × 104 = 208.00. The profit is
		// 10.00, and 10 / 198 gives 5.05 %.
		assertEquals("198.00", text(calculator, R.id.text_amount_buy));
		assertEquals("208.00", text(calculator, R.id.text_amount_sell));
		assertEquals("+10.00", text(calculator, R.id.text_profit_amount));
		assertEquals("+5.05 %", text(calculator, R.id.text_profit_percent));
		assertEquals(View.VISIBLE, calculator.findViewById(R.id.row_profit).getVisibility());

		// An empty amount and a zero amount both hide the profit row.
		type(calculator, R.id.edit_number, "");
		assertEquals("", text(calculator, R.id.text_amount_sell));
		assertEquals(View.GONE, calculator.findViewById(R.id.row_profit).getVisibility());
		type(calculator, R.id.edit_number, "0");
		assertEquals(View.GONE, calculator.findViewById(R.id.row_profit).getVisibility());
	}

	@Test
	public void exchangeRowOpensItsCalculatorWhoseMenuOpensArbitrage() throws Exception {
		Arbitrage arbitrage = openArbitrage("BTC/USD");
		// Row 2 is FTX at 100, so 3 units come to 300.00.
		row(arbitrage, 2).performClick();
		Calculator calculator = next(arbitrage, Calculator.class);

		assertEquals("FTX", text(calculator, R.id.text_source));
		assertEquals("100", text(calculator, R.id.text_rate));
		type(calculator, R.id.edit_amount, "3");
		assertEquals("300.00", text(calculator, R.id.text_total));

		// This menu belongs to the source package's Undermenu, so it opens that package's
		// Arbitrage with the source key.
		calculator.onOptionsItemSelected(new RoboMenuItem(R.id.menu_arbitrage));
		com.lanrevo.android.currencytable.crypto.under.Arbitrage sources =
				next(calculator, com.lanrevo.android.currencytable.crypto.under.Arbitrage.class);
		waitFor(() -> ((ListView) sources.findViewById(R.id.list)).getAdapter() != null);
		assertEquals("+5.05 %", text(sources, R.id.text_percent));
		row(sources, 0).findViewById(R.id.button_source).performClick();
		sources.onOptionsItemSelected(new RoboMenuItem(R.id.menu_calculator));
		// The key "FTX" has to survive the round trip from Calculator to Arbitrage and back to
		// Calculator.
		assertEquals("FTX", next(sources, Calculator.class).getIntent().getStringExtra("sourceKey"));
	}
}
