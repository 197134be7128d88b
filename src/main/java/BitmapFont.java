/*
 * Draws text from a grid of equal-size glyph cells. The constructor loads the glyph image as a
 * SpriteSheet whose two ints are the cell size, and reads a table whose characters give, by
 * position, the cell of each glyph. drawString looks up each char in that table and clips the
 * sheet image to one cell per char. release frees the image.
 */
import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
  private SpriteSheet sheet;

  public BitmapFont(String paramString1, String paramString2, int paramInt1, int paramInt2)
  {
    this.sheet = new SpriteSheet(paramString2, paramInt1, paramInt2, true);
    decodeCharset(GameCanvas.readResource(paramString1));
  }

  public final void release() {
    this.sheet.release();
  }

  private String charset = null;

  // the table holds one little-endian UTF-16 char per glyph
  private void decodeCharset(byte[] paramArrayOfByte)
  {
    this.charset = "";
    for (int i = 0; i < paramArrayOfByte.length; i += 2) {
      // Low byte first: bytes 0x41, 0x00 give 0x41 | (0x00 << 8) = 'A'. The mask drops the sign
      // bits of a negative high byte. The table needs an even byte count, or reading i + 1 runs
      // past the array.
      this.charset = new StringBuffer(String.valueOf(this.charset)).append((char)(0xFFFF & (0xFF & paramArrayOfByte[i]) | (0xFFFF & paramArrayOfByte[(i + 1)] << 8))).toString();
    }
  }

  public final int getCharWidth() {
    return this.sheet.frameWidth;
  }

  public final int getCharHeight() {
    return this.sheet.frameHeight;
  }

  public final void drawString(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3) {
    if (paramString == null) {
      return;
    }
    if (this.sheet == null) {
      return;
    }

    // Anchor bits follow MIDP Graphics: RIGHT (8) and HCENTER (1) shift x by the string's full or
    // half width, and BOTTOM (32) and VCENTER (2) shift y.
    if ((paramInt3 & 0x8) == 8) {
      paramInt1 -= paramString.length() * this.sheet.frameWidth;
    }

    if ((paramInt3 & 0x1) == 1) {
      paramInt1 -= paramString.length() * this.sheet.frameWidth / 2;
    }

    if ((paramInt3 & 0x20) == 32) {
      paramInt2 -= this.sheet.frameHeight;
    }

    if ((paramInt3 & 0x2) == 2) {
      paramInt2 -= this.sheet.frameHeight / 2;
    }

    for (int i = 0; i < paramString.length(); i++) {
      // A char missing from the table gives -1. It is not drawn but still takes up its cell, which
      // keeps the following chars in place.
      this.sheet.frameIndex = this.charset != null ? this.charset.indexOf(paramString.charAt(i)) : -1;

      this.sheet.setPosition(paramInt1 + i * this.sheet.frameWidth, paramInt2);
      // glyphs are drawn shifted by one pixel inside their clip
      if (this.sheet.frameIndex < this.sheet.frameCount && this.sheet.frameIndex >= 0 && this.sheet.image != null) {
        paramGraphics.setClip(this.sheet.drawX, this.sheet.drawY, this.sheet.frameWidth, this.sheet.clipHeight);
        if (this.sheet.image != null) {
          paramGraphics.drawImage(this.sheet.image, this.sheet.drawX - this.sheet.frameIndex % this.sheet.columns * this.sheet.frameWidth + 1, this.sheet.drawY - this.sheet.frameIndex / this.sheet.columns * this.sheet.frameHeight + 1, 0);
        }
        paramGraphics.setClip(0, 0, 256, 336);
      }
    }
  }
}
