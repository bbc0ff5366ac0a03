/*
 * Writes rows of named values to CSV files in one directory and starts a new file every 100000
 * data rows. The constructor fixes the directory and the base name. setHeaders, or else the first
 * addRow, opens the first file through createWriter, which also decides when to roll over and
 * writes the header record at the top of each file. addRow orders each row's values by the header
 * list. Callers must call close to flush the last file, after which getResults lists the files
 * opened, in order.
 */
package com.ralledor.col.framework.interaction.io;

import com.ralledor.col.framework.interaction.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * csv文件写入类
 *
 */
public class CsvWriter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CsvWriter.class);

    /**
     * 默认缓冲区大小
     */
    private static final int MAX_WRITE_BYTE_ONCE = 2 * 1024 * 1024;
    /**
     * Data rows per file; the header record is not counted, so a full file holds 100001 records.
     */
    private static final int MAX_LINE_PER_FILE = 100000;
    /**
     * Files opened so far, in order; its size is also the index of the next file, which
     * createWriter compares with totalLine.
     */
    private final List<File> files;
    private final String originName;
    private final String fileDirPath;
    /**
     * Printer for the current file; it is null before the first file opens and after close.
     */
    private CSVPrinter writer;
    /**
     * Column order for every record, taken from setHeaders or else from the keys of the first row
     * given to addRow.
     */
    private List<String> headers;
    /**
     * Data rows written across all files; header records are not counted.
     */
    private int totalLine;

    /**
     * 初始化CsvWriter
     *
     * @param originName 原始名字
     * @param fileDir    文件路径
     */
    public CsvWriter(String originName, File fileDir) throws IOException {
        Validate.notEmpty(originName);
        Validate.notNull(fileDir);
        // A missing directory is created with its parents, and if that fails no writer is built.
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            throw new IllegalArgumentException("Not a vaild file directory: " + getCanonicalPath(fileDir));
        }
        // NFKC folds compatibility characters such as full-width dots into plain ones before the
        // '..' check, so those forms are caught too.
        String normalizedName = Normalizer.normalize(originName, Normalizer.Form.NFKC);
        if (normalizedName.contains("..")) {
            throw new IllegalArgumentException("Not a vaild file name: " + normalizedName);
        }

        this.originName = normalizedName;
        this.fileDirPath = CsvWriter.getCanonicalPath(fileDir);
        this.files = new ArrayList<>();
    }

    /**
     * getCanonicalPath
     *
     * @param file file
     * @return CanonicalPath
     */
    public static String getCanonicalPath(File file) {
        // On an IOException the error is logged and the initial path value is returned instead of
        // throwing.
        String path = "";
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("failed to get canonicalpath");
        }
        return path;
    }

    /**
     * 设置文件的头部
     *
     * @param headerList headerList
     * @return true:成功;false:失败
     */
    public boolean setHeaders(List<String> headerList) {
        // Call this before the first addRow, since it opens the first file and writes these
        // headers. Later calls only change which values addRow picks, because createWriter returns
        // early unless a new file is due.
        this.headers = headerList;
        try {
            createWriter(null);
            return true;
        } catch (IOException ex) {
            LogUtil.getLogger().error("set Headers write file failed.", ex);
            return false;
        }
    }

    /**
     * 添加一行数据，内部会控制csv文件写入，每满指定行数会重新打开文件
     *
     * @param rowDataMap 一行数据
     * @throws IOException IOException
     */
    public void addRow(Map<String, Object> rowDataMap) throws IOException {
        // This may close the current file and open the next one before the row is written.
        createWriter(rowDataMap);
        // Values are taken in header order; keys missing from the headers are dropped, and a
        // header missing from the map gives null.
        List<Object> row = new ArrayList<>(this.headers.size());
        for (String header : this.headers) {
            row.add(rowDataMap.get(header));
        }
        this.writer.printRecord(row);
        this.totalLine++;
    }

    /**
     * 初始化writer对象，每个 10W条，切换
     *
     * @param rowDataMap rowDataMap
     */
    private void createWriter(Map<String, Object> rowDataMap) throws IOException {
        // A file opens only when totalLine/100000 equals the number of files. At start, 0 equals 0
        // files, so the first file opens. Rows 0 to 99999 give 0 against 1 file and return. At
        // 100000 the result is 1 against 1 file, so the writer rolls over.
        if (totalLine / MAX_LINE_PER_FILE != files.size()) {
            return;
        }
        close();
        // The first file is "<name>.csv", each later one "<name>_<n>.csv". Opened in append mode,
        // so an existing file of this name is extended, not truncated.
        String suffix = files.isEmpty() ? "" : "_" + files.size();
        File file = new File(fileDirPath + "/" + originName + suffix + ".csv");
        try {
            FileOutputStream fout = FileUtils.openOutputStream(file, true);
            OutputStreamWriter osw = new OutputStreamWriter(fout, "UTF-8");
            BufferedWriter bufferWriter = new BufferedWriter(osw, MAX_WRITE_BYTE_ONCE);
            CSVFormat format = CSVFormat.DEFAULT;
            // the streams stay open for the printer and are released in close()
            this.writer = new CSVPrinter(bufferWriter, format);
        } catch (IOException e) {
            LogUtil.getLogger().error("Exception when create writer, e: ", e);
            throw e;
        }
        // Headers are fixed once: the first row's keys are used, or an empty list when setHeaders
        // passed null.
        if (null == this.headers) {
            if (null == rowDataMap) {
                this.headers = new ArrayList<>();
            } else {
                this.headers = new ArrayList<>(rowDataMap.keySet());
            }
        }
        // Every file starts with the header record, so each rolled-over file can be read on its
        // own.
        this.writer.printRecord(this.headers);
        // Registering the file moves files.size() on by one, so the check above returns early
        // until another 100000 rows are written.
        files.add(file);
    }

    public void close() {
        if (this.writer != null) {
            try {
                this.writer.flush();
                this.writer.close();
            } catch (IOException ex) {
                LogUtil.getLogger().error("Close file path failed: " + fileDirPath, ex);
            }
            // The printer is cleared even when closing failed, so a second close does nothing and
            // createWriter always starts a fresh printer.
            this.writer = null;
        }
    }

    public int getRowCnt() {
        return totalLine;
    }

    /**
     * This returns the live list, not a copy.
     */
    public List<File> getResults() {
        return this.files;
    }

    /**
     * 重载toString方法，便于跟踪打印。
     *
     * @return String
     */
    @Override
    public String toString() {
        return "fileDirPath = " + fileDirPath + ", row count = " + totalLine;
    }


    /**
     * 返回文件路径。
     *
     * @return 文件路径
     */
    public String getFileDirPath() {
        return fileDirPath;
    }
}
