/*
 * Stand-in for the phone's DoJa runtime (not the real one): no MLD player is to be had, so use()
 * only checks that the sound is there.
 */
package com.nttdocomo.ui;

import java.io.IOException;

import javax.microedition.io.Connector;

public class MediaSound {
  String location;

  MediaSound(String location) {
    this.location = location;
  }

  public void use() throws IOException {
    Connector.openInputStream(location).close();
  }
}
