import javax.microedition.lcdui.Graphics;

/**
 * Playable character that advances through route segments. It has health, up to 5 specials,
 * and an attack that spends a special to jump to the last segment for a while ("riding").
 */
public final class Player2 extends SteerableSprite {
   /**
    * Never below 0; heal caps it at maxHealth.
    */
   private int health;
   private int maxHealth;
   /**
    * Distance gathered toward the next segment; advance turns each stepSize of it into one
    * segment.
    */
   private int moveProgress;
   private int stepSize;
   /**
    * One int array per segment, parsed from the role table; the number of arrays sets
    * segmentCount.
    */
   private int[][] routes;
   /**
    * Current segment, 0 to segmentCount - 1; while riding it holds the last segment and the real
    * position sits in savedSegment.
    */
   private int segment;
   private int segmentCount;
   /**
    * Last direction code accepted by setState: 1 down, 2 left, 4 up, 8 right, summed for
    * diagonals.
    */
   private int state;
   /**
    * Frames left of a flash; while above zero the sprite uses the animation 5 above its normal one
    * and render blinks it. It also times a ride.
    */
   private int flashTimer;
   private boolean riding;
   /**
    * Segment held before the last moveToSegment call; restored when a ride ends.
    */
   private int savedSegment;
   private int specials;
   /**
    * When false, setState does nothing.
    */
   private boolean controllable = true;
   private boolean respawning;
   private boolean flyingOff;
   private SpriteSheet effect;
   private boolean attacking;
   private int spriteHeight;

   public Player2(int index) {
      // The role index is stored in super.kind.
      super.kind = index;
      super.screenFixed = true;
      // roleTable columns: 0 health, 1 speed, 2 step size, 4 routes, 5 sprite row.
      this.health = this.maxHealth = Integer.parseInt(GameCanvas.roleTable[index][0]);
      this.dy = this.dx = this.speed = Integer.parseInt(GameCanvas.roleTable[index][1]);
      this.stepSize = Integer.parseInt(GameCanvas.roleTable[index][2]);
      Integer.parseInt(GameCanvas.roleTable[index][3]);
      // Route strings separate segments with ',' and values with '&': "1&2,3" gives routes {{1,
      // 2}, {3}} and segmentCount 2.
      String[] parts = GameCanvas.splitString(GameCanvas.roleTable[index][4], ',');
      this.routes = new int[parts.length][];
      this.segmentCount = parts.length;

      for(int i = 0; i < parts.length; ++i) {
         String[] values = GameCanvas.splitString(parts[i], '&');
         this.routes[i] = new int[values.length];

         for(int j = 0; j < values.length; ++j) {
            this.routes[i][j] = Integer.parseInt(values[j]);
         }
      }

      int spriteId = Integer.parseInt(GameCanvas.spriteTable[Integer.parseInt(GameCanvas.roleTable[index][5]) & 0xffffff][1]);
      int imageId = Integer.parseInt(GameCanvas.spriteTable[Integer.parseInt(GameCanvas.roleTable[index][5]) & 0xffffff][0]);
      this.sprite = new Sprite(GameCanvas.loadSprite((new StringBuffer("/sprite/")).append(GameCanvas.toHex(spriteId)).append(".sprite").toString()), GameCanvas.loadImage((new StringBuffer("/png/")).append(GameCanvas.toHex(imageId)).append(".png").toString()));
      this.spriteHeight = this.sprite.getHeight();
      this.effect = new SpriteSheet((new StringBuffer("/png/")).append(GameCanvas.toHex(285212693)).append(".png").toString(), 100, 100, true);
      this.effect.looping = false;
      // controllable is true and attacking false here, so this shows the idle animation.
      this.setState(0);
      this.specials = 2;
   }

   /**
    * Subtracts amount; at zero or less the player is marked destroyed, shows animation 10 and
    * loses control, so update lets it fall. Otherwise it flashes for 20 frames using the animation
    * 5 higher. With stepBack it also drops one segment, never below 0.
    */
   public final void damage(int amount, boolean stepBack) {
      this.health -= amount;
      if (this.health <= 0) {
         this.health = 0;
         this.destroyed = true;
         this.sprite.setAnimation(10);
         this.controllable = false;
         this.setState(1);
      } else {
         this.flashTimer = 20;
         this.sprite.setAnimation(this.sprite.getAnimation() + 5);
      }

      if (stepBack && this.segment > 0) {
         --this.segment;
         GameCanvas.loadSpawnTables(this.segment);
      }

   }

