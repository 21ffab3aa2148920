/*
 * Stand-in for the HFM server behind the native driver library "HFMDriver".
 *
 * Every native method of com.brinera.odi.hfm.wrapper.HFMDriverJNI is implemented here by handing
 * its arguments unchanged to the static Java method of the same name and parameter list in
 * com.brinera.odi.hfm.standin.HFMDriverStandIn, where the stand-in server does the work. An
 * exception thrown there (HFMException) stays pending and reaches the Java caller as it is.
 */
#include <jni.h>

#define STANDIN_CLASS "com/brinera/odi/hfm/standin/HFMDriverStandIn"
#define HFMEXCEPTION_CLASS "com/brinera/odi/hfm/wrapper/HFMException"

#define SIG_STRING "Ljava/lang/String;"
#define SIG_STRINGS "[Ljava/lang/String;"

/* Global reference to the stand-in class, found once when the library is loaded. */
static jclass standInClass = NULL;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	jclass local;

	(void)reserved;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) {
		return JNI_ERR;
	}
	/* FindClass here uses the loader of the class that called System.loadLibrary. */
	local = (*env)->FindClass(env, STANDIN_CLASS);
	if (local == NULL) {
		/* Reported on the first call instead, as an HFMException. */
		(*env)->ExceptionClear(env);
		return JNI_VERSION_1_6;
	}
	standInClass = (jclass)(*env)->NewGlobalRef(env, local);
	(*env)->DeleteLocalRef(env, local);
	return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL JNI_OnUnload(JavaVM *vm, void *reserved)
{
	JNIEnv *env;

	(void)reserved;
	if (standInClass != NULL && (*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) == JNI_OK) {
		(*env)->DeleteGlobalRef(env, standInClass);
		standInClass = NULL;
	}
}

/*
 * Returns the static method of the stand-in class, or NULL with an exception pending: an
 * HFMException when the class was not found at load time, NoSuchMethodError when the method is
 * missing.
 */
static jmethodID standInMethod(JNIEnv *env, const char *name, const char *signature)
{
	if (standInClass == NULL) {
		jclass ex = (*env)->FindClass(env, HFMEXCEPTION_CLASS);
		if (ex != NULL) {
			(*env)->ThrowNew(env, ex, "HFMDriver: class " STANDIN_CLASS " was not found on the class path");
		}
		return NULL;
	}
	return (*env)->GetStaticMethodID(env, standInClass, name, signature);
}

