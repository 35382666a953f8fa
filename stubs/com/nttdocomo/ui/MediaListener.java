/* Stand-in for the phone's DoJa runtime (not the real one): told of a presenter's events. */
package com.nttdocomo.ui;

public interface MediaListener {
  void mediaAction(MediaPresenter source, int type, int param);
}
