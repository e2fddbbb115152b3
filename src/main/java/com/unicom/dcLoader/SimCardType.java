/*
 * Values returned by the loader's getSimType; the tests map operator codes onto them.
 */
package com.unicom.dcLoader;

public enum SimCardType {
	chinaunicom, chinatele, chinamobile, unknow, error
}
