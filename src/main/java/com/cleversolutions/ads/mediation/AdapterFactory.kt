package com.cleversolutions.ads.mediation

/**
 * Interface for creating mediation adapters.
 */
interface AdapterFactory {
    /**
     * Creates a mediation adapter for the specified network.
     * @param net The name of the network for which to create the adapter.
     * @return The created mediation adapter, or null.
     */
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    fun createFor(net: String): MediationAdapter?
}
