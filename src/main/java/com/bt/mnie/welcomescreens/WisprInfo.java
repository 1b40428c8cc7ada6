/*
 * A plain holder for one download's outcome, filled through its setters and read through its
 * getters, with no checks or links between fields.
 */
package com.bt.mnie.welcomescreens;

/**
 * Result of a WISPr credentials download (WisprInfoHandler, ConsulateWisprInfoHandler).
 * Every field defaults to "", so callers may call equals on any of them; an empty error
 * means success.
 */
public class WisprInfo {

	private String username = "";
	private String password = "";
	private String url = "";
	private String serviceID = "";
	private String error = "";
	/**
	 * The HTTP code is kept as text, so callers compare it as a string, and "" means no code was
	 * set.
	 */
	private String http_error_code = "";
	private String error_description = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getError() {
		return error;
	}

	/**
	 * A setter given null stores null, after which calling equals on that field throws
	 * NullPointerException.
	 */
	public void setError(String error) {
		this.error = error;
	}

	public String getHttp_error_code() {
		return http_error_code;
	}

	public void setHttp_error_code(String http_error_code) {
		this.http_error_code = http_error_code;
	}

	public String getError_description() {
		return error_description;
	}

	public void setError_description(String error_description) {
		this.error_description = error_description;
	}
}
