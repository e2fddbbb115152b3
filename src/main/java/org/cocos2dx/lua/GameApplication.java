/*
 * Starts the loader when the process starts and logs each payment result under the GameApplication
 * tag.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.util.Log;

import com.unicom.dcLoader.PayCallback;
import com.unicom.dcLoader.UnicomSdkLoader;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK only starts when init is called from Application.onCreate.
        UnicomSdkLoader.getInstance().init(this, new PayCallback() {
            @Override
            public void onResult(String orderInfo, int statusCode, int resultCode, String msg) {
                // The tests read these lines back. An empty orderInfo leaves two spaces, as in
                // "pay result:  -1 -1 初始化失败".
                Log.i("GameApplication", "pay result: " + orderInfo + " " + statusCode + " " + resultCode + " " + msg);
            }
        });
    }
}
