/*
 * Hands out increasing Long ids, seeded once from current epoch milliseconds.
 */
package it.dalsatra.pglog.utils;

import java.util.Date;

public class Singleid {
    private static Long id;

    public static synchronized Long getId() {
        if (id == null) {
            id = new Date().getTime();
        }

        // Post-increment returns the seed itself first, then successive values.
        return id++;
    }
}
