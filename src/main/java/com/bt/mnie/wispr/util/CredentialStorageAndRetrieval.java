/*
 * Encrypts up to three credential strings with AES in CBC mode and keeps them Base64-encoded in
 * the default SharedPreferences, next to the UUID passphrase, salt and IV needed to decrypt them.
 * encodeAndStore makes a fresh salt, passphrase and IV on each call, derives the key through
 * getSecretKey, and writes all four credential entries, filling or blanking each according to
 * apiType. The two retrieval methods read the same preference keys, derive the key again from the
 * stored passphrase and salt, and decrypt with the stored IV. Failures are printed and reported as
 * false, null or "".
 */
package com.bt.mnie.wispr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.bt.mnie.wispr.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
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

public class CredentialStorageAndRetrieval {
	
		/**
		 * 16 bytes is the AES block size, which is the IV length CBC needs in IvParameterSpec.
		 */
		private static int IV_LEN = 16;
			
		// Derives an AES key from the stored passphrase (smek) and Base64 salt (smes).
		private static SecretKey getSecretKey(String smek, String smes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		    
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");
			  
			  // Decoding the Base64 text gives back the exact salt bytes that were stored.
			  // PBEKeySpec throws IllegalArgumentException on an empty salt, so an empty smes
			  // fails here.
			  byte[] saltBa1 = android.util.Base64.decode(smes, android.util.Base64.DEFAULT);
			  // Uses 1021 iterations and asks for a 256-bit key. These must stay equal to the
			  // values used at storage time, or old entries no longer decrypt.
			  KeySpec pbKeySpec =  new PBEKeySpec(smek.toCharArray(), saltBa1, 1021, 256);
			  Key secretKey = factory.generateSecret(pbKeySpec);
			  // The derived bytes are wrapped again under the "AES" algorithm name so that the AES
			  // Cipher accepts them as its key.
			  SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
		  
		  
		  return secret;
		}
		
	/**
	 * Returns true once every entry is committed, and false after any exception. With apiType "non
	 * dev api", the first two values go under nwsmune/nwsmpse and smune/smpse are blanked. With
	 * "dev api", all three values are stored and the third goes under nwsmune. Any other value
	 * stores only the first two under smune/smpse. nonWISPrUsename is read only for "dev api".
	 */
	public static boolean encodeAndStore(String mnieUsername, String msisdnPassword, String nonWISPrUsename, Context context, String apiType){
		
		String encodedBase64Sdata1String;
		
		byte[] sdata1, sdata2, sdata3;	
		
		try{
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	    	SharedPreferences.Editor mEditor = pref.edit();
	    	
	    	byte[] salt = generateSalt();
			String smek = generateUUID();
			String encodedBase64Smes = Base64.encodeToString(salt, Base64.DEFAULT);
					
			// The passphrase and salt are committed before the key is derived, because every later
			// read derives the key from these stored strings.
			mEditor.putString(context.getResources().getString(R.string.smes),encodedBase64Smes);
			mEditor.putString(context.getResources().getString(R.string.smek),smek);
			mEditor.commit();

			// The salt is read back from the preferences rather than taken from the local bytes,
			// so this call goes down the same decode path that retrieval uses.
			String smesValueFromPrefs = pref.getString(context.getResources().getString(R.string.smes),"");

			SecretKey secret = getSecretKey(smek, smesValueFromPrefs);

					
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// One IV is drawn for this store and saved under smcc. All three values are encrypted
			// with it, so retrieval needs only this single IV.
			byte[] iv = iv();
			IvParameterSpec ivspec = new IvParameterSpec(iv);

			String encodedIV = Base64.encodeToString(iv, Base64.DEFAULT);
			mEditor.putString(context.getResources().getString(R.string.smcc),encodedIV);
			mEditor.commit();

			// After doFinal, a Cipher returns to its initialised state, so each value below is
			// encrypted on its own with the same key and IV. For example, a 3-byte username pads
			// to 16 ciphertext bytes, which become 24 Base64 characters plus the newline that
			// DEFAULT adds.
			cipher.init(Cipher.ENCRYPT_MODE,secret, ivspec);
			
			sdata1 = cipher.doFinal(mnieUsername.getBytes("UTF-8"));
			sdata2 = cipher.doFinal(msisdnPassword.getBytes("UTF-8"));
			sdata3 = null;
		
			if(apiType.equals("dev api"))
				sdata3 = cipher.doFinal(nonWISPrUsename.getBytes("UTF-8"));
			
			encodedBase64Sdata1String = Base64.encodeToString(sdata1, Base64.DEFAULT);
			String encodedBase64Sdata2String = Base64.encodeToString(sdata2, Base64.DEFAULT);
			String encodedBase64Sdata3String = null;
			
			if(apiType.equals("dev api"))
				encodedBase64Sdata3String = Base64.encodeToString(sdata3, Base64.DEFAULT);
			
			// Both blanked entries are overwritten here, so the emptiness tests in
			// retieveAndDecrypt can tell the two layouts apart.
			if(apiType.equals("non dev api")){
				mEditor.putString(context.getResources().getString(R.string.nwsmune),encodedBase64Sdata1String);
				mEditor.putString(context.getResources().getString(R.string.nwsmpse),encodedBase64Sdata2String);
				mEditor.putString(context.getResources().getString(R.string.smune),"");
				mEditor.putString(context.getResources().getString(R.string.smpse),"");
				mEditor.commit();
				
				return true;
			
			}else{
	            
				mEditor.putString(context.getResources().getString(R.string.smune),encodedBase64Sdata1String);
		        mEditor.putString(context.getResources().getString(R.string.smpse),encodedBase64Sdata2String);
			   
			    if(apiType.equals("dev api"))
			   		mEditor.putString(context.getResources().getString(R.string.nwsmune),encodedBase64Sdata3String);
			    else
			    	mEditor.putString(context.getResources().getString(R.string.nwsmune),"");
			   
			   // nwsmpse is always blanked in this branch; only the "non dev api" layout uses it.
			   mEditor.putString(context.getResources().getString(R.string.nwsmpse),"");
			   mEditor.commit();
			   return true;
		   
		   }
			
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
		} catch(Exception e){
			e.printStackTrace();
		}
		
		// Reached only through one of the catch blocks above.
		return false;
			
	}


