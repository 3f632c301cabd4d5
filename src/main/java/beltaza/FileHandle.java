/*
 * Wraps a java.io.File path with create, delete, rename, length and output-stream operations.
 * openOutputStream creates the file first if it is missing. release drops the File reference,
 * after which every other method throws NullPointerException.
 */
package beltaza;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileHandle {

    private File file;

    public FileHandle(String fileName) throws IOException {
        this(fileName, false);
    }

    /**
     * The create flag is not read, and no file is touched until a method needs it.
     */
    public FileHandle(String fileName, boolean create) throws IOException {
        file = new File(fileName);
    }

    public OutputStream openOutputStream(boolean append) throws IOException {
        if (!exists()) {
            create();
        }
        // With append true, writes go after the existing bytes; with false, the file is truncated.
        return new FileOutputStream(file, append);
    }

    public void release() throws IOException {
        file = null;
    }

    public void create() throws IOException {
        // The boolean results of createNewFile, delete and renameTo are not returned, so callers
        // see a failure only if an IOException is thrown.
        file.createNewFile();
    }

    public void delete() throws IOException {
        file.delete();
    }

    public void rename(String newName) throws IOException {
        file.renameTo(new File(newName));
    }

    public boolean exists() throws IOException {
        return file.exists();
    }

    public long length() throws IOException {
        return file.length();
    }
}
