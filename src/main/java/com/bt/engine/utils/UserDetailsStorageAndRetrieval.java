/*
 * Keeps user credentials encrypted in the app's default shared preferences and reads them back.
 * encodeAndStore makes a new salt and UUID string, stores them under smes and smek, and derives an
 * AES key from them with getSecretKey. It then stores a random IV under smcc, encrypts each
 * credential with AES/CBC/PKCS5Padding and saves the Base64 text under smune/smpse or
 * nwsmune/nwsmpse, depending on apiType. retieveAndDecrypt and retieveAndDecryptIndividualVariable
 * rebuild the same key and IV from those entries, so they only return data after a store has run.
 * Each store replaces the salt, key and IV and rewrites all four credential entries together.
 */
package com.bt.engine.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.synevio.engine.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class stores the user details to shared preference and retrieves the
 * user details from the shared preference
 * 
 * 
 */
@SuppressLint("NewApi")
public class UserDetailsStorageAndRetrieval {

	/**
	 * 16 bytes is the AES block size, which is the IV length that CBC mode requires.
	 */
	private static int IV_LEN = 16;

	/**
	 * Derives the AES secret key from the UUID and the Base64 encoded salt
	 * using password based encryption
	 * 
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * 
	 */
	private static SecretKey getSecretKey(String uUID, String generateSalt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// If the device has no provider for this PBE algorithm, getInstance throws
		// NoSuchAlgorithmException; every caller catches it and reports failure.
		SecretKeyFactory factory = SecretKeyFactory
				.getInstance("PBEWithSHA256And256BitAES-CBC-BC"); // $NON-NLS-1$

		// The salt is stored as Base64 text, so it is decoded back to the raw 20 bytes before key
		// derivation.
		byte[] salt = Base64.decode(generateSalt, Base64.DEFAULT); // take string
																// and de-encode
																// back to byte
																// array
		KeySpec spec = new PBEKeySpec(uUID.toCharArray(), salt, 1021, 256);
		// The PBEKeySpec asks for 1021 iterations and a 256-bit key, with the UUID string as the
		// password.
		SecretKey tmp = factory.generateSecret(spec);
		// The derived key's raw bytes are rewrapped as an "AES" key so the AES cipher accepts
		// them.
		SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES"); // $NON-NLS-1$

		return secret;
	}

	/**
	 * Encodes and store the user details into shared preference
	 * 
	 * @param userName
	 * @param wisprPassword
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean encodeAndStore(String userName, String wisprPassword,
			String nonWisprUsername, Context context, String apiType) {
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = preferences.edit();
			
			byte[] saltByte = generateSalt();
			String secretKey = generateUUID();
			String saltString = Base64.encodeToString(saltByte, Base64.DEFAULT);
			
			// The salt and UUID are committed before any encryption, so they stay saved even if a
			// later step throws.
			edit.putString(context.getResources().getString(R.string.smes),saltString);
			edit.putString(context.getResources().getString(R.string.smek),secretKey);
			edit.commit();
			
			// The salt is read back from preferences rather than taken from saltString, so the key
			// comes from the same stored text that the readers will decode.
			SecretKey key = getSecretKey(secretKey, preferences.getString(context.getResources().getString(R.string.smes),""));

			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding"); // $NON-NLS-1$

			byte[] initByte = iv();
			IvParameterSpec initVec = new IvParameterSpec(initByte);

			String initvector = Base64.encodeToString(initByte,Base64.DEFAULT);

			// The IV must be stored, because decryption needs the exact bytes used here.
			edit.putString(context.getResources().getString(R.string.smcc),initvector);
			edit.commit();

			// The cipher is initialised once; each doFinal resets it to this key and IV, so all
			// values are encrypted under the same IV. The decrypt methods depend on this, because
			// they also call init once.
			c.init(Cipher.ENCRYPT_MODE, key, initVec);
			byte[] encodedUserNameBytes = c.doFinal(userName.getBytes("UTF-8")); // $NON-NLS-1$
			byte[] encodedWisprPasswordBytes = c.doFinal(wisprPassword
					.getBytes("UTF-8")); // $NON-NLS-1$

			byte[] encodedNonWisprUsernameBytes = null;
			// The third value is encrypted only for "dev api", so nonWisprUsername may be null for
			// other types. A null apiType throws here; that is caught below, and false is returned
			// after salt, key and IV are already saved.
			if (apiType.equals("dev api"))
				encodedNonWisprUsernameBytes = c.doFinal(nonWisprUsername.getBytes("UTF-8")); // $NON-NLS-1$

			String userNameEncodedString = Base64.encodeToString(encodedUserNameBytes,Base64.DEFAULT);
			String wisprPasswordEncodedString = Base64.encodeToString(encodedWisprPasswordBytes,Base64.DEFAULT);
			String nonwisprUsernameEncodedString = null;
			if (apiType.equals("dev api"))
				nonwisprUsernameEncodedString = Base64.encodeToString(encodedNonWisprUsernameBytes,Base64.DEFAULT);

			// For "non dev api", the credentials go under the nw keys and smune/smpse are blanked.
			// Any other apiType uses smune/smpse, and only "dev api" also fills nwsmune. All four
			// entries are written in every case, so values from an earlier store never survive.
			if (apiType.equals("non dev api")) {
				edit.putString(context.getResources().getString(R.string.nwsmune),userNameEncodedString);
				edit.putString(context.getResources().getString(R.string.nwsmpse),wisprPasswordEncodedString);
				edit.putString( context.getResources().getString(R.string.smune),"");
				edit.putString(context.getResources().getString(R.string.smpse),"");
				edit.commit();
			}

			else {
				edit.putString(context.getResources().getString(R.string.smune),userNameEncodedString);
				edit.putString(context.getResources().getString(R.string.smpse),wisprPasswordEncodedString);
				if (apiType.equals("dev api"))
					edit.putString(context.getResources().getString(R.string.nwsmune),nonwisprUsernameEncodedString);
				else
					edit.putString(context.getResources().getString(R.string.nwsmune), "");
				edit.putString(context.getResources().getString(R.string.nwsmpse), "");
				edit.commit();

			}
			// True means that no step threw; the commit results are not checked.
			return true;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception ends up here; entries committed before the failure stay in preferences.
		return false;

	}

	/**
	 * This function generates UUID
	 * 
	 * @return
	 */
	private static String generateUUID() {
		// A random UUID string serves as the password input to key derivation and is stored in
		// plain text under smek.
		return UUID.randomUUID().toString();
	}

