/*
 * Builds one checkbox row for each arbitrable source, in Config's map order. A box is checked when
 * its key appears in the saved comma-separated "active_sources" list. OK writes the checked keys
 * back in that same order and returns RESULT_OK. Cancel or Back leaves the preferences untouched
 * and returns RESULT_CANCELED. If OK is pressed with nothing checked, an empty string is stored,
 * and the aggregate reads that as every source.
 */
package com.lanrevo.android.currencytable.crypto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevo.android.currencytable.crypto.source.Source;
import com.lanrevo.android.currencytable.crypto.source.help.Helps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the active exchanges; OK saves them, comma-separated, under "active_sources".
 */
public class SourceConfiguration extends Activity implements View.OnClickListener {
	/**
	 * This is a LinkedHashMap, so the saved list follows Config's order rather than the order in
	 * which boxes were ticked.
	 */
	private final Map<String, CheckBox> checkBoxes = new LinkedHashMap<>();
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		prefs = getApplicationContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// contains does an exact match on each key. An empty saved value splits into one empty
		// element, which matches no key, so every box starts unchecked.
		List<String> active = Arrays.asList(prefs.getString("active_sources", "").split(","));
		ViewGroup list = findViewById(R.id.list);
		for (Source source : Config.getSourceMap().values()) {
			// The aggregate source is not arbitrable, so it gets no row.
			if (source.isArbitrable()) {
				// The row is inflated with the list as its parent for layout params, but it is not
				// attached here; addView below attaches it.
				View item = getLayoutInflater().inflate(R.layout.settings_item, list, false);
				((ImageView) item.findViewById(R.id.logo)).setImageResource(source.getLogoId());
				((TextView) item.findViewById(R.id.text_name)).setText(source.getSourceKey());
				CheckBox checkBox = item.findViewById(R.id.checkBox);
				checkBox.setChecked(active.contains(source.getSourceKey()));
				checkBoxes.put(source.getSourceKey(), checkBox);
				list.addView(item);
			}
		}
		findViewById(R.id.okbutton).setOnClickListener(this);
		findViewById(R.id.cancelbutton).setOnClickListener(this);
		// This default means leaving by Back reports a cancellation.
		setResult(RESULT_CANCELED);
		Helps.buildAdContainerView(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okbutton) {
			List<String> keys = new ArrayList<>();
			for (Map.Entry<String, CheckBox> entry : checkBoxes.entrySet()) {
				if (entry.getValue().isChecked()) keys.add(entry.getKey());
			}
			// apply writes to disk later, but SharedPreferences updates its in-memory values at
			// once, so a caller reading them in onActivityResult sees the new list.
			prefs.edit().putString("active_sources", TextUtils.join(",", keys)).apply();
			setResult(RESULT_OK);
		}
		// Both buttons close the screen; only OK changes the result first.
		finish();
	}
}
