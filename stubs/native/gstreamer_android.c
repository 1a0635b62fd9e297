/* Stand-in for libgstreamer_android.so (GStreamer's Android build, not served): the service loads it
 * first; the engine stand-in in screenstream.c needs nothing from it. */
int gstreamer_android_stand_in;
