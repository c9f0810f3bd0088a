package com.cleversolutions.targetad

/**
 * A promoted app shown as a playable page.
 */
class PlayableContent(packageId: String, name: String, image: String, val page: String) : PromoContent(packageId, name, image)
