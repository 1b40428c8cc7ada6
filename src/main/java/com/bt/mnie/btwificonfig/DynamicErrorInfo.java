package com.bt.mnie.btwificonfig;

import java.util.ArrayList;

/**
 * The dialog to show for one error code: its title, message and buttons (in the order negative,
 * positive, neutral).
 */
public class DynamicErrorInfo {

	private String alertTitle = "";
	private String alertMessage = "";
	private ArrayList<ErrorButton> errorButton = new ArrayList<ErrorButton>();

	public String getAlertTitle() {
		return alertTitle;
	}

	public void setAlertTitle(String alertTitle) {
		this.alertTitle = alertTitle;
	}

	public String getAlertMessage() {
		return alertMessage;
	}

	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}

	public ArrayList<ErrorButton> getErrorButton() {
		return errorButton;
	}

	public void setErrorButton(ArrayList<ErrorButton> errorButton) {
		this.errorButton = errorButton;
	}
}
