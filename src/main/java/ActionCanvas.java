/*
 * Runs a side-scrolling platform game on a 240x240 screen made of 10x10 tiles that are 24 pixels
 * square, all from one loop in run. Each frame of that loop sets up a scene if one is pending,
 * draws the tiles and the boy, reads soft keys and the keypad, then moves the boy with tile
 * collision. Walking or falling off an edge loads the neighbouring screen through loadMap.
 * processEvent and mediaAction are called from outside the loop and only change keyEvent or
 * restart the music.
 */
import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Frame;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaImage;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.MediaPresenter;
import com.nttdocomo.ui.MediaSound;

import java.io.InputStream;

import javax.microedition.io.Connector;

/**
 * アクションゲームのCanvasクラス
 */
public class ActionCanvas extends Canvas implements Runnable, MediaListener {
  private static final int S_PLAY = 0; //プレイ中
  private static final int S_CLEAR = 1; //クリア
  private static final int S_GAMEOVER = 2; //ゲームオーバー

  private int scene = S_PLAY; //現在のシーン
  private int init = S_PLAY; //初期化を行うシーン (0以上ならば)
  /**
   * -999 means no pending press; the loop reads the value once per frame and then resets it.
   */
  private int keyEvent = -999; //キーイベント (Displayのキーコード)

  private Graphics g = getGraphics(); //描画用グラフィックス
  private Image[] image = new Image[5]; //画像
  private int mapX, mapY; //現在いるスクリーン (0, 1, 2...)
  private int[][] mapData = new int[10][10]; //マップのデータ
  private int boyX, boyY; //ボクの位置 (足元の中央)
  private int boyDir; //ボクの方向 (1で右向き)
  private int boyJump; //ジャンプ中のカウンタ (2以上で上昇中 0で落下中 -1で着地中)
  private AudioPresenter player; //BGMを演奏するためのプレイヤ
  private MediaSound[] sound = new MediaSound[3]; //音データ

  /**
   * 縁取り付きの文字列を表示
   */
  private void drawBold(String s, int x, int y) {
    // Eight red copies offset by one pixel, then a pink copy on top, give the text a one-pixel
    // outline.
    g.setColor(Graphics.getColorOfRGB(255, 0, 0));
    g.drawString(s, x - 1, y - 1);
    g.drawString(s, x, y - 1);
    g.drawString(s, x + 1, y - 1);
    g.drawString(s, x - 1, y);
    g.drawString(s, x + 1, y);
    g.drawString(s, x - 1, y + 1);
    g.drawString(s, x, y + 1);
    g.drawString(s, x + 1, y + 1);
    g.setColor(Graphics.getColorOfRGB(255, 120, 120));
    g.drawString(s, x, y);
  }
  
  /**
   * 指定の位置が当たっているか
   */
  private int getHit(int dx, int dy) {
    // Tile values are read at a point relative to the boy's feet, e.g. boyX 36 with dx -19 gives
    // cx 17, column 0. Value 1 is solid, 2 ends the game and 3 clears it.
    int cx = dx + boyX;
    int cy = dy + boyY;
    // Points off screen count as empty tiles, so the screen edges never block movement; run
    // handles crossing them.
    if (cx < 0 || cx >= 240 || cy < 0 || cy >= 240) return 0;
    return mapData[cy / 24][cx / 24];
  }

  /**
   * マップの読み込み
   */
  private void loadMap() {
    String[] data = null;
    // map.txt holds a marker line "@mapX,mapY" followed by ten rows of ten single-digit tile
    // values.
    String inFind = "@" + mapX + "," + mapY;
    try {
      InputStream in = Connector.openInputStream("resource:///map.txt");
      byte[] b = new byte[1024];
      int size = in.read(b);
      in.close();
      data = parseString(new String(b, 0, size), '\n');
    } catch (Exception e){}
    int index = 0;
    while (index < data.length && !data[index].equals(inFind)) index++;
    // The rows start on the line after the marker.
    index++;
    for (int y = 0; y < 10; y++)
      for (int x = 0; x < 10; x++) {
        mapData[y][x] = Integer.parseInt(data[y + index].substring(x, x + 1));
      }
  }

