/*
 * Offers two choices, loading a save or starting over, drawn over a background with the current
 * player's portrait and a stage header. selection picks the highlighted option and the wrapped
 * help message shown below it; handleKey cycles the selection with wraparound and rewraps the
 * message. paint reuses titleSprite for both an animation and the option buttons, so it keeps the
 * animation frame in spriteFrame between calls. The inherited Timer state (active, remaining,
 * value) selects the alternate button frames and the soft-key offsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContinueMenu extends Timer {
    /**
     * Portrait ids indexed by player.kind, which must be 0..2.
     */
    private int[] iconIds = new int[] { 285212689, 285212690, 285212691 };
    private Sprite titleSprite;
    private Sprite centerSprite;
    private Sprite softKeySprite;
    private Sprite headerSprite;
    private int selection;
    private byte[] optionFrames;
    private Image[] images;
    private String[] wrappedMessages;
    private int spriteFrame;
    private static final String[] messages = new String[] { "读取记录继续游戏", "从新开始游戏,记录将被删除" };

    public ContinueMenu() {
        titleSprite = new Sprite(
            GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103857) + ".sprite"),
            GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326605) + ".png")
        );

        images = new Image[2];
        images[0] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212676) + ".png"); // 背景图
        // The portrait depends on player.kind, which must already be set when the menu is built.
        images[1] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(iconIds[GameCanvas.player.kind]) + ".png"); // 人物图

        // These are the base frame groups for each option; each option owns three consecutive
        // frames in action 1.
        optionFrames = new byte[] { 2, 3 };

        centerSprite = new Sprite(
            GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103818) + ".sprite"),
            GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326602) + ".png")
        );

        softKeySprite = new Sprite(
            GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103812) + ".sprite"),
            GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326608) + ".png")
        );

        headerSprite = new Sprite(
            GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103821) + ".sprite"),
            GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326612) + ".png")
        );

        // selection is still 0 here, so the first message is the one wrapped to 210 px.
        wrappedMessages = GameCanvas.wrapText(messages[selection], 210);
    }

    public final void paint(Graphics g) {
        g.drawImage(images[0], 0, 0, 0);
        // Every portrait other than kind 0 is shifted 40 px left.
        g.drawImage(images[1], GameCanvas.player.kind == 0 ? 0 : -40, 15, 0);

        headerSprite.setAction(GameCanvas.stage);
        headerSprite.setPosition(headerSprite.getWidth() / 2, headerSprite.getHeight());
        headerSprite.paint(g);

        titleSprite.setAction(2);
        titleSprite.setPosition(158, 190);
        // The animation frame from the previous paint is restored, advanced and stored again,
        // because the option loop below overwrites titleSprite's frame.
        titleSprite.setFrame(spriteFrame);
        titleSprite.nextFrame();
        spriteFrame = titleSprite.getFrame();
        titleSprite.paint(g);

        for (int i = 0; i < 2; i++) {
            if (selection == i) {
                titleSprite.setAction(1);
                if (active && remaining > 0 && (value == 53 || value == -5)) {
                    // The selected option shows frame base*3+1 under this condition and base*3
                    // otherwise, while unselected options use base*3+2; for example, option 1
                    // unselected gives 3*3+2 = 11.
                    titleSprite.setFrame(optionFrames[i] * 3 + 1);
                } else {
                    titleSprite.setFrame(optionFrames[i] * 3);
                }
                // Options are placed 31 px apart, starting at y 142.
                titleSprite.setPosition(158, 142 + i * 31);
                titleSprite.paint(g);
            } else {
                titleSprite.setAction(1);
                titleSprite.setFrame(optionFrames[i] * 3 + 2);
                titleSprite.setPosition(158, 142 + i * 31);
                titleSprite.paint(g);
            }
        }

        centerSprite.setAction(1);
        centerSprite.setPosition(120, 295);
        centerSprite.paint(g);

        g.setColor(13892095);
        for (int i = 0; i < wrappedMessages.length; i++) {
            // Message lines are stacked by font height, starting at y 250.
            g.drawString(wrappedMessages[i], 15, 246 + GameCanvas.getFontHeight() * i + 4, 0);
        }

        softKeySprite.setAction(1);
        int yOffset1 = 0;
        // The left soft-key sprite drops 5 px while the inherited state holds value -6; the right
        // one does the same for -7.
        if (active && remaining > 0 && value == -6) {
            yOffset1 = 5;
        }
        softKeySprite.setPosition(softKeySprite.getWidth() / 2 + 3, yOffset1 + 315);
        softKeySprite.paint(g);

        softKeySprite.setAction(2);
        int yOffset2 = 0;
        if (active && remaining > 0 && value == -7) {
            yOffset2 = 5;
        }
        softKeySprite.setPosition(240 - softKeySprite.getWidth() / 2 - 3, yOffset2 + 315);
        softKeySprite.paint(g);
    }

    public final int getSelected() {
        return selection;
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case 56:
                // Selection wraps from the last option to the first; optionFrames.length must
                // equal messages.length for messages[selection] to stay in range.
                if (selection == optionFrames.length - 1) {
                    selection = 0;
                } else {
                    selection++;
                }
                // The message is rewrapped only when the selection changes, not on every paint.
                wrappedMessages = GameCanvas.wrapText(messages[selection], 210);
                break;
            case -1:
            case 50:
                if (selection == 0) {
                    selection = optionFrames.length - 1;
                } else {
                    selection--;
                }
                wrappedMessages = GameCanvas.wrapText(messages[selection], 210);
        }
    }

    public final void release() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                GameCanvas.releaseImage(images[i], true);
            }
        }
        GameCanvas.releaseSprite(titleSprite, true);
        GameCanvas.releaseSprite(softKeySprite, true);
        GameCanvas.releaseSprite(centerSprite, true);
        GameCanvas.releaseSprite(headerSprite, true);
    }
}
