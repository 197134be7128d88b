/*
 * Checks title-menu input: the first key only wakes the title, and after that the arrow keys move
 * selections that wrap at both ends in each list, as the asserts show.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class TitleMenuTest {
   /** Job 2: the first key only wakes the title; right picks settings and OK opens it. */
   @Test
   public void aKeyWakesTheTitleAndOkOpensThePickedEntry() {
      Emulator game = Emulator.start();
      game.toTitle(-7);
      Object title = game.get("titleMenu");
      // ready stays false until a first key, and that key leaves the selection at 0.
      assertEquals(false, Emulator.get(title, "ready"));
      game.step(-4);
      assertEquals(true, Emulator.get(title, "ready"));
      assertEquals(0, Emulator.get(title, "selected"));
      game.step(-4);
      assertEquals(1, Emulator.get(title, "selected"));
      game.step(-5, 5);
      assertNotNull(game.get("settingsMenu"));
   }

   /** The title, settings, a yes/no dialog and the achievement list each wrap at both ends. */
   @Test
   public void selectionsWrapAtBothEnds() {
      Emulator game = Emulator.start();
      game.toTitle(-7);
      Object title = game.get("titleMenu");
      // Wakes the title with OK; left from 0 then wraps to 5, the last of six entries.
      game.step(-5);
      game.step(-3);
      assertEquals(5, Emulator.get(title, "selected"));
      game.step(-4);
      assertEquals(0, Emulator.get(title, "selected"));

      game.step(-4);
      game.step(-5, 5);
      Object settings = game.get("settingsMenu");
      // In settings, up from 0 wraps to 3 and down from 3 back to 0, so there are four entries.
      game.step(-1);
      assertEquals(3, Emulator.get(settings, "selected"));
      game.step(-2);
      assertEquals(0, Emulator.get(settings, "selected"));
      game.step(-7, 1);

      // Two lefts from index 1 go 0 then 5, whose yes/no dialog opens as state 26 with selection
      // 0.
      game.step(-3);
      game.step(-3);
      game.step(-5, 26);
      Object dialog = game.get("confirmDialog");
      assertEquals(0, Emulator.get(dialog, "selected"));
      game.step(-1);
      assertEquals(1, Emulator.get(dialog, "selected"));
      game.step(-2);
      assertEquals(0, Emulator.get(dialog, "selected"));
      game.step(-7, 1);

      // Three lefts from 5 reach 2, the achievement list, in state 15.
      game.step(-3);
      game.step(-3);
      game.step(-3);
      game.step(-5, 15);
      Object list = game.get("achievementList");
      // Up from the top wraps to entry 21, shown in slot 6 of the visible rows; down then wraps
      // back to entry 0 with a scroll of 0.
      game.step(-1);
      assertEquals(21, Emulator.get(list, "cursorIndex"));
      assertEquals(6, Emulator.get(list, "cursorSlot"));
      game.step(-2);
      assertEquals(0, Emulator.get(list, "cursorIndex"));
      assertEquals(0, Emulator.get(list, "scrollOffset"));
   }
}
