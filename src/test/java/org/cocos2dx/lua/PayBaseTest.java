/*
 * Checks that PayBase.SendPayResult, with the cocos2dlua native library loaded, puts one JSON line
 * per call on System.out.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayBaseTest {

    @Test
    public void payResultReachesTheEngine() {
        System.loadLibrary("cocos2dlua");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer with autoflush and restored in finally, so a failing
        // call cannot leave later tests printing into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            new PayBase().SendPayResult(true, "order 7 paid");
            new PayBase().SendPayResult(false, "cancelled");
        } finally {
            System.setOut(out);
        }
        // true gives result success and false gives failed, with msg passed through unchanged.
        assertEquals("{\"result\":\"success\",\"msg\":\"order 7 paid\"}\n"
                + "{\"result\":\"failed\",\"msg\":\"cancelled\"}\n", printed.toString());
    }
}
