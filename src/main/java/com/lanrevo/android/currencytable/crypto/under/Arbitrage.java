/*
 * Shows, for one currency pair, the rates from every arbitrable source that lists it, and whether
 * buying on one and selling on another would gain. onCreate sets up the header and starts
 * FillRateMap. FillRateMap's background step calls getArbitrageMap to query the sources, and its
 * UI step ranks the results, fills the deal row with the price gap in percent, and hands the list
 * to ItemAdapter. ItemAdapter draws a header row first and colours the buy and sell rows by
 * reading the deal row's visibility, so that visibility must be settled before the adapter is set.
 * Tapping a logo opens the source's link, and tapping a row opens the calculator with that
 * source's rate.
 */
package com.lanrevo.android.currencytable.crypto.under;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanrevo.android.currencytable.crypto.Config;
import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.source.Source;
import com.lanrevo.android.currencytable.crypto.source.help.Helps;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Arbitrage extends Undermenu implements View.OnClickListener {
	
	public static final int PICK_PAIR_CONFIG = 1;
	public static final int CALCULATOR = 2;
	public static final int SOURCE_CONFIG = 3;
	/**
	 * Time of day for each list row, such as 14:05.
	 */
	private final static SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH:mm",Locale.US);
	/**
	 * Scales the price gap to a percentage.
	 */
	private final static BigDecimal BD100 = new BigDecimal(100);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.arbitrage);
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		// fromto must contain "/". It is split into the base code, shown with a logo_ image, and
		// the quote code, shown with a flag_ image.
		int i = fromto.indexOf("/");
		String cFrom = fromto.substring(0,i);
		String cTo = fromto.substring(i+1);
		findViewById(R.id.button_from).setBackgroundResource(Helps.getImageId("logo_"+cFrom));
		findViewById(R.id.button_to).setBackgroundResource(Helps.getImageId("flag_"+cTo));

		((TextView)findViewById(R.id.text_from_to)).setText(fromto);
		Resources r = getResources();
		((TextView)findViewById(R.id.text_fromto_full)).setText(Config.getCurName(r,cFrom)+" / "+Config.getCurName(r,cTo));
		
		// Both stay hidden until onPostExecute decides which of them applies.
		findViewById(R.id.rowDeal).setVisibility(View.GONE);
		findViewById(R.id.text_no_arbitrage).setVisibility(View.GONE);
		
		new FillRateMap(fromto).execute();

		Helps.buildAdContainerView(this);
		
		if(getActionBar()!=null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		if(getSupportActionBar()!=null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Loads the rates off the UI thread while a cancelable progress dialog names the pair being
	 * loaded.
	 */
	private class FillRateMap extends AsyncTask<String,String,Map<String,RateElement>>{
		private ProgressDialog progress;
		private final String fromto;

		public FillRateMap(String fromto){
			this.fromto=fromto;
		}
		@Override
		protected void onPreExecute() { 
			progress = ProgressDialog.show( 
					Arbitrage.this
					, getString(R.string.arbitrage)
					, fromto + " " + getString(R.string.load_market_data) + "..."
					, true
					, true); 
		}
	
		/**
		 * Runs on a worker thread, where the sources' network reads in getElementsMap take place.
		 */
		@Override
		protected Map<String, RateElement> doInBackground(String... params) {
			return getArbitrageMap(fromto);
		}
		@Override
		protected void onPostExecute(Map<String, RateElement> map) {
			// A screen destroyed meanwhile (rotated or closed) has lost its dialog's window.
			if (isDestroyed()) return;
			if (progress!=null && progress.isShowing()){
				progress.dismiss();
				progress = null;
			}
			
			// Sources with a null element are dropped.
			List<RateElement> list = new ArrayList<>();
			for (String k:map.keySet()){
				RateElement el = map.get(k);
				if (el != null)
					list.add(el);
			}
			// With fewer than two rates there is nothing to compare, so both the deal row and the
			// notice stay hidden.
			if (list.size()>1){
				// After sorting by RateElement's own ordering, the first element is taken as the
				// place to buy, at its rate2, and the last as the place to sell, at its rate1.
				Collections.sort(list);
				RateElement elBuy = list.get(0);
				RateElement elSell = list.get(list.size()-1);
				String rateBuy = elBuy.rate2;
				String rateSell = elSell.rate1;
				int visibility = View.GONE;
				if (rateBuy!=null && rateSell!=null){
					BigDecimal priceBuy = new BigDecimal(rateBuy);
					BigDecimal diff = new BigDecimal(rateSell).subtract(priceBuy);
					// A deal is shown only when the sell price exceeds the buy price and the buy
					// price is positive, which also keeps the divisor below nonzero. With buy 3
					// and sell 3 the gap is zero, so the no-arbitrage notice shows instead.
					if (diff.compareTo(BigDecimal.ZERO) > 0 
							&& priceBuy.compareTo(BigDecimal.ZERO) > 0){
						visibility = View.VISIBLE;
						// Two decimals: buy 3 and sell 4 give 100/3, shown as 33.33.
						BigDecimal percent = diff.multiply(BD100)
								.divide(priceBuy,2,RoundingMode.HALF_EVEN)
								.setScale(2,RoundingMode.HALF_EVEN);
						((TextView)findViewById(R.id.text_sourceBuy)).setText(elBuy.currency);
						((TextView)findViewById(R.id.text_sourceSell)).setText(elSell.currency);
						((TextView)findViewById(R.id.text_priceBuy)).setText(rateBuy);
						((TextView)findViewById(R.id.text_priceSell)).setText(rateSell);
						String percentText =  "+" 
								+ percent.toPlainString() + " %";
						((TextView)findViewById(R.id.text_percent)).setText(percentText);
					}
				}
				findViewById(R.id.rowDeal).setVisibility(visibility);
				findViewById(R.id.text_no_arbitrage).setVisibility(
						(visibility == View.GONE)?View.VISIBLE:View.GONE
						);
			}
			// The null at index 0 becomes ItemAdapter's header row. It moves the buy element to
			// position 1 and the sell element to the last position, which getView colours.
			list.add(0,null);
			ListView listView = findViewById(R.id.list);
			listView.setAdapter(new ItemAdapter(Arbitrage.this, list));
		}
	}

	/**
	 * Queries, for this single pair, each source from Config that is arbitrable and lists fromto,
	 * and keeps its element keyed by source key. Elements whose rate2 is null or contains "%" are
	 * left out, because onPostExecute parses rate2 as a BigDecimal. The source key is written into
	 * the element's currency field, which later picks the logo, the link and the calculator's
	 * source. With fewer than two sources kept, finish() is called, and the map is still returned.
	 */
	public Map<String,RateElement> getArbitrageMap(String fromto){
		String[] pairs = {fromto};
		Map<String, RateElement> resMap = new HashMap<>();
		Map<String, Source> sourceMap = Config.getSourceMap();
		for (String k:sourceMap.keySet()) {
			Source src = sourceMap.get(k);
			if (src.isArbitrable() && src.containsFromto(fromto)) {
				Map<String, RateElement> rMap = src.getElementsMap(pairs);
				if (rMap != null) {
					RateElement re = rMap.get(fromto);
					if (re != null && re.rate2 != null && !re.rate2.contains("%")) {
						re.currency = k;
						resMap.put(k,re);
					}
				}
			}
		}
		if (resMap.size()<2)
			finish();
		return resMap;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_source && v.getTag() != null){
			// The tag is the source link set in getView; the header row's button has none.
			Uri uri = Uri.parse(v.getTag().toString());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else if (v.getTag() instanceof ViewHolder) {
			// An exchange's row opens the calculator with that exchange's rate.
			RateElement re = ((ViewHolder) v.getTag()).rateElement;
			startActivity(new Intent(this, Calculator.class)
					.putExtra("fromto", fromto).putExtra("sourceKey", re.currency).putExtra("rate", re.rate1));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
		// The arbitrage menu entry is hidden on this screen.
		miArbitrage.setVisible(false);
		return true;
	}


    protected class ItemAdapter extends ArrayAdapter<RateElement> {

        public ItemAdapter(Context context, List<RateElement> rateElements) {
            super(context, R.layout.arbitrage_row, rateElements);
        }

		/**
		 * Inflates a new row on every call without reusing convertView. Position 0 holds null and
		 * becomes the header with Buy, Sell and Time labels. The header row gets no tag and no row
		 * listener, and its button has no tag, so tapping it does nothing.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RateElement rateElement = getItem(position);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.arbitrage_row, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.position = position;
            viewHolder.btSource = rowView.findViewById(R.id.button_source);
			viewHolder.btSource.setContentDescription("source");
			viewHolder.btSource.setOnClickListener(Arbitrage.this);
            viewHolder.textRate1 = rowView.findViewById(R.id.text_rate1);
            viewHolder.textRate2 = rowView.findViewById(R.id.text_rate2);
            viewHolder.textTime = rowView.findViewById(R.id.text_time);

			viewHolder.rateElement = rateElement;
	        if (rateElement == null){ // first item
	        	viewHolder.btSource.setBackgroundResource(R.drawable.empty);
	        	viewHolder.textRate1.setText(R.string.buy);
	        	viewHolder.textRate2.setText(R.string.sell);
	        	viewHolder.textTime.setText(R.string.time);
	        	return rowView;
	        }
	        rowView.setTag(viewHolder);
	        rowView.setOnClickListener(Arbitrage.this);

			// currency holds the source key set in getArbitrageMap, not a currency code.
			Source currencySource = Config.getSourceObj(rateElement.currency);

			viewHolder.btSource.setBackgroundResource(currencySource.getLogoId());
			viewHolder.btSource.setTag(currencySource.getLink());
			viewHolder.textRate1.setText(rateElement.rate1);
	        // When a deal is shown, the last row's rate1 turns red (the sell source) and row 1's
	        // rate2 turns green (the buy source). This matches the elements picked in
	        // onPostExecute because the adapter keeps the sorted order.
	        boolean isDeal = findViewById(R.id.rowDeal).getVisibility() == View.VISIBLE;
	        viewHolder.textRate1.setTextColor(!isDeal||position != getCount()-1?Color.BLACK:Color.RED);
			viewHolder.textRate2.setText(rateElement.rate2);
	        viewHolder.textRate2.setTextColor(!isDeal||position != 1?Color.BLACK:Color.rgb(0, 170, 0));
	        viewHolder.textTime.setText(rateElement.date==null?"":SDF_TIME.format(rateElement.date));
			return rowView;
		}
    }


    /**
     * Holds a row's views and its element; onClick reads rateElement from the row's tag.
     */
    static class ViewHolder {
		public int position;
		public Button btSource;
        public TextView textRate1;
        public TextView textRate2;
        public TextView textTime;
		public RateElement rateElement;
    }

}
