/*
 * Lets the user pick the pair for one row of the arbitrage table and saves the table's pair list.
 * The row index comes from the intent, and the choices are all pairs of the active sources,
 * sorted. The list being edited is loaded from prefs, or is the full unsorted pair list if none is
 * saved, and the spinner starts on the row's current pair. OK replaces the pair or appends a new
 * one, writes prefs and returns RESULT_OK. Cancel and back keep the RESULT_CANCELED set in
 * onCreate.
 */
package com.lanrevo.android.currencytable.crypto.arbitrage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrevo.android.currencytable.crypto.Config;
import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.source.YahooFinanceArbitrage;
import com.lanrevo.android.currencytable.crypto.source.help.Helps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PairConfigurationTogether extends Activity implements View.OnClickListener {
	public static final String FROM_CURRENCY = "FromCurrency";
	public static final String TO_CURRENCY = "ToCurrency";
	private int row;
	private String[] fromtoArray;
	private SharedPreferences prefs;
	private Spinner spinnerFromTo;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pair_config_together);
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// Index into the table's list; it equals the list length when the add row was tapped.
		row = bundle.getInt("row");
		prefs = getApplicationContext().getSharedPreferences(getPackageName(),  Context.MODE_PRIVATE);
		// Depends on ArbitrageCurrencyTable having registered the source in Config's map.
		YahooFinanceArbitrage source = (YahooFinanceArbitrage) Config.getSourceObj("Yahoo! Finance Arbitrage");
		String fromtos = source.getCurrencies(prefs.getString("active_sources", "")).replace("/", ",").replace(";","/");
		// .sort() list
		List<String> list = new ArrayList<>(Arrays.asList(fromtos.split(",")));
		Collections.sort(list);
		String[] pairs = list.toArray(new String[0]);
		// The list edited is the table's: the saved one, else the one built from the sources.
		fromtoArray = prefs.getString("fromtos_Yahoo! Finance Arbitrage", fromtos).split(",");


		CurrencyAdapter adapter = new CurrencyAdapter(this, R.layout.spinner_item_together, pairs);
		spinnerFromTo = findViewById(R.id.spinner_fromto);
		spinnerFromTo.setAdapter(adapter);
		// SPINNER
		int ixFromto = Helps.getPositionInArray(pairs, row < fromtoArray.length ? fromtoArray[row] : "");
		spinnerFromTo.setSelection(ixFromto);

		findViewById(R.id.okbutton).setOnClickListener(this);
		findViewById(R.id.cancelbutton).setOnClickListener(this);
		// Set before any click so that leaving without OK reports no change.
		setResult(RESULT_CANCELED);
		Helps.buildAdContainerView(this);
		if (getActionBar() != null) {
			// Calling the up Button (ActionBar)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	public void onClick(View v) {
		// Cancel finishes without writing prefs.
		if (v.getId()==R.id.cancelbutton) {
			finish();
		}
		if (v.getId()==R.id.okbutton) {
			String fromto = spinnerFromTo.getSelectedItem().toString().replace(";", "/");

			// An index inside the list replaces that pair; otherwise the pair is appended. For
			// example, with three pairs, row 3 appends and gives four.
			if (row < fromtoArray.length) {
				fromtoArray[row] = fromto;
			} else {
				fromtoArray = Helps.addToArray(fromtoArray, fromto);
			}
			Helps.writeFromtosToPrefs(prefs, "Yahoo! Finance Arbitrage", fromtoArray);
			setResult(RESULT_OK);
			finish();
		}
	}


	/**
	 * Uses the same custom row for the closed spinner and for its dropdown, and reuses convertView
	 * when one is given.
	 */
	private class CurrencyAdapter extends ArrayAdapter<String> {
		private final String[] currencies;

		public CurrencyAdapter(Context context, int resourceId, String[] currencies) {
			super(context, resourceId, currencies);
			this.currencies = currencies;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		private View getCustomView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.spinner_item_together, parent, false);
			}

			// Each entry must split on "/" into two parts. Codes are lowercased with
			// Locale.ENGLISH so resource names do not depend on the device's locale rules.
			String fromto = currencies[position].replace(";", "/");
			String [] split = fromto.split("/");
			String from = split[0];
			String to = split[1];
			Resources res = getResources();
			((TextView) row.findViewById(R.id.text_fromto)).setText(fromto);
			((TextView) row.findViewById(R.id.text_full)).setText(Config.getCurName(res, from) + " / " + Config.getCurName(res, to));
			ImageView imageViewLeft = row.findViewById(R.id.img_from);
			from = from.toLowerCase(Locale.ENGLISH);
			imageViewLeft.setBackgroundResource(Helps.getDoubleImageId("logo_"+from, "flag_"+from));

			ImageView imageViewRight = row.findViewById(R.id.img_to);
			to = to.toLowerCase(Locale.ENGLISH);
			imageViewRight.setBackgroundResource(Helps.getDoubleImageId("flag_"+to, "logo_"+to ) );

			return row;

		}
	}

}
