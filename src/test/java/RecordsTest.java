/*
 * Checks that record stores written by one emulated run are read back by the next;
 * Emulator.start("file") keeps the stores as files under Emulator.HOME. noStores runs before each
 * test and deletes every store file in each suite directory, so each test begins with no stores at
 * all.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class RecordsTest {
   @Before
   public void noStores() {
      // listFiles gives null for a missing or unreadable directory, and both loop conditions guard
      // against that.
      File[] suites = Emulator.HOME.listFiles();
      for (int i = 0; suites != null && i < suites.length; i++) {
         File[] stores = suites[i].listFiles();
         for (int j = 0; stores != null && j < stores.length; j++) {
            stores[j].delete();
         }
      }
   }

   /** Job 17: an achievement, the role save and a paid purchase written in one run are there in the next. */
   @Test
   public void achievementsRoleSaveAndPurchaseFlagsOutliveTheRun() {
      final Emulator first = Emulator.start("file");
      first.toTitle(-7);
      first.step(-5);
      first.step(-5, 23);
      first.step(-4);
      first.step(-4);
      Emulator.set(first.type("Purchase"), "paid", true);
      first.press(-5);
      first.until(new Emulator.Condition() {
         public boolean holds() {
            return (Boolean) first.get("characterUnlocked");
         }
      }, 2);
      ((boolean[]) first.get("achieved"))[7] = true;
      first.set("stage", 2);
      // Stage 2 is saved, yet the second run resumes at 3, so the role record holds the stage
      // after the one set; the achievement and unlock flags come back too.
      Emulator.call(first.canvas, "saveRecord", 1);
      Emulator.call(first.canvas, "saveRecord", 0);

      Emulator second = Emulator.start("file");
      assertTrue(((boolean[]) second.get("achieved"))[7]);
      assertTrue((Boolean) second.get("characterUnlocked"));
      second.toTitle(-7);
      second.step(-5);
      second.step(-5, 18);
      assertEquals(3, second.get("stage"));
      assertEquals(2, Emulator.get(second.get("player"), "kind"));
   }

   /** Missing stores (first run) and empty ones (the next run) both give a fresh game: nothing unlocked, start opens character select. */
   @Test
   public void missingOrEmptyStoresGiveAFreshGame() {
      for (int run = 0; run < 2; run++) {
         Emulator game = Emulator.start("file");
         // -1 means the store is absent: the first run finds none, and the second finds the store
         // the first run created, still empty.
         assertEquals(run == 0 ? -1 : 0, Emulator.records("wzzj_role"));
         boolean[] achieved = (boolean[]) game.get("achieved");
         for (int i = 0; i < achieved.length; i++) {
            assertFalse(achieved[i]);
         }
         assertFalse((Boolean) game.get("characterUnlocked"));
         game.toTitle(-7);
         game.step(-5);
         game.step(-5, 23);
      }
      assertEquals(0, Emulator.records("wzzj_ach"));
      assertEquals(0, Emulator.records("wzzj_sms"));
   }
}
