/*
 * Draws a two-option dialog on a 240x320 screen and tracks which option is chosen. The constructor
 * loads a background, a 3x3 tile sheet and two sprites, and cuts the sheet into cells. render
 * paints the background, tiles a framed box out of the sheet, draws the mode header, both options
 * and two corner buttons. The inherited active, remaining and value fields decide which pieces
 * show a pressed frame. onKey moves the selection, getSelectedIndex reports it, and release hands
 * every loaded resource back to GameCanvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Yes/no dialog with a nine-cell framed box, a mode header and two options. mode must be 0..2
 * to index MODE_ACTIONS.
 */
public final class DifficultyPanel extends Timer {
   private Sprite sprite;
   private Sprite buttonSprite;
   private Image[] images;
   /**
    * Frame group per option: each group is three frames (selected, pressed, unselected), so option
    * 1 uses frames 3, 4 and 5.
    */
   private static final byte[] OPTIONS = new byte[]{0, 1};
   /**
    * Index into OPTIONS, kept in 0..OPTIONS.length-1 by onKey; starts at 0.
    */
   private int selected;
   /**
    * Size of one tile in the 3x3 sheet, set once in the constructor; the frame layout in render
    * divides by these, so a sheet narrower or shorter than 3 pixels gives zero and fails.
    */
   private int cellWidth;
   private int cellHeight;
   private int mode;
   /**
    * Header action for each mode, read with mode as the index on every render.
    */
   private static final int[] MODE_ACTIONS = new int[]{5, 7, 8};

   public DifficultyPanel(int mode) {
      this.mode = mode;
      this.sprite = new Sprite(GameCanvas.loadSprite(new StringBuffer("/sprite/").append(GameCanvas.toHex(218103857)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(201326605)).append(".png").toString()));
      this.images = new Image[2];
      this.images[0] = GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(285212688)).append(".png").toString());
      this.images[1] = GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(285212677)).append(".png").toString());
      this.buttonSprite = new Sprite(GameCanvas.loadSprite(new StringBuffer("/sprite/").append(GameCanvas.toHex(218103815)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer("/png/").append(GameCanvas.toHex(201326606)).append(".png").toString()));
      // Integer division drops any remainder: a 31-pixel-wide sheet gives 10-pixel cells.
      this.cellWidth = this.images[1].getWidth() / 3;
      this.cellHeight = this.images[1].getHeight() / 3;
   }

   public final void render(Graphics graphics) {
      graphics.drawImage(this.images[0], 0, 0, 0);
      // nine-cell frame box at (15, 45), 210 x 230
      if (this.images[0] != null) {
         // Edge tiles between the corners; with 10-pixel cells, 210 / 10 - 2 = 19 tiles span x =
         // 25..215, and the corner tiles at 15 and 215 close the 210-pixel width.
         int columns = 210 / this.cellWidth - 2;
         int rows = 230 / this.cellHeight - 2;

         for(int column = 0; column < columns; ++column) {
            this.drawCell(graphics, 15 + this.cellWidth + column * this.cellWidth, 45, 1);
            this.drawCell(graphics, 15 + this.cellWidth + column * this.cellWidth, 275 - this.cellHeight, 7);
         }

         for(int row = 0; row < rows; ++row) {
            this.drawCell(graphics, 15, 45 + this.cellHeight + row * this.cellHeight, 3);
            this.drawCell(graphics, 225 - this.cellWidth, 45 + this.cellHeight + row * this.cellHeight, 5);
         }

         // Centre tile 4 fills the interior row by row, column by column.
         for(int row = 0; row < rows; ++row) {
            for(int column = 0; column < columns; ++column) {
               this.drawCell(graphics, 15 + this.cellWidth + column * this.cellWidth, 45 + this.cellHeight + row * this.cellHeight, 4);
            }
         }

         // Corners are drawn last, over the edge runs.
         this.drawCell(graphics, 15, 45, 0);
         this.drawCell(graphics, 225 - this.cellWidth, 45, 2);
         this.drawCell(graphics, 15, 275 - this.cellHeight, 6);
         this.drawCell(graphics, 225 - this.cellWidth, 275 - this.cellHeight, 8);
      }

      this.sprite.setAction(MODE_ACTIONS[this.mode]);
      this.sprite.setPosition(120, 130);
      this.sprite.paint(graphics);
      // Action 4 holds the option frames used by the loop below.
      this.sprite.setAction(4);

      for(int option = 0; option < OPTIONS.length; ++option) {
         if (this.selected == option) {
            this.sprite.setFrame(OPTIONS[option] * 3);
            // Pressed frame only while the inherited active flag is set, remaining is positive and
            // value is -5 or 53.
            if (active && remaining > 0 && (value == -5 || value == 53)) {
               this.sprite.setFrame(OPTIONS[option] * 3 + 1);
            }

            // Options sit 29 pixels apart: y = 171 and 200.
            this.sprite.setPosition(120, 171 + option * 29);
            this.sprite.paint(graphics);
         } else {
            this.sprite.setFrame(OPTIONS[option] * 3 + 2);
            this.sprite.setPosition(120, 171 + option * 29);
            this.sprite.paint(graphics);
         }
      }

      this.buttonSprite.setAction(2);
      // Left button uses action 2 and switches to frame 1 when value is -6; the right one uses
      // action 3 and value -7.
      if (active && remaining > 0 && value == -6) {
         this.buttonSprite.setFrame(1);
      }

      // Centres each button 3 pixels in from its screen edge at y = 317.
      this.buttonSprite.setPosition(this.buttonSprite.getWidth() / 2 + 3, 317);
      this.buttonSprite.paint(graphics);
      this.buttonSprite.setAction(3);
      if (active && remaining > 0 && value == -7) {
         this.buttonSprite.setFrame(1);
      }

      this.buttonSprite.setPosition(240 - this.buttonSprite.getWidth() / 2 - 3, 317);
      this.buttonSprite.paint(graphics);
   }

   // cell is 0..8, row-major in a 3x3 tile sheet
   private void drawCell(Graphics graphics, int x, int y, int cell) {
      if (cell >= 0 && cell <= 8) {
         graphics.setClip(x, y, this.cellWidth, this.cellHeight);
         graphics.drawImage(this.images[1], x - cell % 3 * this.cellWidth, y - cell / 3 * this.cellHeight, 0);
         graphics.setClip(0, 0, 240, 320);
      }
   }

   public final int getSelectedIndex() {
      return this.selected;
   }

   /**
    * Codes -2 and 56 move to the next option and -1 and 50 to the previous, both wrapping at the
    * ends; any other code leaves the selection unchanged.
    */
   public final void onKey(int key) {
      switch(key) {
      case -2:
      case 56:
         if (this.selected != OPTIONS.length - 1) {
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
            this.selected = OPTIONS.length - 1;
         }
      }

   }

   /**
    * Call once when the dialog is closed; nothing here guards against reuse afterwards.
    */
   public final void release() {
      GameCanvas.releaseSprite(this.sprite, true);
      GameCanvas.releaseSprite(this.buttonSprite, true);
      if (this.images != null) {
         for(int index = 0; index < this.images.length; ++index) {
            GameCanvas.releaseImage(this.images[index], true);
         }
      }

   }
}
