package com.bt.mnie.btwificonfig;

/**
 * One button of an error dialog. ButtonAction says what a press does (OpenURL opens
 * ButtonURLAction, T2R and ShowView use ButtonParameter). A value never set reads as "".
 */
public class ErrorButton {

	private String buttonLabel = "";
	private String buttonAction = "";
	private String buttonURLAction = "";
	private String buttonParameter = "";

	public String getButtonLabel() {
		return buttonLabel;
	}

	public void setButtonLabel(String buttonLabel) {
		this.buttonLabel = buttonLabel;
	}

	public String getButtonAction() {
		return buttonAction;
	}

	public void setButtonAction(String buttonAction) {
		this.buttonAction = buttonAction;
	}

	public String getButtonURLAction() {
		return buttonURLAction;
	}

	public void setButtonURLAction(String buttonURLAction) {
		this.buttonURLAction = buttonURLAction;
	}

	public String getButtonParameter() {
		return buttonParameter;
	}

	public void setButtonParameter(String buttonParameter) {
		this.buttonParameter = buttonParameter;
	}
}
