/*
 * Walks the title menu to help, scrolls it, and fast-forwards its page timer until achievement 0
 * unlocks. It then goes back and opens about, whose first line must differ from the one help
 * showed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class HelpAboutTest {
   /** Job 12: help scrolls within its text, a minute on it unlocks achievement 0, about shows its own text; back from each. */
   @Test
   public void helpScrollsAndAMinuteOnItUnlocksAchievementZeroThenAbout() {
      final Emulator game = Emulator.start();
      game.toTitle(-7);
      game.step(-5);
      game.step(-3);
      game.step(-3);
      game.step(-3);
      // Three steps down from the first entry reach help.
      game.step(-5, 3);
      Object help = game.get("helpScreen");
      String[] helpLines = (String[]) Emulator.get(help, "lines");
      game.step(-1);
      assertEquals(0, Emulator.get(help, "scrollOffset"));
      game.step(-2);
      assertEquals(1, Emulator.get(help, "scrollOffset"));

      final boolean[] achieved = (boolean[]) game.get("achieved");
      assertFalse(achieved[0]);
      // The timer is set three short of 12 * 60, the count for a minute, so the unlock comes
      // within a few frames.
      game.set("pageTimer", 12 * 60 - 3);
      game.until(new Emulator.Condition() {
         public boolean holds() {
            return achieved[0];
         }
      }, 2);

      game.step(-7, 1);
      game.step(-4);
      game.step(-5, 3);
      assertNotEquals(helpLines[0], ((String[]) Emulator.get(game.get("helpScreen"), "lines"))[0]);
      game.step(-7, 1);
   }
}
