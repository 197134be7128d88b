/*
 * Shows a three-entry menu over a background image, drawing each entry as a frame of one sprite.
 * handleKey moves the highlighted index with wrap-around, getSelectedIndex reports the choice, and
 * release frees the image and the sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TierSelectScreen extends Timer {

    private Image[] images;

    private Sprite sprite = new Sprite(
            GameCanvas.loadSprite(new StringBuffer().append("/sprite/").append(GameCanvas.toHex(218103857)).append(".sprite").toString()),
            GameCanvas.loadImage(new StringBuffer().append("/png/").append(GameCanvas.toHex(201326605)).append(".png").toString())
    );

    /**
     * Each value picks a group of three consecutive frames: value*3 for the selected entry at
     * rest, +1 for the selected entry while pressed, +2 for an unselected entry. Value 4 uses
     * frames 12 to 14.
     */
    private byte[] tierValues = new byte[]{4, 0, 1};

    private int selectedIndex = 0;

    public final void paint(Graphics graphics) {
        graphics.drawImage(this.images[0], 0, 0, 0);

        sprite.setAnimation(0);
        sprite.setPosition(120, 130);
        sprite.draw(graphics);

        for (int i = 0; i < tierValues.length; i++) {
            if (selectedIndex == i) {
                sprite.setAnimation(1);
                // While the inherited timer runs for key 53 or -5, the selected entry shows its +1
                // frame as press feedback.
                if (this.active && this.remaining > 0 && (this.value == 53 || this.value == -5)) {
                    sprite.setFrame(tierValues[i] * 3 + 1);
                } else {
                    sprite.setFrame(tierValues[i] * 3);
                }
                // Entries are 31 pixels apart, at y 166, 197 and 228.
                sprite.setPosition(120, 166 + i * 31);
                sprite.draw(graphics);
            } else {
                sprite.setAnimation(1);
                sprite.setFrame(tierValues[i] * 3 + 2);
                sprite.setPosition(120, 166 + i * 31);
                sprite.draw(graphics);
            }
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void handleKey(int key) {
        switch (key) {
            case -2:
            case 56:
                // Move selection down
                if (selectedIndex != tierValues.length - 1) {
                    ++selectedIndex;
                } else {
                    selectedIndex = 0;
                }
                break;

            case -1:
            case 50:
                // Move selection up
                if (selectedIndex != 0) {
                    --selectedIndex;
                } else {
                    selectedIndex = tierValues.length - 1;
                }
                break;
        }
    }

    public final void release() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                GameCanvas.releaseImage(images[i], true);
            }
        }

        GameCanvas.releaseSprite(sprite, true);
    }

    /**
     * The sprite field initializer has already run by the time this body loads the background into
     * the single image slot.
     */
    public TierSelectScreen() {
        images = new Image[1];
        images[0] = GameCanvas.loadImage(new StringBuffer().append("/png/").append(GameCanvas.toHex(285212676)).append(".png").toString());
    }
}
