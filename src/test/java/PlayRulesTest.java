/*
 * Checks the game rules the play flows depend on. It drives the emulated MIDlet and reads or sets
 * GameCanvas statics and object fields by name through Emulator. Most tests resume a role save
 * with Play.fromSave, plant objects straight into the canvas vectors (drops, bullets, units,
 * spawnGroups) and advance frames until a condition holds or a bounded wait runs out. The grading
 * tests share gradeStage, which must run between the stage end and the result screen because it
 * overwrites the counters the grade is made from. The purchase tests set the static Purchase.paid
 * before the prompt is reached, because Purchase.request answers with that flag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The rules the play jobs rest on: grades, damage, pickups, spawning, the fan, and the purchases paid. */
public class PlayRulesTest {
   /**
    * The GameCanvas type handle; its statics hold the counters, vectors and achievement flags
    * these tests read and plant into.
    */
   private static Object canvasType(Emulator game) {
      return game.type("GameCanvas");
   }

   /**
    * Reads a GameCanvas static by name; the result is untyped, so callers cast it to the Vector,
    * int[] or boolean[] they expect.
    */
   private static Object stat(Emulator game, String name) {
      return Emulator.get(canvasType(game), name);
   }

   private static Object player(Emulator game) {
      return Play.player(game);
   }

   /** Ends the stage, sets what the grade is made of, and skips the victory dialogue to the result. */
   private static void gradeStage(final Emulator game, int spawned, int health) {
      // The stage is ended first and the counters are set before the step onward, so the grade is
      // computed from the values given here rather than from the play so far.
      Play.endStage(game);
      Emulator.set(canvasType(game), "spawnCount", spawned);
      // Kills are zeroed, so every spawned enemy counts as escaped.
      Emulator.set(canvasType(game), "killCount", 0);
      Emulator.set(player(game), "health", health);
      // Steps on to state 30, the state in which the jobs tests find the result screen.
      game.step(-7, 30);
   }

   /** Escaped enemies and health make the grade, each grade its achievement; stage 5 ranks the six and the credits skip. */
   @Test
   public void gradesUnlockTheirAchievementsAndTheLastStageRanksTheRun() {
      // Stage 0 with 25 spawned, none killed and 10 health grades three stars; that sets
      // achievement 1 and is also stored as the third int of the role save.
      Emulator game = Play.fromSave(0, 0, -7);
      gradeStage(game, 25, 10);
      boolean[] achieved = (boolean[]) stat(game, "achieved");
      assertEquals(3, ((int[]) stat(game, "stageStars"))[0]);
      assertTrue(achieved[1]);
      assertEquals(3, Play.readInts("wzzj_role", 3)[2]);

      // A fresh run resumes a stage 5 save for role 2, with four stars recorded on each of stages
      // 0 to 4, so the final ranking has a full table.
      game = Emulator.start();
      Play.writeRoleSave(5, 2, new int[] {4, 4, 4, 4, 4, 0});
      game.toTitle(-7);
      // With a role save, start leads to state 18, the continue menu, and OK resumes play in state
      // 2.
      Play.start(game, 18);
      game.step(-5, 2);
      // Waits until the resumed stage is ready before it is ended.
      Play.untilReady(game);
      // Three spawned, none killed and health 120 grade stage 5 at four stars; that sets
      // achievement 5 but not 1, the one stage 0's three stars set.
      gradeStage(game, 3, 120);
      achieved = (boolean[]) stat(game, "achieved");
      assertEquals(4, ((int[]) stat(game, "stageStars"))[5]);
      assertTrue(achieved[5] && achieved[18] && achieved[20] && achieved[15]);
      assertFalse(achieved[1]);
      assertEquals(4, stat(game, "rankIndex"));
      // Result, reward and unlock screens in turn; the right key then ends the credits early for
      // the title, so achievement 10 stays unset, the one a credits run to its end sets.
      game.step(-6, 31);
      game.step(-6, 17);
      game.step(-6, 22);
      game.step(-7, 1);
      assertFalse(achieved[10]);
   }

