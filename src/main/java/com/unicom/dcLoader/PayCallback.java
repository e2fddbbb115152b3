/*
 * Receives loader results: order info, status code, result code and message text.
 */
package com.unicom.dcLoader;

public interface PayCallback {

	void onResult(String orderInfo, int statusCode, int resultCode, String msg);
}
