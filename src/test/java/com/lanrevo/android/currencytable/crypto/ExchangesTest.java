/*
 * Checks each exchange source's parsing of rates, building of URLs, rebuilding of full pair lists
 * and handling of failed reads. It also checks the aggregate's choice of pairs and the lookup of
 * images by name. Every read goes through UrlContent, which sends it to the server named by the
 * "exchange.base" property.
 */
package com.lanrevo.android.currencytable.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrevo.android.currencytable.crypto.source.AcxAU;
import com.lanrevo.android.currencytable.crypto.source.Bit2CIl;
import com.lanrevo.android.currencytable.crypto.source.BtcBoxJP;
import com.lanrevo.android.currencytable.crypto.source.Ftx;
import com.lanrevo.android.currencytable.crypto.source.FtxUS;
import com.lanrevo.android.currencytable.crypto.source.Okx;
import com.lanrevo.android.currencytable.crypto.source.Source;
import com.lanrevo.android.currencytable.crypto.source.WEX;
import com.lanrevo.android.currencytable.crypto.source.YahooFinanceArbitrage;
import com.lanrevo.android.currencytable.crypto.source.YoBit;
import com.lanrevo.android.currencytable.crypto.source.help.Helps;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ExchangesTest extends RunningApp {

	/**
	 * Asks for one pair only and compares "bid ask" as a single string, so a failure shows both
	 * prices; the source key is the failure message.
	 */
	private static void assertRates(Source source, String pair, String bid, String ask) {
		RateElement element = source.getElementsMap(new String[] {pair}).get(pair);
		assertEquals(source.getSourceKey(), bid + " " + ask, element.rate1 + " " + element.rate2);
	}

	@Test
	public void everyExchangeTurnsItsTickerReplyIntoRates() {
		Config.checkLanguage(RuntimeEnvironment.getApplication().getResources());
		assertRates(new AcxAU(), "BTC/AUD", "50000", "50100");
		assertRates(new Bit2CIl(), "BTC/ILS", "150000.1", "150500.2");
		assertRates(new BtcBoxJP(), "BTC/JPY", "7000000.5", "7010000.5");
		assertRates(new Ftx(), "BTC/USD", "100", "101");
		assertRates(new FtxUS(), "BTC/USD", "104", "105");
		assertRates(new Okx(), "BTC/USDT", "100.5", "100.7");
		assertRates(new WEX(), "DASH/BTC", "0.01", "0.011");
		assertRates(new YoBit(), "LTC/BTC", "0.00205", "0.00206");
	}

	@Test
	public void wexAndYoBitNameThePairsInTheirCodes() {
		// Pairs the exchange doesn't list, such as "USD/BTC", and entries without "/" are dropped.
		// The rest are lower-cased, joined with "-" and renamed to the exchange's codes, so DASH
		// becomes dsh and RUB becomes rur.
		assertEquals("https://wex.nz/api/3/ticker/btc_usd-dsh_btc?ignore_invalid=1",
				new WEX().getUrl(new String[] {"BTC/USD", "DASH/BTC", "USD/BTC", "BTC"}));
		assertEquals("https://yobit.net/api/3/ticker/eth_btc-btc_rur?ignore_invalid=1",
				new YoBit().getUrl(new String[] {"ETH/BTC", "BTC/RUB", "BTC"}));
	}

	@Test
	public void fullPairListsAreRebuiltFromTheExchanges() {
		// Each rebuilt list ends with "/" after its last entry.
		assertEquals("BTC/", new BtcBoxJP().buildFullCurrencies());
		assertEquals("BTC;USDT/", new Okx().buildFullCurrencies());
		assertEquals("LTC;BTC/", new YoBit().buildFullCurrencies());
		// The start marker is absent, so indexOf gives -1, "to" stays -1 and the result is null.
		assertNull(Source.getSubstring("<p>", "<tbody>", "</tbody>"));
	}

	@Test
	public void aFailedReadGivesNoRates() {
		// Appending "/down" to the base moves every read under that path, which the test expects
		// to fail.
		System.setProperty("exchange.base", System.getProperty("exchange.base") + "/down");
		assertNull(new Okx().getElementsMap(new String[] {"BTC/USDT"}));
		assertNull(new YoBit().getElementsMap(new String[] {"LTC/BTC"}));
		// On a failed read Bit2C returns an empty map, whereas Okx and YoBit return null.
		assertEquals(0, new Bit2CIl().getElementsMap(new String[] {"BTC/ILS"}).size());
		assertEquals("", new BtcBoxJP().buildFullCurrencies());
		assertEquals("", new Okx().buildFullCurrencies());
		assertEquals("", new YoBit().buildFullCurrencies());
	}

	@Test
	public void aggregatePairsAreThoseOfferedByTwoExchangesOnce() {
		// Bit2C's pairs are in ILS and BtcBox JP's are in JPY, so no pair is offered by both and
		// the result is empty.
		assertEquals("", new YahooFinanceArbitrage().getCurrencies("Bit2C,BtcBox JP"));
		// ACX and WEX share only DASH/BTC, and the aggregate writes its "/" as ";".
		assertEquals("DASH;BTC", new YahooFinanceArbitrage().getCurrencies("ACX,WEX"));
	}

	@Test
	public void imagesAreFoundByNameOrFallBack() {
		// The name is lower-cased to "source_btcbox jp" and its space becomes "_", which gives the
		// field source_btcbox_jp.
		assertEquals(R.drawable.source_btcbox_jp, Helps.getImageId("source_BtcBox JP"));
		assertEquals(R.drawable.empty, Helps.getImageId("source_Bit2C"));
		// flag_xyz doesn't exist, so the second name, logo_usdt, is used.
		assertEquals(R.drawable.logo_usdt, Helps.getDoubleImageId("flag_XYZ", "logo_USDT"));
		// An unknown code comes back unchanged as its own name.
		assertEquals("XYZ", Config.getCurName(RuntimeEnvironment.getApplication().getResources(), "XYZ"));
	}
}
