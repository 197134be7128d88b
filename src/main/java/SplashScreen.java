/*
 * Plays a timed intro of three logo images on a 240x320 screen. The constructor loads the images
 * and builds an opaque black overlay the size of the first one. Each tick call advances a counter
 * and, during the first twelve ticks from 0, thins the overlay so the first image fades in; render
 * draws what matches the current count. From tick 12 the other two images slide in from the screen
 * edges, jitter where they meet at the centre, then hold until tick 40, when isFinished turns
 * true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
   private Image part1 = null;
   private Image part2 = null;
   private Image part3 = null;
   private int part1Width;
   private int part1Height;
   private int part2Width;
   private int part2Height;
   private int part3Width;
   /**
    * Tick count at which isFinished becomes true and the two lower images stop being drawn.
    */
   private int duration = 40;
   /**
    * Starts at -5, giving five ticks of black screen before the fade.
    */
   private int tick = -5;
   /**
    * One ARGB pixel per pixel of the first image, drawn over it with alpha processing on.
    */
   private int[] mask;
   private boolean fading = true;
   private boolean finished;

   public SplashScreen(boolean option) {
      try {
         this.part1 = Image.createImage("/logo_part1.png");
         this.part2 = Image.createImage("/logo_part2.png");
         this.part3 = Image.createImage("/logo_part3.png");
      } catch (Exception ex) {
      }

      this.part1Width = this.part1.getWidth();
      this.part1Height = this.part1.getHeight();
      this.part2Width = this.part2.getWidth();
      this.part2Height = this.part2.getHeight();
      this.part3Width = this.part3.getWidth();
      this.part3.getHeight();
      this.mask = new int[this.part1Width * this.part1Height];

      for(int index = 0; index < this.mask.length; ++index) {
         // Opaque black in ARGB.
         this.mask[index] = -16777216;
      }

   }

   public final void render(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      if (this.tick > 0) {
         // The first image is centred, raised by half the height of the second so that the second
         // and third sit just beneath it.
         graphics.drawImage(this.part1, (240 - this.part1Width) / 2, (320 - this.part1Height) / 2 - this.part2Height / 2, 0);
      }

      if (this.tick > 0 && this.tick < 12 && this.fading) {
         graphics.drawRGB(this.mask, 0, this.part1Width, (240 - this.part1Width) / 2, (320 - this.part1Height) / 2 - this.part2Height / 2, this.part1Width, this.part1Height, true);
      } else if (this.tick >= 12 && this.tick < 14) {
         if (this.tick == 12) {
            graphics.drawImage(this.part2, -this.part2Width + 10, (320 - this.part1Height) / 2 - this.part2Height / 2 + this.part1Height, 0);
            graphics.drawImage(this.part3, 230, (320 - this.part1Height) / 2 - this.part2Height / 2 + this.part1Height, 0);
         } else {
            graphics.drawImage(this.part2, -this.part2Width / 2, (320 - this.part1Height) / 2 - this.part2Height / 2 + this.part1Height, 0);
            graphics.drawImage(this.part3, 240 - this.part3Width / 2, (320 - this.part1Height) / 2 - this.part2Height / 2 + this.part1Height, 0);
         }
      } else if (this.tick >= 14 && this.tick <= 18) {
         if (this.tick % 2 == 0) {
            graphics.drawImage(this.part2, 120 - this.part2Width, (320 - this.part1Height) / 2 - this.part2Height / 2 + this.part1Height, 0);
            graphics.drawImage(this.part3, 120, (320 - this.part1Height) / 2 - this.part2Height / 2 + this.part1Height, 0);
         } else {
            graphics.drawImage(this.part2, 120 - this.part2Width - 2, (320 - this.part1Height) / 2 - this.part2Height / 2 + this.part1Height, 0);
            graphics.drawImage(this.part3, 120 + 2, (320 - this.part1Height) / 2 - this.part2Height / 2 + this.part1Height, 0);
         }
      } else if (this.tick > 18 && this.tick < this.duration) {
         graphics.drawImage(this.part2, 120 - this.part2Width, (320 - this.part1Height) / 2 - this.part2Height / 2 + this.part1Height, 0);
         graphics.drawImage(this.part3, 120, (320 - this.part1Height) / 2 - this.part2Height / 2 + this.part1Height, 0);
      }

   }

   public final boolean isFinished() {
      return this.finished;
   }

   public final void tick() {
      // Incremented before the check, so the 45th call from -5 reaches 40 and sets finished.
      ++this.tick;
      if (this.tick >= this.duration) {
         this.finished = true;
      }

      // lowers the alpha of the black overlay so the logo fades in
      if (this.tick >= 0 && this.tick < 12 && this.fading) {
         for(int index = 0; index < this.mask.length; ++index) {
            // Each step takes 0x15 off the top byte; the twelve steps for ticks 0..11 take alpha
            // from 255 to 3.
            this.mask[index] = this.mask[index] - 352321536;
         }
      }

   }

   /**
    * Drops the images and mask for collection; tick and render use them, so neither may run after
    * this.
    */
   public final void reset() {
      this.tick = 0;
      this.part1 = null;
      this.part2 = null;
      this.part3 = null;
      this.mask = null;
   }
}
