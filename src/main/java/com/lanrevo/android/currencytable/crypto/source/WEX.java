/*
 * Configures a rate source backed by a JSON ticker API and turns its reply into rate elements
 * keyed by "FROM/TO". The constructor fills the inherited fields: the endpoint, the pair template,
 * the delimiter, the supported pairs and a code-renaming map with its reverse. getUrl uses the
 * reverse map to build one combined request in API codes. getElementsMap fetches that URL, renames
 * codes back with the forward map and stores the update time in datetime.
 */
package com.lanrevo.android.currencytable.crypto.source;

import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.source.help.UrlContent;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WEX extends Source {
	
	public WEX() {
		sourceKey = "WEX";
		
		logoId = R.drawable.source_wex;
		flagId = R.drawable.flag_nzd;
		
		urlAll = "https://wex.nz/api/3/ticker/";
		elem = "[from]_[to]";
		delimit = "-";
		link = "https://wex.nz/";
		
		homeCountries = "nz;ru;ua;by;kz;hk;cn;tw;sg";
		homeLanguages = "en;ru;zh";
		
		defaultFromto = "BTC/USD";
		
		currencies = "BCH;BTC/BCH;DASH/BCH;ETH/BCH;EUR/BCH;LTC/BCH;RUB/BCH;USD/BCH;ZEC/BTC;EUR/BTC;RUB/BTC;USD/DASH;BTC/DASH;ETH/DASH;EUR/DASH;LTC/DASH;RUB/DASH;USD/DASH;ZEC/ETH;BTC/ETH;EUR/ETH;LTC/ETH;RUB/ETH;USD/ETH;ZEC/LTC;BTC/LTC;EUR/LTC;RUB/LTC;USD/NMC;BTC/NMC;USD/NVC;BTC/NVC;USD/PPC;BTC/PPC;USD/ZEC;BTC/ZEC;LTC/ZEC;USD";
		pairsTyp = Source.PairsTyp.MISC;
		
		mapChange = new HashMap<String, String>();
		mapChange.put("DSH", "DASH");
		mapChange.put("RUR", "RUB");
		
		// Inverts mapChange so getUrl can turn app codes such as RUB back into the API's RUR; if
		// two keys shared a value, only one would survive.
		mapReverseChange = new HashMap<String, String>();
		for (String key : mapChange.keySet())
			mapReverseChange.put(mapChange.get(key), key);
		
		sdfIn = new SimpleDateFormat("M/d/yyyy h:m a", Locale.US);
	}
	
	@Override
	public String getUrl(String[] fromto) {
		StringBuilder sb = new StringBuilder(urlAll);
		boolean first = true;
		
		for (String currencyPair : fromto) {
			String[] currencyPairArray = currencyPair.split("/");
			
			// Entries without a "/" are skipped silently.
			if (currencyPairArray.length > 1) {
				String from = currencyPairArray[0];
				String to = currencyPairArray[1];
				
				// pairs with a fiat base or an "ET" currency are not requested
				if ("USD#EUR#RUB".contains(from) || from.endsWith("ET") || to.endsWith("ET"))
					continue;
				
				if (mapReverseChange.containsKey(from))
					from = mapReverseChange.get(from);
				if (mapReverseChange.containsKey(to))
					to = mapReverseChange.get(to);
				
				if (!first)
					sb.append(delimit);
				
				// For example "DASH/BTC" becomes "DSH" and "BTC", giving "dsh_btc"; later pairs
				// are joined with "-".
				sb.append(elem.replace("[from]", from).replace("[to]", to).toLowerCase(Locale.US));
				
				first = false;
			}
		}
		
		// The query is appended even when no pair was added.
		return sb.append("?ignore_invalid=1").toString();	
	}

	@Override
	public Map<String, RateElement> getElementsMap(String[] fromto) {
		if (fromto == null)
			return null;
		
		Date d = null;
		String s = UrlContent.getInstance().readContent(getUrl(fromto));
		
		// Null input and a reply that does not start with "{" both return null.
		if (s != null && s.startsWith("{")) {
			Map<String, RateElement> map = new HashMap<String, RateElement>();
			
			try {
				JSONObject root = new JSONObject(s);
				
				Iterator<String> ite = root.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					
					JSONObject o = root.optJSONObject(key);
					if (o != null) {
						// "updated" is in seconds, so it is scaled to milliseconds; optLong yields
						// 0 when it is absent, giving the epoch.
						long datesec = o.optLong("updated");
				        d = new Date(datesec * 1000);

				        // "dsh_btc" splits into DSH and BTC, which are renamed to give "DASH/BTC".
				        String[] currencyPair = key.toUpperCase(Locale.US).split("_");
						
						String from = currencyPair[0];
						String to = currencyPair[1];
						
						if (mapChange.containsKey(from))
							from = mapChange.get(from);
						if (mapChange.containsKey(to))
							to = mapChange.get(to);
						
						String name = from + "/" + to;
						// The bid comes from the API's "sell" field and the ask from its "buy"
						// field.
						String bid = o.optString("sell");
						String ask = o.optString("buy");
						
						RateElement elem = new RateElement(name, bid, ask, d);
						map.put(name, elem);		
					}
				}
			} catch (JSONException e) {
				// Pairs parsed before the error stay in the map and are still returned.
				e.printStackTrace();
			}
			
			// d holds the time of the last pair read; the current time is used when no pair was
			// parsed.
			datetime = SDF.format(d != null ? d : new Date());
			return map;
		}
		
		return null;
    }
	
}
