/*
 * Stand-in for the engine's prebuilt libraries libgnustl_shared.so, libfmodex.so and
 * libfmodevent.so, which Loader loads before the engine. The stand-in engine needs nothing from
 * them, so they are empty.
 */
