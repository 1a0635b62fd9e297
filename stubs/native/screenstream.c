/*
 * Stand-in for libScreenStream.so, the native streaming engine (GStreamer pipelines, not
 * served). It answers ScreenStreamService's native methods the way the Java code expects:
 * nativeInit reports the pipeline initialized and READY, nativePlay PLAYING, nativePause PAUSED,
 * a file recording ends with RECORD_STATE//NOTIFY//<path>. Messages reach the service in order
 * on one thread of their own, as a pipeline's bus messages would. It encodes nothing: in TCP,
 * RTSP and HTTP modes it serves a plain byte stream (MPEG-TS null packets) on its port, in HLS
 * mode it writes a playlist and a segment of them, in RTMP mode it connects to the target and
 * sends the address it was given, and a recording file holds the buffers the Java encoder writes.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <netdb.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <sys/stat.h>

static JavaVM *java_vm;
static jmethodID set_message_id;
static jmethodID on_initialized_id;
static jfieldID custom_data_id;

/* ---- messages, delivered in order on one thread ---- */

typedef struct message {
    jobject service;          /* global reference */
    char *text;               /* NULL means onGStreamerInitialized */
    struct message *next;
} message;

static pthread_mutex_t queue_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t queue_signal = PTHREAD_COND_INITIALIZER;
static message *queue_head, *queue_tail;
static int deliverer_started;

