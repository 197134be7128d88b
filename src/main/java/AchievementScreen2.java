/*
 * Draws a scrolling achievement list and tracks the selection as a cursor slot (0 to 6) inside a
 * seven-row window plus a scroll offset into the GameCanvas achievement tables. The constructor
 * totals all achievement points and the unlocked ones, loads the sprites, images and bitmap font,
 * and measures the two row heights that paint uses for layout. handleKey moves the slot and offset
 * and recomputes cursorIndex, which getPage and getCursor expose. paint reads the same state, plus
 * the inherited timer fields, to show press feedback on the soft-key arrows. release frees what
 * the constructor loaded.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Achievement list with a points progress bar, seven visible rows, a scroll bar and two soft-key
 * arrows. Requires at least eight entries in GameCanvas.achievementGroups, because paint divides by
 * the entry count minus seven.
 */
public final class AchievementScreen2 extends Timer {
    private BitmapFont textFont;
    /**
     * Absolute index of the selected entry, set to cursorSlot plus scrollOffset after each
     * handleKey call; getPage uses it to pick a description.
     */
    private int cursorIndex;
    /**
     * Index of the first of the seven visible entries, kept by handleKey between 0 and
     * achievementGroups.length minus 7.
     */
    private int scrollOffset;
    /**
     * Position of the selection inside the visible window, from 0 to 6.
     */
    private int cursorSlot;
    private Sprite cursorSprite;
    private Sprite rowSprite;
    private Sprite buttonSprite;
    /**
     * Height of frame 1 of cursor animation 6, the normal row background; it is static, so every
     * new instance reassigns it.
     */
    private static int rowHeight;
    /**
     * Height of frame 0 of cursor animation 6, the highlighted row background; its difference from
     * rowHeight pushes the selected row and the rows after it down.
     */
    private static int selectedRowHeight;
    private Image[] images;
    /**
     * Sum of achievementScores for entries flagged in GameCanvas.achieved, computed once in the
     * constructor, so paint shows the totals as they were when the screen was built.
     */
    private int unlockedPoints;
    private int totalPoints;
    /**
     * Width of rowSprite in animation 2, cached so that every name starts at the same x whichever
     * animation a row switches to.
     */
    private int rowIconWidth;

    /**
     * Indexed by cursorIndex, so this table needs at least as many entries as
     * GameCanvas.achievementGroups.
     */
    private final String[] descriptions = new String[]{
        "仔细阅读游戏帮助，会对你有用的哦！\n\n完成条件：帮助界面停留1分钟",
        "哎，菜鸟表现就这样吧，鼓励一下再接再厉\n\n完成条件：首次获得D称号",
        "你已经成为一个初级飞行员了\n\n完成条件：首次获得C称号",
        "多打一些飞机,加油！\n\n完成条件：首次获得B称号",
        "有很大的进步哦！争取获得S！\n\n完成条件：首次获得A称号",
        "你的技术已经非常熟练了\n\n完成条件：首次获得S称号",
        "你已经消灭了一个小队的全部敌机\n\n完成条件：累计消灭30个敌人",
        "敌人一个基地的飞机都给你炸毁了\n\n完成条件：累计消灭80个敌人",
        "感受一下最大火力的爽快感吧\n\n完成条件：火力达到最大",
        "这能否激发你收集道具的欲望？\n\n完成条件：累计获得20个道具",
        "游戏的开发团队，谢谢观赏！\n\n完成条件：欣赏完制作者名单",
        "菜鸟能够通关真不容易，奖励一个！\n\n完成条件：通关评价获得D称号",
        "你躲过了弹雨，获得了胜利，这是嘉奖\n\n完成条件：通关评价获得C称号",
        "很多人都和你有一样的成就哦！加油加油。\n\n完成条件：通关评价获得B称号",
        "你的水平进步的太快了\n\n完成条件：通关评价获得A称号",
        "能达到你这个水平的，全国只有3%的玩家\n\n完成条件：通关评价获得S称号",
        "听说敌方的飞机制造厂在连夜加班，都是你害的！\n\n完成条件：累计消灭150个敌人",
        "敌方飞机制造厂的CEO已经跳楼自杀了\n\n完成条件：累计消灭300个敌人",
        "你和子弹之间的距离仅有0.01毫米\n\n完成条件：满血过任意一关",
        "你已经收集了太多的道具啦\n\n完成条件：累计获得50个道具",
        "你是在玩游戏，还是在表演？太有观赏性了！\n\n完成条件：游戏通关并且每关都获得S评价",
        "每个角色你都可以操控的这么完美，无人能及\n\n完成条件：三个角色均通关一次"
    };

