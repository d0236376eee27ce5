/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.solmenia.magpie.screen

class ContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