	/**
	 * This function generates Salt needed for encryption
	 * 
	 * @return
	 */
	private static byte[] generateSalt() {
		// The salt comes from java.util.Random seeded with the current time in milliseconds and
		// filled with 20 bytes.
		Random random = new Random();
		random.setSeed(System.currentTimeMillis());

		byte[] salt = new byte[20];
		random.nextBytes(salt);
		return salt;
	}

	/**
	 * Retrieves and decrypt the user credentials from shared preference
	 * 
	 * @param activity
	 * @return
	 */
	@SuppressLint("NewApi")
	public static HashMap<String, String> retieveAndDecrypt(Context activity) {
		// The result maps the resource-defined username, password and optional third key names to
		// plain text. The method returns null when nothing usable is stored or decryption fails.
		HashMap<String, String> map = new HashMap<>();

		try {

			SharedPreferences preference = PreferenceManager		
					.getDefaultSharedPreferences(activity.getApplicationContext());

			// Without the salt, the IV or the UUID, the key and IV cannot be rebuilt, so the
			// method stops here.
			if (preference.getString(activity.getResources().getString(R.string.smes), "").equals("")|| preference.getString(activity.getResources().getString(R.string.smcc), "").equals(""))
				return null;
			if (preference.getString(activity.getResources().getString(R.string.smek), "").equals(""))
				return null;
			// The check passes when either the smune/smpse pair or the nwsmune/nwsmpse pair is
			// set; the first alternative is covered by the third. Example: after a "non dev api"
			// store, smune is empty but both nw entries are set, so the check passes.
			if (!((!preference.getString(activity.getResources().getString(R.string.smune), "").equals("")
				&& !preference.getString(activity.getResources().getString(R.string.smpse), "").equals("")
				&& !preference.getString(activity.getResources().getString(R.string.nwsmune), "").equals(""))
				|| (!preference.getString(activity.getResources().getString(R.string.nwsmune), "").equals("") 
				&& !preference.getString(activity.getResources().getString(R.string.nwsmpse), "").equals(""))
				|| (!preference.getString(activity.getResources().getString(R.string.smune),"").equals("") 
				&& !preference.getString(activity.getResources().getString(R.string.smpse),"").equals(""))))
				return null;

			SecretKey key = getSecretKey(preference.getString(activity.getResources().getString(R.string.smek),""),preference.getString(activity.getResources().getString(R.string.smes),""));

			String initString = preference.getString(activity.getResources().getString(R.string.smcc), "");

			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding"); // $NON-NLS-1$

			byte[] encodedUserNameBytes, encodedWisprPasswordBytes, encodedNonWisprUsernameBytes ;
			encodedUserNameBytes = encodedWisprPasswordBytes = encodedNonWisprUsernameBytes = null;
			
			// An empty smune marks the "non dev api" layout. In that case the nw pair is decrypted
			// but reported under the same username and password map keys.
			if (preference.getString(activity.getResources().getString(R.string.smune), "").equals("")) {
				encodedUserNameBytes = Base64.decode(preference.getString(activity.getResources().getString(R.string.nwsmune),""), Base64.DEFAULT);
				encodedWisprPasswordBytes = Base64.decode(preference.getString(activity.getResources().getString(R.string.nwsmpse), ""), Base64.DEFAULT);

			} else {
				encodedUserNameBytes = Base64.decode(preference.getString(activity.getResources().getString(R.string.smune),""), Base64.DEFAULT);
				encodedWisprPasswordBytes = Base64.decode(preference.getString(activity.getResources().getString(R.string.smpse), ""),Base64.DEFAULT);

				// In the smune layout, a non-empty nwsmune means a "dev api" store, which also
				// encrypted the third value.
				if (!preference.getString(activity.getResources().getString(R.string.nwsmune), "").equals(""))
					encodedNonWisprUsernameBytes = Base64.decode(preference.getString(activity.getResources().getString(R.string.nwsmune), ""),Base64.DEFAULT);

			}

			byte[] decodedInitBytes = Base64.decode(initString,Base64.DEFAULT);

			IvParameterSpec initVec = new IvParameterSpec(decodedInitBytes);

			// One init covers all three doFinal calls, which matches how encodeAndStore encrypted
			// them under a single IV.
			c.init(Cipher.DECRYPT_MODE, key, initVec);
			String decodedUserName = new String(c.doFinal(encodedUserNameBytes),"UTF-8"); 
			map.put(activity.getResources().getString(R.string.HashMapUsernameKey),decodedUserName);// $NON-NLS-1$

			String decodedPassword = new String(c.doFinal(encodedWisprPasswordBytes), "UTF-8"); // $NON-NLS-1$
			map.put( activity.getResources().getString(R.string.HashMapPasswordKey), decodedPassword); // $NON-NLS-1$

			// This is the same condition under which encodedNonWisprUsernameBytes was decoded
			// above, so the third value is decrypted only when it was stored.
			if (!preference.getString(activity.getResources().getString(R.string.smune),"").equals("")&& !preference.getString(activity.getResources().getString(R.string.nwsmune),"").equals("")) {
				String decodedNonWisprUsername = new String(c.doFinal(encodedNonWisprUsernameBytes),"UTF-8"); // $NON-NLS-1$
				map.put(activity.getResources().getString(R.string.HashMapNonWisprUsernameKey), decodedNonWisprUsername); // $NON-NLS-1$
			}

			return map;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A key or IV that does not match the ciphertext usually surfaces as BadPaddingException;
		// it also leads here and gives null.
		return null;
	}

	private static byte[] iv() {
		byte[] iv = new byte[IV_LEN];
		// The 16 IV bytes come from an unseeded java.util.Random.
		Random random =  new Random(); 		// Create the vector (just random)
        random.nextBytes(iv);
        
        return iv;
	}

	/**
	 * This function can be called if we need to get a specific stores user details
	 * @param context
	 * @param keyString - whetehr we need to retireve username or password 
	 * @return - decrypted text for requested input. 
	 */
	public static String retieveAndDecryptIndividualVariable(
			Context context, int keyString) {
		// keyString is a resource id whose string names the preference entry. Example:
		// R.string.smpse returns the decrypted password after any store other than "non dev api".
		String decodedString = "";
		try {

			SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(context.getApplicationContext());

			if (preference.getString(context.getResources().getString(R.string.smes), "").equals("")
					|| preference.getString(context.getResources().getString(R.string.smcc), "").equals(""))
				return "";
			if (preference.getString(context.getResources().getString(R.string.smek), "").equals(""))
				return "";

			// A blank entry, as encodeAndStore writes for the layout that was not used, gives ""
			// without any decryption.
			if (preference.getString(context.getResources().getString(keyString), "").equals("")) {
					return "";
			}
				
			SecretKey key = getSecretKey(preference.getString(context.getResources().getString(R.string.smek),""),preference.getString(context.getResources().getString(R.string.smes),""));

			String initString = preference.getString(context.getResources().getString(R.string.smcc), "");

			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding"); // $NON-NLS-1$

			byte[] encodedStringBytes = Base64.decode(preference.getString(context.getResources().getString(keyString),""), Base64.DEFAULT);

			byte[] decodedInitBytes = Base64.decode(initString, Base64.DEFAULT);

			IvParameterSpec initVec = new IvParameterSpec(decodedInitBytes);

			c.init(Cipher.DECRYPT_MODE, key, initVec);

			decodedString = new String(c.doFinal(encodedStringBytes), "UTF-8");
			return decodedString; // $NON-NLS-1$

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// "" covers both missing data and any failure, so callers cannot tell an empty value from
		// an error.
		return "";
	}

}
