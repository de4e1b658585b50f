/*
 * Tracks files being processed, keyed by source path, and files queued for thumbnails. Each list
 * has its own lock, so work on one never blocks the other. The register methods return false for a
 * duplicate, which means only one caller claims a given path. Path lookups hand sub-process, retry
 * and error operations to the matching ProcessingFile.
 */
package com.drarotro.easycapture.context;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.model.process.ProcessingFile;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * structure to deal and store imported and processing file
 */
public class FileProcessingContext {

    /**
     * Separate monitors, one per list below.
     */
    private final Object lockPathsProcessingFiles;
    private final Object lockPathsProcessingToThumbnail;

    private final List<ProcessingFile> processingFiles;

    private final List<String> fileProcessingToThumbnail;

    public FileProcessingContext() {
        this.lockPathsProcessingFiles = new Object();
        this.lockPathsProcessingToThumbnail = new Object();
        this.processingFiles = new ArrayList<>();
        this.fileProcessingToThumbnail = new ArrayList<>();
    }

    public boolean tryToRegisterProcessingFile(ProcessingFile pFile){
        if(pFile == null){
            return false;
        }
        synchronized (lockPathsProcessingFiles) {
            // Uniqueness is by source path, and null paths never match, so files whose source path
            // is null can be added any number of times.
            if(processingFiles.stream().noneMatch(p->p.getSourcePath() != null && p.getSourcePath().equals(pFile.getSourcePath()))){
                processingFiles.add(pFile);
                return true;
            }else{
                return false;
            }
        }
    }

    public void unRegisterProcessingFile(String pFile){
        synchronized (lockPathsProcessingFiles) {
            // A null path removes nothing, because equals(null) is false.
            processingFiles.removeIf(p->p.getSourcePath() != null && p.getSourcePath().equals(pFile));
        }
    }

    public int getNbProcessingFile(){
        synchronized (lockPathsProcessingFiles) {
            return processingFiles.size();
        }
    }

    /**
     * Function to register file to create thumbnail
     * @param pFile path of file to create thumbnail
     * @return true if inserted
     */
    public boolean tryToRegisterFileProcessingToThumbnail(String pFile){
        synchronized (lockPathsProcessingToThumbnail) {
            // Comparison is exact string equality, so "a/b" and "a/./b" count as different files.
            if(!fileProcessingToThumbnail.contains(pFile)){
                fileProcessingToThumbnail.add(pFile);
                return true;
            }else{
                return false;
            }
        }
    }

    public void unRegisterFileProcessingToThumbnail(String pFile){
        synchronized (lockPathsProcessingToThumbnail) {
            fileProcessingToThumbnail.remove(pFile);
        }
    }

    @Override
    public String toString() {
        return "{" +
                "\"pathsProcessingFiles\" : [\"" + processingFiles.stream().map(ProcessingFile::getSourcePath).collect(Collectors.joining("\",\"")) + "\"]," +
                " \"fileProcessingToThumbnail\" : [\"" + String.join("\",\"", fileProcessingToThumbnail) + "\"]" +
                "}";
    }


    /**
     * Callers reach this without the processing-files lock, so the lookup takes it, like the
     * register and unregister methods.
     */
    private ProcessingFile getByAbsolutePath(String absolutePath) {
        if (absolutePath == null) {
            return null;
        }
        synchronized (lockPathsProcessingFiles) {
            // The lock is released on return, so the ProcessingFile methods that callers invoke
            // next run outside it.
            return ListOperationUtils.firstOrDefault(processingFiles, p -> p.getSourcePath() != null && p.getSourcePath().equals(absolutePath));
        }
    }

    public boolean addSubProcessToFile(String absolutePath, String subDocumentID) {
        ProcessingFile fileP = getByAbsolutePath(absolutePath);

        // Returns false when the path is not registered.
        return fileP != null && fileP.addSubProcess(subDocumentID);
    }

    public int incrementNbTry(String pAbsolutePath, String pSubProcessID) {
        ProcessingFile fileP = getByAbsolutePath(pAbsolutePath);
        // Returns -1 for an unregistered path; otherwise it returns the count reported by
        // ProcessingFile.
        return (fileP != null ? fileP.incrementNbTry(pSubProcessID) : -1);
    }

    public boolean moveInError(String absolutePath) {
        ProcessingFile fileP = getByAbsolutePath(absolutePath);
        // An unregistered path reports true.
        return fileP == null || fileP.moveInError();
    }

}
