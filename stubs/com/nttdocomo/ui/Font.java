/* Stand-in for the phone's DoJa runtime (not the real one): every font is 24 pixels high. */
package com.nttdocomo.ui;

public class Font {
  java.awt.Font font = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 24);

  public static Font getFont(int type) {
    return new Font();
  }
}
