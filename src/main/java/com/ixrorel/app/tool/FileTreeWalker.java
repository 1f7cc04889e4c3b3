/*
 * Walks a directory tree lazily, yielding every regular file and subdirectory below a root, but
 * not the root itself. Pending files sit in a FIFO queue and pending directories in a LIFO stack.
 * next() drains all queued files before it pops a directory, lists that directory's children into
 * both deques, and returns it. The walker reuses one iterator, so calling walk() again or
 * iterating twice shares the same state.
 */
package com.ixrorel.app.tool;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

public class FileTreeWalker implements Iterable<File> {

    private ArrayDeque<File> mDirectories = null;
    private ArrayDeque<File> mFiles = null;
    private final Iterator<File> mIterator;

    public FileTreeWalker() {
        mIterator = new Iterator<File>() {
            @Override
            public boolean hasNext() {
                return (mFiles != null && !mFiles.isEmpty()) || (mDirectories != null && !mDirectories.isEmpty());
            }

            @Override
            public File next() {
                if (mFiles != null && !mFiles.isEmpty()) { // Files take priority
                    return mFiles.pollFirst();
                } else if (mDirectories != null && !mDirectories.isEmpty()) { // Then, subdirectories are explored
                    // Popping expands the directory before returning it, so its files come next
                    // while siblings pushed earlier wait. Example: a root listing a.txt, d1, d2 in
                    // that order yields a.txt, d2, d2's files, then d1.
                    final File dir = mDirectories.pop();
                    walkDir(dir);
                    return dir;
                } else { // Lastly, if there is no file or directory left
                    // When exhausted this returns null instead of throwing NoSuchElementException.
                    return null;
                }
            }
        };
    }

    public FileTreeWalker walk(final File root) {
        if (mDirectories != null && !mDirectories.isEmpty()) {
            mDirectories.clear();
        }
        if (mFiles != null && !mFiles.isEmpty()) {
            mFiles.clear();
        }
        walkDir(root);
        return this;
    }

    private void walkDir(final File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            final File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }

            if (mDirectories == null) {
                mDirectories = new ArrayDeque<File>(256);
            }
            if (mFiles == null) {
                mFiles = new ArrayDeque<File>(512);
            }

            for (final File file : files) {
                if (file.isDirectory()) {
                    mDirectories.push(file);
                } else {
                    mFiles.addLast(file);
                }
            }
        }
    }

    @NonNull
    @Override
    public Iterator<File> iterator() {
        return mIterator;
    }

}
