package com.telvenor.ic.base.json;

/**
 * The server's answer to an upload.
 */
public class RequestResult {
    public String status;
}
