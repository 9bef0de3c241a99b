package com.lanrevo.android.currencytable.crypto.under;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.lanrevo.android.currencytable.crypto.R;

/**
 * Base of the source pair screens: the pair menu of the arbitrage screens, with the source's key,
 * and its items open this package's screens.
 */
public class Undermenu extends com.lanrevo.android.currencytable.crypto.arbitrage.under.Undermenu {
	protected String sourceKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sourceKey = getIntent().getStringExtra("sourceKey");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_calculator || id == R.id.menu_arbitrage) {
			startActivity(new Intent(this, id == R.id.menu_calculator ? Calculator.class : Arbitrage.class)
					.putExtra("fromto", fromto).putExtra("sourceKey", sourceKey).putExtra("rate", rate));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
