/* Stand-in for the phone's DoJa runtime (not the real one): a screen with two soft key labels. */
package com.nttdocomo.ui;

public abstract class Frame {
  public static final int SOFT_KEY_1 = 0;
  public static final int SOFT_KEY_2 = 1;

  String[] softLabel = {"", ""};

  public void setSoftLabel(int key, String label) {
    softLabel[key] = label;
  }
}
