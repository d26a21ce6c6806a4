/*
 * Stand-in for libupnp_jni.so, the native UPnP/DLNA control point behind
 * com.rennevik.share.dlna.UPnP and UpnpController. No UPnP stack or LAN devices can be had here,
 * so this file stands in for a small LAN, its devices found once after _start:
 * - a media renderer (or several, one per name) that keeps transport state, position (advancing
 *   with real time while playing), volume, mute and play mode; it cannot decode, so a duration is
 *   a fixed default;
 * - a media server whose content is a folder of this machine: sub-folders and media files (types
 *   from the file names), served over HTTP on a free port of this machine.
 * Settings, read at _start (Java system property, else environment variable):
 *   dlna.server.root   / DLNA_SERVER_ROOT    the server's folder; unset: an empty root
 *   dlna.renderer.name / DLNA_RENDERER_NAME  the renderer's friendly name (default 客厅电视);
 *                                            names separated by commas make several renderers
 *   dlna.host          / DLNA_HOST           the address reported as Ip and used in URLs
 *                                            (default: this machine's first IPv4 address)
 * Built by build.sh beside it.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <arpa/inet.h>
#include <ctype.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define DEFAULT_DURATION 300000	/* ms, for audio and video */
#define MAX_MR 4

typedef struct lan lan_t;

typedef struct {
	jobject thiz;		/* global ref to the UpnpController */
	lan_t *lan;		/* set by _addCtrlPoint */
	int ms_seen, mr_seen;	/* devices already announced to it */
	char *dirs, *items;	/* last browse, "id":"title" lines */
} cp_t;

typedef struct {		/* a renderer */
	char name[256], uuid[48];
	int state;
	char *uri, *type, *next;
	int dur, pos, vol, mute;
	double since;		/* when pos was taken */
	char mode[16];
} mr_t;

struct lan {
	pthread_t ev_thread, http_thread;
	int running, quit, lfd, port, ignore_local, nmr;
	cp_t *cp;
	char root[1024], host[64], ms_name[300], ms_uuid[48], mac[13];
	mr_t mr[MAX_MR];
};

typedef struct { int state, dur, vol, mute; } ev_t;	/* -1: no event */
#define NO_EV { -1, -1, -1, -1 }

/* Transport states (numbers, as every loaded copy of this file reads them alike) and their names. */
enum { S_NOMEDIA, S_PLAYING, S_PAUSED, S_STOPPED };
static const char *const STATE_NAME[] = { "NO_MEDIA_PRESENT", "PLAYING", "PAUSED_PLAYBACK", "STOPPED" };

static JavaVM *jvm;
/*
 * The lock (no Java call while held) and its condition. A test JVM runs many app instances, each
 * loading its own copy of this file, and may bind each native method to any copy: all copies share
 * the first one's lock, found through the environment, and shared data holds no pointer into a
 * copy's constants.
 */
static struct { pthread_mutex_t mu; pthread_cond_t cv; } *shared;
#define mu (shared->mu)
#define cv (shared->cv)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	const char *e = getenv("UPNP_JNI_SHARED");
	char a[32];
	jvm = vm;
	if (e)
		shared = (void *)(uintptr_t)strtoull(e, NULL, 16);
	else {
		shared = calloc(1, sizeof *shared);
		pthread_mutex_init(&mu, NULL);
		pthread_cond_init(&cv, NULL);
		snprintf(a, sizeof a, "%llx", (unsigned long long)(uintptr_t)shared);
		setenv("UPNP_JNI_SHARED", a, 1);
	}
	return JNI_VERSION_1_6;
}

static double now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec / 1e9;
}

/* Strings cross as UTF-8 bytes: NewStringUTF and GetStringUTFChars take modified UTF-8. */
static jstring jstr(JNIEnv *env, const char *s)
{
	jsize n = (jsize)strlen(s);
	jbyteArray b = (*env)->NewByteArray(env, n);
	jclass c = (*env)->FindClass(env, "java/lang/String");
	jmethodID m = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
	(*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *)s);
	return (*env)->NewObject(env, c, m, b, (*env)->NewStringUTF(env, "UTF-8"));
}

static char *cstr(JNIEnv *env, jstring s)
{
	jclass c = (*env)->FindClass(env, "java/lang/String");
	jmethodID m = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/lang/String;)[B");
	jbyteArray b;
	jsize n;
	char *r;
	if (!s)
		return strdup("");
	b = (*env)->CallObjectMethod(env, s, m, (*env)->NewStringUTF(env, "UTF-8"));
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return strdup("");
	}
	n = (*env)->GetArrayLength(env, b);
	r = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *)r);
	r[n] = 0;
	return r;
}

/* Calls back into Java; an exception is reported and cleared, as on a stack's own thread. */
static void vcall(JNIEnv *env, jobject o, const char *name, const char *sig, va_list ap)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jmethodID m = (*env)->GetMethodID(env, c, name, sig);
	if (m && sig[strlen(sig) - 1] == 'Z')
		(*env)->CallBooleanMethodV(env, o, m, ap);
	else if (m)
		(*env)->CallVoidMethodV(env, o, m, ap);
	(*env)->DeleteLocalRef(env, c);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void call(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
	va_list ap;
	va_start(ap, sig);
	vcall(env, o, name, sig, ap);
	va_end(ap);
}

