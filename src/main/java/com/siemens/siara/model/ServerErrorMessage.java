/*
 * Holds an error message id and message text. getLocalizedMessage looks the id up as a string
 * resource name in the application's package and returns the translated text. If no such resource
 * exists, it logs the miss and falls back to the plain message.
 */
package com.siemens.siara.model;

import android.content.res.Resources;

import com.siemens.siara.SiaraApplication;
import com.siemens.siara.logging.Logger;

public class ServerErrorMessage extends ErrorMessage {

	private String id;

	public ServerErrorMessage() {
	}

	public ServerErrorMessage(String id, String message) {
		super(message);
		setId(id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getLocalizedMessage() {
		SiaraApplication application = SiaraApplication.getInstance();
		String packageName = application.getPackageName();
		// getIdentifier returns 0 when no string resource has this name.
		int resourceId = application.getResources().getIdentifier(
				this.id, "string", packageName);
		String localized;
		try {
			// A resource id of 0 makes getString throw NotFoundException, and that exception sends
			// the method to the fallback branch.
			localized = application.getResources().getString(resourceId);
		} catch (Resources.NotFoundException e) {
			Logger.error("siara", "Cannot find translation resource for " + id);
			localized = getMessage();
		}
		return localized;
	}
}
