package com.unicom.dcLoader;

public interface PayCallback {

	void onResult(String code, int flag, int flag2, String msg);
}
