/*
 * Holds this library's solution version as a compile-time string constant.
 */
package com.cleversolutions.ads.android.familiesads;

public final class CASFamilies {

    public static final String SOLUTION_VERSION = "3.1.6";
}