	/**
	 * Gives a random 36-character UUID string, which serves as the PBE passphrase stored under
	 * smek.
	 */
	private static String generateUUID() {
		
		UUID idOne = UUID.randomUUID();
		return idOne.toString();
	
	}
	
	/**
	 * Gives 20 bytes from java.util.Random, seeded with the current time in milliseconds. Its
	 * Base64 form is stored under smes.
	 */
	private static byte[] generateSalt(){
		
		Random r = new Random();
		r.setSeed(System.currentTimeMillis());
		byte[] saltBa = new byte[20];
		
		r.nextBytes(saltBa);
		
		return saltBa;
	}
	
	/**
	 * Returns a map with the username and password under keys taken from string resources. A third
	 * entry is added only when smune and nwsmune are both set. Returns null when smes, smcc or
	 * smek is empty, when no complete credential pair is present, or after any exception.
	 */
	public static HashMap<String, String> retieveAndDecrypt(Context context){
		
		String sdata1String, sdata2String,  sdata3String;
		byte[] sdata1,sdata2, sdata3;
		
		HashMap<String, String> hashmap = new HashMap<String, String>();
		
		try {
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			
			if(!pref.getString(context.getResources().getString(R.string.smes),"").equals("") &&
					!pref.getString(context.getResources().getString(R.string.smcc),"").equals("") && 
					!pref.getString(context.getResources().getString(R.string.smek),"").equals("")){
			
				
				// In practice this passes when the smune/smpse pair or the nwsmune/nwsmpse pair is
				// fully set.
				if((!pref.getString(context.getResources().getString(R.string.smune),"").equals("") &&
				!pref.getString(context.getResources().getString(R.string.smpse),"").equals("") &&
				!pref.getString(context.getResources().getString(R.string.nwsmune),"").equals("")) || 
				(!pref.getString(context.getResources().getString(R.string.nwsmune),"").equals("") 
						&& !pref.getString(context.getResources().getString(R.string.nwsmpse),"").equals(""))
					|| 
					(!pref.getString(context.getResources().getString(R.string.smune),"").equals("") &&
						!pref.getString(context.getResources().getString(R.string.smpse),"").equals(""))
						){
				
					SecretKey secret = getSecretKey(pref.getString(context.getResources().getString(R.string.smek),""), pref.getString(context.getResources().getString(R.string.smes),""));
					String encodedBase64IV = pref.getString(context.getResources().getString(R.string.smcc),"");
					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					
					// An empty smune marks the "non dev api" layout, so the pair is read from the
					// nw entries. Otherwise nwsmune, when present, holds the third value.
					if(pref.getString(context.getResources().getString(R.string.smune),"").equals("")){
						sdata1 = Base64.decode(pref.getString(context.getResources().getString(R.string.nwsmune),""), Base64.DEFAULT);
						sdata2 = Base64.decode(pref.getString(context.getResources().getString(R.string.nwsmpse),""), Base64.DEFAULT);
						sdata3 = null;
					}else{
						sdata1 = Base64.decode(pref.getString(context.getResources().getString(R.string.smune),""), Base64.DEFAULT);
						sdata2 = Base64.decode(pref.getString(context.getResources().getString(R.string.smpse),""), Base64.DEFAULT);
						
						if(!pref.getString(context.getResources().getString(R.string.nwsmune), "").equals("")){
							sdata3 = Base64.decode(pref.getString(context.getResources().getString(R.string.nwsmune),""), Base64.DEFAULT);
						}else{
							sdata3 = null;
						}
					}
					
					// A single IV serves all three decryptions, matching the single encryption
					// init in encodeAndStore.
					byte[] IV = Base64.decode(encodedBase64IV, Base64.DEFAULT);
				
					byte[] ivBa = IV;
					cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(ivBa) );
            
				
					byte[] plainText = cipher.doFinal(sdata1);
					sdata1String = new String(plainText, "UTF-8");
					hashmap.put(context.getResources().getString(R.string.HashMapUsernameKey), sdata1String);
				
					plainText = cipher.doFinal(sdata2);
					sdata2String = new String(plainText, "UTF-8");
					hashmap.put(context.getResources().getString(R.string.HashMapPasswordKey), sdata2String);
				
					// This test is the same one that made sdata3 non-null above, so doFinal never
					// gets a null array.
					if(!pref.getString(context.getResources().getString(R.string.smune),"").equals("") && !pref.getString(context.getResources().getString(R.string.nwsmune),"").equals("")){
					plainText = cipher.doFinal(sdata3);
					sdata3String = new String(plainText, "UTF-8");
					hashmap.put(context.getResources().getString(R.string.HashMapNonWisprUsernameKey), sdata3String);
					}
				
					return hashmap;
				}else{
					return null;
				}
			}else{
				return null;
			}
			
			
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
		} catch(Exception e){
			e.printStackTrace();
		}
			
