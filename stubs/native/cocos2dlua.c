/*
 * A stand-in of the cocos2d-x Lua engine's native library (libcocos2dlua.so) for this project.
 * Game loads it with System.loadLibrary("cocos2dlua"); the engine is not rebuilt, so the
 * library is empty.
 */
