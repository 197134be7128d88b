import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Jobs 3 to 9, 14 and 15: one test each, from the MIDlet's start through GameCanvas. */
public class PlayJobsTest {
   private static Vector<?> list(Emulator game, String name) {
      return (Vector<?>) Emulator.get(game.type("GameCanvas"), name);
   }

   private static int stage(Emulator game) {
      return (Integer) Emulator.get(game.type("GameCanvas"), "stage");
   }

   /** Job 3: the preview fires, the third role stays locked unpaid, the story pages lead to stage 0. */
   @Test
   public void newGameChoosesAnOpenRoleAndStartsStageZero() {
      Emulator game = Emulator.start();
      game.toTitle(-7);
      Play.start(game, 23);
      game.frames(4);
      assertFalse(list(game, "projectiles").isEmpty());
      Object select = game.get("characterSelect");
      game.step(-3);
      assertEquals(2, Emulator.get(select, "currentIndex"));
      game.press(-5);
      game.frames(8);
      assertEquals(23, game.state());
      assertEquals(false, Emulator.get(select, "enabled"));
      game.step(-4);
      game.step(-4);
      game.step(-5, 25);
      int pages = 0;
      while (game.state() == 25 && pages++ < 20) {
         game.press(-5);
         game.frames(6);
      }
      game.untilState(2, 5);
      assertEquals(0, stage(game));
      assertEquals(1, Emulator.get(Play.player(game), "kind"));
   }

   /** Job 4: eight-way keys, fire, the special, scrolling, waves, enemy fire, kills, drops, HUD and banner. */
   @Test
   public void playMovesFiresAndFightsTheWaves() {
      final Emulator game = Play.newGame(0);
      Object player = Play.player(game);
      Object map = Emulator.get(game.type("GameCanvas"), "map");
      assertNotNull(game.get("banner"));
      assertNotNull(game.get("hudSprite"));
      // The dropping and the firing waves of ticks 100 and 160, brought forward.
      for (Object group : (Vector<?>) game.get("spawnGroups")) {
         if ((Integer) Emulator.get(group, "cellIndex") <= 2) {
            Emulator.set(group, "delay", 0);
         }
      }
      int x = (Integer) Emulator.get(player, "x");
      int y = (Integer) Emulator.get(player, "y");
      game.hold(55);
      game.frames(3);
      assertEquals(0x3, Emulator.get(player, "state"));
      game.release(55);
      game.frames(1);
      assertEquals(0, Emulator.get(player, "state"));
      assertTrue((Integer) Emulator.get(player, "x") < x);
      assertTrue((Integer) Emulator.get(player, "y") > y);
      Play.hold(game, 51, 3);
      Play.hold(game, -4, 2);
      assertTrue((Integer) Emulator.get(map, "offsetX") < 0);
      Play.hold(game, -3, 2);
      assertFalse(list(game, "projectiles").isEmpty());
      final int[] seen = new int[3];
      game.until(new Emulator.Condition() {
         public boolean holds() {
            seen[0] += list(game, "bullets").size();
            seen[1] += list(game, "drops").size();
            seen[2] = (Integer) Emulator.get(game.type("GameCanvas"), "killCount");
            return seen[0] > 0 && seen[1] > 0 && seen[2] > 0;
         }
      }, 20);
      assertTrue((Integer) Emulator.get(map, "offsetY") != 0);
      game.press(48);
      game.until(new Emulator.Condition() {
         public boolean holds() {
            return (Boolean) Emulator.get(Play.player(game), "riding");
         }
      }, 5);
      assertEquals(1, Emulator.call(player, "getSpecials"));
      assertEquals(4, Emulator.call(player, "getSegment"));
   }

   /** Job 5: the boss dialogue, track, phases and bar; the boss destroyed, the player flies off, victory, result. */
   @Test
   @SuppressWarnings("unchecked")
   public void bossFightEndsInTheResult() {
      final Emulator game = Play.fromSave(0, 0, -6);
      Play.bossNow(game);
      game.untilState(21, 5);
      assertEquals(0x21000002, game.get("musicId"));
      Object box = game.get("waveIntro");
      game.step(-5);
      assertEquals(true, Emulator.get(box, "lineDone"));
      assertEquals(false, Emulator.get(box, "finished"));
      game.step(-5);
      assertEquals(2, Emulator.get(game.type("GameCanvas"), "waveIndex"));
      assertEquals(21, game.state());
      game.step(-7, 2);
      Object boss = Play.boss(game);
      assertEquals(28, Emulator.get(boss, "kind"));
      assertNotNull(Emulator.get(boss, "barImages"));
      int total = (Integer) Emulator.get(boss, "maxHealth");
      Emulator.set(boss, "health", total / 10 * 7 - 1);
      game.frames(3);
      assertEquals(1, Emulator.get(boss, "phase"));
      Emulator.set(boss, "health", 1);
      // Once the boss is gone every frame ends the other units; each leaves its drop once.
      game.until(() -> (Boolean) game.get("bossRemoved"), 10);
      Vector<?> drops = list(game, "drops");
      int dropped = drops.size();
      Object unit = Play.newObject(game, "StageActor", 5);
      Emulator.call(unit, "setPosition", 30, 60);
      ((Vector<Object>) list(game, "units")).addElement(unit);
      game.frames(5);
      assertEquals(dropped + 1, drops.size());
      game.untilState(29, 20);
      assertTrue(list(game, "units").isEmpty());
      assertTrue((Integer) Emulator.get(Play.player(game), "y") <= 0);
      game.frames(3);
      assertNotNull(game.get("waveIntro"));
      game.step(-7, 30);
      assertNotNull(game.get("resultScreen"));
   }

