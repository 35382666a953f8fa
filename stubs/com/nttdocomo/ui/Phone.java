/*
 * Stand-in for the phone (not the real one): registers the resource: scheme, starts the
 * application named on the command line and, unless headless, shows its screen in a window.
 * Keys: arrows, #, F1 = soft key 1, F2 = soft key 2. Minimising the window suspends the
 * application and restoring it resumes it.
 */
package com.nttdocomo.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public class Phone {
  static int keys; //押されているキー

  public static void main(String[] args) throws Exception {
    // resource:///NAME はアプリケーションのリソース
    ImplFactory.registerGCF("resource", new ConnectorAdapter() {
      public Connection open(String name, int mode, boolean timeouts) throws ConnectionNotFoundException {
        throw new ConnectionNotFoundException(name);
      }

      public InputStream openInputStream(String name) throws ConnectionNotFoundException {
        InputStream in = Phone.class.getResourceAsStream(name.substring("resource://".length()));
        if (in == null) throw new ConnectionNotFoundException(name);
        return in;
      }
    });
    final IApplication app = (IApplication) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    IApplication.current = app;
    app.start();
    if (java.awt.GraphicsEnvironment.isHeadless()) return;

    final JFrame window = new JFrame(args[0]);
    final JComponent view = new JComponent() {
      protected void paintComponent(java.awt.Graphics g) {
        g.drawImage(screen(), 0, 0, null);
        g.drawString(Display.current.softLabel[0], 4, 256);
        g.drawString(Display.current.softLabel[1], 200, 256);
      }
    };
    view.setPreferredSize(new java.awt.Dimension(240, 264));
    window.add(view);
    window.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        int k = code(e);
        if (k >= 0 && (keys & (1 << k)) == 0) key(k, true);
      }

      public void keyReleased(KeyEvent e) {
        int k = code(e);
        if (k >= 0) key(k, false);
      }
    });
    window.addWindowListener(new WindowAdapter() {
      public void windowIconified(WindowEvent e) {
        AudioPresenter.last.stop();
      }

      public void windowDeiconified(WindowEvent e) {
        app.resume();
      }

      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    window.pack();
    window.setVisible(true);
    new javax.swing.Timer(50, new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        view.repaint();
      }
    }).start();
  }

  /** キーボードのキーから携帯のキーコードへ (なければ -1) */
  private static int code(KeyEvent e) {
    switch (e.getKeyCode()) {
      case KeyEvent.VK_LEFT: return 0x10;
      case KeyEvent.VK_UP: return 0x11;
      case KeyEvent.VK_RIGHT: return 0x12;
      case KeyEvent.VK_F1: return 21;
      case KeyEvent.VK_F2: return 22;
      case KeyEvent.VK_NUMBER_SIGN: case KeyEvent.VK_3: return 0x0b;
    }
    return e.getKeyChar() == '#' ? 0x0b : -1;
  }

  /** キー k を押す (down) か離す: 押すと現在の Canvas に processEvent(0, k) */
  public static void key(int k, boolean down) {
    if (down) {
      keys |= 1 << k;
      ((Canvas) Display.current).processEvent(0, k);
    }
    else keys &= ~(1 << k);
  }

  /** 表示中の画面 */
  public static BufferedImage screen() {
    return ((Canvas) Display.current).screen;
  }
}
