/*
 * Creates the game canvas, shows it and runs its loop on a new thread, then restarts the music
 * after a suspend.
 */
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;

/**
 * アクションゲーム
 */
public class ActionGame extends IApplication {
  private ActionCanvas c;

  /**
   * サスペンドからの復帰
   * @see com.nttdocomo.ui.IApplication#resume()
   */
  public void resume() {
    c.resumeSound();
  }
  
  /**
   * アプリケーション起動時
   */
  public void start() {
    c = new ActionCanvas();
    Display.setCurrent(c);
    new Thread(c).start();
  }
}
