/*
 * Exercises CsvWriter in a JUnit temporary folder. It covers header-ordered rows with quoting, a
 * second writer appending to the same file, rollover to a numbered file after 100000 data rows,
 * and refusal of a bad name or of a folder that stops being a folder. Each writer is closed before
 * its output is read back, and lines() reads only the first file, dev-board.csv.
 */
package com.ralledor.col.framework.interaction.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvWriterTest {
    @TempDir
    Path temp;

    private List<String> lines() throws IOException {
        return Files.readAllLines(temp.resolve("dev-board.csv"));
    }

    @Test
    void rowsFollowTheHeadersAndASecondWriterAppends() throws IOException {
        CsvWriter writer = new CsvWriter("dev-board", temp.toFile());
        writer.setHeaders(List.of("name", "state"));
        writer.addRow(Map.of("state", "up", "name", "GE1", "extra", "x"));
        writer.addRow(Map.of("name", "GE2, fast"));
        writer.close();
        // Columns follow the header list, not the map: the unlisted "extra" is dropped, the
        // missing state gives an empty last cell, and a value holding a comma is quoted.
        assertEquals(List.of("name,state", "GE1,up", "\"GE2, fast\","), lines());

        CsvWriter again = new CsvWriter("dev-board", temp.toFile());
        again.addRow(Map.of("slot", "1"));
        again.close();
        // The second writer sets no headers and appends to the existing file, writing its row's
        // own key "slot" as a header line before the value.
        assertEquals(List.of("name,state", "GE1,up", "\"GE2, fast\",", "slot", "1"), lines());
    }

    @Test
    void rowsPast100000GoToANewFileWithItsOwnHeader() throws IOException {
        CsvWriter writer = new CsvWriter("dev-board", temp.toFile());
        writer.setHeaders(List.of("n"));
        for (int i = 0; i < 100001; i++) {
            writer.addRow(Map.of("n", i));
        }
        writer.close();
        List<String> lines = lines();
        // With 100001 rows, the first file holds the header plus rows 0 to 99999 (100001 lines).
        // Row 100000 moves to dev-board_1.csv, which gets the header again.
        assertEquals(100001, lines.size());
        assertEquals(1, Collections.frequency(lines, "n"));
        assertEquals(List.of("n", "100000"), Files.readAllLines(temp.resolve("dev-board_1.csv")));
        // getResults is compared with files under the real path of the temp folder, so the writer
        // must report resolved paths in the order the files were made.
        Path dir = temp.toRealPath();
        assertEquals(List.of(dir.resolve("dev-board.csv").toFile(), dir.resolve("dev-board_1.csv").toFile()),
                writer.getResults());
    }

    @Test
    void badNamesAndUnopenableFilesAreRefused() throws IOException {
        // A name holding the non-ASCII character U+2025 must already fail in the constructor.
        assertThrows(IllegalArgumentException.class,
                () -> new CsvWriter("dev\u2025board", temp.toFile()));
        // the folder is replaced by a plain file after the writer was made
        Path dir = Files.createDirectory(temp.resolve("out"));
        CsvWriter writer = new CsvWriter("dev-board", dir.toFile());
        Files.delete(dir);
        Files.createFile(dir);
        // The file is first opened by setHeaders, which reports failure by returning false; addRow
        // then throws, and no file is listed.
        assertFalse(writer.setHeaders(List.of("n")));
        assertThrows(IOException.class, () -> writer.addRow(Map.of("n", 1)));
        assertEquals(List.of(), writer.getResults());
    }
}
