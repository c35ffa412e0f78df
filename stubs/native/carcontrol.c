/* Stand-in for libCarControl (the recorder's control SDK, which no registry here serves): the
 * native side of cn.renlario.httpcontrolutil.CarControl. Commands go as HTTP GETs
 * "/?custom=1&msg_id=N&p1=..&p2=..&p3=.." to ip:port, the reply body is copied into data.
 * The heartbeat is a line link to ip:port: the phone sends "HB <phone> <sdk>" every interval, the
 * recorder answers "HB_ACK" and pushes notifications as JSON lines; SendData writes on it. */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <stdlib.h>
#include <stdio.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <unistd.h>
#include <netdb.h>
#include <time.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <netinet/tcp.h>

static JavaVM *g_vm;
static jclass g_cls;
static jmethodID m_ok, m_fail, m_disc, m_notif, m_bind;

/* timeouts in ms; SetDataParam changes cmd_timeout ("cmd_timeout_ms") */
static int cmd_timeout = 5000, connect_timeout = 3000, hb_interval = 1000, hb_timeout = 3000;

static pthread_mutex_t hb_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t hb_thread;
static int hb_running, hb_alive, hb_stop, hb_fd = -1;

struct hb_args { char ip[256]; int port; char phone[64]; char sdk[64]; };

static long now_ms(void) {
    struct timespec ts; clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000;
}

static JNIEnv *env_of_thread(void) {
    JNIEnv *env = NULL;
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED)
        (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL);
    return env;
}

static void call_void(jmethodID m) {
    JNIEnv *env = env_of_thread();
    (*env)->CallStaticVoidMethod(env, g_cls, m);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void call_notification(const char *json) {
    JNIEnv *env = env_of_thread();
    jstring s = (*env)->NewStringUTF(env, json);
    (*env)->CallStaticVoidMethod(env, g_cls, m_notif, s);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, s);
}

/* Every socket goes to CallBindSocketToWifiNetwork before connect. */
static int tcp_connect(const char *ip, int port, int timeout_ms) {
    struct addrinfo hints, *res = NULL;
    char portstr[16];
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(portstr, sizeof portstr, "%d", port);
    if (getaddrinfo(ip, portstr, &hints, &res) != 0 || res == NULL) return -1;
    int fd = socket(res->ai_family, SOCK_STREAM, 0);
    if (fd < 0) { freeaddrinfo(res); return -1; }
    {
        JNIEnv *env = env_of_thread();
        (*env)->CallStaticVoidMethod(env, g_cls, m_bind, (jint)fd);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
    int rc = connect(fd, res->ai_addr, res->ai_addrlen);
    freeaddrinfo(res);
    if (rc < 0 && errno == EINPROGRESS) {
        struct pollfd p = { fd, POLLOUT, 0 };
        int err = 0; socklen_t len = sizeof err;
        if (poll(&p, 1, timeout_ms) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0)
            rc = 0;
    }
    if (rc < 0) { close(fd); return -1; }
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    return fd;
}

static int send_all(int fd, const char *buf, int len) {
    while (len > 0) {
        int n = send(fd, buf, len, MSG_NOSIGNAL);
        if (n <= 0) return -1;
        buf += n; len -= n;
    }
    return 0;
}

static void url_encode(const char *in, char *out, int cap) {
    static const char hex[] = "0123456789ABCDEF";
    int o = 0;
    for (; *in && o < cap - 4; in++) {
        unsigned char c = (unsigned char)*in;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("-_.~/", c)) {
            out[o++] = c;
        } else {
            out[o++] = '%'; out[o++] = hex[c >> 4]; out[o++] = hex[c & 15];
        }
    }
    out[o] = 0;
}

/* One command: connect, GET, read the whole reply before the deadline. Returns the body length,
 * -1 no connection, -2 timeout, -3 reply bigger than cap, -4 bad reply. */
