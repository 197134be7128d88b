import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HideShowTest {
   /** Job 16: hiding drops the music and shows the pause screen; OK returns to the title with the music rebuilt. */
   @Test
   public void hidingPausesWithoutMusicAndOkResumesWithIt() {
      Emulator game = Emulator.start();
      game.toTitle(-6);
      Object music = game.get("music");
      game.hide();
      assertEquals(32, game.state());
      assertNull(game.get("music"));
      game.show();
      assertEquals(32, game.state());
      game.step(-5, 1);
      assertNotNull(game.get("music"));
      assertNotSame(music, game.get("music"));
   }

   /** Hidden twice while paused, OK still returns to where the game was; with music off none starts. */
   @Test
   public void aSecondHideStillResumesWhereTheGameWasAndMusicOffStaysOff() {
      Emulator game = Emulator.start();
      game.toTitle(-7);
      game.step(-5);
      game.step(-4);
      game.step(-5, 5);
      game.hide();
      game.show();
      game.hide();
      game.show();
      assertEquals(32, game.state());
      game.step(-5, 5);
      assertNull(game.get("music"));
   }
}