JNIEXPORT jobjectArray JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getClusterList(
		JNIEnv *env, jobject self)
{
	jobjectArray result;
	jmethodID mid = standInMethod(env, "getClusterList", "()" SIG_STRINGS);

	(void)self;
	if (mid == NULL) return NULL;
	result = (jobjectArray)(*env)->CallStaticObjectMethod(env, standInClass, mid);
	if ((*env)->ExceptionCheck(env)) return NULL;
	return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getApplicationList(
		JNIEnv *env, jobject self, jstring clusterName)
{
	jobjectArray result;
	jmethodID mid = standInMethod(env, "getApplicationList", "(" SIG_STRING ")" SIG_STRINGS);

	(void)self;
	if (mid == NULL) return NULL;
	result = (jobjectArray)(*env)->CallStaticObjectMethod(env, standInClass, mid, clusterName);
	if ((*env)->ExceptionCheck(env)) return NULL;
	return result;
}

JNIEXPORT jboolean JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_isConnectable(
		JNIEnv *env, jobject self, jstring server, jstring username, jstring password)
{
	jboolean result;
	jmethodID mid = standInMethod(env, "isConnectable",
			"(" SIG_STRING SIG_STRING SIG_STRING ")Z");

	(void)self;
	if (mid == NULL) return JNI_FALSE;
	result = (*env)->CallStaticBooleanMethod(env, standInClass, mid, server, username, password);
	if ((*env)->ExceptionCheck(env)) return JNI_FALSE;
	return result;
}

JNIEXPORT jint JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getConnection(
		JNIEnv *env, jobject self, jstring server, jstring application, jstring username,
		jstring password)
{
	jint result;
	jmethodID mid = standInMethod(env, "getConnection",
			"(" SIG_STRING SIG_STRING SIG_STRING SIG_STRING ")I");

	(void)self;
	if (mid == NULL) return 0;
	result = (*env)->CallStaticIntMethod(env, standInClass, mid, server, application, username,
			password);
	if ((*env)->ExceptionCheck(env)) return 0;
	return result;
}

JNIEXPORT void JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_closeConnection(
		JNIEnv *env, jobject self, jint connectionHandle)
{
	jmethodID mid = standInMethod(env, "closeConnection", "(I)V");

	(void)self;
	if (mid == NULL) return;
	(*env)->CallStaticVoidMethod(env, standInClass, mid, connectionHandle);
}

JNIEXPORT void JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_executeDataExtract(
		JNIEnv *env, jobject self, jint connectionHandle, jstring dataFileName,
		jstring logFileName, jobject options)
{
	jmethodID mid = standInMethod(env, "executeDataExtract",
			"(I" SIG_STRING SIG_STRING "Lcom/brinera/odi/hfm/wrapper/HFMDataExtractOptions;)V");

	(void)self;
	if (mid == NULL) return;
	(*env)->CallStaticVoidMethod(env, standInClass, mid, connectionHandle, dataFileName,
			logFileName, options);
}

JNIEXPORT void JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_executeDataLoad(
		JNIEnv *env, jobject self, jint connectionHandle, jstring dataFileName,
		jstring logFileName, jobject options)
{
	jmethodID mid = standInMethod(env, "executeDataLoad",
			"(I" SIG_STRING SIG_STRING "Lcom/brinera/odi/hfm/wrapper/HFMDataLoadOptions;)V");

	(void)self;
	if (mid == NULL) return;
	(*env)->CallStaticVoidMethod(env, standInClass, mid, connectionHandle, dataFileName,
			logFileName, options);
}

JNIEXPORT void JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_executeMetaDataLoad(
		JNIEnv *env, jobject self, jint connectionHandle, jstring metaDataFileName,
		jstring logFileName, jobject options)
{
	jmethodID mid = standInMethod(env, "executeMetaDataLoad",
			"(I" SIG_STRING SIG_STRING "Lcom/brinera/odi/hfm/wrapper/HFMMetaDataLoadOptions;)V");

	(void)self;
	if (mid == NULL) return;
	(*env)->CallStaticVoidMethod(env, standInClass, mid, connectionHandle, metaDataFileName,
			logFileName, options);
}

JNIEXPORT jobjectArray JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_executeListMemberExtract(
		JNIEnv *env, jobject self, jint connectionHandle, jstring outputFileName,
		jstring logFileName, jstring dimensionName)
{
	jobjectArray result;
	jmethodID mid = standInMethod(env, "executeListMemberExtract",
			"(I" SIG_STRING SIG_STRING SIG_STRING ")" SIG_STRINGS);

	(void)self;
	if (mid == NULL) return NULL;
	result = (jobjectArray)(*env)->CallStaticObjectMethod(env, standInClass, mid,
			connectionHandle, outputFileName, logFileName, dimensionName);
	if ((*env)->ExceptionCheck(env)) return NULL;
	return result;
}

JNIEXPORT void JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_executeConsolidate(
		JNIEnv *env, jobject self, jint connectionHandle, jobject consolidateOptions)
{
	jmethodID mid = standInMethod(env, "executeConsolidate",
			"(ILcom/brinera/odi/hfm/wrapper/HFMConsolidateOptions;)V");

	(void)self;
	if (mid == NULL) return;
	(*env)->CallStaticVoidMethod(env, standInClass, mid, connectionHandle, consolidateOptions);
}

/* The calls below take only the connection handle and return a string or a string array. */
static jobject callHandleMethod(JNIEnv *env, const char *name, const char *signature,
		jint connectionHandle)
{
	jobject result;
	jmethodID mid = standInMethod(env, name, signature);

	if (mid == NULL) return NULL;
	result = (*env)->CallStaticObjectMethod(env, standInClass, mid, connectionHandle);
	if ((*env)->ExceptionCheck(env)) return NULL;
	return result;
}

JNIEXPORT jstring JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getSchemaVersion(
		JNIEnv *env, jobject self, jint connectionHandle)
{
	(void)self;
	return (jstring)callHandleMethod(env, "getSchemaVersion", "(I)" SIG_STRING, connectionHandle);
}

JNIEXPORT jstring JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getHFMVersion(
		JNIEnv *env, jobject self, jint connectionHandle)
{
	(void)self;
	return (jstring)callHandleMethod(env, "getHFMVersion", "(I)" SIG_STRING, connectionHandle);
}

JNIEXPORT jstring JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getHFMVersionUser(
		JNIEnv *env, jobject self, jint connectionHandle)
{
	(void)self;
	return (jstring)callHandleMethod(env, "getHFMVersionUser", "(I)" SIG_STRING, connectionHandle);
}

JNIEXPORT jobjectArray JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getLanguages(
		JNIEnv *env, jobject self, jint connectionHandle)
{
	(void)self;
	return (jobjectArray)callHandleMethod(env, "getLanguages", "(I)" SIG_STRINGS, connectionHandle);
}

JNIEXPORT jobjectArray JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getDimensionNameList(
		JNIEnv *env, jobject self, jint connectionHandle)
{
	(void)self;
	return (jobjectArray)callHandleMethod(env, "getDimensionNameList", "(I)" SIG_STRINGS,
			connectionHandle);
}

JNIEXPORT jobjectArray JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getCustomDimensionNameList(
		JNIEnv *env, jobject self, jint connectionHandle)
{
	(void)self;
	return (jobjectArray)callHandleMethod(env, "getCustomDimensionNameList", "(I)" SIG_STRINGS,
			connectionHandle);
}

JNIEXPORT jobjectArray JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getPeriodLabels(
		JNIEnv *env, jobject self, jint connectionHandle, jstring scenarioMember)
{
	jobjectArray result;
	jmethodID mid = standInMethod(env, "getPeriodLabels", "(I" SIG_STRING ")" SIG_STRINGS);

	(void)self;
	if (mid == NULL) return NULL;
	result = (jobjectArray)(*env)->CallStaticObjectMethod(env, standInClass, mid,
			connectionHandle, scenarioMember);
	if ((*env)->ExceptionCheck(env)) return NULL;
	return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_brinera_odi_hfm_wrapper_HFMDriverJNI_getScenarioMembers(
		JNIEnv *env, jobject self, jint connectionHandle)
{
	(void)self;
	return (jobjectArray)callHandleMethod(env, "getScenarioMembers", "(I)" SIG_STRINGS,
			connectionHandle);
}
