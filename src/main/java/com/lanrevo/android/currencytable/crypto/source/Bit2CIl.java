/*
 * Adapts the Bit2C exchange to Source by requesting one ticker URL per asked pair, in array order,
 * and reading its h and l figures into a RateElement keyed by the pair as given. The inherited
 * datetime is set to the current time once all pairs have been read.
 */
package com.lanrevo.android.currencytable.crypto.source;

import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.source.help.UrlContent;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Bit2CIl extends Source {

	public Bit2CIl() {
		this.sourceKey = "Bit2C";
		this.logoId = R.drawable.source_bit2c_il;
		this.flagId = R.drawable.flag_ils;
		this.urlAll = "https://bit2c.co.il/exchanges/[fromto]/ticker.json";
		this.link = "https://bit2c.co.il";
		this.defaultFromto = "BTC/ILS";
		this.homeCountries = "il";
		this.homeLanguages = "iw";
		this.cryptos = "BTC/ETH/LTC/USDC";
		this.currencies = "ILS";
	    
		this.sdfIn = new SimpleDateFormat("M/d/yyyy h:m a", Locale.US);
	}

	@Override
	public Map<String, RateElement> getElementsMap(String[] fromtoArr) {
		if (fromtoArr == null) {
			return null;
		}
		Map<String, RateElement> map = new HashMap<>();
		for (String fromto : fromtoArr) {
			String cur = fromto.split("/")[0];
			// Only the part before the slash is used, so BTC/ILS puts btcNis in the URL.
			String url = this.urlAll.replace("[fromto]", cur.toLowerCase(Locale.US) + "Nis");

			String response = UrlContent.getInstance().readContent(url);
			if (null == response || !response.startsWith("{")) {
				// A bad reply ends the whole run early and returns the pairs gathered so far
				// without updating datetime.
				return map;
			}

			try {
				JSONObject jsonObj = new JSONObject(response);
				double highD = jsonObj.optDouble("h");
				double lowD = jsonObj.optDouble("l");
				// optDouble gives NaN for a missing or non-numeric field, so such a pair is left
				// out.
				if (Double.isNaN(highD) || Double.isNaN(lowD)) {
					continue;
				}
				// valueOf goes through the double's shortest string, so 123.4 stays "123.4", and
				// toPlainString keeps it free of an exponent.
				BigDecimal bigHigh = BigDecimal.valueOf(highD);
				BigDecimal bigLow = BigDecimal.valueOf(lowD);
				map.put(fromto, new RateElement(fromto, bigHigh.toPlainString(), bigLow.toPlainString(), null));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		this.datetime = SDF.format(new Date());
		return map;
	}

}
