/*
 * Joins several files into one by copying their raw bytes back to back, with no parsing of their
 * contents. Callers set the input files and an output file, then call start, which writes each
 * input in list order and closes the output. The header starts empty and this class never fills
 * it.
 */
package com.ixrorel.media.utils;

import android.support.annotation.NonNull;

import com.ixrorel.media.lvm.Header;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MergeAAC {

    private List<File> inputFiles;
    private OutputStream outputStream;

    private Header header = new Header();

    public void setInputFiles(List<File> inputFiles) {
        this.inputFiles = inputFiles;
    }

    /**
     * Opening the stream creates or truncates the file at once, so this must be called before
     * start, which writes through outputStream.
     */
    public void setOutputFile(File outPustFile) throws IOException {
        this.outputStream = new BufferedOutputStream(new FileOutputStream(outPustFile));
    }


    @NonNull
    public Header getHeader() {
        return header;
    }

    /**
     * A null or empty list throws before any byte is written. Each input is copied in 2048-byte
     * chunks and closed in finally even when a write fails. The output is closed only after every
     * input has been copied, so after an exception close() still has to be called.
     */
    public void start() throws IOException {
        if (inputFiles == null) {
            throw new IOException("inputFiles == null");
        }
        if (inputFiles.size() == 0) {
            throw new IOException("inputFiles.size() == 0");
        }
        for (int i = 0; i < inputFiles.size(); i++) {
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(inputFiles.get(i)));

                byte[] bytes = new byte[2048];
                int num = -1;
                while ((num = inputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, num);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        outputStream.close();
    }

    public void close() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
