/*
 * libixrorel: the request signer behind com.ixrorel.basic.Encrypt.
 *
 * getInfo(gatewayVersion, requestTime, device, secretJson, String[][] params) returns a new
 * com.ixrorel.basic.bean.HttpEncryptionBean(code, key, trace, signature, p, s):
 *   code      10000
 *   key       the id of the signing key ("ixr1")
 *   trace     16 hex chars, unique per call (SHA-256 of time, pid and a counter)
 *   p         Base64 of the UTF-8 device string (it carries the access token)
 *   s         Base64 of the UTF-8 secret JSON, or null when there is none
 *   signature hex HMAC-SHA256 with the key's secret over the lines
 *             gatewayVersion \n requestTime \n trace \n device \n secretJson \n params
 *             where params are "name=value" joined by '&', sorted by name then value (bytewise),
 *             leaving out pairs with an empty name or value (the HTTP layer drops those too).
 * A null string counts as empty. The server stand-in (stubs/server) checks it the same way.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <unistd.h>

#define KEY_ID "ixr1"
#define KEY_SECRET "ixrorel-stand-in-signing-secret-1"

/* ---------- SHA-256 (FIPS 180-4) ---------- */
typedef struct { uint32_t h[8]; uint64_t len; unsigned char buf[64]; size_t n; } sha256;

static const uint32_t K[64] = {
    0x428a2f98,0x71374491,0xb5c0fbcf,0xe9b5dba5,0x3956c25b,0x59f111f1,0x923f82a4,0xab1c5ed5,
    0xd807aa98,0x12835b01,0x243185be,0x550c7dc3,0x72be5d74,0x80deb1fe,0x9bdc06a7,0xc19bf174,
    0xe49b69c1,0xefbe4786,0x0fc19dc6,0x240ca1cc,0x2de92c6f,0x4a7484aa,0x5cb0a9dc,0x76f988da,
    0x983e5152,0xa831c66d,0xb00327c8,0xbf597fc7,0xc6e00bf3,0xd5a79147,0x06ca6351,0x14292967,
    0x27b70a85,0x2e1b2138,0x4d2c6dfc,0x53380d13,0x650a7354,0x766a0abb,0x81c2c92e,0x92722c85,
    0xa2bfe8a1,0xa81a664b,0xc24b8b70,0xc76c51a3,0xd192e819,0xd6990624,0xf40e3585,0x106aa070,
    0x19a4c116,0x1e376c08,0x2748774c,0x34b0bcb5,0x391c0cb3,0x4ed8aa4a,0x5b9cca4f,0x682e6ff3,
    0x748f82ee,0x78a5636f,0x84c87814,0x8cc70208,0x90befffa,0xa4506ceb,0xbef9a3f7,0xc67178f2};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha_block(sha256 *c, const unsigned char *p) {
    uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
    int i;
    for (i = 0; i < 16; i++)
        w[i] = (uint32_t) p[4 * i] << 24 | (uint32_t) p[4 * i + 1] << 16 | (uint32_t) p[4 * i + 2] << 8 | p[4 * i + 3];
    for (i = 16; i < 64; i++)
        w[i] = (ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10)) + w[i - 7]
               + (ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3)) + w[i - 16];
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3]; e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
    for (i = 0; i < 64; i++) {
        t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
        h = g; g = f; f = e; e = d + t1; d = cc; cc = b; b = a; a = t1 + t2;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d; c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha_init(sha256 *c) {
    static const uint32_t iv[8] = {0x6a09e667,0xbb67ae85,0x3c6ef372,0xa54ff53a,0x510e527f,0x9b05688c,0x1f83d9ab,0x5be0cd19};
    memcpy(c->h, iv, sizeof iv);
    c->len = 0;
    c->n = 0;
}

static void sha_update(sha256 *c, const void *data, size_t len) {
    const unsigned char *p = data;
    c->len += len;
    while (len--) {
        c->buf[c->n++] = *p++;
        if (c->n == 64) { sha_block(c, c->buf); c->n = 0; }
    }
}

static void sha_final(sha256 *c, unsigned char out[32]) {
    uint64_t bits = c->len * 8;
    unsigned char pad = 0x80, zero = 0, lenb[8];
    int i;
    sha_update(c, &pad, 1);
    while (c->n != 56) sha_update(c, &zero, 1);
    for (i = 0; i < 8; i++) lenb[i] = (unsigned char) (bits >> (56 - 8 * i));
    sha_update(c, lenb, 8);
    for (i = 0; i < 32; i++) out[i] = (unsigned char) (c->h[i / 4] >> (24 - 8 * (i % 4)));
}

/* ---------- HMAC-SHA256 over a growing message ---------- */
typedef struct { sha256 inner; unsigned char okey[64]; } hmac;

static void hmac_init(hmac *m, const char *key) {
    unsigned char k[64] = {0}, ikey[64];
    size_t kl = strlen(key);
    int i;
    if (kl > 64) { sha256 c; sha_init(&c); sha_update(&c, key, kl); sha_final(&c, k); }
    else memcpy(k, key, kl);
    for (i = 0; i < 64; i++) { ikey[i] = k[i] ^ 0x36; m->okey[i] = k[i] ^ 0x5c; }
    sha_init(&m->inner);
    sha_update(&m->inner, ikey, 64);
}

static void hmac_final(hmac *m, unsigned char out[32]) {
    unsigned char ih[32];
    sha256 o;
    sha_final(&m->inner, ih);
    sha_init(&o);
    sha_update(&o, m->okey, 64);
    sha_update(&o, ih, 32);
    sha_final(&o, out);
}

/* ---------- helpers ---------- */
typedef struct { char *data; size_t len; } bytes;

/* Standard UTF-8 bytes of a Java string (String.getBytes("UTF-8")), NUL-terminated; empty for null. */
static bytes utf8(JNIEnv *env, jstring s) {
    bytes b = {NULL, 0};
    if (s != NULL) {
        jclass cls = (*env)->GetObjectClass(env, s);
        jmethodID m = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
        jstring cs = (*env)->NewStringUTF(env, "UTF-8");
        jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, s, m, cs);
        if (arr != NULL) {
            b.len = (size_t) (*env)->GetArrayLength(env, arr);
            b.data = malloc(b.len + 1);
            (*env)->GetByteArrayRegion(env, arr, 0, (jsize) b.len, (jbyte *) b.data);
            (*env)->DeleteLocalRef(env, arr);
        }
        (*env)->DeleteLocalRef(env, cs);
        (*env)->DeleteLocalRef(env, cls);
    }
    if (b.data == NULL) b.data = malloc(1);
    b.data[b.len] = 0;
    return b;
}

