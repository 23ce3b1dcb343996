/*
 * Subclasses choose the source and the decoding; callers read until readLine gives null and then
 * call close, and a compressed source can fail with DataFormatException.
 */
package com.taltavik.platform;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * A map file read line by line, as plain text (StringFileReader) or compressed (BinaryFileReader).
 * readLine returns each line with its trailing "\n", and null at the end of the file.
 */
public abstract class FileReader {

    public abstract String readLine() throws IOException, DataFormatException;

    public abstract void close() throws IOException;
}
