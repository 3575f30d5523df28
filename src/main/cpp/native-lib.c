/*
 * native-lib: the JNI library that SplashActivity and SettingsActivity.MainPreferenceFragment
 * load. Each address is the value of a Java system property (empty when unset), so that it
 * points at a server that the README names.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL
Java_net_landarex_translator_activity_SplashActivity_splashURL(JNIEnv *env, jobject thiz) {
    return property(env, "translator.splash.url");
}

JNIEXPORT jstring JNICALL
Java_net_landarex_translator_activity_SettingsActivity_00024MainPreferenceFragment_privacyURL(
        JNIEnv *env, jobject thiz) {
    return property(env, "translator.privacy.url");
}
