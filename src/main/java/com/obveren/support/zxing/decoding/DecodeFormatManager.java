/*
 * Groups the barcode formats into three read-only enum sets: the one-dimensional symbologies, QR
 * Code and Data Matrix.
 */
package com.obveren.support.zxing.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * 可识别的码制分组，DecodeThread 在未指定码制时全部使用
 */
final class DecodeFormatManager {

    /**
     * Wrapped as unmodifiable, so a caller that tries to add or remove a format gets
     * UnsupportedOperationException instead of changing the set that every other user of this
     * constant shares.
     */
    static final Collection<BarcodeFormat> ONE_D_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
            BarcodeFormat.ITF, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));

    static final Collection<BarcodeFormat> QR_CODE_FORMATS =
            Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));

    static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS =
            Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.DATA_MATRIX));

    /**
     * Private constructor, since the class only carries constants and is never instantiated.
     */
    private DecodeFormatManager() {
    }
}