static char *base64(const bytes *b) {
    static const char *T = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    char *out = malloc(4 * ((b->len + 2) / 3) + 1), *o = out;
    const unsigned char *p = (const unsigned char *) b->data;
    size_t i;
    for (i = 0; i + 2 < b->len; i += 3) {
        *o++ = T[p[i] >> 2];
        *o++ = T[((p[i] & 3) << 4) | (p[i + 1] >> 4)];
        *o++ = T[((p[i + 1] & 15) << 2) | (p[i + 2] >> 6)];
        *o++ = T[p[i + 2] & 63];
    }
    if (i < b->len) {
        *o++ = T[p[i] >> 2];
        if (i + 1 < b->len) {
            *o++ = T[((p[i] & 3) << 4) | (p[i + 1] >> 4)];
            *o++ = T[(p[i + 1] & 15) << 2];
        } else {
            *o++ = T[(p[i] & 3) << 4];
            *o++ = '=';
        }
        *o++ = '=';
    }
    *o = 0;
    return out;
}

static void hex(const unsigned char *d, size_t n, char *out) {
    static const char *H = "0123456789abcdef";
    size_t i;
    for (i = 0; i < n; i++) { out[2 * i] = H[d[i] >> 4]; out[2 * i + 1] = H[d[i] & 15]; }
    out[2 * n] = 0;
}

typedef struct { bytes name, value; } pair;

static int cmp_bytes(const bytes *a, const bytes *b) {
    size_t n = a->len < b->len ? a->len : b->len;
    int c = memcmp(a->data, b->data, n);
    return c != 0 ? c : (a->len > b->len) - (a->len < b->len);
}

static int cmp_pair(const void *x, const void *y) {
    const pair *a = x, *b = y;
    int c = cmp_bytes(&a->name, &b->name);
    return c != 0 ? c : cmp_bytes(&a->value, &b->value);
}

static volatile int initialized;
static unsigned long counter;

