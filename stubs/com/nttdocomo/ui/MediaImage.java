/* Stand-in for the phone's DoJa runtime (not the real one): a GIF that use() loads. */
package com.nttdocomo.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.io.Connector;

public class MediaImage {
  private String location;
  private Image image = new Image();

  MediaImage(String location) {
    this.location = location;
  }

  public void use() throws IOException {
    InputStream in = Connector.openInputStream(location);
    image.image = ImageIO.read(in);
    in.close();
  }

  public Image getImage() {
    return image;
  }
}
