/*
 * Cycles through six choices with left and right keys and draws the current choice between two
 * arrows. Until activate is called, paint shows a looping two-frame loading animation instead.
 * handleKey changes the selection and starts a short flash on the arrow for that direction, which
 * paint counts down. getIndex and isActive report state, and release returns the sprite and
 * background to GameCanvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Chooser cycling through six entries, showing a loading animation until activate is called.
 */
public final class SpinnerPanel extends Timer {
   private Sprite sprite;
   private Image[] images;
   private int selected;
   /**
    * Maps each selectable index to a frame pair: frame = value * 2, pressed frame = value * 2 + 1,
    * so index 3 shows frame 8 or 9.
    */
   private int[] frames = new int[]{0, 1, 2, 4, 5, 6};
   /**
    * Set by activate and never cleared here; the argument passed to activate does not affect it.
    */
   private boolean ready;
   /**
    * Counts paints 0..7 for the loading animation.
    */
   private int animTick;
   private int halfWidth;
   /**
    * Paints left in an arrow flash; set to 2 by startFlash.
    */
   private int flashTimer;
   private boolean flashLeft;

   public SpinnerPanel() {
      this.sprite = new Sprite(GameCanvas.loadSprite(new StringBuffer("/sprite/").append(GameCanvas.toHex(218103814)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(201326613)).append(".png").toString()));
      this.images = new Image[1];
      this.images[0] = GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(285212688)).append(".png").toString());
      this.halfWidth = this.sprite.getWidth() / 2;
   }

   public final int getIndex() {
      return this.selected;
   }

   public final void activate(boolean value) {
      this.ready = true;
   }

   public final boolean isActive() {
      return this.ready;
   }

   public final void paint(Graphics graphics) {
      // Decremented before the test below, so a flash from 2 becomes 1 on the next paint and shows
      // once, then 0 on the following one.
      if (this.flashTimer > 0) {
         --this.flashTimer;
      }

      graphics.drawImage(this.images[0], 0, 0, 0);
      if (this.ready) {
         this.sprite.setAction(0);
         // Pressed frame when the inherited active flag is set, remaining is positive and value is
         // -5, -6 or 53.
         if (active && remaining > 0 && (value == -5 || value == -6 || value == 53)) {
            this.sprite.setFrame((this.frames[this.selected] << 1) + 1);
         } else {
            this.sprite.setFrame(this.frames[this.selected] << 1);
         }

         this.sprite.setPosition(120, 280);
         this.sprite.paint(graphics);
         this.sprite.setAction(1);
         if (this.flashLeft && this.flashTimer > 0) {
            this.sprite.setFrame(1);
         }

         // Arrows sit 10 pixels either side of x = 120, offset by half the sprite width.
         this.sprite.setPosition(110 - this.halfWidth, 278);
         this.sprite.paint(graphics);
         this.sprite.setAction(2);
         if (!this.flashLeft && this.flashTimer > 0) {
            this.sprite.setFrame(1);
         }

         this.sprite.setPosition(130 + this.halfWidth, 278);
         this.sprite.paint(graphics);
      } else {
         // loading animation, one frame per four ticks
         this.sprite.setAction(3);
         this.sprite.setPosition(120, 280);
         // animTick / 4 gives frame 0 for ticks 0..3 and frame 1 for ticks 4..7, then the counter
         // wraps.
         this.sprite.setFrame(this.animTick / 4);
         this.sprite.update();
         this.sprite.paint(graphics);
         ++this.animTick;
         if (this.animTick > 7) {
            this.animTick = 0;
         }
      }

   }

   /**
    * Codes -4 and 54 step forward and flash the right arrow; -3 and 52 step back and flash the
    * left one, both wrapping around the six entries. Keys are handled even before activate.
    */
   public final void handleKey(int key) {
      switch(key) {
      case -4:
      case 54:
         if (this.selected < this.frames.length - 1) {
            ++this.selected;
         } else {
            this.selected = 0;
         }

         this.startFlash(false);
         break;
      case -3:
      case 52:
         if (this.selected > 0) {
            --this.selected;
         } else {
            this.selected = this.frames.length - 1;
         }

         this.startFlash(true);
      }

   }

   private void startFlash(boolean left) {
      this.flashTimer = 2;
      this.flashLeft = left;
   }

   public final void release() {
      GameCanvas.releaseSprite(this.sprite, true);
      if (this.images != null) {
         for(int index = 0; index < this.images.length; ++index) {
            GameCanvas.releaseImage(this.images[index], true);
         }
      }

   }
}