/* ---------- JNI ---------- */
JNIEXPORT void JNICALL Java_com_ixrorel_basic_Encrypt_init(JNIEnv *env, jclass cls, jobject application) {
    (void) env; (void) cls; (void) application;
    initialized = 1;
}

JNIEXPORT jobject JNICALL Java_com_ixrorel_basic_Encrypt_getInfo(JNIEnv *env, jobject self,
        jstring gateway, jstring time, jstring device, jstring secret, jobjectArray params) {
    bytes g = utf8(env, gateway), t = utf8(env, time), d = utf8(env, device), s = utf8(env, secret);
    jsize count = params == NULL ? 0 : (*env)->GetArrayLength(env, params), i, n = 0;
    pair *pairs = calloc(count > 0 ? (size_t) count : 1, sizeof(pair));
    char traceSrc[128], trace[17], sig[65], *p, *sEnc = NULL;
    unsigned char digest[32], nl = '\n', amp = '&', eq = '=';
    hmac m;
    sha256 tc;
    jclass beanClass;
    jmethodID ctor;
    jobject bean;
    (void) self;

    /* the form params, without empty names or values, in sorted order */
    for (i = 0; i < count; i++) {
        jobjectArray row = (jobjectArray) (*env)->GetObjectArrayElement(env, params, i);
        if (row != NULL && (*env)->GetArrayLength(env, row) >= 2) {
            jstring kn = (jstring) (*env)->GetObjectArrayElement(env, row, 0);
            jstring kv = (jstring) (*env)->GetObjectArrayElement(env, row, 1);
            pairs[n].name = utf8(env, kn);
            pairs[n].value = utf8(env, kv);
            if (pairs[n].name.len > 0 && pairs[n].value.len > 0) n++;
            else { free(pairs[n].name.data); free(pairs[n].value.data); }
            if (kn) (*env)->DeleteLocalRef(env, kn);
            if (kv) (*env)->DeleteLocalRef(env, kv);
        }
        if (row) (*env)->DeleteLocalRef(env, row);
    }
    qsort(pairs, (size_t) n, sizeof(pair), cmp_pair);

    /* a trace id unique to this call */
    snprintf(traceSrc, sizeof traceSrc, "%s|%ld|%lu", t.data, (long) getpid(), ++counter);
    sha_init(&tc);
    sha_update(&tc, traceSrc, strlen(traceSrc));
    sha_final(&tc, digest);
    hex(digest, 8, trace);

    hmac_init(&m, KEY_SECRET);
    sha_update(&m.inner, g.data, g.len); sha_update(&m.inner, &nl, 1);
    sha_update(&m.inner, t.data, t.len); sha_update(&m.inner, &nl, 1);
    sha_update(&m.inner, trace, strlen(trace)); sha_update(&m.inner, &nl, 1);
    sha_update(&m.inner, d.data, d.len); sha_update(&m.inner, &nl, 1);
    sha_update(&m.inner, s.data, s.len); sha_update(&m.inner, &nl, 1);
    for (i = 0; i < n; i++) {
        if (i > 0) sha_update(&m.inner, &amp, 1);
        sha_update(&m.inner, pairs[i].name.data, pairs[i].name.len);
        sha_update(&m.inner, &eq, 1);
        sha_update(&m.inner, pairs[i].value.data, pairs[i].value.len);
    }
    hmac_final(&m, digest);
    hex(digest, 32, sig);

    p = base64(&d);
    if (secret != NULL) sEnc = base64(&s);

    beanClass = (*env)->FindClass(env, "com/ixrorel/basic/bean/HttpEncryptionBean");
    ctor = beanClass == NULL ? NULL : (*env)->GetMethodID(env, beanClass, "<init>",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    bean = ctor == NULL ? NULL : (*env)->NewObject(env, beanClass, ctor, (jint) 10000,
            (*env)->NewStringUTF(env, KEY_ID), (*env)->NewStringUTF(env, trace),
            (*env)->NewStringUTF(env, sig), (*env)->NewStringUTF(env, p),
            sEnc == NULL ? NULL : (*env)->NewStringUTF(env, sEnc));

    for (i = 0; i < n; i++) { free(pairs[i].name.data); free(pairs[i].value.data); }
    free(pairs); free(g.data); free(t.data); free(d.data); free(s.data); free(p); free(sEnc);
    return bean;
}
