// Stand-in for Google's User Messaging Platform (consent): see UserMessagingPlatform.
package com.google.android.ump;

public class FormError {
}
