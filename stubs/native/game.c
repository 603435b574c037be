/*
 * Stand-in for the native (C++) game engine: not the engine, only its JNI surface.
 * Each `native` method of the Java side writes one line "Class.method arg1 arg2 ..." to standard
 * output and, when GAME_NATIVE_LOG names a file, appends it there. A method that returns a String
 * answers from the key=value file named by GAME_NATIVE_CONFIG (key "Class.method"), else "".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Appends one argument to the line: s = jstring, i = jint, j = jlong, z = jboolean,
 * a = String[] (joined with commas), o = any other object (its toString). */
static void put_arg(JNIEnv *env, char *line, size_t cap, char kind, va_list *ap)
{
    char buf[64];
    const char *text = buf;
    jstring str = NULL;
    if (kind == 'i') {
        snprintf(buf, sizeof buf, "%d", (int) va_arg(*ap, int));
    } else if (kind == 'j') {
        snprintf(buf, sizeof buf, "%lld", (long long) va_arg(*ap, jlong));
    } else if (kind == 'z') {
        snprintf(buf, sizeof buf, "%s", va_arg(*ap, int) ? "true" : "false");
    } else {
        jobject obj = va_arg(*ap, jobject);
        if (obj == NULL) {
            text = "null";
        } else if (kind == 's') {
            str = (jstring) obj;
        } else if (kind == 'a') {
            jsize n = (*env)->GetArrayLength(env, (jobjectArray) obj), i;
            strncat(line, " ", cap - strlen(line) - 1);
            for (i = 0; i < n; i++) {
                jstring item = (jstring) (*env)->GetObjectArrayElement(env, (jobjectArray) obj, i);
                const char *chars = item != NULL ? (*env)->GetStringUTFChars(env, item, NULL) : "null";
                strncat(line, i > 0 ? "," : "", cap - strlen(line) - 1);
                strncat(line, chars, cap - strlen(line) - 1);
                if (item != NULL) {
                    (*env)->ReleaseStringUTFChars(env, item, chars);
                }
            }
            return;
        } else {
            jclass cls = (*env)->GetObjectClass(env, obj);
            jmethodID to_string = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
            str = (jstring) (*env)->CallObjectMethod(env, obj, to_string);
        }
    }
    if (str != NULL) {
        text = (*env)->GetStringUTFChars(env, str, NULL);
    }
    strncat(line, " ", cap - strlen(line) - 1);
    strncat(line, text, cap - strlen(line) - 1);
    if (str != NULL) {
        (*env)->ReleaseStringUTFChars(env, str, text);
    }
}

static void emit(JNIEnv *env, const char *name, const char *kinds, ...)
{
    char line[8192];
    va_list ap;
    const char *path = getenv("GAME_NATIVE_LOG");
    snprintf(line, sizeof line, "%s", name);
    va_start(ap, kinds);
    for (; *kinds; kinds++) {
        put_arg(env, line, sizeof line, *kinds, &ap);
    }
    va_end(ap);
    printf("%s\n", line);
    fflush(stdout);
    if (path != NULL && *path) {
        FILE *log = fopen(path, "a");
        if (log != NULL) {
            fprintf(log, "%s\n", line);
            fclose(log);
        }
    }
}

/* The value of key `name` in the GAME_NATIVE_CONFIG file, or "". */
static jstring answer(JNIEnv *env, const char *name)
{
    char line[8192];
    const char *path = getenv("GAME_NATIVE_CONFIG");
    size_t len = strlen(name);
    FILE *cfg = path != NULL ? fopen(path, "r") : NULL;
    jstring result = NULL;
    while (cfg != NULL && result == NULL && fgets(line, sizeof line, cfg) != NULL) {
        if (strncmp(line, name, len) == 0 && line[len] == '=') {
            line[strcspn(line, "\r\n")] = '\0';
            result = (*env)->NewStringUTF(env, line + len + 1);
        }
    }
    if (cfg != NULL) {
        fclose(cfg);
    }
    return result != NULL ? result : (*env)->NewStringUTF(env, "");
}

