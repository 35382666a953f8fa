/*
 * Plays the game as the phone stand-in starts it: keys go in through Phone.key, and results are
 * read from the screen, the sound lines printed, and ActionCanvas's own fields.
 */
import static org.junit.Assert.*;

import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.Phone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActionGameTest {
  /**
   * Phone key codes as Phone.code maps the arrows, '#', F1 and F2. Each is also a bit index into
   * Phone.keys, so any code added here must stay below 32.
   */
  static final int LEFT = 0x10, UP = 0x11, RIGHT = 0x12, HASH = 0x0b, SOFT1 = 21, SOFT2 = 22;
  /**
   * Collects all output once launch redirects System.out here. It grows over the whole run, so
   * later tests compare played() counts before and after an action rather than absolute counts.
   */
  static final ByteArrayOutputStream out = new ByteArrayOutputStream();

  @BeforeClass
  public static void launch() throws Exception {
    // This must come before Phone.main, or the start music's play line goes to the console and
    // job01Start's count of 1 fails.
    System.setOut(new PrintStream(out, true));
    Phone.main(new String[] {"ActionGame"});
    waitUntil("init", -1);
    Thread.sleep(150); //最初のフレームの描画
  }

  /** 終了の確認用: 起動してソフトキー2を押し続ける */
  public static void main(String[] args) throws Exception {
    // job08Quit runs this in its own process. The loop has no exit, so the process ends only if
    // the game exits; in the stub, IApplication.terminate calls System.exit(0).
    Phone.main(new String[] {"ActionGame"});
    while (true) {
      Phone.key(SOFT2, true);
      Phone.key(SOFT2, false);
      Thread.sleep(100);
    }
  }

  static Object field(Class<?> c, Object o, String name) throws Exception {
    // getDeclaredField sees only fields declared on c itself. An inherited field such as softLabel
    // must therefore be read through its declaring class.
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static Object canvas() throws Exception {
    return field(ActionGame.class, IApplication.getCurrentApp(), "c");
  }

  static int get(String name) throws Exception {
    // The cast allows only int fields. A wrong name throws NoSuchFieldException rather than
    // failing an assertion.
    return (Integer) field(ActionCanvas.class, canvas(), name);
  }

  static void waitUntil(String name, int value) throws Exception {
    // Polls about every 2 ms for at most 5000 rounds, then asserts. A timeout therefore shows up
    // as a failure naming the field.
    for (int i = 0; i < 5000 && get(name) != value; i++) Thread.sleep(2);
    Thread.sleep(20); //同じフレームの残りの処理を待つ
    assertEquals(name, value, get(name));
  }

  static void waitLanded(int y) throws Exception {
    // Landed means boyJump is -1 and boyY equals y. Unlike waitUntil, there is no settle sleep
    // afterwards.
    for (int i = 0; i < 5000 && (get("boyJump") != -1 || get("boyY") != y); i++) Thread.sleep(2);
    assertEquals(y, get("boyY"));
  }

  /** 次のフレームから着地までの最も高い位置 */
  static int highest() throws Exception {
    int top = get("boyY");
    // The first 150 rounds of about 1 ms run regardless of boyJump, since a jump may not have
    // started yet right after the key press. A smaller y is higher, hence Math.min.
    for (int i = 0; i < 5000 && (i < 150 || get("boyJump") != -1); i++) {
      top = Math.min(top, get("boyY"));
      Thread.sleep(1);
    }
    return top;
  }

  static int played(String sound) {
    // Splitting with limit -1 keeps trailing empty pieces, so k occurrences of the line give k+1
    // pieces. For example, two plays of 0.mld give 3 pieces, and the result is 2.
    return out.toString().split("play resource:///" + sound + "\n", -1).length - 1;
  }

  static int pixel(int x, int y) {
    // Drops the alpha byte so colours compare as 0xRRGGBB.
    return Phone.screen().getRGB(x, y) & 0xffffff;
  }

  static void press(int key) {
    Phone.key(key, true);
    Phone.key(key, false);
  }

  static void restart() throws Exception {
    // Clears every key bit so no held key carries over. After SOFT1, it waits for keyEvent to read
    // -999 and then init to read -1, in that order.
    for (int k = 0; k < 32; k++) Phone.key(k, false);
    press(SOFT1);
    waitUntil("keyEvent", -999);
    waitUntil("init", -1);
  }

  /** (0,1) から右の画面 (1,1) へ */
  static void toRightScreen() throws Exception {
    restart();
    // RIGHT is still held on return, and callers release it themselves.
    Phone.key(RIGHT, true);
    waitUntil("mapX", 1);
  }

  /** (1,1) の段を登り、上端から (1,0) へ */
  static void climb() throws Exception {
    // RIGHT stays held from toRightScreen. Each UP hold lands one step higher (216, then 144, then
    // 72). The third jump leaves the top edge, where mapY becomes 0 and boyY reads 240, before
    // landing at 216.
    waitUntil("boyX", 8);
    Phone.key(UP, true);
    waitLanded(144);
    Phone.key(UP, true);
    waitLanded(72);
    Phone.key(UP, true);
    waitUntil("mapY", 0);
    assertEquals(240, get("boyY"));
    waitLanded(216);
    Phone.key(UP, false);
    Phone.key(RIGHT, false);
  }

  /** (1,1) の床の穴から下の (1,2) へ */
  static void fall() throws Exception {
    toRightScreen();
    // Still walking right from toRightScreen, the boy drops through the floor hole and enters the
    // lower screen at boyY 0.
    waitUntil("mapY", 2);
    assertEquals(0, get("boyY"));
    waitLanded(216);
    Phone.key(RIGHT, false);
  }

  /** 画面中央にメッセージの赤い縁取りがある */
  static boolean message() {
    // Scans the band of rows 96 to 127 across the full width for pure red.
    for (int x = 0; x < 240; x++)
      for (int y = 96; y < 128; y++)
        if (pixel(x, y) == 0xff0000) return true;
    return false;
  }

  @Test
  public void job01Start() throws Exception {
    // Capture began before start, so exactly one line means the start music played once and has
    // not yet repeated.
    assertEquals(1, played("0.mld"));
    // softLabel is declared on Frame, so it is read through Frame.class.
    Object labels = field(com.nttdocomo.ui.Frame.class, canvas(), "softLabel");
    assertArrayEquals(new String[] {"開始", "終了"}, (String[]) labels);
    assertEquals(0x966428, pixel(12, 12)); //壁
    assertEquals(0xa0c8ff, pixel(120, 12)); //空
    assertEquals(0x966428, pixel(120, 228)); //地面
    assertEquals(0x008000, pixel(36, 204)); //ボク
  }

  @Test
  public void job02Walk() throws Exception {
    restart();
    Phone.key(LEFT, true); //壁で止まる
    Thread.sleep(250);
    Phone.key(LEFT, false);
    assertEquals(36, get("boyX"));
    assertEquals(0, get("boyDir"));
    Phone.key(RIGHT, true);
    int x = 36;
    // The position must move in exact 8-pixel steps, 36 to 44 to 52, within about 2000 rounds.
    for (int i = 0; i < 2000 && x < 52; i++) {
      if (get("boyX") != x) assertEquals(x += 8, get("boyX")); //1フレーム8ピクセル
      Thread.sleep(1);
    }
    Phone.key(RIGHT, false);
    Thread.sleep(150);
    assertEquals(1, get("boyDir"));
    assertEquals(0x008000, pixel(52, 204));
    assertEquals(0xa0c8ff, pixel(28, 204));
  }

  @Test
  public void job03Jump() throws Exception {
    restart();
    Phone.key(HASH, true);
    // With # held, the jump peaks at y 136, 80 pixels above the ground at 216.
    assertEquals(136, highest());
    Phone.key(HASH, false);
    Phone.key(UP, true); //すぐ離すと低いジャンプ
    waitUntil("boyY", 208);
    Phone.key(UP, false);
    // highest starts from the current y of 208. A result of 208 therefore shows the jump rose no
    // further after UP was released.
    assertEquals(208, highest());
  }

  @Test
  public void job04ChangeScreen() throws Exception {
    toRightScreen();
    Phone.key(RIGHT, false);
    // Entering the right screen sets boyX to 0, and walking back left sets it to 240.
    assertEquals(0, get("boyX"));
    Phone.key(LEFT, true);
    waitUntil("mapX", 0);
    Phone.key(LEFT, false);
    assertEquals(240, get("boyX"));
    Phone.key(RIGHT, true);
    waitUntil("mapX", 1);
    climb();
    // fall restarts through toRightScreen, so it begins again from the first screen.
    fall();
  }

  @Test
  public void job05GameOver() throws Exception {
    fall();
    Phone.key(LEFT, true);
    waitUntil("scene", 2);
    int x = get("boyX");
    assertEquals(1, played("2.mld"));
    Thread.sleep(3500); //止まったまま、繰り返さない
    assertTrue(message());
    assertEquals(x, get("boyX"));
    assertEquals(1, played("2.mld"));
    // Calling resume during the game-over scene must not restart the start music, unlike
    // job09Resume during play.
    int n = played("0.mld");
    IApplication.getCurrentApp().resume();
    assertEquals(n, played("0.mld"));
  }

  @Test
  public void job06Clear() throws Exception {
    toRightScreen();
    climb();
    Phone.key(LEFT, true);
    waitUntil("scene", 1);
    int x = get("boyX");
    assertEquals(1, played("1.mld"));
    Thread.sleep(300);
    assertTrue(message());
    assertEquals(x, get("boyX"));
  }

  @Test
  public void job07Restart() throws Exception {
    restart();
    Phone.key(RIGHT, true);
    waitUntil("boyX", 52);
    Phone.key(RIGHT, false);
    Phone.key(LEFT, true);
    Phone.key(UP, true);
    waitUntil("boyDir", 0);
    int n = played("0.mld");
    restart();
    // Restart plays the start music once more and resets mapX, mapY, boyX, boyY, boyDir and
    // boyJump to 0, 1, 36, 216, 1, -1.
    assertEquals(n + 1, played("0.mld"));
    assertArrayEquals(new int[] {0, 1, 36, 216, 1, -1}, new int[] {get("mapX"), get("mapY"),
        get("boyX"), get("boyY"), get("boyDir"), get("boyJump")});
  }

  @Test
  public void job08Quit() throws Exception {
    // Runs this class's main in a new JVM on the same class path. Headless mode makes Phone.main
    // return before building a window.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "ActionGameTest")
        .inheritIO().start();
    boolean ended = p.waitFor(20, TimeUnit.SECONDS);
    // Kills a child that has not ended. exitValue is reached only after ended is asserted, because
    // it throws on a live process.
    p.destroyForcibly();
    assertTrue(ended);
    assertEquals(0, p.exitValue());
  }

  @Test
  public void job09Resume() throws Exception {
    restart();
    int n = played("0.mld");
    IApplication.getCurrentApp().resume();
    assertEquals(n + 1, played("0.mld"));
  }

  @Test
  public void job10MusicLoop() throws Exception {
    restart();
    int n = played("0.mld");
    // 3300 ms is just past the 3000 ms after which the stub player reports the end of play.
    // Exactly one replay is expected.
    Thread.sleep(3300);
    assertEquals(n + 1, played("0.mld"));
  }

  @Test
  public void ruleJumpOnlyFromGroundAndUnderOpenSky() throws Exception {
    restart();
    Phone.key(UP, true);
    waitUntil("boyY", 176);
    Phone.key(UP, false);
    waitUntil("boyJump", 0);
    int y = get("boyY");
    // The press comes after boyJump reads 0, so UP now arrives in the air.
    press(UP); //空中では跳べない
    assertTrue(highest() >= y);
    toRightScreen(); //段の真下で頭を打つ
    // At boyX 112 on the right screen, the peak may not rise above 184, and the boy must end back
    // at 216.
    waitUntil("boyX", 112);
    Phone.key(RIGHT, false);
    Phone.key(UP, true);
    assertTrue(highest() >= 184);
    assertEquals(216, get("boyY"));
  }

  @Test
  public void ruleMapReading() throws Exception {
    // A fresh canvas outside the running game, used to call private methods directly.
    ActionCanvas c = new ActionCanvas();
    Method parse = ActionCanvas.class.getDeclaredMethod("parseString", String.class, char.class);
    parse.setAccessible(true);
    // "\r\n" line ends lose the \r, and a trailing separator adds no piece. Doubled separators
    // give an empty piece, and "" gives one empty string.
    assertArrayEquals(new String[] {"a", "b"}, (String[]) parse.invoke(c, "a\r\nb\r\n", '\n'));
    assertArrayEquals(new String[] {"a", "", "b"}, (String[]) parse.invoke(c, "a\n\nb", '\n'));
    assertArrayEquals(new String[] {""}, (String[]) parse.invoke(c, "", '\n'));
    Method hit = ActionCanvas.class.getDeclaredMethod("getHit", int.class, int.class);
    hit.setAccessible(true);
    ((int[][]) field(ActionCanvas.class, c, "mapData"))[9][0] = 1;
    assertEquals(1, hit.invoke(c, 0, 239)); //boyX, boyY は 0
    assertEquals(0, hit.invoke(c, -1, 239)); //画面外は空
    assertEquals(0, hit.invoke(c, 0, 240));
  }
}
