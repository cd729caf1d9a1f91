package wyvern.client

import wyvern.rpc.client.StyleRun

/**
 * Representation of a component that can receive a text message.<br></br>
 * Implementers of this interface perform whatever actions they
 * need to for all incoming messages.
 */
interface MessageTarget {
    /**
     * Accepts an incoming text message, using the specified formatting.
     *
     * @param chunks collection of text chunks in this message with associated styles
     */
    fun message(chunks: List<StyleRun>)
}
