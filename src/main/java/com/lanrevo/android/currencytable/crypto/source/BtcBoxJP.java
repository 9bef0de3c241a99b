/*
 * Adapts the BtcBox exchange to Source from a single tickers document whose keys name pairs with
 * an underscore. getElementsMap stores every entry as a RateElement under its key with the
 * underscore turned into a slash. buildFullCurrencies reads the same document again to list the
 * left side of each key.
 */
package com.lanrevo.android.currencytable.crypto.source;

import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.source.help.UrlContent;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BtcBoxJP extends Source {

	public BtcBoxJP() {
		this.sourceKey = "BtcBox JP";
		this.logoId = R.drawable.source_btcbox_jp;
		this.flagId = R.drawable.flag_jpy;
		this.urlAll = "https://www.btcbox.co.jp/api/v1/tickers";
		this.link = "https://www.btcbox.co.jp/";
		this.defaultFromto = "BTC/JPY";		
		this.cryptos =  "BTC/BCH/LTC/ETH/DOGE/DOT/TRX";
		this.currencies = "JPY";

		this.homeCountries = "jp;cn;tw;us";
		this.homeLanguages = "en;zh;ja";
		this.sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		this.chartPrefix = "btcbox";
	}

	@Override
	public Map<String, RateElement> getElementsMap(String[] fromtoArr) {
		if (fromtoArr == null ) {
			return null;
		}
		String response = UrlContent.getInstance().readContent(this.urlAll);
		// Stays null when the reply is missing or is not a JSON object, so callers get null rather
		// than an empty map.
		Map<String, RateElement> map = null;
		if (null != response && response.startsWith("{")) {
			map = new HashMap<>();
			Date now = new Date();
			try {
				JSONObject jsonObjAll = new JSONObject(response);
				Iterator<String> keyIter = jsonObjAll.keys();
				while(keyIter.hasNext()) {
					String key = keyIter.next();
				    JSONObject jsonObj = jsonObjAll.optJSONObject(key);
				    // Only the separator changes and case is kept, so btc_jpy becomes btc/jpy.
				    String symbol = key.replace("_", "/");
					// The fraction is kept (12345.6 stays "12345.6"), with no exponent. A missing
					// field becomes "0". Every entry shares the fetch time.
					map.put(symbol, new RateElement(symbol, new BigDecimal(jsonObj.optString("buy", "0")).toPlainString(),
							new BigDecimal(jsonObj.optString("sell", "0")).toPlainString(), now));
				}
			} catch (Exception e) {
				// Also catches a non-numeric buy or sell that BigDecimal rejects, and entries
				// already added are kept.
				e.printStackTrace();
			}
			this.datetime = SDF.format(now);
		}
		return map;
	}

	@Override
	public String buildFullCurrencies() {
		String response = UrlContent.getInstance().readContent(this.urlAll);
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject jsonObjAll = new JSONObject(response);
			Iterator<String> keyIter = jsonObjAll.keys();
			while(keyIter.hasNext()) {
				String key = keyIter.next();
			    // A key without an underscore makes indexOf return -1 and substring throw, which
			    // the catch below turns into an early end of the list.
			    String symbol = key.substring(0, key.indexOf("_"));
			    sb.append(symbol).append("/");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each symbol is followed by a slash, so btc_jpy and eth_jpy give btc/eth/ with a trailing
		// separator.
		return sb.toString();
	}
}
