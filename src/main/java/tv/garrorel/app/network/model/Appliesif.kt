package tv.garrorel.app.network.model

/**
 * The "appliesif" object of catalog and store-front items; no field of it is read.
 */
class Appliesif