static void *deliver(void *unused) {
    JNIEnv *env;
    (*java_vm)->AttachCurrentThreadAsDaemon(java_vm, (void **) &env, NULL);
    for (;;) {
        pthread_mutex_lock(&queue_lock);
        while (!queue_head)
            pthread_cond_wait(&queue_signal, &queue_lock);
        message *m = queue_head;
        queue_head = m->next;
        if (!queue_head)
            queue_tail = NULL;
        pthread_mutex_unlock(&queue_lock);
        if (m->text) {
            jstring text = (*env)->NewStringUTF(env, m->text);
            (*env)->CallVoidMethod(env, m->service, set_message_id, text);
            (*env)->DeleteLocalRef(env, text);
        } else {
            (*env)->CallVoidMethod(env, m->service, on_initialized_id);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteGlobalRef(env, m->service);
        free(m->text);
        free(m);
    }
    return NULL;
}

static void post(JNIEnv *env, jobject service, const char *text) {
    message *m = calloc(1, sizeof(message));
    m->service = (*env)->NewGlobalRef(env, service);
    m->text = text ? strdup(text) : NULL;
    pthread_mutex_lock(&queue_lock);
    if (!deliverer_started) {
        pthread_t thread;
        pthread_create(&thread, NULL, deliver, NULL);
        pthread_detach(thread);
        deliverer_started = 1;
    }
    if (queue_tail)
        queue_tail->next = m;
    else
        queue_head = m;
    queue_tail = m;
    pthread_cond_signal(&queue_signal);
    pthread_mutex_unlock(&queue_lock);
}

/* ---- one pipeline per service ---- */

typedef struct {
    pthread_mutex_t lock;
    jobject service;          /* global reference, for messages from server threads */
    int mode, port, muted, primary_volume, secondary_volume;
    char host[256], rtmp_url[2048], recording_path[1024], stream_format[64];
    int initialized, playing, clients;
    long long play_start, played_before;
    int listen_fd, rtmp_fd;
    FILE *recording;
    char recording_file[1200];
    long long bytes_written;
} pipeline;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static pipeline *get_pipeline(JNIEnv *env, jobject service) {
    pipeline *p = (pipeline *) (intptr_t) (*env)->GetLongField(env, service, custom_data_id);
    if (!p) {
        p = calloc(1, sizeof(pipeline));
        pthread_mutex_init(&p->lock, NULL);
        p->listen_fd = -1;
        p->rtmp_fd = -1;
        p->service = (*env)->NewGlobalRef(env, service);
        (*env)->SetLongField(env, service, custom_data_id, (jlong) (intptr_t) p);
    }
    return p;
}

static void copy_string(JNIEnv *env, jstring value, char *target, size_t size) {
    target[0] = 0;
    if (value) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(target, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

static void post_from_thread(pipeline *p, const char *text) {
    JNIEnv *env;
    int attached = (*java_vm)->GetEnv(java_vm, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED;
    if (attached)
        (*java_vm)->AttachCurrentThread(java_vm, (void **) &env, NULL);
    post(env, p->service, text);
    if (attached)
        (*java_vm)->DetachCurrentThread(java_vm);
}

/* 188-byte MPEG-TS null packets: a valid transport stream that carries nothing. */
static void null_packets(unsigned char *buffer, int count) {
    for (int i = 0; i < count; i++) {
        unsigned char *packet = buffer + i * 188;
        memset(packet, 0xff, 188);
        packet[0] = 0x47;
        packet[1] = 0x1f;
        packet[2] = 0xff;
        packet[3] = 0x10;
    }
}

typedef struct {
    pipeline *p;
    int fd;
    char address[64];
} client;

static void *serve_client(void *arg) {
    client *c = arg;
    pipeline *p = c->p;
    int report = p->mode == 1 || p->mode == 2;
    char text[128];
    if (report) {
        snprintf(text, sizeof(text), "CLIENT_ADDED//%s", c->address);
        post_from_thread(p, text);
    }
    unsigned char buffer[188 * 7];
    null_packets(buffer, 7);
    for (;;) {
        pthread_mutex_lock(&p->lock);
        int alive = p->initialized;
        pthread_mutex_unlock(&p->lock);
        if (!alive || send(c->fd, buffer, sizeof(buffer), MSG_NOSIGNAL) < 0)
            break;
        usleep(100 * 1000);
    }
    close(c->fd);
    pthread_mutex_lock(&p->lock);
    p->clients--;
    pthread_mutex_unlock(&p->lock);
    if (report) {
        snprintf(text, sizeof(text), "CLIENT_REMOVED//%s", c->address);
        post_from_thread(p, text);
    }
    free(c);
    return NULL;
}

static void *accept_clients(void *arg) {
    pipeline *p = arg;
    int listen_fd = p->listen_fd;
    for (;;) {
        struct sockaddr_in from;
        socklen_t length = sizeof(from);
        int fd = accept(listen_fd, (struct sockaddr *) &from, &length);
        if (fd < 0 && (errno == EINTR || errno == ECONNABORTED))
            continue;
        if (fd < 0)
            break;
        client *c = calloc(1, sizeof(client));
        c->p = p;
        c->fd = fd;
        inet_ntop(AF_INET, &from.sin_addr, c->address, sizeof(c->address));
        pthread_mutex_lock(&p->lock);
        p->clients++;
        pthread_mutex_unlock(&p->lock);
        pthread_t thread;
        pthread_create(&thread, NULL, serve_client, c);
        pthread_detach(thread);
    }
    return NULL;
}

static int start_server(pipeline *p) {
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    int yes = 1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &yes, sizeof(yes));
    struct sockaddr_in address;
    memset(&address, 0, sizeof(address));
    address.sin_family = AF_INET;
    address.sin_port = htons(p->port);
    address.sin_addr.s_addr = htonl(INADDR_ANY);
    if (bind(fd, (struct sockaddr *) &address, sizeof(address)) < 0 || listen(fd, 8) < 0) {
        close(fd);
        return -1;
    }
    p->listen_fd = fd;
    pthread_t thread;
    pthread_create(&thread, NULL, accept_clients, p);
    pthread_detach(thread);
    return 0;
}

/* rtmp://host[:port]/... : connects and sends the whole address as the first line. */
static int connect_rtmp(pipeline *p) {
    char host[256];
    int port = 1935;
    const char *start = strstr(p->rtmp_url, "://");
    if (!start)
        return -1;
    start += 3;
    size_t length = strcspn(start, ":/?");
    if (length == 0 || length >= sizeof(host))
        return -1;
    memcpy(host, start, length);
    host[length] = 0;
    if (start[length] == ':')
        port = atoi(start + length + 1);
    struct addrinfo hints, *found;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    char service[16];
    snprintf(service, sizeof(service), "%d", port);
    if (getaddrinfo(host, service, &hints, &found) != 0)
        return -1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    int ok = connect(fd, found->ai_addr, found->ai_addrlen) == 0;
    freeaddrinfo(found);
    if (!ok) {
        close(fd);
        return -1;
    }
    char line[2100];
    int n = snprintf(line, sizeof(line), "RTMP %s\n", p->rtmp_url);
    send(fd, line, n, MSG_NOSIGNAL);
    return fd;
}

static void stop_pipeline(pipeline *p) {
    pthread_mutex_lock(&p->lock);
    p->initialized = 0;
    p->playing = 0;
    p->played_before = 0;
    if (p->listen_fd >= 0) {
        shutdown(p->listen_fd, SHUT_RDWR);
        close(p->listen_fd);
        p->listen_fd = -1;
    }
    if (p->rtmp_fd >= 0) {
        close(p->rtmp_fd);
        p->rtmp_fd = -1;
    }
    pthread_mutex_unlock(&p->lock);
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_cyledex_screenstream_service_ScreenStreamService_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    java_vm = vm;
    return JNI_VERSION_1_6;
}

NATIVE(jboolean, nativeClassInit)(JNIEnv *env, jclass type) {
    set_message_id = (*env)->GetMethodID(env, type, "setMessage", "(Ljava/lang/String;)V");
    on_initialized_id = (*env)->GetMethodID(env, type, "onGStreamerInitialized", "()V");
    custom_data_id = (*env)->GetFieldID(env, type, "native_custom_data", "J");
    return set_message_id && on_initialized_id && custom_data_id;
}

NATIVE(void, nativeUpdateData)(JNIEnv *env, jobject service, jint audio_mode, jint audio_bitrate,
        jint primary_volume, jint secondary_volume, jboolean keep_internal_audio, jint network_mode,
        jstring host, jint port, jstring rtmp_service, jstring rtmp_url, jboolean authenticate,
        jstring user, jstring password, jstring recording_path, jstring video_effect,
        jboolean reverse_color, jboolean auto_rotate, jint rotation, jint framerate, jint video_format,
        jint bitrate, jint quality, jint width, jint height, jstring stream_format, jboolean multicast,
        jboolean visible, jboolean projection, jboolean android_q, jboolean adaptive_bitrate,
        jstring audio_uri) {
    pipeline *p = get_pipeline(env, service);
    pthread_mutex_lock(&p->lock);
    p->mode = network_mode;
    p->port = port;
    p->primary_volume = primary_volume;
    p->secondary_volume = secondary_volume;
    copy_string(env, host, p->host, sizeof(p->host));
    copy_string(env, rtmp_url, p->rtmp_url, sizeof(p->rtmp_url));
    copy_string(env, recording_path, p->recording_path, sizeof(p->recording_path));
    copy_string(env, stream_format, p->stream_format, sizeof(p->stream_format));
    pthread_mutex_unlock(&p->lock);
}

/* HLS: a playlist of one segment of null packets in the service's files/www, where its web server serves them. */
static void write_hls(JNIEnv *env, jobject service) {
    jclass type = (*env)->GetObjectClass(env, service);
    jobject dir = (*env)->CallObjectMethod(env, service, (*env)->GetMethodID(env, type, "getFilesDir", "()Ljava/io/File;"));
    jstring path = (*env)->CallObjectMethod(env, dir, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dir), "getAbsolutePath", "()Ljava/lang/String;"));
    char www[1024], file[1100];
    copy_string(env, path, www, sizeof(www));
    strncat(www, "/www", sizeof(www) - strlen(www) - 1);
    mkdir(www, 0777);
    snprintf(file, sizeof(file), "%s/segment0.ts", www);
    FILE *segment = fopen(file, "wb");
    if (segment) {
        unsigned char packets[188 * 70];
        null_packets(packets, 70);
        fwrite(packets, 1, sizeof(packets), segment);
        fclose(segment);
    }
    snprintf(file, sizeof(file), "%s/playlist.m3u8", www);
    FILE *playlist = fopen(file, "w");
    if (playlist) {
        fputs("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\nsegment0.ts\n", playlist);
        fclose(playlist);
    }
}

NATIVE(void, nativeInit)(JNIEnv *env, jobject service) {
    pipeline *p = get_pipeline(env, service);
    stop_pipeline(p);
    if (p->mode == 5)
        write_hls(env, service);
    if ((p->mode == 1 || p->mode == 2 || p->mode == 4) && start_server(p) < 0) {
        post(env, service, "ERROR//error_server_port");
        return;
    }
    pthread_mutex_lock(&p->lock);
    p->initialized = 1;
    pthread_mutex_unlock(&p->lock);
    post(env, service, NULL);
    post(env, service, "STATE//READY");
}

NATIVE(void, nativePlay)(JNIEnv *env, jobject service) {
    pipeline *p = get_pipeline(env, service);
    if (!p->initialized)
        return;
    if (p->mode == 3 && p->rtmp_fd < 0 && (p->rtmp_fd = connect_rtmp(p)) < 0) {
        post(env, service, "ERROR//error_stream_connection");
        return;
    }
    if (p->mode == 6 && !p->recording) {
        mkdir(p->recording_path, 0777);
        time_t now = time(NULL);
        char stamp[32];
        strftime(stamp, sizeof(stamp), "%Y%m%d_%H%M%S", localtime(&now));
        snprintf(p->recording_file, sizeof(p->recording_file), "%s/ScreenCast_%s.%s", p->recording_path,
                 stamp, p->stream_format[0] ? p->stream_format : "mp4");
        p->recording = fopen(p->recording_file, "wb");
        if (!p->recording) {
            post(env, service, "ERROR//error_recording_file");
            return;
        }
    }
    pthread_mutex_lock(&p->lock);
    p->playing = 1;
    p->play_start = now_ms();
    pthread_mutex_unlock(&p->lock);
    post(env, service, "STATE//PLAYING");
    if (p->mode == 6)
        post(env, service, "RECORD_STATE//PLAYING");
}

NATIVE(void, nativePause)(JNIEnv *env, jobject service) {
    pipeline *p = get_pipeline(env, service);
    if (!p->initialized)
        return;
    pthread_mutex_lock(&p->lock);
    if (p->playing)
        p->played_before += now_ms() - p->play_start;
    p->playing = 0;
    pthread_mutex_unlock(&p->lock);
    post(env, service, "STATE//PAUSED");
    if (p->mode == 6)
        post(env, service, "RECORD_STATE//PAUSED");
}

static void finish_recording(JNIEnv *env, jobject service, pipeline *p) {
    if (p->recording) {
        fclose(p->recording);
        p->recording = NULL;
        char text[1300];
        snprintf(text, sizeof(text), "RECORD_STATE//NOTIFY//%s", p->recording_file);
        post(env, service, text);
    }
}

NATIVE(void, nativeSendEos)(JNIEnv *env, jobject service) {
    pipeline *p = get_pipeline(env, service);
    finish_recording(env, service, p);
    stop_pipeline(p);
}

NATIVE(void, nativeFinalize)(JNIEnv *env, jobject service) {
    pipeline *p = get_pipeline(env, service);
    finish_recording(env, service, p);
    stop_pipeline(p);
}

NATIVE(jboolean, nativeIsPipelineUsed)(JNIEnv *env, jobject service) {
    pipeline *p = get_pipeline(env, service);
    pthread_mutex_lock(&p->lock);
    jboolean used = p->initialized && (p->playing || p->clients > 0);
    pthread_mutex_unlock(&p->lock);
    return used;
}

NATIVE(jboolean, nativeMuteAudio)(JNIEnv *env, jobject service) {
    pipeline *p = get_pipeline(env, service);
    p->muted = !p->muted;
    return p->muted;
}

NATIVE(jlong, nativeGetPipelineRunningTime)(JNIEnv *env, jobject service) {
    pipeline *p = get_pipeline(env, service);
    pthread_mutex_lock(&p->lock);
    long long running = p->played_before + (p->playing ? now_ms() - p->play_start : 0);
    pthread_mutex_unlock(&p->lock);
    return running;
}

static void write_buffer(JNIEnv *env, jobject service, jobject buffer, jint length) {
    pipeline *p = get_pipeline(env, service);
    void *data = (*env)->GetDirectBufferAddress(env, buffer);
    if (!data || length <= 0 || !p->playing)
        return;
    if (p->recording)
        fwrite(data, 1, length, p->recording);
    if (p->rtmp_fd >= 0)
        send(p->rtmp_fd, data, length, MSG_NOSIGNAL);
    p->bytes_written += length;
}

NATIVE(void, nativeWriteVideoBuffer)(JNIEnv *env, jobject service, jobject buffer, jint length, jlong pts) {
    write_buffer(env, service, buffer, length);
}

NATIVE(void, nativeWriteInternalAudioBuffer)(JNIEnv *env, jobject service, jobject buffer, jint length, jlong pts) {
    write_buffer(env, service, buffer, length);
}

NATIVE(void, nativeSaveFormat)(JNIEnv *env, jobject service, jbyteArray first, jint first_length,
        jbyteArray second, jint second_length) {
}

NATIVE(void, nativeUpdateAudioVolume)(JNIEnv *env, jobject service, jint primary, jint secondary) {
    pipeline *p = get_pipeline(env, service);
    p->primary_volume = primary;
    p->secondary_volume = secondary;
}

/* The root helpers these stop are device binaries; none runs here. */
NATIVE(void, nativeStopEncService)(JNIEnv *env, jobject service) {
}

NATIVE(void, nativeStopNoRootService)(JNIEnv *env, jobject service) {
}

NATIVE(void, nativeStopAudioRecordService)(JNIEnv *env, jobject service) {
}
