package com.pelvinex.mvisa.tlvparser;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** The parser classes that QrCodeParser loads are not in this source: it fails as written. */
public class QrCodeParserTest {

    @Test
    public void parsingFailsWhenTheLoadedParserIsMissing() {
        assertThrows(NullPointerException.class, () -> new QrCodeParser().parseQrData("000201"));
        assertThrows(NullPointerException.class, () -> new QrCodeParser().parseQrDataAsJson("000201"));
    }
}
