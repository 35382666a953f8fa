/*
 * Stand-in for the phone's DoJa runtime (not the real one): a 240x240 screen held in an image,
 * with the keypad that Phone holds.
 */
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

public abstract class Canvas extends Frame {
  BufferedImage screen = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);

  public Graphics getGraphics() {
    return new Graphics(screen);
  }

  /** 押されているキー k ごとにビット (1 << k) */
  public int getKeypadState() {
    return Phone.keys;
  }

  public abstract void paint(Graphics g);

  public void processEvent(int type, int param) {
  }
}
