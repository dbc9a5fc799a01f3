/*
 * Application object that exposes itself as a static singleton, restores stored credentials into
 * SyncManager at startup and sets up the image loader. Login stores one account. When the email
 * differs from the previous user's, login wipes the database and local files, then recreates the
 * database. Logout and reset undo the stored state. The sync timer follows the activity lifecycle:
 * it starts on resume and stops on pause.
 */
package com.siemens.siara;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.siemens.imc.account.Account;
import com.siemens.imc.account.AccountManager;
import com.siemens.imc.security.CipherUtil;
import com.siemens.imc.security.SecureStore;
import com.siemens.imc.map.util.DebugLog;
import com.siemens.siara.download.AttachmentImageDownloader;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.User;
import com.siemens.siara.model.UserDao;
import com.siemens.siara.sync.SyncManager;

import java.io.File;
import java.util.List;

public class SiaraApplication extends Application implements Application.ActivityLifecycleCallbacks {
	/**
	 * Set in the constructor, so getInstance returns null until the platform has constructed the
	 * application.
	 */
	private static SiaraApplication instance;

	private AccountManager credentialStore;
	private com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator fileNameGenerator;

	public SiaraApplication() {
		instance = this;

		// All loggers are switched off before anything else runs.
		Logger.setLoggingEnabled(false);
		Logger.setPrintEnabled(false);
		com.siemens.imc.log.Logger.setDebugEnabled(false);
		com.siemens.imc.log.Logger.setEnabled(false);
		DebugLog.setDebugEnabled(false);
		DebugLog.setLoggingEnabled(false);
		this.credentialStore = new AccountManager(getInstance());
		registerActivityLifecycleCallbacks(this);
	}

	/**
	 * Works depth-first. The first child that can't be deleted makes it return false at once,
	 * leaving later siblings and the directory itself in place; for example, if a directory holds
	 * x and y and x fails, both y and the directory remain. Only directory deletions are logged.
	 */
	private static boolean deleteRecursive(File file) {
		boolean deleted = false;
		if (file != null && file.isDirectory()) {
			for (String child : file.list()) {
				if (!deleteRecursive(new File(file, child)))
					return false;
			}
		}
		boolean isDirectory = file.isDirectory();
		deleted = file.delete();
		if (isDirectory) {
			if (deleted) {
				Logger.debug("siara", "**************** File " + file.getAbsolutePath()
						+ " DELETED *******************");
			} else {
				Logger.debug("siara", "***Could not delete File " + file.getAbsolutePath()
						+ " DELETED *******************");
			}
		}
		return deleted;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("siara", "Starting App");

		Account account = getStoredAccount();
		if (account != null) {
			Logger.debug("siara", "Configuring HTTP with stored user credentials.");
			SyncManager.getInstance().setCredentials(account.getUsername(), account.getPassword());
		} else {
			Logger.debug("siara", "No user credentials stored.");
		}

		// Must exist before the builder below, which reads it through getFileNameGenerator.
		fileNameGenerator = new Md5FileNameGenerator();

		// Thread priority 3, one cached size per image in memory, a disk cache of 50 * 1024 * 1024
		// = 52,428,800 bytes, and LIFO order so the most recently requested images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPriority(3)
			.denyCacheImageMultipleSizesInMemory()
			.imageDownloader(new AttachmentImageDownloader(getApplicationContext()))
			.diskCacheFileNameGenerator(getFileNameGenerator())
			.diskCacheSize(50 * 1024 * 1024)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();

		ImageLoader.getInstance().init(config);
	}

	public static SiaraApplication getInstance() {
		return instance;
	}



	/**
	 * Exactly one account of this type counts as stored. Zero or several yield null, and login
	 * then adds another account.
	 */
	public final Account getStoredAccount() {
		Account[] accounts = credentialStore.getAccounts("com.siemens.siara");
		return accounts.length == 1
				? accounts[0]
				: null;
	}

	public final User getCurrentUser() {
		User result = null;
		Account account = getStoredAccount();
		if (account != null) {
			String email = account.getUsername();

			// The first user row with the stored email is returned; none yields null.
			List<User> users = DataManager.getInstance().getDaoSession().getUserDao().queryBuilder().where(UserDao.Properties.Email.eq(email)).list();
			if (users.size() > 0) {
				result = users.get(0);
			}
		}
		return result;
	}

