/*
 * Shared system-face, bold, large font from the standard MIDP Font constants.
 */
import javax.microedition.lcdui.Font;

public interface UiFonts {
   Font defaultFont = Font.getFont(0, 1, 8);
}
