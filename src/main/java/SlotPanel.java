/*
 * Shows a fixed six-row table and a rating badge over a background image, with one button in the
 * bottom-left corner. The constructor keeps the caller's row values and rating and loads two
 * sprites and the background. render draws each row as a label frame plus a value frame, then the
 * rating badge, then the button, using the inherited active, remaining and value fields for the
 * pressed look. release returns the images and sprites to GameCanvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotPanel extends Timer {
   private Sprite sprite;
   private Sprite buttonSprite;
   private Image[] images;
   /**
    * Held by reference, not copied; must have at least six entries, each a valid frame of action
    * 6.
    */
   private int[] rowValues;
   /**
    * Used as a frame number of action 4, so it must exist in that action.
    */
   private int rating;

   public SlotPanel(int[] rowValues, int rating) {
      this.rowValues = rowValues;
      this.sprite = new Sprite(GameCanvas.loadSprite(new StringBuffer("/sprite/").append(GameCanvas.toHex(218103817)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(201326603)).append(".png").toString()));
      this.buttonSprite = new Sprite(GameCanvas.loadSprite(new StringBuffer("/sprite/").append(GameCanvas.toHex(218103812)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(201326608)).append(".png").toString()));
      this.images = new Image[1];
      this.images[0] = GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(285212676)).append(".png").toString());
      this.rating = rating;
   }

   public final void render(Graphics graphics) {
      graphics.drawImage(this.images[0], 0, 0, 0);

      // Rows are 32 pixels apart (row << 5): row 3 puts its label at y = 142 and its value at 153,
      // 139.
      for(int row = 0; row < 6; ++row) {
         this.sprite.setAction(5);
         this.sprite.setFrame(row);
         this.sprite.setPosition(this.sprite.getWidth() / 2, 46 + (row << 5));
         this.sprite.paint(graphics);
         this.sprite.setAction(6);
         this.sprite.setFrame(this.rowValues[row]);
         this.sprite.setPosition(153, 46 + (row << 5) - 3);
         this.sprite.paint(graphics);
      }

      // Action 3 frame 1 is the badge background; the rating frame is then drawn 5 pixels left and
      // 3 pixels higher on top.
      this.sprite.setAction(3);
      this.sprite.setFrame(1);
      this.sprite.setPosition(240 - this.sprite.getWidth() / 2, 277);
      this.sprite.paint(graphics);
      this.sprite.setAction(4);
      this.sprite.setFrame(this.rating);
      this.sprite.setPosition(240 - this.sprite.getWidth() / 2 - 5, 274);
      this.sprite.paint(graphics);
      this.buttonSprite.setAction(1);
      int pressOffset = 0;
      // Pressed only when the inherited active flag is set, remaining is positive and value is -6;
      // the button then drops 5 pixels to y = 320.
      if (active && remaining > 0 && value == -6) {
         pressOffset = 5;
      }

      this.buttonSprite.setPosition(this.buttonSprite.getWidth() / 2 + 3, pressOffset + 315);
      this.buttonSprite.paint(graphics);
   }

   public final void release() {
      if (this.images != null) {
         for(int index = 0; index < this.images.length; ++index) {
            GameCanvas.releaseImage(this.images[index], true);
         }
      }

      GameCanvas.releaseSprite(this.sprite, true);
      GameCanvas.releaseSprite(this.buttonSprite, true);
   }
}
