package com.pelvinex.mvisa.tlvparser.core;

import com.pelvinex.mvisa.tlvparser.QrCodeParserResponse;

/**
 * What a loaded parser returns for one QR code.
 */
public interface ParserEntry {
    QrCodeParserResponse toResponse();
}
