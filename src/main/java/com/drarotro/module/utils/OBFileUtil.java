package com.drarotro.module.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Static helpers for per-module temporary folders under the system temp directory, plus small file
 * copy, write and delete utilities.
 */
public class OBFileUtil {

    /**
     * Lock guarding access to the module temp folders
     */
    private static final Object semaphore = new Object();
    /**
     * ${TEMP}/OBModuleTemp/
     */
    private static Map<OBModule,File> obTemp = null;
    /**
     * Windows temp
     */
    private static File windowsTemp = null;

    /**
     * Protected constructor: common.utils.file.OBFileUtil extends these helpers
     */
    protected OBFileUtil(){

    }

    /**
     * Access method, for the given output name, the generated file is located in
     * ${TEMP}/OBModuleTemp/${MODULE}
     * @param outputFileName name of the file to locate
     * @param pModule related <code>OBModule</code>
     * @return <code>File</code> in the temporary folder of the module
     */
    public static File createFileInTempFolder(String outputFileName, OBModule pModule){
        // The folder is created if absent, but the file itself is not created here.
        return FileUtils.getFile(
            getTemporaryFolderFromOBModule(pModule),
            outputFileName);
    }

    /**
     * Same as above but for the input based on input file name and extension
     * @param in input file whose base name is used
     * @param outputExtension extension of the output file
     * @param pModule related <code>OBModule</code>
     * @return <code>File</code> in the temporary folder of the module
     */
    public static File createFileInTempFolder(File in, String outputExtension, OBModule pModule){
        // Only the base name is kept, so "scan.tif" with extension "pdf" gives "scan.pdf"; inputs
        // with the same base name map to the same file.
        return createFileInTempFolder(FilenameUtils.getBaseName(in.getName()) + "." + outputExtension, pModule);
    }

    /**
     * If input file is valid then calls the createFileInTempFolderWithPrefix method
     * of the <code>OBFileUtil</code> class
     *
     * @param pin file
     * @param pModule related <code>OBModule</code>
     * @return <code>File</code> let in the temporary folder of the <code>OBFileUtil</code>
     */
    public static File createFileInTempFolderWithPrefix(final File pin,
                                                        final OBModule pModule) throws IOException {
        // A null input yields null instead of a file, so callers must check the result.
        if(pin == null){
            return null;
        }
        return createFileInTempFolderWithPrefix(
                getBaseName(pin.getName()),
                getExtension(pin.getPath()),
                pModule);
    }

    /**
     * Creates an empty file in the temporary folder of the <code>OBFileUtils</code>
     * The name of the file will be generated with the given prefix ant the extension
     *
     * @param pPrefix prefix of the file
     * @param pExtension extension of the generated file
     * @param pModule related <code>OBModule</code>
     * @return <code>File</code> let in the temporary folder of the <code>OBFileUtil</code>
     * @throws IOException if any problem
     */
    public static File createFileInTempFolderWithPrefix(final String pPrefix,
                                                        final String pExtension,
                                                        final OBModule pModule) throws IOException {
        // generate prefix, and call createTempFile from File
        File file = File.createTempFile(
                preparePrefixTempFile(pPrefix),
                "." + pExtension,
                getTemporaryFolderFromOBModule(pModule));
        // set delete on exit on this temp file to avoid disk space filled
        file.deleteOnExit();
        // Registered for deletion on JVM exit so leftover temp files do not accumulate.
        return file;
    }

    /**
     * Prepares the prefix for the given <code>String</code> based on the java requirements
     * to have a valid prefix, which is at least three characters.
     * We also remove all invalid characters
     *
     * @param pPrefix prefix to prepare
     * @return prefix which fulfills java requirements
     */
    private static String preparePrefixTempFile(final String pPrefix){

        // Every character outside A-Z, a-z and 0-9 is stripped, so "é-1" becomes "1"; a null
        // prefix is treated as empty.
        String pPrefixCopy = pPrefix != null
                ? pPrefix.replaceAll("[^A-Za-z0-9]", "")
                : "";

        // File.createTempFile rejects prefixes shorter than three characters.
        if(pPrefixCopy.length() > 2){
            // if the prefix copy has more than two characters
            // then we return it, java requirement are metted
            return pPrefixCopy;
        } else {
            // otherwise, we add some zeros to make sure
            // that the prefix length is at least three
            StringBuilder sb = new StringBuilder();
            sb.append(pPrefixCopy);
            while(sb.length() < 3){
                // Zeros are added at the front: "1" becomes "001" and an empty prefix becomes
                // "000".
                sb.insert(0, "0");
            }
            return sb.toString();
        }
    }