/* two levels, so that a package macro (HF, JIRA, ...) is expanded before it is pasted */
#define FN_(pkg, cls, m) JNIEXPORT void JNICALL Java_##pkg##_##cls##_##m
#define SFN_(pkg, cls, m) JNIEXPORT jstring JNICALL Java_##pkg##_##cls##_##m
#define FN(pkg, cls, m) FN_(pkg, cls, m)
#define SFN(pkg, cls, m) SFN_(pkg, cls, m)
#define NAME(cls, m) #cls "." #m

#define HF com_misarel_happyfish

FN(HF, OfferwallManager, nativeCallOfferWallRes)(JNIEnv *e, jclass c, jboolean a) { emit(e, NAME(OfferwallManager, nativeCallOfferWallRes), "z", a); }
FN(HF, CustomDatePicker, nativeOnBirthday)(JNIEnv *e, jclass c, jint y, jint m, jint d) { emit(e, NAME(CustomDatePicker, nativeOnBirthday), "iii", y, m, d); }
FN(HF, PmtWebViewActivity, willNativeLoadUrl)(JNIEnv *e, jclass c, jstring a) { emit(e, NAME(PmtWebViewActivity, willNativeLoadUrl), "s", a); }
FN(HF, PmtWebViewActivity, windowCloseWithResponseData)(JNIEnv *e, jclass c, jstring a) { emit(e, NAME(PmtWebViewActivity, windowCloseWithResponseData), "s", a); }
FN(HF, IPayManagerProxy, nativeOnPay)(JNIEnv *e, jclass c, jstring a, jint b, jstring d) { emit(e, NAME(IPayManagerProxy, nativeOnPay), "sis", a, b, d); }

#define JIRA com_misarel_happyfish_jira
SFN(JIRA, BuglyManager, getLuaStackTrace)(JNIEnv *e, jclass c) { emit(e, NAME(BuglyManager, getLuaStackTrace), ""); return answer(e, NAME(BuglyManager, getLuaStackTrace)); }
SFN(JIRA, BuglyManager, getLuaExeStackValues)(JNIEnv *e, jclass c) { emit(e, NAME(BuglyManager, getLuaExeStackValues), ""); return answer(e, NAME(BuglyManager, getLuaExeStackValues)); }
SFN(JIRA, BuglyManager, getLuaResVersStr)(JNIEnv *e, jclass c, jint a) { emit(e, NAME(BuglyManager, getLuaResVersStr), "i", a); return answer(e, NAME(BuglyManager, getLuaResVersStr)); }

#define NOTI com_misarel_happyfish_notification
FN(NOTI, LocalNotificationManager, onChangePermission)(JNIEnv *e, jclass c, jint a) { emit(e, NAME(LocalNotificationManager, onChangePermission), "i", a); }
FN(NOTI, LocalNotificationManager, checkSetPush)(JNIEnv *e, jclass c) { emit(e, NAME(LocalNotificationManager, checkSetPush), ""); }
SFN(NOTI, LocalNotificationManager, getConfigString)(JNIEnv *e, jclass c) { emit(e, NAME(LocalNotificationManager, getConfigString), ""); return answer(e, NAME(LocalNotificationManager, getConfigString)); }

