/**
 * Moves a sprite through world coordinates with a velocity derived from its heading, and places
 * the drawn sprite at world x plus GameCanvas.map.offsetX unless screenFixed is set. setAngle
 * turns a heading into dx and dy scaled by speed, and move and setPosition apply them while frozen
 * is false. seekAngle probes forward along the velocity against a target's collision boxes and, on
 * a miss, turns the heading by turnStep toward the target and recomputes the velocity. overlaps
 * compares collision boxes across the map shift, and isOnScreen tests a point against the screen
 * plus the map's margin.
 */
public class SteerableSprite {
   protected int kind;
   protected int x;
   protected int y;
   protected int speed;
   protected int dx;
   protected int dy;
   /**
    * Heading in degrees, kept in 0..359 by setAngle and seekAngle.
    */
   protected int angle;
   protected Sprite sprite;
   private boolean collided;
   private SineTable sines = new SineTable();
   protected int counter;
   /**
    * Degrees added or removed per seekAngle call that misses.
    */
   protected int turnStep;
   protected boolean frozen;
   protected boolean solid;
   boolean destroyed;
   boolean screenFixed;

   /**
    * Both sprites must be collidable. Sprites stand where they are drawn, but a screenFixed
    * one's position is not shifted by the map: when this side is screenFixed, the other's boxes are
    * moved back by GameCanvas.map.offsetX into its space. When both sides are, the first branch
    * applies.
    */
   public final boolean overlaps(SteerableSprite other) {
      if (this.sprite.isCollidable() && other.sprite.isCollidable()) {
         int index;
         if (this.screenFixed) {
            Sprite otherSprite = other.sprite;

            for(index = 0; index < otherSprite.getCollisionCount(); ++index) {
               if (this.sprite.collidesWith(otherSprite.getCollisionX(index) - GameCanvas.map.offsetX, otherSprite.getCollisionY(index), otherSprite.getCollisionWidth(index), otherSprite.getCollisionHeight(index))) {
                  return true;
               }
            }

            return false;
         } else if (other.screenFixed) {
            Sprite otherSprite = other.sprite;

            for(index = 0; index < otherSprite.getCollisionCount(); ++index) {
               if (this.sprite.collidesWith(otherSprite.getCollisionX(index), otherSprite.getCollisionY(index), otherSprite.getCollisionWidth(index), otherSprite.getCollisionHeight(index))) {
                  return true;
               }
            }

            return false;
         } else {
            // Neither side is screenFixed, so both sprites are already placed in the same shifted
            // space.
            return this.sprite.collidesWith(other.sprite);
         }
      } else {
         return false;
      }
   }

   // sets the heading in degrees and derives the velocity from the sine table
   public final void setAngle(int angle) {
      // Only one turn is corrected, so input must lie in -360..719.
      if (angle < 0) {
         angle += 360;
      }

      if (angle > 359) {
         angle -= 360;
      }

      this.angle = angle;
      SineTable table = this.sines;
      int step = angle;
      int dx;
      // Each quadrant is folded onto 0..89 so the table is indexed only in 0..90; for 120 degrees,
      // step is 30, dx = speed * table[60] / 100000 and dy = speed * table[30] / 100000. Division
      // truncates toward zero, so a small speed can give 0.
      if (step > 89 && step < 180) {
         step -= 90;
         dx = this.speed * table.table[90 - step] / 100000;
      } else if (step > 179 && step < 270) {
         step -= 180;
         dx = -this.speed * table.table[step] / 100000;
      } else if (step > 269 && step < 360) {
         step -= 270;
         dx = -this.speed * table.table[90 - step] / 100000;
      } else {
         // Angles 0..89: dx from table[step]; for 0, dx uses table[0] and dy below uses
         // -table[90].
         dx = this.speed * table.table[step] / 100000;
      }

      this.dx = dx;
      table = this.sines;
      step = angle;
      int dy;
      if (step > 89 && step < 180) {
         step -= 90;
         dy = this.speed * table.table[step] / 100000;
      } else if (step > 179 && step < 270) {
         step -= 180;
         dy = this.speed * table.table[90 - step] / 100000;
      } else if (step > 269 && step < 360) {
         step -= 270;
         dy = -this.speed * table.table[step] / 100000;
      } else {
         dy = -this.speed * table.table[90 - step] / 100000;
      }

      this.dy = dy;
   }

