package com.ralledor.col.cbb.protocol.bigdata;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Rows with a cursor. The first rows are held in memory; rows past that bound are written to a
 * file under tempFilePath and read back in order. Rows must be serializable once they spill.
 * close() empties it and deletes the file; it can be filled again afterwards.
 */
public class BigDataIteration<T> {
    static final int MEMORY_ROWS = 10000;

    private final String tempFilePath;

    private final List<T> memRows = new ArrayList<>();

    private File spillFile;

    private ObjectOutputStream spillOut;

    private ObjectInputStream spillIn;

    private int size;

    private int cursor;

    public BigDataIteration(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public void append(T row) {
        if (memRows.size() < MEMORY_ROWS) {
            memRows.add(row);
        } else {
            try {
                if (spillOut == null) {
                    File dir = new File(tempFilePath);
                    Files.createDirectories(dir.toPath());
                    spillFile = File.createTempFile("bigdata", ".tmp", dir);
                    spillOut = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(spillFile)));
                }
                spillOut.writeObject(row);
                // forget the written objects, so a row is read back as it was when appended
                spillOut.reset();
            } catch (IOException e) {
                throw new UncheckedIOException("save data to " + tempFilePath + " failed", e);
            }
        }
        size++;
    }

    public boolean hasNext() {
        return cursor < size;
    }

    @SuppressWarnings("unchecked")
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        if (cursor < memRows.size()) {
            return memRows.get(cursor++);
        }
        try {
            spillOut.flush();
            if (spillIn == null) {
                spillIn = new ObjectInputStream(new FileInputStream(spillFile));
            }
            cursor++;
            return (T) spillIn.readObject();
        } catch (EOFException e) {
            throw new IllegalStateException("data file " + spillFile + " ends early", e);
        } catch (IOException e) {
            throw new UncheckedIOException("read data from " + spillFile + " failed", e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the cursor back at the first row.
     */
    public void reset() {
        cursor = 0;
        closeQuietly(spillIn);
        spillIn = null;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    /**
     * Leaves dest holding exactly the rows of this iteration, its cursor at the first row.
     */
    public void copyTo(BigDataIteration<T> dest) {
        dest.close();
        reset();
        while (hasNext()) {
            dest.append(next());
        }
        reset();
    }

    public void close() {
        reset();
        closeQuietly(spillOut);
        spillOut = null;
        if (spillFile != null && !spillFile.delete()) {
            spillFile.deleteOnExit();
        }
        spillFile = null;
        memRows.clear();
        size = 0;
    }

    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing is left to read or write on it
            }
        }
    }
}
