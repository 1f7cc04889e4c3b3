/*
 * Stand-in for Matisse's (com.zhihu.matisse) image engine type. The Matisse stand-in hands picking
 * to the system picker, which shows the images itself, so nothing here calls the engine: it only
 * has to be a type that the app's engine (MyGlideEngine) can be and that imageEngine(...) accepts.
 */
package com.zhihu.matisse.engine;

/**
 * The image loader a picker would use for its grid. No members: the system picker needs none.
 */
public interface ImageEngine {
}
