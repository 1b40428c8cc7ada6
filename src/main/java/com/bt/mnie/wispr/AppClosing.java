package com.bt.mnie.wispr;

/**
 * Told by DetailsActivity when the app is about to close, so map parts can stop their work.
 */
public interface AppClosing {
	void appAboutToBeClosed();
}