	public final void login(String email, String password) {
		Account account = getStoredAccount();
		if (account != null) {
			// A different email triggers the wipe. The database goes first, and if that deletion
			// fails the process exits before any files are touched; then files are cleared and a
			// fresh database is set up. The same email only updates the password.
			if (!account.getUsername().equals(email)) {
				Logger.info("siara", "Different user logs in. Deleting all local data.");
				if (!DataManager.getInstance().deleteDatabase()) {
					Logger.error("siara", "Cannot delete old data. Will terminate application for security.");
					System.exit(0);
				}
				clearAppData();
				DataManager.getInstance().setupDatabase();
			}
			account.setUsername(email);
			account.setPassword(password);
			saveUsername(email);
			credentialStore.updateAccount(account);
		} else {
			// With no stored account, as after clearCredentials, the last username saved in
			// preferences decides whether local data belongs to someone else; if none was saved,
			// nothing is wiped.
			String storedUsername = getStoredUsername();
			if (storedUsername != null && !storedUsername.equals(email)) {
				Logger.info("siara", "Different user logs in. Deleting all local data.");
				if (!DataManager.getInstance().deleteDatabase()) {
					Logger.error("siara", "Cannot delete old data. Will terminate application for security.");
					System.exit(0);
				}
				clearAppData();
				DataManager.getInstance().setupDatabase();
			}
			account = new Account();
			account.setAccountType("com.siemens.siara");
			account.setUsername(email);
			account.setPassword(password);
			saveUsername(email);
			credentialStore.addAccount(account);
		}
		SyncManager manager = SyncManager.getInstance();
		manager.setCredentials(email, password);
		manager.startSyncTimer();
	}

	/**
	 * The saved last username stays in preferences, so a later login with another email still
	 * wipes the old user's data.
	 */
	public final void clearCredentials() {
		credentialStore.clearAccounts("com.siemens.siara");
		SyncManager manager = SyncManager.getInstance();
		manager.stopSyncTimer();
		manager.setCredentials(null, null);
	}

	/**
	 * Returns only whether the database deletion worked; files are cleared and the database
	 * recreated either way.
	 */
	public final boolean resetData() {
		clearCredentials();
		boolean result = DataManager.getInstance().deleteDatabase();
		clearAppData();
		DataManager.getInstance().setupDatabase();
		return result;
	}

	public final com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator getFileNameGenerator() {
		return fileNameGenerator;
	}

	/**
	 * The value under "last_username" is stored encrypted; saveUsername encrypts it and this
	 * decrypts it, both through SecureStore.
	 */
	private String getStoredUsername() {
		SharedPreferences settings = getPreferences();
		String email = settings.getString("last_username", null);
		return email != null
				? SecureStore.decrypt(this, email)
				: null;
	}

	private void saveUsername(String email) {
		SharedPreferences settings = getPreferences();
		email = SecureStore.encrypt(this, email);
		settings.edit().putString("last_username", email).apply();
	}

	public SharedPreferences getPreferences() {
		return getSharedPreferences("common", Application.MODE_PRIVATE);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Paired with onActivityPaused, so syncing runs only while some activity is resumed. When
		// switching activities, the timer stops on the old one's pause and restarts on the new
		// one's resume.
		SyncManager.getInstance().startSyncTimer();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		SyncManager.getInstance().stopSyncTimer();
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	/**
	 * Returns null when the private files directory is missing or the pictures subdirectory can't
	 * be created.
	 */
	public File getPicturesDir() {
		File result = null;
		File dir = getFilesDir();
		if (dir == null) {
			Logger.error("siara", "Private files directory does not exist.");
		} else {
			dir = new File(dir, "pictures");
			if (dir.exists() || dir.mkdirs()) {
				Logger.debug("siara", "Using private picture directory at %s", dir.getAbsolutePath());
				result = dir;
			} else {
				Logger.error("siara", "Cannot create private picture directory at %s", dir.getAbsolutePath());
			}
		}
		return result;

	}

	public File getExternalPicturesDir() {
		// May be null when shared storage is unavailable; clearDirectory skips null.
		File result = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		Logger.debug("siara", "Using picture directory: " + result);
		return result;
	}

	/**
	 * Clears all local app data.
	 */
	private void clearAppData() {
		CipherUtil.clearKey();

		// Delete the app data directory, but preserve the "lib" entry.
		File dir = getCacheDir();
		// The cache directory's parent is treated as the app's data directory. The cache directory
		// is one of its entries, so it is deleted as well.
		dir = new File(dir.getParent());
		clearDirectory(dir);

		// Delete pictures.
		clearDirectory(getPicturesDir());
		// getPicturesDir creates the directory if it is missing, so this call may leave an empty
		// pictures directory behind.
		clearDirectory(getExternalPicturesDir());
	}

	/**
	 * Only top-level entries named lib are spared. Deeper lib entries go with their parent, and
	 * the directory itself stays. Null or missing directories are skipped.
	 */
	private void clearDirectory(File dir) {
		if (dir != null && dir.exists()) {
			for (String filename : dir.list()) {
				if (!filename.equals("lib")) {
					deleteRecursive(new File(dir, filename));
				}
			}
		}
	}
}
