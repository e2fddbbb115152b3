/*
 * Robolectric tests drive UnicomSdkLoader against the SubUtils stub and check the recording
 * callback, the log and the loader's state. A test either gets a never-inited singleton from
 * freshLoader or waits in startedLoader for the one GameApplication started. Results arrive as
 * main-looper messages, so the tests call idle before asserting. Build.CPU_ABI is overwritten by
 * some tests and put back after each one.
 */
package com.unicom.dcLoader;

import static org.cocos2dx.lua.GameApplicationTest.startedLoader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnicomSdkLoaderTest {

	/**
	 * This is the GameApplication, whose onCreate has already called init before any test runs.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final String abi = Build.CPU_ABI;
	private final List<String> results = new ArrayList<String>();
	private final PayCallback recorder = new PayCallback() {
		@Override
		public void onResult(String orderInfo, int statusCode, int resultCode, String msg) {
			// Each result becomes one line, order|status|result|msg; for example, order-1|2|2|未支付.
			results.add(orderInfo + "|" + statusCode + "|" + resultCode + "|" + msg);
		}
	};

	@After
	public void restoreAbi() {
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
	}

	private static UnicomSdkLoader freshLoader() {
		// Clearing the private static instance field makes getInstance build a new, uninitialised
		// loader.
		ReflectionHelpers.setStaticField(UnicomSdkLoader.class, "instance", null);
		return UnicomSdkLoader.getInstance();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> sdkLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SubUtils")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void payBeforeInitFailsAndNullArgumentsCallNothingBack() {
		UnicomSdkLoader loader = freshLoader();
		// Only the first of these calls reports back; the null extData and the null payID produce
		// no result.
		loader.payByOrder(app, "order-1", recorder);
		loader.payWithParams(app, "order-1", null, recorder);
		loader.payOnline(app, "appid", null, "user", recorder);
		idle();
		// The one entry has InitFailTask's shape: empty order info, equal codes and the init
		// failure text.
		assertEquals(Arrays.asList("|2|2|初始化失败"), results);
	}

	@Test
	public void initOutsideApplicationOnCreateLeavesSdkUninited() {
		UnicomSdkLoader loader = freshLoader();
		ShadowLog.clear();
		// This call does not come from Application.onCreate, so init only logs the error, leaves
		// the loader uninited and calls nothing back.
		loader.init(app, recorder);
		idle();
		assertFalse(loader.isInited());
		assertEquals("----->called from error place", ShadowLog.getLogsForTag("UnicomSdkLoader").get(0).msg);
		assertTrue(results.isEmpty());
	}

	@Test
	public void initWithoutLoadableNativeLibraryForAbiFails() {
		// x86 has no library; mips has a decrypt library that does not load
		String[] abis = {"x86", "mips"};
		for (int i = 0; i < abis.length; i++) {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abis[i]);
			UnicomSdkLoader loader = freshLoader();
			new Instrumentation().callApplicationOnCreate(app);
			idle();
			assertFalse(abis[i], loader.isInited());
			// Each pass must add exactly one GameApplication line, so pass i reads index i. The
			// codes here are -1, not the 2 that payments report before init.
			assertEquals(abis[i], "pay result:  -1 -1 初始化失败", ShadowLog.getLogsForTag("GameApplication").get(i).msg);
		}
	}

	@Test
	public void secondInitDoesNotStartSdkAgain() throws Exception {
		UnicomSdkLoader loader = startedLoader();
		int starts = loader.initCount;
		new Instrumentation().callApplicationOnCreate(app);
		idle();
		// The sleep gives a start thread, if a second init spawned one, time to run before
		// initCount is compared.
		Thread.sleep(100);
		assertTrue(loader.isInited());
		assertEquals(starts, loader.initCount);
	}

	@Test
	public void paymentsReachCallbackUnpaid() throws Exception {
		UnicomSdkLoader loader = startedLoader();
		// the SDK answers one payment at a time
		loader.payByOrder(app, "order-1", recorder);
		idle();
		loader.payWithParams(app, "order-2", "ext", recorder);
		idle();
		loader.payOnline(app, "appid-3", "pay", "user", recorder);
		idle();
		loader.payOnlineWithWostore(app, "order-4", "base", "sign", recorder);
		idle();
		// The stub puts STATUS_CODE_2 into both what and arg1, so each entry reads order|2|2|未支付.
		// For payOnline, the appid fills the order field.
		assertEquals(Arrays.asList("order-1|2|2|未支付", "order-2|2|2|未支付", "appid-3|2|2|未支付", "order-4|2|2|未支付"), results);
	}

	@Test
	public void simTypeFollowsOperator() throws Exception {
		UnicomSdkLoader loader = startedLoader();
		// freshLoader replaces the singleton, but loader still holds the started one; the
		// never-inited loader reports error.
		assertEquals(SimCardType.error, freshLoader().getSimType(app));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Operator codes go to the stub's simtype. 31026 is in none of its lists, so it maps to
		// unknow.
		String[] operators = {"46009", "46011", "46000", "31026"};
		SimCardType[] types = {SimCardType.chinaunicom, SimCardType.chinatele, SimCardType.chinamobile, SimCardType.unknow};
		for (int i = 0; i < operators.length; i++) {
			shadowOf(tm).setSimOperator(operators[i]);
			assertEquals(operators[i], types[i], loader.getSimType(app));
		}
	}

	@Test
	public void lifecycleCallsReachSdkOnlyOnceInited() throws Exception {
		UnicomSdkLoader loader = startedLoader();
		UnicomSdkLoader fresh = freshLoader();
		fresh.onPause(app);
		fresh.onResume(app);
		fresh.moreGame(app);
		// The never-inited loader forwards none of the three calls, so the stub logs nothing.
		assertTrue(sdkLog().isEmpty());
		loader.onPause(app);
		loader.onResume(app);
		loader.moreGame(app);
		assertEquals(Arrays.asList("onPause", "onResume", "moreGame"), sdkLog());
	}

	@Test
	public void metaFlag() {
		Bundle meta = new Bundle();
		meta.putBoolean("flag_bool", true);
		meta.putString("flag_text", "true");
		meta.putString("flag_other", "no");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		assertTrue(UnicomSdkLoader.isMetaFlagTrue(app, "flag_bool"));
		assertTrue(UnicomSdkLoader.isMetaFlagTrue(app, "flag_text"));
		assertFalse(UnicomSdkLoader.isMetaFlagTrue(app, "flag_other"));
		// A flag is true when stored as boolean true or as the string "true"; the value "no" and a
		// missing key both give false.
		assertFalse(UnicomSdkLoader.isMetaFlagTrue(app, "flag_missing"));
	}

	@Test
	public void abiSuffixes() {
		// Each row holds an ABI, its tag, its dotted suffix and its regex suffix; armeabi-v7a
		// gives empty strings for all three.
		String[][] cases = {{"arm64-v8a", "v8a", ".v8a", "\\.v8a"}, {"x86", "x86", ".x86", "\\.x86"}, {"armeabi-v7a", "", "", ""}};
		for (String[] c : cases) {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", c[0]);
			assertEquals(c[1], UnicomSdkLoader.getCpuAbiTag());
			assertEquals(c[2], UnicomSdkLoader.getAbiSuffixWithDot());
			assertEquals(c[3], UnicomSdkLoader.getAbiSuffixRegex());
		}
	}
}