   public final boolean isAttacking() {
      return this.attacking;
   }

   /**
    * Allowed only when not riding, not attacking, not respawning, not flying off and with a
    * special left. The special is spent in update() once the effect finishes.
    */
   public final void useSpecial() {
      if (!this.riding) {
         if (!this.attacking) {
            if (!this.respawning) {
               if (!this.flyingOff) {
                  if (this.specials > 0) {
                     this.attacking = true;
                     // Restarts the effect so render plays it from the first frame.
                     this.effect.frameIndex = 0;
                     this.effect.finished = false;
                  }
               }
            }
         }
      }
   }

   public final int getSpecials() {
      return this.specials;
   }

   /**
    * Caps at 5 and reports whether one was added.
    */
   public final boolean addSpecial() {
      if (this.specials < 5) {
         ++this.specials;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Clamps the count into 0..5.
    */
   public final void setSpecials(int count) {
      this.specials = count;
      if (this.specials > 5) {
         this.specials = 5;
      }

      if (this.specials < 0) {
         this.specials = 0;
      }

   }

   /**
    * Full health, then the rise from below the screen at segment 0; control returns when update
    * finishes the rise.
    */
   public final void reset() {
      this.destroyed = false;
      this.frozen = false;
      this.health = this.maxHealth;
      this.respawn(true);
      this.moveToSegment(0);
   }

   public final int getFlashTimer() {
      return this.flashTimer;
   }

   /**
    * Integer percentage, for example 7 of 9 gives 77; a maxHealth of 0 would throw
    * ArithmeticException.
    */
   public final int getHealthPercent() {
      return this.health * 100 / this.maxHealth;
   }

   /**
    * Ignored, state included, while control is off or an effect plays. Each handled code sets dx
    * and dy from speed and picks animation 0 to 4, or 5 to 9 while flashing; 3 is left plus down
    * and 12 right plus up. Codes without a case, such as 5, are stored but leave motion and
    * animation unchanged.
    */
   public final void setState(int newState) {
      if (this.controllable) {
         if (!this.attacking) {
            this.state = newState;
            switch(newState) {
            case 0:
               this.dx = 0;
               this.dy = 0;
               if (this.flashTimer <= 0) {
                  this.sprite.setAnimation(0);
               } else {
                  this.sprite.setAnimation(5);
               }
               break;
            case 1:
               this.dx = 0;
               this.dy = this.speed;
               if (this.flashTimer <= 0) {
                  this.sprite.setAnimation(2);
               } else {
                  this.sprite.setAnimation(7);
               }
               break;
            case 2:
               this.dx = -this.speed;
               this.dy = 0;
               if (this.flashTimer <= 0) {
                  this.sprite.setAnimation(4);
               } else {
                  this.sprite.setAnimation(9);
               }
               break;
            case 3:
               this.dx = -this.speed;
               this.dy = this.speed;
               if (this.flashTimer <= 0) {
                  this.sprite.setAnimation(4);
               } else {
                  this.sprite.setAnimation(9);
               }
               break;
            case 4:
               this.dx = 0;
               this.dy = -this.speed;
               if (this.flashTimer <= 0) {
                  this.sprite.setAnimation(1);
               } else {
                  this.sprite.setAnimation(6);
               }
               break;
            case 6:
               this.dx = -this.speed;
               this.dy = -this.speed;
               if (this.flashTimer <= 0) {
                  this.sprite.setAnimation(4);
               } else {
                  this.sprite.setAnimation(9);
               }
               break;
            case 8:
               this.dx = this.speed;
               this.dy = 0;
               if (this.flashTimer <= 0) {
                  this.sprite.setAnimation(3);
               } else {
                  this.sprite.setAnimation(8);
               }
               break;
            case 9:
               this.dx = this.speed;
               this.dy = this.speed;
               if (this.flashTimer <= 0) {
                  this.sprite.setAnimation(3);
                  return;
               } else {
                  this.sprite.setAnimation(8);
               }
               break;
            case 12:
               this.dx = this.speed;
               this.dy = -this.speed;
               if (this.flashTimer <= 0) {
                  this.sprite.setAnimation(3);
               } else {
                  this.sprite.setAnimation(8);
               }
            }

         }
      }
   }

   public final int getState() {
      return this.state;
   }

   /**
    * False during fly-off or respawn.
    */
   public final boolean canAct() {
      return !this.flyingOff && !this.respawning;
   }

   /**
    * While flying off, rises by speed per call. Once y reaches 0 or less, control returns and
    * true is returned once.
    */
   public final boolean updateFlyOff() {
      if (this.flyingOff) {
         if (this.y <= 0) {
            this.flyingOff = false;
            this.controllable = true;
            this.setState(0);
            return true;
         }

         // Moves y directly, so no screen-bounds check applies here.
         this.dx = 0;
         this.dy = -this.speed;
         this.y += this.dy;
         this.sprite.nextFrame();
      }

      return false;
   }

   /**
    * Called once per frame. Does nothing during fly-off, which updateFlyOff drives; otherwise runs
    * exactly one of the respawn rise, the fall after death, or normal play.
    */
   public final void update() {
      if (!this.flyingOff) {
         if (this.respawning) {
            // After respawn, rises from below the screen until y is 280 or less, then
            // control returns.
            if (this.y > 280) {
               this.dx = 0;
               this.dy = -this.speed;
               this.y += this.dy;
               --this.flashTimer;
               this.sprite.nextFrame();
            } else {
               this.flashTimer = 0;
               this.respawning = false;
               this.controllable = true;
               this.setState(0);
            }
         } else if (this.destroyed) {
            // Falls by speed each frame until y is 40 pixels past 320 plus the sprite height, then
            // sets frozen.
            this.dx = 0;
            this.dy = this.speed;
            this.y += this.dy;
            this.sprite.nextFrame();
            if (this.y >= 320 + this.sprite.getHeight() + 40) {
               this.frozen = true;
               this.setState(0);
            }
         } else {
            this.sprite.nextFrame();
            // only move while the next position stays inside the screen
            if (this.dy + this.sprite.y - 22 <= 320 && this.sprite.x + 7 + this.dx <= 240 && this.dy + this.sprite.y - 46 >= 0 && this.sprite.x - 7 + this.dx >= 0 && !this.attacking) {
               this.move();
            }

            // Only the pure left and right codes scroll the map, with the opposite sign to the
            // motion; diagonals do not scroll.
            if (this.state == 2) {
               GameCanvas.map.scrollHorizontal(GameCanvas.map.scrollStep);
            } else if (this.state == 8) {
               GameCanvas.map.scrollHorizontal(-GameCanvas.map.scrollStep);
            }

            // When the effect ends, start riding. moveToSegment stores the current segment in
            // savedSegment, and one special is spent.
            if (this.attacking && this.effect.finished) {
               this.attacking = false;
               if (!this.riding && !this.attacking && !this.respawning && !this.flyingOff && this.specials > 0) {
                  // The ride lasts as long as flashTimer, 36 frames unless damage resets it.
                  this.flashTimer = 36;
                  if (this.sprite.getAnimation() < 5) {
                     this.sprite.setAnimation(this.sprite.getAnimation() + 5);
                  }

                  this.riding = true;
                  this.moveToSegment(this.segmentCount - 1);
                  --this.specials;
               }
            }

            // One countdown serves both the damage flash and the ride; when it reaches 0 any ride
            // ends by moving back to savedSegment and the flash animation drops back by 5.
            if (this.flashTimer > 0) {
               --this.flashTimer;
               if (this.flashTimer <= 0) {
                  if (this.riding) {
                     this.moveToSegment(this.savedSegment);
                     this.riding = false;
                  }

                  if (this.sprite.getAnimation() >= 5) {
                     this.sprite.setAnimation(this.sprite.getAnimation() - 5);
                  }
               }

            }
         }
      }
   }

   /**
    * While riding the sprite is always drawn; otherwise only on even flashTimer values, so a flash
    * blinks every frame (20 drawn, 19 hidden, 18 drawn).
    */
   public final void render(Graphics g) {
      if (this.riding) {
         this.setPosition(super.x, this.y);
         this.sprite.paint(g);
      } else if (this.flashTimer % 2 == 0) {
         this.setPosition(super.x, this.y);
         this.sprite.paint(g);
      }

      // Drawn after the player sprite and before the effect, so it covers the sprite but not the
      // effect.
      if (this.attacking && GameCanvas.backdrop != null) {
         g.drawImage(GameCanvas.backdrop, 0, 0, 0);
      }

      // Effect frames advance only here, so update sees finished only after render has run for
      // enough frames.
      if (this.attacking) {
         // Centres the frame on x and on the point spriteHeight / 2 above y.
         this.effect.setPosition(super.x - this.effect.frameWidth / 2, this.y - this.spriteHeight / 2 - this.effect.frameHeight / 2);
         SpriteSheet sheet;
         // Advances one effect frame every frameDelay calls. Past the last frame the index wraps if
         // the sheet is looping, otherwise it stays at frameCount. Either way finished is set.
         if ((sheet = this.effect).frameTicks >= sheet.frameDelay) {
            sheet.frameTicks = 0;
            ++sheet.frameIndex;
            if (sheet.frameIndex >= sheet.frameCount) {
               if (sheet.looping) {
                  sheet.frameIndex = 0;
               } else {
                  sheet.frameIndex = sheet.frameCount;
               }

               sheet.finished = true;
            }
         }

         sheet.frameTicks++;
         this.effect.paint(g);
      }

   }

   public final int getSegment() {
      return this.segment;
   }

   /**
    * route must lie in 0..segmentCount - 1; there is no bounds check.
    */
   public final int getRouteLength(int route) {
      return this.routes[route].length;
   }

   public final int getRouteValue(int route, int position) {
      return this.routes[route][position];
   }

   public final boolean hasMaxSpecials() {
      return this.specials >= 5;
   }

   /**
    * Uses the real segment, savedSegment while riding, and is true from segmentCount - 2 upward;
    * with 5 segments that is segment 3, leaving the last one to rides.
    */
   public final boolean isMaxPower() {
      if (this.riding) {
         if (this.savedSegment >= this.segmentCount - 2) {
            return true;
         }
      } else if (this.segment >= this.segmentCount - 2) {
         return true;
      }

      return false;
   }

   /**
    * Ends any ride first so the real segment comes back, then hands over to updateFlyOff().
    */
   public final void flyOff() {
      this.setState(0);
      this.sprite.setAnimation(0);
      this.flashTimer = 0;
      if (this.riding) {
         this.moveToSegment(this.savedSegment);
         this.riding = false;
      }

      this.controllable = false;
      this.flyingOff = true;
   }

   /**
    * Places the player at x 120 just below the screen, flashing with a timer of 1000 that update
    * clears when the rise ends.
    */
   public final void respawn(boolean resetSegment) {
      this.setState(0);
      this.sprite.setAnimation(5);
      this.setPosition(120, 320 + this.sprite.getHeight());
      this.flashTimer = 1000;
      if (resetSegment) {
         this.moveToSegment(0);
      }

      this.controllable = false;
      this.respawning = true;
   }

   /**
    * Targets outside 0..segmentCount - 1 are ignored; otherwise the old segment goes to
    * savedSegment, which is what lets a ride return.
    */
   public final void moveToSegment(int target) {
      if (target >= 0 && target < this.segmentCount) {
         this.savedSegment = this.segment;
         this.segment = target;
         GameCanvas.loadSpawnTables(target);
      }

   }

   public final void heal() {
      this.health += this.maxHealth * 30 / 100;
      if (this.health > this.maxHealth) {
         this.health = this.maxHealth;
      }

   }

   /**
    * Turns distance into segments at one per stepSize, keeping the rest. With stepSize 100,
    * progress 30 and distance 250, progress becomes 280, two segments are added and 80 remains.
    * While riding the count goes to savedSegment, so the ride loses no progress.
    */
   public final void advance(int distance) {
      int previousSegment = this.segment;
      this.moveProgress += distance;

      while(this.moveProgress >= this.stepSize) {
         if (this.riding) {
            ++this.savedSegment;
         } else {
            ++this.segment;
         }

         this.moveProgress -= this.stepSize;
      }

      // At max power the segment is held at segmentCount - 2 and leftover progress is dropped.
      if (this.isMaxPower()) {
         if (this.riding) {
            this.savedSegment = this.segmentCount - 2;
         } else {
            this.segment = this.segmentCount - 2;
         }

         this.moveProgress = 0;
      }

      // Spawn tables reload only when the current segment changed, so advancing during a ride does
      // not reload them.
      if (this.segment != previousSegment) {
         GameCanvas.loadSpawnTables(this.segment);
      }

   }

   /**
    * Hands the sprite to GameCanvas.releaseSprite and releases the effect sheet.
    */
   public final void strike() {
      GameCanvas.releaseSprite(this.sprite, true);
      this.effect.release();
   }
}
