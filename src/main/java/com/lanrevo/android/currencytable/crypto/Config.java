/*
 * Builds the eight exchange sources once, when the class loads, and stores each one under its own
 * key. Iteration over the map follows the array order, and the settings rows and the aggregate's
 * source lists both rely on that order. Currency names live in a shared cache keyed by code. The
 * cache is refilled only when the device language differs from the one last loaded, and getCurName
 * runs that check before every lookup.
 */
package com.lanrevo.android.currencytable.crypto;

import android.content.res.Resources;

import com.lanrevo.android.currencytable.crypto.source.AcxAU;
import com.lanrevo.android.currencytable.crypto.source.Bit2CIl;
import com.lanrevo.android.currencytable.crypto.source.BtcBoxJP;
import com.lanrevo.android.currencytable.crypto.source.Ftx;
import com.lanrevo.android.currencytable.crypto.source.FtxUS;
import com.lanrevo.android.currencytable.crypto.source.Okx;
import com.lanrevo.android.currencytable.crypto.source.Source;
import com.lanrevo.android.currencytable.crypto.source.WEX;
import com.lanrevo.android.currencytable.crypto.source.YoBit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sources, each under its key in a stable order, and the currency names.
 */
public class Config {
	/**
	 * If a key is put a second time, the later source replaces the earlier one, but the key keeps
	 * its first position.
	 */
	private static final Map<String, Source> sourceMap = new LinkedHashMap<>();
	private static final Map<String, String> mapCurnames = new HashMap<>();
	/**
	 * This starts as null, so the first checkLanguage call never matches it and always loads the
	 * names.
	 */
	private static String language;

	static {
		for (Source source : new Source[] {new AcxAU(), new Bit2CIl(), new BtcBoxJP(), new Ftx(),
				new FtxUS(), new Okx(), new WEX(), new YoBit()}) {
			sourceMap.put(source.getSourceKey(), source);
		}
	}

	public static Map<String, Source> getSourceMap() {
		return sourceMap;
	}

	public static Source getSourceObj(String key) {
		return sourceMap.get(key);
	}

	public static Map<String, String> getMapCurnames() {
		return mapCurnames;
	}

	/**
	 * The currency's name, or the code itself when it is unknown.
	 */
	public static String getCurName(Resources res, String code) {
		checkLanguage(res);
		String name = mapCurnames.get(code);
		return name == null ? code : name;
	}

	/**
	 * Loads the currency names of the current language from the "CODE;Name/CODE;Name" strings.
	 */
	public static void checkLanguage(Resources res) {
		String current = res.getConfiguration().locale.getLanguage();
		if (current.equals(language)) {
			return;
		}
		// The map is cleared first so that codes found only in the previous language's strings
		// don't linger.
		mapCurnames.clear();
		for (int id : new int[] {R.string.currencies, R.string.cryptos}) {
			for (String entry : res.getString(id).split("/")) {
				String[] codeName = entry.split(";");
				// Every entry must contain ";", or codeName[1] throws. If a code appears in both
				// strings, the cryptos name wins because that string is read last.
				mapCurnames.put(codeName[0], codeName[1]);
			}
		}
		// The language is recorded only after both strings have loaded, so a load that throws is
		// tried again on the next call.
		language = current;
	}
}
