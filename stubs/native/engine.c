/*
 * Plain stand-in for the game engine's native libraries (libUnityAdapterNew_shared.so,
 * libTSDK4CSharp-mono_shared.so, libtgpa.so). The engine itself is not here: each JNI function of a
 * `native` method in the build only reports its call and arguments through android.util.Log
 * (tag "Engine"), so runs and tests can see what reached the engine. restoreApk applies no patch.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *message)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        return;
    }
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Engine");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static void report_int(JNIEnv *env, const char *call, jint value)
{
    char message[256];
    snprintf(message, sizeof message, "%s(%d)", call, (int) value);
    report(env, message);
}

static void report_bool(JNIEnv *env, const char *call, jboolean value)
{
    char message[256];
    snprintf(message, sizeof message, "%s(%s)", call, value ? "true" : "false");
    report(env, message);
}

static void report_strings(JNIEnv *env, const char *call, jstring first, jstring second, jstring third)
{
    jstring values[3] = {first, second, third};
    char message[4096];
    int length = snprintf(message, sizeof message, "%s(", call);
    for (int i = 0; i < 3 && values[i] != NULL && length < (int) sizeof message; i++) {
        const char *text = (*env)->GetStringUTFChars(env, values[i], NULL);
        length += snprintf(message + length, sizeof message - length, "%s%s", i ? ", " : "", text);
        (*env)->ReleaseStringUTFChars(env, values[i], text);
    }
    if (length < (int) sizeof message - 1) {
        message[length++] = ')';
        message[length] = '\0';
    }
    report(env, message);
}

/* com.jaltalio.happymj.CallNativeMethod */
JNIEXPORT void JNICALL Java_com_jaltalio_happymj_CallNativeMethod_setFileMask(JNIEnv *env, jclass cls)
{
    report(env, "CallNativeMethod.setFileMask()");
}

JNIEXPORT jboolean JNICALL Java_com_jaltalio_happymj_CallNativeMethod_OnNotifyAppCrash(JNIEnv *env, jclass cls)
{
    report(env, "CallNativeMethod.OnNotifyAppCrash()");
    return JNI_FALSE;
}

/* com.tencent.qgame.timer.QGTimer */
JNIEXPORT void JNICALL Java_com_tencent_qgame_timer_QGTimer_testStartTimer(JNIEnv *env, jclass cls, jint ms)
{
    report_int(env, "QGTimer.testStartTimer", ms);
}

JNIEXPORT void JNICALL Java_com_tencent_qgame_timer_QGTimer_testKillTimer(JNIEnv *env, jclass cls, jint id)
{
    report_int(env, "QGTimer.testKillTimer", id);
}

JNIEXPORT void JNICALL Java_com_tencent_qgame_timer_QGTimer_onTimeoutEvent(JNIEnv *env, jclass cls, jint id)
{
    report_int(env, "QGTimer.onTimeoutEvent", id);
}

/* com.tencent.qgame.device.QGDeviceService */
JNIEXPORT void JNICALL Java_com_tencent_qgame_device_QGDeviceService_OnBetteryChange(JNIEnv *env, jclass cls, jint level)
{
    report_int(env, "QGDeviceService.OnBetteryChange", level);
}

/* com.tencent.qgame.apn.NetworkTypeTranlate */
JNIEXPORT void JNICALL Java_com_tencent_qgame_apn_NetworkTypeTranlate_onNetworkInfoChange(JNIEnv *env, jclass cls,
                                                                                          jint type, jint carrier)
{
    char message[256];
    snprintf(message, sizeof message, "NetworkTypeTranlate.onNetworkInfoChange(%d, %d)", (int) type, (int) carrier);
    report(env, message);
}

JNIEXPORT void JNICALL Java_com_tencent_qgame_apn_NetworkTypeTranlate_onPingResult(JNIEnv *env, jclass cls, jboolean ok)
{
    report_bool(env, "NetworkTypeTranlate.onPingResult", ok);
}

/* com.tencent.qgame.dir.ApkfileChecker */
JNIEXPORT void JNICALL Java_com_tencent_qgame_dir_ApkfileChecker_OnApkCheckRet(JNIEnv *env, jclass cls, jint ret)
{
    report_int(env, "ApkfileChecker.OnApkCheckRet", ret);
}

/* com.tencent.qgame.dir.QGDir */
JNIEXPORT void JNICALL Java_com_tencent_qgame_dir_QGDir_setCachePath(JNIEnv *env, jclass cls, jstring path)
{
    report_strings(env, "QGDir.setCachePath", path, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_qgame_dir_QGDir_setWritablePath(JNIEnv *env, jclass cls, jstring path)
{
    report_strings(env, "QGDir.setWritablePath", path, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_qgame_dir_QGDir_setSDPath(JNIEnv *env, jclass cls, jstring path)
{
    report_strings(env, "QGDir.setSDPath", path, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_qgame_dir_QGDir_setAppPath(JNIEnv *env, jclass cls, jstring path)
{
    report_strings(env, "QGDir.setAppPath", path, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_qgame_dir_QGDir_notifySDState(JNIEnv *env, jclass cls, jboolean on)
{
    report_bool(env, "QGDir.notifySDState", on);
}

/* com.tencent.qgame.dir.InstallApk: no patch is applied here */
JNIEXPORT jboolean JNICALL Java_com_tencent_qgame_dir_InstallApk_restoreApk(JNIEnv *env, jclass cls, jstring oldApk,
                                                                           jstring newApk, jstring diffApk)
{
    report_strings(env, "InstallApk.restoreApk", oldApk, newApk, diffApk);
    return JNI_FALSE;
}

/* com.jaltalio.MTSDK.MTHelper */
JNIEXPORT void JNICALL Java_com_jaltalio_MTSDK_MTHelper_nativeInit(JNIEnv *env, jclass cls, jint startedFromHall)
{
    report_int(env, "MTHelper.nativeInit", startedFromHall);
}

/* com.jaltalio.MTSDK.ApnHelper */
JNIEXPORT void JNICALL Java_com_jaltalio_MTSDK_ApnHelper_ChangeNetworkInfo(JNIEnv *env, jobject self, jint flag)
{
    report_int(env, "ApnHelper.ChangeNetworkInfo", flag);
}

/* com.jaltalio.MTSDK.InstallApk: no patch is applied here */
JNIEXPORT jboolean JNICALL Java_com_jaltalio_MTSDK_InstallApk_restoreApk(JNIEnv *env, jclass cls, jstring oldApk,
                                                                        jstring newApk, jstring patch)
{
    report_strings(env, "MTSDK.InstallApk.restoreApk", oldApk, newApk, patch);
    return JNI_FALSE;
}
