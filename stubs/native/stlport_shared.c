/*
 * Stand-in for libstlport_shared, the STLport C++ runtime that the app loads by name before
 * libmarsxlog (statistics.wrap.PostOffice). The stand-in xlog (marsxlog.c) is plain C and needs no
 * C++ runtime, so this library is empty: it exists so that System.loadLibrary("stlport_shared")
 * finds it.
 */