#define FB com_misarel_happyfish_facebook
FN(FB, FacebookAPI4, AfterLoginSuccess)(JNIEnv *e, jclass c, jstring a, jstring b) { emit(e, NAME(FacebookAPI4, AfterLoginSuccess), "ss", a, b); }
FN(FB, FacebookAPI4, onLoginFailed)(JNIEnv *e, jclass c, jobject a) { emit(e, NAME(FacebookAPI4, onLoginFailed), "o", a); }
FN(FB, FacebookAPI4, onLoginCancel)(JNIEnv *e, jclass c) { emit(e, NAME(FacebookAPI4, onLoginCancel), ""); }
FN(FB, FacebookAPI4, nativeRecordDeviceLocale)(JNIEnv *e, jclass c, jstring a) { emit(e, NAME(FacebookAPI4, nativeRecordDeviceLocale), "s", a); }
FN(FB, FacebookAPI4, AfterLogout)(JNIEnv *e, jclass c, jobject a) { emit(e, NAME(FacebookAPI4, AfterLogout), "o", a); }
FN(FB, FacebookAPI4, nativeInviteCallback)(JNIEnv *e, jclass c, jint a, jstring b, jstring d, jobjectArray ids, jlong st) { emit(e, NAME(FacebookAPI4, nativeInviteCallback), "issaj", a, b, d, ids, st); }
FN(FB, FacebookAPI4, CloseWatingLayer)(JNIEnv *e, jclass c) { emit(e, NAME(FacebookAPI4, CloseWatingLayer), ""); }
FN(FB, FacebookAPI4, nativeUploadPictureRes)(JNIEnv *e, jclass c, jboolean a) { emit(e, NAME(FacebookAPI4, nativeUploadPictureRes), "z", a); }

FN(com_misarel_happyfish_userConvertToCN, UserConvertToCNHelper, nativeOnDownloadEnd)(JNIEnv *e, jclass c, jboolean a, jstring b) { emit(e, NAME(UserConvertToCNHelper, nativeOnDownloadEnd), "zs", a, b); }

#define GDPR com_misarel_happyfish_gdpr
FN(GDPR, GDPRCheckHelper, nativeOnFinishAgrmeentOne)(JNIEnv *e, jclass c) { emit(e, NAME(GDPRCheckHelper, nativeOnFinishAgrmeentOne), ""); }
FN(GDPR, GDPRCheckHelper, nativeOnFinishAgrmeentTwo)(JNIEnv *e, jclass c, jint a) { emit(e, NAME(GDPRCheckHelper, nativeOnFinishAgrmeentTwo), "i", a); }
FN(GDPR, GDPRCheckHelper, nativeOnOpenSpecialLink)(JNIEnv *e, jclass c, jstring a) { emit(e, NAME(GDPRCheckHelper, nativeOnOpenSpecialLink), "s", a); }

#define IAB com_misarel_happyfish_iabutils
FN(IAB, IabJNIHelper, onGoolgeIABv3Supported)(JNIEnv *e, jclass c, jboolean a) { emit(e, NAME(IabJNIHelper, onGoolgeIABv3Supported), "z", a); }
FN(IAB, IabJNIHelper, onIABv3PurchaseFinish)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g, jstring h) { emit(e, NAME(IabJNIHelper, onIABv3PurchaseFinish), "ssssss", a, b, d, f, g, h); }
FN(IAB, IabJNIHelper, onIABv3ConsumeFinish)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g, jstring h) { emit(e, NAME(IabJNIHelper, onIABv3ConsumeFinish), "ssssss", a, b, d, f, g, h); }
FN(IAB, IabJNIHelper, onIABv3PurchaseError)(JNIEnv *e, jclass c, jstring a, jstring b) { emit(e, NAME(IabJNIHelper, onIABv3PurchaseError), "ss", a, b); }
FN(IAB, IabJNIHelper, onIABv3ConsumeError)(JNIEnv *e, jclass c, jstring a, jstring b) { emit(e, NAME(IabJNIHelper, onIABv3ConsumeError), "ss", a, b); }

FN(com_misarel_poseidon, ResourceLocator, nativeConfigChanged)(JNIEnv *e, jclass c, jstring a, jstring b) { emit(e, NAME(ResourceLocator, nativeConfigChanged), "ss", a, b); }

SFN(com_misarel_happyfish_utils, StringUtils, nativeGetTextFromPkg)(JNIEnv *e, jclass c, jstring a, jstring b) { emit(e, NAME(StringUtils, nativeGetTextFromPkg), "ss", a, b); return answer(e, NAME(StringUtils, nativeGetTextFromPkg)); }
