/*
 * Describes a file download request: where to store the file, which URL to fetch, the download
 * method and the request headers, with the result string inherited from AGatewayBody.
 */
package com.drarotro.easycapture.core.model.gateway.request.file;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayBody;

import java.util.Map;

public class GatewayBodyFile extends AGatewayBody<String> {

    /**
     * GET is the only download method this enum allows.
     */
    public enum DOWNLOAD_METHOD { GET }

    private String outPutPath;
    private String downloadURL;
    private DOWNLOAD_METHOD downloadMethod;
    /**
     * Header names mapped to values for the download; may be null, because the constructors store
     * whatever they are given.
     */
    private Map<String,String> downloadHeaders;

    /**
     * Constructor Jackson uses to build the body, which also takes the result; the error is always
     * set to null.
     */
    @JsonCreator
    public GatewayBodyFile(String outPutPath, String downloadURL, DOWNLOAD_METHOD downloadMethod, Map<String,String> downloadHeaders, String pResult) {
        super(pResult, null);
        this.outPutPath = outPutPath;
        this.downloadURL = downloadURL;
        this.downloadMethod = downloadMethod;
        this.downloadHeaders = downloadHeaders;
    }

    /**
     * Builds a request before any result exists, so both result and error start as null.
     */
    public GatewayBodyFile(String outPutPath, String downloadURL, DOWNLOAD_METHOD downloadMethod, Map<String,String> downloadHeaders) {
        super(null, null);
        this.outPutPath = outPutPath;
        this.downloadURL = downloadURL;
        this.downloadMethod = downloadMethod;
        this.downloadHeaders = downloadHeaders;
    }

    public String getOutPutPath() {
        return outPutPath;
    }

    public void setOutPutPath(String outPutPath) {
        this.outPutPath = outPutPath;
    }

    public String getDownloadURL() { return downloadURL; }

    public void setDownloadURL(String downloadURL) { this.downloadURL = downloadURL; }

    public DOWNLOAD_METHOD getDownloadMethod() { return downloadMethod; }

    public void setDownloadMethod(DOWNLOAD_METHOD downloadMethod) { this.downloadMethod = downloadMethod; }

    public Map<String, String> getDownloadHeaders() {
        return downloadHeaders;
    }

    public void setDownloadHeaders(Map<String, String> downloadHeaders) {
        this.downloadHeaders = downloadHeaders;
    }
}