   /** A hit flashes the player; in the flash window enemy fire is spent without damage; contact steps the power back. */
   @Test
   public void damageOpensAFlashWindowThatBlocksEnemyFire() {
      final Emulator game = Play.fromSave(0, 0, -7);
      final Object player = player(game);
      // Raises power one segment so the contact hit below has a step to take back; afterwards the
      // segment reads 0.
      Emulator.call(player, "advance", 1);
      // With the second argument true the hit costs 10 health, 100 to 90, and steps the power
      // back, as the next asserts check.
      Emulator.call(player, "damage", 10, true);
      assertEquals(90, Emulator.call(player, "getHealthPercent"));
      assertEquals(0, Emulator.call(player, "getSegment"));
      assertTrue((Integer) Emulator.call(player, "getFlashTimer") > 0);
      // A fan of enemy shots fired 20 pixels above the player; while the flash timer runs the
      // bullets vector empties within the wait and health stays 90.
      Emulator.call(canvasType(game), "fireEnemyShots", 7, Emulator.get(player, "x"), (Integer) Emulator.get(player, "y") - 20);
      game.until(new Emulator.Condition() {
         public boolean holds() {
            return ((Vector<?>) stat(game, "bullets")).isEmpty();
         }
      }, 5);
      assertEquals(90, Emulator.call(player, "getHealthPercent"));
      game.until(new Emulator.Condition() {
         public boolean holds() {
            return (Integer) Emulator.call(player, "getFlashTimer") <= 0;
         }
      }, 5);
      // The same fan after the flash ends does land: health settles at 85, a loss of 5.
      Emulator.call(canvasType(game), "fireEnemyShots", 7, Emulator.get(player, "x"), (Integer) Emulator.get(player, "y") - 20);
      game.until(new Emulator.Condition() {
         public boolean holds() {
            return (Integer) Emulator.call(player, "getHealthPercent") < 90;
         }
      }, 5);
      assertEquals(85, Emulator.call(player, "getHealthPercent"));
   }

   /** Heal, power and special drops are picked up by touch and stop at their caps; full power unlocks achievement 8. */
   @Test
   public void pickupsRaiseHealthPowerAndSpecialsUpToTheirCaps() {
      final Emulator game = Play.fromSave(0, 0, -7);
      final Object player = player(game);
      // Each value starts below its cap, so a second pickup of the same kind shows the cap: health
      // 95 of 100, specials 4 of 5, power segment 2 of 3.
      Emulator.set(player, "health", 95);
      Emulator.call(player, "setSpecials", 4);
      Emulator.call(player, "advance", 2);
      // Only the first number of each pair, the drop kind, is passed on; the second is the cap
      // that kind's pickups stop at.
      int[][] drops = { {2, 100}, {1, 3}, {1, 3}, {3, 5}, {3, 5} };
      for (final int[] drop : drops) {
         final Vector<Object> list = (Vector<Object>) stat(game, "drops");
         // Placed 7 pixels below the player so it is touched within a few frames; the wait ends
         // once pickup removes it from drops.
         list.addElement(Play.newObject(game, "BouncingEnemy", drop[0], Emulator.get(player, "x"), (Integer) Emulator.get(player, "y") + 7));
         game.until(new Emulator.Condition() {
            public boolean holds() {
               return list.isEmpty();
            }
         }, 5);
      }
      assertEquals(100, Emulator.call(player, "getHealthPercent"));
      assertEquals(3, Emulator.call(player, "getSegment"));
      assertEquals(5, Emulator.call(player, "getSpecials"));
      // Power at its cap sets achievement 8, and all five pickups are counted, even those that
      // changed nothing.
      assertTrue(((boolean[]) stat(game, "achieved"))[8]);
      assertEquals(5, game.get("totalPickups"));
   }

