/*
 * Loads a payment SDK's native and Java parts at startup and then routes payment, lifecycle and
 * query calls to whichever SDK is selected. init checks the callback, the platform level, the
 * declared security service and that it runs inside Application.onCreate, then reads the selection
 * from the "unicomsdk" preferences. The Unicom path copies an ABI-specific asset, or a file under
 * a saved load path, to libunicomsdk.so, loads it and hands off to SdkStartThread. The other path
 * copies libcubase and companion files into the files directory, loads libcubase.so and sets
 * initState itself. Every public call after init checks initState == 1 and then dispatches to
 * SubUtils or, by reflection, to a UniPay class, with results coming back through mainHandler on
 * the main looper.
 */
package com.unicom.dcLoader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.unicom.wostore.unipay.paysecurity.SecurityServiceFramework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicomSdkLoader {

	/**
	 * Keys in the sdk_load_info preferences: LOAD_PATH_KEY holds an external directory to load
	 * from, where empty means use the bundled assets, and CURRENT_LOAD_PATH_KEY records the path
	 * that was last actually used.
	 */
	public static final String LOAD_PATH_KEY = "sdk_loadpath";
	public static final String CURRENT_LOAD_PATH_KEY = "sdk_currentloadpath";
	public static final String LAST_UPDATE_TIME_KEY = "sdk_lastupdatetime";
	/**
	 * Static and shared by every entry point; init and each pay method overwrite it, so results go
	 * to whichever caller registered last.
	 */
	static PayCallback callback;

	private static UnicomSdkLoader instance;

	/**
	 * RESULT_FAILED is what the file helpers return on failure; RESULT_ERROR is reported through
	 * the callback when init cannot proceed.
	 */
	public static final int RESULT_FAILED = -1;

	public static final int RESULT_ERROR = -2;

	public static final int STATUS_CODE_1 = 1;

	public static final int STATUS_CODE_2 = 2;

	public static final int STATUS_CODE_3 = 3;

	public static final int STATUS_CODE_5 = 5;

	public static final int STATUS_CODE_8 = 8;

	public static final int STATUS_CODE_11 = 11;

	public static final int STATUS_CODE_12 = 12;

	public static final int STATUS_CODE_13 = 13;

	public static final int STATUS_CODE_20 = 20;

	public static final int STATUS_CODE_21 = 21;

	public static final int STATUS_CODE_22 = 22;

	public static final int STATUS_CODE_23 = 23;

	public static final int STATUS_CODE_24 = 24;

	public static final int STATUS_CODE_25 = 25;

	public static final int STATUS_CODE_26 = 26;

	public static final int STATUS_CODE_27 = 27;

	public static final int STATUS_CODE_28 = 28;

	public static final int STATUS_CODE_29 = 29;

	public static final int STATUS_CODE_30 = 30;

	public static final int STATUS_CODE_31 = 31;

	public static final int STATUS_CODE_101010 = 101010;

	public static final int STATUS_CODE_101011 = 101011;

	public static final String PREFS_NAME_LOAD_INFO = "sdk_load_info";
	public static final String KEY_REINIT = "sdk_reinit";
	/**
	 * Only read by getSeed, which logs it.
	 */
	static int seed = 7454212;
	/**
	 * Set to true by the order-based pay calls and to false by the online ones.
	 */
	static boolean payPending = false;

	/**
	 * Values of the "selectsdk" preference; the shown code only ever compares against
	 * SDK_TYPE_UNICOM.
	 */
	public static String SDK_TYPE_DEFAULT = "0";

	public static String SDK_TYPE_UNICOM = "1";

	public static String SDK_TYPE_THIRD = "2";
	Context context;
	int[] cpuCores;
	/**
	 * -1 until loading succeeds and 1 once the SDK is ready. The cubase path sets it in init, and
	 * the Unicom path sets it from subUtils.a in initialize.
	 */
	int initState = -1;
	/**
	 * Cached copy of the "selectsdk" preference, refreshed by loadSelectedSdk; until that runs it
	 * reports Unicom.
	 */
	private String selectedSdk = SDK_TYPE_UNICOM;
	private Timer timer = new Timer();
	/**
	 * Scheduled in initialize and cancelled as soon as subUtils.a returns.
	 */
	private InitTimeoutTask initTimeoutTask;
	int initCount = 0;//sdk初始化次数
	int initRound;
	int[] cpuIndexes;
	int[] cpuCoreList;
	String orderInfo = "";
	String payParam1 = "";
	String payParam2 = "";
	/**
	 * Bound to the main looper, so posted tasks and SDK result messages run on the UI thread
	 * whatever thread made the call.
	 */
	private Handler mainHandler = new MainMessageHandler(this, Looper.getMainLooper());
	private SubUtils subUtils = new SubUtils();

	private UnicomSdkLoader() {
	}

	/**
	 * Lazily creates the single shared loader on first call; all state below lives on that one
	 * object.
	 */
	public static UnicomSdkLoader getInstance() {
		if (instance == null) {
			instance = new UnicomSdkLoader();
		}
		return instance;
	}

	/**
	 * With initState 1 and Unicom selected, passes the round and mainHandler to subUtils.i. With
	 * initState 1 and another SDK selected it does nothing. Otherwise it reports RESULT_ERROR
	 * through the static callback. Exceptions are printed and swallowed.
	 */
	void runInit(Context context, int initRound) {
		try {
			if (this.initState == 1) {
				if (isUnicomSdkSelected(context))
					subUtils.i(context, initRound, mainHandler);
			} else {
				callback.onResult("", RESULT_ERROR, RESULT_ERROR, "初始化失败");
				return;
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When not initialised, sends a message with what = STATUS_CODE_2 to the supplied handler
	 * instead of calling the callback directly.
	 */
	private void payInternal(Context context, String orderInfo, Handler mHandler) {
		try {
			if (this.initState == 1) {
				subUtils.payA(context, orderInfo, mHandler);
			} else {
				getSeed();
				Message msg = mHandler.obtainMessage();
				msg.what = UnicomSdkLoader.STATUS_CODE_2;
				msg.obj = "SDK没有初始化";
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * commit writes synchronously, so a getPrefString right after this sees the new value.
	 */
	private void savePref(Context context, String prefKey, String prefValue) {
		SharedPreferences keyValues = context.getSharedPreferences(PREFS_NAME_LOAD_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor keyValuesEditor = keyValues.edit();
		keyValuesEditor.putString(prefKey, prefValue);
		keyValuesEditor.commit();
	}

	public static void logLoad(String msg) {
		logKeyValue("WML_LOAD", msg);
	}

	public static void logKeyValue(String key, String value) {
		return;
	}

	/**
	 * A Boolean meta-data value is returned as is; any other value is turned into a string and
	 * tested with a case-sensitive contains. For example "true" gives true and "TRUE" gives false.
	 * A missing key gives null and so false, while a lookup failure in readMetaData yields "" and
	 * also false.
	 */
	public static boolean isMetaFlagTrue(Context context, String key) {
		try {
			Object value = readMetaData(context, key);
			if (value == null) {
				Log.d("9528", "-------------------f.1");
				return false;
			}
			if (value instanceof Boolean) {
				Log.d("9528", "-------------------v.2 " + value);
				return ((Boolean) value);
			}
			String v_str = value.toString();
			if (v_str.contains("true")) {
				Log.d("9528", "-------------------t.3: " + v_str);
				return true;
			} else {
				Log.d("9528", "-------------------f.4: " + v_str);
				return false;
			}
		} catch (Exception e) {
			Log.e("9528", "-------------------f.e: " + e);
		}
		return false;
	}

	/**
	 * 将当前ABI对应的jar复制为so并加载
	 */
	private int loadNativeLibs(int copyCode) {
		// Every failure path returns this 0 and only full success reaches the final return 1;
		// Throwable is caught so an UnsatisfiedLinkError from System.load also ends as 0.
		int result = 0;
		try {
			String abi = getCpuAbi();

			Log.i("xyf", "cpu_abi:" + abi);
			try {
				boolean hasdecrypt = false;
				// Lists the assets under the ABI folder; any name containing libdecrypt triggers
				// the optional decrypt step before the main library.
				String[] sdkFiles = this.context.getAssets().list(abi);
				for (int i = 0; i < sdkFiles.length; i++) {
					if (sdkFiles[i].contains("libdecrypt")) {
						hasdecrypt = true;
					}
				}
				// The decrypt library is copied from <abi>/libdecrypt.jar to .ulibs/decrypt.so and
				// loaded first; if loading it throws, the method returns 0 without touching
				// libunicomsdk.
				if (hasdecrypt) {
					String soPath = "/data/data/" + this.context.getApplicationInfo().packageName + "/" + ".ulibs/";
					File soDir = new File(soPath);
					if (!soDir.exists()) {
						soDir.mkdirs();
					}
					byte[] soBuffer = new byte[1024];
					File destLibFile = new File(soPath + "decrypt.so");
					if (destLibFile.exists()) {
						destLibFile.delete();
					}
					destLibFile.createNewFile();
					try (InputStream soInputStream = this.context.getAssets().open(String.format("%s/libdecrypt.jar", abi));
						 FileOutputStream soOutputStream = new FileOutputStream(destLibFile)) {
						int readCount = 0;
						while ((readCount = soInputStream.read(soBuffer)) != -1) {
							soOutputStream.write(soBuffer, 0, readCount);
						}
						soOutputStream.flush();
					}
					try {
						System.load("/data/data/" + this.context.getPackageName() + "/" + ".ulibs/" + "decrypt.so");
					} catch (Throwable e) {
						e.printStackTrace();
						return result;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			// A leftover classez.jar in the files directory is removed; a failure here is only
			// logged and loading continues.
			try {
				String cDir = this.context.getFilesDir().getAbsolutePath();
				File elibFile = new File(cDir + "/" + "classez.jar");
				if (elibFile.exists()) {
					elibFile.delete();
				}
			} catch (Exception e) {
				logLoad("Exception when deleting classez: " + e);
			}
			String soPath = "/data/data/" + this.context.getApplicationInfo().packageName + "/" + ".ulibs/";
			File soDir = new File(soPath);
			if (!soDir.exists()) {
				soDir.mkdirs();
			}
			abi = getCpuAbi();
			byte[] soBuffer = new byte[1024];
			// Starts from an empty destination file on every load.
			File destLibFile = new File(soPath + "libunicomsdk.so");
			if (!destLibFile.exists()) {
				destLibFile.createNewFile();
			} else {
				destLibFile.delete();
				destLibFile.createNewFile();
			}
			// May clear LOAD_PATH_KEY and the selection first, so the loadPath read below falls
			// back to assets when the external set is incomplete.
			checkLoadFiles();
			if (isUnicomSdkSelected(this.context)) {
				String loadPath = getPrefString(this.context, LOAD_PATH_KEY);
				Log.v("xyf", "ABI:" + abi);
				InputStream soInputStream = null;
				// Empty path reads assets/<abi>/libunicomsdk.jar; otherwise the path is
				// concatenated directly and must end with a separator, e.g. "/sdcard/x/" and
				// "armeabi" give "/sdcard/x/armeabi/libunicomsdk.jar".
				if (loadPath.equals("")) {
					soInputStream = this.context.getAssets().open(String.format("%s/libunicomsdk.jar", abi));
				} else {
					soInputStream = new FileInputStream(String.format("%s%s/libunicomsdk.jar", loadPath, abi));
				}
				if (soInputStream != null) {
					try (InputStream libInputStream = soInputStream;
						 FileOutputStream soOutputStream = new FileOutputStream(destLibFile)) {
						int readCount = 0;
						while ((readCount = libInputStream.read(soBuffer)) != -1) {
							soOutputStream.write(soBuffer, 0, readCount);
						}
						soOutputStream.flush();
					}

					// Records the path in use before the library is loaded.
					saveCurrentLoadPath();
					System.load("/data/data/" + this.context.getApplicationInfo().packageName + "/" + ".ulibs/" + "libunicomsdk.so");
				} else {
					return result;
				}
			} else {
				return result;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return result;
		}
		return 1;
	}

	/**
	 * Copies each regular file from pathFrom to pathTo. libcuextend_*.dat is renamed to .so, as
	 * "libcuextend_a02.dat" becomes "libcuextend_a02.so", libcubase.dat becomes libcubase.so, and
	 * other names are kept. The first copy result other than 1 is returned at once; an empty
	 * listing gives 1, and an unlistable source gives RESULT_FAILED.
	 */
	private int copyLibFiles(String pathFrom, String pathTo) {
		int result = RESULT_FAILED;
		try {
			File pathFile = new File(pathFrom);
			String[] listFiles = pathFile.list();
			if (listFiles != null) {
				Pattern _pattern = Pattern.compile("(libcuextend_.*)\\.dat");
				// Both paths get a trailing separator so the names below can be appended directly.
				pathFrom = withTrailingSeparator(pathFrom);
				pathTo = withTrailingSeparator(pathTo);
				for (String file : listFiles) {
					String pathA = pathFrom + file;
					// Subdirectories are skipped; only plain files are copied.
					if (new File(pathA).isFile()) {
						logLoad(String.format(".........copying src(%s)(%s)", file, pathA));
						String pathB = pathTo;
						Matcher matcher = _pattern.matcher(file);
						if (matcher.matches()) {
							logLoad(".........HIT!");
							pathB = pathB + matcher.group(1) + ".so";
						} else if ("libcubase.dat".equals(file)) {
							pathB = pathB + "libcubase.so";
						} else {
							pathB = pathB + file;
						}
						logLoad(String.format(".........copying dst(%s)", pathB));
						result = copyFile(pathA, pathB);
						if (result != 1) {
							return result;
						}
					}
				}
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns "" when the lookup throws, for example for an unknown package or an application with
	 * no meta-data bundle, and null when the bundle exists but lacks the key.
	 */
	public static Object readMetaData(Context context, String metaKey) {
		Object result = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			result = info.metaData.get(metaKey);
		} catch (Exception ignored) {
		}
		return result;
	}

	public static boolean isNotEmpty(String s) {
		return (s != null) && (!"".equals(s));
	}

	/**
	 * The directory is accepted only if it holds at least one libcuextend_*0<digit>.dat and all
	 * four required names. For example "libcuextend_x03.dat" sets extendVer to "3". Any exception
	 * counts as RESULT_FAILED.
	 */
	private int checkExternalDir(String externalPath) {
		try {
			logLoad("[checkExternalIr] path: " + externalPath);
			String[] requires = {"classes.jar", "custom.dat", "dynamic.dat", "libcubase.dat"};
			File externalDir = new File(externalPath);
			if (!externalDir.isDirectory()) {
				return RESULT_FAILED;
			}
			String[] files = externalDir.list();
			if (files == null) {
				return RESULT_FAILED;
			}
			// Stays empty unless some name matches; only whether it is empty matters below, not
			// which version was seen last.
			String extendVer = "";
			Pattern p = Pattern.compile("libcuextend_.*0(\\d)\\.dat");
			HashSet<String> fnList = new HashSet<String>();
			for (String name : files) {
				Log.d("WML_TEST", String.format(".........processing %s", name));
				Matcher m = p.matcher(name);
				if (m.matches()) {
					extendVer = m.group(1);
				}
				fnList.add(name);
			}
			if ("".equals(extendVer)) {
				logKeyValue("WML_TEST", ".........MISSING libcuextend");
				return RESULT_FAILED;
			}
			for (String name : requires) {
				if (!fnList.contains(name)) {
					logKeyValue("WML_TEST", String.format(".........MISSING %s", name));
					return RESULT_FAILED;
				}
			}
			return 1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return RESULT_FAILED;
	}

	/**
	 * The target is deleted before the asset is opened, so a missing asset leaves no target file
	 * and returns RESULT_FAILED.
	 */
	private int copyAssetToFile(String assetName, String targetFile) {
		try {
			File f1 = new File(targetFile);
			if (f1.exists()) {
				f1.delete();
			}
			try (InputStream is = this.context.getAssets().open(assetName)) {
				f1.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(f1)) {
					byte[] sb = new byte[1024];
					int len;
					while ((len = is.read(sb)) > 0) {
						fos.write(sb, 0, len);
					}
				}
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RESULT_FAILED;
	}

	/**
	 * Maps the ABI to an asset name suffix: "arm64-v8a" gives "v8a", "x86" or "x86_64" gives
	 * "x86", and "armeabi-v7a" gives "". The x86 test runs second, so it overrides an earlier
	 * match.
	 */
	public static String getCpuAbiTag() {
		String result = "";
		String abi = Build.CPU_ABI;
		if (abi.contains("arm64")) {
			result = "v8a";
		}
		if (abi.contains("x86")) {
			result = "x86";
		}
		return result;
	}

	/**
	 * Defaults to "", so callers compare against the empty string rather than null.
	 */
	private String getPrefString(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_LOAD_INFO, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	/**
	 * After validating the directory, the branch depends on the libcuextend version bundled in the
	 * APK's assets, not the one in the external directory. With version 2 the libraries come from
	 * assets and only classes.jar from externalPath; otherwise the whole external directory is
	 * copied. externalPath must end with a separator for the classes.jar concatenation.
	 */
	private int loadFromPath(String externalPath) {
		int externalCode = checkExternalDir(externalPath);
		if (externalCode != 1) {
			return RESULT_FAILED;
		}
		LoadInfo li = findExtendInfo();
		int localType = li.version;
		logLoad(String.format("localType: %d", localType));
		String cfd = this.context.getFilesDir().getAbsolutePath();
		if (localType == 2) {
			deleteOldSo();
			copyAllLibs();
			return copyFile(externalPath + "classes.jar", cfd + File.separator + "classes.jar");
		} else {
			deleteOldSo();
			return copyLibFiles(externalPath, cfd);
		}
	}

	/**
	 * Returns 1 when copied, -2 when the source is a directory, 0 when it does not exist, and
	 * RESULT_FAILED on an exception; copyLibFiles treats anything other than 1 as failure.
	 */
	private int copyFile(String src, String dst) {
		try {
			File f = new File(src);
			if (f.exists()) {
				if (f.isFile()) {
					File newFile = new File(dst);
					if (newFile.exists()) {
						newFile.delete();
					}
					newFile.createNewFile();
					try (InputStream is = new FileInputStream(f);
						 FileOutputStream fos = new FileOutputStream(newFile)) {
						byte[] sb = new byte[1024];
						int len;
						while ((len = is.read(sb)) > 0) {
							fos.write(sb, 0, len);
						}
					}
					return 1;
				} else {
					return -2;
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RESULT_FAILED;
	}

	/**
	 * Gives ".v8a" or ".x86", or "" when the ABI has no tag.
	 */
	public static String getAbiSuffixWithDot() {
		String v = getCpuAbiTag();
		if (!isNotEmpty(v)) {
			return "";
		}
		return "." + v;
	}

	/**
	 * Same tag as getAbiSuffixWithDot, with the dot escaped for use in a regular expression.
	 */
	public static String getAbiSuffixRegex() {
		String v = getCpuAbiTag();
		if (!isNotEmpty(v)) {
			return "";
		}
		return "\\." + v;
	}

	/**
	 * Null or empty input becomes "" with no separator, so appended names then stay relative.
	 */
	private String withTrailingSeparator(String path) {
		if (path == null || "".equals(path)) {
			path = "";
		} else if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		return path;
	}

	/**
	 * True only when the manifest declares SecurityServiceFramework under that exact class name
	 * and an intent with action package name + ".unicom.wostore.unipay.securityserviceframework"
	 * resolves to a service. For package "com.example.game" that is
	 * "com.example.game.unicom.wostore.unipay.securityserviceframework". An undeclared component
	 * throws and yields false.
	 */
	private boolean isSecurityServiceValid(Context context) {
		boolean isValid = false;
		try {
			ComponentName cn = new ComponentName(context, SecurityServiceFramework.class);
			ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_SERVICES);
			String packageName = context.getPackageName();
			String serviceAction = packageName + ".unicom.wostore.unipay.securityserviceframework";
			if (serviceInfo == null) {
				Log.e(UnicomSdkLoader.class.getSimpleName(), "Service not config");
			} else if (serviceInfo.name.equalsIgnoreCase("com.unicom.wostore.unipay.paysecurity.SecurityServiceFramework")) {
				serviceInfo = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_INTENT_FILTERS);
				ResolveInfo ri = context.getPackageManager().resolveService(new Intent(serviceAction), 0);
				if (ri == null) {
					Log.e(UnicomSdkLoader.class.getSimpleName(), "Service action error");
				} else {
					isValid = true;
				}
			} else {
				Log.e(UnicomSdkLoader.class.getSimpleName(), "Service name error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isValid;
	}

	/**
	 * Refreshes the cached selectedSdk from preferences, defaulting to Unicom, and reports whether
	 * Unicom is selected; isUnicomSdkSelected reads only that cache.
	 */
	private boolean loadSelectedSdk(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("unicomsdk", 0);
		selectedSdk = prefs.getString("selectsdk", SDK_TYPE_UNICOM);
		return SDK_TYPE_UNICOM.equals(selectedSdk);
	}

	private boolean assetExists(String assetName) {
		boolean result = false;
		try {
			this.context.getAssets().open(assetName).close();
			result = true;
		} catch (Exception ignored) {
		}
		return result;
	}

	private boolean isUnicomSdkSelected(Context context) {
		return SDK_TYPE_UNICOM.equals(selectedSdk);
	}

	private String getSelectedSdk(Context context) {
		return selectedSdk;
	}

	private void placeholder() {
	}

	/**
	 * Empties the load path and removes the selection, so the next loadSelectedSdk falls back to
	 * the Unicom default.
	 */
	private void clearLoadPath() {
		savePref(this.context, LOAD_PATH_KEY, "");
		clearSelectedSdk(this.context);
	}

	private void clearSelectedSdk(Context context) {
		context.getSharedPreferences("unicomsdk", 0).edit().remove("selectsdk").commit();
	}

	/**
	 * Returns the digit after the last "0" before ".so" in the first matching file, e.g.
	 * "libcuextend_a102.so" gives 2, or -1 when none matches or listing fails.
	 */
	private int parseSoVersion() {
		int version = -1;
		try {
			Pattern p = Pattern.compile("libcuextend_.*0(\\d)\\.so");
			String[] files = this.context.getFilesDir().list();
			for (String f : files) {
				Matcher m = p.matcher(f);
				if (m.matches()) {
					return Integer.parseInt(m.group(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * The timeout task first runs after 3000 ms and then every 1000 ms, and is cancelled once
	 * subUtils.a returns, so it only fires if that call takes longer than 3 s. The result of
	 * subUtils.a becomes initState, and PostInitTask then runs on the main thread.
	 */
	final void initialize(Context context) {
		try {
			this.initCount++;

			this.initTimeoutTask = new InitTimeoutTask(this);
			this.timer.schedule(this.initTimeoutTask, 3000, 1000);

			this.cpuCores = CpuInfo.getCores();
			if (this.cpuCores == null) {
				this.cpuCores = new int[0];
			}
			this.initState = this.subUtils.a(context);

			if (this.initTimeoutTask != null) {
				this.initTimeoutTask.cancel();
				this.initTimeoutTask = null;
			}
			this.mainHandler.post(new PostInitTask(this, context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the asset-root name without ".dat", e.g. "libcuextend_a02", or null when none
	 * matches or listing fails.
	 */
	private String findDatPrefix() {
		try {
			Pattern p = Pattern.compile("(libcuextend_.*)\\.dat");
			String[] files = this.context.getAssets().list("");
			for (String file : files) {
				Matcher m = p.matcher(file);
				if (m.matches()) {
					return m.group(1);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * For the other SDK, looks up OpenViewManager by reflection; the method name "getInstaces"
	 * must match the target class exactly.
	 */
	private void showWelcome(Context context) {
		if (isUnicomSdkSelected(context)) {
			SubUtils.callWelcome(context);
		} else {
			try {
				Class<?> classType = Class.forName("com.unipay.openview.OpenViewManager");
				Method getInstanceMethod = classType.getMethod("getInstaces");
				Object openObject = getInstanceMethod.invoke(null);
				Method showViewMethod = classType.getMethod("showOpenView", new Class[]{Context.class});
				showViewMethod.invoke(openObject, context);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same search as findDatPrefix, but over .so files in the files directory.
	 */
	private String findSoPrefix() {
		try {
			Pattern p = Pattern.compile("(libcuextend_.*)\\.so");
			String[] files = this.context.getFilesDir().list();
			for (String file : files) {
				Matcher m = p.matcher(file);
				if (m.matches()) {
					return m.group(1);
				}
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Runs only when the wostore_billing_chinamobile meta-data flag is true; a load failure is
	 * only logged and init carries on.
	 */
	private void loadChinaMobileLib(Context context) {
		if (isMetaFlagTrue(context, "wostore_billing_chinamobile")) {
			try {
				Log.d("9528", "Loading cm so...");
				System.loadLibrary("megjb");
			} catch (Throwable e) {
				Log.e("9528", "Exception on Loading cm so: " + e);
			}
		}
	}

	/**
	 * Removes at most one file, the first libcuextend_*.so that findSoPrefix reports, before new
	 * libraries are copied in.
	 */
	private void deleteOldSo() {
		String soPrefix = findSoPrefix();
		if (soPrefix != null) {
			String soName = soPrefix + ".so";
			try {
				String soFn = this.context.getFilesDir().getAbsolutePath() + File.separator + soName;
				File f = new File(soFn);
				if (f.exists()) {
					f.delete();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Returns 1 when libcubase.so loads, 0 when loading fails or throws, -1000 when the external
	 * path fails, and -2000 when the asset copy fails. On -1000 the path and selection are
	 * cleared, so a later attempt uses assets and the default selection.
	 */
	private int loadCubaseLib() {
		try {
			String cfd = withTrailingSeparator(this.context.getFilesDir().getAbsolutePath());
			String loadPath = getPrefString(this.context, LOAD_PATH_KEY);
			if (!"".equals(loadPath)) {
				int loadResult = loadFromPath(loadPath);
				if (loadResult != 1) {
					clearLoadPath();
					return -1000;
				}
			} else {
				deleteOldSo();
				int copyResult = copyAllLibs();
				if (copyResult < 0) {
					logLoad("...............cifa fail: " + copyResult);
					return -2000;
				}
			}
			logLoad("...............gagagagaga");
			saveCurrentLoadPath();
			String soPath = cfd + "libcubase.so";
			logLoad(">>>>>>>>>>>>>> soPath: " + soPath);
			try {
				System.load(soPath);
			} catch (Throwable e) {
				logLoad("________________load_exception: " + e);
				return 0;
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The saved path is kept only if x86/libunicomsdk.jar, armeabi/libunicomsdk.jar and
	 * classez.jar all exist beneath it; otherwise the path and selection are cleared.
	 */
	private void checkLoadFiles() {
		String loadPath = getPrefString(this.context, LOAD_PATH_KEY);
		if (!loadPath.equals("")) {
			File x86Jar = new File(loadPath + "x86/libunicomsdk.jar");
			File armeabiJar = new File(loadPath + "armeabi/libunicomsdk.jar");
			File classezJar = new File(loadPath + "classez.jar");
			if ((!x86Jar.exists()) || (!armeabiJar.exists()) || (!classezJar.exists())) {
				clearLoadPath();
			}
		}
	}

	/**
	 * Order matters because of substring tests: arm64-v8a before armeabi, armeabi-v7a before
	 * armeabi, mips64 before mips, and x86_64 before x86. A null or unmatched ABI ends up as
	 * "armeabi".
	 */
	private String getCpuAbi() {
		String abi = Build.CPU_ABI;
		logLoad(String.format("abi(%s)", abi));
		if (abi == null) {
			abi = "wml_unknown";
		}
		if (abi.indexOf("arm64-v8a") >= 0) {
			abi = "arm64-v8a";
		} else if (abi.indexOf("armeabi-v7a") >= 0) {
			abi = "armeabi-v7a";
		} else if (abi.indexOf("armeabi") >= 0) {
			abi = "armeabi";
		} else if (abi.indexOf("mips64") >= 0) {
			abi = "mips64";
		} else if (abi.indexOf("mips") >= 0) {
			abi = "mips";
		} else if (abi.indexOf("x86_64") >= 0) {
			abi = "x86_64";
		} else if (abi.indexOf("x86") >= 0) {
			abi = "x86";
		} else {
			logLoad(String.format("unknown abi(%s), guess one(armeabi)", abi));
			abi = "armeabi";
		}
		return abi;
	}

	/**
	 * Copies whatever LOAD_PATH_KEY holds, possibly "", into CURRENT_LOAD_PATH_KEY.
	 */
	private void saveCurrentLoadPath() {
		String loadPath = getPrefString(this.context, LOAD_PATH_KEY);
		savePref(this.context, CURRENT_LOAD_PATH_KEY, loadPath);
	}

	private static int getSeed() {
		logLoad("___________________________________" + seed);
		return seed;
	}

	/**
	 * Uses the first asset matching the pattern and passes its name and digit to LoadInfo, e.g.
	 * "libcuextend_x03.dat" with version 3. With no match or a listing failure it passes "" and
	 * -1.
	 */
	private LoadInfo findExtendInfo() {
		try {
			Pattern p = Pattern.compile("libcuextend_.*0(\\d)\\.dat");
			String[] files = this.context.getAssets().list("");
			for (String f : files) {
				Matcher m = p.matcher(f);
				if (m.matches()) {
					logLoad("it.hit: " + f);
					int ver = Integer.parseInt(m.group(1));
					return new LoadInfo(this, f, ver);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new LoadInfo(this, "", -1);
		}
		return new LoadInfo(this, "", -1);
	}

	/**
	 * For each fixed entry, the ABI-suffixed asset such as "classes.jar.v8a" on arm64 is tried
	 * first and the plain name only if that failed. Results of these entries are not kept; only
	 * the libcuextend copy below decides the return value, 0 on success or RESULT_FAILED.
	 */
	private int copyAllLibs() {
		LoadPathEntry[] loadPaths = new LoadPathEntry[]{
				new LoadPathEntry(this, "libcubase", ".dat", ".so"),
				new LoadPathEntry(this, "v.dat", "", ""),
				new LoadPathEntry(this, "dynamic.dat", "", ""),
				new LoadPathEntry(this, "custom.dat", "", ""),
				new LoadPathEntry(this, "classes.jar", "", ""),
				new LoadPathEntry(this, "jac_store.dat", "", "")
		};
		int result = 0;
		String sfx = getAbiSuffixWithDot();
		String filesPath = this.context.getFilesDir().getAbsolutePath();
		for (LoadPathEntry entry : loadPaths) {
			String srcBase = entry.assetName;
			String dstFile = filesPath + File.separator + entry.fileName;
			result = RESULT_FAILED;
			String srcFile = srcBase + sfx;
			if (assetExists(srcFile)) {
				result = copyAssetToFile(srcFile, dstFile);
				logLoad(String.format("...........cifi.f s(%s), d(%s), r(%d)", srcFile, dstFile, result));
			}
			if ((result < 0) && (assetExists(srcBase))) {
				int result2 = copyAssetToFile(srcBase, dstFile);
				logLoad(String.format("...........cifi.f s(%s), d(%s), r(%d)", srcBase, dstFile, result2));
			}
		}
		LoadInfo li = findExtendInfo();
		if (li.version < 0) {
			logLoad(String.format("...........cieffa.fail r(%d)", li.version));
			result = RESULT_FAILED;
		} else {
			String srcBase = li.assetName;
			String srcFile = srcBase + sfx;
			String dstFile = filesPath + File.separator + li.fileName;
			result = RESULT_FAILED;
			if (assetExists(srcFile)) {
				result = copyAssetToFile(srcFile, dstFile);
				logLoad(String.format("...........cifi.e s(%s), d(%s), r(%d)", srcFile, dstFile, result));
			}
			// This fallback skips the exists check, so a missing unsuffixed asset makes
			// copyAssetToFile return RESULT_FAILED.
			if (result < 0) {
				result = copyAssetToFile(srcBase, dstFile);
				logLoad(String.format("...........cifi.e s(%s), d(%s), r(%d)", srcBase, dstFile, result));
			}
			if (result >= 0) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Does nothing before initialisation; for the other SDK it calls UniPay.getInstance and then
	 * onPause by reflection.
	 */
	public void onPause(Context context) {
		try {
			if (this.initState == 1) {
				if (isUnicomSdkSelected(context)) {
					subUtils.onPause(context);
				} else {
					Class sdkClass = Class.forName("com.unipay.unipay_sdk.UniPay");
					Method getInstance = sdkClass.getDeclaredMethod("getInstance");
					Object instanceObject = getInstance.invoke(sdkClass);

					Method onPause = sdkClass.getDeclaredMethod("onPause", Context.class);
					onPause.invoke(instanceObject, context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback is stored before any check, so failures reported later in init reach it. The
	 * China Mobile library loads regardless of the outcome.
	 */
	public void init(final Context context, PayCallback payCallback) {
		this.context = context;
		this.initRound = 0;
		callback = payCallback;
		loadChinaMobileLib(context);
		if (payCallback == null) {
			this.mainHandler.post(new NullCallbackTask(this));
		} else if (Build.VERSION.SDK_INT < 9) {
			this.mainHandler.post(new VersionTooLowTask(this));
			callback.onResult("", RESULT_ERROR, RESULT_ERROR, "android version is too low");
		} else if (isSecurityServiceValid(context)) {
			// init is only accepted when called from Application.onCreate
			boolean calledFromOnCreate = false;
			// Scans the current call stack for a frame whose method name is
			// callApplicationOnCreate; without one, init logs and returns.
			StackTraceElement[] sta = new Throwable().getStackTrace();
			try {
				for (StackTraceElement stackTraceElement : sta) {
					if (stackTraceElement.getMethodName().equals("callApplicationOnCreate")) {
						calledFromOnCreate = true;
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(UnicomSdkLoader.class.getSimpleName(), "----->called from error place");
				return;
			}
			if (!calledFromOnCreate) {
				Log.e(UnicomSdkLoader.class.getSimpleName(), "----->called from error place");
				return;
			}
			if (this.initState != 1) {
				boolean res = false;
				String loadPath = getPrefString(context, LOAD_PATH_KEY);
				int rc;
				// One attempt with no saved path and two with one, so a failed external load can
				// be retried from assets.
				if (loadPath == null || "".equals(loadPath)) {
					rc = 1;
				} else {
					rc = 2;
				}
				// Example: a path is saved and the other SDK is selected, and loadFromPath fails.
				// loadCubaseLib clears the path and selection and returns -1000. On the second
				// round loadSelectedSdk reports the Unicom default and loadNativeLibs runs
				// instead.
				for (int i = 0; (i < rc) && (!res); i++) {
					try {
						logLoad(String.format("xxxxxxxxxxxxxxxxxxxxx rc(%d/%d), s(%s)", i, rc, loadSelectedSdk(context)));
						if (loadSelectedSdk(context)) {
							int nativeResult = loadNativeLibs(this.initRound);
							logLoad(">>>>>>>>>>>>>>>>result.1: " + nativeResult);
							if (nativeResult == 1) {
								res = true;
								// initState is not set on this branch; the Unicom start continues
								// on SdkStartThread.
								new SdkStartThread(this, context).start();
							}
						} else {
							int cubaseResult = loadCubaseLib();
							logLoad(">>>>>>>>>>>>>>>>result.0: " + cubaseResult);
							if (cubaseResult == 1) {
								this.initState = 1;
								res = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached when every attempt failed or threw.
				if (!res) {
					this.mainHandler.post(new InitFailTask(this));
				}
			} else {
				Log.e(UnicomSdkLoader.class.getSimpleName(), "----->SDK has inited");
				this.mainHandler.post(new AlreadyInitTask(this, context));
			}
		}
	}

	/**
	 * A null argument is only logged and the callback is never called. Before initialisation the
	 * callback gets STATUS_CODE_2 directly. Otherwise the order goes to SubUtils, or to UniPay.pay
	 * by reflection with a null extData.
	 */
	public void payByOrder(final Context context, String orderInfo, PayCallback callback) {
		if ((context == null) || (orderInfo == null) || (callback == null)) {
			Log.e(UnicomSdkLoader.class.getSimpleName(), "pay parameter error");
			return;
		}
		this.callback = callback;
		this.orderInfo = orderInfo;
		this.payPending = true;
		try {
			if (this.initState == 1) {
				if (isUnicomSdkSelected(context)) {
					this.subUtils.p(context, orderInfo, null, this.mainHandler);
				} else {
					Class sdkClass = Class.forName("com.unipay.unipay_sdk.UniPay");
					Method getInstance = sdkClass.getDeclaredMethod("getInstance");
					Object instanceObject = getInstance.invoke(sdkClass);
					Method pay = sdkClass.getDeclaredMethod("pay", new Class[]{Context.class, String.class, String.class, Handler.class});
					pay.invoke(instanceObject, new Object[]{context, orderInfo, null, this.mainHandler});
				}
			} else {
				callback.onResult("", STATUS_CODE_2, STATUS_CODE_2, "初始化失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as payByOrder, with extData also stored in payParam2 and passed through as the
	 * third argument.
	 */
	public void payWithParams(final Context context, String orderInfo, String extData, PayCallback callback) {
		if ((context == null) || (orderInfo == null) || (extData == null) || (callback == null)) {
			Log.e(UnicomSdkLoader.class.getSimpleName(), "pay parameter error");
			return;
		}
		this.callback = callback;
		this.orderInfo = orderInfo;
		this.payParam2 = extData;
		this.payPending = true;
		try {
			if (this.initState == 1) {
				if (isUnicomSdkSelected(context)) {
					this.subUtils.p(context, orderInfo, extData, this.mainHandler);
				} else {
					Class sdkClass = Class.forName("com.unipay.unipay_sdk.UniPay");
					Method getInstance = sdkClass.getDeclaredMethod("getInstance");
					Object instanceObject = getInstance.invoke(sdkClass);

					Method pay = sdkClass.getDeclaredMethod("pay", new Class[]{Context.class, String.class, String.class, Handler.class});
					pay.invoke(instanceObject, new Object[]{context, orderInfo, extData, this.mainHandler});
				}
			} else {
				callback.onResult("", STATUS_CODE_2, STATUS_CODE_2, "初始化失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores appid, payID and userID in orderInfo, payParam1 and payParam2 and clears payPending
	 * before dispatching.
	 */
	public void payOnline(Context context, String appid, String payID, String userID, PayCallback callback) {
		if ((context == null) || (appid == null) || (payID == null) || (userID == null)
				|| (callback == null)) {
			Log.e(UnicomSdkLoader.class.getSimpleName(), "payOnline parameter error");
			return;
		}
		this.callback = callback;
		this.orderInfo = appid;
		this.payParam1 = payID;
		this.payParam2 = userID;
		this.payPending = false;
		try {
			if (this.initState == 1) {
				if (isUnicomSdkSelected(context)) {
					this.subUtils.payOnline(context, appid, payID, userID, this.mainHandler);
				} else {
					Class sdkClass = Class.forName("com.unipay.unipay_sdk.UniPay");
					Method getInstance = sdkClass.getDeclaredMethod("getInstance");
					Object instanceObject = getInstance.invoke(sdkClass);

					Method payOnline = sdkClass.getDeclaredMethod("payOnline", new Class[]{Context.class, String.class, String.class, String.class, Handler.class});

					payOnline.invoke(instanceObject, new Object[]{context, appid, payID, userID, this.mainHandler});
				}
			} else {
				callback.onResult("", STATUS_CODE_2, STATUS_CODE_2, "初始化失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors onPause, forwarding onResume to SubUtils or to UniPay by reflection.
	 */
	public void onResume(Context context) {
		try {
			if (this.initState == 1) {
				if (isUnicomSdkSelected(context)) {
					subUtils.onResume(context);
				} else {
					Class sdkClass = Class.forName("com.unipay.unipay_sdk.UniPay");
					Method getInstance = sdkClass.getDeclaredMethod("getInstance");
					Object instanceObject = getInstance.invoke(sdkClass);

					Method onResume = sdkClass.getDeclaredMethod("onResume", Context.class);
					onResume.invoke(instanceObject, context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The method name payOnlineWithWostre is used in both dispatch paths and must match the
	 * target's spelling.
	 */
	public void payOnlineWithWostore(Context context, String orderInfo, String baseInfo, String signInfo, PayCallback callback) {
		if ((context == null) || (orderInfo == null) || (baseInfo == null) || (signInfo == null)
				|| (callback == null)) {
			Log.e(UnicomSdkLoader.class.getSimpleName(), "payOnlineWithWostre parameter error");
			return;
		}
		this.callback = callback;
		this.orderInfo = orderInfo;
		this.payParam1 = baseInfo;
		this.payParam2 = signInfo;
		this.payPending = false;
		try {
			if (this.initState == 1) {
				if (isUnicomSdkSelected(context)) {
					this.subUtils.payOnlineWithWostre(context, orderInfo, baseInfo, signInfo, this.mainHandler);
				} else {
					Class sdkClass = Class.forName("com.unipay.unipay_sdk.UniPay");
					Method getInstance = sdkClass.getDeclaredMethod("getInstance");
					Object instanceObject = getInstance.invoke(sdkClass);

					Method payOnlineWithWostre = sdkClass.getDeclaredMethod("payOnlineWithWostre", new Class[]{Context.class, String.class, String.class, String.class, Handler.class});

					payOnlineWithWostre.invoke(instanceObject, new Object[]{context, orderInfo, baseInfo, signInfo, this.mainHandler});
				}
			} else {
				callback.onResult("", STATUS_CODE_2, STATUS_CODE_2, "初始化失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isInited() {
		return this.initState == 1;
	}

	/**
	 * Silently does nothing before initialisation.
	 */
	public void moreGame(Context context) {
		try {
			if (this.initState == 1) {
				if (isUnicomSdkSelected(context)) {
					subUtils.m(context);
				} else {
					Class sdkClass = Class.forName("com.unipay.unipay_sdk.UniPay");
					Method getInstance = sdkClass.getDeclaredMethod("getInstance");
					Object instanceObject = getInstance.invoke(sdkClass);

					Method moreGame = sdkClass.getDeclaredMethod("moreGame", Context.class);
					moreGame.invoke(instanceObject, context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the SDK code: 1 is chinaunicom, 2 chinatele, 3 chinamobile, -1 unknow, and -2 or any
	 * other code, such as 4, stays error. Before initialisation or on an exception, including a
	 * null Integer from checkCard, the result is error.
	 */
	public SimCardType getSimType(Context context) {
		SimCardType simt = SimCardType.error;
		try {
			if (this.initState != 1) {
				return simt;
			}
			int idx = -2;
			if (isUnicomSdkSelected(context)) {
				idx = this.subUtils.simtype(context);
			} else {
				Class sdkClass = Class.forName("com.unipay.tools.PhoneInfoTools");
				Method checkCard = sdkClass.getDeclaredMethod("checkCard", Context.class);
				idx = (Integer) checkCard.invoke(null, context);
			}

			if (idx == -2) {
				simt = SimCardType.error;
			} else if (idx == 1) {
				simt = SimCardType.chinaunicom;
			} else if (idx == 2) {
				simt = SimCardType.chinatele;
			} else if (idx == 3) {
				simt = SimCardType.chinamobile;
			} else if (idx == -1) {
				simt = SimCardType.unknow;
			}
			return simt;
		} catch (Exception e) {
			e.printStackTrace();
			simt = SimCardType.error;
		}
		return simt;
	}
}
