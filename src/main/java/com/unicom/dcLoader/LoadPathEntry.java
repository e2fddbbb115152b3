/*
 * Joins one base name to two extensions; for example, a with .dat and .so gives a.dat and a.so.
 */
package com.unicom.dcLoader;

class LoadPathEntry {

	String assetName;
	String fileName;

	LoadPathEntry(UnicomSdkLoader loader, String name, String assetExt, String fileExt) {
		this.assetName = name + assetExt;
		this.fileName = name + fileExt;
	}
}
