/* Stand-in for the game engine's native library (libcocos2dlua.so): it receives the pay result
 * that PayBase.OnPayResult hands to the game and prints it as one line on System.out. */
#include <jni.h>

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_PayBase_OnPayResult(JNIEnv *env, jclass cls, jstring info)
{
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
	jclass streamClass = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, info);
}