    /**
     * Get <code>OBModule</code> temp folder, based on ${TEMP}/OBModuleTemp/${MODULE}
     * and creates it if it doesn't exist.
     * Register it into the map for futur use
     * @param pModule related <code>OBModule</code>
     * @return <code>File</code> which is the folder for this <code>OBModule</code>
     */
    public static File getTemporaryFolderFromOBModule(OBModule pModule) {
        // The map and folder creation share the same lock as removal, so a folder is not deleted
        // while being handed out.
        synchronized(semaphore){
            if(obTemp==null){
                obTemp = new HashMap<OBModule,File>();
            }
            // One fixed folder per module name, such as .../OBModuleTemp/OCR, shared by all
            // callers of that module.
            File tempFolder = new File(FileUtils.getTempDirectoryPath() + "/OBModuleTemp/" + pModule.name());
            if(!tempFolder.exists()) {
                // The mkdirs result is not checked; a failure shows up later when files are
                // created inside.
                tempFolder.mkdirs();
            }
            // Recording the folder is what allows removeTempFromOBModule to delete it later.
            obTemp.put(pModule, tempFolder);
            return tempFolder;
        }

    }


    /**
     * Creates an unique folder for the given module
     *
     * @param pModule related module
     * @return the unique folder, or null if it could not be created
     */
    public static File createTemporaryFolderFromOBModule(OBModule pModule){
        synchronized(semaphore) {

            File tempFileForPDFSplitter = getTemporaryFolderFromOBModule(pModule);


            // A new random UUID name without dashes is drawn until an unused path is found.
            do {
                tempFileForPDFSplitter = new File(
                        tempFileForPDFSplitter.getAbsolutePath()
                                + "/"
                                + UUID.randomUUID().toString().replace("-", ""));

            } while (tempFileForPDFSplitter.exists());


            // mkdir creates only the last level; the parent exists from the module folder call
            // above.
            if(!tempFileForPDFSplitter.mkdir()) {
                return null;
            }

            return tempFileForPDFSplitter;
        }
    }

