package com.lanrevo.android.currencytable.crypto.source.help;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.lanrevo.android.currencytable.crypto.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Helps {

	/**
	 * No ad service is built here: the screen's ad container stays empty and hidden.
	 */
	public static void buildAdContainerView(Activity activity) {
		View container = activity.findViewById(R.id.ad_view_container);
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}

	/**
	 * The drawable of that name, lower-cased with spaces as "_"; the empty drawable when none.
	 */
	public static int getImageId(String name) {
		try {
			return R.drawable.class.getField(name.toLowerCase(Locale.ENGLISH).replace(" ", "_")).getInt(null);
		} catch (Exception e) {
			return R.drawable.empty;
		}
	}

	/**
	 * The first of the two drawables that exists.
	 */
	public static int getDoubleImageId(String name1, String name2) {
		int id = getImageId(name1);
		return id != R.drawable.empty ? id : getImageId(name2);
	}

	public static String[] readFromtosFromPrefs(SharedPreferences prefs, String key) {
		return prefs.getString("fromtos_" + key, "").split(",");
	}

	public static void writeFromtosToPrefs(SharedPreferences prefs, String key, String[] fromtos) {
		prefs.edit().putString("fromtos_" + key, TextUtils.join(",", fromtos)).apply();
	}

	public static String[] removeFromArray(String[] array, int position) {
		List<String> list = new ArrayList<>(Arrays.asList(array));
		list.remove(position);
		return list.toArray(new String[0]);
	}

	public static String[] addToArray(String[] array, String element) {
		String[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}

	/**
	 * The element's position, 0 when it is absent.
	 */
	public static int getPositionInArray(String[] array, String element) {
		return Math.max(0, Arrays.asList(array).indexOf(element));
	}
}
