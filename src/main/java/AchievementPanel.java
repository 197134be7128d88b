/*
 * Shows one achievement's details as a framed panel over the shared backdrop: a badge, its name
 * and score, and word-wrapped description text that can scroll. The constructor loads every
 * sprite, image and font once, and it sizes the nine-slice cell and the number of visible text
 * lines. paint looks up the achievement arrays on GameCanvas by index and draws the text from the
 * stored scroll position. handleKey only moves scrollOffset between zero and the last full page,
 * and paint relies on that range for its line loop and its scrollbar thumb. dispose hands every
 * loaded resource back to GameCanvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementPanel {
    private int originX;
    private int originY;
    private String[] lines;
    private int index;
    private BitmapFont font;
    private int lineGap;
    private int visibleLines;
    private int scrollOffset;
    private Sprite headerSprite;
    private Sprite badgeSprite;
    private Image[] tileImages;
    private int tileWidth;
    private int tileHeight;
    private int badgeWidth;

    public AchievementPanel(String text, int itemIndex) {
        // The description is wrapped to 172 px once and lines never changes afterwards, so scroll
        // limits computed from its length stay valid.
        lines = GameCanvas.wrapText(text, 172);
        index = itemIndex;
        headerSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103820) + ".sprite"), 
                                 GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326597) + ".png"));
        badgeSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103816) + ".sprite"), 
                                GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326604) + ".png"));
        badgeSprite.setAction(2);
        // badgeWidth is read while action 2 is set, so the name offset in paint stays fixed even
        // when paint switches the badge to action 3.
        badgeWidth = badgeSprite.getWidth();
        tileImages = new Image[3];
        tileImages[0] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212677) + ".png");
        tileImages[1] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212682) + ".png");
        tileImages[2] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212683) + ".png");
        // tileImages[0] is a 3x3 grid of frame cells, so each cell is a third of the image in each
        // direction.
        tileWidth = tileImages[0].getWidth() / 3;
        tileHeight = tileImages[0].getHeight() / 3;
        originX = 13;
        originY = 81;
        lineGap = 2;
        // The text area is 74 px tall; with a font height of 16 and lineGap 2, this gives 74 / 18
        // = 4 lines.
        visibleLines = 74 / (GameCanvas.getFontHeight() + lineGap);
        font = new BitmapFont("/tbl/" + GameCanvas.toHex(301989889) + ".tbl", 
                             "/png/" + GameCanvas.toHex(301989888) + ".png", 13, 13);
    }

    public final void paint(Graphics g) {
        g.drawImage(GameCanvas.backdrop, 0, 0, 0);
        drawTileFrame(g, originX, originY, 220, 160);
        g.setColor(16770647);
        // The loop stops early when fewer than visibleLines lines remain after scrollOffset, so
        // the last page can be short.
        for (int i = 0; i < visibleLines && i + scrollOffset < lines.length; i++) {
            g.drawString(lines[i + scrollOffset], originX + 14, originY + 41 + i * (GameCanvas.getFontHeight() + lineGap), 0);
        }
        headerSprite.setAction(4);
        headerSprite.setPosition(originX + headerSprite.getWidth() / 2 + 2, originY + 17 + headerSprite.getHeight());
        headerSprite.paint(g);
        headerSprite.setAction(5);
        headerSprite.setPosition(originX + headerSprite.getWidth() / 2 + 2, originY + 123 + headerSprite.getHeight());
        headerSprite.paint(g);
        // index must be valid for achieved, achievementGroups, achievementNames and achievementScores
        // alike.
        if (GameCanvas.achieved[index]) {
            badgeSprite.setAction(2);
        } else {
            badgeSprite.setAction(3);
        }
        // The badge frame comes from the achievement's group, while action 2 or 3 reflects whether
        // it has been achieved.
        badgeSprite.setFrame(GameCanvas.achievementGroups[index]);
        badgeSprite.setPosition(originX + 12 + badgeSprite.getWidth() / 2, originY + 17 + headerSprite.getHeight() - 4);
        badgeSprite.paint(g);
        font.drawString(g, GameCanvas.achievementNames[index], originX + 24 + badgeWidth, originY + 19, 0);
        font.drawString(g, "成就" + GameCanvas.achievementScores[index] + "点", originX + 12, originY + 125, 0);
        // The scrollbar is drawn only when the text overflows, which also keeps lines.length -
        // visibleLines above zero for the division on the thumb line.
        if (visibleLines < lines.length) {
            // The track image is cut into three equal vertical thirds (top cap, repeating middle,
            // bottom cap), and each clip shows exactly one third.
            g.setClip(originX + 220 - 16, originY + 44, tileImages[1].getWidth(), tileImages[1].getHeight() / 3);
            g.drawImage(tileImages[1], originX + 220 - 16, originY + 44, 0);
            g.setClip(originX + 220 - 16, originY + 44 + 72 - tileImages[1].getHeight() / 3, tileImages[1].getWidth(), tileImages[1].getHeight() / 3);
            g.drawImage(tileImages[1], originX + 220 - 16, originY + 44 + 72 - tileImages[1].getHeight(), 0);
            // These are the middle cells between the two caps of the 72 px track; with a third of
            // 8 px, (72 - 16) / 8 = 7 cells cover offsets 8 to 64.
            int steps = (72 - (tileImages[1].getHeight() / 3 << 1)) / (tileImages[1].getHeight() / 3);
            for (int i = 0; i < steps; i++) {
                g.setClip(originX + 220 - 16, originY + 44 + tileImages[1].getHeight() / 3 + i * tileImages[1].getHeight() / 3, tileImages[1].getWidth(), tileImages[1].getHeight() / 3);
                g.drawImage(tileImages[1], originX + 220 - 16, originY + 44 + i * tileImages[1].getHeight() / 3, 0);
            }
            // This adds one more middle cell ending where the bottom cap starts, covering the
            // space the loop leaves when 72 minus both caps is not a multiple of the third.
            g.setClip(originX + 220 - 16, originY + 44 + 72 - (tileImages[1].getHeight() / 3 << 1), tileImages[1].getWidth(), tileImages[1].getHeight() / 3);
            g.drawImage(tileImages[1], originX + 220 - 16, originY + 44 + 72 - tileImages[1].getHeight(), 0);
            // The clip is reset before the thumb is drawn so the thumb is not cut by the last
            // track cell.
            GameCanvas.setDefaultClip(g);
            // The thumb travels 68 px minus its own height across the scroll range; with a 12 px
            // thumb, 10 lines and 4 visible, scrollOffset 3 gives 3 * 56 / 6 = 28 px down.
            g.drawImage(tileImages[2], originX + 220 - 15, originY + 46 + scrollOffset * (68 - tileImages[2].getHeight()) / (lines.length - visibleLines), 0);
        }
    }

    /**
     * Draws a nine-slice frame: edge cells repeat along the sides, the centre cell fills the
     * inside, and the corners are drawn last. With 20 px cells and a width of 220, 220 / 20 - 2 =
     * 9 edge cells fit between the corners. Nothing is drawn if the tile sheet did not load.
     */
    private void drawTileFrame(Graphics g, int x, int y, int width, int height) {
        if (tileImages[0] != null) {
            int hTiles = width / tileWidth - 2;
            int vTiles = height / tileHeight - 2;
            for (int i = 0; i < hTiles; i++) {
                drawTile(g, x + tileWidth + i * tileWidth, y, 1);
                drawTile(g, x + tileWidth + i * tileWidth, y + height - tileHeight, 7);
            }
            for (int j = 0; j < vTiles; j++) {
                drawTile(g, x, y + tileHeight + j * tileHeight, 3);
                drawTile(g, x + width - tileWidth, y + tileHeight + j * tileHeight, 5);
            }
            for (int j = 0; j < vTiles; j++) {
                for (int i = 0; i < hTiles; i++) {
                    drawTile(g, x + tileWidth + i * tileWidth, y + tileHeight + j * tileHeight, 4);
                }
            }
            drawTile(g, x, y, 0);
            drawTile(g, x + width - tileWidth, y, 2);
            drawTile(g, x, y + height - tileHeight, 6);
            drawTile(g, x + width - tileWidth, y + height - tileHeight, 8);
        }
    }

    // 按九宫格索引(0-8)裁剪绘制边框块
    private void drawTile(Graphics g, int x, int y, int tile) {
        // Cell tile sits at column tile % 3 and row tile / 3, and the sheet is shifted by that
        // many cells so the cell lands at x, y. For example, tile 5 draws the sheet at x - 2 *
        // tileWidth, y - tileHeight.
        if (tile >= 0 && tile <= 8) {
            g.setClip(x, y, tileWidth, tileHeight);
            g.drawImage(tileImages[0], x - tile % 3 * tileWidth, y - tile / 3 * tileHeight, 0);
            // This restores a full 240 by 320 clip rather than the caller's clip, so every caller
            // sees a full-screen clip afterwards.
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Codes 56 and 50 are the MIDP number keys 8 and 2; together with -2 and -1 they step the text
     * down or up by one line.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case 56:
                // The upper bound is lines.length - visibleLines; when the text fits, this is zero
                // or negative, so scrolling down does nothing.
                if (scrollOffset < lines.length - visibleLines) {
                    scrollOffset++;
                }
                break;
            case -1:
            case 50:
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
                break;
            default:
        }
    }

    public final void dispose() {
        if (tileImages != null) {
            for (int i = 0; i < tileImages.length; i++) {
                GameCanvas.releaseImage(tileImages[i], true);
            }
        }
        GameCanvas.releaseSprite(headerSprite, true);
        GameCanvas.releaseSprite(badgeSprite, true);
        font.release();
    }
}
