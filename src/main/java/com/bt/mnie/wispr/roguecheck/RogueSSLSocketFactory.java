/*
 * Supplies the TLS sockets for the https scheme, built from an SSLContext whose only trust manager
 * is AdditionalKeyStoresTrustManager. That manager first requires some certificate in the server
 * chain to name one of two BT host common names or the BT organisation. It then accepts the chain
 * if the platform default trust manager or one built from the given keystore accepts it. Accepted
 * issuers are the union over all delegates.
 */
package com.bt.mnie.wispr.roguecheck;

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
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class RogueSSLSocketFactory extends SSLSocketFactory {

	private static final String OPENZONE = "CN=www.btopenzone.com";
	private static final String BTWIFI = "CN=www.btwifi.co.uk";
	private static final String OWNER_BT = "O=British Telecommunications plc";
	/**
	 * SSLContext.getInstance can throw NoSuchAlgorithmException, which the constructor declares
	 * for this initializer.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public RogueSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(null, null, null, null, null, null);
        // Null key managers mean no client certificate is offered; a null SecureRandom lets the
        // context pick its default source.
        sslContext.init(null, new TrustManager[] { new AdditionalKeyStoresTrustManager(truststore) }, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException{
        // Both socket overrides draw on sslContext, so every TLS socket goes through the custom
        // trust manager.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException{
        return sslContext.getSocketFactory().createSocket();
    }
	 
    public static class AdditionalKeyStoresTrustManager implements X509TrustManager {
	 
	    /** The trust managers to delegate to */
	    ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();
	 
	    
	    /**
	     * The default factory is added first, so index 0 is always the system trust manager,
	     * followed by one factory per keystore argument.
	     */
	    AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores) {
	        final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();
	 
	        try {
	            // The default Trustmanager with default keystore
	            final TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	            // A null KeyStore makes the factory use the platform's default CA store.
	            original.init((KeyStore) null);
	            factories.add(original);
	 
	            for( KeyStore keyStore : additionalkeyStores ) {
	                final TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	                additionalCerts.init(keyStore);
	                factories.add(additionalCerts);
	            }
	 
	        } catch (Exception e) {
	            
	        }
	 
	        /*
	         * Iterate over the returned trustmanagers, and hold on
	         * to any that are X509TrustManagers
	         */
	        for (TrustManagerFactory tmf : factories)
	        	for( TrustManager tm : tmf.getTrustManagers() )
	                if (tm instanceof X509TrustManager)
	                    x509TrustManagers.add( (X509TrustManager)tm );
	 
	        // Leaves the manager unusable if neither the default nor the extra stores gave an X509
	        // manager.
	        if( x509TrustManagers.size()==0 ) 
	            throw new RuntimeException("Couldn't find any X509TrustManagers");
	 
	    }
	 
	    /**
	     * Client checks are delegated to the first trust manager (the system default).
	     */
	    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	        // Client checks go only to the system default at index 0.
	        x509TrustManagers.get(0).checkClientTrusted(chain, authType);
	    }
	 
	    /**
	     * Loop over certificate chain, looking for BT comms
	     */
	    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {// Ensure chain is from BT
	        boolean hasBTCert = false;
	        for( X509Certificate ele : chain ) {
	        	List<String> dn = Arrays.asList(ele.getSubjectX500Principal().getName().split("(?<!\\\\)[,+]"));
		        if (dn.contains(OPENZONE)
		        		|| dn.contains(BTWIFI)
		        		|| dn.contains(OWNER_BT)) {
		        	hasBTCert = true;
		        }
	        }
	        // One matching certificate anywhere in the chain, issuer included, is enough;
	        // otherwise the chain is refused before any trust check.
	        if (hasBTCert == false) {
	        	throw new CertificateException("No valid BT certificate exists");
	        }
	    	
	    	// Loop over the underlying trust managers, if any approve, then we approve
	        for( X509TrustManager tm : x509TrustManagers)
	        	try {
	                // The first delegate that does not throw approves the chain, so the system
	                // store and the bundled store are alternatives.
	                tm.checkServerTrusted(chain, authType);
	                return;
	            } catch( CertificateException excep ) {
	                // try the next trust manager
	            }
	        // Reached only when every delegate rejected the chain.
	        throw new CertificateException();
	    }
	 
	    /**
	     * Return all the accepted issuers for each certificate in each underlying x509TrustManager
	     */
	    public X509Certificate[] getAcceptedIssuers() {
	        // Issuers from all delegates are concatenated, so a CA present in both stores appears
	        // twice.
	        List<X509Certificate> issuers = new ArrayList<X509Certificate>();
	        for( X509TrustManager tm : x509TrustManagers ) 
	            issuers.addAll(Arrays.asList( tm.getAcceptedIssuers() ));
	        return issuers.toArray( new X509Certificate[ issuers.size() ] );
	    }
	}
}
