/*
 * Draws a menu of six entries with a help text for the highlighted one and two corner buttons. The
 * constructor loads sprites and a banner chosen by GameCanvas.player.kind, then wraps the first
 * help text to 210 pixels. render draws the backdrop, banner, title, the menu column, the wrapped
 * lines and the buttons. moveSelection steps the highlight and rewraps the text, while setVolume
 * changes the frame shown by the volume entry. The inherited active, remaining and value fields
 * pick pressed frames and button offsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends Timer {
   /**
    * One help text per item code; items index into this array, so item code 6 reads the seventh
    * entry.
    */
   private final String[] texts = new String[]{"点击选项将会返回游戏界面，继续当前的游戏。", "点击左右按键，可以控制音量大小。", "可以进入成就中心界面，查看成就的详细信息。", "可以查看游戏的操作方式，以及道具的说明。", "点击选项可以直接返回主菜单，记录不会保存。", "点击选项可以切换声音开启和关闭的状态。", "购买火力及必杀"};
   private String[] lines;
   /**
    * Item codes shown top to bottom; each code also selects the frame group code * 3 in the menu
    * sprite.
    */
   private byte[] items = new byte[]{0, 1, 2, 3, 4, 6};
   private Sprite menuSprite;
   private Sprite footerSprite;
   private Sprite buttonSprite;
   private Sprite titleSprite;
   private int itemWidth;
   private int selected;
   private int itemHeight;
   private int[] bannerIds = new int[]{285212689, 285212690, 285212691};
   private Image banner;
   /**
    * Used directly as a frame number of the volume actions 2 and 3, so it must be a valid frame
    * there.
    */
   private int volume;

   public HelpScreen(int volume) {
      this.volume = volume;
      this.menuSprite = new Sprite(GameCanvas.loadSprite(new StringBuffer("/sprite/").append(GameCanvas.toHex(218103810)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(201326611)).append(".png").toString()));
      this.menuSprite.setAction(0);
      this.menuSprite.setFrame(1);
      // GameCanvas.player.kind picks one of three banners and must be 0..2.
      this.banner = GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(this.bannerIds[GameCanvas.player.kind])).append(".png").toString());
      this.itemWidth = this.menuSprite.getWidth();
      this.itemHeight = this.menuSprite.getHeight();
      this.footerSprite = new Sprite(GameCanvas.loadSprite(new StringBuffer("/sprite/").append(GameCanvas.toHex(218103818)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(201326602)).append(".png").toString()));
      this.buttonSprite = new Sprite(GameCanvas.loadSprite(new StringBuffer("/sprite/").append(GameCanvas.toHex(218103812)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(201326608)).append(".png").toString()));
      this.titleSprite = new Sprite(GameCanvas.loadSprite(new StringBuffer("/sprite/").append(GameCanvas.toHex(218103821)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(201326612)).append(".png").toString()));
      // selected is 0 here, and item 0 maps to texts[0], so this matches what moveSelection would
      // produce.
      this.lines = GameCanvas.wrapText(this.texts[this.selected], 210);
   }

   public final void setVolume(int volume) {
      this.volume = volume;
   }

   public final void render(Graphics graphics) {
      graphics.drawImage(GameCanvas.backdrop, 0, 0, 0);
      // Banner for kind 0 starts at the left edge; the other kinds are shifted 40 pixels left.
      graphics.drawImage(this.banner, GameCanvas.player.kind == 0 ? 0 : -40, 15, 0);
      this.titleSprite.setAction(9);
      this.titleSprite.setPosition(this.titleSprite.getWidth() / 2, this.titleSprite.getHeight());
      this.titleSprite.paint(graphics);

      int index;
      for(index = 0; index < this.items.length; ++index) {
         this.menuSprite.setAction(0);
         // Rows are spaced itemHeight + 5 apart starting below y = 54; with itemHeight 30, row 0
         // sits at y = 89 and row 5 at y = 264.
         if (this.selected == index) {
            // item 1 is the volume control and shows the current volume level
            if (this.items[index] == 1) {
               this.menuSprite.setAction(2);
               this.menuSprite.setFrame(this.volume);
            } else if (active && remaining > 0 && (value == -5 || value == 53)) {
               this.menuSprite.setFrame(this.items[index] * 3 + 1);
            } else {
               this.menuSprite.setFrame(this.items[index] * 3);
            }

            // The highlighted row sits 10 pixels further left than the others, and it uses the
            // current frame's width rather than the cached itemWidth.
            this.menuSprite.setPosition(240 - this.menuSprite.getWidth() / 2 - 20, 54 + (index + 1) * (this.itemHeight + 5));
            this.menuSprite.paint(graphics);
         } else {
            if (this.items[index] == 1) {
               this.menuSprite.setAction(3);
               this.menuSprite.setFrame(this.volume);
            } else {
               this.menuSprite.setFrame(this.items[index] * 3 + 2);
            }

            this.menuSprite.setPosition(240 - this.itemWidth / 2 - 10, 54 + (index + 1) * (this.itemHeight + 5));
            this.menuSprite.paint(graphics);
         }
      }

      this.footerSprite.setAction(1);
      this.footerSprite.setPosition(120, 295);
      this.footerSprite.paint(graphics);
      graphics.setColor(13892095);

      for(index = 0; index < this.lines.length; ++index) {
         // Lines start 4 pixels below y = 246 and advance by the font height each.
         graphics.drawString(this.lines[index], 15, 246 + GameCanvas.getFontHeight() * index + 4, 0);
      }

      this.buttonSprite.setAction(1);
      // A held left button (value -6) or right button (value -7) is drawn 5 pixels lower, from y =
      // 315 to 320.
      int leftOffset = 0;
      if (active && remaining > 0 && value == -6) {
         leftOffset = 5;
      }

      this.buttonSprite.setPosition(this.buttonSprite.getWidth() / 2 + 3, leftOffset + 315);
      this.buttonSprite.paint(graphics);
      this.buttonSprite.setAction(2);
      int rightOffset = 0;
      if (active && remaining > 0 && value == -7) {
         rightOffset = 5;
      }

      this.buttonSprite.setPosition(240 - this.buttonSprite.getWidth() / 2 - 3, rightOffset + 315);
      this.buttonSprite.paint(graphics);
   }

   public final int getSelectedIndex() {
      return this.selected;
   }

   /**
    * Codes -2 and 56 step down and -1 and 50 step up, both wrapping; from index 5 (item 6) a step
    * down returns to index 0.
    */
   public final void moveSelection(int key) {
      switch(key) {
      case -2:
      case 56:
         if (this.selected != this.items.length - 1) {
            ++this.selected;
         } else {
            this.selected = 0;
         }
         break;
      case -1:
      case 50:
         if (this.selected != 0) {
            --this.selected;
         } else {
            this.selected = this.items.length - 1;
         }
      }

      // Runs for every key, including keys that did not move the selection, so the text is always
      // rewrapped for the current item.
      this.lines = null;
      this.lines = GameCanvas.wrapText(this.texts[this.items[this.selected]], 210);
   }

   /**
    * Releases all four sprites and the banner; backdrop belongs to GameCanvas and is left alone.
    */
   public final void release() {
      GameCanvas.releaseSprite(this.menuSprite, true);
      GameCanvas.releaseSprite(this.footerSprite, true);
      GameCanvas.releaseSprite(this.buttonSprite, true);
      GameCanvas.releaseSprite(this.titleSprite, true);
      GameCanvas.releaseImage(this.banner, true);
   }
}
