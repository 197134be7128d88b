import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {
   /** Job 1, in real time: logo frames, the logo animation, the sound prompt; left soft key plays the menu track. */
   @Test
   public void logoThenAnimationThenSoundPromptWhoseLeftKeyPlaysTheMenuTrack() {
      Emulator game = Emulator.start();
      assertEquals(0, game.state());
      assertNotNull(game.get("logo"));
      game.untilState(34, 10);
      game.untilState(12, 10);
      assertNull(game.get("music"));
      game.step(-6, 1);
      assertEquals(4, game.get("musicLevel"));
      assertEquals(0x21000003, game.get("musicId"));
      assertNotNull(game.get("music"));
      assertNotNull(game.get("titleMenu"));
   }
}
