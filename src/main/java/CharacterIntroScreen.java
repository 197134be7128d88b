/*
 * Shows a three-entry character carousel: a background, the portrait for currentIndex, a title
 * sprite, and a description string that scrolls leftward through a clipped strip, plus selector
 * markers and two nav buttons. The constructor loads all images and sprites and sizes the strip
 * from the title sprite's width. Each drawIntro call paints one frame and advances both the ticker
 * and the three-step marker animation. moveIndex changes currentIndex with wrap-around and
 * restarts the ticker, and button highlights come from the inherited active, remaining and value
 * fields. release frees the loaded resources, so it belongs after the last draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterIntroScreen extends Timer {
    /**
     * When false, drawIntro also paints arrowSprite action 6 at (180,275); the value comes from
     * the constructor argument.
     */
    public boolean enabled;
    private Sprite titleSprite;
    private Sprite arrowSprite;
    private Sprite navSprite;
    private Image[] images;
    private Image scrollOverlay;
    /**
     * Selected entry, 0 to 2. It indexes characterDescs and titleActionOffsets, indexes images
     * offset by one, and places the markers at x = 60 + 60 * currentIndex.
     */
    private int currentIndex;
    /**
     * Counts 0 to 8, one step per drawIntro call; divided by 3 it gives animation frames 0, 1 and
     * 2, each held for three calls.
     */
    private int animFrame;
    private SpriteSheet statsSheet;
    /**
     * Resource ids for the three portraits, in the same order as characterDescs.
     */
    private int[] portraitSlotIds = new int[]{285212689, 285212690, 285212691};
    private String[] characterDescs;
    /**
     * Width of the ticker strip, 240 minus the title sprite width plus 2; a title 60 wide gives
     * 182. It is also the value scrollOffset restarts from.
     */
    private int rightEdgeX;
    /**
     * Ticker x relative to the strip's left edge; it starts at rightEdgeX so the text enters from
     * the right.
     */
    private int scrollOffset;
    /**
     * Added to 6 to pick the title action for each entry: index 0 uses action 7, index 1 uses 6,
     * index 2 uses 8.
     */
    private int[] titleActionOffsets = new int[]{1, 0, 2};

    public CharacterIntroScreen(boolean backFromVideo) {
        String[] strArr = new String[3];
        strArr[0] = "\u5b89\u59ae 13\u5c81\uff0c\u6b66\u88c5\u6218\u59ec\u5b66\u5458\uff0c\u55dc\u7761\u5982\u547d\u7684\u5c0f\u5973\u4ec6\u3002\u5f53\u7761\u89c9\u548c\u6253\u67b6\u5b58\u5728\u51b2\u7a81\u65f6\uff0c\u629b\u786c\u5e01\u662f\u552f\u4e00\u7684\u89e3\u51b3\u65b9\u6848\u3002";
        strArr[1] = "\u5c24\u8389 15\u5c81\uff0c\u6b66\u88c5\u6218\u59ec\u5b66\u5458\uff0c\u81ea\u604b\u5c0f\u9b54\u5973\uff0c\u6218\u6597\u51c6\u5907\u5de5\u4f5c\u90fd\u5c06\u82b1\u5728\u5316\u5986\u4e4b\u4e0a\u3002";
        strArr[2] = "\u7279\u857e\u838e 17\u5c81\uff0c\u201c\u6b66\u88c5\u6218\u59ec\u201d\u9879\u76ee\u52a9\u6559\uff0c\u4e00\u4e1d\u4e0d\u82df\u7684\u6001\u5ea6\uff0c\u4eba\u89c1\u4eba\u7231\u7684\u6807\u81f4\u7f8e\u5973\u3002";
        this.characterDescs = strArr;
        this.enabled = backFromVideo;
        // Slot 0 holds the shared background and slots 1 to 3 hold the portraits.
        this.images = new Image[4];
        this.images[0] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212676) + ".png");
        for (int i = 0; i < 3; i++) {
            this.images[i + 1] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(this.portraitSlotIds[i]) + ".png");
        }
        this.statsSheet = new SpriteSheet("/png/" + GameCanvas.toHex(285212685) + ".png", 3, 1, false);
        this.arrowSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103813) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326607) + ".png"));
        this.navSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103815) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326606) + ".png"));
        this.titleSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103821) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326612) + ".png"));
        this.titleSprite.setAction(6);
        // The title sprite must be loaded and set to action 6 before its width is read here.
        this.rightEdgeX = 240 - this.titleSprite.getWidth() + 2;
        this.arrowSprite.setAction(7);
        this.scrollOffset = this.rightEdgeX;
        // The overlay is sized from the strip width and from the arrow sprite and font heights, so
        // it has to come after both sprites are loaded.
        this.scrollOverlay = GameCanvas.createDimImage(0, this.rightEdgeX, this.arrowSprite.getHeight() + GameCanvas.getFontHeight() + 4 + 3, 160);
    }

    public final void drawIntro(Graphics g) {
        g.drawImage(this.images[0], 0, 0, 0);
        // Portraits after the first are drawn 40 pixels further left.
        g.drawImage(this.images[this.currentIndex + 1], this.currentIndex == 0 ? 0 : -40, 15, 0);
        g.drawImage(this.scrollOverlay, 240 - this.scrollOverlay.getWidth(), 236 - this.scrollOverlay.getHeight(), 0);
        this.titleSprite.setAction(this.titleActionOffsets[this.currentIndex] + 6);
        this.titleSprite.setPosition(this.titleSprite.getWidth() / 2, this.titleSprite.getHeight());
        this.titleSprite.paint(g);
        this.arrowSprite.setAction(7);
        this.arrowSprite.setFrame(this.currentIndex);
        this.arrowSprite.setPosition((240 - (this.arrowSprite.getWidth() / 2)) - 25, 233);
        this.arrowSprite.paint(g);
        // Scrolling description ticker
        g.setClip(this.titleSprite.getWidth() - 2, ((233 - this.arrowSprite.getHeight()) - 2) - GameCanvas.getFontHeight(), 240 - this.titleSprite.getWidth() + 2, GameCanvas.getFontHeight());
        // The text is drawn at the strip's left edge plus scrollOffset, and the clip set just
        // before keeps only the part inside the one-line strip visible.
        GameCanvas.drawOutlinedText(g, this.characterDescs[this.currentIndex], (this.titleSprite.getWidth() - 2) + this.scrollOffset, ((236 - this.arrowSprite.getHeight()) - 2) - GameCanvas.getFontHeight(), 16777215, 23946, 0);
        g.setClip(0, 0, 240, 320);
        // The ticker moves 4 pixels per call and restarts once the whole string has left the
        // strip. With rightEdgeX 182 and a string 300 wide, the reset happens on the 121st call,
        // when scrollOffset reaches -302.
        this.scrollOffset -= 4;
        if (this.scrollOffset <= (-UiFonts.defaultFont.stringWidth(this.characterDescs[this.currentIndex]))) {
            this.scrollOffset = this.rightEdgeX;
        }
        this.arrowSprite.setAction(0);
        this.arrowSprite.setPosition(120, 304);
        this.arrowSprite.paint(g);
        this.arrowSprite.setAction(1);
        this.arrowSprite.setPosition(60 + (this.currentIndex * 60), 275);
        this.arrowSprite.paint(g);
        this.animFrame++;
        if (this.animFrame >= 9) {
            this.animFrame = 0;
        }
        this.arrowSprite.setAction(2);
        this.arrowSprite.setFrame(this.animFrame / 3);
        this.arrowSprite.setPosition(120, 270);
        this.arrowSprite.paint(g);
        // Draws the three stats frames side by side, each centred on x 60, 120 or 180 with its
        // bottom at y 273; frame 0 is nudged 2 pixels right.
        for (int i = 0; i < 3; i++) {
            this.statsSheet.frameIndex = i;
            this.statsSheet.setPosition(60 + (i * 60) - (this.statsSheet.frameWidth / 2) + (i == 0 ? 2 : 0), 273 - this.statsSheet.frameHeight);
            this.statsSheet.paint(g);
        }
        this.arrowSprite.setAction(3);
        this.arrowSprite.setFrame(this.animFrame / 3);
        // Action 3 is drawn at the selected entry's x after the stats frames, so it lies on top of
        // them.
        this.arrowSprite.setPosition(60 + (this.currentIndex * 60), 275);
        this.arrowSprite.paint(g);
        this.arrowSprite.setAction(4);
        this.arrowSprite.setPosition(120, 298);
        this.arrowSprite.paint(g);
        if (!this.enabled) {
            this.arrowSprite.setAction(6);
            this.arrowSprite.setPosition(180, 275);
            this.arrowSprite.paint(g);
        }
        this.navSprite.setAction(2);
        // The left nav button switches to frame 1 while the inherited active flag is set,
        // remaining is positive and value is -6, 53 or -5; the right button does the same for -7.
        if (this.active && this.remaining > 0 && (this.value == -6 || this.value == 53 || this.value == -5)) {
            this.navSprite.setFrame(1);
        }
        this.navSprite.setPosition((this.navSprite.getWidth() / 2) + 3, 317);
        this.navSprite.paint(g);
        this.navSprite.setAction(3);
        if (this.active && this.remaining > 0 && this.value == -7) {
            this.navSprite.setFrame(1);
        }
        this.navSprite.setPosition((237 - (this.navSprite.getWidth() / 2)), 317);
        this.navSprite.paint(g);
    }

    public final int getIndex() {
        return this.currentIndex;
    }

    /**
     * Keys -4 and 54 step forward and -3 and 52 step back, both wrapping within 0..2. Any change
     * restarts the ticker from the right edge so the new description starts hidden; other keys do
     * nothing.
     */
    public final void moveIndex(int key) {
        switch (key) {
            case -4:
            case 54:
                if (this.currentIndex == 2) {
                    this.currentIndex = 0;
                } else {
                    this.currentIndex++;
                }
                this.scrollOffset = this.rightEdgeX;
                return;
            case -3:
            case 52:
                if (this.currentIndex == 0) {
                    this.currentIndex = 2;
                } else {
                    this.currentIndex--;
                }
                this.scrollOffset = this.rightEdgeX;
                return;
            default:
                return;
        }
    }

    /**
     * Frees the three sprites, the stats sheet and every image, then drops the overlay reference;
     * drawIntro uses all of these, so it should not run afterwards.
     */
    public final void release() {
        GameCanvas.releaseSprite(this.arrowSprite, true);
        GameCanvas.releaseSprite(this.navSprite, true);
        GameCanvas.releaseSprite(this.titleSprite, true);
        this.statsSheet.release();
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                GameCanvas.releaseImage(this.images[i], true);
            }
        }
        if (this.scrollOverlay != null) {
            this.scrollOverlay = null;
        }
    }
}
