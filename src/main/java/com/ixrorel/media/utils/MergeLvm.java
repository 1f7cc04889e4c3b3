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
        // Mode "rw" does not truncate, so the length is reset to drop bytes left by an older,
        // longer file.
        this.outputStream = new RandomAccessFile(outPustFile, "rw");
        this.outputStream.setLength(0);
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
                // The shared header is replaced by each accepted file, so the final header fields
                // other than body size and duration come from the last file accepted.
                Header fileHeader = new Header();
                fileHeader.readFrom(inputStream);
                // Files whose version is not 1 are skipped and leave the shared header as it was.
                if (fileHeader.getVersion() != 1) {
                    continue;
                }
                header = fileHeader;
                // The placeholder header is written while the first accepted file is handled.
                if (outputStream.getFilePointer() == 0) {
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
