/*
 * Adapts the YoBit exchange to the app's Source model. The constructor fills the inherited
 * settings, including the URL pattern, the listed pairs and a code mapping (the exchange's RUR to
 * the app's RUB), and builds that mapping's static inverse. getUrl turns app pairs into one ticker
 * request, and getElementsMap fetches that JSON, parses it into RateElement objects keyed by pair,
 * and stores the last parsed ticker's time in the inherited datetime field. buildFullCurrencies
 * separately scrapes the exchange's market web page for its trade pairs.
 */
package com.lanrevo.android.currencytable.crypto.source;

import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.source.help.UrlContent;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class YoBit extends Source {
	/**
	 * Reverse of mapChange (app code to exchange code, such as RUB to RUR), used by getUrl; it is
	 * static and each constructor call puts the same entries again.
	 */
	private static final Map<String,String> mapChangeInvert = new HashMap<String,String>();

	public YoBit (){
		sourceKey = "YoBit";
		logoId = R.drawable.source_yobit;
		flagId = R.drawable.flag_rub;
		urlAll = "https://yobit.net/api/3/ticker/";
		// Template for one pair in the URL; getUrl fills [from] and [to] and lowercases the
		// result, and delimit joins several of them.
		elem = "[from]_[to]";
		delimit = "-";
		link = "https://yobit.net";
		homeCountries = "ru";
		homeLanguages = "en;ru;zh";
		defaultFromto ="ETH/BTC";
		// Semicolon-separated FROM/TO pairs listed for this source, written with the app's codes
		// (RUB rather than the exchange's RUR).
		currencies = "LTC;BTC/NMC;BTC/PPC;BTC/DASH;BTC/DOGE;BTC/ICN;BTC/DGB;BTC/NVC;BTC/XVG"
				+";BTC/SIB;BTC/REP;BTC/DCR;BTC/ZEC;BTC/ITI;BTC/ECA;BTC/OMG;BTC/KNC;BTC/BAT;BTC/EOS"
				+";BTC/GNT;BTC/GNO;BTC/BNT;BTC/LTC;ETH/NMC;ETH/PPC;ETH/DASH"
				+";ETH/DOGE;ETH/ICN;ETH/DGB;ETH/NVC;ETH/XVG;ETH/SIB;ETH/REP"
				+";ETH/DCR;ETH/ZEC;ETH/ITI;ETH/OMG;ETH/KNC;ETH/BAT;ETH/EOS"
				+";ETH/GNT;ETH/GNO;ETH/BNT;ETH/LSK;ETH/WAVES;ETH/ETC;ETH/XEM;ETH/LTC;DOGE/NMC"
				+";DOGE/PPC;DOGE/DASH;DOGE/ICN;DOGE/DGB;DOGE/NVC;DOGE/XVG;DOGE/SIB;DOGE/REP;"
				+"DOGE/DCR;DOGE/ZEC;DOGE/ITI;DOGE/OMG;DOGE/KNC"
				+";DOGE/BAT;DOGE/EOS;DOGE/GNT;DOGE/GNO;DOGE/BNT;DOGE/ETH;DOGE/LSK;"
				+"DOGE/WAVES;DOGE/ETC;DOGE/XEM;DOGE/LTC;WAVES/NMC;WAVES/PPC;WAVES/DASH"
				+";WAVES/DOGE;WAVES/ICN;WAVES/DGB;WAVES/NVC;WAVES/XVG;WAVES/SIB;WAVES/REP;"
				+"WAVES/DCR;WAVES/ZEC;WAVES/ITI;WAVES/OMG;WAVES/KNC;WAVES/BAT;WAVES/EOS;"
				+"WAVES/GNT;WAVES/GNO;WAVES/BNT;WAVES/ETH;WAVES/LSK;WAVES/ETC;WAVES/XEM;"
				+"WAVES/NMC"
				+";USD/PPC;USD/ICN;USD/DGB;USD/NVC;USD/XVG;USD/SIB;USD/REP"
				+";USD/DCR;USD/ZEC;USD/ITI;USD/OMG;USD/KNC;USD/BAT;USD/EOS"
				+";USD/GNT;USD/GNO;USD/BNT;USD/LSK;USD/WAVES;USD/ETC;USD/XEM;USD/NMC"
				+";RUB/PPC;RUB/ICN;RUB/DGB;"
				+"RUB/NVC;RUB/XVG;RUB/REP;"
				+"RUB/DCR;RUB/ZEC;RUB/ITI;"
				+"RUB/OMG;RUB/KNC;"
				+"RUB/BAT"
				+";RUB/EOS;RUB/GNT;RUB/GNO;RUB/BNT;RUB/LSK;"
				+"RUB/WAVES;RUB/ETC;RUB/XEM"

				+";RUB/COMP;BTC/COMP;ETH/COMP;DOGE/COMP;WAVES/COMP;USD/COMP"
				+";RUB/LRC;BTC/LRC;ETH/LRC;DOGE/LRC;WAVES/LRC;USD/LRC"
				+";RUB/BTG;BTC/BTG;ETH/BTG;DOGE/BTG;WAVES/BTG;USD/BTG"
				+";RUB/KICK;BTC/KICK;ETH/KICK;DOGE/KICK;WAVES/KICK;USD/KICK"
				+";RUB/UBTC;BTC/UBTC;ETH/UBTC;DOGE/UBTC;WAVES/UBTC;USD/UBTC"
				+";RUB/TRX;BTC/TRX;ETH/TRX;DOGE/TRX;WAVES/TRX;USD/TRX"
				+";RUB/SMART;BTC/SMART;ETH/SMART;DOGE/SMART;WAVES/SMART;USD/SMART"
				+";RUB/ETZ;BTC/ETZ;ETH/ETZ;DOGE/ETZ;WAVES/ETZ;USD/ETZ"
				+";RUB/AE;BTC/AE;ETH/AE;DOGE/AE;WAVES/AE;USD/AE"
				+";RUB/PPT;BTC/PPT;ETH/PPT;DOGE/PPT;WAVES/PPT;USD/PPT"
				+";RUB/SNT;BTC/SNT;ETH/SNT;DOGE/SNT;WAVES/SNT;USD/SNT"
				+";RUB/BTM;BTC/BTM;ETH/BTM;DOGE/BTM;WAVES/BTM;USD/BTM"
				+";RUB/ZRX;BTC/ZRX;ETH/ZRX;DOGE/ZRX;WAVES/ZRX;USD/ZRX"
				+";RUB/DAI;BTC/DAI;ETH/DAI;DOGE/DAI;WAVES/DAI;USD/DAI"
				+";RUB/USDT;BTC/USDT;ETH/USDT;DOGE/USDT;WAVES/USDT;USD/USDT"
				+";RUB/INK;BTC/INK;ETH/INK;DOGE/INK;WAVES/INK;USD/INK"
				+";RUB/TUSD;BTC/TUSD;ETH/TUSD;DOGE/TUSD;WAVES/TUSD;USD/TUSD"
				+";RUB/ZIL;BTC/ZIL;ETH/ZIL;DOGE/ZIL;WAVES/ZIL;USD/ZIL"
				+";RUB/THETA;BTC/THETA;ETH/THETA;DOGE/THETA;WAVES/THETA;USD/THETA"
				+";RUB/LINK;BTC/LINK;ETH/LINK;DOGE/LINK;WAVES/LINK;USD/LINK"
				+";RUB/STQ;BTC/STQ;ETH/STQ;DOGE/STQ;WAVES/STQ;USD/STQ"
				+";RUB/ENJ;BTC/ENJ;ETH/ENJ;DOGE/ENJ;WAVES/ENJ;USD/ENJ"
				+";RUB/DXT;BTC/DXT;ETH/DXT;DOGE/DXT;WAVES/DXT;USD/DXT"
				+";RUB/XRP;BTC/XRP;ETH/XRP;DOGE/XRP;WAVES/XRP;USD/XRP"
				+";RUB/USDC;BTC/USDC;ETH/USDC;DOGE/USDC;WAVES/USDC;USD/USDC"
				+";RUB/GUSD;BTC/GUSD;ETH/GUSD;DOGE/GUSD;WAVES/GUSD;USD/GUSD"
				+";RUB/MKR;BTC/MKR;ETH/MKR;DOGE/MKR;WAVES/MKR;USD/MKR"
				+";RUB/BTT;DOGE/BTT;WAVES/ABT;BTC/ABT;ETH/ABT;DOGE/ABT;WAVES/ABT;USD/ABT"
				+";RUB/MANA;BTC/MANA;ETH/MANA;DOGE/MANA;WAVES/MANA;USD/MANA"
				+";RUB/SALT;BTC/SALT;ETH/SALT;DOGE/SALT;WAVES/SALT;USD/SALT"

				+";RUB/BTC;USDT/LTC;USDT/DOGE;USDT/ZEC;USDT/TRX;USDT/XRP;USDT/USDC;"
				+"USDT/ETH;USDT/WAVES;"
				+"USDT/ETC;USDT/USD;USDT/RUB;USDT/ETH;"
				+"BTC/LSK;BTC/WAVES;BTC/ETC;BTC/XEM;BTC/LTC;USD/USD;"
				+"RUB/DOGE"
				+";USD/SIB;RUB/ETH;USD/ETH;RUB/DASH;USD/DASH;RUB/DOGE;"
				+"RUB/LTC;RUB/BTC;RUB/BTC;USD"
		;
		pairsTyp = PairsTyp.MISC;
		// mapChange turns exchange codes into app codes while parsing; the loop below builds its
		// inverse for building requests.
		mapChange = new HashMap<String,String>();
		mapChange.put("RUR","RUB");
		for (String key:mapChange.keySet())
			mapChangeInvert.put(mapChange.get(key), key);
	}

	/**
	 * Builds one ticker request for all given pairs: each "FROM/TO" becomes a lowercase from_to in
	 * exchange codes, the pairs are joined by "-", and ignore_invalid=1 is appended. Example:
	 * {"ETH/BTC","RUB/BTC"} gives urlAll + "eth_btc-rur_btc?ignore_invalid=1". Entries without "/"
	 * are skipped; with none left, the URL is urlAll plus the query.
	 */
	@Override
	public String getUrl(String[] pairs){
		StringBuilder url = new StringBuilder(urlAll);
		boolean first=true;
		for (String p:pairs){
			String[] parts = p.split("/");
			if(parts.length>1){
				String from =parts[0];
				String to =parts[1];
				if (mapChangeInvert.containsKey(from))
					from =mapChangeInvert.get(from);
				if (mapChangeInvert.containsKey(to))
					to =mapChangeInvert.get(to);
				// The first flag puts the delimiter between pairs, never before the first one.
				if (!first)
					url.append(delimit);
				url.append(elem
						.replace("[from]", from)
						.replace("[to]", to).toLowerCase(Locale.ENGLISH));
				first=false;
			}
		}
		url.append("?ignore_invalid=1");
		return url.toString();
	}

	/**
	 * Returns null when pairs is null or the reply is null or doesn't start with "{". Otherwise it
	 * returns a map, possibly empty, in which each parsed ticker is stored twice: under "FROM/TO"
	 * in app codes and under the raw key such as "eth_btc".
	 */
	@Override
	public Map<String, RateElement> getElementsMap(String[] pairs) {
		if (pairs==null)
			return null;
		String jsonStr = UrlContent.getInstance().readContent(getUrl(pairs));
		if (jsonStr==null || !jsonStr.startsWith("{"))
			return null;
		Map<String, RateElement> map = new HashMap<String, RateElement>();
		Date updatedAt = null;
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			for (Iterator<String> ite = jsonRoot.keys(); ite.hasNext(); ) {
				String key = ite.next();
				// Skips values that aren't objects and keys with no underscore after the first
				// character.
				JSONObject jsonItem = jsonRoot.optJSONObject(key);
				if (jsonItem == null)
					continue;
				int i = key.indexOf("_");
				if (i <= 0)
					continue;
				// updated is in seconds, and multiplying by 1000 gives the milliseconds Date
				// expects. updatedAt ends up holding the last parsed item's time.
				long updated = jsonItem.optLong("updated");
				updatedAt = new Date(updated * 1000);
				String from = key.substring(0, i).toUpperCase(Locale.ENGLISH);
				// Exchange codes are mapped back to app codes, so "rur" becomes RUB.
				if (mapChange.containsKey(from))
					from = mapChange.get(from);
				String to = key.substring(i + 1).toUpperCase(Locale.ENGLISH);
				if (mapChange.containsKey(to))
					to = mapChange.get(to);
				String fromto = from + "/" + to;
				// optDouble yields NaN for a missing field, and BigDecimal.valueOf(NaN) throws.
				// The catch below then ends the loop, and the map keeps the entries stored so far.
				BigDecimal buy = BigDecimal.valueOf(jsonItem.optDouble("buy"));
				BigDecimal sell = BigDecimal.valueOf(jsonItem.optDouble("sell"));
				// "sell" is the bid and "buy" the ask, as in WEX's ticker.
				RateElement el = new RateElement(fromto,
						sell.toPlainString(), buy.toPlainString(), updatedAt);
				map.put(fromto, el);
				map.put(key, el);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When nothing was parsed, the current time is used, so datetime is set even then.
		if (updatedAt == null)
			updatedAt = new Date();
		this.datetime = SDF.format(updatedAt);
		return map;
	}

	/**
	 * Reads the exchange's market web page rather than the API. The part between "> Active pairs<"
	 * and "</tbody>" is split into rows at "</tr>", and getSubstring takes each row's piece
	 * between "/en/trade/" and a quote. If that piece is "ETH/BTC", the row adds "ETH;BTC/", so
	 * the result lists pairs as FROM;TO, each followed by "/".
	 */
	@Override
	public String buildFullCurrencies() {
		String content = UrlContent.getInstance().readContent("https://yobit.net/en/market/");
		String body = getSubstring(content, "> Active pairs<", "</tbody>");
		// A missing section leaves no rows and gives an empty string.
		String[] rows = body == null ? new String[0] : body.split("</tr>");
		StringBuilder sb = new StringBuilder();
		for (String r:rows){
			String pair = getSubstring(r, "/en/trade/", "'");
			if (pair!=null)
				sb.append(pair.replace("/", ";")).append("/");
		}
		return sb.toString();
	}

}
