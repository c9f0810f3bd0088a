/*
 * Gets the initialization result; CAS.initialize passes true and a null error.
 */
package com.cleversolutions.ads

interface OnInitializationListener {
    fun onInitialization(success: Boolean, error: String?)
}
