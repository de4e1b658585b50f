package com.drarotro.common.utils.file;

import com.drarotro.module.utils.OBModule;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.LineIterator;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The capture's file helpers: those of the modules, plus files and folders in the capture's own
 * temporary folder (${TEMP}/OBModuleTemp/OB_MS).
 */
public class OBFileUtil extends com.drarotro.module.utils.OBFileUtil {

    private OBFileUtil() {
    }

    private static File getCaptureTempFolder() {
        return getTemporaryFolderFromOBModule(OBModule.OB_MS);
    }

    /**
     * A new empty file in the capture's temporary folder, its name made of the prefix, a unique
     * part and the suffix.
     */
    public static File createFileInTempFolder(String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix, getCaptureTempFolder());
    }

    public static File copyFileInTempFolder(File file) throws IOException {
        File copy = createFileInTempFolder(getFileNameWithoutExtension(file.getName()) + "_", "." + getExtension(file.getName()));
        FileUtils.copyFile(file, copy);
        return copy;
    }

    public static File createDirectoryTempInCaptureTemp(String prefix) throws IOException {
        return Files.createTempDirectory(getCaptureTempFolder().toPath(), prefix).toFile();
    }

    public static File getCaptureExportDataTempFolder() {
        File folder = new File(getCaptureTempFolder(), "ExportData");
        folder.mkdirs();
        return folder;
    }

    public static void createFileAndParentFolderIfNeeded(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Can not create the folder " + parent);
        }
        file.createNewFile();
    }

    public static String getFileNameWithoutExtension(String fileName) {
        return FilenameUtils.removeExtension(fileName);
    }

    /**
     * The name with every character that a file name can't hold replaced by '_'.
     */
    public static String getRectifiedFileName(String fileName) {
        return fileName == null ? null : fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    public static LineIterator getLineIterator(File file) throws IOException {
        return FileUtils.lineIterator(file, StandardCharsets.UTF_8.name());
    }

    public static long getNBLines(File file) {
        try (var lines = Files.lines(file.toPath(), StandardCharsets.UTF_8)) {
            return lines.count();
        } catch (IOException | UncheckedIOException e) {
            return 0;
        }
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String readFileToString(File file) {
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeInFile(String content, File file) throws IOException {
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
    }
}
