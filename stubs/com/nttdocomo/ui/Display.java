/* Stand-in for the phone's DoJa runtime (not the real one): the frame shown on the screen. */
package com.nttdocomo.ui;

public class Display {
  static Frame current;

  public static void setCurrent(Frame frame) {
    current = frame;
  }
}
