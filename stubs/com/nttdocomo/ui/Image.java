/* Stand-in for the phone's DoJa runtime (not the real one): an image loaded by MediaImage. */
package com.nttdocomo.ui;

public class Image {
  java.awt.Image image;
}
