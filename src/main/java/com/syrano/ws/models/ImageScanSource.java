package com.syrano.ws.models;

/**
 * Where a scan result comes from.
 */
public enum ImageScanSource {
    QRCODE, WEBSERVICE, WEBSERVICE_AND_QRCODE
}
