/*
 * Shows a dialog box that types out wrapped text one character per paint, with an optional
 * portrait, a speaker frame, an animated cursor and a hint button. The constructor wraps the text
 * to 200 pixels and loads the images. paint draws everything and advances the typewriter, and
 * onKey finishes or skips the current line. Both methods share firstLine, visibleLines, charIndex
 * and lineDone, and both set finished, which the owner reads to close the box.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Wave banners and character message popups. */
public final class MessageBox extends Timer {
	/**
	 * A kind below 4 picks a portrait and a speaker frame; 4 or more shows only the dialog box and
	 * text.
	 */
	private int style;
	private boolean onLeft;
	private Image[] icons;
	private String[] lines;
	/**
	 * Holds the cursor frame between paints, because arrowSprite is switched between three
	 * sequences on every paint.
	 */
	private int cursorFrame;
	private Sprite arrowSprite;
	private Sprite hintSprite;
	/**
	 * Index of the wrapped line being typed or shown; visibleLines is only ever 0 (still typing)
	 * or 1 (line fully shown).
	 */
	private int firstLine;
	private int visibleLines;
	private int charIndex;
	private boolean lineDone;
	private int textTop;
	boolean finished;
	private int spriteHeight;
	/**
	 * Portrait resource ids indexed by kind 0..3; toHex turns each into a file name.
	 */
	private int[] iconIds = { 285212689, 285212690, 285212691, 285212692 };

	public MessageBox(String text, int kind, boolean onLeft) {
		/* text is wrapped to a width of 200 */
		this.lines = GameCanvas.wrapText(text, 200);
		this.style = kind;
		// The single slot stays null for kind 4 and above, which release checks for.
		icons = new Image[1];

		if (kind < 4) {
			icons[0] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(iconIds[kind]) + ".png");
		}

		this.onLeft = onLeft;

		arrowSprite = new Sprite(
				GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103818) + ".sprite"),
				GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326602) + ".png"));
		/* Hint button sits in the bottom-right dialog gutter. */
		hintSprite = new Sprite(
				GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103815) + ".sprite"),
				GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326606) + ".png"));
		/* centers one text line inside a 28-pixel box */
		textTop = (28 - (1 * (UiFonts.defaultFont.getHeight() + 2))) / 2;
		arrowSprite.setSequence(1);
		// Measured with sequence 1, the dialog background, so text rows can be placed from the
		// box's top edge.
		spriteHeight = arrowSprite.getHeight();

	}

	/**
	 * Maps style to a frame pair in sequence 0: the left frame is 2*offset and the right one
	 * 2*offset+1, so style 0 uses frames 2 or 3.
	 */
	private static final int[] offsets = { 1, 0, 2, 3 };

	public final void paint(Graphics g) {
		if (style < 4) {
			if (onLeft) {
				if (style == 0 || style == 3) {
					g.drawImage(icons[0], 0, 25, 0);
				} else {
					// Styles 1 and 2 on the left are drawn 40 pixels past the left edge.
					g.drawImage(icons[0], 0 - 40, 25, 0);
				}
			} else {
				if (style == 0 || style == 3) {
					g.drawImage(icons[0], (240 - icons[0].getWidth()), 25, 0);
				} else if (style == 2) {
					g.drawImage(icons[0], ((240 - icons[0].getWidth()) + 25), 25, 0);
				} else {
					g.drawImage(icons[0], ((240 - icons[0].getWidth()) + 40), 25, 0);
				}
			}

			// Resets the clip to the full 240x320 screen before the sprites are drawn.
			g.setClip(0, 0, 240, 320);
			/* speaker frame on the left or right side */
			if (onLeft) {
				arrowSprite.setSequence(0);
				arrowSprite.setFrame(offsets[style] << 1);
				arrowSprite.setPosition(arrowSprite.getWidth() / 2, 230);
				arrowSprite.paint(g);
			} else {
				arrowSprite.setSequence(0);
				arrowSprite.setFrame((offsets[style] << 1) + 1);
				arrowSprite.setPosition(240 - (arrowSprite.getWidth() / 2), 230);
				arrowSprite.paint(g);
			}
		}

		/* Dialog background. */
		arrowSprite.setSequence(1);
		arrowSprite.setPosition(120, 290);
		arrowSprite.paint(g);

		arrowSprite.setSequence(2);
		arrowSprite.setPosition((225 - (arrowSprite.getWidth() / 2)), 286);
		arrowSprite.setFrame(cursorFrame);
		arrowSprite.reset();
		// advanceFrame's result is saved and restored by setFrame on the next paint, so the cursor
		// animates one frame per paint.
		cursorFrame = arrowSprite.advanceFrame();
		arrowSprite.paint(g);

		hintSprite.setSequence(1);
		if (active && remaining > 0 && value == -7) {
			hintSprite.setFrame(1);
		}
		hintSprite.setPosition(240 - (hintSprite.getWidth() / 2) - 3, 317);
		hintSprite.paint(g);

		g.setColor(13892095);

		for (int i = 0; i < visibleLines; i++) {
			// The text starts 6 pixels below the box top (290 - spriteHeight) plus textTop; with
			// spriteHeight 40 and textTop 6 the first row is at 262.
			int textY = ((290 - spriteHeight + 6) + textTop) + (i * (GameCanvas.getFontHeight() + 2));
			g.drawString(lines[firstLine + i], 17, textY, 0);
		}

		// The length check keeps substring in range during the one paint where charIndex has just
		// passed the line end.
		if (firstLine + visibleLines < lines.length && charIndex <= lines[firstLine + visibleLines].length()) {
			int textY = ((290 - spriteHeight + 6) + textTop) + (visibleLines * (GameCanvas.getFontHeight() + 2));
			String currentLine = lines[firstLine + visibleLines].substring(0, charIndex);

			g.drawString(currentLine, 17, textY, 0);
		}

		if (firstLine >= lines.length) {
			finished = true;
			return;
		}

		/* typewriter effect: one more character per paint */
		if (!lineDone) {
			charIndex++;

			// A 5-character line takes six paints: charIndex goes 1..5, then 6 exceeds the length,
			// so the line counts as shown and typing stops.
			if (charIndex > lines[firstLine + visibleLines].length()) {
				charIndex = 0;
				visibleLines++;
				if (visibleLines >= 1) {
					lineDone = true;
				}
			}
		}
	}

	public final void onKey(int key) {
		// Once the last line is fully shown, any key closes the box.
		if (firstLine + visibleLines >= lines.length) {
			finished = true;
			return;
		}

		/* FIRE shows the whole current line or advances to the next one */
		switch (key) {
		default:
			return;
		case -5:
		case 53:
			if (!lineDone) {
				// The first press while typing shows the whole line at once.
				visibleLines = 1;
				charIndex = 0;
				lineDone = true;
				break;
			}

			// The second press drops the shown line and starts typing the next one from its first
			// character.
			visibleLines = 0;
			charIndex = 0;

			firstLine++;
			lineDone = false;

			if (firstLine + visibleLines >= lines.length) {
				finished = true;
			}
			break;
		}
	}

	public final void release() {
		GameCanvas.releaseSprite(arrowSprite, true);
		GameCanvas.releaseSprite(hintSprite, true);

		if (icons != null) {
			for (int i = 0; i < icons.length; i++) {
				if (icons[i] != null) {
					GameCanvas.releaseImage(icons[i], true);
				}
			}
		}
	}
}
