package com.bt.mnie.btwificonfig;

/**
 * The answer of a version check: its status and the text to show the user ("" when none).
 */
public class VersionCheckerResult {

	public CheckerEnum result;
	public String message = "";

	public VersionCheckerResult(CheckerEnum result, String message) {
		this.result = result;
		this.message = message;
	}
}
