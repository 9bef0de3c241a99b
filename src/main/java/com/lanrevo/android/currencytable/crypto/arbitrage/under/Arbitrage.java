/*
 * Shows, for the currency pair in the inherited fromto field, the latest rate from each active
 * source that supports arbitrage, and highlights a buy-low, sell-high chance between them.
 * onCreate fills the pair header from fromto and starts FillRateMap. That task's background step
 * calls getArbitrageMap, and its UI-thread step sorts the results, takes the first entry as the
 * buy side and the last as the sell side, stores them in the inherited sourceBuy, sourceSell,
 * rateBuy and rateSell fields, and fills the list through ItemAdapter. ItemAdapter reads the
 * rowDeal visibility set just before, so the list must be built after that. Taps on a row or a
 * source logo go through onClick.
 */
package com.lanrevo.android.currencytable.crypto.arbitrage.under;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * arbitrage activity
 */
public class Arbitrage extends Undermenu implements View.OnClickListener {
    public static final int PICK_PAIR_CONFIG = 1; // pick currency pair
    public static final int CALCULATOR = 2;       // calculator
    public static final int SOURCE_CONFIG = 3;    // pick source

    /**
     * Raw string from the "active_sources" preference; getArbitrageMap tests each source key
     * against it with contains, so a key counts as active when it appears anywhere inside this
     * string.
     */
    private String activeSources;   // list of active sources, used for arbitrage

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // assign layout
        setContentView(R.layout.arbitrage);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        SharedPreferences prefs =getApplicationContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Falls back to "Yahoo! Finance" when the preference was never written, so only keys found
        // inside that text count as active then.
        activeSources = prefs.getString("active_sources", "Yahoo! Finance");

        // icon line - currency pair
        int ii = fromto.indexOf("/");
        // fromto must hold a slash, e.g. "BTC/USD" gives from "BTC" and to "USD"; with none,
        // indexOf returns -1 and substring(0, -1) throws.
        String from = fromto.substring(0, ii);
        String to = fromto.substring(ii + 1);
        // Image names are built from the codes, e.g. "logo_BTC" and "flag_USD", and resolved
        // through Helps.getImageId.
        findViewById(R.id.button_from).setBackgroundResource(Helps.getImageId("logo_" + from));
        findViewById(R.id.button_to).setBackgroundResource(Helps.getImageId("flag_" + to));
        TextView text;
        text = findViewById(R.id.text_from_to);
        text.setText(fromto);
        Resources res = getResources();
        String curTitle = Config.getCurName(res, from) + " / " + Config.getCurName(res, to);
        text = findViewById(R.id.text_fromto_full);
        text.setText(curTitle);

        // hide arbitrage button
        findViewById(R.id.rowDeal).setVisibility(View.GONE);
        // Both the deal row and the no-arbitrage note start hidden; onPostExecute shows one of
        // them only when at least two rates arrived, otherwise both stay hidden.
        findViewById(R.id.text_no_arbitrage).setVisibility(View.GONE);

        // start rate refresh
        FillRateMap fillRateMap = new FillRateMap(fromto);
        // The source queries run off the UI thread in doInBackground, and the screen is filled
        // later in onPostExecute.
        fillRateMap.execute();

        Helps.buildAdContainerView(this);

