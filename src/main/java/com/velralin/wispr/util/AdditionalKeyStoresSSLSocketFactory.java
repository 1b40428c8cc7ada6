/*
 * Builds TLS sockets for Apache HttpClient that accept a server chain if either the platform's
 * default trust store or one extra KeyStore trusts it. The constructor wraps the given KeyStore in
 * AdditionalKeyStoresTrustManager and initialises a private SSLContext with it, and both
 * createSocket overrides take their sockets from that context. The trust manager holds the default
 * managers first and the extra ones after, and tries them in that order.
 */
package com.velralin.wispr.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

//Allows additional keystores to be used in addition to the default trust store.
class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {
	/**
	 * Initialised once in the constructor, after the superclass constructor has run; it cannot
	 * make sockets before that init call.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		// The superclass gets all nulls. Its own socket setup goes unused because both
		// createSocket methods are overridden, but its hostname verifier is used below.
		super(null, null, null, null, null, null);
		sslContext.init(null, new TrustManager[] { new AdditionalKeyStoresTrustManager(keyStore) }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// Checks the server certificate's names against the requested host; a mismatch throws and
		// the socket is not returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
	
	public static class AdditionalKeyStoresTrustManager implements X509TrustManager {
		ArrayList <X509TrustManager> x509TrustManagers = new ArrayList <X509TrustManager>();

		AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores) {
			ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();
			
			try {
		        TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		        // A null KeyStore loads the platform's default trusted certificates; the cast
		        // selects the init(KeyStore) overload.
		        original.init((KeyStore) null);
		        factories.add(original);
		 
		        for( KeyStore keyStore : additionalkeyStores) {
			        TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			        additionalCerts.init(keyStore);
			        factories.add(additionalCerts);
		        }
		        
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
				
	        for (TrustManagerFactory tmf : factories) {
                TrustManager[] trustManagers = tmf.getTrustManagers();
                for (TrustManager tm : trustManagers) {
                    if (tm instanceof X509TrustManager) {
                        x509TrustManagers.add((X509TrustManager)tm);
                    }                
                }
            }                
			
			// Guards the two trust checks below, which assume at least one manager.
			if(x509TrustManagers.size()==0){
				throw new RuntimeException("Couldn't find any X509TrustManagers");
			}
		}
					
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Client chains go only to the first manager, the one built from the platform default
			// store.
			x509TrustManagers.get(0).checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	        for (X509TrustManager tm : x509TrustManagers) {
	            try {
	                // Example: a chain rooted only in the extra keystore fails the default
	                // manager. That exception is dropped, and the next manager accepts the chain,
	                // which ends the check.
	                tm.checkServerTrusted(chain, authType);
	                return;
	            } catch (CertificateException e) {
	                // ignore
	            }
	        }			
			// Reached only when every manager rejected the chain; their individual messages are
			// not kept.
			throw new CertificateException();
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
	        ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
	        for (X509TrustManager tm : x509TrustManagers) {
	            // A CA present in both stores appears twice in the result.
	            list.addAll(Arrays.asList(tm.getAcceptedIssuers()));
	        }
	        return list.toArray(new X509Certificate[list.size()]);						
		}
	}
}
