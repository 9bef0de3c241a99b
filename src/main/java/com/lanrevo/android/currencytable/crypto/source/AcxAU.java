/*
 * Adapts the ACX exchange to the shared Source contract: the constructor fills the inherited
 * descriptor fields, and getElementsMap turns one downloaded JSON document covering every market
 * into RateElement entries keyed by market name. The requested pairs are only checked for null, so
 * every market in the response is returned. The inherited datetime field is set from the parsed
 * data.
 */
package com.lanrevo.android.currencytable.crypto.source;

import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.source.help.UrlContent;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcxAU extends Source {

	public AcxAU() {
		this.sourceKey = "ACX";
		this.logoId = R.drawable.source_acx_au;
		this.flagId = R.drawable.flag_aud;
		this.urlAll = "https://acx.io/api/v2/tickers.json";
		this.link = "https://acx.io/";
		this.defaultFromto = "BTC/AUD";		
		this.homeCountries = "au;hk";
		this.homeLanguages = "en;zh";
	    this.currenciesFull  = "BTC;AUD/ETH;AUD/ETC;AUD/BCH;AUD/LTC;AUD/HC;AUD/USDT;AUD/EOS;AUD/XRP;AUD/XLG;AUD/DOC;AUD/MIX;AUD/AUDF;AUD/PLA;AUD/MOF;AUD/BTC;USDT/ETH;USDT/OKG;USDT/PLA;USDT/MOF;USDT/R2R;USDT/DASH;BTC/FUEL;BTC/UBTC;BTC/XLG;BTC/LOG;BTC/R2R;BTC";
	    this.currencies  =     "BTC;AUD/ETH;AUD/ETC;AUD/BCH;AUD/LTC;AUD/USDT;AUD/EOS;AUD/XRP;AUD/MOF;AUD/BTC;USDT/ETH;USDT/MOF;USDT/DASH;BTC/FUEL;BTC/UBTC;BTC";
		
		this.pairsTyp = PairsTyp.MISC;
	}

	@Override
	public Map<String, RateElement> getElementsMap(String[] fromtoArr) {
		if (fromtoArr == null ) {
			return null;
		}
		// Overwritten for each market, so after the loop it holds the time of the last market
		// read.
		Date updatedAt = null;
		String response = UrlContent.getInstance().readContent(this.urlAll);
		if (null != response && response.startsWith("{")) {
			Map<String, RateElement> map = new HashMap<>();
			try {
				JSONObject jsonAll = new JSONObject(response);
				Iterator<String> keyIter = jsonAll.keys();
				while(keyIter.hasNext()) {
					String key = keyIter.next();
				    JSONObject jsonObj = jsonAll.optJSONObject(key);
				    String symbol = jsonObj.optString("name");
				    long at = jsonObj.optLong("at");
				    // The at field is read as seconds, and multiplying by 1000 gives the
				    // milliseconds Date expects, so 1500 becomes 1500000.
				    updatedAt = new Date(at * 1000);
				    JSONObject tickerObj = jsonObj.optJSONObject("ticker");
					map.put(symbol, new RateElement(symbol, tickerObj.optString("buy"), tickerObj.optString("sell"),updatedAt));
				}
			} catch (JSONException e) {
				// A parse error stops the loop, and markets already put stay in the returned map.
				e.printStackTrace();
			}
			// Falls back to the current time when no market was read, for example on an empty
			// object.
			this.datetime = SDF.format(updatedAt != null ? updatedAt : new Date());
			return map;
		}
		return null;
	}

}