        // The Up arrow is enabled on both the framework and the support action bar, whichever of
        // them the activity has.
        if(getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    //-------------------- ONCLICK ---------------------------------------------------------------

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        // A source logo carries its link as tag, set in getView; the caption row's logo has no tag
        // and no holder, so a tap on it falls through both branches and does nothing.
        if (buttonId == R.id.button_source && v.getTag() != null) {
            String link = v.getTag().toString();
            Uri uri = Uri.parse(link);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (v.getTag() instanceof ViewHolder) {
            // An exchange's row opens the calculator with that exchange's rate.
            RateElement re = ((ViewHolder) v.getTag()).rateElement;
            // re.currency holds the source key rather than a currency, because getArbitrageMap
            // stores the key there; rate1 is the value in the column captioned buy.
            startActivity(new Intent(this, com.lanrevo.android.currencytable.crypto.under.Calculator.class)
                    .putExtra("fromto", fromto).putExtra("sourceKey", re.currency).putExtra("rate", re.rate1));
        }

    }

    /**
     * called before the menu is shown
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the inherited miArbitrage item while this screen is showing.
        miArbitrage.setVisible(false);
        return true;
    }

    //----------------------- ARBITRAGE ------------------------------------------------------------

    /**
     * get arbitrage map
     *
     * @param fromto - currency pair
     * @return map of market rates
     */
    public Map<String, RateElement> getArbitrageMap(String fromto) {
        // Runs on FillRateMap's background thread. A source is kept only if its key is in
        // activeSources, it is arbitrable, it lists the pair, and its entry for the pair has a
        // rate2 without a percent sign; the result is keyed by source key.
        String[] fromtoArray = {fromto};
        Map<String, RateElement> rateMap = new HashMap<>();
        Map<String, Source> sourceMap = Config.getSourceMap(); // map of all sources

        for (String key : sourceMap.keySet()) {
            if (activeSources.contains(key)) {
                Source source = sourceMap.get(key);
                if (source.isArbitrable() && source.containsFromto(fromto)) {
                    // Each source is asked for just this one pair through a one-element array.
                    Map<String, RateElement> elementsMap = source.getElementsMap(fromtoArray);
                    if (elementsMap != null) {
                        RateElement re = elementsMap.get(fromto);
                        if (re != null && re.rate2 != null) {
                            if (!re.rate2.contains("%")) {
                                // The source key is written into the element's currency field; the
                                // list, the logos and the calculator all read the source from
                                // there.
                                re.currency = key;
                                rateMap.put(key, re);
                            }
                        }
                    }
                }
            }
        }

        // not enough results for arbitrage
        if (rateMap.size()<2) { finish(); }

        return rateMap;
    }

    /**
     * async task to fill the rate map
     */
    private class FillRateMap extends AsyncTask<String, String, Map<String, RateElement>> {
        /**
         * The pair passed in, shadowing the activity's fromto inside this task.
         */
        private final String fromto;
        private ProgressDialog progress;

        public FillRateMap(String fromto) {
            this.fromto = fromto;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and cancelable; with no cancel listener, cancelling only closes the
            // dialog while the task keeps running.
            progress = ProgressDialog.show(Arbitrage.this, getString(R.string.arbitrage), fromto +
                    " " + getString(R.string.load_market_data) + "...", true, true);
        }

        @Override
        protected Map<String, RateElement> doInBackground(String... urls) {
            return getArbitrageMap(fromto);
        }

        @Override
        protected void onPostExecute(Map<String, RateElement> rateMap) {
            // A screen destroyed meanwhile (rotated or closed) has lost its dialog's window.
            if (isDestroyed()) return;
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }

            // sorted list of market data, used for arbitrage calculation
            List<RateElement> rateSortList = RateElement.buildSortedList(rateMap);
            if (rateSortList.size() > 1) {  // buy and sell exist and are different
                RateElement re0 = rateSortList.get(0);
                RateElement re1 = rateSortList.get(rateSortList.size() - 1);

                // Buying uses the first entry's rate2 and selling the last entry's rate1.
                String rateBuy = re0.rate2;
                String rateSell = re1.rate1;
                // show arbitrage button?
                boolean showArbitrage = false;
                if (rateBuy != null && rateSell != null) {
                    // buy and sell
                    sourceBuy = re0.currency;
                    sourceSell = re1.currency;
                    Arbitrage.this.rateBuy = rateBuy;
                    Arbitrage.this.rateSell = rateSell;

                    BigDecimal bdBuy = new BigDecimal(rateBuy);
                    BigDecimal bdSell = new BigDecimal(rateSell);

                    // both rates have to be > 0 to do arbitrage
                    if (bdBuy.compareTo(BigDecimal.ZERO) > 0 && bdSell.compareTo(BigDecimal.ZERO) > 0) {
                        // buy must be less then sell, otherwise - no arbitrage
                        BigDecimal amount = bdSell.subtract(bdBuy);
                        if (amount.compareTo(BigDecimal.ZERO) > 0) {
                            showArbitrage = true;
                            // percent profit
                            BigDecimal arbiPercent = amount.multiply(BD100).divide(bdBuy, 2, RoundingMode.HALF_EVEN).setScale(2, RoundingMode.HALF_EVEN);
                            String s = arbiPercent.toPlainString();

                            TextView textView;
                            textView = findViewById(R.id.text_sourceBuy);
                            textView.setText(re0.currency);
                            textView = findViewById(R.id.text_sourceSell);
                            textView.setText(re1.currency);
                            textView = findViewById(R.id.text_priceBuy);
                            textView.setText(rateBuy);
                            textView = findViewById(R.id.text_priceSell);
                            textView.setText(rateSell);
                            textView = findViewById(R.id.text_percent);
                            s = "+" + s + " %";
                            textView.setText(s);
                        }
                    }
                }
                // Reached whenever there are two or more rates, so exactly one of these two views
                // is shown; ItemAdapter reads this visibility, so it must be set before the
                // adapter is attached.
                findViewById(R.id.rowDeal).setVisibility(showArbitrage ? View.VISIBLE : View.GONE);
                findViewById(R.id.text_no_arbitrage).setVisibility(showArbitrage ? View.GONE : View.VISIBLE);
            }
            // to fill list view, add empty element to have caption row
            rateSortList.add(0, null);
            ListView listView = findViewById(R.id.list);
            ArrayAdapter<RateElement> arrayAdapter = new ItemAdapter(Arbitrage.this, rateSortList);
            listView.setAdapter(arrayAdapter);
        }

    }

