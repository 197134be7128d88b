/*
 * Draws a static menu screen: the background, the central animation of the footer sprite, and two
 * soft-key images at the bottom corners. A soft key drops 5 pixels while active is set, remaining
 * is positive and value matches its code, -6 for the left key and -7 for the right. release frees
 * the sprite and the background.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Timer
{
  private Sprite sprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103812) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326608) + ".png"));

  private Image[] backgroundImages;

  public MenuScreen()
  {
    this.backgroundImages = new Image[1];
    this.backgroundImages[0] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212676) + ".png");
  }

  public final void paint(Graphics g) {
    g.drawImage(this.backgroundImages[0], 0, 0, 0);

    this.sprite.setAnimation(0);
    this.sprite.setPosition(120, 160);
    this.sprite.paint(g);

    // soft keys drop a little while held
    this.sprite.setAnimation(1);
    this.sprite.setPosition(this.sprite.getWidth() / 2 + 3, ((this.active) && (this.remaining > 0) && (this.value == -6) ? 5 : 0) + 315);

    this.sprite.paint(g);

    this.sprite.setAnimation(2);
    // This mirrors the left key: its right edge sits 3 pixels in from the 240-pixel width.
    this.sprite.setPosition(240 - this.sprite.getWidth() / 2 - 3, ((this.active) && (this.remaining > 0) && (this.value == -7) ? 5 : 0) + 315);

    this.sprite.paint(g);
  }

  public final void release() {
    GameCanvas.releaseSprite(this.sprite, true);
    if (this.backgroundImages != null) {
      for (int i = 0; i < this.backgroundImages.length; i++) {
        GameCanvas.releaseImage(this.backgroundImages[i], true);
      }
    }
  }
}
