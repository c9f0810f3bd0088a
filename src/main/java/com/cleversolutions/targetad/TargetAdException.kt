package com.cleversolutions.targetad

/**
 * Thrown when an ad screen can't show its content.
 */
class TargetAdException(message: String) : Exception(message)
