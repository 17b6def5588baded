/*
 * Stand-in for the game's native engine, libsoftskillers.so, which is not rebuilt here. It holds
 * only the JNI methods that the Java side declares, and each one only reports its call and
 * argument through android.util.Log under the tag "Engine", so that a run shows what reached it.
 */
#include <jni.h>

static void report(JNIEnv *env, const char *call, jstring argument)
{
    jstring message = (*env)->NewStringUTF(env, call);

    if (argument != NULL) {
        jclass string = (*env)->FindClass(env, "java/lang/String");
        jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");

        message = (*env)->CallObjectMethod(env, message, concat, argument);
    }

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");

    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"), message);
}

JNIEXPORT void JNICALL Java_com_belsavio_mojito_InputVirtualKeyboardListener_EnterBackspace(JNIEnv *env, jclass type)
{
    report(env, "EnterBackspace", NULL);
}

JNIEXPORT void JNICALL Java_com_belsavio_mojito_InputVirtualKeyboardListener_FocusLost(JNIEnv *env, jclass type)
{
    report(env, "FocusLost", NULL);
}

JNIEXPORT void JNICALL Java_com_belsavio_mojito_InputVirtualKeyboardListener_EnterCharacter(JNIEnv *env, jclass type, jchar character)
{
    report(env, "EnterCharacter ", (*env)->NewString(env, &character, 1));
}

JNIEXPORT void JNICALL Java_com_belsavio_mojito_device_1helper_setAdvertisingId(JNIEnv *env, jclass type, jstring advertising_id)
{
    report(env, "setAdvertisingId ", advertising_id);
}
