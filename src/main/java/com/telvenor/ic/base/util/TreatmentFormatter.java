package com.telvenor.ic.base.util;

import android.text.TextUtils;

import java.util.List;

public class TreatmentFormatter {
    /**
     * Joins treatment ids for the server. A result read back from the database has no list.
     */
    public static String format(List<String> treatments) {
        return treatments == null ? "" : TextUtils.join(",", treatments);
    }
}