   /**
    * Ignored entirely while frozen, including the stored x and y; with no map the sprite is placed
    * unshifted.
    */
   public final void setPosition(int x, int y) {
      if (!this.frozen) {
         this.x = x;
         this.y = y;
         if (this.sprite != null) {
            if (GameCanvas.map != null && !this.screenFixed) {
               this.sprite.setPosition(x + GameCanvas.map.offsetX, y);
            } else {
               this.sprite.setPosition(x, y);
            }

         }
      }
   }

   /**
    * Unlike setPosition, this reads GameCanvas.map.offsetX with no null check when not
    * screenFixed.
    */
   public final void move() {
      if (!this.frozen) {
         this.x += this.dx;
         this.y += this.dy;
         if (this.sprite != null) {
            if (this.screenFixed) {
               this.sprite.setPosition(this.x, this.y);
            } else {
               this.sprite.setPosition(this.x + GameCanvas.map.offsetX, this.y);
            }

         }
      }
   }

   // follows the current heading until it hits the target or leaves the screen; turns toward the target on a miss
   public final int seekAngle(SteerableSprite target) {
      // A sprite without collision boxes cannot probe, so -1 is returned and the heading is left
      // unchanged.
      if (this.sprite.getCollisionCount() <= 0) {
         return -1;
      } else {
         int step = 0;

         while(true) {
            ++step;
            // A non-solid target is never tested, so the loop runs until the probe leaves the
            // screen and the heading always turns.
            if (target.solid) {
               // Probe box is this sprite's size, centred horizontally on the stepped x and ending
               // at the stepped y.
               int probeX = this.x + this.dx * step - this.sprite.getWidth() / 2;
               int probeY = this.y + this.dy * step - this.sprite.getHeight();
               int probeWidth = this.sprite.getWidth();
               int probeHeight = this.sprite.getHeight();
               if (target.screenFixed ? target.sprite.collidesWith(probeX + GameCanvas.map.offsetX, probeY, probeWidth, probeHeight) : target.sprite.collidesWith(probeX, probeY, probeWidth, probeHeight)) {
                  this.collided = true;
                  break;
               }
            }

            // The loop ends on a hit, once the probed point leaves the screen, or at once when the
            // velocity is zero and the probe cannot move. GameCanvas.map must be set here.
            if ((this.dx == 0 && this.dy == 0) || !this.isOnScreen(this.x + this.dx * step, this.y + this.dy * step)) {
               this.collided = false;
               break;
            }
         }

         // A hit leaves the heading as it is; a miss turns by turnStep. From below-left of the
         // target the angle grows, from below-right it shrinks, and above the target the
         // directions are reversed.
         if (!this.collided) {
            if (this.y > target.y) {
               if (this.x < target.x) {
                  this.angle += this.turnStep;
                  if (this.angle >= 360) {
                     this.angle -= 360;
                  }
               } else {
                  this.angle -= this.turnStep;
                  if (this.angle < 0) {
                     this.angle += 360;
                  }
               }
            } else if (this.x < target.x) {
               this.angle -= this.turnStep;
               if (this.angle < 0) {
                  this.angle += 360;
               }
            } else {
               this.angle += this.turnStep;
               if (this.angle >= 360) {
                  this.angle -= 360;
               }
            }

            // Recomputes dx and dy for the new heading; the angle here is already within 0..359.
            this.setAngle(this.angle);
         }

         return this.angle;
      }
   }

   /**
    * With a map, the point is off screen when the sprite's right edge is left of -margin, its left
    * edge is right of 240 + margin, y is negative or y minus the height is below 320. With margin
    * 20, offsetX -100, width 30 and anchorX 15, x = 80 gives a right edge of -5 and counts as on
    * screen. Without a map only negative y is rejected.
    */
   public final boolean isOnScreen(int x, int y) {
      if (GameCanvas.map != null) {
         if (x + this.sprite.getWidth() - this.sprite.anchorX + GameCanvas.map.offsetX < -GameCanvas.map.margin || x + GameCanvas.map.offsetX - this.sprite.anchorX > 240 + GameCanvas.map.margin || y < 0 || y - this.sprite.getHeight() > 320) {
            return false;
         }
      } else if (y < 0) {
         return false;
      }

      return true;
   }
}