static void setting(JNIEnv *env, const char *prop, const char *var, const char *def, char *out, size_t n)
{
	jclass c = (*env)->FindClass(env, "java/lang/System");
	jmethodID m = (*env)->GetStaticMethodID(env, c, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*env)->CallStaticObjectMethod(env, c, m, (*env)->NewStringUTF(env, prop));
	char *s = NULL;
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	else if (v)
		s = cstr(env, v);
	const char *e = getenv(var);
	snprintf(out, n, "%s", s && *s ? s : e && *e ? e : def);
	free(s);
}

/* This machine's first IPv4 address (unless set) and that interface's MAC, for the uuids. */
static void detect_host(lan_t *l)
{
	struct ifaddrs *ifs, *i = NULL;
	char path[128];
	FILE *f;
	int j = 0, ch;
	strcpy(l->mac, "000000000000");
	if (!getifaddrs(&ifs)) {
		for (i = ifs; i; i = i->ifa_next)
			if (i->ifa_addr && i->ifa_addr->sa_family == AF_INET
					&& (i->ifa_flags & IFF_UP) && !(i->ifa_flags & IFF_LOOPBACK))
				break;
		if (i && !l->host[0])
			inet_ntop(AF_INET, &((struct sockaddr_in *)i->ifa_addr)->sin_addr, l->host, sizeof l->host);
		snprintf(path, sizeof path, "/sys/class/net/%s/address", i ? i->ifa_name : "-");
		if (i && (f = fopen(path, "r"))) {
			while ((ch = fgetc(f)) != EOF && j < 12)
				if (isxdigit(ch))
					l->mac[j++] = tolower(ch);
			fclose(f);
		}
		freeifaddrs(ifs);
	}
	if (!l->host[0])
		strcpy(l->host, "127.0.0.1");
}

static const char *mime_of(const char *name)
{
	static const char *t[] = {
		"mp4", "video/mp4", "m4v", "video/mp4", "mkv", "video/x-matroska", "avi", "video/x-msvideo",
		"mov", "video/quicktime", "wmv", "video/x-ms-wmv", "flv", "video/x-flv", "ts", "video/mp2t",
		"mpg", "video/mpeg", "mpeg", "video/mpeg", "3gp", "video/3gpp", "webm", "video/webm",
		"rmvb", "video/vnd.rn-realvideo", "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac",
		"flac", "audio/flac", "wav", "audio/wav", "ogg", "audio/ogg", "wma", "audio/x-ms-wma",
		"ape", "audio/x-ape", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
		"gif", "image/gif", "bmp", "image/bmp", "webp", "image/webp", NULL };
	const char *x = strrchr(name, '.');
	int i;
	for (i = 0; x && t[i]; i += 2)
		if (!strcasecmp(x + 1, t[i]))
			return t[i + 1];
	return NULL;
}

/* Object ids are "0" for the root and "0/<path below the root>". */
static int id_path(const char *root, const char *id, char *out, size_t n)
{
	size_t k = strlen(id);
	if (!root[0] || id[0] != '0' || (id[1] && id[1] != '/') || strstr(id, "/../")
			|| (k >= 3 && !strcmp(id + k - 3, "/..")))
		return -1;
	snprintf(out, n, "%s%s", root, id + 1);
	return 0;
}

static void put_url(FILE *f, lan_t *l, const char *id)
{
	const unsigned char *p;
	fprintf(f, "http://%s:%d", l->host, l->port);
	for (p = (const unsigned char *)id + 1; *p; p++)
		if (isalnum(*p) || strchr("/-._~", *p))
			fputc(*p, f);
		else
			fprintf(f, "%%%02X", *p);
}

/* ---------------------------------------------------------------- the media server's HTTP side */

struct conn { int fd; char root[1024]; };

