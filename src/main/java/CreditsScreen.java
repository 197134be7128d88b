/*
 * Runs a credits roll. The constructor reads /producer.cons as UTF-8 and wraps it to 240-pixel
 * lines. drawCredits paints the background, the title, one nav button and the lines inside a
 * nine-line window offset by scrollY. update moves the text up until its end is visible and then
 * counts calls, so isFinished turns true 25 calls after scrolling stops.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen extends Timer {
    private Sprite navSprite;
    private Sprite titleSprite;
    private int scrollY;
    private Image[] images;
    private String[] lines;
    /**
     * Counts update calls made after scrolling has stopped.
     */
    private int continueTimer;

    public CreditsScreen() {
        try {
            this.lines = GameCanvas.wrapText(new String(GameCanvas.readResource("/producer.cons"), "UTF-8"), 240);
        } catch (UnsupportedEncodingException e) {
        }
        this.images = new Image[]{GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212676) + ".png")};
        this.titleSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103816) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326604) + ".png"));
        this.navSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103815) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326606) + ".png"));
    }

    public final void drawCredits(Graphics g) {
        g.drawImage(this.images[0], 0, 0, 0);
        this.titleSprite.setAction(4);
        this.titleSprite.setPosition(120, 64);
        this.titleSprite.paint(g);
        this.navSprite.setAction(1);
        if (this.active && this.remaining > 0 && this.value == -7) {
            this.navSprite.setFrame(1);
        }
        this.navSprite.setPosition((240 - (this.navSprite.getWidth() / 2)) - 3, 317);
        this.navSprite.paint(g);
        // The window starts at y 80 and is nine line heights tall, where each line height is the
        // font height plus 2.
        g.setClip(0, 80, 240, (UiFonts.defaultFont.getHeight() + 2) * 9);
        for (int i = 0; i < this.lines.length; i++) {
            if (i % 4 < 2) {
                g.setColor(16766828);
            } else {
                g.setColor(16777215);
            }
            // Anchor 17 is TOP | HCENTER, so each line is centred on x 120.
            g.drawString(this.lines[i], 120, (80 + (i * (UiFonts.defaultFont.getHeight() + 2))) + this.scrollY, 17);
        }
        g.setClip(0, 0, 240, 320);
    }

    // Scrolls until the last line is inside the 9-line window, then counts up.
    public final void update() {
        // The stop point is minus the text height beyond nine lines. For example, 20 lines with a
        // 14-pixel line height give -(280 - 126) = -154, reached after 77 calls of 2 pixels. With
        // nine lines or fewer the bound is zero or above, so counting starts at once.
        if (this.scrollY > (-((this.lines.length * (UiFonts.defaultFont.getHeight() + 2)) - (9 * (UiFonts.defaultFont.getHeight() + 2))))) {
            this.scrollY -= 2;
        } else {
            this.continueTimer++;
        }
    }

    public final boolean isFinished() {
        return this.continueTimer >= 25;
    }

    public final void release() {
        GameCanvas.releaseSprite(this.titleSprite, true);
        GameCanvas.releaseSprite(this.navSprite, true);
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                GameCanvas.releaseImage(this.images[i], true);
            }
        }
    }
}