    /**
     * ListViewAdapter to show market rates table
     */
    protected class ItemAdapter extends ArrayAdapter<RateElement> {
        /**
         * Every row uses arbitrage_row; position 0 holds the null caption entry, so data rows
         * start at position 1.
         */
        public ItemAdapter(Context context, List<RateElement> rateList) {
            super(context, R.layout.arbitrage_row, rateList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // single rate item
            RateElement rateElement = getItem(position);
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.arbitrage_row, parent, false);
            // configure view holder
            ViewHolder holder = new ViewHolder();
            holder.position = position;
            holder.btSource = rowView.findViewById(R.id.button_source);
            holder.btSource.setContentDescription("source");
            // Logo clicks go to Arbitrage.onClick, which opens a link only if a tag is set further
            // down.
            holder.btSource.setOnClickListener(Arbitrage.this);

            holder.textRate1 = rowView.findViewById(R.id.text_rate1);
            holder.textRate2 = rowView.findViewById(R.id.text_rate2);
            holder.textTime = rowView.findViewById(R.id.text_time);
            holder.rateElement = rateElement;
            // for first row - caption only
            if (rateElement == null) {
                holder.btSource.setBackgroundResource(R.drawable.empty);
                holder.textRate1.setText(R.string.buy);
                holder.textRate2.setText(R.string.sell);
                holder.textTime.setText(R.string.time);
                return rowView;
            }
            // Only data rows get the holder as tag and the click listener, so the caption row is
            // not clickable.
            rowView.setTag(holder);
            rowView.setOnClickListener(Arbitrage.this);
            // fill data
            Source source = Config.getSourceObj(rateElement.currency);
            // The Source is looked up by the key stored in currency.
            holder.btSource.setBackgroundResource(source.getLogoId());
            holder.btSource.setTag(source.getLink());
            holder.textRate1.setText(rateElement.rate1);
            // Highlights apply only when onPostExecute showed a deal: the last row's rate1 in red
            // marks the sell rate, and position 1, the first data row, has its rate2 in green as
            // the buy rate.
            boolean showArbitrage = (findViewById(R.id.rowDeal).getVisibility() == View.VISIBLE);
            int color = (showArbitrage && position == getCount() - 1) ? Color.RED : Color.BLACK;
            holder.textRate1.setTextColor(color);

            holder.textRate2.setText(rateElement.rate2);
            color = (showArbitrage && position == 1) ? 0xFF00AA00 : Color.BLACK;
            holder.textRate2.setTextColor(color);

            // Shows only the time, as 24-hour HH:mm in Locale.US; a missing date leaves the cell
            // empty.
            String dateStr = (rateElement.date==null) ? "" : SDF_TIME.format(rateElement.date);
            holder.textTime.setText(dateStr);
            return rowView;
        }
    }


    /**
     * static helper class to hold a reference to data in each row
     */
    static class ViewHolder {
        public int position;
        public Button btSource;
        public TextView textRate1;
        public TextView textRate2;
        public TextView textTime;
        /**
         * Element behind the row; onClick takes the calculator's source key and rate from it.
         */
        public RateElement rateElement;
    }
    //----------------------------------------------------------------------------------------------
    private static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Factor for turning the profit ratio into a percent.
     */
    private static final BigDecimal BD100 = new BigDecimal(100);
}