  /**
   * BGM終了時を検知
   */
  public void mediaAction(MediaPresenter mp, int action, int param) {
    // The music restarts from the beginning only while playing, so the clear and game over sounds
    // play once.
    if (action == 3 && scene == S_PLAY) { //3は再生終了
      try {
        player.play();
      } catch (Exception e){}
    }
  }    
  
  /**
   * Nothing is drawn here; run draws directly through the field g.
   */
  public void paint(Graphics g) {
  }

  /**
   * 1文字の区切り文字で文字列を分割
   */
  private String[] parseString(String s, char delimiter) {
    if (s.indexOf('\r') >= 0) { //CRを除去
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < s.length(); i++)
	if (s.charAt(i) != '\r') b.append(s.charAt(i));
      s = b.toString();
    }
    // A final delimiter is added so every part ends with one, e.g. "a\nb" becomes "a\nb\n" and
    // splits into "a" and "b"; an empty string gives one empty part.
    if (s.equals("") || s.charAt(s.length() - 1) != delimiter) s += delimiter; //末尾を付加
    int count = 0; //分割数
    int pos = s.indexOf(delimiter);
    while (pos >= 0) {
      pos = s.indexOf(delimiter, pos + 1);
      count++;
    }
    String[] part = new String[count];
    pos = 0;
    int count2 = 0;
    int pos2 = s.indexOf(delimiter);
    while (pos2 >= 0) {
      part[count2++] = s.substring(pos, pos2);
      pos = pos2 + 1;
      pos2 = s.indexOf(delimiter, pos);
    }
    return part;
  }
  
  /**
   * サウンドの再生
   */
  private void playSound(int index) {
    try {
      // The current sound is stopped before a new one is set.
      player.stop();
    } catch (Exception e){}
    try {
      player.setSound(sound[index]);
      player.play();
    } catch (Exception e){}
  }

  /**
   * キーイベントの判定
   */
  public void processEvent(int type, int key) {
    if (type == 0) //0はキー押下イベント
      keyEvent = key;
  }   
  
  /**
   * サスペンドからの復帰時
   */
  public void resumeSound() {
    if (scene == S_PLAY) playSound(0);
  }

  /**
   * メインループ
   */
  public void run() {
    // Starting at 0 means the first frame does not wait.
    long time = 0;
    //リソースの読み込み
    try {
      for (int i = 0; i < 5; i++) {
        MediaImage mi = MediaManager.getImage("resource:///" + i + ".gif");
        mi.use();
        image[i] = mi.getImage();
      }
      for (int i = 0; i < 3; i++) {
        sound[i] = MediaManager.getSound("resource:///" + i + ".mld");
        sound[i].use();
      }
    } catch (Exception e){}

    player = AudioPresenter.getAudioPresenter();
    player.setMediaListener(this);

    setSoftLabel(Frame.SOFT_KEY_1, "開始");
    setSoftLabel(Frame.SOFT_KEY_2, "終了");

    while (true) {
      //シーン切り替え時の初期化
      if (init >= 0) {
        // The play scene restarts the game on screen (0,1) with the boy standing, facing right.
        if (init == S_PLAY) {
          mapX = 0; mapY = 1;
          loadMap(); //マップデータの読み込み
          boyX = 36; boyY = 216; //座標位置
          boyDir = 1;
          boyJump = -1;
          playSound(0); //BGMの再生
        }
        if (init == S_CLEAR)
          playSound(1); //クリア
        if (init == S_GAMEOVER)
          playSound(2); //ゲームオーバー
        // The pending scene becomes current, and a key pressed before the switch is discarded.
        scene = init;
        init = -1;
        keyEvent = -999;
      }

      //描画
      g.lock(); //画面を止める
      for (int y = 0; y < 10; y++)
        for (int x = 0; x < 10; x++) {
          g.drawImage(image[mapData[y][x]], x * 24, y * 24);
        }
      // The sprite is flipped when facing right, so the image itself faces left.
      if (boyDir != 0) g.setFlipMode(1); //左右反転
      // The 24-pixel sprite is centred on boyX with its bottom at the feet.
      g.drawImage(image[4], boyX - 12, boyY - 24);
      if (boyDir != 0) g.setFlipMode(0); //反転なし

      //メッセージの描画
      g.setFont(Font.getFont(1879048704));
      if (scene == S_CLEAR) drawBold("クリア！", 72, 120);
      if (scene == S_GAMEOVER) drawBold("ゲームオーバー", 36, 120);

      g.unlock(true);
      //ソフトキー１の処理設定
      if (keyEvent == 21) init = S_PLAY;
      //ソフトキー２の処理設定
      if (keyEvent == 22) IApplication.getCurrentApp().terminate();

      //移動等の処理
      if (scene == S_PLAY) {
        int key = getKeypadState();
        if ((key & 0x10000) != 0) { //左キー
          boyDir = 0;
          // Stepping past the left edge loads the screen to the left and puts the boy at its right
          // edge.
          if (boyX - 19 < 0) {
            mapX--;
            loadMap();
            boyX = 240; 
          }
          else if ((getHit(-19, -20) != 1) && getHit(-19, -4) != 1)
            boyX -= 8;          
        }
        if ((key & 0x40000) != 0) { //右キー
          boyDir = 1;
          if (boyX + 19 >= 240) {
            mapX++;
            loadMap();
            boyX = 0; 
          }
          else if ((getHit(19, -20) != 1) && getHit(19, -4) != 1)
            boyX += 8;          
        }
        // Releasing both jump keys during the rise ends it early, so a short press gives a low
        // jump.
        if ((key & 0x20000) == 0 && (key & 0x800) == 0) {
          //ジャンプキーを押していない
          if (boyJump > 0) boyJump = 0; //強制的にジャンプ取り消し
        }
        if (keyEvent == 17 || keyEvent == 0x000b) {
          //ジャンプ開始
          if (boyJump == -1) {
            // The counter goes down by one each frame while above 1, so a full jump rises 10
            // frames of 8 pixels, which is 80 pixels.
            boyJump = 11;
          }
        }
        // The press is used up here, so holding a key does not start a jump again.
        keyEvent = -999;       
        if (boyJump > 1) {
          //上方向
          boyJump--; //マイナス方向へ移動
          boyY -= 8; //移動
          // Going above the top edge loads the screen above. Otherwise, a solid tile at head
          // height pushes the boy down to the next tile boundary, e.g. boyY 200 becomes 216, and
          // the fall begins.
          if (boyY - 24 < 0) {
            mapY--;
            loadMap();
            boyY = 240; 
          }
          else if (getHit(8, -24) == 1 || getHit(-8, -24) == 1) {
            //壁にあたった
            boyY += 24 - boyY % 24; //床にぶつかるように修正
            boyJump = 0;
          }
        }
        else {
          //下方向
          boyY += 8;
          // Falling past the bottom loads the screen below with the feet at its top.
          if (boyY >= 240) {
            mapY++;
            loadMap();
            boyY = 0; 
          }
          else {
            // On landing, the feet snap up to the tile boundary, e.g. 224 becomes 216. With no
            // ground below, boyJump 0 keeps the boy falling.
            if (getHit(8, 0) == 1 || getHit(-8, 0) == 1) {
              //地面に到達
              boyY -= boyY % 24; //床にぶつかるように修正
              boyJump = -1;
              //ブロックの判定
              if (getHit(8, -24) == 2 || getHit(-8, -24) == 2) {
                // Once the boy is standing, the tile he is in decides the outcome, and clear is
                // checked last.
                init = S_GAMEOVER; //ゲームオーバーへ
              }
              if (getHit(8, -24) == 3 || getHit(-8, -24) == 3) {
                init = S_CLEAR; //クリアへ
              }
            }
            else
              boyJump = 0;
          }
        }
      }

      //100ミリ秒ごとに待機
      while (System.currentTimeMillis() < time + 100) ;
      // The busy wait holds each frame to at least 100 ms after the previous one.
      time = System.currentTimeMillis();
    }
  }
}
