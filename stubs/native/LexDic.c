/*
 * STAND-IN for the maker's native dictionary engine libLexDic, which cannot be had.
 * Each native call of com.weldalio.LexDic that the app makes is handed on, unchanged, to the
 * static Java method of the same name and signature in stubs/java/stub/LexDicEngine.java,
 * which does the work on a plain-text dictionary. Built by the Maven build with gcc into
 * target/native/libLexDic.so.
 */
#include <jni.h>

#define ENGINE "stub/LexDicEngine"
#define P(...) , __VA_ARGS__
#define FWD(R, CALL, NAME, SIG, PARAMS, ...)                                           \
    JNIEXPORT R JNICALL Java_com_weldalio_LexDic_##NAME(JNIEnv *e, jclass c PARAMS) {  \
        jclass k = (*e)->FindClass(e, ENGINE);                                         \
        return (*e)->CALL(e, k, (*e)->GetStaticMethodID(e, k, #NAME, SIG), ##__VA_ARGS__); \
    }

FWD(jstring, CallStaticObjectMethod, wordRead, "(JI)Ljava/lang/String;", P(jlong pos, jint type), pos, type)
FWD(jlongArray, CallStaticObjectMethod, MkFirst, "()[J", )
FWD(jlongArray, CallStaticObjectMethod, entrFind, "(Ljava/lang/String;I)[J", P(jstring word, jint size), word, size)
FWD(jlongArray, CallStaticObjectMethod, MkRels, "(JI)[J", P(jlong pos, jint flag), pos, flag)
FWD(jstring, CallStaticObjectMethod, redraw, "(JII)Ljava/lang/String;", P(jlong pos, jint show, jint format), pos, show, format)
FWD(void, CallStaticVoidMethod, initDict, "()V", )
FWD(void, CallStaticVoidMethod, setShow, "(I)V", P(jint i), i)
FWD(jbyteArray, CallStaticObjectMethod, getSoundBuffer, "(J)[B", P(jlong pos), pos)
FWD(jobjectArray, CallStaticObjectMethod, fillNeib, "(Ljava/lang/String;)[Ljava/lang/String;", P(jstring word), word)
FWD(jstring, CallStaticObjectMethod, getString, "(I)Ljava/lang/String;", P(jint id), id)
FWD(jstring, CallStaticObjectMethod, getStringActDictSet, "()Ljava/lang/String;", )
FWD(jboolean, CallStaticBooleanMethod, isMono, "()Z", )
FWD(jstring, CallStaticObjectMethod, getActLocalizationString, "()Ljava/lang/String;", )
FWD(jobjectArray, CallStaticObjectMethod, getAllDictSet, "()[Ljava/lang/String;", )
FWD(void, CallStaticVoidMethod, setActDictSet, "(I)V", P(jint d), d)
FWD(void, CallStaticVoidMethod, setFindOptions, "(I)V", P(jint flag), flag)
FWD(void, CallStaticVoidMethod, setActLocalization, "(I)V", P(jint lang), lang)
FWD(jstring, CallStaticObjectMethod, makeFtxSamp, "(JI)Ljava/lang/String;", P(jlong pos, jint mask), pos, mask)
FWD(jint, CallStaticIntMethod, existMrf, "(J)I", P(jlong pos), pos)
FWD(jobjectArray, CallStaticObjectMethod, getAllLocalizations, "(Ljava/lang/String;)[Ljava/lang/String;", P(jstring val), val)
FWD(jboolean, CallStaticBooleanMethod, hasPrev, "(J)Z", P(jlong pos), pos)
FWD(jboolean, CallStaticBooleanMethod, hasNext, "(J)Z", P(jlong pos), pos)
FWD(jlong, CallStaticLongMethod, drawPrev, "()J", )
FWD(jlong, CallStaticLongMethod, drawNext, "()J", )
FWD(jshort, CallStaticShortMethod, getMark, "(J)S", P(jlong pos), pos)
FWD(jobjectArray, CallStaticObjectMethod, showMrf, "(JLjava/lang/String;)[Ljava/lang/String;", P(jlong pos, jstring word), pos, word)
FWD(void, CallStaticVoidMethod, initSci, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
    P(jstring dir, jstring key, jstring lang, jstring server), dir, key, lang, server)
FWD(jstring, CallStaticObjectMethod, getRequest, "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",
    P(jint action, jstring p1, jstring p2, jstring p3, jstring p4), action, p1, p2, p3, p4)
FWD(jint, CallStaticIntMethod, getSetCapabs, "()I", )
FWD(jint, CallStaticIntMethod, extractPackage, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I",
    P(jstring base, jstring zip, jstring dir, jstring key), base, zip, dir, key)
FWD(jlong, CallStaticLongMethod, getSoundIndx, "()J", )
