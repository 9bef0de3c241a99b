/*
 * Reuses Ftx's market parsing unchanged for the US endpoint. Ftx's constructor runs first, so each
 * assignment here replaces the inherited value with the US endpoint, link, logo and flag.
 */
package com.lanrevo.android.currencytable.crypto.source;

import com.lanrevo.android.currencytable.crypto.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FtxUS extends Ftx{
	public FtxUS() {
		sourceKey = "FTX US";
		logoId = R.drawable.source_ftx_us;
		flagId = R.drawable.flag_usd;
		urlAll = "https://ftx.us/api/markets";
		link = "https://ftx.us/";
		homeCountries = "us";
		homeLanguages = "en";
		defaultFromto = "BTC/USD";
		// Starts with the same list as Ftx; the inherited getElementsMap rebuilds it from this
		// endpoint's markets.
		currencies = "BAT;USD/BCH;BTC/BCH;USD/BCH;USDT/BNB;BTC/BNB;USD/BNB;USDT/BNT;USD/BTC;EUR/BTC;USD/BTC;USDT/CAD;USD/COMP;USD/COMP;USDT/DAI;USD/DAI;USDT/DOGE;BTC/DOGE;USD/DOGE;USDT/ENJ;USD/ETH;BTC/ETH;EUR/ETH;USD/ETH;USDT/EUR;USD/GBP;USD/KNC;USD/KNC;USDT/LINK;BTC/LINK;USD/LINK;USDT/LRC;USD/LTC;BTC/LTC;USD/LTC;USDT/MKR;USD/MKR;USDT/OMG;USD/TRX;BTC/TRX;USD/TRX;USDT/USDT;USD/WAVES;USD/XRP;BTC/XRP;USD/XRP;USDT/ZRX;USD";
		currenciesFull = currencies;
		pairsTyp = PairsTyp.MISC;
		sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
	}
}
