/*
 * Moves an animated sprite in a straight line, 3 pixels per step on x. It turns back at the edges
 * of the 240x320 screen until it has bounced ten times, after which it can leave the screen and is
 * frozen once it is off it. A small icon from a three-frame strip is drawn above the sprite, and
 * both are shifted by the map's horizontal offset. update and paint do nothing once the sprite is
 * frozen.
 */
import javax.microedition.lcdui.Graphics;

public final class BouncingEnemy extends SteerableSprite
{
  private int bounceCount;
  private SpriteSheet hintIcon;

  /**
   * drop is 1-based, and kind = drop - 1 picks both the animation and the hint icon frame.
   * The 3-frame icon draws nothing for values outside 1..3.
   */
  public BouncingEnemy(int drop, int x, int y)
  {
    this.kind = (drop - 1);
    this.sprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103852) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326640) + ".png"));

    setPosition(x, y);
    this.sprite.setAnimation(this.kind);

    // The sprite starts heading away from the nearer side edge: an x of 120 or less moves right.
    if (this.sprite.posX <= (240 >> 1)) {
      this.dx = 3;
    } else {
      this.dx = -3;
    }

    if (this.sprite.posY <= (320 >> 1)) {
      this.dy = 3;
    } else {
      this.dy = -3;
    }
    // Whatever the vertical branch chose, the starting speed is replaced by one from -9 to -5. For
    // example, nextInt() % 5 = -2 gives -2 - 5 = -7.
    this.dy = (-Math.abs(GameCanvas.random.nextInt() % 5) - 5);

    this.hintIcon = new SpriteSheet("/png/" + GameCanvas.toHex(285212686) + ".png", 3, 1, false);
    this.hintIcon.frameIndex = this.kind;
  }

  public final void update() {
    if (this.frozen) {
      return;
    }

    // bounce off the screen edges a limited number of times
    if (this.bounceCount < 10) {
      // Each test looks one step ahead, so the sprite turns before it crosses the edge. Every flip
      // counts, so a corner hit adds two.
      if (this.dx + this.sprite.getLeft() < 0) {
        this.dx = 3;
        this.bounceCount += 1;
      }
      if (this.dx + this.sprite.getRight() > 240) {
        this.dx = -3;
        this.bounceCount += 1;
      }
      if (this.dy + this.sprite.getTop() < 0) {
        this.dy = 3;
        this.bounceCount += 1;
      }
      if (this.dy + this.sprite.getBottom() > 320) {
        this.dy = -3;
        this.bounceCount += 1;
      }
    }
    move();

    // This is checked after moving. Once frozen, the enemy stays frozen, because update returns
    // early.
    if (!isOnScreen(this.x, this.y)) {
      this.frozen = true;
    }
  }

  public final void paint(Graphics graphics) {
    if (this.frozen) {
      return;
    }

    // The icon sits 13 pixels left of and 25 pixels above the sprite position.
    this.hintIcon.setPosition(this.x + GameCanvas.map.offsetX - 13, this.y - 25);
    this.hintIcon.paint(graphics);
    this.sprite.nextFrame();
    this.sprite.setPosition(this.x + GameCanvas.map.offsetX, this.y);
    this.sprite.paint(graphics);
  }

  public final void releaseSprites() {
    GameCanvas.releaseSprite(this.sprite, false);

    this.hintIcon.release();
  }
}
