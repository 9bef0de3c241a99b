/*
 * Shows a fixed list of four sites, and the text of each row is the URL itself. IMAGES and URLS
 * are parallel arrays, and both are indexed by row position.
 */
package com.lanrevo.android.currencytable.crypto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrevo.android.currencytable.crypto.source.help.Helps;

/**
 * Links to sites about crypto-currencies; a tap opens one.
 */
public class Links extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * These must stay the same length and order as URLS, because getView and onItemClick index
	 * both arrays by position.
	 */
	private static final int[] IMAGES = {R.drawable.link_bitinfocharts, R.drawable.link_coindesk,
			R.drawable.link_coinmarketcap, R.drawable.links_cryptocoincharts};
	private static final String[] URLS = {"https://bitinfocharts.com/", "https://www.coindesk.com/",
			"https://coinmarketcap.com/", "https://cryptocoincharts.info/"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.links);
		ListView list = findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.links_row, R.id.text_url, URLS) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView may hand back a recycled row, so the image is set on every call
				// rather than only when a row is created.
				View row = super.getView(position, convertView, parent);
				((ImageView) row.findViewById(R.id.imview)).setImageResource(IMAGES[position]);
				return row;
			}
		});
		list.setOnItemClickListener(this);
		Helps.buildAdContainerView(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes URLS directly, so tapping row 2 opens the third URL.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLS[position])));
	}
}
