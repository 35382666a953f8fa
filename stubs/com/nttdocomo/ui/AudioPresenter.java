/*
 * Stand-in for the phone's DoJa runtime (not the real one): no MLD player is to be had, so play()
 * prints the sound's name and reports the end of play (3) after a fixed length.
 */
package com.nttdocomo.ui;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPresenter implements MediaPresenter {
  private static final Timer timer = new Timer(true);
  static AudioPresenter last; //サスペンドで止めるプレイヤ

  private MediaListener listener;
  private MediaSound sound;
  private int played; //play と stop の回数 (古い終了通知を捨てる)

  public static AudioPresenter getAudioPresenter() {
    return last = new AudioPresenter();
  }

  public void setMediaListener(MediaListener listener) {
    this.listener = listener;
  }

  public void setSound(MediaSound sound) {
    this.sound = sound;
  }

  public synchronized void play() {
    System.out.println("play " + sound.location);
    final int n = ++played;
    timer.schedule(new TimerTask() {
      public void run() {
        synchronized (AudioPresenter.this) {
          if (n == played && listener != null) listener.mediaAction(AudioPresenter.this, 3, 0);
        }
      }
    }, 3000);
  }

  public synchronized void stop() {
    played++;
  }
}
