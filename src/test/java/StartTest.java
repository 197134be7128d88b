import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
   @Test
   public void midletStartsOnTheLogo() {
      Emulator game = Emulator.start();
      assertEquals(0, game.state());
      game.untilState(34, 10);
      game.untilState(12, 10);
   }
}