static void *http_conn(void *arg)
{
	struct conn *k = arg;
	char req[8192], id[4096], path[4096], hdr[512], buf[65536], *p, *q;
	const char *mime = NULL;
	long long a = 0, b = -1, len = 0;
	ssize_t n, got = 0;
	unsigned v;
	int fd = -1, head = 0, code = 404;
	struct stat st;
	struct timeval tv = { 10, 0 };

	setsockopt(k->fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	while (got < (ssize_t)sizeof req - 1 && (n = recv(k->fd, req + got, sizeof req - 1 - got, 0)) > 0) {
		req[got += n] = 0;
		if (strstr(req, "\r\n\r\n"))
			break;
	}
	req[got] = 0;
	head = !strncmp(req, "HEAD ", 5);
	if (head || !strncmp(req, "GET ", 4)) {
		/* the path, decoded, becomes the object id "0<path>" */
		for (p = strchr(req, ' ') + 1, q = id, *q++ = '0'; *p && *p != ' ' && *p != '?' && q < id + sizeof id - 1; )
			if (*p == '%' && isxdigit(p[1]) && isxdigit(p[2]) && sscanf(p + 1, "%2x", &v) == 1) {
				*q++ = (char)v;
				p += 3;
			} else
				*q++ = *p++;
		*q = 0;
		mime = mime_of(id);
		if (id[1] == '/' && mime && !id_path(k->root, id, path, sizeof path)
				&& (fd = open(path, O_RDONLY)) >= 0 && !fstat(fd, &st) && S_ISREG(st.st_mode)) {
			code = 200;
			len = st.st_size;
			b = len - 1;
			if ((p = strcasestr(req, "\nRange: bytes=")) && sscanf(p + 14, "%lld-%lld", &a, &b) >= 1) {
				if (b >= len)
					b = len - 1;
				code = a <= b ? 206 : 416;
			}
		}
	} else
		code = 501;
	if (code == 200 || code == 206)
		n = snprintf(hdr, sizeof hdr, "HTTP/1.1 %d %s\r\nContent-Type: %s\r\nContent-Length: %lld\r\n"
				"Accept-Ranges: bytes\r\n", code, code == 200 ? "OK" : "Partial Content", mime, b - a + 1);
	else
		n = snprintf(hdr, sizeof hdr, "HTTP/1.1 %d %s\r\nContent-Length: 0\r\n", code,
				code == 416 ? "Range Not Satisfiable" : code == 501 ? "Not Implemented" : "Not Found");
	if (code == 206)
		n += snprintf(hdr + n, sizeof hdr - n, "Content-Range: bytes %lld-%lld/%lld\r\n", a, b, len);
	else if (code == 416)
		n += snprintf(hdr + n, sizeof hdr - n, "Content-Range: bytes */%lld\r\n", len);
	n += snprintf(hdr + n, sizeof hdr - n, "Connection: close\r\n\r\n");
	if (send(k->fd, hdr, n, MSG_NOSIGNAL) == n && !head && (code == 200 || code == 206))
		while (a <= b && (n = pread(fd, buf, (size_t)(b - a + 1 < (long long)sizeof buf ? b - a + 1 : (long long)sizeof buf), a)) > 0
				&& send(k->fd, buf, n, MSG_NOSIGNAL) == n)
			a += n;
	if (fd >= 0)
		close(fd);
	close(k->fd);
	free(k);
	return NULL;
}

static void *http_run(void *arg)
{
	lan_t *l = arg;
	pthread_t t;
	pthread_attr_t at;
	struct conn *k;
	int fd;
	pthread_attr_init(&at);
	pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
	for (;;) {
		if ((fd = accept(l->lfd, NULL, NULL)) < 0) {
			if (errno == EINTR || errno == ECONNABORTED)
				continue;
			break;	/* _stop shut the socket down */
		}
		k = malloc(sizeof *k);
		k->fd = fd;
		strcpy(k->root, l->root);
		if (pthread_create(&t, &at, http_conn, k)) {
			close(fd);
			free(k);
		}
	}
	pthread_attr_destroy(&at);
	return NULL;
}

/* ---------------------------------------------------------------- the renderer */

static int pos_now(mr_t *l)
{
	double p = l->pos + (l->state == S_PLAYING ? (now() - l->since) * 1000 : 0);
	if (l->dur <= 0)
		return 0;
	return p < l->dur ? (int)p : l->dur;
}

static void set_state(mr_t *l, int s, ev_t *ev)
{
	if (l->state != s)
		l->state = ev->state = s;
}

/* Takes uri and type; pictures have no duration. */
static void load(mr_t *l, char *uri, char *type, ev_t *ev)
{
	free(l->uri);
	free(l->type);
	l->uri = uri;
	l->type = type;
	l->pos = 0;
	l->since = now();
	l->dur = ev->dur = strncmp(type, "image/", 6) ? DEFAULT_DURATION : 0;
}

/* At the end of the media: the next URI if one was set, else STOPPED. */
static void tick(mr_t *l, ev_t *ev)
{
	if (l->state != S_PLAYING || l->dur <= 0 || pos_now(l) < l->dur)
		return;
	if (l->next) {
		load(l, l->next, strdup(l->type), ev);
		l->next = NULL;
		return;
	}
	l->pos = 0;
	set_state(l, S_STOPPED, ev);
}

static void emit(JNIEnv *env, jobject o, const ev_t *ev)
{
	if (ev->state >= 0)
		call(env, o, "_OnNotifyPlaybackState", "(Ljava/lang/String;)V", jstr(env, STATE_NAME[ev->state]));
	if (ev->dur >= 0)
		call(env, o, "OnNotifyDuration", "(I)V", ev->dur);
	if (ev->vol >= 0)
		call(env, o, "OnNotifyVolume", "(I)V", ev->vol);
	if (ev->mute >= 0)
		call(env, o, "OnNotifyMute", "(Z)V", ev->mute);
}

/* The LAN's renderer with the uuid, or NULL. Called with mu held. */
static mr_t *mr_find(lan_t *l, const char *uuid)
{
	int i;
	for (i = 0; l && l->running && i < l->nmr; i++)
		if (!strcmp(uuid, l->mr[i].uuid))
			return &l->mr[i];
	return NULL;
}

/* Locks and returns the renderer devID names, else NULL with nothing locked. */
static mr_t *mr_lock(JNIEnv *env, jlong c, jstring dev, ev_t *ev)
{
	char *d = cstr(env, dev);
	mr_t *l;
	pthread_mutex_lock(&mu);
	l = mr_find(((cp_t *)(intptr_t)c)->lan, d);
	if (l)
		tick(l, ev);
	else
		pthread_mutex_unlock(&mu);
	free(d);
	return l;
}

/* Unlocks, sends the renderer's events, then the action's answer. */
static jboolean mr_done(JNIEnv *env, jobject thiz, ev_t *ev, const char *name, const char *sig, ...)
{
	va_list ap;
	pthread_cond_broadcast(&cv);	/* the end of the media may have moved */
	pthread_mutex_unlock(&mu);
	emit(env, thiz, ev);
	va_start(ap, sig);
	vcall(env, thiz, name, sig, ap);
	va_end(ap);
	return JNI_TRUE;
}

/* Discovery and the renderer's own events (end of media) come from this thread. */
static void *lan_run(void *arg)
{
	lan_t *l = arg;
	JNIEnv *env;
	struct timespec t;
	int left, i;
	(*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL);
	pthread_mutex_lock(&mu);
	while (!l->quit) {
		cp_t *cp = l->cp;
		int ms = cp && !cp->ms_seen, mr = cp && !cp->mr_seen;
		ev_t ev = NO_EV;
		for (i = 0; i < l->nmr; i++)
			tick(&l->mr[i], &ev);
		for (left = -1, i = 0; i < l->nmr; i++)
			if (l->mr[i].state == S_PLAYING && l->mr[i].dur > 0
					&& (left < 0 || l->mr[i].dur - pos_now(&l->mr[i]) + 1 < left))
				left = l->mr[i].dur - pos_now(&l->mr[i]) + 1;
		if (ms || mr || ev.state >= 0 || ev.dur >= 0) {
			if (cp)
				cp->ms_seen = cp->mr_seen = 1;
			pthread_mutex_unlock(&mu);
			if (cp) {
				(*env)->PushLocalFrame(env, 16);
				if (ms)
					call(env, cp->thiz, "_OnMSAdded", "(Ljava/lang/String;Ljava/lang/String;)Z",
							jstr(env, l->ms_uuid), jstr(env, l->ms_name));
				for (i = 0; mr && i < l->nmr; i++)	/* l->mr is fixed while running */
					call(env, cp->thiz, "_OnMRAdded", "(Ljava/lang/String;Ljava/lang/String;)Z",
							jstr(env, l->mr[i].uuid), jstr(env, l->mr[i].name));
				emit(env, cp->thiz, &ev);
				(*env)->PopLocalFrame(env, NULL);
			}
			pthread_mutex_lock(&mu);
		} else if (left >= 0) {
			clock_gettime(CLOCK_REALTIME, &t);
			t.tv_sec += left / 1000;
			t.tv_nsec += (left % 1000) * 1000000L;
			if (t.tv_nsec >= 1000000000L) {
				t.tv_sec++;
				t.tv_nsec -= 1000000000L;
			}
			pthread_cond_timedwait(&cv, &mu, &t);
		} else
			pthread_cond_wait(&cv, &mu);
	}
	pthread_mutex_unlock(&mu);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

/* ---------------------------------------------------------------- com.rennevik.share.dlna.UPnP */

JNIEXPORT jlong JNICALL Java_com_rennevik_share_dlna_UPnP__1init(JNIEnv *env, jobject thiz)
{
	lan_t *l = calloc(1, sizeof *l);
	int i;
	l->lfd = -1;
	for (i = 0; i < MAX_MR; i++) {
		l->mr[i].state = S_NOMEDIA;
		l->mr[i].vol = 50;
		strcpy(l->mr[i].mode, "NORMAL");
	}
	return (jlong)(intptr_t)l;
}

JNIEXPORT jint JNICALL Java_com_rennevik_share_dlna_UPnP__1start(JNIEnv *env, jobject thiz, jlong u)
{
	lan_t *l = (lan_t *)(intptr_t)u;
	struct sockaddr_in sa = { .sin_family = AF_INET };
	socklen_t sl = sizeof sa;
	char host[256] = "", names[1024], *n, *save;
	if (l->running)
		return 0;
	setting(env, "dlna.server.root", "DLNA_SERVER_ROOT", "", l->root, sizeof l->root);
	setting(env, "dlna.renderer.name", "DLNA_RENDERER_NAME", "客厅电视", names, sizeof names);
	setting(env, "dlna.host", "DLNA_HOST", "", l->host, sizeof l->host);
	detect_host(l);
	gethostname(host, sizeof host - 1);
	snprintf(l->ms_name, sizeof l->ms_name, "媒体库 (%s)", host);
	for (l->nmr = 0, n = strtok_r(names, ",", &save); n && l->nmr < MAX_MR; n = strtok_r(NULL, ",", &save), l->nmr++) {
		snprintf(l->mr[l->nmr].name, sizeof l->mr[0].name, "%s", n);
		snprintf(l->mr[l->nmr].uuid, sizeof l->mr[0].uuid, "5c3e9a1e-7b2d-4f6%d-9a41-%s", l->nmr, l->mac);
	}
	snprintf(l->ms_uuid, sizeof l->ms_uuid, "5c3e9a1e-7b2d-4f60-9a42-%s", l->mac);
	if ((l->lfd = socket(AF_INET, SOCK_STREAM, 0)) < 0 || bind(l->lfd, (struct sockaddr *)&sa, sizeof sa)
			|| listen(l->lfd, 16) || getsockname(l->lfd, (struct sockaddr *)&sa, &sl)) {
		if (l->lfd >= 0)
			close(l->lfd);
		return -1;
	}
	l->port = ntohs(sa.sin_port);
	l->quit = 0;
	l->running = 1;
	pthread_create(&l->http_thread, NULL, http_run, l);
	pthread_create(&l->ev_thread, NULL, lan_run, l);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rennevik_share_dlna_UPnP__1stop(JNIEnv *env, jobject thiz, jlong u)
{
	lan_t *l = (lan_t *)(intptr_t)u;
	if (!l->running)
		return 0;
	pthread_mutex_lock(&mu);
	l->quit = 1;
	pthread_cond_broadcast(&cv);
	pthread_mutex_unlock(&mu);
	shutdown(l->lfd, SHUT_RDWR);
	pthread_join(l->http_thread, NULL);
	pthread_join(l->ev_thread, NULL);
	close(l->lfd);
	pthread_mutex_lock(&mu);
	l->running = 0;
	pthread_mutex_unlock(&mu);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rennevik_share_dlna_UPnP__1addCtrlPoint(JNIEnv *env, jobject thiz, jlong u, jlong c)
{
	pthread_mutex_lock(&mu);
	((lan_t *)(intptr_t)u)->cp = (cp_t *)(intptr_t)c;
	((cp_t *)(intptr_t)c)->lan = (lan_t *)(intptr_t)u;
	pthread_cond_broadcast(&cv);
	pthread_mutex_unlock(&mu);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rennevik_share_dlna_UPnP__1removeCtrlPoint(JNIEnv *env, jobject thiz, jlong u, jlong c)
{
	lan_t *l = (lan_t *)(intptr_t)u;
	cp_t *cp = (cp_t *)(intptr_t)c;
	pthread_mutex_lock(&mu);
	if (l->cp == cp)
		l->cp = NULL;
	if (cp->lan == l)
		cp->lan = NULL;
	pthread_mutex_unlock(&mu);
	return 0;
}

/* Hosting devices of our own: nothing in the app makes a device handle. */
JNIEXPORT jint JNICALL Java_com_rennevik_share_dlna_UPnP__1addDevice(JNIEnv *env, jobject thiz, jlong u, jlong d)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_rennevik_share_dlna_UPnP__1removeDevice(JNIEnv *env, jobject thiz, jlong u, jlong d)
{
	return -1;
}

JNIEXPORT jboolean JNICALL Java_com_rennevik_share_dlna_UPnP__1isRunning(JNIEnv *env, jobject thiz, jlong u)
{
	return ((lan_t *)(intptr_t)u)->running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_rennevik_share_dlna_UPnP__1setIgnoreLocalUUIDs(JNIEnv *env, jobject thiz, jlong u, jboolean b)
{
	((lan_t *)(intptr_t)u)->ignore_local = b;
}

JNIEXPORT void JNICALL Java_com_rennevik_share_dlna_UPnP__1uninit(JNIEnv *env, jobject thiz, jlong u)
{
	lan_t *l = (lan_t *)(intptr_t)u;
	int i;
	Java_com_rennevik_share_dlna_UPnP__1stop(env, thiz, u);
	pthread_mutex_lock(&mu);
	if (l->cp)
		l->cp->lan = NULL;
	pthread_mutex_unlock(&mu);
	for (i = 0; i < MAX_MR; i++) {
		free(l->mr[i].uri);
		free(l->mr[i].type);
		free(l->mr[i].next);
	}
	free(l);
}

/* ---------------------------------------------------------------- com.rennevik.share.dlna.UpnpController */

JNIEXPORT jlong JNICALL Java_com_rennevik_share_dlna_UpnpController__1init(JNIEnv *env, jobject thiz)
{
	cp_t *cp = calloc(1, sizeof *cp);
	cp->thiz = (*env)->NewGlobalRef(env, thiz);
	cp->dirs = strdup("");
	cp->items = strdup("");
	return (jlong)(intptr_t)cp;
}

JNIEXPORT jlong JNICALL Java_com_rennevik_share_dlna_UpnpController__1getCtrlPoint(JNIEnv *env, jobject thiz, jlong c)
{
	return c;
}

JNIEXPORT void JNICALL Java_com_rennevik_share_dlna_UpnpController__1uninit(JNIEnv *env, jobject thiz, jlong c)
{
	cp_t *cp = (cp_t *)(intptr_t)c;
	pthread_mutex_lock(&mu);
	if (cp->lan && cp->lan->cp == cp)
		cp->lan->cp = NULL;
	pthread_mutex_unlock(&mu);
	(*env)->DeleteGlobalRef(env, cp->thiz);
	free(cp->dirs);
	free(cp->items);
	free(cp);
}

/* Both devices stay on the LAN, so a new search finds nothing unannounced. */
static jboolean rescan(jlong c)
{
	lan_t *l;
	int r;
	pthread_mutex_lock(&mu);
	l = ((cp_t *)(intptr_t)c)->lan;
	r = l && l->running;
	pthread_cond_broadcast(&cv);
	pthread_mutex_unlock(&mu);
	return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_rennevik_share_dlna_UpnpController__1rescan(JNIEnv *env, jobject thiz, jlong c)
{
	return rescan(c);
}

JNIEXPORT jboolean JNICALL Java_com_rennevik_share_dlna_UpnpController__1rescanMS(JNIEnv *env, jobject thiz, jlong c)
{
	return rescan(c);
}

JNIEXPORT jboolean JNICALL Java_com_rennevik_share_dlna_UpnpController__1rescanMR(JNIEnv *env, jobject thiz, jlong c)
{
	return rescan(c);
}

static jstring dev_info(JNIEnv *env, jlong c, jstring dev, int mr)
{
	char *d = cstr(env, dev), s[2048] = "";
	lan_t *l;
	mr_t *r;
	pthread_mutex_lock(&mu);
	l = ((cp_t *)(intptr_t)c)->lan;
	r = mr_find(l, d);
	if (mr ? r != NULL : l && l->running && !strcmp(d, l->ms_uuid))
		snprintf(s, sizeof s, "\"UUID\":\"%s\"\n\"Name\":\"%s\"\n\"Ip\":\"%s\"\n%s%s%s"
				"\"Manufacturer\":\"stand-in\"\n\"ModelName\":\"%s\"\n\"ModelNumber\":\"1\"\n",
				d, mr ? r->name : l->ms_name, l->host, mr ? "\"DeviceId\":\"" : "", mr ? l->mac : "",
				mr ? "\"\n" : "", mr ? "MediaRenderer" : "MediaServer");
	pthread_mutex_unlock(&mu);
	free(d);
	return jstr(env, s);
}

JNIEXPORT jstring JNICALL Java_com_rennevik_share_dlna_UpnpController__1getMSDevInfo(JNIEnv *env, jobject thiz, jlong c, jstring dev)
{
	return dev_info(env, c, dev, 0);
}

JNIEXPORT jstring JNICALL Java_com_rennevik_share_dlna_UpnpController__1getMRDevInfo(JNIEnv *env, jobject thiz, jlong c, jstring dev)
{
	return dev_info(env, c, dev, 1);
}

/* Browse(BrowseDirectChildren): sub-folders and media files; hidden files are left out. */
JNIEXPORT jboolean JNICALL Java_com_rennevik_share_dlna_UpnpController__1setBrowseDir(JNIEnv *env, jobject thiz, jlong c, jstring dev, jstring dir)
{
	cp_t *cp = (cp_t *)(intptr_t)c;
	char *d = cstr(env, dev), *id = cstr(env, dir), root[1024] = "", path[4096], full[4352], *dirs, *items;
	size_t dn, in;
	FILE *fd = open_memstream(&dirs, &dn), *fi = open_memstream(&items, &in);
	struct dirent *e;
	struct stat st;
	DIR *dp = NULL;
	int ok;
	pthread_mutex_lock(&mu);
	ok = cp->lan && cp->lan->running && !strcmp(d, cp->lan->ms_uuid);
	if (ok)
		strcpy(root, cp->lan->root);
	pthread_mutex_unlock(&mu);
	if (ok && root[0])
		ok = !id_path(root, id, path, sizeof path) && (dp = opendir(path));
	else if (ok)
		ok = !strcmp(id, "0");	/* no folder set: an empty root */
	while (dp && (e = readdir(dp))) {
		const char *n = e->d_name;
		if (n[0] == '.' || strchr(n, '\n') || strstr(n, "\":\""))
			continue;
		snprintf(full, sizeof full, "%s/%s", path, n);
		if (stat(full, &st))
			continue;
		if (S_ISDIR(st.st_mode))
			fprintf(fd, "\"%s/%s\":\"%s\"\n", id, n, n);
		else if (S_ISREG(st.st_mode) && mime_of(n))
			fprintf(fi, "\"%s/%s\":\"%s\"\n", id, n, n);
	}
	if (dp)
		closedir(dp);
	fclose(fd);
	fclose(fi);
	pthread_mutex_lock(&mu);
	free(cp->dirs);
	free(cp->items);
	cp->dirs = dirs;
	cp->items = items;
	pthread_mutex_unlock(&mu);
	free(d);
	free(id);
	return ok ? JNI_TRUE : JNI_FALSE;
}

static jstring last_list(JNIEnv *env, jlong c, int items)
{
	cp_t *cp = (cp_t *)(intptr_t)c;
	char *s;
	jstring r;
	pthread_mutex_lock(&mu);
	s = strdup(items ? cp->items : cp->dirs);
	pthread_mutex_unlock(&mu);
	r = jstr(env, s);
	free(s);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_rennevik_share_dlna_UpnpController__1getContainerItemList(JNIEnv *env, jobject thiz, jlong c)
{
	return last_list(env, c, 0);
}

JNIEXPORT jstring JNICALL Java_com_rennevik_share_dlna_UpnpController__1getMediaItemList(JNIEnv *env, jobject thiz, jlong c)
{
	return last_list(env, c, 1);
}

/* The server's item: its res URL (malloc'd) and MIME type, or -1. Called with mu held. */
static int server_item(lan_t *l, const char *id, char **uri, const char **mime, struct stat *st)
{
	char path[4096];
	const char *name = strrchr(id, '/');
	size_t n;
	FILE *f;
	if (!l || !l->running || !name || !(*mime = mime_of(name + 1)) || id_path(l->root, id, path, sizeof path)
			|| stat(path, st) || !S_ISREG(st->st_mode))
		return -1;
	f = open_memstream(uri, &n);
	put_url(f, l, id);
	fclose(f);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_rennevik_share_dlna_UpnpController__1getBrowseItemInfo(JNIEnv *env, jobject thiz, jlong c, jstring item)
{
	char *id = cstr(env, item), *uri = NULL, *s = NULL, date[16];
	const char *mime;
	size_t n;
	struct stat st;
	struct tm tm;
	jstring r;
	FILE *f = open_memstream(&s, &n);
	pthread_mutex_lock(&mu);
	if (!server_item(((cp_t *)(intptr_t)c)->lan, id, &uri, &mime, &st)) {
		strftime(date, sizeof date, "%Y-%m-%d", localtime_r(&st.st_mtime, &tm));
		fprintf(f, "\"ID\":\"%s\"\n\"Title\":\"%s\"\n\"IsContainer\":\"0\"\n\"Uri\":\"%s\"\n", id, strrchr(id, '/') + 1, uri);
		if (!strncmp(mime, "image/", 6))
			fprintf(f, "\"ThumbUri\":\"%s\"\n", uri);
		fprintf(f, "\"Size\":\"%lld\"\n\"MediaType\":\"%s\"\n\"Date\":\"%s\"\n", (long long)st.st_size, mime, date);
	}
	pthread_mutex_unlock(&mu);
	fclose(f);
	r = jstr(env, s);
	free(s);
	free(uri);
	free(id);
	return r;
}

/* The value of a "Key":"Value" line of the metadata. */
static char *meta(const char *md, const char *key)
{
	char pat[64];
	const char *p = md, *e;
	size_t k = (size_t)snprintf(pat, sizeof pat, "\"%s\":\"", key);
	while (p) {
		if (!strncmp(p, pat, k)) {
			p += k;
			e = p + strcspn(p, "\n");
			if (e > p && e[-1] == '"')
				e--;
			return strndup(p, e - p);
		}
		p = strchr(p, '\n');
		p = p ? p + 1 : NULL;
	}
	return strdup("");
}

/* SetAVTransportURI; takes uri and type. */
static jboolean mr_open(JNIEnv *env, jobject thiz, jlong c, jstring dev, char *uri, char *type)
{
	ev_t ev = NO_EV;
	mr_t *l = mr_lock(env, c, dev, &ev);
	int ok = *uri && (!strncmp(type, "video/", 6) || !strncmp(type, "audio/", 6) || !strncmp(type, "image/", 6));
	if (l && ok) {
		set_state(l, S_STOPPED, &ev);
		load(l, uri, type, &ev);
		free(l->next);
		l->next = NULL;
	} else {
		free(uri);
		free(type);
	}
	return l ? mr_done(env, thiz, &ev, "OnMediaOpenResult", "(Z)V", ok) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_rennevik_share_dlna_UpnpController__1mediaOpenUri(JNIEnv *env, jobject thiz, jlong c, jstring uri, jstring md, jstring dev)
{
	char *m = cstr(env, md), *type = meta(m, "MediaType");
	free(m);
	return mr_open(env, thiz, c, dev, cstr(env, uri), type);
}

JNIEXPORT jboolean JNICALL Java_com_rennevik_share_dlna_UpnpController__1mediaOpen(JNIEnv *env, jobject thiz, jlong c, jstring item, jstring dev)
{
	char *id = cstr(env, item), *uri = NULL;
	const char *mime;
	struct stat st;
	int r;
	pthread_mutex_lock(&mu);
	r = server_item(((cp_t *)(intptr_t)c)->lan, id, &uri, &mime, &st);
	pthread_mutex_unlock(&mu);
	free(id);
	return r ? JNI_FALSE : mr_open(env, thiz, c, dev, uri, strdup(mime));
}

/* SetNextAVTransportURI: played when the current media ends, or on Next. */
JNIEXPORT jboolean JNICALL Java_com_rennevik_share_dlna_UpnpController__1mediaOpenNext(JNIEnv *env, jobject thiz, jlong c, jstring uri, jstring dev)
{
	ev_t ev = NO_EV;
	char *u = cstr(env, uri);
	mr_t *l = mr_lock(env, c, dev, &ev);
	int ok = l && *u && l->uri;
	if (ok) {
		free(l->next);
		l->next = u;
	} else
		free(u);
	return l ? mr_done(env, thiz, &ev, "OnMediaOpenNextResult", "(Z)V", ok) : JNI_FALSE;
}

#define MR(name, ...) JNIEXPORT jboolean JNICALL Java_com_rennevik_share_dlna_UpnpController__1##name( \
	JNIEnv *env, jobject thiz, jlong c, jstring dev, ##__VA_ARGS__)
#define MR_BEGIN ev_t ev = NO_EV; mr_t *l = mr_lock(env, c, dev, &ev); if (!l) return JNI_FALSE

MR(doGetMediaInfo)
{
	MR_BEGIN;
	return mr_done(env, thiz, &ev, "OnGetMediaInfoResult", "(ZI)V", JNI_TRUE, l->dur);
}

MR(doGetPlaybackInfo)
{
	MR_BEGIN;
	return mr_done(env, thiz, &ev, "_OnGetPlaybackInfoResult", "(ZLjava/lang/String;I)V", JNI_TRUE,
			jstr(env, STATE_NAME[l->state]), 1);
}

/* RelTime has whole seconds. */
MR(doGetPositionInfo)
{
	MR_BEGIN;
	return mr_done(env, thiz, &ev, "OnGetPositionInfoResult", "(ZI)V", JNI_TRUE, pos_now(l) / 1000 * 1000);
}

MR(doGetPlayMode)
{
	MR_BEGIN;
	return mr_done(env, thiz, &ev, "_OnGetPlayModeResult", "(ZLjava/lang/String;)V", JNI_TRUE, jstr(env, l->mode));
}

MR(doPlay)
{
	MR_BEGIN;
	if (l->uri && l->state != S_PLAYING) {
		l->since = now();
		set_state(l, S_PLAYING, &ev);
	}
	return mr_done(env, thiz, &ev, "OnPlayResult", "(Z)V", l->uri != NULL);
}

MR(doPause)
{
	int ok;
	MR_BEGIN;
	ok = l->state == S_PLAYING || l->state == S_PAUSED;
	if (l->state == S_PLAYING) {
		l->pos = pos_now(l);
		set_state(l, S_PAUSED, &ev);
	}
	return mr_done(env, thiz, &ev, "OnPauseResult", "(Z)V", ok);
}

MR(doStop)
{
	MR_BEGIN;
	if (l->uri) {
		l->pos = 0;
		set_state(l, S_STOPPED, &ev);
	}
	return mr_done(env, thiz, &ev, "OnStopResult", "(Z)V", JNI_TRUE);
}

MR(doSeek, jint ms)
{
	int ok;
	MR_BEGIN;
	ok = l->uri && l->dur > 0;
	if (ok) {
		l->pos = ms < 0 ? 0 : ms > l->dur ? l->dur : ms;
		l->since = now();
	}
	return mr_done(env, thiz, &ev, "OnSeekResult", "(Z)V", ok);
}

MR(doNext)
{
	int ok;
	MR_BEGIN;
	ok = l->next != NULL;
	if (ok) {
		load(l, l->next, strdup(l->type), &ev);
		l->next = NULL;
	}
	return mr_done(env, thiz, &ev, "OnNextResult", "(Z)V", ok);
}

/* One URI at a time: there is nothing before it. */
MR(doPrevious)
{
	MR_BEGIN;
	return mr_done(env, thiz, &ev, "OnPreviousResult", "(Z)V", JNI_FALSE);
}

MR(doSetPlayMode, jstring mode)
{
	static const char modes[] = " NORMAL SHUFFLE REPEAT_ONE REPEAT_ALL RANDOM DIRECT_1 INTRO ";
	char *m = cstr(env, mode), w[20];
	ev_t ev = NO_EV;
	mr_t *l = mr_lock(env, c, dev, &ev);
	int ok;
	if (!l) {
		free(m);
		return JNI_FALSE;
	}
	snprintf(w, sizeof w, " %s ", m);
	ok = strlen(m) < sizeof l->mode && strstr(modes, w);
	if (ok)
		strcpy(l->mode, m);
	free(m);
	return mr_done(env, thiz, &ev, "OnSetPlayModeResult", "(Z)V", ok);
}

MR(doSetVolume, jint v)
{
	MR_BEGIN;
	v = v < 0 ? 0 : v > 100 ? 100 : v;
	if (v != l->vol)
		l->vol = ev.vol = v;
	return mr_done(env, thiz, &ev, "OnSetVolumeResult", "(Z)V", JNI_TRUE);
}

MR(doGetVolume)
{
	MR_BEGIN;
	return mr_done(env, thiz, &ev, "OnGetVolumeResult", "(ZI)V", JNI_TRUE, l->vol);
}

MR(doSetMute, jboolean b)
{
	MR_BEGIN;
	if (!b != !l->mute)
		l->mute = ev.mute = b != 0;
	return mr_done(env, thiz, &ev, "OnSetMuteResult", "(Z)V", JNI_TRUE);
}

MR(doGetMute)
{
	MR_BEGIN;
	return mr_done(env, thiz, &ev, "OnGetMuteResult", "(ZZ)V", JNI_TRUE, l->mute);
}
