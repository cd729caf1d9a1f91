package wyvern.client

/**
 * Fixed tile size.
 */
const val TILE_SIZE = 32
