/*
 * On token refresh, starts RegisterService so the new GCM token is fetched and compared.
 */
package com.belvalin.push.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TokenListenerService extends InstanceIDListenerService {
	@Override
	public void onTokenRefresh() {
		//重新注册token
		startService(new Intent(this, RegisterService.class));
	}
}
