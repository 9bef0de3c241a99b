package com.lanrevo.android.currencytable.crypto.source;

import android.content.Context;

import com.lanrevo.android.currencytable.crypto.Config;
import com.lanrevo.android.currencytable.crypto.source.help.UrlContent;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The aggregate over the active exchanges: the saved "active_sources", or every arbitrable
 * exchange when that is empty.
 */
public class YahooFinanceArbitrage extends Source {
	private static final BigDecimal BD100 = new BigDecimal(100);

	public YahooFinanceArbitrage() {
		sourceKey = "Yahoo! Finance Arbitrage";
	}

	@Override
	public boolean isArbitrable() {
		return false;
	}

	/**
	 * The pairs that at least two of the named sources offer, each once, as "FROM;TO/FROM;TO".
	 */
	public String getCurrencies(String activeSources) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Source source : getSources(activeSources)) {
			for (String fromto : new LinkedHashSet<>(source.getFromtos())) {
				counts.merge(fromto, 1, Integer::sum);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			if (entry.getValue() > 1) {
				if (sb.length() > 0) sb.append("/");
				sb.append(entry.getKey().replace("/", ";"));
			}
		}
		return sb.toString();
	}

	/**
	 * Per pair: rate1 the lowest ask, rate2 the spread from it to the highest bid ("+1.25 %").
	 */
	@Override
	public Map<String, RateElement> getElementsMap(String[] fromtos) {
		Map<String, RateElement> map = new HashMap<>();
		Date date = new Date();
		for (Map.Entry<String, List<RateElement>> entry : getQuotes(fromtos, getActiveSources()).entrySet()) {
			RateElement[] deal = getDeal(entry.getValue());
			BigDecimal percent = getPercent(deal);
			String rate2 = (percent.signum() < 0 ? "" : "+") + percent.toPlainString() + " %";
			map.put(entry.getKey(), new RateElement(entry.getKey(), deal[0].rate2, rate2, date));
		}
		datetime = SDF.format(date);
		return map;
	}

	/**
	 * Per pair that two active sources answer: rate1 the spread in percent ("3.25"), rate2 where
	 * to buy and where to sell.
	 */
	public Map<String, RateElement> getBigDifferenceMap() {
		String activeSources = getActiveSources();
		String fromtos = getCurrencies(activeSources).replace("/", ",").replace(";", "/");
		Map<String, RateElement> map = new HashMap<>();
		Date date = new Date();
		for (Map.Entry<String, List<RateElement>> entry : getQuotes(fromtos.split(","), activeSources).entrySet()) {
			if (entry.getValue().size() > 1) {
				RateElement[] deal = getDeal(entry.getValue());
				map.put(entry.getKey(), new RateElement(entry.getKey(), getPercent(deal).toPlainString(),
						deal[0].currency + " → " + deal[1].currency, date));
			}
		}
		datetime = SDF.format(date);
		return map;
	}

	/**
	 * Each active source's quotes of the pairs, its key as their currency; each source is asked
	 * once for all of its pairs. Quotes without two positive prices are left out.
	 */
	private Map<String, List<RateElement>> getQuotes(String[] fromtos, String activeSources) {
		Map<String, List<RateElement>> quotes = new LinkedHashMap<>();
		for (Source source : getSources(activeSources)) {
			List<String> offered = source.getFromtos();
			List<String> own = new ArrayList<>();
			for (String fromto : fromtos) {
				if (offered.contains(fromto)) own.add(fromto);
			}
			Map<String, RateElement> map = own.isEmpty() ? null : source.getElementsMap(own.toArray(new String[0]));
			if (map == null) continue;
			for (String fromto : own) {
				RateElement re = map.get(fromto);
				try {
					if (re != null && new BigDecimal(re.rate1).signum() > 0 && new BigDecimal(re.rate2).signum() > 0) {
						quotes.computeIfAbsent(fromto, k -> new ArrayList<>())
								.add(new RateElement(source.getSourceKey(), re.rate1, re.rate2, re.date));
					}
				} catch (NumberFormatException e) {
					// no price
				}
			}
		}
		return quotes;
	}

	/**
	 * The quote with the lowest ask (where to buy) and the one with the highest bid (where to
	 * sell).
	 */
	private static RateElement[] getDeal(List<RateElement> quotes) {
		RateElement buy = quotes.get(0);
		RateElement sell = quotes.get(0);
		for (RateElement re : quotes) {
			if (new BigDecimal(re.rate2).compareTo(new BigDecimal(buy.rate2)) < 0) buy = re;
			if (new BigDecimal(re.rate1).compareTo(new BigDecimal(sell.rate1)) > 0) sell = re;
		}
		return new RateElement[] {buy, sell};
	}

	private static BigDecimal getPercent(RateElement[] deal) {
		BigDecimal ask = new BigDecimal(deal[0].rate2);
		return new BigDecimal(deal[1].rate1).subtract(ask).multiply(BD100)
				.divide(ask, 2, RoundingMode.HALF_EVEN);
	}

	/**
	 * The saved selection of sources; empty stands for all of them.
	 */
	private static String getActiveSources() {
		Context context = UrlContent.getInstance().getContext();
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
				.getString("active_sources", "");
	}

	private static List<Source> getSources(String activeSources) {
		List<Source> sources = new ArrayList<>();
		for (Source source : Config.getSourceMap().values()) {
			if (source.isArbitrable() && (activeSources.isEmpty()
					|| ("," + activeSources + ",").contains("," + source.getSourceKey() + ","))) {
				sources.add(source);
			}
		}
		return sources;
	}
}
