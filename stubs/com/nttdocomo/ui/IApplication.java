/* Stand-in for the phone's DoJa runtime (not the real one): the application that Phone starts. */
package com.nttdocomo.ui;

public abstract class IApplication {
  static IApplication current;

  public static IApplication getCurrentApp() {
    return current;
  }

  public abstract void start();

  public void resume() {
  }

  public void terminate() {
    System.exit(0);
  }
}
