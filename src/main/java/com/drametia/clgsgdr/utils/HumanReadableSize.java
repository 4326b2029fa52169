/*
 * Pairs a size with a unit label; toString prints two decimals with a US dot, so 1.5 and "MB" give
 * "1.50 MB".
 */
package com.drametia.clgsgdr.utils;

import java.util.Locale;

public class HumanReadableSize {
    public double size;
    public String measure;

    HumanReadableSize(double size, String measure) {
        this.size = size;
        this.measure = measure;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.2f %s", size, measure);
    }
}
