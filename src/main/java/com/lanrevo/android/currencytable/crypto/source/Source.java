package com.lanrevo.android.currencytable.crypto.source;

import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A rate source: an exchange, or an aggregate over exchanges.
 */
public abstract class Source {
	/**
	 * MISC: currencies is a "FROM;TO/FROM;TO" list. Without it, each of cryptos ("A/B") is offered
	 * against each of currencies.
	 */
	public enum PairsTyp { MISC }

	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

	protected String sourceKey;
	protected int logoId;
	protected int flagId;
	protected String urlAll;
	protected String link;
	protected String defaultFromto;
	protected String homeCountries;
	protected String homeLanguages;
	protected String currencies;
	protected String currenciesFull;
	protected String cryptos;
	protected PairsTyp pairsTyp;
	protected SimpleDateFormat sdfIn;
	protected String chartPrefix;
	protected String elem;
	protected String delimit;
	protected Map<String, String> mapChange;
	protected Map<String, String> mapReverseChange;
	protected String datetime;

	/**
	 * Rates of the given "FROM/TO" pairs, keyed by pair; null when the source can't be read.
	 */
	public abstract Map<String, RateElement> getElementsMap(String[] fromtoArr);

	public String getUrl(String[] fromto) {
		return urlAll;
	}

	/**
	 * The source's full pair list, read anew where a source can.
	 */
	public String buildFullCurrencies() {
		return currenciesFull;
	}

	/**
	 * The text between start and end, or null when either is absent.
	 */
	public static String getSubstring(String text, String start, String end) {
		int from = text == null ? -1 : text.indexOf(start);
		int to = from < 0 ? -1 : text.indexOf(end, from + start.length());
		return to < 0 ? null : text.substring(from + start.length(), to);
	}

	public boolean isArbitrable() {
		return true;
	}

	/**
	 * The pairs offered, each as "FROM/TO".
	 */
	public List<String> getFromtos() {
		List<String> list = new ArrayList<>();
		if (pairsTyp == PairsTyp.MISC) {
			for (String pair : currencies.split("/")) {
				if (pair.contains(";")) {
					list.add(pair.replace(";", "/"));
				}
			}
		} else {
			for (String crypto : cryptos.split("/")) {
				for (String currency : currencies.split("/")) {
					list.add(crypto + "/" + currency);
				}
			}
		}
		return list;
	}

	public boolean containsFromto(String fromto) {
		return getFromtos().contains(fromto);
	}

	public int getLogoId() {
		return logoId;
	}

	public String getLink() {
		return link;
	}

	public String getSourceKey() {
		return sourceKey;
	}

	public String getDatetime() {
		return datetime;
	}
}
