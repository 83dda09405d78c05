// Stub, a host part: a Robolectric shadow of the hidden platform class
// android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority. On SDK 35
// LocalActivityManager.startActivity asks it about each intent and throws under Robolectric, which
// runs no SDK sandbox; here no intent is an SDK sandbox activity intent.
package com.veltato.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.Context;
import android.content.Intent;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Both arguments are ignored here, unlike the platform method, which examines the intent.
		return false;
	}
}
