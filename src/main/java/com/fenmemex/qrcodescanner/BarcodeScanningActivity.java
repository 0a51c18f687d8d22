package com.fenmemex.qrcodescanner;

/**
 * The wallet-to-wallet scanner: the same camera scan as {@link QrCodeActivity}, with the text
 * returned under "GOT_QR_SCAN_RELULT", the extra ScanPayNormalActivity reads.
 */
public class BarcodeScanningActivity extends QrCodeActivity {

    @Override
    protected String resultKey() {
        return "GOT_QR_SCAN_RELULT";
    }
}
