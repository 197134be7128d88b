/*
 * Draws a results page: the background, a stage banner, three label/value rows, a grade mark and a
 * left soft-key button. Every element except the button comes from a different action of
 * killSprite, which gets a new action, frame and position before each paint call. values is stored
 * as given and read at indices 0..2, so it must hold at least three strings.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Result screen: three labelled values plus frames picked by stage and grade.
 */
public final class ResultScreen extends Timer {
    private String[] values;
    private Sprite killSprite;
    private Sprite backSprite;
    private Image[] backgroundImages;
    private BitmapFont font;
    private int stage;
    private int grade;
    private static final String[] labels = { "消灭敌兵", "剩余HP", "通关时间" };

    public ResultScreen(int stage, String[] values, int grade) {
        this.stage = stage;

        killSprite = new Sprite(
            GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103817) + ".sprite"),
            GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326603) + ".png")
        );
        backSprite = new Sprite(
            GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103812) + ".sprite"),
            GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326608) + ".png")
        );

        backgroundImages = new Image[1];
        backgroundImages[0] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212676) + ".png"); // 背景图

        this.values = values;
        this.grade = grade;
        font = new BitmapFont("/tbl/" + GameCanvas.toHex(301989891) + ".tbl",
                              "/png/" + GameCanvas.toHex(301989890) + ".png", 12, 14);
    }

    public final void paint(Graphics g) {
        g.drawImage(backgroundImages[0], 0, 0, 0);

        killSprite.setAction(0);
        // The stage selects the banner frame in action 0, and action 1 is drawn directly beneath
        // it.
        killSprite.setFrame(stage);
        killSprite.setPosition(killSprite.getWidth() / 2, 78);
        killSprite.paint(g);

        killSprite.setAction(1);
        killSprite.setPosition(killSprite.getWidth() / 2, 78 + killSprite.getHeight());
        killSprite.paint(g);

        // Rows are 33 px apart starting at y 137, so the third row sits at y 203; labels and
        // values sit just above each row's plate, offset by the font's character height.
        for (int i = 0; i < 3; i++) {
            killSprite.setAction(2);
            killSprite.setFrame(i);
            killSprite.setPosition(120, 137 + i * 33);
            killSprite.paint(g);

            // The position uses killSprite's width while action 2 is set, so the label and value
            // line up with the plate drawn just before them.
            font.drawString(g, labels[i], 120 - killSprite.getWidth() / 2 + 25, 137 + i * 33 - 2 - font.getCharHeight(), 0);
            // The value's x is 145 px right of the label's, and anchor 8 is passed to the font.
            font.drawString(g, values[i], 120 - killSprite.getWidth() / 2 + 170, 137 + i * 33 - 2 - font.getCharHeight(), 8);
        }

        killSprite.setAction(3);
        killSprite.setPosition(240 - killSprite.getWidth() / 2, 259);
        killSprite.paint(g);

        killSprite.setAction(4);
        // The grade selects the frame of action 4, which is drawn over action 3 slightly left and
        // up.
        killSprite.setFrame(grade);
        killSprite.setPosition(240 - killSprite.getWidth() / 2 - 5, 256);
        killSprite.paint(g);

        backSprite.setAction(1);
        int yOffset = 0;
        // The button drops 5 px while the inherited active flag is set, remaining is positive and
        // value is -6.
        if (active && remaining > 0 && value == -6) {
            yOffset = 5;
        }
        backSprite.setPosition(backSprite.getWidth() / 2 + 3, yOffset + 315);
        backSprite.paint(g);
    }

    public final void dispose() {
        if (backgroundImages != null) {
            for (int i = 0; i < backgroundImages.length; i++) {
                GameCanvas.releaseImage(backgroundImages[i], true);
            }
        }
        GameCanvas.releaseSprite(killSprite, true);
        GameCanvas.releaseSprite(backSprite, true);
        font.release();
    }
}
