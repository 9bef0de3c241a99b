/*
 * Drives the menu screens reached from the arbitrage table. In the settings screen the test
 * narrows the exchanges and checks that the table's pairs and rates follow the change. It also
 * checks that Links opens the tapped site, and that About opens its developer link, a mail chooser
 * and the other menu screens.
 */
package com.lanrevo.android.currencytable.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevo.android.currencytable.crypto.arbitrage.AnomalyTable;
import com.lanrevo.android.currencytable.crypto.arbitrage.ArbitrageCurrencyTable;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class MenuScreensTest extends RunningApp {

	@Test
	public void settingsChooseTheExchangesAndTheTableRebuildsItsPairs() throws Exception {
		ArbitrageCurrencyTable table = startTable();
		table.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		SourceConfiguration settings = next(table, SourceConfiguration.class);
		ViewGroup list = settings.findViewById(R.id.list);
		// There is one row for each of Config's eight sources, and the test expects each of them
		// to count as arbitrable.
		assertEquals(8, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox checkBox = list.getChildAt(i).findViewById(R.id.checkBox);
			String key = ((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText().toString();
			// Every row starts checked, so every exchange begins active.
			assertTrue(checkBox.isChecked());
			// Only keys beginning with "FTX" stay checked, which leaves FTX and FTX US.
			checkBox.setChecked(key.startsWith("FTX"));
		}

		settings.findViewById(R.id.okbutton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The test hands the OK result to the table itself, under the request code
		// About.SOURCE_CONFIG.
		table.onActivityResult(About.SOURCE_CONFIG, Activity.RESULT_OK, null);

		// With FTX bidding 100 and asking 101, and FTX US bidding 104 and asking 105, the lowest
		// ask is 101. The highest bid is 104, and 3 × 100 / 101 = 2.970…, which rounds to "+2.97
		// %".
		waitFor(() -> text(rowOf(table, "BTC/USD"), R.id.text_rate1).equals("101"));
		assertEquals("+2.97 %", text(rowOf(table, "BTC/USD"), R.id.text_rate2));
		// LTC/BTC drops out of the table's pairs once only the two FTX exchanges are active.
		assertFalse(pairs(table).contains("LTC/BTC"));
		table.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		settings = next(table, SourceConfiguration.class);
		settings.findViewById(R.id.cancelbutton).performClick();
		// Cancel leaves in place the RESULT_CANCELED that the settings screen set in onCreate.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
	}

	@Test
	public void linksOpenTheSiteTapped() throws Exception {
		ArbitrageCurrencyTable table = startTable();
		table.onOptionsItemSelected(new RoboMenuItem(R.id.menu_links));
		Links links = next(table, Links.class);
		ListView list = links.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());

		// performItemClick takes the row view, its position and its id; here that is the third
		// row.
		list.performItemClick(row(links, 2), 2, 2);

		Intent site = shadowOf(links).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The URI that opens must equal the row's text, because the row shows the URL itself.
		assertEquals(text(row(links, 2), R.id.text_url), site.getDataString());
	}

	@Test
	public void aboutOpensTheDeveloperLinkTheMailAndTheMenuScreens() throws Exception {
		ArbitrageCurrencyTable table = startTable();
		table.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		About about = next(table, About.class);
		// About shows the arbitrage app's name.
		assertEquals(about.getString(R.string.app_name_arbitrage), text(about, R.id.appName));

		about.findViewById(R.id.developerlink).performClick();
		assertEquals(about.getString(R.string.about_developer_link), shadowOf(about).getNextStartedActivity().getDataString());
		// About's menu can open the settings screen, the links screen and the anomaly table.
		about.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		next(about, SourceConfiguration.class);
		about.onOptionsItemSelected(new RoboMenuItem(R.id.menu_links));
		next(about, Links.class);
		about.onOptionsItemSelected(new RoboMenuItem(R.id.menu_anomaly));
		assertEquals(AnomalyTable.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		// The contact link opens a chooser that wraps a mail intent. That intent's first recipient
		// must equal the address shown on the screen.
		about.findViewById(R.id.developercontact).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(about, R.id.developercontact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
