/*
 * Stand-in for the phone's DoJa runtime (not the real one): draws into a back buffer that
 * unlock(true) copies to the screen.
 */
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Graphics {
  private java.awt.Graphics screen;
  private BufferedImage back = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
  private Graphics2D g = back.createGraphics();
  private int flipMode;

  Graphics(BufferedImage screen) {
    this.screen = screen.getGraphics();
  }

  public static int getColorOfRGB(int r, int g, int b) {
    return (r << 16) | (g << 8) | b;
  }

  public void lock() {
  }

  public void unlock(boolean forced) {
    screen.drawImage(back, 0, 0, null);
  }

  /** 1で左右反転 */
  public void setFlipMode(int mode) {
    flipMode = mode;
  }

  public void drawImage(Image image, int x, int y) {
    int w = image.image.getWidth(null);
    int h = image.image.getHeight(null);
    if (flipMode == 1) g.drawImage(image.image, x + w, y, -w, h, null);
    else g.drawImage(image.image, x, y, null);
  }

  public void setColor(int color) {
    g.setColor(new Color(color));
  }

  public void setFont(Font font) {
    g.setFont(font.font);
  }

  /** (x, y) はベースライン */
  public void drawString(String s, int x, int y) {
    g.drawString(s, x, y);
  }
}
