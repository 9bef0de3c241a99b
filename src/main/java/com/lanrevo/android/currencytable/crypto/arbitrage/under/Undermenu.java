/*
 * Base activity for the arbitrage pair screens. onCreate copies six string extras from the
 * launching intent into fields that subclasses read. The menu's calculator item forwards all six
 * extras, while the arbitrage item forwards only the pair and rate. Home finishes the screen.
 */
package com.lanrevo.android.currencytable.crypto.arbitrage.under;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrevo.android.currencytable.crypto.R;

/**
 * Base of the arbitrage pair screens: the pair's extras and the pair menu.
 */
public class Undermenu extends AppCompatActivity {
	protected String fromto;
	protected String rate;
	protected String rateBuy;
	protected String rateSell;
	protected String sourceBuy;
	protected String sourceSell;
	/**
	 * These stay null until onCreateOptionsMenu has run.
	 */
	protected MenuItem miArbitrage;
	protected MenuItem miCalculator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen must be started with extras, because getExtras returns null otherwise and the
		// reads below would throw.
		Bundle bundle = getIntent().getExtras();
		fromto = bundle.getString("fromto");
		rate = bundle.getString("rate");
		rateBuy = bundle.getString("rateBuy");
		rateSell = bundle.getString("rateSell");
		sourceBuy = bundle.getString("sourceBuy");
		sourceSell = bundle.getString("sourceSell");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.popupmenu, menu);
		miArbitrage = menu.findItem(R.id.menu_arbitrage);
		miCalculator = menu.findItem(R.id.menu_calculator);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_calculator) {
			// The deal that Arbitrage found goes along.
			startActivity(new Intent(this, CalculatorArbitrage.class).putExtra("fromto", fromto)
					.putExtra("rate", rate).putExtra("rateBuy", rateBuy).putExtra("rateSell", rateSell)
					.putExtra("sourceBuy", sourceBuy).putExtra("sourceSell", sourceSell));
		} else if (id == R.id.menu_arbitrage) {
			// Only the pair and rate are passed, so the arbitrage screen works out the buy and
			// sell sides again.
			startActivity(new Intent(this, Arbitrage.class).putExtra("fromto", fromto).putExtra("rate", rate));
		} else if (id == android.R.id.home) {
			finish();
			return true;
		}
		// The two launch branches also reach this line, so for them the return value is whatever
		// the superclass returns.
		return super.onOptionsItemSelected(item);
	}
}