    /**
     * Get access to local windows temp folder.
     *
     * @return local windows temp folder
     */
    public static File getWindowsTempFolder(){
        // Lazily cached without a lock; the value is the same on every call, so a repeated
        // initialization yields an equal folder.
        if(windowsTemp==null) {
            windowsTemp = new File(FileUtils.getTempDirectoryPath());
            return windowsTemp;
        }
        return windowsTemp;
    }
    /**
     * Removing all temp files for the given OBModule
     * @param pModule related <code>OBModule</code>
     */
    public static void removeTempFromOBModule(OBModule pModule){
        synchronized (semaphore) {
            // Nothing is deleted for a module whose folder was never requested in this JVM.
            if(obTemp == null) {
                return;
            }
            File temp = obTemp.get(pModule);
            if(temp == null){
                return;
            }
            try {
                // Deletes the whole module folder, including unique subfolders and files still in
                // use by other callers.
                FileUtils.deleteDirectory(temp);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns all the content of a folder
     *
     * @param path paht of the folder
     * @return <code>List</code> of files contained in the folder
     */
    public static List<File> getContentOfFolder(String path){

        File folder = new File(path);
        // A missing path or a non-directory gives an empty list, never null.
        if (folder.exists()){
            File[] tmp = folder.listFiles();
            if (tmp!=null){
                // The list is fixed-size and backed by the array, so it cannot be grown.
                return Arrays.asList(tmp);
            }

        }
        return Collections.emptyList();
    }

    /**
     * Delete the file reached with the given path
     *
     * @param pPath path of the file to delete
     * @return <code>boolean</code> true if the deletion was successful, otherwise false
     */
    public static boolean deleteFile(final String pPath){

        try{
            if(pPath == null){
                return false;
            }
            // A missing file returns false rather than throwing; a non-empty directory also ends
            // in false through the caught exception.
            return Files.deleteIfExists(Paths.get(pPath));
        } catch(IOException pIoException){
            return false;
        }
    }

    /**
     * Returns the content type of the file structured at
     * the given path
     *
     * @param pPath path of the file to check
     * @return <code>String</code> content type of the file
     */
    public static String getContentType(final Path pPath){

        try{
            String tmpContentType = Files.probeContentType(pPath);
            // When the type cannot be probed or is blank, PDF is assumed.
            if(tmpContentType == null || tmpContentType.isEmpty()){
                // if we could not determine the file type
                // we set it as PDF by default
                return "application/pdf";
            }
            // otherwise, we return the determined property
            return tmpContentType;
        } catch(IOException pIoException){
            // Probe errors fall back to PDF as well.
            return "application/pdf";
        }
    }

    /**
     * Write the given input stream and save it to the given path
     *
     * @param in input stream to read and save
     * @param path destination path for saving the input stream
     * @throws IOException if any problem
     */
    public static void writeFile(final InputStream in,
                                 final String path) throws IOException{

        // Null or empty arguments are ignored silently, with no file written.
        if(in == null  || path == null
                || path.isEmpty()){
            return;
        }

        OutputStream out = null;

        try{
            // An existing file at the path is overwritten.
            out = new FileOutputStream(path);
            final byte[] buf = new byte[1024];
            int count;

            // The input stream is read to its end but is never closed here; that stays with the
            // caller.
            while((count = in.read(buf)) != -1){
                out.write(buf, 0, count);
            }

            // Closed inside the try; on failure the catch closes it and rethrows the original
            // exception.
            out.close();
        } catch(IOException pIoException){
            if(out != null){
                out.close();
            }
            throw pIoException;
        }
    }

    /**
     * Returns the extension of the given file path
     * (without the dot)
     *
     * @param filePath file path to parse
     * @return <code>String</code> extension
     */
    public static String getExtension(final String filePath){
        return FilenameUtils.getExtension(filePath);
    }

    /**
     * Returns the base name of the given file path,
     * basically the name of the file without the extension
     *
     * @param filePath file path to parse
     * @return <code>String</code> base name
     */
    public static String getBaseName(final String filePath){
        return FilenameUtils.getBaseName(filePath);
    }

    /**
     * Copies the content of the <code>File</code> src to dest
     *
     * @param src source file to read and copy the content
     * @param dest destination file which contains the copied content
     * @throws IOException if any problem
     */
    public static void copyFile(final File src, final File dest) throws IOException{

        InputStream in = null;
        OutputStream out = null;

        try{
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            // copy with a buffer
            final byte[] buf = new byte[1024];
            int len;

            // reading and copying 1KB at a time
            while((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
        } finally{
            // closing streams
            if(in != null){
                in.close();
            }
            if(out != null){
                out.close();
            }
        }
    }

    /**
     * Delete the given file and, if it is a directory, its direct children
     * (nested directories are not emptied).
     *
     * @param pFile file to delete
     */
    public static void deleteFileAndChildren(final File pFile){

        // A null or missing file is ignored.
        if(pFile == null
                || !pFile.exists()) {
            return;
        }

        // list file(s) in the current file if it is a directory
        final File[] children = pFile.listFiles();

        // listFiles returns null for a plain file, so only directories have children removed.
        if(children != null) {
            // loop over the children
            for (final File child : children) {
                // Delete results are ignored; a non-empty child directory stays, and then the
                // parent delete also fails.
                child.delete();
            }
        }

        // finally delete the pFile
        pFile.delete();

    }
}
