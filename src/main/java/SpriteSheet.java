/*
 * Holds one image cut into a grid of equal frames and draws a single frame, chosen by frameIndex,
 * at drawX/drawY. It clips to the frame and shifts the whole image so that frame lands inside the
 * clip. Callers set frameIndex and the position directly, as BitmapFont does. release frees the
 * image, after which paint draws nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
  // paramBoolean: the two ints are the frame size instead of the grid size
  public SpriteSheet(String paramString, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    this.image = GameCanvas.loadImage(paramString);

    if (paramBoolean) {
      this.frameWidth = paramInt1;
      this.frameHeight = (this.clipHeight = paramInt2);

      this.columns = (this.image.getWidth() / paramInt1);
      this.rows = (this.image.getHeight() / paramInt2);
    } else {
      // In grid mode, a 39x13 image split 3 by 1 gives 13x13 frames. Integer division drops any
      // leftover pixels.
      this.frameWidth = (this.image.getWidth() / paramInt1);
      this.frameHeight = (this.image.getHeight() / paramInt2);
      this.clipHeight = this.frameHeight;

      this.columns = paramInt1;
      this.rows = paramInt2;
    }

    this.frameCount = (this.columns * this.rows);

    this.frameDelay = 3;
  }

  public final void setPosition(int paramInt1, int paramInt2)
  {
    this.drawX = paramInt1;
    this.drawY = paramInt2;
  }

  public final void paint(Graphics paramGraphics)
  {
    // Out-of-range indices, such as -1, draw nothing.
    if ((this.frameIndex >= this.frameCount) || (this.frameIndex < 0)) {
      return;
    }
    if (this.image == null) {
      return;
    }
    paramGraphics.setClip(this.drawX, this.drawY, this.frameWidth, this.clipHeight);

    if (this.image != null) {
      // Frames are numbered row by row. With 3 columns, index 4 is column 1, row 1, so the image
      // shifts left by one frame width and up by one frame height.
      paramGraphics.drawImage(this.image, this.drawX - this.frameIndex % this.columns * this.frameWidth, this.drawY - this.frameIndex / this.columns * this.frameHeight, 0);
    }

    paramGraphics.setClip(0, 0, 256, 336);
  }

  public final void release() {
    if (this.image != null) {
      GameCanvas.releaseImage(this.image, true);
      this.image = null;
    }
  }

  int frameWidth;
  int frameHeight;
  Image image = null;
  int columns;
  int frameCount;
  private int rows;
  int frameDelay;
  int drawX;
  int drawY;
  int frameIndex;
  int clipHeight;
  boolean finished;
  int frameTicks;
  boolean looping = true;
}
