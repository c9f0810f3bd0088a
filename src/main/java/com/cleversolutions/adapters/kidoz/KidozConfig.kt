package com.cleversolutions.adapters.kidoz

/**
 * Options shared by the Kidoz agents.
 */
object KidozConfig {
    /**
     * Being an object, one value holds for every Kidoz agent.
     */
    var debugMode = false
}
