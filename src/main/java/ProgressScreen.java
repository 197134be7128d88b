/*
 * Shows a progress indicator inside a nine-slice frame over a background, with one button in the
 * lower-right corner. Each step of progress is a separate action of progressSprite. advance moves
 * to the next action until the last one, and isFinished reports when that last action has been
 * reached. paint draws the background, frame, indicator and button in that order on each call.
 * dispose releases both sprites and both images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressScreen extends Timer {
    private Sprite progressSprite;
    private Sprite buttonSprite;
    private Image[] images;
    private int progress;
    private int frameCount;
    private int tileWidth;
    private int tileHeight;

    public ProgressScreen() {
        progressSprite = new Sprite(
            GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103839) + ".sprite"),
            GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326624) + ".png")
        );
        // The number of actions in the sprite sets how many progress steps exist.
        frameCount = progressSprite.getActionCount();

        images = new Image[2];
        images[0] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212677) + ".png");
        images[1] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212676) + ".png");
        tileWidth = images[0].getWidth() / 3;
        tileHeight = images[0].getHeight() / 3;

        buttonSprite = new Sprite(
            GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103815) + ".sprite"),
            GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326606) + ".png")
        );
    }

    public final boolean isFinished() {
        // progress runs from 0 to frameCount - 1, so with 5 actions, four calls to advance finish
        // it.
        return progress >= frameCount - 1;
    }

    public final void advance() {
        // The guard keeps progress from ever passing the last action index.
        if (!isFinished()) {
            progress++;
            progressSprite.setAction(progress);
        }
    }

    public final void paint(Graphics g) {
        g.drawImage(images[1], 0, 0, 0);

        // 绘制边框
        int travelStart = 10;
        int travelY = 80;
        int frameWidth = 220;
        int frameHeight = 160;

        // This uses the same nine-slice layout as the other framed screens: edges, then centre
        // cells, then corners, and it is skipped if the tile sheet did not load. With 20 px cells,
        // the 220 by 160 frame gets 9 edge cells across and 6 down.
        if (images[0] != null) {
            int horizontalCount = frameWidth / tileWidth - 2;
            int verticalCount = frameHeight / tileHeight - 2;

            for (int i = 0; i < horizontalCount; i++) {
                drawTile(g, travelStart + tileWidth + i * tileWidth, travelY, 1);
                drawTile(g, travelStart + tileWidth + i * tileWidth, travelY + frameHeight - tileHeight, 7);
            }
            for (int j = 0; j < verticalCount; j++) {
                drawTile(g, travelStart, travelY + tileHeight + j * tileHeight, 3);
                drawTile(g, travelStart + frameWidth - tileWidth, travelY + tileHeight + j * tileHeight, 5);
            }
            for (int j = 0; j < verticalCount; j++) {
                for (int i = 0; i < horizontalCount; i++) {
                    drawTile(g, travelStart + tileWidth + i * tileWidth, travelY + tileHeight + j * tileHeight, 4);
                }
            }
            drawTile(g, travelStart, travelY, 0);
            drawTile(g, travelStart + frameWidth - tileWidth, travelY, 2);
            drawTile(g, travelStart, travelY + frameHeight - tileHeight, 6);
            drawTile(g, travelStart + frameWidth - tileWidth, travelY + frameHeight - tileHeight, 8);
        }

        // 绘制进度条
        progressSprite.setPosition(120, 160 + progressSprite.getHeight() / 2);
        progressSprite.paint(g);

        // 绘制按钮
        buttonSprite.setAction(1);
        // The button uses frame 1 while the inherited active flag is set, remaining is positive
        // and value is -7, 53 or -5, and frame 0 otherwise.
        if (active && remaining > 0 && (value == -7 || value == 53 || value == -5)) {
            buttonSprite.setFrame(1);
        } else {
            buttonSprite.setFrame(0);
        }
        buttonSprite.setPosition(240 - buttonSprite.getWidth() / 2 - 3, 317);
        buttonSprite.paint(g);
    }

    // 按九宫格索引(0-8)裁剪绘制边框块
    private void drawTile(Graphics g, int x, int y, int tile) {
        // Indices outside 0..8 draw nothing; cell tile is taken from column tile % 3, row tile / 3
        // of the sheet.
        if (tile < 0 || tile > 8) return;
        g.setClip(x, y, tileWidth, tileHeight);
        g.drawImage(images[0], x - tile % 3 * tileWidth, y - tile / 3 * tileHeight, 0);
        // This leaves a full-screen clip behind rather than the caller's clip.
        g.setClip(0, 0, 240, 320);
    }

    public final void dispose() {
        GameCanvas.releaseSprite(progressSprite, true);
        GameCanvas.releaseSprite(buttonSprite, true);
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                GameCanvas.releaseImage(images[i], true);
            }
        }
    }
}
