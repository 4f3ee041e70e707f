/*
 * Background job whose call reports success and whose getData exposes a result.
 */
package com.beldano.kankannews.upload;

import android.content.Context;

public interface IHHAPI<Data> {
	boolean call(Context context);
	Data getData();
}
