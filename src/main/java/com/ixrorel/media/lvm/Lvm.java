/*
 * Common contract for the header and frame types to read and write themselves in binary form.
 */
package com.ixrorel.media.lvm;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Lvm {

    void readFrom(DataInput inputStream) throws IOException;

    void writeTo(DataOutput outputStream) throws IOException;
}
