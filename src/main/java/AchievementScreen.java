/*
 * Shows a list of achievements over a full-screen background: a two-part title whose first part
 * shows the frame chosen by level, up to three named entries per page taken from
 * GameCanvas.achievementNames through the items indices, a centred prompt line and a soft-key
 * footer. handleKey moves scrollOffset a page of three at a time, and paint reads it on the next
 * draw. Everything the constructor loads is handed back by release, so release belongs after the
 * screen's last paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementScreen extends Timer
{
  private Image[] backgroundImages;

  /**
   * items holds achievementNames indices to list. level picks the frame shown by the title's first
   * animation.
   */
  public AchievementScreen(int[] items, int level)
  {
    this.items = items;
    this.level = level;

    this.titleSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103817) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326603) + ".png"));

    this.footerSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103812) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326608) + ".png"));

    this.cursorSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103816) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326604) + ".png"));

    // Glyphs are 13x13 pixel cells, so getCharHeight() returns 13 when entries are placed in
    // paint.
    this.itemFont = new BitmapFont("/tbl/" + GameCanvas.toHex(301989889) + ".tbl", "/png/" + GameCanvas.toHex(301989888) + ".png", 13, 13);

    this.backgroundImages = new Image[1];
    this.backgroundImages[0] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212676) + ".png");
  }

  public final void paint(Graphics g) {
    g.drawImage(this.backgroundImages[0], 0, 0, 0);

    this.titleSprite.setAnimation(0);
    this.titleSprite.setFrame(this.level);
    this.titleSprite.setPosition(this.titleSprite.getWidth() / 2, 78);
    this.titleSprite.paint(g);
    this.titleSprite.setAnimation(1);
    // The second title part sits directly below the first, one sprite height lower, with the
    // height read after switching to animation 1.
    this.titleSprite.setPosition(this.titleSprite.getWidth() / 2, 78 + this.titleSprite.getHeight());
    this.titleSprite.paint(g);

    this.cursorSprite.setAnimation(0);
    this.cursorSprite.setPosition(120, 119);
    this.cursorSprite.paint(g);

    // up to three entries per page
    for (int i = 0; (i < 3) && (this.scrollOffset + i < this.items.length); i++) {
      this.cursorSprite.setAnimation(1);

      this.cursorSprite.setFrame(i);

      this.cursorSprite.setPosition(120, 156 + 33 * i);
      this.cursorSprite.paint(g);

      // No anchor flags are passed, so the text's top edge lands at rowY - 4 - 13: for the first
      // row at 156 that is 139, above the row graphic.
      this.itemFont.drawString(g, GameCanvas.achievementNames[this.items[(this.scrollOffset + i)]], 114, 156 + 33 * i - 4 - this.itemFont.getCharHeight(), 0);
    }

    g.setColor(0);
    g.fillRect(0, 251, 240, GameCanvas.getFontHeight() + 4);

    // The phrase is centred as a whole and then drawn in three pieces, so the middle word can take
    // its own colour. Each piece's x is derived from lineWidth.
    int lineWidth = UiFonts.defaultFont.stringWidth("快去 成就中心 看看吧！！");
    g.setColor(16777215);
    g.drawString("快去 ", (240 - lineWidth) / 2, 253, 0);
    g.drawString(" 看看吧！！", (240 + lineWidth) / 2 - UiFonts.defaultFont.stringWidth(" 看看吧！！"), 253, 0);
    g.setColor(16776960);
    g.drawString("成就中心", (240 - lineWidth) / 2 + UiFonts.defaultFont.stringWidth("快去 "), 253, 0);

    this.footerSprite.setAnimation(1);
    this.footerSprite.setPosition(this.footerSprite.getWidth() / 2 + 3, 320);
    this.footerSprite.paint(g);
  }

  public final void handleKey(int key) {
    // Three or fewer items fit on one page, so keys are ignored.
    if (this.items.length <= 3) {
      return;
    }

    switch (key) {
    // 54 and 52 are the MIDP number keys 6 and 4. Each one shares its page move with the negative
    // code next to it.
    case -4:
    case 54:
      // scrollOffset stays a multiple of 3. With 7 items it goes 0, 3, 6 and stops there, because
      // 6 + 3 is not below 7.
      if (this.scrollOffset + 3 < this.items.length)
        this.scrollOffset += 3;
      break;
    case -3:
    case 52:
      if (this.scrollOffset > 0) {
        this.scrollOffset -= 3;
      }
      break;
    }
  }
  private int[] items;

  private int level;
  private Sprite titleSprite;

  private Sprite footerSprite;

  private Sprite cursorSprite;
  private int scrollOffset;

  private BitmapFont itemFont;

  public final void release()
  {
    GameCanvas.releaseSprite(this.titleSprite, true);
    GameCanvas.releaseSprite(this.footerSprite, true);
    GameCanvas.releaseSprite(this.cursorSprite, true);

    if (this.backgroundImages != null) {
      for (int i = 0; i < this.backgroundImages.length; i++) {
        GameCanvas.releaseImage(this.backgroundImages[i], true);
      }
    }
    this.itemFont.release();
  }
}
