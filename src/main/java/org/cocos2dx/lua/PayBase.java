/*
 * Default payment handler whose SetAppInfo, Destroy and Pay do nothing or return false, while Init
 * stores the activity in a field subclasses can read. SendPayResult turns a success flag and
 * message into JSON and passes it to the native OnPayResult.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBase {
    protected Activity activity = null;
    /**
     * Seventeen three-digit codes "001" to "017"; static, so all instances share one array.
     */
    protected static String[] chps = {"001","002","003","004","005","006","007","008","009","010",
            "011","012","013","014","015","016","017"};

    /**
     * If JSONException is thrown, the empty string is returned and still forwarded to the native
     * callback.
     */
    private String MakePayResult(String result,String msg) {
        JSONObject object = null;
        String rtn_info = "";
        try {
            object = new JSONObject();
            object.put("result", result);
            object.put("msg", msg);
            rtn_info = object.toString();
            Log.d("json result:", rtn_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rtn_info;
    }

    /**
     * 设置APPID和SDKKEY
     */
    public void SetAppInfo(String appid,String appkey)
    {

    }
    public void Init(Activity p_activity)
    {
        activity = p_activity;
    }
    public void Destroy()
    {

    }
    /**
     * JNI binding; calling it before the native library registers it throws UnsatisfiedLinkError.
     */
    public static native void OnPayResult(String _info);
    public void SendPayResult(boolean result,String msg)
    {
        String psr = result ? "success" : "failed";
        String rinfo = MakePayResult(psr,msg);
        OnPayResult(rinfo);
    }

    public  boolean Pay(int _chp, String _appid, String _money)
    {
        return  false;
    }
}
