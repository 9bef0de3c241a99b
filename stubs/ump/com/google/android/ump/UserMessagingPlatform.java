// Stand-in for Google's User Messaging Platform (consent), which no registry here serves: only the
// members that the app calls. It answers that no consent form is needed.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}

	private static final ConsentInformation INFORMATION = new ConsentInformation();

	public static ConsentInformation getConsentInformation(Context context) {
		return INFORMATION;
	}

	/** No form can be loaded: there is none. */
	public static void loadConsentForm(Activity activity, OnConsentFormLoadSuccessListener success,
			OnConsentFormLoadFailureListener failure) {
		failure.onConsentFormLoadFailure(new FormError());
	}
}
