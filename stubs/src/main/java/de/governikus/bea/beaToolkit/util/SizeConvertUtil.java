// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.beaToolkit.util;

public final class SizeConvertUtil {
    private SizeConvertUtil() {
    }

    /** Size in KB (1024 bytes), rounded up. */
    public static Long getFileSizeInKB(long bytes) {
        return (bytes + 1023) / 1024;
    }
}
