package com.cleversolutions.targetad

/**
 * A promoted app shown as a playable page.
 */
class p(packageId: String, name: String, image: String, val page: String) : n(packageId, name, image)