static int http_command(const char *ip, int port, const char *query, char *out, int cap) {
    int fd = tcp_connect(ip, port, connect_timeout < cmd_timeout ? connect_timeout : cmd_timeout);
    if (fd < 0) return -1;
    char *req = malloc(strlen(query) + 512);
    sprintf(req, "GET %s HTTP/1.0\r\nHost: %s:%d\r\nConnection: close\r\n\r\n", query, ip, port);
    int rc = send_all(fd, req, strlen(req));
    free(req);
    if (rc < 0) { close(fd); return -1; }
    int bufcap = cap + 4096, len = 0;
    char *buf = malloc(bufcap);
    long deadline = now_ms() + cmd_timeout;
    rc = 0;
    for (;;) {
        long left = deadline - now_ms();
        struct pollfd p = { fd, POLLIN, 0 };
        if (left <= 0 || poll(&p, 1, left) != 1) { rc = -2; break; }
        if (len == bufcap) { rc = -3; break; }
        int n = recv(fd, buf + len, bufcap - len, 0);
        if (n < 0) { rc = -1; break; }
        if (n == 0) break;
        len += n;
    }
    close(fd);
    if (rc == 0) {
        char *body = NULL;
        int i;
        for (i = 0; i + 3 < len; i++)
            if (memcmp(buf + i, "\r\n\r\n", 4) == 0) { body = buf + i + 4; break; }
        if (body == NULL || len < 12 || memcmp(buf, "HTTP/1.", 7) != 0 || memcmp(buf + 9, "200", 3) != 0) {
            rc = -4;
        } else if (len - (body - buf) > cap) {
            rc = -3;
        } else {
            rc = len - (body - buf);
            memcpy(out, body, rc);
        }
    }
    free(buf);
    return rc;
}

static char *dup_utf(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jint JNICALL SendCommand(JNIEnv *env, jclass cls, jstring jip, jint port, jint msg_id,
                                jstring jp1, jstring jp2, jstring jp3, jbyteArray data, jint datalen, jintArray outLen) {
    char *ip = dup_utf(env, jip);
    char *ps[3] = { dup_utf(env, jp1), dup_utf(env, jp2), dup_utf(env, jp3) };
    int cap = datalen;
    if (cap > (*env)->GetArrayLength(env, data)) cap = (*env)->GetArrayLength(env, data);
    char *out = malloc(cap > 64 ? cap : 64);
    int rc = -1, i, qlen = 64;
    for (i = 0; i < 3; i++) if (ps[i]) qlen += strlen(ps[i]) * 3 + 8;
    char *query = malloc(qlen), *enc = malloc(qlen);
    sprintf(query, "/?custom=1&msg_id=%d", msg_id);
    for (i = 0; i < 3; i++) {
        if (ps[i] == NULL) continue;
        url_encode(ps[i], enc, qlen);
        sprintf(query + strlen(query), "&p%d=%s", i + 1, enc);
    }
    if (ip != NULL && port > 0)
        rc = http_command(ip, port, query, out, cap);
    int n;
    if (rc >= 0) {
        n = rc;
        rc = 0;
    } else {
        /* a failed command's reply still names its msg_id */
        n = snprintf(out, 64, "{\"msg_id\":%d}", msg_id);
    }
    (*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *)out);
    jint n32 = n;
    (*env)->SetIntArrayRegion(env, outLen, 0, 1, &n32);
    free(out); free(query); free(enc); free(ip);
    for (i = 0; i < 3; i++) free(ps[i]);
    return rc;
}

static void *heartbeat_main(void *arg) {
    struct hb_args *a = arg;
    int fd = tcp_connect(a->ip, a->port, connect_timeout), connected = 0;
    char hello[200], line[4096];
    int llen = 0;
    snprintf(hello, sizeof hello, "HB %s %s\n", a->phone, a->sdk);
    if (fd >= 0) {
        pthread_mutex_lock(&hb_lock);
        hb_fd = fd;
        pthread_mutex_unlock(&hb_lock);
    }
    long last_rx = now_ms(), last_tx = 0;
    while (fd >= 0 && !hb_stop) {
        long t = now_ms();
        if (t - last_tx >= hb_interval) {
            pthread_mutex_lock(&hb_lock);
            int w = send_all(fd, hello, strlen(hello));
            pthread_mutex_unlock(&hb_lock);
            if (w < 0) break;
            last_tx = t;
        }
        if (t - last_rx > hb_timeout) break;
        struct pollfd p = { fd, POLLIN, 0 };
        if (poll(&p, 1, 100) != 1) continue;
        int n = recv(fd, line + llen, sizeof line - 1 - llen, 0);
        if (n <= 0) break;
        llen += n;
        last_rx = now_ms();
        char *nl;
        while ((nl = memchr(line, '\n', llen)) != NULL) {
            *nl = 0;
            if (strncmp(line, "HB_ACK", 6) == 0) {
                if (!connected) { connected = 1; call_void(m_ok); }
            } else if (line[0] == '{') {
                call_notification(line);
            }
            llen -= (nl + 1 - line);
            memmove(line, nl + 1, llen);
        }
        if (llen == sizeof line - 1) llen = 0;
    }
    pthread_mutex_lock(&hb_lock);
    hb_fd = -1;
    pthread_mutex_unlock(&hb_lock);
    if (fd >= 0) close(fd);
    call_void(connected ? m_disc : m_fail);
    free(a);
    hb_alive = 0;
    return NULL;
}

