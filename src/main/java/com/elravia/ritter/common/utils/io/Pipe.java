/*
 * Copies all bytes from one input stream to one output stream. pipeInFrom and pipeOutTo store the
 * two ends, opening files when given File objects, and return the same Pipe so the calls chain
 * before startPipe. startPipe copies and then closes both streams, so a Pipe serves one copy and
 * closes the streams handed to it.
 */
package com.elravia.ritter.common.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Pipe {
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * If the file cannot be opened, the input stays null and startPipe copies nothing.
     */
    public Pipe pipeInFrom(File inputFile) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(inputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return this.pipeInFrom(is);
    }

    public Pipe pipeInFrom(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    /**
     * If the file cannot be opened, the output stays null and startPipe copies nothing.
     */
    public Pipe pipeOutTo(File outputFile) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return this.pipeOutTo(os);
    }

    public Pipe pipeOutTo(OutputStream outputStream) {
        this.outputStream = outputStream;
        return this;
    }

    public void startPipe() {
        if (this.inputStream == null || this.outputStream == null) {
            // The stream that did open is closed all the same.
            try {
                if (this.inputStream != null) this.inputStream.close();
                if (this.outputStream != null) this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            // Data moves in 1024-byte chunks until read returns -1 at end of stream; a read or
            // write error stops the copy with what was written so far, and the streams are still
            // closed below.
            byte[] bytes = new byte[1024];
            int size;
            while ((size = this.inputStream.read(bytes)) > 0) {
                this.outputStream.write(bytes, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            this.inputStream.close();
            this.outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
