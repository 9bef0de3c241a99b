package com.lanrevo.android.currencytable.crypto.source.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One quote: rate1 is the bid, rate2 the ask (or, in an aggregate, a text about them).
 */
public class RateElement implements Comparable<RateElement> {
	public String currency;
	public String rate1;
	public String rate2;
	public Date date;

	public RateElement(String currency, String rate1, String rate2, Date date) {
		this.currency = currency;
		this.rate1 = rate1;
		this.rate2 = rate2;
		this.date = date;
	}

	/**
	 * Orders by price (rate1), lowest first.
	 */
	@Override
	public int compareTo(RateElement other) {
		return new BigDecimal(rate1).compareTo(new BigDecimal(other.rate1));
	}

	/**
	 * The map's elements, sorted, in a list that the caller may add to.
	 */
	public static List<RateElement> buildSortedList(Map<String, RateElement> map) {
		List<RateElement> list = new ArrayList<>(map.values());
		Collections.sort(list);
		return list;
	}
}
