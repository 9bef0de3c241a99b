/*
 * Describes one exchange source and turns its market-list JSON into rate entries keyed by pair.
 * The constructor fills the configuration fields inherited from Source. getElementsMap downloads
 * urlAll and keeps spot markets whose two codes both appear in Config's currency-name map. It then
 * replaces the currency list with the pairs it found and records the fetch time in datetime.
 */
package com.lanrevo.android.currencytable.crypto.source;

import com.lanrevo.android.currencytable.crypto.Config;
import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.source.help.UrlContent;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ftx extends Source {
	public Ftx() {
		sourceKey = "FTX";
		logoId = R.drawable.source_ftx;
		flagId = R.drawable.flag_bhs;
		urlAll = "https://ftx.com/api/markets";
		link = "https://ftx.com/";
		homeCountries = "us";
		homeLanguages = "en";
		defaultFromto = "BTC/USD";
		currencies = "BAT;USD/BCH;BTC/BCH;USD/BCH;USDT/BNB;BTC/BNB;USD/BNB;USDT/BNT;USD/BTC;EUR/BTC;USD/BTC;USDT/CAD;USD/COMP;USD/COMP;USDT/DAI;USD/DAI;USDT/DOGE;BTC/DOGE;USD/DOGE;USDT/ENJ;USD/ETH;BTC/ETH;EUR/ETH;USD/ETH;USDT/EUR;USD/GBP;USD/KNC;USD/KNC;USDT/LINK;BTC/LINK;USD/LINK;USDT/LRC;USD/LTC;BTC/LTC;USD/LTC;USDT/MKR;USD/MKR;USDT/OMG;USD/TRX;BTC/TRX;USD/TRX;USDT/USDT;USD/WAVES;USD/XRP;BTC/XRP;USD/XRP;USDT/ZRX;USD";
		currenciesFull = currencies;
		pairsTyp = PairsTyp.MISC;
		sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
	}
	@Override
	public Map<String, RateElement> getElementsMap(String[] fromto) {
		// A null argument returns null before any network read; otherwise fromto does not filter
		// anything, and every matching market is parsed.
		if (fromto==null) return null;
		String str = UrlContent.getInstance().readContent(urlAll);
		// Only a body starting with "{" is parsed; a null or non-object response falls through to
		// return null.
		if(str!=null && str.startsWith("{")) {
			StringBuilder buf = new StringBuilder();
			Date date = new Date();
			Map<String, String> curNames = Config.getMapCurnames();
			Map<String, RateElement> map = new HashMap<String, RateElement>();
			try {
				JSONObject jobj = new JSONObject(str);
				JSONArray array = jobj.optJSONArray("result");
				if (array!=null) {
					for (int i=0; i<array.length(); i++) {
						jobj = array.optJSONObject(i);
						if ("spot".equals(jobj.optString("type"))) { 
							// Underscores become slashes, so "BTC_USD" and "BTC/USD" both yield
							// key "BTC/USD" and codes ["BTC", "USD"].
							String key = jobj.optString("name").replace("_", "/");
							String[] codes = key.split("/");
							if (codes.length>1) {
								String from = codes[0];
								String to = codes[1];
								String bid = jobj.optString("bid");
								String ask = jobj.optString("ask");
								if (curNames.containsKey(from) && curNames.containsKey(to)) {
									if (buf.length()>0) buf.append("/");
									buf.append(from).append(";").append(to);
									map.put(key, new RateElement(key, bid, ask, date));
								}
							}
						}
					}
					// This runs only when a "result" array exists; if no market passes the
					// filters, both lists become empty strings.
					currencies = currenciesFull = buf.toString();
					datetime = SDF.format(date);
				}
				return map;
			} catch(JSONException e) {
				e.printStackTrace();
				return map;
			}
		}
		return null;
	}
}