static jint JNICALL StartHeart(JNIEnv *env, jclass cls, jstring jip, jint port, jstring phone, jstring sdk) {
    if (jip == NULL || port <= 0) return -1;
    if (hb_running) {
        /* a link that ended on its own is reaped here */
        if (hb_alive) return -2;
        pthread_join(hb_thread, NULL);
        hb_running = 0;
    }
    struct hb_args *a = calloc(1, sizeof *a);
    const char *c = (*env)->GetStringUTFChars(env, jip, NULL);
    snprintf(a->ip, sizeof a->ip, "%s", c);
    (*env)->ReleaseStringUTFChars(env, jip, c);
    a->port = port;
    if (phone) { c = (*env)->GetStringUTFChars(env, phone, NULL); snprintf(a->phone, sizeof a->phone, "%s", c); (*env)->ReleaseStringUTFChars(env, phone, c); }
    if (sdk) { c = (*env)->GetStringUTFChars(env, sdk, NULL); snprintf(a->sdk, sizeof a->sdk, "%s", c); (*env)->ReleaseStringUTFChars(env, sdk, c); }
    hb_stop = 0;
    hb_alive = 1;
    if (pthread_create(&hb_thread, NULL, heartbeat_main, a) != 0) { free(a); return -3; }
    hb_running = 1;
    return 0;
}

/* Ends the link; the heartbeat thread reports the disconnect (or the failed connect) as it exits. */
static jint JNICALL StopHeart(JNIEnv *env, jclass cls) {
    if (!hb_running) return -1;
    hb_stop = 1;
    pthread_mutex_lock(&hb_lock);
    if (hb_fd >= 0) shutdown(hb_fd, SHUT_RDWR);
    pthread_mutex_unlock(&hb_lock);
    pthread_join(hb_thread, NULL);
    hb_running = 0;
    return 0;
}

static jint JNICALL SendData(JNIEnv *env, jclass cls, jstring data, jint len) {
    char *s = dup_utf(env, data);
    int rc = -1;
    pthread_mutex_lock(&hb_lock);
    if (s != NULL && hb_fd >= 0 && send_all(hb_fd, s, strlen(s)) == 0 && send_all(hb_fd, "\n", 1) == 0)
        rc = len;
    pthread_mutex_unlock(&hb_lock);
    free(s);
    return rc;
}

static jint JNICALL SetDataParam(JNIEnv *env, jclass cls, jstring name, jint val) {
    char *n = dup_utf(env, name);
    int rc = 0;
    if (n == NULL || val <= 0) rc = -1;
    else if (!strcmp(n, "cmd_timeout_ms")) cmd_timeout = val;
    else rc = -1;
    free(n);
    return rc;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass cls = (*env)->FindClass(env, "cn/renlario/httpcontrolutil/CarControl");
    if (cls == NULL) return JNI_ERR;
    g_cls = (*env)->NewGlobalRef(env, cls);
    m_ok = (*env)->GetStaticMethodID(env, cls, "CallJavaHeartBeatConnectOk", "()V");
    m_fail = (*env)->GetStaticMethodID(env, cls, "CallJavaHeartBeatConnectFail", "()V");
    m_disc = (*env)->GetStaticMethodID(env, cls, "CallJavaHeartBeatDisconnect", "()V");
    m_notif = (*env)->GetStaticMethodID(env, cls, "CallJavaNotification", "(Ljava/lang/String;)V");
    m_bind = (*env)->GetStaticMethodID(env, cls, "CallBindSocketToWifiNetwork", "(I)V");
    JNINativeMethod methods[] = {
        { "SetDataParam", "(Ljava/lang/String;I)I", (void *)SetDataParam },
        { "SendData", "(Ljava/lang/String;I)I", (void *)SendData },
        { "StartHeart", "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)I", (void *)StartHeart },
        { "StopHeart", "()I", (void *)StopHeart },
        { "SendCommand", "(Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;[BI[I)I", (void *)SendCommand },
    };
    if ((*env)->RegisterNatives(env, cls, methods, 5) != 0) return JNI_ERR;
    return JNI_VERSION_1_6;
}
