/*
 * Stand-in for libc++_shared.so, the shared C++ runtime of the Android NDK.
 * com.ixrorel.basic.Encrypt loads it before libixrorel; the signer here is plain C and needs
 * nothing from it, so this library is empty on purpose.
 */
