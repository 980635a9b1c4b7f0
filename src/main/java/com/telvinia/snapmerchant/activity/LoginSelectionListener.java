/*
 * Maps the login radio group's choice onto LoginActivity.loginSelectionMode, which doLiciousLogin
 * sends as loginMode: radioMerchant gives "merchant", radioSubMerchant gives "subMerchant", and
 * any other id leaves it unchanged.
 */
package com.telvinia.snapmerchant.activity;

import android.widget.RadioGroup;

import com.telvinia.snapmerchant.R;

class LoginSelectionListener implements RadioGroup.OnCheckedChangeListener {

	final LoginActivity							loginActivity;

	LoginSelectionListener(final LoginActivity activity) {
		this.loginActivity = activity;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {

		if (checkedId == R.id.radioMerchant) {
			loginActivity.loginSelectionMode="merchant";
		} else if (checkedId == R.id.radioSubMerchant) {
			loginActivity.loginSelectionMode="subMerchant";
		}
	}
}
