package com.siemens.imc.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.siemens.imc.security.SecureStore;

/**
 * Credential store: one account per account type, username and password kept encrypted in the
 * account's preferences.
 */
public class AccountManager {
	private final Context context;

	/** Only keeps the context; preferences are opened on use. */
	public AccountManager(Context context) {
		this.context = context;
	}

	/** Never null; empty when no account of this type is stored. */
	public Account[] getAccounts(String accountType) {
		SharedPreferences preferences = SecureStore.getAccountPreferences(context, accountType);
		String username = preferences.getString("username", null);
		if (username == null) {
			return new Account[0];
		}
		Account account = new Account();
		account.setAccountType(accountType);
		account.setUsername(SecureStore.decrypt(context, username));
		account.setPassword(SecureStore.decrypt(context, preferences.getString("password", null)));
		return new Account[] { account };
	}

	public void addAccount(Account account) {
		SecureStore.getAccountPreferences(context, account.getAccountType()).edit()
			.putString("username", SecureStore.encrypt(context, account.getUsername()))
			.putString("password", SecureStore.encrypt(context, account.getPassword()))
			.commit();
	}

	public void updateAccount(Account account) {
		addAccount(account);
	}

	public void clearAccounts(String accountType) {
		SecureStore.getAccountPreferences(context, accountType).edit().clear().commit();
	}
}
