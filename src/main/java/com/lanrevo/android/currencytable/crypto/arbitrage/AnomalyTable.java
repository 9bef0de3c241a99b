/*
 * Shows a list of currency pairs whose rate1 value is above one, sorted from largest to smallest,
 * and opens a detail screen for a chosen pair. onCreate takes the arbitrage source from Config's
 * shared map, or creates and registers it. It then resolves the active sources and the pair list
 * from preferences and starts FillRateMap. FillRateMap shows a progress dialog and fetches the
 * source's difference map off the UI thread. It then filters and sorts the entries and hands them,
 * plus a trailing null row, to ItemAdapter. A settings result re-reads the active sources and runs
 * FillRateMap again, and it always reuses the shared source, pair array and preferences.
 */
package com.lanrevo.android.currencytable.crypto.arbitrage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanrevo.android.currencytable.crypto.About;
import com.lanrevo.android.currencytable.crypto.Config;
import com.lanrevo.android.currencytable.crypto.Links;
import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.SourceConfiguration;
import com.lanrevo.android.currencytable.crypto.arbitrage.under.Arbitrage;
import com.lanrevo.android.currencytable.crypto.source.Source;
import com.lanrevo.android.currencytable.crypto.source.YahooFinanceArbitrage;
import com.lanrevo.android.currencytable.crypto.source.help.Helps;
import com.lanrevo.android.currencytable.crypto.source.help.UrlContent;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AnomalyTable extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Comma-separated source names, persisted under "active_sources" through setActiveSources.
	 */
	private String activeSources;
	
	/**
	 * Shared by FillRateMap's onPreExecute, which opens the dialog, and onPostExecute, which
	 * dismisses it.
	 */
	private ProgressDialog progress;

	private YahooFinanceArbitrage source;
	/**
	 * Starts empty, so it is never null before onCreate assigns it.
	 */
	private String[] fromtoArray = {};
	private SharedPreferences prefs;
	
	/**
	 * These menu items are cached by onCreateOptionsMenu, and onPrepareOptionsMenu depends on that
	 * having run first.
	 */
	private MenuItem miSettings;
	private MenuItem miLinks;
	private MenuItem miAbout;

	@Override // called on start
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_currencytable);
		Toolbar mToolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(mToolbar);
		mToolbar.setTitle(R.string.menu_anomaly);

		// The preferences file is named after the package, and it must be assigned before the
		// active sources and saved pairs are read below.
		prefs = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		UrlContent.getInstance().setContext(this);
		final View buttonUpdate = findViewById(R.id.button_update);
		// The update button is hidden because this screen reloads only after a settings result.
		buttonUpdate.setVisibility(View.GONE);
		Config.checkLanguage(getResources());

		// Reusing the instance registered in Config lets other code see the same source object,
		// and the key is the same literal used for the saved pair list.
		source = (YahooFinanceArbitrage) Config.getSourceObj("Yahoo! Finance Arbitrage");  
		if (source == null) {
			source = new YahooFinanceArbitrage();
			Config.getSourceMap().put("Yahoo! Finance Arbitrage", source);
		}
		activeSources = prefs.getString("active_sources", "");
		// A missing or empty value falls back to every arbitrable source, and that fallback is
		// written back to preferences.
		if (activeSources == null || activeSources.isEmpty()) {
			setActiveSources(getAllArbitragedSources());
		}

		String savedFromTos = prefs.getString("fromtos_" + "Yahoo! Finance Arbitrage", null);
		
		if (savedFromTos == null) {
			// The separators are swapped in order, so "A;B/C;D" becomes "A;B,C;D", then "A/B,C/D",
			// and splits into ["A/B", "C/D"].
			fromtoArray = source.getCurrencies(activeSources).replace("/", ",").replace(";", "/").split(",");
		} else {
			fromtoArray = savedFromTos.split(",");
		}		

		FillRateMap fillMap = new FillRateMap();
		// The result is delivered to onPostExecute on the UI thread.
		fillMap.execute(fromtoArray);

		Helps.buildAdContainerView(this);
		
		android.app.ActionBar ab1 = getActionBar();
		// The up button on either action bar is handled in onOptionsItemSelected, which finishes
		// the activity.
		if(ab1 != null) ab1.setDisplayHomeAsUpEnabled(true); 
		androidx.appcompat.app.ActionBar ab2 = getSupportActionBar();
		if (ab2 != null) ab2.setDisplayHomeAsUpEnabled(true);
    }
	
	private class FillRateMap extends AsyncTask<String, String, Map<String, RateElement>> {

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cancelable, and cancelling it only closes the dialog
			// because no cancel listener stops the task.
			progress = ProgressDialog.show(AnomalyTable.this, getString(R.string.menu_anomaly), 
					getString(R.string.load_market_data)+"...", true, true);
		}
		
		@Override
		protected Map<String, RateElement> doInBackground(String... params) {	        
			// This runs off the UI thread, and a null or empty result makes onPostExecute show the
			// no-server text.
			return source.getBigDifferenceMap();
		}

        @Override
		protected void onPostExecute(Map<String, RateElement> rateMap) {
			// A screen destroyed meanwhile (rotated or closed) has lost its dialog's window.
			if (isDestroyed()) return;
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			TextView updateTimeTxt = findViewById(R.id.update_time);

			// In this case the list keeps whatever adapter it already had.
			if (rateMap == null || rateMap.isEmpty()) {  
				updateTimeTxt.setText(R.string.no_server);
			} else {
				updateTimeTxt.setText(source.getDatetime());				
				List<RateElement> rateList = new ArrayList<>();
				
				Map<String, String> mapCurnames = Config.getMapCurnames();

				// An entry is kept only when both halves of its pair are known currency names and
				// rate1 is strictly greater than one, so "2.5" stays while "1" and "0.8" are
				// dropped.
				for (String currency: rateMap.keySet()) {
					String rate1 = Objects.requireNonNull(rateMap.get(currency)).rate1;
					BigDecimal rate1BD = new BigDecimal(rate1);
					String[] fromTos = currency.split("/");
					
					if (mapCurnames.containsKey(fromTos[0]) && mapCurnames.containsKey(fromTos[1]) && 
							rate1BD.compareTo(BigDecimal.ONE) > 0) { 
						rateList.add(rateMap.get(currency));
					}
				}
				
				// The sort is descending because item2 is compared to item1, so 3.1 comes before
				// 2.5, and BigDecimal.compareTo treats "2.50" and "2.5" as equal.
				Collections.sort(rateList, (item1, item2) -> {
			        BigDecimal rate11 = new BigDecimal(Objects.requireNonNull(item1).rate1);
			        BigDecimal rate21 = new BigDecimal(Objects.requireNonNull(item2).rate1);
			        return rate21.compareTo(rate11);
				});
				
				// The null is appended after sorting so the comparator never dereferences it, and
				// ItemAdapter draws it as the plus row.
				rateList.add(null);  // plusminus-button at the end.
				 
				ListView list = findViewById(R.id.list);
				list.setAdapter(new ItemAdapter(AnomalyTable.this, rateList)); 
			}
        }
    }
	
	/**
	 * The holder is set as the tag of the row view and its buttons, so onClick can recover the
	 * row's RateElement from whichever view was tapped.
	 */
	static class ViewHolder {
        public Button btFrom;
        public Button btTo;
        public TextView textFromTo;
        public TextView textRate1;
        public TextView textRate2;
        public RateElement rateElement;
        public int position;
    }
	
	protected class ItemAdapter extends ArrayAdapter<RateElement> {
		public ItemAdapter(Context context, List<RateElement> list) {
			super(context, R.layout.main_row, list);
		}
    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row gets a
			// fresh holder.
			RateElement rate  = getItem(position); 
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.main_row, parent, false);
			ViewHolder holder = new ViewHolder();
			
			holder.position = position;
			holder.btFrom = view.findViewById(R.id.button_from);
			// onClick acts only on the "undermenu" description, so taps on these buttons return
			// without effect.
			holder.btFrom.setContentDescription("update");
			holder.btFrom.setOnClickListener(AnomalyTable.this);
	        holder.btTo = view.findViewById(R.id.button_to);
	        holder.btTo.setContentDescription("update");
			holder.btTo.setOnClickListener(AnomalyTable.this);
	        holder.textFromTo = view.findViewById(R.id.text_from_to);
	        holder.textRate1 = view.findViewById(R.id.text_rate1);
	        holder.textRate2	= view.findViewById(R.id.text_rate2);
	        
	        holder.rateElement = rate;        
	        
	        view.setTag(holder);
	        view.setOnClickListener(AnomalyTable.this);
	        
	        Button btPlusMinus = view.findViewById(R.id.button_plusminus);
	        btPlusMinus.setTag(holder);
	        Button buttonUnderMenu = view.findViewById(R.id.button_undermenu);
	        buttonUnderMenu.setOnClickListener(AnomalyTable.this);
	        buttonUnderMenu.setTag(holder);
	        holder.btFrom.setTag(holder);
	        holder.btTo.setTag(holder);
	        
			// A null element is the trailing plus row, so every pair widget is hidden and only the
			// plus button stays.
			if (rate == null) {
				btPlusMinus.setContentDescription("add");
				btPlusMinus.setBackgroundResource(R.drawable.plus);
				holder.btFrom.setVisibility(View.INVISIBLE);		
				holder.btTo.setVisibility(View.INVISIBLE);	
				holder.textFromTo.setVisibility(View.INVISIBLE);	
				holder.textRate1.setVisibility(View.INVISIBLE);
				holder.textRate2.setVisibility(View.INVISIBLE);	
				buttonUnderMenu.setVisibility(View.INVISIBLE);
				return view;
			} else {
				holder.btFrom.setVisibility(View.VISIBLE);		
				holder.btTo.setVisibility(View.VISIBLE);	
				holder.textFromTo.setVisibility(View.VISIBLE);	
				holder.textRate1.setVisibility(View.VISIBLE);
				holder.textRate2.setVisibility(View.VISIBLE);	
				buttonUnderMenu.setVisibility(View.VISIBLE);
			}

			// The base currency shows a logo, and the quote currency shows a flag or a logo chosen
			// by getDoubleImageId.
			String[] fromTo = rate.currency.split("/");
			holder.btFrom.setBackgroundResource(Helps.getImageId("logo_"+fromTo[0]));
			holder.btTo.setBackgroundResource(Helps.getDoubleImageId("flag_"+fromTo[1], "logo_"+fromTo[1]));
			holder.textFromTo.setText(rate.currency);		
			// For example, a rate1 of "2.5" is shown as "+2.5 %".
			String rate1 = "+" + rate.rate1 + " %";
			holder.textRate1.setText(rate1);
			holder.textRate2.setText(rate.rate2);
			btPlusMinus.setVisibility(View.INVISIBLE);
			// This description is the value onClick matches to open Arbitrage.
			buttonUnderMenu.setContentDescription("undermenu");
			return view;
		}
    }

	@Override
	public void onClick(View view) {
    	// Views without a holder tag or a content description are ignored by the early return
    	// below.
    	ViewHolder holder  = (ViewHolder) view.getTag();
    	String description = (String) view.getContentDescription();
       
    	if (holder == null || description == null) return;
    	else if (description.equals("undermenu")) {
    		Intent intent = new Intent(this, Arbitrage.class);
    		Bundle bundle = new Bundle();
    		// Arbitrage receives the pair and its rate1 string under the keys "fromto" and "rate".
    		bundle.putString("fromto", holder.rateElement.currency);
    		bundle.putString("rate", holder.rateElement.rate1);
    		intent.putExtras(bundle);
    		// UNDERMENU has no branch in onActivityResult, so returning from Arbitrage does
    		// not reload the table.
    		startActivityForResult(intent, About.UNDERMENU);
    	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pair list is re-read from preferences before reloading.
		if (requestCode == About.PICK_PAIR_CONFIG) {
			if (resultCode == RESULT_OK) {
				fromtoArray = Helps.readFromtosFromPrefs(prefs, "Yahoo! Finance Arbitrage");
				new FillRateMap().execute(fromtoArray);
			}
		}
		// The pair array is rebuilt from the source's currencies exactly as in onCreate, and any
		// saved pair list is not consulted here.
		if (requestCode == About.SOURCE_CONFIG) {
			if (resultCode == RESULT_OK) {
				activeSources = prefs.getString("active_sources", "");  
				if (activeSources == null || activeSources.isEmpty())
					setActiveSources(getAllArbitragedSources());
				String fromtosString = source.getCurrencies(activeSources);
				fromtoArray = fromtosString.replace("/", ",").replace(";", "/").split(",");
				new FillRateMap().execute(fromtoArray);
			}
		}
	}
	 
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        miSettings = menu.findItem(R.id.menu_settings);
        miLinks = menu.findItem(R.id.menu_links);
        miAbout = menu.findItem(R.id.menu_about);
        return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		miSettings.setVisible(true);
		miLinks.setVisible(true);
		miAbout.setVisible(true);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Launching settings with SOURCE_CONFIG is what lets onActivityResult reload the table
        // when settings return RESULT_OK.
        if (id == R.id.menu_settings) {
        	Intent intent = new Intent(this, SourceConfiguration.class);
        	startActivityForResult(intent, About.SOURCE_CONFIG);
        } 
        else if (id == R.id.menu_links) {
        	startActivity(new Intent(this, Links.class));
        } 
        else if (id == R.id.menu_about) {
        	startActivity(new Intent(this, About.class));
        }	
		else if (id == android.R.id.home) {
			finish();
			return true;
		}
	    return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Names of arbitrable sources are joined with commas and no leading separator, in map
	 * iteration order, and the result is an empty string when none qualify.
	 */
	private String getAllArbitragedSources() {
		Map<String, Source> sources= Config.getSourceMap();
		StringBuilder sb = new StringBuilder();
		for (String sourceName: sources.keySet()) {
			Source source = sources.get(sourceName);
			if (source.isArbitrable()) {
				if (sb.length() > 0) sb.append(",");
				sb.append(sourceName);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The field and the stored preference are updated together, and apply writes asynchronously.
	 */
	private void setActiveSources(String activeSources) {
		this.activeSources = activeSources;
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("active_sources", this.activeSources);
		edit.apply();		
	}
}
