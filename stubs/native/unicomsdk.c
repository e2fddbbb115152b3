/* Stand-in for the carrier billing SDK's native library (assets/<abi>/libunicomsdk.jar).
 * The loader only copies and loads it; it has no functions. The build compiles it for this
 * machine and puts it into the assets as armeabi-v7a/libunicomsdk.jar. */
