/*
 * Pairs a .dat asset name with its .so file name and a version. For example, x.dat becomes x.so,
 * and every ".dat" in the name is replaced.
 */
package com.unicom.dcLoader;

/**
 * libcuextend_*.dat资源及其复制后的so文件名
 */
class LoadInfo {

	String assetName;
	String fileName;
	int version;

	LoadInfo(UnicomSdkLoader loader, String assetName, int version) {
		this.assetName = assetName;
		this.fileName = assetName.replace(".dat", ".so");
		this.version = version;
	}
}
