package com.ixrorel.media.utils;

import android.support.annotation.NonNull;

import com.ixrorel.media.lvm.Body;
import com.ixrorel.media.lvm.Header;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Merges files that each hold a Header followed by Body records into one file, renumbering the
 * bodies and rewriting the header at the end.
 */
public class MergeLvm {

    private List<File> inputFiles;
    private RandomAccessFile outputStream;

    private Header header = new Header();

    public void setInputFiles(List<File> inputFiles) {
        this.inputFiles = inputFiles;
    }

    public void setOutputFile(File outPustFile) throws IOException {
        // Mode "rw" does not truncate, so bytes past the new content stay behind when an older,
        // longer file is reused.
        this.outputStream = new RandomAccessFile(outPustFile, "rw");
    }


    @NonNull
    public Header getHeader() {
        return header;
    }

    /**
     * A null or empty list returns quietly and leaves the output untouched.
     */
    public void start() throws IOException {
        if (inputFiles == null) {
            return;
        }
        if (inputFiles.size() == 0) {
            return;
        }

        int number = 0;
        long duration = 0;

        for (int i = 0; i < inputFiles.size(); i++) {
            try (DataInputStream inputStream = new DataInputStream(new FileInputStream(inputFiles.get(i)))) {
                // The shared header is overwritten by each file, so the final header fields other
                // than body size and duration come from the last file read.
                header.readFrom(inputStream);
                // Files whose version is not 1 are skipped, but their header has already replaced
                // the shared one.
                if (header.getVersion() != 1) {
                    continue;
                }
                // The placeholder header is written only while the first file is handled; if that
                // file is skipped, no header space is reserved at the start.
                if (i == 0) {
                    // 写内容表
                    header.writeTo(outputStream);
                }
                Body body = new Body();
                while (true) {
                    try {
                        body.readFrom(inputStream);
                        // Numbers run on across files: two files with 3 and 2 bodies give numbers
                        // 1 to 5.
                        body.setNumber(++number);
                        body.writeTo(outputStream);

                        // Duration takes the last body's timestamp as it stands, with no offset
                        // for the files before it.
                        duration = body.getTimestamp();
                    } catch (EOFException e) {
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        // 重写内容表
        outputStream.seek(0);
        // Going back to offset 0 works only because the rewritten header is the same size as the
        // first one.
        header.setBodySize(number);
        header.setDuration((int) duration);
        header.writeTo(outputStream);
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
