/*
 * Lists the CPU core numbers found as entry names in sysfs, or null when the directory cannot be
 * listed. The numbers keep the order File.list returns, so they are not sorted.
 */
package com.unicom.dcLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CpuInfo {

	/**
	 * /sys/devices/system/cpu下cpu0, cpu1...的编号, 读不到时为null
	 */
	static int[] getCores() {
		String[] files = new File("/sys/devices/system/cpu").list();
		if (files == null) {
			return null;
		}
		Pattern p = Pattern.compile("cpu(\\d+)");
		ArrayList<Integer> cores = new ArrayList<Integer>();
		for (String name : files) {
			Matcher m = p.matcher(name);
			// matches() needs the whole name to fit, so entries like cpufreq or cpuidle are
			// skipped; cpu3 adds 3.
			if (m.matches()) {
				cores.add(Integer.parseInt(m.group(1)));
			}
		}
		int[] result = new int[cores.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = cores.get(i);
		}
		return result;
	}
}
