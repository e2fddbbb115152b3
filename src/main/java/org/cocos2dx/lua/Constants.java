/*
 * Integer message codes, grouped as 10x for pay SDK setup and payment and 20x for pay
 * notifications.
 */
package org.cocos2dx.lua;

public class Constants {
    //SDK消息
    public static final int SET_PAY_SDK = 101;//设置支付SDK
    public static final int PAY_MONEY = 102;

    public static final int PAY_BY_FORE = 201;//前台支付消息
    public static final int PAY_BY_BACK = 202;//后台支付消息
    public static final int PAY_BACK_FORE = 203;//后台支付后前台通知
}
