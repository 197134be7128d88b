import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image, played as animations. A template is read from a .sprite file:
 * big-endian, a short frame count, then per frame the shorts imgX, imgY, width, height, anchorX,
 * anchorY, a byte box count and per box the shorts x, y, width, height (from the frame's top
 * left); then a short animation count and per animation a short length and that many frame
 * indices. Copies made from a template share its frames and keep their own image and state.
 */
public final class Sprite {
   String key;
   Image image;
   private short[][] frames;
   private short[][] boxes;
   private short[][] animations;
   private int animation;
   private int frame;
   private boolean looping = true;
   boolean finished;
   /** The position: x the anchor's column, y its row; posX and posY hold the same. */
   int x;
   int y;
   int posX;
   int posY;
   int anchorX;
   /** Every frame of the file, for map tiles drawn by index. */
   int frameCount;

   public Sprite(String path) {
      this.key = path;
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.readResource(path)));
         this.frames = new short[in.readShort()][6];
         this.boxes = new short[this.frames.length][];
         for (int i = 0; i < this.frames.length; i++) {
            for (int j = 0; j < 6; j++) {
               this.frames[i][j] = in.readShort();
            }
            this.boxes[i] = new short[in.readByte() * 4];
            for (int j = 0; j < this.boxes[i].length; j++) {
               this.boxes[i][j] = in.readShort();
            }
         }
         this.animations = new short[in.readShort()][];
         for (int i = 0; i < this.animations.length; i++) {
            this.animations[i] = new short[in.readShort()];
            for (int j = 0; j < this.animations[i].length; j++) {
               this.animations[i][j] = in.readShort();
            }
         }
         in.close();
      } catch (IOException e) {
         System.out.println(new StringBuffer(path).append(" = null").toString());
      }
      this.frameCount = this.frames == null ? 0 : this.frames.length;
   }

   public Sprite(Sprite template, Image image) {
      this.key = template.key;
      this.image = image;
      this.frames = template.frames;
      this.boxes = template.boxes;
      this.animations = template.animations;
      this.frameCount = template.frameCount;
      this.select(0, 0);
   }

   /** The frame of the file shown now, or -1 when the animation or frame does not exist. */
   private int current() {
      return this.frame < 0 || this.frame >= this.animationLength() ? -1 : this.animations[this.animation][this.frame];
   }

   private void select(int animation, int frame) {
      this.animation = animation;
      this.frame = frame;
      int shown = this.current();
      this.anchorX = shown < 0 ? 0 : this.frames[shown][4];
   }

   /** A new animation starts at its first frame; choosing the one playing changes nothing. */
   public final void setAnimation(int animation) {
      if (animation != this.animation) {
         this.select(animation, 0);
         this.finished = false;
      }
   }

   public final void setAction(int animation) {
      this.setAnimation(animation);
   }

   public final void setSequence(int animation) {
      this.setAnimation(animation);
   }

   public final void setVariant(int animation) {
      this.setAnimation(animation);
   }

   public final int getAnimation() {
      return this.animation;
   }

   public final int getVariant() {
      return this.animation;
   }

   public final int getActionCount() {
      return this.animations == null ? 0 : this.animations.length;
   }

   public final void setFrame(int frame) {
      this.select(this.animation, frame);
   }

   public final int getFrame() {
      return this.frame;
   }

   public final void setLooped(boolean looping) {
      this.looping = looping;
   }

   public final void setLooping(boolean looping) {
      this.looping = looping;
   }

   /**
    * One step of the animation. Past the last frame finished is set, and the animation starts
    * over when looping or stays on its last frame when not.
    */
   public final void nextFrame() {
      int length = this.animationLength();
      int next = this.frame + 1;
      if (next >= length) {
         this.finished = true;
         next = this.looping ? 0 : Math.max(0, length - 1);
      }
      this.select(this.animation, next);
   }

   private int animationLength() {
      return this.animations == null || this.animation < 0 || this.animation >= this.animations.length ? 0 : this.animations[this.animation].length;
   }

   public final void update() {
      this.nextFrame();
   }

   public final void reset() {
      this.nextFrame();
   }

   public final void restart() {
      this.nextFrame();
   }

   /** Returns the frame shown before the step. */
   public final int advanceFrame() {
      int shown = this.frame;
      this.nextFrame();
      return shown;
   }

   /** Puts the frame's anchor at x, y: with the shipped files, x the centre and y the bottom. */
   public final void setPosition(int x, int y) {
      this.x = this.posX = x;
      this.y = this.posY = y;
   }

   public final int getY() {
      return this.posY;
   }

   public final int getWidth() {
      int shown = this.current();
      return shown < 0 ? 0 : this.frames[shown][2];
   }

   public final int getHeight() {
      int shown = this.current();
      return shown < 0 ? 0 : this.frames[shown][3];
   }

   public final int getLeft() {
      return this.posX - this.anchorX;
   }

   public final int getTop() {
      int shown = this.current();
      return this.posY - (shown < 0 ? 0 : this.frames[shown][5]);
   }

   public final int getRight() {
      return this.getLeft() + this.getWidth();
   }

   public final int getBottom() {
      return this.getTop() + this.getHeight();
   }

   public final void paint(Graphics g) {
      int shown = this.current();
      if (shown >= 0) {
         this.draw(g, shown, this.getLeft(), this.getTop());
      }
   }

   public final void draw(Graphics g) {
      this.paint(g);
   }

   /** Draws frame number frame of the file with its top left at x, y. */
   public final void draw(Graphics g, int frame, int x, int y) {
      if (this.image == null || frame < 0 || frame >= this.frameCount) {
         return;
      }
      short[] cut = this.frames[frame];
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRect(x, y, cut[2], cut[3]);
      g.drawImage(this.image, x - cut[0], y - cut[1], 0);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public final boolean isCollidable() {
      return this.getCollisionCount() > 0;
   }

   public final int getCollisionCount() {
      int shown = this.current();
      return shown < 0 ? 0 : this.boxes[shown].length / 4;
   }

   public final int getCollisionX(int box) {
      return this.getLeft() + this.boxes[this.current()][box * 4];
   }

   public final int getCollisionY(int box) {
      return this.getTop() + this.boxes[this.current()][box * 4 + 1];
   }

   public final int getCollisionWidth(int box) {
      return this.boxes[this.current()][box * 4 + 2];
   }

   public final int getCollisionHeight(int box) {
      return this.boxes[this.current()][box * 4 + 3];
   }

   /** True when one of the frame's boxes overlaps the rectangle. */
   public final boolean collidesWith(int x, int y, int width, int height) {
      for (int i = 0; i < this.getCollisionCount(); i++) {
         if (this.getCollisionX(i) < x + width && x < this.getCollisionX(i) + this.getCollisionWidth(i) && this.getCollisionY(i) < y + height && y < this.getCollisionY(i) + this.getCollisionHeight(i)) {
            return true;
         }
      }
      return false;
   }

   public final boolean collidesWith(Sprite other) {
      for (int i = 0; i < other.getCollisionCount(); i++) {
         if (this.collidesWith(other.getCollisionX(i), other.getCollisionY(i), other.getCollisionWidth(i), other.getCollisionHeight(i))) {
            return true;
         }
      }
      return false;
   }
}
