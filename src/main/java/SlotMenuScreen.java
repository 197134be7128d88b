/*
 * Draws a four-row option menu on a tiled panel and tracks which row is selected. drawMenu builds
 * the panel from a 3x3 tile sheet through drawCell, then paints each row from mainSprite, and
 * finally the two nav buttons. Each row's action and frame are chosen from its type, the
 * selection, level and the inherited active, remaining and value fields. moveSelection changes the
 * selection with wrap-around, setLevel changes the frame of the type-0 row, and release frees the
 * sprites and images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotMenuScreen extends Timer {
    private Image[] images;
    private Sprite mainSprite;
    private Sprite navSprite;
    /**
     * One third of the tile sheet's width and height, since the sheet is treated as 3x3 equal
     * cells.
     */
    private int cellWidth;
    private int cellHeight;
    private int selected;
    /**
     * Frame shown for the type-0 row, drawn with action 10 when selected and 11 otherwise.
     */
    private int level;
    /**
     * Type of each menu row. Type 0 is drawn from level, and the other types use frames starting
     * at type * 3.
     */
    private byte[] slotTypes = new byte[] { 0, 1, 2, 3 };

    public SlotMenuScreen(int musicLevel) {
        this.mainSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103857) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326605) + ".png"));
        this.images = new Image[]{GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212688) + ".png"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212677) + ".png")};
        this.level = musicLevel;
        this.navSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103815) + ".sprite"), GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326606) + ".png"));
        this.cellWidth = this.images[1].getWidth() / 3;
        this.cellHeight = this.images[1].getHeight() / 3;
    }

    public final void setLevel(int musicLevel) {
        this.level = musicLevel;
    }

    // Draws one cell (0-8, row-major) of the 3x3 frame tile sheet.
    private void drawCell(Graphics g, int x, int y, int type) {
        if (type < 0 || type > 8) {
            return;
        }
        // Clipping to the cell, then shifting the sheet left by (type % 3) cells and up by (type /
        // 3) cells, leaves only that cell showing at x,y. For example, type 5 shifts by 2 widths
        // and 1 height. The full-screen clip is restored afterwards.
        g.setClip(x, y, this.cellWidth, this.cellHeight);
        g.drawImage(this.images[1], x - (type % 3) * this.cellWidth, y - (type / 3) * this.cellHeight, 0);
        g.setClip(0, 0, 240, 320);
    }

    public final int getSelected() {
        return this.selected;
    }

    public final void drawMenu(Graphics g) {
        Graphics g2 = g;
        g2.drawImage(this.images[0], 0, 0, 0);
        // The panel is 210 by 230 at (15,45), laid out so that edges and fill repeat between fixed
        // corner cells.
        int area_width = 210;
        int area_height = 230;
        int startX = 15;
        int startY = 45;
        int col;
        int row;
        int row2;
        int col2;
        if (this.images[0] != null) {

            // Inner columns and rows are the whole cells that fit, minus the two border cells:
            // with 30-pixel cells, 210 / 30 - 2 = 5 columns. Despite its name, row2 counts columns
            // in the first loop and rows in the second.
            col = (area_width / this.cellWidth) - 2;
            row = (area_height / this.cellHeight) - 2;
            row2 = -1;
            while (true) {
                row2++;
                if (row2 >= col) {
                    break;
                }
                // For each inner column, this draws the top edge at startY and the bottom edge one
                // cell above the panel's bottom.
                drawCell(g2, (this.cellWidth * 1) + startX + (this.cellWidth * row2), startY, 1);
                drawCell(g2, (this.cellWidth * 1) + startX + (this.cellWidth * row2), (startY + 230) - this.cellHeight, 7);
            }
            row2 = -1;
            while (true) {
                row2++;
                if (row2 >= row) {
                    break;
                }
                drawCell(g2, startX, (this.cellHeight * 1) + startY + (this.cellHeight * row2), 3);
                drawCell(g2, (startX + 210) - this.cellWidth, (this.cellHeight * 1) + startY + (this.cellHeight * row2), 5);
            }
            // The centre fill, type 4, covers every inner column of every inner row.
            for (row2 = 0; row2 < row; row2++) {
                col2 = -1;
                while (true) {
                    col2++;
                    if (col2 >= col) {
                        break;
                    }
                    drawCell(g2, (this.cellWidth * 1) + startX + (this.cellWidth * col2), (this.cellHeight * 1) + startY + (this.cellHeight * row2), 4);
                }
            }
            // Corners are drawn last so they sit on top of the edge runs.
            drawCell(g2, startX, startY, 0);
            drawCell(g2, (startX + 210) - this.cellWidth, startY, 2);
            drawCell(g2, startX, (startY + 230) - this.cellHeight, 6);
            drawCell(g2, (startX + 210) - this.cellWidth, (startY + 230) - this.cellHeight, 8);
        }
        this.mainSprite.setAction(6);
        this.mainSprite.setPosition(120, 90);
        this.mainSprite.paint(g2);
        // row is reused as the y of the first option; rows follow 29 pixels apart, at 148, 177,
        // 206 and 235.
        row = 148;
        for (col2 = 0; col2 < this.slotTypes.length; col2++) {
            this.mainSprite.setAction(3);
            if (this.selected == col2) {
                if (this.slotTypes[col2] == (byte) 0) {
                    this.mainSprite.setAction(10);
                    this.mainSprite.setFrame(this.level);
                } else if (!this.active || this.remaining <= 0 || !(this.value == 53 || this.value == -5)) {
                    this.mainSprite.setFrame(this.slotTypes[col2] * 3);
                } else {
                    this.mainSprite.setFrame((this.slotTypes[col2] * 3) + 1);
                }
                this.mainSprite.setPosition(120, (col2 * 29) + row);
                this.mainSprite.paint(g2);
            } else {
                if (this.slotTypes[col2] == (byte) 0) {
                    this.mainSprite.setAction(11);
                    this.mainSprite.setFrame(this.level);
                } else {
                    this.mainSprite.setFrame((this.slotTypes[col2] * 3) + 2);
                }
                this.mainSprite.setPosition(120, (col2 * 29) + row);
                this.mainSprite.paint(g2);
            }
        }
        this.navSprite.setAction(2);
        // Each nav button switches to frame 1 under the same inherited-state check, with value -6
        // for the left button and -7 for the right.
        if (this.active && this.remaining > 0 && this.value == -6) {
            this.navSprite.setFrame(1);
        }
        this.navSprite.setPosition((this.navSprite.getWidth() / 2) + 3, 317);
        this.navSprite.paint(g2);
        this.navSprite.setAction(3);
        if (this.active && this.remaining > 0 && this.value == -7) {
            this.navSprite.setFrame(1);
        }
        this.navSprite.setPosition((240 - (this.navSprite.getWidth() / 2)) - 3, 317);
        this.navSprite.paint(g2);
    }

    /**
     * Keys -2 and 56 move to the next row and -1 and 50 to the previous one, wrapping between 0
     * and the last row; other keys are ignored.
     */
    public final void moveSelection(int keyCode) {
        switch (keyCode) {
            case -2:
            case 56:
                if (this.selected != this.slotTypes.length - 1) {
                    this.selected++;
                    return;
                }
                this.selected = 0;
                return;
            case -1:
            case 50:
                if (this.selected != 0) {
                    this.selected--;
                    return;
                } else {
                    this.selected = this.slotTypes.length - 1;
                    return;
                }
            default:
                return;
        }
    }

    public final void release() {
        GameCanvas.releaseSprite(this.mainSprite, true);
        GameCanvas.releaseSprite(this.navSprite, true);
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                GameCanvas.releaseImage(this.images[i], true);
            }
        }
    }
}