			return null;
		
	}
	
	/**
	 * Fills IV_LEN bytes from an unseeded java.util.Random. The result is stored under smcc by the
	 * caller.
	 */
	private static byte[] iv() {
        byte[] ivBa = new byte[IV_LEN];
        Random r = new Random();
        r.nextBytes(ivBa);
        return ivBa;
    }
	
	/**
	 * resourceId names a string resource whose text is the preference key to decrypt. Any of the
	 * four credential entries works, since they all share one key and one IV. Returns "" when key
	 * material or that entry is missing, and after any exception. An empty stored credential also
	 * decrypts to "".
	 */
	public static String retieveAndDecryptIndividualVariable(Context context, int resourceId){
		
		String sdata1String;
		byte[] sdata1;
		
		
		try {
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			
			if(!pref.getString(context.getResources().getString(R.string.smes),"").equals("") &&
					!pref.getString(context.getResources().getString(R.string.smcc),"").equals("") && 
					!pref.getString(context.getResources().getString(R.string.smek),"").equals("") &&
					!pref.getString(context.getResources().getString(resourceId),"").equals("")){
			
				
					SecretKey secret = getSecretKey(pref.getString(context.getResources().getString(R.string.smek),""), pref.getString(context.getResources().getString(R.string.smes),""));
					String encodedBase64IV = pref.getString(context.getResources().getString(R.string.smcc),"");
					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					
					// The entry holds ciphertext only; the IV comes separately from smcc on the
					// next lines.
					sdata1 = Base64.decode(pref.getString(context.getResources().getString(resourceId),""), Base64.DEFAULT);
					byte[] IV = Base64.decode(encodedBase64IV, Base64.DEFAULT);
					byte[] ivBa = IV;
					cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(ivBa) );
                                
					byte[] plainText = cipher.doFinal(sdata1);
					sdata1String = new String(plainText, "UTF-8");
					
				return sdata1String;
					
			}else{
				return "";
			}
			
			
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
		} catch(Exception e){
			e.printStackTrace();
		}
			
			return "";
		
	}
	
}
