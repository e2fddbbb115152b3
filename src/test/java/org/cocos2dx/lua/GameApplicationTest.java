/*
 * Checks that GameApplication's onCreate starts the SDK from a new singleton and writes the native
 * library into the app's private directory. startedLoader is also used by UnicomSdkLoaderTest.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.os.Looper;

import com.unicom.dcLoader.UnicomSdkLoader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    /** The loader that the test's GameApplication started, once the SDK's start thread has run. */
    public static UnicomSdkLoader startedLoader() throws InterruptedException {
        UnicomSdkLoader loader = UnicomSdkLoader.getInstance();
        // Polls up to 200 times at 25 ms each, about five seconds, because the SDK starts on its
        // own thread. After that it returns the loader even if it is not inited.
        for (int i = 0; i < 200 && !loader.isInited(); i++) {
            Thread.sleep(25);
        }
        // Idling then delivers any results posted to the main looper during the start.
        shadowOf(Looper.getMainLooper()).idle();
        return loader;
    }

    @Test
    public void startInitsTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApplication);
        // start once more from scratch, as Robolectric does when it creates the application
        File lib = new File("/data/data/com.syrovel.jingzi/.ulibs/libunicomsdk.so");
        // Deleting the copy first makes the length check below prove that a new copy was written.
        lib.delete();
        ReflectionHelpers.setStaticField(UnicomSdkLoader.class, "instance", null);
        assertFalse(UnicomSdkLoader.getInstance().isInited());
        // The new instance receives init from Application.onCreate, as the loader requires.
        new Instrumentation().callApplicationOnCreate(app);
        assertTrue(startedLoader().isInited());
        assertTrue(lib.length() > 0);
    }
}
