/*
 * Holds one mutable words string, with data-class equality and copy.
 */
package com.wx.scan.light.bean

data class WordsResultBean(var words: String)
