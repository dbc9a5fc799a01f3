/*
 * Encrypts and decrypts strings for storage in shared preferences and hands out a separate
 * preferences file for each account type. The key text joins a random seed kept in an app-private
 * file, a fixed string and the app label. A salt is created once and kept in the app's default
 * preferences, and each encrypt call uses a fresh IV that is prefixed to its output. CipherUtil
 * performs the cipher work and TextCodec turns bytes into text and back.
 */
package com.siemens.imc.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/**
 * This class provides an encrypted view for android shared preferences
 * @see {@link SharedPreferences}
 *
 */
public class SecureStore extends PreferenceActivity {
	/**
	 * Used only to create the seed; set in the static block at the end of the class.
	 */
	private static final SecureRandom random;
	
	/**
	 * Records accountType in the string set under "accountType" and returns a file named after the
	 * package, the account type and "_account".
	 */
	public static final SharedPreferences getAccountPreferences(final Context context, final String accountType){
		SharedPreferences preferences = getPreferences(context);
		Set<String> accountTypes = preferences.getStringSet("accountType", null);
		if(accountTypes == null){
			accountTypes = new HashSet<String>();
		}
		if(!accountTypes.contains(accountType)){
			accountTypes.add(accountType);
			SharedPreferences.Editor editor = preferences.edit();
			// The key is removed and committed before the set is put back, so the put counts as a
			// change even if accountTypes is the same Set object the preferences returned.
			editor.remove("accountType");
			editor.commit();
			editor.putStringSet("accountType", accountTypes);
			editor.commit();
		}	
		
		preferences = context.getSharedPreferences(context.getPackageName() + "_" + accountType + "_account", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		
		return preferences;
	}
	
	//::::::::::::::::::::::::::
	//:: Encryption           ::
	//::::::::::::::::::::::::::
	
	private static final SharedPreferences getPreferences(final Context context){
		return context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}


	/**
	 * The first call makes a 130-bit random number, writes it in base 32 (at most 26 digits, at 5
	 * bits each) and stores it; later calls read that file back one byte per character.
	 */
	private static String readOrCreateSeed(final Context context) throws IOException{
		final File seedFile = new File(context.getFilesDir(), "a.wav");
		if(seedFile.exists()){
			final FileInputStream is = context.openFileInput("a.wav");

			StringBuilder seed = new StringBuilder();
			int b;
			while((b = is.read()) != -1){
				seed.append((char)b);
			}
			is.close();

			return seed.toString();
		}
		else{
			final String seed = new BigInteger(130, random).toString(32);
			final FileOutputStream fos = context.openFileOutput("a.wav", Context.MODE_PRIVATE);
			fos.write(seed.getBytes());
			fos.close();

			return seed;
		}
	}

	/**
	 * Returns null if the seed file cannot be read or written.
	 */
	private static String buildKey(final Context context){
		String seed = null;
		try{
			seed = readOrCreateSeed(context) + "4%663?4L\""+getAppLabel(context);
		} catch(IOException e){

		}
		return seed;
	}

	private static String getAppLabel(final Context context) {  
		final PackageManager pm = context.getApplicationContext().getPackageManager();  
		ApplicationInfo ai;  
		try {  
			ai = pm.getApplicationInfo( context.getPackageName(), 0);  
		} catch (final PackageManager.NameNotFoundException e) {  
			ai = null;  
		}  
		return (String) pm.getApplicationLabel(ai);  
	}
	
	/**
	 * Only decrypt uses this, with autoCreate false, for values without an IV prefix; it returns
	 * null when none is stored.
	 */
	private static byte[] getIv(final Context context, boolean autoCreate)throws NoSuchAlgorithmException{
		byte[] iv = null;
		final SharedPreferences preferences = getPreferences(context);
		final String stored = preferences.getString("iv", null);
		if(stored == null){
			if (autoCreate)
			{
				iv = CipherUtil.generateIv();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("iv", TextCodec.encode(iv));
				editor.commit();
			}
		}
		else{
			iv = TextCodec.decode(stored);
		}

		return iv;
	}

	/**
	 * One salt is shared by all values; decrypt never creates it, so it passes null when none is
	 * stored.
	 */
	private static byte[] getSalt(final Context context, boolean autoCreate)throws NoSuchAlgorithmException{
		byte[] salt = null;
		final SharedPreferences preferences = getPreferences(context);
		final String stored = preferences.getString("salt", null);
		if(stored == null)
		{
			if(autoCreate)
			{
				salt = CipherUtil.generateSalt();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("salt", TextCodec.encode(salt));
				editor.commit();
			}
		}
		else{
			salt = TextCodec.decode(stored);
		}

		return salt;
	}

	/**
	 * Output has the form "ivText:cipherText"; a null input, an algorithm error or a null
	 * ciphertext gives null.
	 */
	public static String encrypt(final Context context, final String value){
		String encrypted = null;
		if(value != null)
		{
			try {
				final byte[] salt = getSalt(context, true);
				final byte[] iv = CipherUtil.generateIv();
				final String cipherText = TextCodec.encode(CipherUtil.encrypt(buildKey(context), value, salt, iv));
				if (cipherText != null)
					encrypted = TextCodec.encode(iv) + ":" + cipherText;
			} catch (NoSuchAlgorithmException e) {
				
			}
		}
		return encrypted;
	}

	public static String decrypt(final Context context, final String value){
		String plain = null;
		if(value != null){
			try {
				final byte[] salt = getSalt(context, false);
				final String[] parts = value.split(":");
				// Two parts are read as IV and ciphertext; a single part is treated as ciphertext
				// alone, decrypted with the IV stored under "iv".
				final byte[] iv = parts.length == 2 ? TextCodec.decode(parts[0]) : getIv(context, false);
				final byte[] decrypted = CipherUtil.decrypt(buildKey(context), TextCodec.decode(parts[parts.length - 1]), salt, iv);
				
				if (decrypted != null)
					plain = new String(decrypted, "UTF-8");
				
			} catch (NoSuchAlgorithmException e) {

			}
			catch (UnsupportedEncodingException e) {
				
			}
		}
		return plain;
	}

	static {
		// Runs once when the class is loaded, before any static method can create a seed.
		random = new SecureRandom();
	}

}