    /**
     * Index 0 is centred in the header panel and index 1 in the black footer strip.
     */
    private String[] tips = new String[]{
        "成就有金、银、铜三种难度区分",
        "点击即可查看成就的详细信息"
    };

    public AchievementScreen2() {
        this.cursorIndex = 0;
        this.scrollOffset = 0;
        this.cursorSlot = 0;
        this.totalPoints = 0;
        int i;

        // Totals every entry's points; paint divides by this to get the progress bar width.
        for (i = 0; i < GameCanvas.achievementScores.length; ++i) {
            this.totalPoints += GameCanvas.achievementScores[i];
        }

        this.unlockedPoints = 0;

        // Indexes achievementScores with achieved's indices, so the points table must
        // be at least as long.
        for (i = 0; i < GameCanvas.achieved.length; ++i) {
            if (GameCanvas.achieved[i]) {
                this.unlockedPoints += GameCanvas.achievementScores[i];
            }
        }

        // One cursor sprite serves the header panels, the row backgrounds and the scroll bar
        // frame, so paint switches its animation before each draw.
        this.cursorSprite = new Sprite(GameCanvas.loadSprite(new StringBuffer().append("/sprite/").append(GameCanvas.toHex(218103820)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer().append("/png/").append(GameCanvas.toHex(201326597)).append(".png").toString()));
        this.rowSprite = new Sprite(GameCanvas.loadSprite(new StringBuffer().append("/sprite/").append(GameCanvas.toHex(218103816)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer().append("/png/").append(GameCanvas.toHex(201326604)).append(".png").toString()));
        this.rowSprite.setAnimation(2);
        this.rowIconWidth = this.rowSprite.getWidth();
        this.buttonSprite = new Sprite(GameCanvas.loadSprite(new StringBuffer().append("/sprite/").append(GameCanvas.toHex(218103812)).append(".sprite").toString()), GameCanvas.loadImage(new StringBuffer().append("/png/").append(GameCanvas.toHex(201326608)).append(".png").toString()));
        // Slots: 0 background, 1 scroll thumb, 2 drawn as two clipped bands on the scroll bar, 3
        // progress bar fill, 4 the eleven-glyph number strip.
        this.images = new Image[5];
        this.images[0] = GameCanvas.loadImage(new StringBuffer().append("/png/").append(GameCanvas.toHex(285212676)).append(".png").toString());
        this.images[1] = GameCanvas.loadImage(new StringBuffer().append("/png/").append(GameCanvas.toHex(285212680)).append(".png").toString());
        this.images[2] = GameCanvas.loadImage(new StringBuffer().append("/png/").append(GameCanvas.toHex(285212681)).append(".png").toString());
        this.images[3] = GameCanvas.loadImage(new StringBuffer().append("/png/").append(GameCanvas.toHex(285212679)).append(".png").toString());
        this.images[4] = GameCanvas.loadImage(new StringBuffer().append("/png/").append(GameCanvas.toHex(285212678)).append(".png").toString());
        // Height is read after each setFrame because the two frames can differ in size; frame 0 is
        // left current afterwards.
        this.cursorSprite.setAnimation(6);
        this.cursorSprite.setFrame(1);
        AchievementScreen2.rowHeight = this.cursorSprite.getHeight();
        this.cursorSprite.setFrame(0);
        AchievementScreen2.selectedRowHeight = this.cursorSprite.getHeight();
        this.textFont = new BitmapFont(new StringBuffer().append("/tbl/").append(GameCanvas.toHex(301989889)).append(".tbl").toString(), new StringBuffer().append("/png/").append(GameCanvas.toHex(301989888)).append(".png").toString(), 13, 13);
    }

    public final String getPage() {
        return this.descriptions[this.cursorIndex];
    }

    public final int getCursor() {
        return this.cursorIndex;
    }

    // Draws digits and '/' from an 11-glyph strip image, right-aligned at a fixed spot
    private void drawNumber(Graphics g, String str, int xPos, int yPos, int offset) {
        if (this.images[4] != null) {
            // Glyph width is the strip width divided by 11. For "30/120" with an 88-pixel strip,
            // each glyph is 8 wide and the text starts at 205 - 48 = 157, so its right edge stays
            // at 205; the strip's bottom sits at y 31.
            int xStart = 205 - str.length() * (this.images[4].getWidth() / 11);
            int yStart = 31 - this.images[4].getHeight();

            for (int i = 0; i < str.length(); ++i) {
                char ch = str.charAt(i);
                int xDraw = xStart + i * (this.images[4].getWidth() / 11);
                int xOffset = 0;
                if (this.images[4] != null) {
                    char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/'};
                    for (int idx = 0; idx < digits.length; ++idx) {
                        if (ch == digits[idx]) {
                            // The strip is drawn shifted left by the glyph's slot and clipped to
                            // one cell, so '/' at slot 10 with 8-pixel glyphs shifts by 80. A
                            // character not in the table draws nothing but still takes up a cell.
                            xOffset = idx * (this.images[4].getWidth() / 11);
                            g.setClip(xDraw, yStart, this.images[4].getWidth() / 11, this.images[4].getHeight());
                            g.drawImage(this.images[4], xDraw - xOffset, yStart, 0);
                            // The clip goes back to the full 240x320 screen so later drawing is
                            // not confined to this glyph cell.
                            g.setClip(0, 0, 240, 320);
                            break;
                        }
                    }
                }
            }
        }
    }

    public final void paint(Graphics g) {
        int pressOffset;
        g.drawImage(this.images[0], 0, 0, 0);
        this.cursorSprite.setAnimation(0);
        this.cursorSprite.setPosition(120, 40);
        this.cursorSprite.draw(g);
        // The fill is clipped to the unlocked share of its width: 30 of 120 points with a
        // 100-pixel image gives a 25-pixel clip. Integer division rounds down, so the bar is full
        // only when the unlocked points reach the total.
        g.setClip(105, 34, this.unlockedPoints * this.images[3].getWidth() / this.totalPoints, this.images[3].getHeight());
        g.drawImage(this.images[3], 105, 34, 0);
        g.setClip(0, 0, 240, 320);
        this.drawNumber(g, new StringBuffer().append(String.valueOf(this.unlockedPoints)).append("/").append(this.totalPoints).toString(), 205, 31, 40);
        this.cursorSprite.setAnimation(1);
        this.cursorSprite.setPosition(120, 67);
        this.cursorSprite.draw(g);
        this.textFont.drawString(g, this.tips[0], 120 - this.textFont.getCharWidth() * this.tips[0].length() / 2, 52, 0);

        int row;
        // row is the absolute index into the GameCanvas tables and row - scrollOffset its slot on
        // screen; slots start at y 110 and are rowHeight + 4 apart.
        for (row = this.scrollOffset; row < this.scrollOffset + 7; ++row) {
            // Rows above the cursor use the normal background at the unshifted position; with
            // rowHeight 20, slot 1 sits at y 134.
            if (row - this.scrollOffset < this.cursorSlot) {
                this.cursorSprite.setAnimation(6);
                this.cursorSprite.setFrame(1);
                this.cursorSprite.setPosition(this.cursorSprite.getWidth() / 2, 110 + (row - this.scrollOffset) * (AchievementScreen2.rowHeight + 4));
                this.cursorSprite.draw(g);
                if (GameCanvas.achieved[row]) {
                    this.rowSprite.setAnimation(2);
                } else {
                    this.rowSprite.setAnimation(3);
                }

                this.rowSprite.setFrame(GameCanvas.achievementGroups[row]);
                this.rowSprite.setPosition(12 + this.rowSprite.getWidth() / 2, 110 + (row - this.scrollOffset) * (AchievementScreen2.rowHeight + 4) - 2);
                this.rowSprite.draw(g);
                this.textFont.drawString(g, GameCanvas.achievementNames[row], 12 + this.rowIconWidth + 12, 110 + (row - this.scrollOffset) * (AchievementScreen2.rowHeight + 4) - 2 - this.textFont.getCharHeight(), 0);
            } else if (row - this.scrollOffset == this.cursorSlot) {
                this.cursorSprite.setAnimation(6);
                this.cursorSprite.setFrame(0);
                this.cursorSprite.setPosition(this.cursorSprite.getWidth() / 2, 110 + (row - this.scrollOffset) * (AchievementScreen2.rowHeight + 4) + (AchievementScreen2.selectedRowHeight - AchievementScreen2.rowHeight));
                this.cursorSprite.draw(g);
                if (GameCanvas.achieved[row]) {
                    this.rowSprite.setAnimation(2);
                } else {
                    this.rowSprite.setAnimation(3);
                }

                this.rowSprite.setFrame(GameCanvas.achievementGroups[row]);
                this.rowSprite.setPosition(12 + this.rowSprite.getWidth() / 2, 110 + (row - this.scrollOffset) * (AchievementScreen2.rowHeight + 4) + (AchievementScreen2.selectedRowHeight - AchievementScreen2.rowHeight) - 18);
                this.rowSprite.draw(g);
                this.textFont.drawString(g, GameCanvas.achievementNames[row], 12 + this.rowIconWidth + 12, 110 + (row - this.scrollOffset) * (AchievementScreen2.rowHeight + 4) + (AchievementScreen2.selectedRowHeight - AchievementScreen2.rowHeight) - 18 - this.textFont.getCharHeight(), 0);
                this.textFont.drawString(g, new StringBuffer().append("成就").append(GameCanvas.achievementScores[row]).append("点").toString(), 12 + this.rowIconWidth + 12, 110 + (row - this.scrollOffset) * (AchievementScreen2.rowHeight + 4) + (AchievementScreen2.selectedRowHeight - AchievementScreen2.rowHeight) - 2 - this.textFont.getCharHeight(), 0);
            } else {
                this.cursorSprite.setAnimation(6);
                this.cursorSprite.setFrame(1);
                this.cursorSprite.setPosition(this.cursorSprite.getWidth() / 2, 110 + (row - this.scrollOffset) * (AchievementScreen2.rowHeight + 4) + (AchievementScreen2.selectedRowHeight - AchievementScreen2.rowHeight));
                this.cursorSprite.draw(g);
                if (GameCanvas.achieved[row]) {
                    this.rowSprite.setAnimation(2);
                } else {
                    this.rowSprite.setAnimation(3);
                }

                this.rowSprite.setFrame(GameCanvas.achievementGroups[row]);
                this.rowSprite.setPosition(12 + this.rowSprite.getWidth() / 2, 110 + (row - this.scrollOffset) * (AchievementScreen2.rowHeight + 4) + (AchievementScreen2.selectedRowHeight - AchievementScreen2.rowHeight) - 2);
                this.rowSprite.draw(g);
                this.textFont.drawString(g, GameCanvas.achievementNames[row], 12 + this.rowIconWidth + 12, 110 + (row - this.scrollOffset) * (AchievementScreen2.rowHeight + 4) + (AchievementScreen2.selectedRowHeight - AchievementScreen2.rowHeight) - 2 - this.textFont.getCharHeight(), 0);
            }
        }

        // The black strip gives the footer hint a solid background over the bottom of the list.
        g.setColor(0);
        g.fillRect(0, 278, 240, 17);
        this.textFont.drawString(g, this.tips[1], 120 - this.textFont.getCharWidth() * this.tips[1].length() / 2, 280, 0);
        this.cursorSprite.setAnimation(2);
        this.cursorSprite.setPosition(230, 275);
        this.cursorSprite.draw(g);
        // The first band clips the top 6 pixels of images[2] at the top of the scroll bar frame.
        // The second draws the image at 261 but clips from 267, so its next 6 pixels appear near
        // the bottom.
        g.setClip(230 - this.images[2].getWidth() / 2, 275 - this.cursorSprite.getHeight() + 2, this.images[2].getWidth(), 6);
        g.drawImage(this.images[2], 230 - this.images[2].getWidth() / 2, 275 - this.cursorSprite.getHeight() + 2, 0);
        g.setClip(229 - this.images[2].getWidth() / 2, 267, this.images[2].getWidth(), 6);
        g.drawImage(this.images[2], 229 - this.images[2].getWidth() / 2, 261, 0);
        g.setClip(0, 0, 240, 320);
        // Reuses row to hold the thumb's travel distance in pixels.
        row = 261 - (275 - this.cursorSprite.getHeight() + 5 + this.images[1].getHeight());
        // The thumb position scales scrollOffset by its maximum. With 22 entries the maximum is
        // 15, so offset 15 puts the thumb at the end of its travel and offset 0 at the top.
        g.drawImage(this.images[1], 229 - this.images[1].getWidth() / 2, 275 - this.cursorSprite.getHeight() + 10 + this.scrollOffset * row / (GameCanvas.achievementGroups.length - 7), 0);
        this.buttonSprite.setAnimation(1);
        // While the timer still runs for key -6, the left arrow drops 5 px as press
        // feedback. Key -7 does the same for the right arrow.
        if (this.active && this.remaining > 0 && this.value == -6) {
            pressOffset = 5;
        } else {
            pressOffset = 0;
        }

        this.buttonSprite.setPosition(this.buttonSprite.getWidth() / 2 + 3, pressOffset + 315);
        this.buttonSprite.draw(g);
        this.buttonSprite.setAnimation(2);
        if (this.active && this.remaining > 0 && this.value == -7) {
            pressOffset = 5;
        } else {
            pressOffset = 0;
        }

        this.buttonSprite.setPosition(240 - this.buttonSprite.getWidth() / 2 - 3, pressOffset + 315);
        this.buttonSprite.draw(g);
    }

    public final void handleKey(int key) {
        switch (key) {
            case -2:
            case 56:
                // Moving down advances the slot up to 6, then scrolls the window, and past the
                // last entry wraps to the first with slot and offset both 0. With 22 entries the
                // last reachable index is 6 + 15 = 21.
                if (this.cursorSlot < 6) {
                    ++this.cursorSlot;
                } else if (this.scrollOffset < GameCanvas.achievementGroups.length - 7) {
                    ++this.scrollOffset;
                } else {
                    this.scrollOffset = 0;
                    this.cursorSlot = 0;
                }
                break;
            case -1:
            case 50:
                // Moving up mirrors this, wrapping from the first entry to the last window with
                // the cursor on its bottom slot.
                if (this.cursorSlot > 0) {
                    --this.cursorSlot;
                } else if (this.scrollOffset > 0) {
                    --this.scrollOffset;
                } else {
                    this.cursorSlot = 6;
                    this.scrollOffset = GameCanvas.achievementGroups.length - 7;
                }
        }

        // Recomputed after every key, including keys that match no case, so cursorIndex stays in
        // step with the slot and offset that paint uses.
        this.cursorIndex = this.cursorSlot + this.scrollOffset;
    }

    public final void release() {
        GameCanvas.releaseSprite(this.cursorSprite, true);
        GameCanvas.releaseSprite(this.buttonSprite, true);
        GameCanvas.releaseSprite(this.rowSprite, true);
        if (this.images != null) {
            for (int i = 0; i < this.images.length; ++i) {
                GameCanvas.releaseImage(this.images[i], true);
            }
        }

        this.textFont.release();
    }
}