   /** A wave group waits its delay, then spawns its slots every interval + 1 frames; shots fire every limit frames in a fan. */
   @Test
   public void wavesSpawnOnTheirIntervalAndShotsFanOut() {
      Emulator game = Play.fromSave(0, 0, -7);
      // Opens the pause menu, state 14, so the counts below come from the direct calls to
      // updateSpawns.
      game.step(-7, 14);
      Vector<Object> groups = (Vector<Object>) game.get("spawnGroups");
      Vector<?> units = (Vector<?>) stat(game, "units");
      // Both vectors are cleared so that only the planted group spawns and the counts start at
      // zero.
      groups.removeAllElements();
      units.removeAllElements();
      // Traced by the sizes below, this group waits two calls, spawns three units on the third and
      // three more eleven calls later.
      groups.addElement(Play.newObject(game, "LevelInfo", 0, 2));
      int[] sizes = new int[14];
      for (int i = 0; i < sizes.length; i++) {
         Emulator.call(game.canvas, "updateSpawns");
         sizes[i] = units.size();
      }
      assertEquals("[0, 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 6]", Arrays.toString(sizes));
      assertEquals(7, Emulator.get(units.get(0), "health"));

      Object player = player(game);
      Vector<?> shots = (Vector<?>) stat(game, "projectiles");
      // At segment 2, six direct calls show the fire timing: nothing for two calls, a fan of three
      // on the third, three more on the fifth and two more on the sixth.
      Emulator.call(player, "moveToSegment", 2);
      shots.removeAllElements();
      int[] counts = new int[6];
      for (int i = 0; i < counts.length; i++) {
         Emulator.call(canvasType(game), "firePlayerShots");
         counts[i] = shots.size();
      }
      assertEquals("[0, 0, 3, 3, 6, 8]", Arrays.toString(counts));
      // Indices 0 to 2 are the first fan and 6 and 7 the last two shots, skipping the second fan:
      // 0, then 350 and 10, then 340 and 20, ten degrees apart.
      int[] angles = new int[5];
      for (int i = 0; i < 5; i++) {
         angles[i] = (Integer) Emulator.get(shots.get(i < 3 ? i : i + 3), "angle");
      }
      assertEquals("[0, 350, 10, 340, 20]", Arrays.toString(angles));
   }

   /** A homing shot with no speed cannot probe ahead; it still steers and the frames go on. */
   @Test
   @SuppressWarnings("unchecked")
   public void aHomingShotWithNoSpeedLetsTheFramesGoOn() {
      Emulator game = Play.fromSave(0, 0, -7);
      // A homing PathEnemy of kind 12 used as a bullet; with speed 0 it has no step to probe ahead
      // with.
      Object shot = Play.newObject(game, "PathEnemy", 12, false);
      Emulator.set(shot, "speed", 0);
      Emulator.call(shot, "setAngle", 180);
      Emulator.call(shot, "setPosition", 120, 100);
      ((Vector<Object>) stat(game, "bullets")).addElement(shot);
      // Ticks must rise by more than two in five frames, which shows the frame loop kept running
      // with the zero-speed shot in bullets.
      int ticks = (Integer) stat(game, "ticks");
      game.frames(5);
      assertTrue((Integer) stat(game, "ticks") > ticks + 2);
   }

