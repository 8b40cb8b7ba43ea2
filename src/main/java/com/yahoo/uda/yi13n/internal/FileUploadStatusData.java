package com.yahoo.uda.yi13n.internal;

/**
 * The result of one upload: the HTTP status (-1 for an unreadable file) and the server's reply.
 */
public class FileUploadStatusData extends DataCapsuleBase {
    public final String mFileName;
    public final int mStatusCode;
    public final String mResponseBody;

    public FileUploadStatusData(String fileName, int statusCode, String responseBody) {
        mFileName = fileName;
        mStatusCode = statusCode;
        mResponseBody = responseBody;
    }
}
