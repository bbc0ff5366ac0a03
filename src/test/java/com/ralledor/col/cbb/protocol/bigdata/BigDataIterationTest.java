/*
 * Tests BigDataIteration, a row store that keeps up to MEMORY_ROWS rows in memory and writes any
 * further rows to a file in the folder given to its constructor. Each test appends maps keyed "n"
 * and reads them back through hasNext and next. Between them the tests check close, copyTo, reset,
 * spilling and read order.
 */
package com.ralledor.col.cbb.protocol.bigdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BigDataIterationTest {
    @TempDir
    Path temp;

    /**
     * Builds a one-entry row whose "n" value is the index, so read order can be compared as
     * strings.
     */
    private static Map<String, String> row(int i) {
        Map<String, String> row = new HashMap<>();
        row.put("n", String.valueOf(i));
        return row;
    }

    /**
     * Reads from the current position to the end without rewinding, so a later call returns only
     * rows appended since the last read.
     */
    private static List<String> drain(BigDataIteration<Map<String, String>> bdi) {
        List<String> values = new ArrayList<>();
        while (bdi.hasNext()) {
            values.add(bdi.next().get("n"));
        }
        return values;
    }

    @Test
    void closeEmptiesAndTheIterationStaysUsable() {
        BigDataIteration<Map<String, String>> bdi = new BigDataIteration<>(temp.toString());
        bdi.append(row(1));
        bdi.append(row(2));
        bdi.next();
        // close drops both the row already read and the unread one; the iteration can still take
        // rows, and size counts from zero again.
        bdi.close();
        assertTrue(bdi.isEmpty());
        bdi.append(row(3));
        assertEquals(1, bdi.size());
        assertEquals(List.of("3"), drain(bdi));
    }

    @Test
    void copyToReplacesTheRowsOfDestAndResetKeepsSize() {
        BigDataIteration<Map<String, String>> src = new BigDataIteration<>(temp.toString());
        BigDataIteration<Map<String, String>> dest = new BigDataIteration<>(temp.toString());
        dest.append(row(9));
        dest.append(row(8));
        dest.append(row(7));
        src.append(row(1));
        src.append(row(2));
        src.next();
        // copyTo replaces dest's three rows rather than adding to them. It copies src from its
        // start even though src's first row was already read.
        src.copyTo(dest);
        assertEquals(2, dest.size());
        assertEquals(List.of("1", "2"), drain(dest));
        assertFalse(dest.hasNext());
        assertEquals(2, dest.size());
        // Reading to the end does not shrink size; reset rewinds, so the same two rows come back.
        dest.reset();
        assertEquals(List.of("1", "2"), drain(dest));
    }

    @Test
    void rowsPastTheBoundSpillToAFileAndComeBackInOrder() {
        BigDataIteration<Map<String, String>> bdi = new BigDataIteration<>(temp.resolve("spill").toString());
        int total = BigDataIteration.MEMORY_ROWS + 5;
        for (int i = 0; i < total; i++) {
            bdi.append(row(i));
        }
        File[] spilled = temp.resolve("spill").toFile().listFiles();
        // MEMORY_ROWS + 5 rows give exactly one spill file in the folder.
        assertEquals(1, spilled.length);
        List<String> values = drain(bdi);
        assertEquals(total, values.size());
        assertEquals(String.valueOf(total - 1), values.get(total - 1));
        // Index MEMORY_ROWS is the first spilled row, and it is read right after the last row held
        // in memory.
        assertEquals(String.valueOf(BigDataIteration.MEMORY_ROWS), values.get(BigDataIteration.MEMORY_ROWS));
        // rows appended while reading are read on
        bdi.append(row(total));
        assertEquals(List.of(String.valueOf(total)), drain(bdi));
        bdi.reset();
        assertEquals(total + 1, drain(bdi).size());
        bdi.close();
        // close deletes the spill file but leaves its folder in place.
        assertEquals(0, temp.resolve("spill").toFile().listFiles().length);
    }
}
