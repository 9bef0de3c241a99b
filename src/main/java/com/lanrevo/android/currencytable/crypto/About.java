/*
 * Shows an about screen with the app name and an ad container, and sends taps on its banner,
 * developer and contact views to a browser or a mail chooser. The options menu is built once in
 * onCreateOptionsMenu, which caches three items. onPrepareOptionsMenu then sets their visibility,
 * so it relies on creation having run first. Menu choices open the anomaly table, the links screen
 * or the source settings, and home closes this screen.
 */
package com.lanrevo.android.currencytable.crypto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanrevo.android.currencytable.crypto.arbitrage.AnomalyTable;
import com.lanrevo.android.currencytable.crypto.source.help.Helps;

public class About extends Activity implements View.OnClickListener {
	public static final int UNDERMENU = 2;
	public final static int PICK_PAIR_CONFIG = 1;
	/**
	 * Request code passed when the settings screen is started from the menu.
	 */
	public final static int SOURCE_CONFIG = 3;
	private final int appNameId = R.string.app_name_arbitrage;
	private MenuItem miAbout;
	private MenuItem miLinks;
	private MenuItem miSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// init views
		TextView textAppName = findViewById(R.id.appName);
		textAppName.setText(getString(appNameId));
		findViewById(R.id.bannerlink).setOnClickListener(this);
		findViewById(R.id.developerlink).setOnClickListener(this);
		findViewById(R.id.developercontact).setOnClickListener(this);

		Helps.buildAdContainerView(this);

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		String link = null;
		int id = v.getId();
		// Banner and developer views both resolve to the same developer-link string.
		if (id == R.id.bannerlink || id == R.id.developerlink) {
			link = getString(R.string.about_developer_link);
		} else if (id == R.id.developercontact) {
			Intent sendEmail = new Intent(Intent.ACTION_SEND);
			sendEmail.setType("message/rfc822");
			// The recipient is the contact view's displayed text, so that view must be a TextView.
			sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { ((TextView) v).getText().toString() });
			sendEmail.putExtra(Intent.EXTRA_SUBJECT, getString(appNameId));
			sendEmail.putExtra(Intent.EXTRA_TEXT, "");
			// This replaces the earlier message/rfc822 type, so the chooser offers apps for
			// text/plain.
			sendEmail.setType("text/plain");

			startActivity(Intent.createChooser(sendEmail, getString(R.string.send_mail)));
			finish();
			// If the contact view has a tag, it is also opened as a URI by the step below.
			link = (String) v.getTag();
		} else {
			link = (String) v.getTag();
		}

		// Link is null only when the tapped view carries no tag.
		if (link != null) {
			Uri uri = Uri.parse(link);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// init menu items
		miSettings = menu.findItem(R.id.menu_settings);
		miLinks = menu.findItem(R.id.menu_links);
		miAbout = menu.findItem(R.id.menu_about);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		miSettings.setVisible(true);
		miLinks.setVisible(true);
		// Hides the About entry while this screen is showing.
		miAbout.setVisible(false);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_anomaly) {
			startActivity(new Intent(this, AnomalyTable.class));
		}

		if (item.getItemId() == R.id.menu_links) {
			startActivity(new Intent(this, Links.class));
		}

		if (item.getItemId() == R.id.menu_settings) {
			startActivityForResult(new Intent(this, SourceConfiguration.class), SOURCE_CONFIG);
		}

		// Matches the up arrow enabled in onCreate; only this branch returns without calling
		// super.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
