import javax.microedition.lcdui.Graphics;

/**
 * Sprite configured from one itemTable row. In mode 1 it steers toward a unit (when screenFixed) or
 * toward the player; in other modes it only moves.
 */
public final class PathEnemy extends SteerableSprite {
  private int mode;
  int type;
  private int cooldown;
  private Sprite bodySprite;

  /**
   * row is the itemTable row, kept in kind. Columns 0-3, 7, 8 and 10-13 are parsed as ints, so
   * every row needs at least 14 entries and each of these must be numeric.
   */
  public PathEnemy(int row, boolean screenFixed) {
    this.kind = row;
    this.screenFixed = screenFixed;
    this.solid = true;

    this.type = Integer.parseInt(GameCanvas.itemTable[row][0]);

    this.mode = Integer.parseInt(GameCanvas.itemTable[row][1]);

    this.speed = Integer.parseInt(GameCanvas.itemTable[row][2]);

    setAngle(Integer.parseInt(GameCanvas.itemTable[row][3]));

    this.turnStep = Integer.parseInt(GameCanvas.itemTable[row][7]);

    this.cooldown = Integer.parseInt(GameCanvas.itemTable[row][8]);

    // Only the low 24 bits of column 10 select the spriteTable row. Column 1 of that row names the
    // .sprite file and column 0 the .png.
    int spriteId = Integer.parseInt(GameCanvas.spriteTable[(Integer.parseInt(GameCanvas.itemTable[row][10]) & 0xFFFFFF)][1]);

    int imageId = Integer.parseInt(GameCanvas.spriteTable[(Integer.parseInt(GameCanvas.itemTable[row][10]) & 0xFFFFFF)][0]);

    this.bodySprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(spriteId) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(imageId) + ".png"));

    // The body animation plays once while destroyed, and paint freezes the enemy when it finishes.
    this.bodySprite.setLooping(false);
    this.bodySprite.setAnimation(Integer.parseInt(GameCanvas.itemTable[row][12]));

    spriteId = Integer.parseInt(GameCanvas.spriteTable[(Integer.parseInt(GameCanvas.itemTable[row][11]) & 0xFFFFFF)][1]);

    imageId = Integer.parseInt(GameCanvas.spriteTable[(Integer.parseInt(GameCanvas.itemTable[row][11]) & 0xFFFFFF)][0]);

    this.sprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(spriteId) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(imageId) + ".png"));

    this.sprite.setAnimation(Integer.parseInt(GameCanvas.itemTable[row][13]));
  }

  public final void update() {
    if (this.destroyed) {
      return;
    }
    if (this.frozen) {
      return;
    }

    move();

    switch (this.mode) {
    case 1:
      if (this.screenFixed) {
        // counter holds the target's unit index plus one, so 0 means there is no target and a new
        // search runs.
        if (this.counter == 0) {
          int ownX = this.x;
          int ownY = this.y;
          int target;

          if (GameCanvas.units.size() > 0) {
            int[] order = new int[GameCanvas.units.size()];

            for (int k = 0; k < order.length; k++) {
              order[k] = k;
            }

            // order unit indices by distance so the first one is the target
            for (int k = 0; k < GameCanvas.units.size(); k++) {
              for (int m = k + 1; m < GameCanvas.units.size(); m++)
              {
                SteerableSprite current = (StageActor)GameCanvas.units.elementAt(order[k]);
                int distance = Math.abs(ownX - current.x) + Math.abs(ownY - current.y);
                StageActor candidate = (StageActor)GameCanvas.units.elementAt(order[m]);
                // Distance is the sum of both axis gaps from this sprite. A unit moves forward
                // only if it is ready, and a tie also swaps.
                if ((distance >= Math.abs(ownX - candidate.x) + Math.abs(ownY - candidate.y)) && (candidate.ready)) {
                  int n = order[k];
                  order[k] = order[m];
                  order[m] = n;
                }
              } }
            // If the chosen unit is not solid, or is destroyed or frozen, counter stays 0 and the
            // search repeats next update.
            StageActor nearest = (StageActor)GameCanvas.units.elementAt(order[0]);
            if ((nearest.solid) && (!nearest.destroyed) && (!nearest.frozen))
            { target = order[0] + 1;
            }
            else {
              target = 0;
            }
          } else {
            target = 0;
          }
          this.counter = target;
        }
        else
        {
          SteerableSprite unit = (StageActor)GameCanvas.units.elementAt(this.counter - 1);
          // A target that froze or was destroyed drops the lock. The early return also skips the
          // cooldown and on-screen checks this update.
          if ((unit.frozen) || (unit.destroyed)) {
            this.counter = 0;
            return;
          }
          seekAngle(unit);
        }
      }
      else
      {
        // cooldown falls here and again below, so homing lasts half its value. For example, 8
        // gives four updates of seekAngle.
        if (this.cooldown > 0) {
          seekAngle(GameCanvas.player);
        }

        this.cooldown -= 1;
      }
      break;
    }

    if (this.screenFixed) {
      // Reverse enemies keep cooldown pinned at 1.
      this.cooldown = 1;
    } else {
      this.cooldown -= 1;
    }

    if (GameCanvas.map != null) {
      // isOnScreen adds map.offsetX itself. Leaving the screen freezes the enemy.
      if (!isOnScreen(this.x, this.y)) {
        this.frozen = true;
        return;
      }
    }
    else if (!isOnScreen(this.x, this.y)) {
      this.frozen = true;
      return;
    }
  }

  public final void paint(Graphics graphics)
  {
    if (this.destroyed) {
      this.bodySprite.nextFrame();
      if (GameCanvas.map != null) {
        this.bodySprite.setPosition(this.x + GameCanvas.map.offsetX, this.y);
      }
      else {
        this.bodySprite.setPosition(this.x, this.y);
      }
      this.bodySprite.paint(graphics);
      // The freeze happens in paint, once the one-shot body animation has finished.
      if (this.bodySprite.finished) {
        this.frozen = true;
        return;
      }
    } else {
      this.sprite.nextFrame();

      if (GameCanvas.map != null) {
        this.sprite.setPosition(this.x + GameCanvas.map.offsetX, this.y);
      }
      else {
        this.sprite.setPosition(this.x, this.y);
      }
      this.sprite.paint(graphics);
    }
  }

  public final void releaseSprites()
  {
    GameCanvas.releaseSprite(this.bodySprite, false);

    GameCanvas.releaseSprite(this.sprite, false);
  }
}
