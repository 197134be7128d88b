/*
 * Shows long text full-screen: the text is wrapped once, shown a page at a time inside a
 * nine-slice frame, and scrolled one line per key press. One flag chooses between its own
 * background image and GameCanvas.backdrop, another hides the title graphic, and backSprite
 * supplies both the title and the lower-right button through different actions. When the text is
 * longer than a page, render adds a scrollbar whose thumb tracks scrollOffset. release returns the
 * sprite and every image slot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollListScreen extends Timer {
    private boolean hasBackground;
    private boolean hideTitle;
    private Sprite backSprite;
    private int spriteOffset;
    private String[] lines;
    private int scrollOffset;
    private int visibleLines;
    private int tileWidth;
    private int tileHeight;
    private Image[] images;

    public ScrollListScreen(String text, int titleFlag, boolean showBackground, boolean hideHeader) {
        spriteOffset = 0;
        hideTitle = hideHeader;
        hasBackground = showBackground;
        lines = GameCanvas.wrapText(text, 174);
        // The text area is 196 px tall; with a 16 px font, this is 196 / 18 = 10 lines.
        visibleLines = 196 / (GameCanvas.getFontHeight() + 2);

        images = new Image[4];
        images[0] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212677) + ".png");
        images[1] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212682) + ".png");
        images[2] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212683) + ".png");
        // images[3] is loaded only when a background is requested, and render reads it only under
        // the same flag.
        if (showBackground) {
            images[3] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212688) + ".png");
        }
        tileWidth = images[0].getWidth() / 3;
        tileHeight = images[0].getHeight() / 3;

        backSprite = new Sprite(
            GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103815) + ".sprite"),
            GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326606) + ".png")
        );
    }

    public final void render(Graphics g) {
        if (hasBackground) {
            g.drawImage(images[3], 0, 0, 0);
        } else {
            g.drawImage(GameCanvas.backdrop, 0, 0, 0);
        }

        if (!hideTitle) {
            // The title action is 4 plus spriteOffset, which the constructor sets to 0.
            backSprite.setAction(4 + spriteOffset);
            backSprite.setPosition(backSprite.getWidth() / 2, 39);
            backSprite.paint(g);
        }

        backSprite.setAction(3);
        // Frame 1 is set here only under this condition.
        if (active && remaining > 0 && value == -7) {
            backSprite.setFrame(1);
        }
        backSprite.setPosition(240 - backSprite.getWidth() / 2 - 3, 317);
        backSprite.paint(g);

        // 绘制边框
        int frameX = 15;
        int frameY = 45;
        int frameW = 210;
        int frameH = 230;
        // The frame is 210 by 230 at (15, 45); with 20 px cells, this gives 8 edge cells across
        // and 9 down between the corners, with the corners drawn last.
        if (images[0] != null) {
            int hCount = frameW / tileWidth - 2;
            int vCount = frameH / tileHeight - 2;
            for (int i = 0; i < hCount; i++) {
                drawTile(g, frameX + tileWidth + i * tileWidth, frameY, 1);
                drawTile(g, frameX + tileWidth + i * tileWidth, frameY + frameH - tileHeight, 7);
            }
            for (int j = 0; j < vCount; j++) {
                drawTile(g, frameX, frameY + tileHeight + j * tileHeight, 3);
                drawTile(g, frameX + frameW - tileWidth, frameY + tileHeight + j * tileHeight, 5);
            }
            for (int j = 0; j < vCount; j++) {
                for (int i = 0; i < hCount; i++) {
                    drawTile(g, frameX + tileWidth + i * tileWidth, frameY + tileHeight + j * tileHeight, 4);
                }
            }
            drawTile(g, frameX, frameY, 0);
            drawTile(g, frameX + frameW - tileWidth, frameY, 2);
            drawTile(g, frameX, frameY + frameH - tileHeight, 6);
            drawTile(g, frameX + frameW - tileWidth, frameY + frameH - tileHeight, 8);
        }

        // 绘制文本
        g.setColor(13892095);
        // Lines are drawn from scrollOffset until the page is full or the text runs out.
        for (int i = 0; i < visibleLines && i + scrollOffset < lines.length; i++) {
            g.drawString(lines[i + scrollOffset], 29, 62 + i * (GameCanvas.getFontHeight() + 2) + 1, 0);
        }

        // 文本超出可见行数时绘制滚动条
        if (visibleLines < lines.length) {
            // The track spans y 62 to 258 (196 px) and is cut from three equal thirds of
            // images[1]: top cap, bottom cap, then repeated middle cells.
            g.setClip(209, 62, images[1].getWidth(), images[1].getHeight() / 3);
            g.drawImage(images[1], 209, 62, 0);
            g.setClip(209, 258 - images[1].getHeight() / 3, images[1].getWidth(), images[1].getHeight() / 3);
            g.drawImage(images[1], 209, 258 - images[1].getHeight(), 0);
            // With a third of 8 px, (196 - 16) / 8 = 22 middle cells fill y 70 to 246.
            int steps = (196 - (images[1].getHeight() / 3 << 1)) / (images[1].getHeight() / 3);
            for (int i = 0; i < steps; i++) {
                g.setClip(209, 62 + images[1].getHeight() / 3 + i * images[1].getHeight() / 3, images[1].getWidth(), images[1].getHeight() / 3);
                g.drawImage(images[1], 209, 62 + i * images[1].getHeight() / 3, 0);
            }
            // This extra middle cell ends at the bottom cap, filling any space left when the track
            // minus the caps is not a multiple of the third.
            g.setClip(209, 258 - (images[1].getHeight() / 3 << 1), images[1].getWidth(), images[1].getHeight() / 3);
            g.drawImage(images[1], 209, 258 - images[1].getHeight(), 0);
            GameCanvas.setDefaultClip(g);
            // The thumb travels 196 minus its height minus 4 px over the scroll range; with a 12
            // px thumb, 30 lines and 10 visible, scrollOffset 20 gives 20 * 180 / 20 = 180, so y
            // 244. The enclosing check keeps the divisor above zero.
            g.drawImage(images[2], 210, 64 + scrollOffset * (196 - images[2].getHeight() - 4) / (lines.length - visibleLines), 0);
        }
    }

    // 按九宫格索引(0-8)裁剪绘制边框块
    private void drawTile(Graphics g, int x, int y, int tile) {
        // Cell tile is drawn from column tile % 3, row tile / 3, and indices outside 0..8 draw
        // nothing.
        if (tile < 0 || tile > 8) return;
        g.setClip(x, y, tileWidth, tileHeight);
        g.drawImage(images[0], x - tile % 3 * tileWidth, y - tile / 3 * tileHeight, 0);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Codes 56 and 50 are the MIDP number keys 8 and 2; with -2 and -1 they scroll down or up one
     * line, capped at lines.length - visibleLines and at 0.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case 56:
                if (scrollOffset < lines.length - visibleLines) {
                    scrollOffset++;
                }
                break;
            case -1:
            case 50:
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
        }
    }

    public final void release() {
        GameCanvas.releaseSprite(backSprite, true);
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                GameCanvas.releaseImage(this.images[i], true);
            }
        }
    }
}
