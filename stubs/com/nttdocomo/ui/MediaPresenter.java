/* Stand-in for the phone's DoJa runtime (not the real one): what plays media. */
package com.nttdocomo.ui;

public interface MediaPresenter {
}
