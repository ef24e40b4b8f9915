/*
 * Mutable holder filled through setters: on success the raw data and its tag map, on failure the
 * error text and a list of QrErrors. qrCodeError starts as an empty string and qrError as an empty
 * list, so a caller can check them without a null check, while qrCodeData and qrCodeDataMap stay
 * null until set.
 */
package com.pelvinex.mvisa.tlvparser;

import com.pelvinex.mvisa.QrError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A parse result: the data and its tag map, or the error text and the QrErrors found.
 */
public class QrCodeParserResponse {
    private String qrCodeData;
    private HashMap<String, Object> qrCodeDataMap;
    private String qrCodeError = "";
    private List<QrError> qrError = new ArrayList<>();

    public String getQrCodeData() {
        return qrCodeData;
    }

    public void setQrCodeData(String qrCodeData) {
        this.qrCodeData = qrCodeData;
    }

    public HashMap<String, Object> getQrCodeDataMap() {
        return qrCodeDataMap;
    }

    public void setQrCodeDataMap(HashMap<String, Object> qrCodeDataMap) {
        this.qrCodeDataMap = qrCodeDataMap;
    }

    public String getQrCodeError() {
        return qrCodeError;
    }

    public void setQrCodeError(String qrCodeError) {
        this.qrCodeError = qrCodeError;
    }

    public List<QrError> getQrError() {
        return qrError;
    }

    /**
     * Replaces the list rather than adding to it; passing null makes getQrError return null.
     */
    public void setQrError(List<QrError> qrError) {
        this.qrError = qrError;
    }
}