   /** Scrolled sideways, enemy fire stays in view and shots and contact hit where things are drawn. */
   @Test
   @SuppressWarnings("unchecked")
   public void afterASidewaysScrollThingsHitWhereTheyAreDrawn() {
      final Emulator game = Play.fromSave(0, 0, -7);
      // Holding key -4 for 45 frames scrolls the map to an offsetX of -80.
      Play.hold(game, -4, 45);
      int offset = (Integer) Emulator.get(stat(game, "map"), "offsetX");
      assertEquals(-80, offset);
      // A shot fired at 140, 100 must still be in bullets four frames later, so scrolled enemy
      // fire is not culled.
      Emulator.call(canvasType(game), "fireEnemyShots", 13, 140, 100);
      game.frames(4);
      assertEquals(1, ((Vector<?>) stat(game, "bullets")).size());

      final Object player = player(game);
      // The sprite's drawn x equals the player's x, so the player is placed in screen space.
      int drawnX = (Integer) Emulator.get(Emulator.get(player, "sprite"), "x");
      assertEquals(Emulator.get(player, "x"), drawnX);
      final Object target = Play.newObject(game, "StageActor", 0);
      // drawnX - offset is drawnX + 80 here, a world x that lines up with the player on screen;
      // the target sits at y 150 and the rammer at the player's y.
      Emulator.call(target, "setPosition", drawnX - offset, 150);
      Object rammer = Play.newObject(game, "StageActor", 0);
      Emulator.call(rammer, "setPosition", drawnX - offset, Emulator.get(player, "y"));
      Vector<Object> units = (Vector<Object>) stat(game, "units");
      units.addElement(target);
      units.addElement(rammer);
      // Both must happen within the wait: the target takes a hit and the player loses health by
      // contact.
      game.until(() -> (Integer) Emulator.get(target, "health") < (Integer) Emulator.get(target, "maxHealth")
            && (Integer) Emulator.call(player, "getHealthPercent") < 100, 5);
   }

   /** Paid, the third role opens and is kept; buying firepower fills power and specials; the revive heals in place. */
   @Test
   public void paidPurchasesGiveWhatTheySell() {
      Emulator game = Emulator.start();
      // Set before the title, so the purchase asked for on picking the third role answers paid.
      Emulator.set(game.type("Purchase"), "paid", true);
      game.toTitle(-7);
      Play.start(game, 23);
      // Left from the first role wraps to index 2; confirming there unlocks it and writes one
      // wzzj_sms record.
      game.step(-3);
      game.press(-5);
      game.frames(8);
      assertEquals(true, Emulator.get(game.get("characterSelect"), "enabled"));
      assertEquals(1, Emulator.records("wzzj_sms"));
      game.step(-5, 25);

      game = Play.fromSave(0, 0, -7);
      Emulator.set(game.type("Purchase"), "paid", true);
      Object player = player(game);
      // Five moves down in the pause menu reach the entry whose paid purchase fills specials to 5
      // and power to its maximum.
      game.step(-7, 14);
      for (int i = 0; i < 5; i++) {
         game.step(-2);
      }
      game.press(-5);
      game.frames(8);
      assertEquals(5, Emulator.call(player, "getSpecials"));
      assertEquals(true, Emulator.call(player, "isMaxPower"));
      game.step(-7, 2);
      // After 200 damage, the paid revive heals in place: not frozen, health 100, power segment 3
      // kept.
      Emulator.call(player, "damage", 200, false);
      game.untilState(11, 10);
      game.step(-5, 2);
      assertEquals(false, Emulator.get(player, "frozen"));
      assertEquals(100, Emulator.call(player, "getHealthPercent"));
      assertEquals(3, Emulator.call(player, "getSegment"));
      // This run's two purchases are logged in the order made, each as code:count.
      assertEquals("[01:0, 06:0]", Emulator.get(game.type("Purchase"), "records").toString());
   }

   /** Paid, the trial's end activates the game and the battle goes on. */
   @Test
   public void paidTrialEndActivatesAndFightsOn() {
      final Emulator game = Play.fromSave(1, 0, -7);
      // Paid before the boss's last phase, so the activation request answers paid.
      Emulator.set(game.type("Purchase"), "paid", true);
      Play.bossNow(game);
      game.untilState(21, 5);
      game.step(-7, 2);
      Object boss = Play.boss(game);
      // Three tenths of max health puts stage 1's boss into the phase that asks for activation.
      Emulator.set(boss, "health", (Integer) Emulator.get(boss, "maxHealth") * 3 / 10);
      game.until(new Emulator.Condition() {
         public boolean holds() {
            return (Boolean) game.get("introSeen");
         }
      }, 15);
      // Back in state 2 after the intro, the battle goes on, and the activation leaves one
      // wzzj_sms record.
      game.frames(3);
      assertEquals(2, game.state());
      assertEquals(1, Emulator.records("wzzj_sms"));
   }
}
