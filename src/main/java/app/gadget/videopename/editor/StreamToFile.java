/*
 * Copies everything an input stream yields into the file at the given path, creating or
 * overwriting that file, using 1024-byte reads through a buffered output stream.
 */
package app.gadget.videopename.editor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamToFile {

    InputStream input;
    String path;

    public StreamToFile(InputStream input, String path){
        this.input = input;
        this.path = path;
    }
    public void copy() throws IOException {

        OutputStream output = new BufferedOutputStream(new FileOutputStream(new File(path)));
        try {
            byte data[] = new byte[1024];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = input.read(data)) >= 0) {
                output.write(data, 0, count);
            }
            output.flush();
        } finally {
            // The output is closed even if a read or write throws; the input stream is left open.
            output.close();
        }
    }
}
