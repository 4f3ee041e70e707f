/*
 * Receives each finished IHHAPI job with its success flag.
 */
package com.beldano.kankannews.upload;

public interface NetworkListener {
	void onAPICallFinished(IHHAPI<?> api, boolean isSuccess);
}