   /** Job 6: from the result, the unlock screen, then the next stage; the role save and achievement record written. */
   @Test
   public void resultLeadsThroughTheUnlocksToTheNextStageAndSaves() {
      Emulator game = Play.fromSave(0, 0, -7);
      Play.endStage(game);
      game.step(-7, 30);
      int[] save = Play.readInts("wzzj_role", 8);
      int[] stars = (int[]) Emulator.get(game.type("GameCanvas"), "stageStars");
      assertEquals(1, save[0]);
      assertEquals(0, save[1]);
      assertEquals(stars[0], save[2]);
      assertEquals(1, Emulator.records("wzzj_ach"));
      game.step(-6, 17);
      assertNotNull(game.get("stageAchievements"));
      game.step(-6, 2);
      assertEquals(1, stage(game));
      assertNotNull(Emulator.get(game.type("GameCanvas"), "map"));
   }

   /** Job 7: with a role save, start opens the continue menu; back returns; continue resumes stage and role. */
   @Test
   public void continueResumesTheSavedStageAndRole() {
      Emulator game = Emulator.start();
      Play.writeRoleSave(2, 1, new int[6]);
      game.toTitle(-7);
      Play.start(game, 18);
      game.step(-7, 1);
      Play.start(game, 18);
      game.step(-5, 2);
      assertEquals(2, stage(game));
      assertEquals(1, Emulator.get(Play.player(game), "kind"));
   }

   /** Job 8: health 0 opens the revive menu; paid revive stays closed unpaid; retry restarts the stage; back to title. */
   @Test
   public void deathOffersReviveRetryAndTitle() {
      Emulator game = Play.fromSave(0, 0, -7);
      Emulator.call(Play.player(game), "damage", 200, false);
      game.untilState(11, 10);
      game.press(-5);
      game.frames(8);
      assertEquals(11, game.state());
      game.step(-2);
      game.step(-5, 2);
      Object player = Play.player(game);
      assertEquals(false, Emulator.get(player, "frozen"));
      assertEquals(100, Emulator.call(player, "getHealthPercent"));
      assertEquals(0, stage(game));
      Emulator.call(player, "damage", 200, false);
      game.untilState(11, 10);
      game.step(-1);
      game.step(-5, 1);
      assertNull(game.get("player"));
   }

   /** Job 9: the pause menu's entries: resume, volume, achievements, help, firepower, main menu. */
   @Test
   public void pauseMenuOffersItsEntries() {
      Emulator game = Play.fromSave(0, 0, -7);
      Object player = Play.player(game);
      game.step(-7, 14);
      game.step(-5, 2);
      game.step(-7, 14);
      game.step(-2);
      game.step(-4);
      assertEquals(1, game.get("musicLevel"));
      assertNotNull(game.get("music"));
      game.step(-2);
      game.step(-5, 19);
      game.step(-7, 14);
      game.step(-2);
      game.step(-5, 9);
      game.step(-7, 14);
      game.step(-2);
      game.step(-2);
      game.press(-5);
      game.frames(8);
      assertEquals(14, game.state());
      assertEquals(2, Emulator.call(player, "getSpecials"));
      Emulator.call(player, "setSpecials", 5);
      Emulator.call(player, "advance", 10);
      game.step(-5, 35);
      game.step(-7, 14);
      game.step(-1);
      game.step(-5, 1);
      assertNull(Emulator.get(game.type("GameCanvas"), "map"));
   }

   /** Job 14: after stage 5's result, the reward screen, the unlocks, the credits to their end, the title. */
   @Test
   public void lastStageEndsInRewardCreditsAndTitle() {
      Emulator game = Play.fromSave(5, 1, -7);
      Play.endStage(game);
      game.step(-7, 30);
      assertEquals(-1, Emulator.records("wzzj_role"));
      game.step(-6, 31);
      assertNotNull(game.get("rewardScreen"));
      game.step(-6, 17);
      game.step(-6, 22);
      boolean[] achieved = (boolean[]) Emulator.get(game.type("GameCanvas"), "achieved");
      assertFalse(achieved[10]);
      game.untilState(1, 40);
      assertTrue(achieved[10]);
   }

   /**
    * Job 15: stage 1's boss at its last phase asks for activation; unpaid, the battle is dropped for
    * the title. With music on, the title music takes a while to build: keys pressed meanwhile must
    * not reach the dropped player, which would end the host's event thread and all input with it.
    */
   @Test
   public void trialEndsAtStageOnesBossUnpaid() {
      final Emulator game = Play.fromSave(1, 0, -6);
      Play.bossNow(game);
      game.untilState(21, 5);
      game.step(-7, 2);
      Object boss = Play.boss(game);
      assertEquals(3, Emulator.get(boss, "kind"));
      Emulator.set(boss, "health", (Integer) Emulator.get(boss, "maxHealth") * 3 / 10);
      new Thread() {
         public void run() {
            while (game.state() != 1) {
               game.press(-2);
               Emulator.sleep(20);
            }
         }
      }.start();
      game.untilState(1, 15);
      assertEquals(4, Emulator.get(boss, "phase"));
      assertNull(Emulator.get(game.type("GameCanvas"), "map"));
      assertNull(game.get("player"));
      assertTrue(((Vector<?>) Emulator.get(game.type("Purchase"), "records")).isEmpty());
      game.step(-4);
      assertEquals(true, Emulator.call(game.get("titleMenu"), "isActive"));
   }
}
