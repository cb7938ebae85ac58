/*
 * Holds a subtitle font size plus background and foreground colour strings, each assigned once at
 * construction.
 */
package com.ixletor

class SubtitleStyle(fontSize: Int, backgroundColor: String, foregroundColor: String) {
  val fontSize: Int
  val backgroundColor: String
  val foregroundColor: String

  init {
    this.fontSize = fontSize
    this.backgroundColor = backgroundColor
    this.foregroundColor = foregroundColor
  }
}
