package com.siemens.imc.account;

/**
 * A stored login: account type, username (the email address) and password.
 */
public class Account {
	private String accountType;
	private String username;
	private String password;

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** The username is the email address. */
	public String getEmail() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
