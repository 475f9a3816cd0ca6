/*
 * Builds pets directly and checks their stats against the enemy table. It then adds one pet to the
 * team twice: with true the team stores a copy that later changes to the original do not reach,
 * and with false it stores the same object.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Pet stats from kind and level, and the team's copy on add. */
public class PetTest extends PhoneTest {
   @Test
   public void statsFromKindAndLevel() throws Exception {
      phone();
      Pet young = new Pet(2, 0, 1, 0, 0, 1);
      Pet old = new Pet(2, 0, 20, 0, 0, 1);
      // level 1 is the enemy table's base row
      for (int i = 0; i < 9; i++) {
         // Stat i of a level-1 pet equals enemy table column i + 2.
         assertEquals("stat " + i, GameScreen.enemyValue(2, i + 2), young.getStat(i));
      }
      assertTrue(old.getStat(0) > young.getStat(0));
      // Stat 7 is the same at levels 1 and 20, so it does not grow with level.
      assertEquals(young.getStat(7), old.getStat(7));
      assertEquals(old.getStat(0), old.getMaxHp());
      assertEquals(old.getStat(1), old.getMaxMp());
      assertEquals(20, old.getStat(10));
      assertTrue("a starter can fight", young.getSkill(0) >= 0);
      // A pet of level 0 with a last argument of 0 must be built without throwing.
      new Pet(0, 0, 0, 0, 0, 0);
   }

   @Test
   public void addCopiesOrKeeps() throws Exception {
      mainMenu();
      PetList team = PetList.getInstance();
      int n = team.size();
      Pet pet = new Pet(1, 0, 5, 0, 0, 1);
      int hp = pet.getStat(0);
      team.add(pet, true);
      team.add(pet, false);
      pet.setStat(0, 1);
      pet.setSkill(0, 99);
      assertNotSame(pet, team.get(n));
      assertEquals(hp, team.get(n).getStat(0));
      assertTrue(team.get(n).getSkill(0) != 99);
      assertSame(pet, team.get(n + 1));
      team.removeAt(n + 1);
      team.removeAt(n);
   }
}
