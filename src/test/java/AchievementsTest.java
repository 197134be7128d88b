import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AchievementsTest {
   /** Job 11: the list counts unlocked points; up wraps to the last entries; OK opens the detail, whose long text scrolls; back twice. */
   @Test
   public void listCountsPointsAndOpensAScrollingDetail() {
      Emulator game = Emulator.start();
      game.toTitle(-7);
      ((boolean[]) game.get("achieved"))[0] = true;
      game.step(-5);
      game.step(-4);
      game.step(-4);
      game.step(-5, 15);
      Object list = game.get("achievementList");
      assertEquals(15, Emulator.get(list, "unlockedPoints"));
      assertEquals(500, Emulator.get(list, "totalPoints"));

      game.step(-1);
      game.step(-1);
      assertEquals(20, Emulator.get(list, "cursorIndex"));
      game.step(-5, 16);
      Object detail = game.get("detailScreen");
      assertEquals(20, Emulator.get(detail, "index"));
      game.step(-2);
      game.step(-2);
      assertEquals(1, Emulator.get(detail, "scrollOffset"));
      game.step(-1);
      assertEquals(0, Emulator.get(detail, "scrollOffset"));

      game.step(-7, 15);
      game.step(-7, 1);
   }
}
