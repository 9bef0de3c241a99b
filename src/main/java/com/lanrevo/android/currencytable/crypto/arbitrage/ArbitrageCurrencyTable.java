/*
 * Shows a table of currency pairs with arbitrage rates from one YahooFinanceArbitrage source,
 * which is kept in Config's shared source map. The central state is fromtoArray, the ordered list
 * of "FROM/TO" pairs. It is loaded from prefs or built from the active sources, then changed by
 * row buttons and by the pair configuration screen, and saved back to prefs. Each change starts a
 * FillRateMap task that fetches rates off the UI thread and installs a new ItemAdapter. That
 * adapter draws one row per pair that got rates, plus a trailing null row for adding a pair. Each
 * row button sends its click to onClick, carrying its action in the content description and its
 * row data in a ViewHolder tag.
 */
package com.lanrevo.android.currencytable.crypto.arbitrage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanrevo.android.currencytable.crypto.About;
import com.lanrevo.android.currencytable.crypto.Config;
import com.lanrevo.android.currencytable.crypto.Links;
import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.SourceConfiguration;
import com.lanrevo.android.currencytable.crypto.source.Source;
import com.lanrevo.android.currencytable.crypto.source.YahooFinanceArbitrage;
import com.lanrevo.android.currencytable.crypto.source.help.Helps;
import com.lanrevo.android.currencytable.crypto.source.help.UrlContent;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ArbitrageCurrencyTable extends AppCompatActivity implements
		View.OnClickListener {
	private MenuItem miSettings;
	private MenuItem miLinks;
	private MenuItem miAbout;
	private MenuItem miAnomaly;
	private SharedPreferences prefs;

	/**
	 * The table's pairs in "FROM/TO" form and in display order; row positions index into this
	 * array, and it stays empty until onCreate fills it.
	 */
	private String[] fromtoArray = new String[0];
	/**
	 * Shown by onPreExecute and dismissed and nulled by onPostExecute; all FillRateMap tasks share
	 * this one field, so a later task's dialog replaces the reference.
	 */
	private ProgressDialog progress;
	private YahooFinanceArbitrage source;
	/**
	 * Comma-separated source names stored under "active_sources"; an empty value is replaced by
	 * every arbitrable source.
	 */
	private String activeSources;
	private ConsentInformation consentInformation;
	private ConsentForm consentForm;




	// ----- ON CREATE --------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_currencytable);
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		toolbar.setTitle(R.string.app_name_arbitrage);
		toolbar.setLogo(R.drawable.icon_arbitrage);

		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// On success the form is loaded only if one is available; errors from the update are
		// ignored by the empty handler.
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> {
					if (consentInformation.isConsentFormAvailable()) {
						loadForm();
					}
				},
				formError -> {
				});

		// Back goes through endApp, which saves the pair list and asks for confirmation before
		// finishing.
		OnBackPressedCallback callback = new OnBackPressedCallback(
				true /* enabled by default */) {
			@Override
			public void handleOnBackPressed() {
				endApp();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);


		// Load prefs
		prefs = getApplicationContext().getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		// The UrlContent singleton gets this activity as its context before the first fetch below.
		UrlContent.getInstance().setContext(this);

		findViewById(R.id.button_update).setOnClickListener(this);

		Config.checkLanguage(getResources());

		// The source is shared through Config's map under this name and is created and registered
		// if absent; PairConfigurationTogether fetches it from the map by the same key without a
		// null check, so this registration has to happen before that screen opens.
		source = (YahooFinanceArbitrage) Config.getSourceObj("Yahoo! Finance Arbitrage");
		if (source==null) {
			source = new YahooFinanceArbitrage();
			Config.getSourceMap().put("Yahoo! Finance Arbitrage", source);
		}

		activeSources =  prefs.getString("active_sources", "");
		if (activeSources.isEmpty()) {
			setActiveSources(getAllArbitragedSources());
		}
		String fromtosFromPrefs = prefs.getString("fromtos_Yahoo! Finance Arbitrage", null);
		if (fromtosFromPrefs==null) {
			// With no saved list, the source's currency string is reshaped: "/" first becomes the
			// list separator, then ";" becomes the pair separator. For example, "BTC;USD/ETH;EUR"
			// becomes "BTC;USD,ETH;EUR" and then "BTC/USD,ETH/EUR".
			fromtosFromPrefs = source.getCurrencies(activeSources).replace("/", ",").replace(";", "/");
		}
		fromtoArray = fromtosFromPrefs.split(",");

		FillRateMap fillRate = new FillRateMap();
		fillRate.execute(fromtoArray);
		Helps.buildAdContainerView(this);
		if (getActionBar() != null) {
			// Calling the up Button (ActionBar)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// The platform action bar and the support toolbar are both checked, and the up arrow is
		// enabled on whichever exists.
		if (getSupportActionBar()!= null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}

	// ----- ON CLICK ---------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		// The update button refetches the current list unchanged and rebuilds the ad view.
		if (v.getId()==R.id.button_update) {
			Helps.buildAdContainerView(this);
			FillRateMap fillRate = new FillRateMap();
			fillRate.execute(fromtoArray);
			return;
		}

		// Row buttons carry the ViewHolder as tag and the action as content description; the row
		// view itself has a tag but no description, so a tap on the bare row returns here and does
		// nothing.
		ViewHolder holder = (ViewHolder) v.getTag();
		String tag = (String) v.getContentDescription();

		if (holder==null || tag==null) {
			return;
		}
		int position = holder.position;

		switch (tag) {
		case "delete": {
			// The pair is removed at its fromtoArray index, the shorter list is saved, and the
			// table is refetched.
			fromtoArray = Helps.removeFromArray(fromtoArray, position);
			Helps.writeFromtosToPrefs(prefs, "Yahoo! Finance Arbitrage", fromtoArray);
			FillRateMap fillRate = new FillRateMap();
			fillRate.execute(fromtoArray);
			break;
		}

		case "undermenu": {
			Intent i = new Intent(this,  com.lanrevo.android.currencytable.crypto.arbitrage.under.Arbitrage.class);
			Bundle bundle = new Bundle();
			bundle.putString("fromto", holder.rateElement.currency);
			bundle.putString("rate", holder.rateElement.rate1);
			i.putExtras(bundle);
			// UNDERMENU gets no handling in onActivityResult.
			startActivityForResult(i, About.UNDERMENU);
			break;
		}
		case "update":
		// The from/to buttons of an existing row and the trailing add row both open the pair
		// picker with the row index; the picker replaces the pair at that index, or appends one
		// when the index equals the list length.
		case "add": {
			Intent i = new Intent(this, PairConfigurationTogether.class);
			Bundle bundle = new Bundle();
			// For the trailing add row, the position is one past the last pair.
			bundle.putInt("row", position);
			i.putExtras(bundle);
			startActivityForResult(i, About.PICK_PAIR_CONFIG);
			break;
		}
		}

	}

	/**
	 * Per-row data set as the tag on the row and on each of its buttons, so onClick can tell which
	 * pair was hit.
	 */
	static class ViewHolder {
		public int position;
		public TextView textFromTo;
		public TextView textRate1;
		public TextView textRate2;
		public Button btFrom;
		public Button btTo;
		public RateElement rateElement;
	}

	/**
	 * Its item list always ends with a null element, which draws the add row.
	 */
	protected class ItemAdapter extends ArrayAdapter<RateElement> {
		public ItemAdapter(Context context, List<RateElement> items) {
			super(context, R.layout.main_row, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RateElement rateElement = getItem(position);
			// A fresh view is inflated on every call and convertView is ignored, so each view's
			// tags always belong to the current item.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View renderer = inflater.inflate(R.layout.main_row, parent, false);

			// Rows for pairs without rates are left out, so list positions can differ from array
			// indices. Example: fromtoArray ["BTC/USD","ETH/USD","XRP/USD"] with no rates for ETH
			// gives rows BTC, XRP and null; the XRP row is at list position 1 but gets holder
			// position 2, and the null row gets 3.
			ViewHolder viewHolder = new ViewHolder();
			// The pair's index in fromtoArray, which also holds the pairs that got no rates.
			viewHolder.position = rateElement == null ? fromtoArray.length : Arrays.asList(fromtoArray).indexOf(rateElement.currency);
			viewHolder.btFrom = renderer.findViewById(R.id.button_from);
			viewHolder.btFrom.setContentDescription("update");
			viewHolder.btFrom.setOnClickListener(ArbitrageCurrencyTable.this);
			viewHolder.btTo = renderer.findViewById(R.id.button_to);
			viewHolder.btTo.setContentDescription("update");
			viewHolder.btTo.setOnClickListener(ArbitrageCurrencyTable.this);
			viewHolder.textFromTo = renderer.findViewById(R.id.text_from_to);
			viewHolder.textRate1 = renderer.findViewById(R.id.text_rate1);
			viewHolder.textRate2 = renderer.findViewById(R.id.text_rate2);
			viewHolder.rateElement = rateElement;
			renderer.setTag(viewHolder);
			renderer.setOnClickListener(ArbitrageCurrencyTable.this);
			Button buttonPlusMinus = renderer.findViewById(R.id.button_plusminus);
			buttonPlusMinus.setOnClickListener(ArbitrageCurrencyTable.this);
			buttonPlusMinus.setTag(viewHolder);

			Button buttonUnderMenu = renderer.findViewById(R.id.button_undermenu);
			buttonUnderMenu.setOnClickListener(ArbitrageCurrencyTable.this);
			buttonUnderMenu.setTag(viewHolder);



			viewHolder.btFrom.setTag(viewHolder);
			viewHolder.btTo.setTag(viewHolder);
			if (rateElement == null) { // new row
				buttonPlusMinus.setContentDescription("add");
				buttonPlusMinus.setBackgroundResource(R.drawable.plus);
				viewHolder.btFrom.setVisibility(View.INVISIBLE);
				viewHolder.btTo.setVisibility(View.INVISIBLE);
				viewHolder.textFromTo.setVisibility(View.INVISIBLE);
				viewHolder.textRate1.setVisibility(View.INVISIBLE);
				viewHolder.textRate2.setVisibility(View.INVISIBLE);
				buttonUnderMenu.setVisibility(View.INVISIBLE);
			} else { // table
				viewHolder.btFrom.setVisibility(View.VISIBLE);
				viewHolder.btTo.setVisibility(View.VISIBLE);
				viewHolder.textFromTo.setVisibility(View.VISIBLE);
				viewHolder.textRate1.setVisibility(View.VISIBLE);
				viewHolder.textRate2.setVisibility(View.VISIBLE);
				buttonUnderMenu.setVisibility(View.VISIBLE);

				// The currency is split on "/": the from side gets a logo_ image, and the to side
				// gets an image looked up from both a flag_ and a logo_ name.
				String[] fromto = rateElement.currency.split("/");
				viewHolder.btFrom.setBackgroundResource(Helps.getImageId("logo_"+fromto[0] ) );
				viewHolder.btTo.setBackgroundResource(Helps.getDoubleImageId("flag_"+fromto[1], "logo_"+fromto[1] ) );
					viewHolder.textFromTo.setText(rateElement.currency);
					viewHolder.textRate1.setText(rateElement.rate1);
					viewHolder.textRate2.setText(rateElement.rate2);
				// Only a rate2 containing "%" is colored: "-1.2%" turns red, "0.8%" turns green,
				// and text without "%" stays black.
				int color = Color.BLACK;
				if (rateElement.rate2.contains("%")) {
					if (rateElement.rate2.contains("-")) {
						color = Color.RED;
					}
					else {
						color = Color.rgb(0, 170, 0);
					}
				}
				viewHolder.textRate2.setTextColor(color);
				buttonPlusMinus.setBackgroundResource(R.drawable.minus);
				buttonPlusMinus.setContentDescription("delete");
				// The list position is checked here, not the holder position, so the first
				// displayed row never shows its delete button.
				buttonPlusMinus.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
				buttonUnderMenu.setContentDescription("undermenu");

			}
			return renderer;
		}
	}



	// ----- ACTIVITY RESULT --------------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PICK_PAIR_CONFIG comes from pair configuration, which writes the new list to prefs before
		// returning RESULT_OK.
		if (requestCode == About.PICK_PAIR_CONFIG) {
			if (resultCode == Activity.RESULT_OK) {
				fromtoArray = Helps.readFromtosFromPrefs(prefs, "Yahoo! Finance Arbitrage");
				FillRateMap fillRate = new FillRateMap();
				fillRate.execute(fromtoArray);
			}
		}
		// After source settings return OK, the active sources are reread, falling back to all
		// arbitrable ones, and the pair list is rebuilt from them, dropping any edits. The saved
		// list in prefs is not rewritten here; endApp saves it on back.
		if (requestCode == About.SOURCE_CONFIG) {
			if (resultCode == Activity.RESULT_OK) {
				activeSources =  prefs.getString("active_sources", "");
				if (activeSources == null || activeSources.isEmpty()) {
					setActiveSources(getAllArbitragedSources());
				}
				fromtoArray = source.getCurrencies(activeSources).replace("/", ",").replace(";","/").split(",");
				FillRateMap fillRate = new FillRateMap();
				fillRate.execute(fromtoArray);
			}
		}
	}

	// ----- ASYNC ------------------------------------------------------------------------------------------------------------------------------


	private class FillRateMap extends AsyncTask<String, String, Map<String, RateElement>> {
		/**
		 * Keeps the requested pairs so onPostExecute can lay out rows in request order rather than
		 * map order.
		 */
		private String[] fromtoList;
		@Override  
	    protected void onPreExecute() {
			// An indeterminate dialog that the user can cancel, shown on the UI thread before the
			// fetch.
			progress = ProgressDialog.show(ArbitrageCurrencyTable.this, getString(R.string.arbitrage), getString(R.string.load_market_data) + "...", true, true); 
	    }
		
		@Override  
	    protected Map<String, RateElement> doInBackground(String... fromtos) {
			if (fromtos==null) {return null;}
			fromtoList = fromtos;
			// Runs off the UI thread; the returned map is keyed by the same "FROM/TO" strings that
			// were passed in.
			return source.getElementsMap(fromtos);
	    }
		
		@Override  
	    protected void onPostExecute(Map<String, RateElement> map) {
			// A screen destroyed meanwhile (rotated or closed) has lost its dialog's window.
			if (isDestroyed()) return;
			if(progress!=null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			TextView tv = findViewById(R.id.update_time);
			// With a null or empty result only the status text changes, and the previous table
			// stays in place.
			if (map==null || map.isEmpty()) {
				tv.setText(R.string.no_server);
			}
			else {
				tv.setText(source.getDatetime());
				List<RateElement> elementsList = new ArrayList<RateElement>();
				for (String fromto : fromtoList) {
					RateElement element = map.get(fromto);
					if (element!=null) {
						elementsList.add(element);
					}
				}
				// The trailing null becomes the add row in ItemAdapter.
				elementsList.add(null);
				ListView listView = findViewById(R.id.list);
				listView.setAdapter(new ItemAdapter(ArbitrageCurrencyTable.this, elementsList));
			}
		}
		
	}

	// ----- ON BACK ---------------------------------------------------------------------------------------------------------------------------

	private void endApp() {
		// The list is saved before the dialog, so it is written even when the user answers No.
		Helps.writeFromtosToPrefs(prefs, "Yahoo! Finance Arbitrage", fromtoArray);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.confirm)
				.setNegativeButton(R.string.no,null)
				.setPositiveButton(R.string.yes, (dialogInterface, which) -> finish() ).show();
	}

	// ----- OPTIONS MENU -----------------------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// Cached so onPrepareOptionsMenu can set their visibility without looking them up again.
		miSettings = menu.findItem(R.id.menu_settings);
		miLinks = menu.findItem(R.id.menu_links);
		miAbout = menu.findItem(R.id.menu_about);
		miAnomaly = menu.findItem(R.id.menu_anomaly);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		miSettings.setVisible(true);
		miLinks.setVisible(true);
		miAbout.setVisible(true);
		miAnomaly.setVisible(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_anomaly) {
			Intent intent = new Intent(this, AnomalyTable.class);
			startActivity(intent);
		} else if (id == R.id.menu_settings) {
			// Only settings is started for a result; onActivityResult handles SOURCE_CONFIG.
			startActivityForResult(new Intent(this, SourceConfiguration.class), About.SOURCE_CONFIG);
		} else if (id == R.id.menu_links) {
			Intent intent = new Intent(this, Links.class);
			startActivity(intent);
		} else if (id == R.id.menu_about) {
			Intent intent = new Intent(this, About.class);
			startActivity(intent);
		} else if (id == android.R.id.home) {
			endApp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	// ----- SOURCES ----------------------------------------------------------------------------------------------------------------------------

	
	public void loadForm(){
		// The form is shown only while consent status is REQUIRED. After each dismissal the form
		// is loaded again, so it keeps reappearing until the status changes.
		UserMessagingPlatform.loadConsentForm(
				this,
				consentForm -> {
					if(consentInformation.getConsentStatus()== ConsentInformation.ConsentStatus.REQUIRED){
						consentForm.show(
								ArbitrageCurrencyTable.this,
								formError -> {
									if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
										// App can start requesting ads.
									}

									// Handle dismissal by reloading form.
									loadForm();
								});
					}
				},
				formError -> {
				}
		);
	}



	/**
	 * Joins the names of arbitrable sources with commas, in the map's key order; for example, two
	 * arbitrable sources A and B give "A,B". The result is empty if no source is arbitrable.
	 */
	private String getAllArbitragedSources() {
		Map<String, Source> sourceMap = Config.getSourceMap();
		StringBuilder builder = new StringBuilder();
		for (String sourceName : sourceMap.keySet()) {
			if (sourceMap.get(sourceName).isArbitrable()) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(sourceName);
			}
		}
		return builder.toString();
	}


	/**
	 * Updates the field and persists it with apply, which writes in the background.
	 */
	private void setActiveSources(String activeSources) {
		this.activeSources = activeSources;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("active_sources", this.activeSources);
		editor.apply();
	}

}
